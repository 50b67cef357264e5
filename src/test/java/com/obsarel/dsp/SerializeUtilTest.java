/*
 * Checks that AnalAck reads a type-1 answer's error field low byte first: the bytes 5, 0, 0, 0
 * give Err 5.
 */
package com.obsarel.dsp;

import static org.junit.Assert.assertEquals;

import com.obsarel.dsp68.AmplifierStandIn;

import org.junit.Test;

/** The device's answers as SerializeUtil reads them. */
public class SerializeUtilTest {

	@Test
	public void ackErrorCodeIsLittleEndian() {
		ProAck ack = new ProAck();
		SerializeUtil.AnalAck(AmplifierStandIn.frame(1, new byte[] { 5, 0, 0, 0 }), ack);
		assertEquals(5, ack.Err);
	}
}
