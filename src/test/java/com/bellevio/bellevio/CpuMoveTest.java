package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** At level 2 the CPU lays its best tile, then the turn passes to the user. */
public class CpuMoveTest extends GameRun {
	@Test
	public void cpu_at_level_2_plays_its_best_tile() throws Exception {
		seed(2, 0, Game.POS_CPU, 6, new int[] { tile(0, 1), tile(2, 5) }, new int[] { tile(1, 6), tile(3, 6), tile(0, 0) });
		level_select();
		play_level();
		// user_turn holding again means the CPU has moved.
		until("the CPU's move", 30000, () -> user_turn());
		// Of the two tiles that fit the 6, the CPU keeps 1:6 and lays 3:6.
		assertEquals(Game.POS_CPU, Game.dmns_pos[tile(1, 6)]);
		assertTrue(Game.dmns_pos[tile(3, 6)] >= 0); // on the table
	}
}
