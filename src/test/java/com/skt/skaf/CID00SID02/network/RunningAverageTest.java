/*
 * Checks RunningAverage: an empty average reads 99, a sample of 99 is not counted, setValues
 * replaces the state and reset empties it.
 */
package com.skt.skaf.CID00SID02.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RunningAverageTest {

	@Test
	public void averagesSamplesAndDrops99() {
		RunningAverage average = new RunningAverage();
		assertEquals(99f, average.average(), 0f);
		average.addSample(-80);
		average.addSample(99);
		average.addSample(-85);
		assertEquals(-82.5f, average.average(), 0f);
		// The expected 2.5 is 10 divided by 4.
		average.setValues(4, 10);
		assertEquals(2.5f, average.average(), 0f);
		average.reset();
		assertEquals(99f, average.average(), 0f);
	}
}
