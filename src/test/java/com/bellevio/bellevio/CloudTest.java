package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Clouds: the CPU's opening line is typed out, lingers holding the script, then lets it go on. */
public class CloudTest extends GameRun {
	@Test
	public void cloud_types_out_then_stops_and_releases_the_script() throws Exception {
		level_select();
		play_level();
		until("the CPU speaks", 40000, () -> ScriptManager.script_mode == ScriptManager.SCM_START_GAME_2
				&& Game.GameAPI.cpu.cloud != null);
		// Kept in a local because cpu.cloud is set to null once the cloud stops.
		final Clouds.Cloud c = Game.GameAPI.cpu.cloud;
		// The script pointer when the line starts; it must stay put until the cloud has stopped.
		final int ip = ScriptManager.ip;
		assertTrue(c.wait);
		assertEquals(Game.GameAPI.cpu.say_speed, c.getTaskDelay()); // a letter a run
		assertTrue(Clouds.col_clds > 0);
		until("the whole line", 10000, () -> c.getTaskDelay() == 500); // lingers
		// Lingering still holds the script: the pointer has not moved.
		assertEquals(ip, ScriptManager.ip);
		until("the cloud stops", 3000, () -> !c.runing);
		assertNull(Game.GameAPI.cpu.cloud);
		until("the script goes on", 3000, () -> ScriptManager.ip != ip || ScriptManager.script_mode != ScriptManager.SCM_START_GAME_2);
	}
}
