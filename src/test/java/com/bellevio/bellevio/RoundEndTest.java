package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The user's last tile wins the round; the CPU changes clothes and a new round is dealt. */
public class RoundEndTest extends GameRun {
	@Test
	public void win_changes_the_cpus_clothes_and_deals_again() throws Exception {
		seed(0, 0, Game.POS_USER, 6, new int[] { tile(5, 6) }, new int[] { tile(0, 0), tile(1, 1) });
		round();
		// 5:6 fits the 6 and empties the user's hand, which ends the round.
		tap_tile(tile(5, 6));
		until("the round's end", 10000, () -> ScriptManager.script_mode == ScriptManager.SCM_END_GAME);
		// Step 0 becomes 1: within the level the CPU loses a garment.
		assertEquals(1, Game.SaveState.get_save_mass(1));
		assertTrue(Game.SaveState.flag_change_cloth);
		until("the CPU in new clothes", 40000, () -> {
			PicMan pm = Game.GameAPI.cpu.picman; // null while he is rebuilt
			return pm != null && pm.garb == Game.GameAPI.cpu_garbs[0][1];
		});
		until("the next deal", 30000, () -> ScriptManager.script_mode == ScriptManager.SCM_START_GAME_2);
	}
}
