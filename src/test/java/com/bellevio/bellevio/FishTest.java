package com.bellevio.bellevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** With the bazar empty both skip; the fish is counted and the lower sum wins. */
public class FishTest extends GameRun {
	@Test
	public void both_skip_and_the_fish_is_counted() throws Exception {
		seed(0, 0, Game.POS_USER, 6, new int[] { tile(0, 1) }, new int[] { tile(0, 0), tile(1, 2) });
		// the other tiles are out of play: the bazar is empty
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
		// Run twice because adjacent values share a comma: one pass skips every other -99, whose
		// leading comma the previous match used up.
		p.edit().putString("SAVE_STATE", p.getString("SAVE_STATE", null).replace(",-99,", ",-999,").replace(",-99,", ",-999,")).commit();
		round();
		// Neither hand fits the 6, and with nothing to take the button offers Skip (-4), not Take
		// (-3).
		until("Skip", 5000, () -> UI.dmns_btn[0].visible && UI.dmns_btn[0].x1 >= 0);
		assertEquals(-4, UI.dmns_btn[0].tag);
		tap_tile(-4);
		until("the fish", 20000, () -> ScriptManager.script_mode == ScriptManager.SCM_FISH);
		// Pip sums: CPU 0:0 + 1:2 = 3, user 0:1 = 1.
		assertArrayEquals(new int[] { 3, 1 }, Game.SaveState.last_game_score); // CPU 3, user 1
		assertEquals(Game.POS_USER, Game.SaveState.flag_pred_result);
		until("the round's end", 30000, () -> ScriptManager.script_mode == ScriptManager.SCM_END_GAME);
	}
}
