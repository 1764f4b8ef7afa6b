package com.bellevio.bellevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game as a user plays it: started by the host (Start) with its own DrawThread, driven by
 * taps and Back, watched through its state. Each test class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Start.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameRun {
	static final int[] NONE = {};

	/**
	 * Set by menu(); null in a class that only calls without_draw_thread.
	 */
	ActivityController<MainActivity> act;

	/** Waits (at most ms) until cond holds, the main looper running meanwhile. */
	static void until(String what, long ms, BooleanSupplier cond) throws InterruptedException {
		// The condition is checked before the deadline, so one that already holds returns at once,
		// even with ms 0.
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
			Start.pass(20);
		}
	}

	/** The game set up once, without its surface, so no draw thread runs: the rules are driven by hand. */
	static void without_draw_thread() {
		// Statics outlive each test in this JVM, so the setup runs once; Init sets fon_menu_spr.
		if (Game.fon_menu_spr == null) {
			Robolectric.buildActivity(MainActivity.class).setup().get().Init();
			Game.SaveState.relod_persons();
		}
	}

	static boolean shown(int mode) {
		return ScriptManager.script_mode == mode && UI.bmp_state == 2;
	}

	void menu() throws InterruptedException {
		act = Start.launch();
		// the game's classes are looked at only once Game.Init has given them their resources
		until("the main menu", 20000, () -> Game.fon_menu_spr != null && shown(ScriptManager.SCM_MAIN_MENU));
	}

	void level_select() throws InterruptedException {
		menu();
		Start.tap(100, 410); // Play, the first of the menu's four buttons
		until("the level select", 10000, () -> shown(ScriptManager.SCM_LEVEL_SELECT));
	}

	/** Presses the level select's button, which starts (or resumes) a round. */
	void play_level() {
		UIForm.UIButton b = UI.level_btn;
		// Button coordinates are relative to the form and the form's are relative to the bitmap,
		// so y adds UI.bmp_y and the form's y; x comes from the button alone.
		Start.tap(b.x1 + b.width / 2, UI.bmp_y + UI.level_form.y + b.y1 + b.height / 2);
	}

	/** Resumes a seeded round and waits for the user's turn. */
	void round() throws InterruptedException {
		level_select();
		play_level();
		until("the user's turn", 20000, () -> user_turn());
	}

	static boolean user_turn() {
		return ScriptManager.script_mode == ScriptManager.SCM_GAME_LOOP && Game.GameAPI.pers == Game.POS_USER
				&& UI.dmns_form.enabled && UI.bmp_state == 2;
	}

	/** Taps the hand's button that shows tile nom (tag -1... for the action button's tag). */
	static void tap_tile(int tag) {
		for (UIForm.UIButton b : UI.dmns_btn) {
			if (b.form != null && b.visible && b.tag == tag) {
				Start.tap(b.x1 + b.width / 2, UI.bmp_y + UI.dmns_form.y + b.y1 + b.height / 4);
				return;
			}
		}
		throw new AssertionError("no button for " + tag);
	}

	static int count(int pos) {
		int n = 0;
		for (int p : Game.dmns_pos) if (p == pos) n++;
		return n;
	}

	/** Tile index of the pair (a <= b), in the order Game.redraw_dmns deals them out. */
	static int tile(int a, int b) {
		// Doubles start each row: 0:0..0:6 are 0..6, 1:1 is 7, 1:6 is 12, 6:6 is 27.
		return a * 7 - a * (a - 1) / 2 + b - a;
	}

	/**
	 * Saves a round in progress as the game does (SaveState's save_mass, then the table), for the
	 * start to resume: level and step, whose turn, the hands, and the double of value dbl alone
	 * on the table (-1: an empty table). The rest is the bazar.
	 */
	static void seed(int level, int step, int pers, int dbl, int[] user, int[] cpu) {
		// 10 header slots, then one position per tile, indexed by tile().
		int[] m = new int[10 + 28];
		m[0] = level;
		m[1] = step;
		m[2] = 1; // a round in progress
		m[3] = -999;
		m[6] = pers;
		m[7] = -999;
		for (int i = 0; i < 28; i++) m[10 + i] = Game.POS_BAZAR;
		for (int t : user) m[10 + t] = Game.POS_USER;
		for (int t : cpu) m[10 + t] = Game.POS_CPU;
		if (dbl >= 0) m[10 + tile(dbl, dbl)] = 27; // the middle of the chain
		StringBuilder s = new StringBuilder();
		for (int v : m) s.append(v).append(',');
		// chain slots packed in bytes: tile, x + 17, y + 17, angles and side (an upright double: 0)
		for (int i = 0; i < 55; i++) s.append(i == 27 && dbl >= 0 ? tile(dbl, dbl) << 24 | 0x111100 : 0xFF111100).append(',');
		// both ends: chain_pos, direction, value
		for (int n = 0; n < 2; n++) s.append(dbl >= 0 ? dbl << 8 : 0xFF00FF00).append(',');
		// 96 values in all: 38 + 55 + 2 + 1, the count LevelSelectTest writes too.
		s.append(300); // the chain's first row on an 800x480 screen
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit()
				.putString("SAVE_STATE", s.toString()).commit();
	}
}
