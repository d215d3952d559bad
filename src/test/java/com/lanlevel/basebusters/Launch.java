package com.lanlevel.basebusters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Starts the app in Robolectric, its host here, as a device would: the launcher, then the activity
 * that it starts, whose result goes back to the launcher. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void launch() throws ClassNotFoundException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		System.out.println("MainActivity started " + started.intent + " " + started.intent.getExtras());

		Activity child = Robolectric.buildActivity(
				Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent)
				.setup().get();
		System.out.println(child.getClass().getSimpleName() + " finishing: " + child.isFinishing()
				+ ", result code " + shadowOf(child).getResultCode());
		if (child.isFinishing())
			shadowOf(main).receiveResult(started.intent, shadowOf(child).getResultCode(), null);
		System.out.println("MainActivity finishing: " + main.isFinishing());
	}
}
