package com.bellevio.bellevio;

import org.junit.Test;

/** The persons blink; after 15 s of the user's turn the CPU says an idle line. */
public class IdleTest extends GameRun {
	@Test
	public void blinking_and_the_idle_line() throws Exception {
		seed(0, 0, Game.POS_USER, 6, new int[] { tile(5, 6), tile(0, 1) }, new int[] { tile(0, 0), tile(1, 1) });
		round();
		until("a blink", 10000, () -> Game.GameAPI.man.picman.kadrs[7] == 0 || Game.GameAPI.cpu.picman.kadrs[7] == 0);
		until("the idle line", 40000, () -> {
			// Each poll, about every 20 ms, takes 15000 off while the value is positive, so the
			// line comes without a real 15 s wait.
			if (Game.miscActionTask.user_wait_time > 0) Game.miscActionTask.user_wait_time -= 15000; // 15 s on
			return Game.GameAPI.cpu.cloud != null;
		});
	}
}
