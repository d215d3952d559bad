/*
 * Tests drive GCMRegistration as an IntentService. registerDevice and unregisterDevice only queue
 * a started-service intent, which the helpers take from the shadow and pass straight to
 * onHandleIntent, so each call must come before its handleStartedService. The registration id and
 * the on-server flag live in GCMRegistrar's SharedPreferences. What the game was told is read from
 * the "Unity" log. A first registration only stores an id, and a second one sends that id to the
 * game.
 */
package com.lanlevel.basebusters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gcm.GCMRegistrar;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMRegistrationTest
{
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * GCMRegistrar.checkDevice looks this package up, so without it handling a registration
	 * throws, as the last test expects.
	 */
	private void installGoogleServicesFramework() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(context.getPackageManager()).installPackage(gsf);
	}

	/**
	 * A fresh service is built per intent, and create() runs its onCreate; onHandleIntent then
	 * runs at once on the test thread.
	 */
	private void handle(Intent intent) {
		Robolectric.buildIntentService(GCMRegistration.class, intent).create().get().onHandleIntent(intent);
	}

	private void handleStartedService() {
		handle(shadowOf(context).getNextStartedService());
	}

	/**
	 * These are the message texts in log order, one per UnitySendMessage call made by the player
	 * stub.
	 */
	private static List<String> unityMessages() {
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * In the first round the stub's register stores a random id and nothing reaches Unity, which
	 * is asserted here; the second round finds that stored id.
	 */
	private void registerTwice() {
		installGoogleServicesFramework();
		GCMRegistration.registerDevice(context, "sender");
		handleStartedService();
		assertEquals(Collections.emptyList(), unityMessages());

		GCMRegistration.registerDevice(context, "sender");
		handleStartedService();
	}

	@Test
	public void storedIdIsSentToThePlayerOnTheNextRegistration() {
		registerTwice();

		// This is the id stored in the first round, so the single message must carry exactly it.
		String id = GCMRegistrar.getRegistrationId(context);
		assertEquals(Collections.singletonList("UnitySendMessage RemoteNotificationManager.RegisterAndroidDevice(" + id + ")"),
				unityMessages());
		assertTrue(GCMRegistrar.isRegisteredOnServer(context));
	}

	@Test
	public void unregisterDropsTheIdSoTheNextRegistrationStartsAnew() {
		registerTwice();
		GCMRegistration.unregisterDevice(context);
		handleStartedService();
		assertEquals("", GCMRegistrar.getRegistrationId(context));

		GCMRegistration.registerDevice(context, "sender");
		handleStartedService();
		// After unregister the id is empty, so this registration is a first round again and adds
		// no message; the one left is from registerTwice.
		assertEquals(1, unityMessages().size());
	}

	@Test
	public void intentWithoutIsRegistrationUnregisters() {
		registerTwice();
		// An intent with no extras takes the unregister path.
		handle(new Intent(context, GCMRegistration.class));

		assertEquals("", GCMRegistrar.getRegistrationId(context));
	}

	@Test
	public void deviceWithoutGoogleServicesStopsRegistration() {
		GCMRegistration.registerDevice(context, "sender");
		Intent intent = shadowOf(context).getNextStartedService();

		// With no services package, checkDevice's exception escapes onHandleIntent before any id
		// is stored or any message sent.
		assertThrows(UnsupportedOperationException.class, () -> handle(intent));
		assertEquals("", GCMRegistrar.getRegistrationId(context));
		assertEquals(Collections.emptyList(), unityMessages());
	}
}
