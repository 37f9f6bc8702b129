/*
 * Builds MapViewActivity as a host would, against a local StatsServer whose address goes into the
 * climbing.server property, and checks its first text, its views and its map settings. It then
 * renders the whole window into a PNG under target/ so the screen can be inspected after the run.
 * The property and the server are cleaned up in the finally block, even when an assertion fails.
 */
package com.cyvalor.climbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvalor.climbing.map.MapViewActivity;
import com.cyvalor.climbing.stubs.StatsServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (README): the launcher activity through create, start and
 * resume, with the statistics server's stand-in, and writes a picture of its window to
 * target/map-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void mapScreenStartsWithItsViews() throws Exception {
		// The port the server reports is put into the property, so the app's requests reach this
		// server.
		StatsServer server = StatsServer.start(0);
		System.setProperty("climbing.server", "http://127.0.0.1:" + server.port());
		try {
			// Registered before the activity is built, so any binding the screen does finds a
			// service.
			Host.bindTrackingService();
			ActivityController<MapViewActivity> controller = Robolectric
					.buildActivity(MapViewActivity.class).create();
			MapViewActivity activity = controller.get();
			// Right after create, before start, resume or any location, no mountain is selected
			// yet.
			assertEquals("<No mountain selected>",
					((TextView) activity.findViewById(R.id.MountainText)).getText().toString());
			// Runs the rest of the start sequence and makes the window visible so its views get
			// measured.
			controller.start().postCreate(null).resume().visible();
			for (int id : new int[] { R.id.SpeedText, R.id.StopWatchText, R.id.DistanceToTopText,
					R.id.heighttext, R.id.SlopeGraph, R.id.SatMoveButton }) {
				assertNotNull(activity.findViewById(id));
			}
			MapView map = (MapView) activity.findViewById(R.id.mapview);
			// The map opens at zoom 13 with at least one overlay added.
			assertEquals(13, map.getZoomLevel());
			assertTrue(map.getOverlays().size() > 0);

			// Gives background work half a second to post its results, which idle then runs before
			// the window is drawn.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			View window = activity.getWindow().getDecorView().getRootView();
			// The picture is sized to the decor view, so it holds the whole window.
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
					Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			// The path is relative to the working directory of the test run.
			File file = new File("target/map-screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Map screen: " + file.getAbsolutePath());
		} finally {
			System.clearProperty("climbing.server");
			server.stop();
		}
	}
}
