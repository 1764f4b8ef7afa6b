package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;

/** The toggles switch sound, scene background and table texture off, saved and applied; sound comes back on. */
public class MenuTogglesTest extends GameRun {
	@Test
	public void toggles_are_saved_and_applied() throws Exception {
		level_select(); // sound on: its sounds load
		// Read before the toggles, so a volume lost on the later reload would show.
		float click = Game.sounds_vols[0];
		Start.back(act.get());
		until("the main menu", 10000, () -> shown(ScriptManager.SCM_MAIN_MENU));
		// The four buttons stand 195 apart: Play at 100, then 295, 490, 685, with 400 ms between
		// taps.
		for (int x : new int[] { 295, 490, 685 }) { // Sound, Scene, Table
			Start.tap(x, 410);
			Start.pass(400);
		}
		// One flag per toggle, in button order: all three off.
		assertEquals("0,0,0", MainActivity.settings.getString("GAME_SETTINGS", null));
		Start.tap(100, 410); // Play
		until("the level select", 10000, () -> shown(ScriptManager.SCM_LEVEL_SELECT));
		assertEquals(0, Game.playSound(1, 0, 1f));
		assertNull(Game.fon_game_bmp);
		assertEquals(Color.WHITE, Start.Surface.screen().getPixel(400, 20)); // no scene
		Start.back(act.get());
		until("the main menu", 10000, () -> shown(ScriptManager.SCM_MAIN_MENU));
		Start.tap(295, 410); // sound on again: its sounds load anew
		Start.pass(400);
		Start.tap(100, 410);
		until("the level select", 10000, () -> shown(ScriptManager.SCM_LEVEL_SELECT));
		assertEquals(click, Game.sounds_vols[0], 0f); // the reload leaves the click as loud as before
		play_level();
		until("the persons walk in", 10000, () -> ScriptManager.script_mode == ScriptManager.SCM_START_GAME_1);
		Start.pass(500);
		assertEquals(Color.GRAY, Start.Surface.screen().getPixel(5, 5));
		assertEquals(Color.rgb(0, 150, 0), Start.Surface.screen().getPixel(400, 200)); // the plain table
	}
}
