/*
 * Resumes a seeded round with the 6:6 alone on the table and checks the hands and ends as seeded,
 * then plays 5:6 and pauses, so the saved preferences must hold the tile's new place and the CPU's
 * turn.
 */
package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A saved round resumes as it was; a pause saves the round as it is now. */
public class ResumeTest extends GameRun {
	@Test
	public void round_resumes_and_a_pause_saves_it() throws Exception {
		seed(0, 0, Game.POS_USER, 6, new int[] { tile(5, 6), tile(0, 1) }, new int[] { tile(0, 0), tile(1, 1) });
		round();
		assertEquals(2, UI.col_user_dmns);
		assertEquals(2, Game.CPU_dmns_bmp.col_cpu_cards);
		assertEquals(27, Game.dmns_pos[tile(6, 6)]);
		assertEquals(1, Game.GameTable.get_col_on_table());
		assertEquals(6, Game.GameTable.sides_values[0]);
		assertEquals(6, Game.GameTable.sides_values[1]);

		tap_tile(tile(5, 6));
		until("the CPU's turn", 10000, () -> Game.GameAPI.pers == Game.POS_CPU);
		Start.pass(500);
		act.pause();
		String[] saved = MainActivity.settings.getString("SAVE_STATE", null).split(",");
		// Slot 10 plus a tile's index holds that tile's position, as seed writes it: 5:6 is tile
		// 26, slot 36.
		assertEquals(String.valueOf(Game.dmns_pos[tile(5, 6)]), saved[10 + tile(5, 6)]);
		assertEquals(String.valueOf(Game.POS_CPU), saved[6]);
	}
}
