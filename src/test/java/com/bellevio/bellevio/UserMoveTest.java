package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A tapped tile flies to the end it fits; one that fits neither end is refused. */
public class UserMoveTest extends GameRun {
	@Test
	public void tile_that_fits_is_played_and_one_that_fits_neither_end_stays() throws Exception {
		seed(0, 0, Game.POS_USER, 6, new int[] { tile(0, 1), tile(5, 6) }, new int[] { tile(0, 0), tile(1, 1) });
		round();

		tap_tile(tile(0, 1));
		// After a second the refused tile must still be in the user's hand, and the turn must not
		// have passed.
		Start.pass(1000);
		assertEquals(Game.POS_USER, Game.dmns_pos[tile(0, 1)]);
		assertTrue(user_turn());

		tap_tile(tile(5, 6));
		// Waits up to 5000 for the fitting tile's position to become non-negative, meaning it has
		// landed on the table.
		until("the tile on the table", 5000, () -> Game.dmns_pos[tile(5, 6)] >= 0);
		int[] ends = Game.GameTable.sides_values;
		assertEquals(11, ends[0] + ends[1]); // 5 and 6
	}
}
