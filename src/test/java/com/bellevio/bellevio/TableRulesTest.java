package com.bellevio.bellevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the table: laying a tile on either end, having a move, drawing from the bazar,
 * the CPU's choice and the fish count. The game is set up without its draw thread, so the
 * table task is driven here by hand.
 */
public class TableRulesTest extends GameRun {
	private static final int USER = Game.POS_USER, CPU = Game.POS_CPU, BAZAR = Game.POS_BAZAR;

	@Before
	public void setUp() {
		without_draw_thread();
		Game.GameTable.reset();
	}

	/** Runs the table's animation to its end, as the draw thread would. */
	static void settle() {
		// The cap of 1000 steps turns an animation that never ends into a failure rather than a
		// hang.
		for (int i = 0; i < 1000 && Game.tbl.runing; i++) Game.tbl.run.run();
		assertFalse(Game.tbl.runing);
	}

	@Test
	public void addDominoJoinsEitherEnd() {
		int[] sides = Game.GameTable.sides_values;
		// the first tile opens both ends and takes the chain's centre slot
		assertNotNull(Game.GameTable.add_domino(tile(3, 5), 0, USER));
		settle();
		assertArrayEquals(new int[]{3, 5}, sides);
		assertEquals(27, Game.dmns_pos[tile(3, 5)]);
		// matching by value 0 on side 1, by value 1 on side 0: the other value becomes the end
		Game.GameTable.add_domino(tile(5, 6), 1, CPU);
		settle();
		Game.GameTable.add_domino(tile(1, 3), 0, USER);
		settle();
		assertArrayEquals(new int[]{1, 6}, sides);
		assertEquals(28, Game.dmns_pos[tile(5, 6)]);
		assertEquals(26, Game.dmns_pos[tile(1, 3)]);
		assertEquals(USER, Game.GameAPI.last_pers_hod);
		// doubles keep their end's value and take the next slot out
		Game.GameTable.add_domino(tile(6, 6), 1, CPU);
		settle();
		Game.GameTable.add_domino(tile(1, 1), 0, USER);
		settle();
		assertArrayEquals(new int[]{1, 6}, sides);
		assertEquals(29, Game.dmns_pos[tile(6, 6)]);
		assertEquals(25, Game.dmns_pos[tile(1, 1)]);
		// a tile that fits neither end, or only the other end, is refused
		assertNull(Game.GameTable.add_domino(tile(2, 4), 1, USER));
		assertNull(Game.GameTable.add_domino(tile(4, 6), 0, USER));
		assertFalse(Game.tbl.runing);
	}

	@Test
	public void haveHodLooksAtBothEndsAndOnlyTheOwnHand() {
		// before the first tile everyone has a move, even with an empty hand
		assertTrue(Game.GameTable.have_hod(USER));
		Game.GameTable.sides_values[0] = 1;
		Game.GameTable.sides_values[1] = 2;
		Game.dmns_pos[tile(4, 6)] = USER;
		Game.dmns_pos[tile(0, 5)] = USER;
		Game.dmns_pos[tile(0, 1)] = CPU;
		// 2:3 would fit side 1, but a bazar tile is not the user's.
		Game.dmns_pos[tile(2, 3)] = BAZAR;
		assertFalse(Game.GameTable.have_hod(USER));
		// the CPU's 0:1 fits side 0 by its value 1
		assertTrue(Game.GameTable.have_hod(CPU));
		// the user's 2:4 fits side 1 by its value 0
		Game.dmns_pos[tile(2, 4)] = USER;
		assertTrue(Game.GameTable.have_hod(USER));
	}

	@Test
	public void takeFromBazarMovesOnlyBazarTiles() {
		int[] bazar = {tile(0, 0), tile(1, 4), tile(2, 2), tile(3, 6), tile(5, 5)};
		for (int t : bazar) Game.dmns_pos[t] = BAZAR;
		Game.dmns_pos[tile(6, 6)] = USER;
		Game.GameTable.take_from_bazar(2, CPU);
		// With no draw thread, the take is ended here by a normal stop before counting.
		Game.tbl.Stop(false);
		assertEquals(2, count(CPU));
		assertEquals(3, count(BAZAR));
		assertEquals(USER, Game.dmns_pos[tile(6, 6)]);
		// Which two are taken is not fixed, only that both came from the bazar.
		for (int t : bazar) assertTrue(Game.dmns_pos[t] == CPU || Game.dmns_pos[t] == BAZAR);
		// the last tile of the bazar is taken too
		Game.GameTable.reset();
		Game.dmns_pos[tile(1, 2)] = BAZAR;
		Game.GameTable.take_from_bazar(1, USER);
		Game.tbl.Stop(false);
		assertEquals(USER, Game.dmns_pos[tile(1, 2)]);
		assertEquals(0, count(BAZAR));
	}

