/*
 * Plays from the level select to the first deal and checks the seats, the 7/7/14 split of the 28
 * tiles, and that the opening turn follows the bigger double.
 */
package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Both walk in, 7 tiles each, the holder of the bigger double opens with it. */
public class DealTest extends GameRun {
	@Test
	public void seven_each_and_the_bigger_double_opens() throws Exception {
		level_select();
		play_level();
		until("the deal", 40000, () -> ScriptManager.script_mode == ScriptManager.SCM_START_GAME_3);
		assertEquals(Game.GameAPI.pos_scene_x1, Game.GameAPI.man.x1, 0);
		assertEquals(Game.GameAPI.pos_scene_x2, Game.GameAPI.cpu.x1, 0);
		assertEquals(7, count(Game.POS_USER));
		assertEquals(7, count(Game.POS_CPU));
		assertEquals(14, count(Game.POS_BAZAR));
		int dbl = Game.GameAPI.find_bigger_double(0);
		if (dbl == -1) {
			assertEquals(Game.POS_CPU, Game.GameAPI.pers);
		} else {
			assertEquals(Game.dmns_pos[dbl], Game.GameAPI.pers);
			// The opening act is stored as -1000 minus the double's index: 6:6, tile 27, gives
			// -1027.
			assertEquals(-1000 - dbl, Game.GameAPI.act);
		}
		until("the opening tile on the table", 20000, () -> Game.GameTable.get_col_on_table() == 1);
	}
}
