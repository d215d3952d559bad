/*
 * Tests MainActivity, the launcher: on setup it starts, for result with request code 1,
 * WrapperActivity when the expected main expansion file sits under external storage's Android/obb
 * folder for the package, and UnityDownloaderActivity otherwise. The downloader stub finishes at
 * once with RESULT_CANCELED. Its result can therefore be fed back to the launcher to check that
 * the launcher closes.
 */
package com.lanlevel.basebusters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.unity3d.plugin.downloader.UnityDownloaderActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * mkdirs returns false when the folder already exists, so each test may call this only once.
	 */
	private static void createExpansionFile(String name) throws Exception {
		File obbFolder = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.lanlevel.basebusters");
		assertTrue(obbFolder.mkdirs());
		assertTrue(new File(obbFolder, name).createNewFile());
	}

	@Test
	public void launchWithExpansionFileStartsThePlayer() throws Exception {
		// The name is main.<version>.<package>.obb; version 12 is found, while 11 is not, as a
		// later test shows.
		createExpansionFile("main.12.com.lanlevel.basebusters.obb");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		ViewGroup content = main.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WrapperActivity.class.getName(), started.intent.getComponent().getClassName());
		// Masking keeps other flags from mattering; both SINGLE_TOP and CLEAR_TOP must be set.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP,
				started.intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		assertEquals(1, started.requestCode);
	}

	@Test
	public void launchWithoutExpansionFileStartsTheDownloader() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UnityDownloaderActivity.class.getName(), started.intent.getComponent().getClassName());
		// The downloader is told, through this extra, which activity launched it.
		assertEquals(MainActivity.class.getName(), started.intent.getStringExtra("unityplayer.Activity"));
		assertEquals(1, started.requestCode);
	}

	@Test
	public void expansionFileOfAnotherVersionIsNotFound() throws Exception {
		createExpansionFile("main.11.com.lanlevel.basebusters.obb");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(UnityDownloaderActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launcherIgnoresBackAndClosesWhenTheChildReturns() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Back is ignored while the child runs, so the launcher stays open.
		main.onBackPressed();
		assertFalse(main.isFinishing());

		Activity downloader = Robolectric.buildActivity(UnityDownloaderActivity.class, started.intent).setup().get();
		// This hands back the cancel code that the stub set; receiving it makes the launcher
		// finish.
		shadowOf(main).receiveResult(started.intent, shadowOf(downloader).getResultCode(), null);

		assertTrue(main.isFinishing());
	}
}
