package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

/** After the splash the main menu slides in: title, game-mode line, four buttons. */
public class StartTest extends GameRun {
	@Test
	public void main_menu_shows() throws Exception {
		menu();
		// 300 ms for the menu to finish sliding in before the screen is read.
		Start.pass(300);
		Bitmap s = Start.Surface.screen();
		assertEquals(Color.YELLOW, s.getPixel(30, 380)); // Play
		assertTrue(has(s, 150, 140, 650, 240, Color.rgb(200, 0, 0))); // the title
		assertTrue(has(s, 150, 310, 650, 345, Color.rgb(0, 150, 0))); // the game-mode line
		assertEquals(s.getPixel(250, 450), s.getPixel(640, 450)); // Sound .. Table, one colour
	}

	/**
	 * Scans the half-open box [x1,x2) x [y1,y2) and stops at the first match; the title box is 500
	 * x 100 = 50,000 pixels.
	 */
	static boolean has(Bitmap s, int x1, int y1, int x2, int y2, int col) {
		for (int x = x1; x < x2; x++) {
			for (int y = y1; y < y2; y++) {
				if (s.getPixel(x, y) == col) return true;
			}
		}
		return false;
	}
}
