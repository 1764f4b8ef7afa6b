package com.bellevio.bellevio;

import org.junit.Test;

/** Back in a round returns to the level select, Back there to the main menu. */
public class BackTest extends GameRun {
	@Test
	public void back_leaves_the_round_then_the_level_select() throws Exception {
		seed(0, 0, Game.POS_USER, 6, new int[] { tile(5, 6), tile(0, 1) }, new int[] { tile(0, 0), tile(1, 1) });
		round();
		// Each Back waits for its screen before the next one, since the second must act on the
		// level select.
		Start.back(act.get());
		until("the level select", 10000, () -> shown(ScriptManager.SCM_LEVEL_SELECT));
		Start.back(act.get());
		until("the main menu", 10000, () -> shown(ScriptManager.SCM_MAIN_MENU));
	}
}
