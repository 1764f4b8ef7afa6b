package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** PicMan: the man reaches for his dealt tiles; the hook puts them in his hand, the end resets the frames. */
public class HandAnimationTest extends GameRun {
	@Test
	public void hand_animation_reaches_its_hook_and_ends_at_the_defaults() throws Exception {
		level_select();
		play_level();
		final Game.GamePerson man = Game.GameAPI.man;
		// The hook is seen once hands[0] holds the dealt tiles' picture, before onStop clears it.
		until("the hook", 40000, () -> man.picman.hands[0] == Game.Generat_Things.thing_cards[2]);
		assertNotEquals(2, man.picman.kadrs[3]); // the arm is off its default pose
		until("the animation's end", 5000, () -> man.picman.hands[0] == null); // its onStop
		assertEquals(2, man.picman.kadrs[3]);
		assertEquals(0, man.picman.anim_dy[0]);
		// The hook has put all 7 dealt tiles in the hand.
		assertEquals(7, UI.col_user_dmns);
	}
}