	@Test
	public void cpuPlaysOnlyFittingTilesAndTheBestWhenHard() {
		Game.GameTable.sides_values[0] = 3;
		Game.GameTable.sides_values[1] = 5;
		// Fitting: 1:3 and 3:6 on side 0 by their 3, 0:5 on side 1 by its 5; 6:6 and 2:6 fit
		// neither end.
		int[] hand = {tile(1, 3), tile(3, 6), tile(6, 6), tile(2, 6), tile(0, 5)};
		for (int t : hand) Game.dmns_pos[t] = CPU;
		// 3:3 fits side 0 but is the user's, so it must never be chosen.
		Game.dmns_pos[tile(3, 3)] = USER;
		// The CPU's hand view is refreshed from dmns_pos before the choice.
		Game.CPU_dmns_bmp.update();
		// hard: 3:6 leaves a 6 open and the CPU holds three more sixes
		Game.GameAPI.find_cpu_best_hod(true);
		assertEquals(tile(3, 6), Game.GameAPI.act);
		assertEquals(0, Game.GameAPI.act_side);
		// random: every fitting tile on its own end, and only those
		boolean[] seen = new boolean[3];
		// If the three were equally likely, 100 draws would miss one with odds near 3·(2/3)^100,
		// about 7e-18.
		for (int i = 0; i < 100; i++) {
			Game.GameAPI.find_cpu_best_hod(false);
			int a = Game.GameAPI.act, s = Game.GameAPI.act_side;
			if (a == tile(1, 3) && s == 0) seen[0] = true;
			else if (a == tile(3, 6) && s == 0) seen[1] = true;
			else if (a == tile(0, 5) && s == 1) seen[2] = true;
			else throw new AssertionError("tile " + a + " on side " + s);
		}
		assertArrayEquals(new boolean[]{true, true, true}, seen);
	}

	@Test
	public void fishIsWonByTheLowerHand() {
		// The same array calc_on_fish fills in place; score[0] is the CPU's sum, score[1] the
		// user's.
		int[] score = Game.SaveState.last_game_score;
		// tiles on the table and in the bazar do not count
		Game.dmns_pos[tile(5, 5)] = BAZAR;
		Game.dmns_pos[tile(4, 4)] = 27;
		Game.dmns_pos[tile(6, 6)] = USER;
		Game.dmns_pos[tile(1, 2)] = CPU;
		// User 6:6 = 12 against CPU 1:2 = 3.
		assertEquals(CPU, Game.GameAPI.calc_on_fish(Game.dmns_pos));
		assertArrayEquals(new int[]{3, 12}, score);
		Game.dmns_pos[tile(6, 6)] = CPU;
		Game.dmns_pos[tile(1, 2)] = -999;
		Game.dmns_pos[tile(0, 1)] = USER;
		// Now CPU 6:6 = 12 against user 0:1 = 1.
		assertEquals(USER, Game.GameAPI.calc_on_fish(Game.dmns_pos));
		// an empty hand counts 25: against 6:6 5:6 1:1 it is a tie, won by the last to move
		Game.dmns_pos[tile(0, 1)] = -999;
		Game.dmns_pos[tile(5, 6)] = CPU;
		Game.dmns_pos[tile(1, 1)] = CPU;
		Game.GameAPI.last_pers_hod = USER;
		assertEquals(USER, Game.GameAPI.calc_on_fish(Game.dmns_pos));
		assertArrayEquals(new int[]{25, 25}, score);
		Game.GameAPI.last_pers_hod = CPU;
		assertEquals(CPU, Game.GameAPI.calc_on_fish(Game.dmns_pos));
	}
}
