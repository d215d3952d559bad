/*
 * Tests how WrapperActivity turns system audio and dialog events into messages for the game, read
 * back from the "Unity" log. Before each test, launch() sets the activity up through resume and
 * keeps the audio-focus listener it requested, so tests can call that listener directly.
 * Broadcasts reach the activity's receivers only when the main looper is idled. Becoming noisy
 * mutes, and the mute outlasts a headset unplug and a focus gain. A headset plug or a volume key
 * unmutes. After destroy, no event sends anything.
 */
package com.lanlevel.basebusters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WrapperActivityTest
{
	/**
	 * The controller is kept so the destroy test can drive the lifecycle past resume.
	 */
	private ActivityController<WrapperActivity> controller;
	private WrapperActivity activity;
	private AudioManager audioManager;
	/**
	 * This is the listener from the last focus request made during setup; tests call it to fake
	 * focus changes.
	 */
	private AudioManager.OnAudioFocusChangeListener focusListener;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(WrapperActivity.class).setup();
		activity = controller.get();
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		focusListener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
	}

	/**
	 * list.get(-1) throws if nothing has been logged, so each caller must first cause at least one
	 * message.
	 */
	private static String lastUnityMessage() {
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
		return messages.get(messages.size() - 1).msg;
	}

	/**
	 * sendBroadcast only queues delivery on the main looper; idle() runs the receivers before the
	 * assertions look at the log.
	 */
	private void broadcast(Intent intent) {
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * In ACTION_HEADSET_PLUG, a state of 1 means plugged in and 0 means unplugged.
	 */
	private void headsetPlug(int state) {
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
	}

	/**
	 * These follow the player stub's format "UnitySendMessage object.method(message)" with an
	 * empty message.
	 */
	private static final String MUTE = "UnitySendMessage AudioControl.Mute()";
	private static final String UNMUTE = "UnitySendMessage AudioControl.Unmute()";

	@Test
	public void noisyAudioMutesAndHeadsetPlugUnmutes() {
		broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertEquals(MUTE, lastUnityMessage());

		headsetPlug(1);
		assertEquals(UNMUTE, lastUnityMessage());
	}

	@Test
	public void headsetUnpluggedLeavesNoisyMuted() {
		broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		// Unplugging leaves the noisy mute in place, and a later focus gain still does not unmute.
		headsetPlug(0);

		assertEquals(MUTE, lastUnityMessage());
		focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(MUTE, lastUnityMessage());
	}

	@Test
	public void volumeKeyClearsNoisy() {
		broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		// A volume key press clears the noisy state and unmutes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

		assertEquals(UNMUTE, lastUnityMessage());
	}

	@Test
	public void everyFocusLossMutesAndGainRestores() {
		// Each loss kind mutes, including the one that allows ducking, and a gain after each one
		// unmutes again.
		int[] losses = { AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
				AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK };
		for (int loss : losses) {
			focusListener.onAudioFocusChange(loss);
			assertEquals("focus change " + loss, MUTE, lastUnityMessage());
			focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
			assertEquals(UNMUTE, lastUnityMessage());
		}
	}

	@Test
	public void closeSystemDialogsTellsTheHudAndBackDoesNothing() {
		broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		assertEquals("UnitySendMessage HUD.OnCloseSystemDialog()", lastUnityMessage());

		// A full back press, down then up, does not finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void destroyReleasesReceiversAndAudioFocus() {
		// The abandoned listener must be the very object passed in the focus request.
		controller.pause().stop().destroy();
		assertSame(focusListener, shadowOf(audioManager).getLastAbandonedAudioFocusListener());

		// Counting before and after shows that none of the three receivers still reacts once the
		// activity is destroyed.
		int messages = ShadowLog.getLogsForTag("Unity").size();
		broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		headsetPlug(1);
		broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		assertEquals(messages, ShadowLog.getLogsForTag("Unity").size());
	}
}
