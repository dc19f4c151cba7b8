/*
 * Runs MainScreen under Robolectric against a local WordServer and prints, in screen order, every
 * label that is visible and non-empty, so the connection message appears only when words are
 * missing; open() is the same launcher the tests use.
 */
package com.callarix.daysworld;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import wordserver.WordServer;

/**
 * The app's start here (the README's start command, not part of the test run): MainScreen under
 * Robolectric, with the word server's stand-in running, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = WordServer.start(RuntimeEnvironment.getApplication().getString(R.string.url));
		try {
			MainScreen screen = open();
			for (int id : new int[] {R.id.tvd, R.id.textView1, R.id.textView4, R.id.textView2, R.id.textView3, R.id.conline}) {
				TextView view = (TextView) screen.findViewById(id);
				if (view.getVisibility() == View.VISIBLE && view.length() > 0) {
					System.out.println(view.getText());
				}
			}
		} finally {
			server.stop(0);
		}
	}

	/** Opens MainScreen and waits until its words have loaded. */
	static MainScreen open() {
		PausedExecutorService background = new PausedExecutorService();
		// Tasks that MainScreen starts during setup queue on this paused executor, so creation
		// finishes before any download runs.
		ShadowPausedAsyncTask.overrideExecutor(background);
		MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
		background.runAll();
		// Idling the main looper delivers the finished tasks' results to the screen; without it
		// the labels would still be empty when the screen is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}
}
