/*
 * Runs the SPP link against AmplifierStandIn, which answers on the other end of the socket and
 * records what it receives. The tests cover the handshake and its values, knob, mute and input
 * frames reaching the device, a retried broadcast, going offline on an unanswered frame or a
 * closed socket, Back while connecting, malformed frames being dropped, and a connection that
 * fails.
 */
package com.obsarel.dsp68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;

import com.cyvotra.spp.globalPool;
import com.obsarel.dsp.CsysMess;
import com.obsarel.view.ConnectActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The SPP link, the handshake and the controls online, against the amplifier stand-in. */
public class LinkTest extends AppDriver {

	@Test
	public void handshakeShowsTheDevicesValues() {
		connect();
		assertTrue(CsysMess.Dm.Online);
		assertEquals(AmplifierStandIn.PRODUCT_ID, CsysMess.Dm.BaseMode.ProId);
		// Main -20 and Sub 6 are the amplifier's values, replacing the offline defaults.
		assertEquals("-20", text(R.id.txt_main));
		assertEquals("6", text(R.id.txt_sub));
		assertEquals(main.getColor(R.color.steggreen), color(R.id.btn_1));
		assertFalse(main.findViewById(R.id.btn_connect).isEnabled());
		assertTrue(main.findViewById(R.id.btn_sub).isEnabled());
		// received lists the message types the amplifier got; type 4 is the link test.
		waitFor("the link test", () -> amp.received.contains(4));
		// the link test's answer is taken in: a knob change made after it still reaches the device
		touchKnob(0.5f, 0.1f);
		// A touch at the top of the knob is angle 0: -40 + 135/270 × 52 = -14.
		waitFor("the gain", () -> amp.value(AmplifierStandIn.MAIN).getFloat(0) == -14f);
		assertTrue(CsysMess.Dm.Online);
		assertFalse(main.findViewById(R.id.btn_connect).isEnabled());
	}

	@Test
	public void knobMuteAndInputReachTheDevice() {
		connect();
		touchKnob(0.5f, 0.1f);
		// Waits until the device holds whatever the app's model holds for Main.
		waitFor("the gain", () -> amp.value(AmplifierStandIn.MAIN).getFloat(0) == CsysMess.Dm.GainList.get("Main").Gain.Value);
		assertEquals("-14", text(R.id.txt_main));
		click(R.id.btn_mute);
		// Offset 4 of the Main record on the device is 1 once muted.
		waitFor("the mute", () -> amp.value(AmplifierStandIn.MAIN).get(4) == 1);
		click(R.id.btn_3);
		waitFor("the input", () -> amp.value(AmplifierStandIn.INPUT).getInt(0) == 3);
		assertTrue(amp.received.contains(0x1A));
		assertTrue(CsysMess.Dm.Online);
	}

	@Test
	public void anUnansweredBroadcastIsSentAgainUntilTheDeviceAnswers() {
		Intent request = link();
		amp.setAnswering(false);
		ConnectActivity connect = start(ConnectActivity.class, request);
		// the first broadcast waits 5 s for its answer; the next one still goes out
		waitFor("a second broadcast", () -> amp.received.lastIndexOf(3) > amp.received.indexOf(3));
		amp.setAnswering(true);
		waitFor("the handshake", connect::isFinishing);
	}

	private void assertGoesOffline() {
		// The connect button being enabled again is the first sign of going offline; the model
		// flag and the offline background are then checked.
		waitFor("offline", () -> main.findViewById(R.id.btn_connect).isEnabled());
		assertFalse(CsysMess.Dm.Online);
		assertEquals(R.drawable.btn_style_offline, background("btn_connect"));
	}

	@Test
	public void anUnansweredFrameSetsTheAppOffline() {
		connect();
		// The mute frame that follows gets no answer.
		amp.setAnswering(false);
		click(R.id.btn_mute);
		assertGoesOffline();
	}

	@Test
	public void aClosedSocketSetsTheAppOffline() {
		connect();
		// With the socket closed, the next send fails.
		amp.close();
		click(R.id.btn_mute);
		assertGoesOffline();
	}

	@Test
	public void backWhileConnectingReturnsOffline() {
		Intent request = link();
		ConnectActivity connect = start(ConnectActivity.class, request);
		connect.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back during the handshake sets result 2.
		assertEquals(2, shadowOf(connect).getResultCode());
		handBack(connect, request);
		assertTrue(main.findViewById(R.id.btn_connect).isEnabled());
		assertFalse(CsysMess.Dm.Online);
	}

	@Test
	public void framesWithABadChecksumOrHeadAreDropped() throws Exception {
		link();
		// The payload is little-endian: the Main module as a short, a short 0, and the float 3,
		// with 4 zero bytes after them to fill the 12.
		byte[] data = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort((short) AmplifierStandIn.MAIN)
				.putShort((short) 0).putFloat(3).array();
		byte[] badSum = AmplifierStandIn.frame(0x1B, data);
		// Flipping the lowest bit of the last byte leaves the frame otherwise intact.
		badSum[badSum.length - 1] ^= 1;
		byte[] badHead = AmplifierStandIn.frame(0x1B, data);
		// Only byte 3 of the head changes.
		badHead[3] = 0x5B;
		// Read only to see whether the app has drained the socket.
		InputStream appSide = amp.device.createRfcommSocketToServiceRecord(AmplifierStandIn.SPP).getInputStream();
		for (byte[] bad : new byte[][] { badSum, badHead }) {
			amp.send(bad);
			// each frame is taken in alone, so a dropped one can't take the good one with it
			waitFor("the frame taken in", () -> {
				try {
					// The frame has been taken in once both the socket and the client's buffer are
					// empty.
					return appSide.available() == 0 && CsysMess.mBSC.getReceiveBufLen() == 0;
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			Thread.sleep(50);
			idle();
			// The bad frame left Main at its default -10.
			assertEquals(-10f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
		}
		amp.send(AmplifierStandIn.frame(0x1B, data));
		// The same payload with an intact frame sets Main to 3.
		waitFor("the good frame", () -> CsysMess.Dm.GainList.get("Main").Gain.Value == 3f);
	}

	@Test
	public void aFailedConnectionShowsConnectFail() throws Exception {
		startMain(true);
		// A socket to this MAC is opened and closed beforehand. The toast checked below shows that
		// the app's connect then fails.
		BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AmplifierStandIn.MAC)
				.createRfcommSocketToServiceRecord(AmplifierStandIn.SPP).close();
		choose(shadowOf(main).getNextStartedActivity(), AmplifierStandIn.MAC, R.string.Binded);
		waitFor("the toast", () -> main.getString(R.string.connect_fail).equals(ShadowToast.getTextOfLatestToast()));
		// No client is kept, and no ConnectActivity is started.
		assertNull(((globalPool) main.getApplication()).mBSC);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
