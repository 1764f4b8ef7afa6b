package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With no tile to play, the action button slides in with Take; a tap takes from the bazar. */
public class NoMoveTest extends GameRun {
	@Test
	public void action_button_takes_from_the_bazar() throws Exception {
		seed(0, 0, Game.POS_USER, 6, new int[] { tile(0, 1) }, new int[] { tile(0, 0), tile(1, 1) });
		round();
		// x1 >= 0 waits until the button has slid onto the screen, so the tap lands on it.
		until("the action button", 5000, () -> UI.dmns_btn[0].visible && UI.dmns_btn[0].x1 >= 0 && UI.dmns_form.getTaskDelay() == -1);
		assertEquals(-3, UI.dmns_btn[0].tag);
		tap_tile(-3);
		until("a tile from the bazar", 10000, () -> count(Game.POS_USER) == 2);
		// 28 less the 6:6 on the table, the 3 in hands and the 1 taken: 23.
		assertEquals(28 - 1 - 3 - 1, count(Game.POS_BAZAR));
		until("the button slides away", 5000, () -> !UI.dmns_btn[0].visible);
	}
}
