package com.bellevio.bellevio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host: Android's part, played by Robolectric. It starts MainActivity on an 800x480
 * landscape screen, gives its SurfaceView a surface drawn into a Bitmap, and then reads
 * commands from standard input: "tap X Y", "back", "wait MS", "quit". After each one the
 * screen is written to a PNG (the first argument, screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Start.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		// the test runs in Robolectric's class loader: the path goes over as a property
		System.setProperty("screen.png", args.length > 0 ? args[0] : "screen.png");
		// Runs play() under Robolectric; the exit code is 0 only if it passed.
		Result r = JUnitCore.runClasses(Start.class);
		for (Failure f : r.getFailures()) System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		String png = System.getProperty("screen.png", "screen.png");
		MainActivity act = launch().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Ends at end of input or on "quit"; any other line, even a blank or unknown one, still
		// saves the screen.
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			String[] w = line.trim().split("\\s+");
			// A missing or non-numeric argument throws and ends the run as a failure.
			if (w[0].equals("tap")) tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			else if (w[0].equals("back")) back(act);
			else if (w[0].equals("wait")) pass(Integer.parseInt(w[1]));
			save(png);
		}
		save(png);
	}

	/** Starts the activity and makes its surface, so that the game's DrawThread runs. */
	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> act = Robolectric.buildActivity(MainActivity.class).setup();
		// The cast holds because the Surface shadow hands out its Holder.
		Surface.Holder h = (Surface.Holder) MainActivity.MSV.getHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) {
			// The shadow holder fires no callbacks itself; created comes before changed, as on a
			// device.
			cb.surfaceCreated(h);
			cb.surfaceChanged(h, PixelFormat.RGBA_8888, MainActivity.width, MainActivity.height);
		}
		return act;
	}

	static void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent, with no up after it.
		MainActivity.MSV.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void back(MainActivity act) {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Lets the game run for ms milliseconds, the main looper serving its toasts. */
	static void pass(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Wall-clock time: ms 0 returns at once without idling the looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void save(String file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 has no effect.
			Surface.screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The window system's surface: the game draws into a Bitmap; a posted frame is what shows. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * Static so tests can read it without a view; set by the newest Holder and replaced on
		 * each post.
		 */
		private static Bitmap shown;
		private final Holder holder = new Holder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		static synchronized Bitmap screen() {
			// A copy taken under the class lock, so a caller never sees a frame mid-replace;
			// throws until a Holder exists, as shown is null.
			return shown.copy(Bitmap.Config.ARGB_8888, false);
		}

		public static class Holder extends FakeSurfaceHolder {
			/**
			 * Made with the shadow, so MainActivity.width and height must already be set; every
			 * frame is drawn into this one bitmap.
			 */
			private final Bitmap back = shown = Bitmap.createBitmap(MainActivity.width, MainActivity.height, Bitmap.Config.ARGB_8888);

			@Override
			public Canvas lockCanvas(Rect dirty) {
				// A new Canvas each time over the same bitmap; nothing is cleared, so the previous
				// frame's pixels remain.
				return new Canvas(back);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				synchronized (Surface.class) {
					// Posting publishes a copy, so drawing the next frame into back does not
					// change what screen() returns.
					shown = back.copy(Bitmap.Config.ARGB_8888, false);
				}
			}
		}
	}
}
