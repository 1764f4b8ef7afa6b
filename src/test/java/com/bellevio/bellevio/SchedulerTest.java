package com.bellevio.bellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scheduler's rules: the step all task delays share, and a chain handing on its wait. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
	@Test
	public void greatestCommonDivisorIsTheSharedStep() {
		// the doc's example, and delays 100 and 250 giving a step of 50
		assertEquals(10, MainActivity.GreatestCommonDivisor(new int[]{30, 50, 20}, 3));
		assertEquals(50, MainActivity.GreatestCommonDivisor(new int[]{100, 250}, 2));
		// coprime delays step by 1; equal delays keep their value
		assertEquals(1, MainActivity.GreatestCommonDivisor(new int[]{9, 6, 4}, 3));
		assertEquals(40, MainActivity.GreatestCommonDivisor(new int[]{40, 40}, 2));
		// entries past size are stale slots of the reused array: they do not count
		assertEquals(50, MainActivity.GreatestCommonDivisor(new int[]{100, 250, 7}, 2));
	}

	@Test
	public void stoppedTaskStartsItsNextTaskWithItsWait() {
		final int[] stops = new int[1];
		Runnable none = new Runnable() { public void run() {} };
		MainActivity.Task first = new MainActivity.Task(none);
		MainActivity.Task second = new MainActivity.Task(none);
		MainActivity.Task third = new MainActivity.Task(none);

		// a task that does not hold the script hands that on: the next one does not hold it either
		first.setWait(false);
		first.nextTask = second;
		first.onStop = new Runnable() { public void run() { stops[0]++; } };
		first.Start(100);
		// The ordinary stop runs onStop once and starts nextTask, which was never started by hand.
		first.Stop(false);
		assertEquals(1, stops[0]);
		assertFalse(first.runing);
		assertTrue(second.runing);
		assertFalse(second.wait);

		// and a task that holds the script makes the rest of the chain hold it
		second.setWait(true);
		third.setWait(false);
		// third asks for no wait; the chain overrides that.
		second.nextTask = third;
		second.Stop(false);
		assertTrue(third.runing);
		assertTrue(third.wait);

		// an emergency stop ends the chain without starting its next task
		MainActivity.Task fourth = new MainActivity.Task(none);
		third.nextTask = fourth;
		third.Stop(true);
		assertFalse(third.runing);
		assertFalse(fourth.runing);
		// The link is dropped, so no later stop can start fourth.
		assertNull(third.nextTask);
	}
}
