package com.bellevio.bellevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The level and clothing steps, and a round saved to the preferences and restored. */
public class SaveStateTest extends GameRun {
	@Before
	public void setUp() {
		without_draw_thread();
	}

	/** Loads a saved state holding only the level, the clothing step and the mode toggle. */
	static void seed(int level, int step, int mode) {
		String s = level + "," + step;
		// Slots 2 to 37 are zero apart from slot 9, so no round is in progress.
		for (int i = 2; i < 38; i++) s += "," + (i == 9 ? mode : 0);
		MainActivity.settings.edit().putString("SAVE_STATE", s).commit();
		Game.SaveState.load_state();
	}

	static void step(int level, int step, int mode, int add, int new_level, int new_step) {
		seed(level, step, mode);
		Game.SaveState.add_level_pos(add);
		// Labels a failure as in "1/-2-1"; a negative add brings its own sign.
		String at = level + "/" + step + (add > 0 ? "+" : "") + add;
		assertEquals(at, new_level, Game.SaveState.get_save_mass(0));
		assertEquals(at, new_step, Game.SaveState.get_save_mass(1));
		assertEquals(at, new_level != level, Game.SaveState.flag_new_level);
	}

	@Test
	public void addLevelPosMovesClothesThenLevels() {
		// The previous round's loser; -1 is told apart from the 0 first_hod gets at a new level.
		Game.SaveState.flag_pred_result = -1;
		// within a level: a garment off, the next move to the previous round's loser
		step(0, 1, 0, 1, 0, 2);
		assertTrue(Game.SaveState.flag_change_cloth);
		assertEquals(-1, Game.SaveState.first_hod);
		// past the last garment (3 at level 0, 4 at level 1) the next level starts at step 0
		step(0, 2, 0, 1, 1, 0);
		assertEquals(0, Game.SaveState.first_hod);
		step(1, 3, 0, 1, 2, 0);
		// the user losing his last garment goes a level down
		step(1, -2, 0, -1, 0, 0);
		// but level 0 is the floor: nothing changes
		step(0, -2, 0, -1, 0, -2);
		assertFalse(Game.SaveState.flag_change_cloth);
		// past level 2 the game wraps to level 0 and flips the mode
		step(2, 4, 0, 1, 0, 0);
		assertTrue(Game.SaveState.flag_change_mode);
		assertEquals(1, Game.SaveState.get_save_mass(9));
		step(2, 4, 1, 1, 0, 0);
		assertEquals(0, Game.SaveState.get_save_mass(9));
		step(1, 1, 0, 1, 1, 2);
		// The flags are set anew on each call: the true from the wrap above does not stay.
		assertFalse(Game.SaveState.flag_change_mode);
	}

	@Test
	public void savedRoundIsRestored() {
		seed(1, 2, 0);
		Game.GameTable.reset();
		for (int i = 0; i < Game.dmns_pos.length; i++) Game.dmns_pos[i] = Game.POS_BAZAR;
		// a chain on both sides: 1:3 3:5 5:6
		Game.GameTable.add_domino(tile(3, 5), 0, Game.POS_USER);
		TableRulesTest.settle();
		Game.GameTable.add_domino(tile(5, 6), 1, Game.POS_CPU);
		TableRulesTest.settle();
		Game.GameTable.add_domino(tile(1, 3), 0, Game.POS_USER);
		TableRulesTest.settle();
		Game.dmns_pos[tile(0, 0)] = Game.POS_USER;
		Game.dmns_pos[tile(2, 4)] = Game.POS_USER;
		Game.dmns_pos[tile(4, 4)] = Game.POS_CPU;
		Game.GameAPI.pers = Game.POS_CPU;
		Game.GameAPI.act = -4;
		Game.SaveState.first_hod = Game.POS_USER;
		Game.SaveState.flag_pred_result = 1;
		int[] pos = Game.dmns_pos.clone();
		int[] sides = Game.GameTable.sides_values.clone();
		// Draw needs a screen-sized canvas; only the table's own bmp is compared.
		Canvas screen = new Canvas(Bitmap.createBitmap(MainActivity.width, MainActivity.height, Bitmap.Config.ARGB_8888));
		Game.GameTable.Draw(screen);
		// A copy, as the table redraws its bmp in place.
		Bitmap table = Game.GameTable.bmp.copy(Bitmap.Config.ARGB_8888, false);

		// put_state fills the save array from the game, then save_state writes it out.
		Game.SaveState.put_state();
		Game.SaveState.save_state();
		// a restarted app: its arrays hold another round until the preferences are read
		Game.GameAPI.before_new_game();
		Game.GameAPI.pers = 0;
		Game.GameAPI.act = 0;
		Game.SaveState.first_hod = 0;
		Game.SaveState.flag_pred_result = 0;
		// put_state again puts the other round into the save array, so only load_state's read of
		// the preferences can bring the first one back.
		Game.SaveState.put_state();
		Game.SaveState.load_state();
		// slot 2 is 1: the start script restores the round
		assertEquals(1, Game.SaveState.get_save_mass(2));
		Game.SaveState.get_state();

		assertArrayEquals(pos, Game.dmns_pos);
		assertArrayEquals(sides, Game.GameTable.sides_values);
		assertEquals(Game.POS_CPU, Game.GameAPI.pers);
		assertEquals(-4, Game.GameAPI.act);
		assertEquals(Game.POS_USER, Game.SaveState.first_hod);
		assertEquals(1, Game.SaveState.get_save_mass(0));
		assertEquals(2, Game.SaveState.get_save_mass(1));
		// Hands: user 0:0 and 2:4, CPU 4:4.
		assertEquals(2, UI.col_user_dmns);
		assertEquals(1, Game.CPU_dmns_bmp.col_cpu_cards);
		// the chain is drawn as it was: same tiles, places and turns
		Game.GameTable.Draw(screen);
		assertTrue(table.sameAs(Game.GameTable.bmp));
		assertEquals(3, Game.GameTable.get_col_on_table());
		// and it grows on from its ends
		Game.GameTable.add_domino(tile(2, 6), 1, Game.POS_CPU);
		// 5:6 is in slot 28, so the next tile on side 1 goes to 29, and its 2 becomes the end.
		assertEquals(29, Game.dmns_pos[tile(2, 6)]);
		assertEquals(2, Game.GameTable.sides_values[1]);
	}
}
