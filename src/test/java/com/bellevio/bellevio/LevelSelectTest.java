/*
 * Saves only level 1 in the preferences, opens the level select, and checks that the second
 * opponent is marked and stands in the middle third with his button, and that the button starts a
 * round.
 */
package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The saved level's opponent is marked and stands at his seat; his button starts the round. */
public class LevelSelectTest extends GameRun {
	@Test
	public void saved_level_is_marked_and_its_button_starts_the_round() throws Exception {
		StringBuilder s = new StringBuilder("1"); // level 1 saved, no round in progress
		// The other 95 entries are zeros, as many as seed writes (38 slots, 55 chain slots, 2
		// ends, 1 row), so slot 2 says no round is in progress.
		for (int i = 1; i < 38 + 58; i++) s.append(",0");
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit()
				.putString("SAVE_STATE", s.toString()).commit();
		level_select();
		// Each opponent has a third of the width: on 800 pixels, x from 266 up to 531 divides to
		// 1.
		int w3 = MainActivity.width / 3;
		assertEquals(Color.RED, UI.lab_names[1].disabl_text_color);
		assertNotEquals(Color.RED, UI.lab_names[0].disabl_text_color);
		assertEquals(1, UI.level_btn.x1 / w3);
		assertEquals(1, (int) (Game.GameAPI.cpu.x1 / w3));
		assertTrue(Game.GameAPI.cpu.picman.person == PicMan.pers[69]);
		play_level();
		until("the round starts", 10000, () -> ScriptManager.script_mode == ScriptManager.SCM_START_GAME_1);
	}
}
