/*
 * Robolectric tests for picking an amplifier. They start MainActivity and actDiscovery through
 * AppDriver and act as Android around them: answering the enable request, feeding discovery
 * broadcasts and shaping the bond outcome. The tests cover the connect button with Bluetooth off
 * and on, the rows and extras of the discovery list, and whether choosing an unbonded device leads
 * to ConnectActivity or to a Bond_fail toast.
 */
package com.obsarel.dsp68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarel.view.ConnectActivity;
import com.obsarel.view.actDiscovery;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Choosing an amplifier: turning Bluetooth on, discovery, and pairing. */
public class DiscoveryTest extends AppDriver {

	@Test
	public void connectButtonAsksForBluetoothThenOpensDiscovery() {
		startMain(false);
		click(R.id.btn_connect);
		IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		// 8 is the request code of the enable request. After RESULT_OK comes back, the app opens
		// discovery.
		assertEquals(8, enable.requestCode);
		shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
		nextStarted(actDiscovery.class);

		// With the adapter already on, the same button goes straight to discovery, with no enable
		// request.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		click(R.id.btn_connect);
		nextStarted(actDiscovery.class);
	}

	@Test
	public void startWithBluetoothOnOpensDiscovery() {
		// With Bluetooth on, starting the app alone opens discovery, without a click.
		startMain(true);
		nextStarted(actDiscovery.class);
	}

	@Test
	public void discoveryListsDevicesAndReturnsTheTappedOne() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice bonded = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:AA:BB:CC:DD:EE");
		shadowOf(bonded).setName("phone");
		shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
		// The bonded phone makes the first row, with an empty RSSI.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
		amp = new AmplifierStandIn();

		actDiscovery devices = start(actDiscovery.class, null);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// Two ACTION_FOUND broadcasts for the same amplifier merge into one row, so the list holds
		// 2 rows: phone and amplifier. The amplifier's RSSI ends as -55.
		devices.sendBroadcast(amp.found((short) -61));
		devices.sendBroadcast(amp.found((short) -55));
		idle();
		ListView lv = (ListView) devices.findViewById(R.id.lv);
		assertEquals(2, lv.getAdapter().getCount());
		// Lays out the child views, so getChildAt(1) is the amplifier's row.
		shadowOf(lv).populateItems();
		TextView rssi = (TextView) lv.getChildAt(1).findViewById(R.id.device_rssi);
		assertEquals("-55", rssi.getText().toString());

		shadowOf(lv).performItemClick(1);
		assertTrue(devices.isFinishing());
		assertEquals(6, shadowOf(devices).getResultCode());
		Intent data = shadowOf(devices).getResultIntent();
		assertEquals(AmplifierStandIn.NAME, data.getStringExtra("NAME"));
		assertEquals(AmplifierStandIn.MAC, data.getStringExtra("MAC"));
		// The amplifier is not bonded, so its row says UnBind. Its type is neither LE nor dual, so
		// it gets the bredr label.
		assertEquals(devices.getString(R.string.UnBind), data.getStringExtra("BOND"));
		assertEquals("-55", data.getStringExtra("RSSI"));
		assertEquals(devices.getString(R.string.device_type_bredr), data.getStringExtra("DEVICE_TYPE"));
		assertEquals(String.valueOf(android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO), data.getStringExtra("COD"));
	}

	/** On Android, PairTask's polling sleeps take real time while the bond is made. */
	@Implements(SystemClock.class)
	public static class ShadowRealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			// Really sleeps. An interrupt is restored on the thread rather than dropped.
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Test
	@Config(shadows = ShadowRealSleep.class)
	public void anUnboundDeviceIsPairedThenLinked() {
		amp = new AmplifierStandIn();
		startMain(true);
		// createBond now returns true for this device.
		shadowOf(amp.device).setCreatedBond(true);
		choose(shadowOf(main).getNextStartedActivity(), AmplifierStandIn.MAC, R.string.UnBind);
		// Sent on each poll until ConnectActivity is requested, so it is caught whenever the app
		// is listening for it.
		Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, amp.device);
		waitFor("the bond", () -> amp.device.getBondState() == BluetoothDevice.BOND_BONDED);
		Intent[] next = new Intent[1];
		waitFor("the link", () -> {
			main.sendBroadcast(bonded);
			return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
		});
		assertEquals(ConnectActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void noBondInTimeShowsBondFailAndRemovesTheBond() {
		amp = new AmplifierStandIn();
		startMain(true);
		shadowOf(amp.device).setCreatedBond(true);
		choose(shadowOf(main).getNextStartedActivity(), AmplifierStandIn.MAC, R.string.UnBind);
		waitFor("the toast", () -> main.getString(R.string.Bond_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(BluetoothDevice.BOND_NONE, amp.device.getBondState());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
