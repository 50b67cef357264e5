/*
 * Fills a list with Bluetooth devices and returns the one the user taps. onCreate lists the bonded
 * devices first, registers one receiver for found devices and for the end of discovery, and then
 * starts discovery. Every device found goes through addDevice, which merges rows by MAC, so a
 * device seen again or already bonded keeps a single row. Each row is a map of strings. The
 * adapter shows three of its keys, and a tap copies the whole map into the result. onDestroy stops
 * discovery and unregisters the receiver that onCreate registered.
 */
package com.obsarel.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obsarel.dsp68.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the bonded devices and the ones that discovery finds. A tap returns result 6 with the
 * row's NAME, MAC, COD, RSSI, DEVICE_TYPE and BOND as extras.
 */
public class actDiscovery extends Activity {
	/**
	 * The caller reads this code to know that a device was chosen. AppDriver.choose also hands
	 * back 6.
	 */
	public static final int RESULT_DEVICE = 6;
	private BluetoothAdapter mBT = null;
	/**
	 * The adapter's backing list. Its index equals the ListView position, so onItemClick can index
	 * it directly with position.
	 */
	private final ArrayList<HashMap<String, String>> mRows = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter mAdapter = null;

	/**
	 * Only two actions are registered for this receiver, so any action other than ACTION_FOUND
	 * means discovery has finished.
	 */
	private final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A missing RSSI comes back as the Short.MIN_VALUE default and is stored as "",
				// the same as a bonded row before it is found. A reading of -55 is stored as
				// "-55".
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
				BluetoothClass cls = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
				addDevice(device, rssi == Short.MIN_VALUE ? "" : String.valueOf(rssi), cls);
			} else {
				findViewById(R.id.scanning_indicator).setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_discovery);
		mAdapter = new SimpleAdapter(this, mRows, R.layout.activity_scanning_item,
				new String[] { "NAME", "RSSI", "BOND" },
				new int[] { R.id.devicename, R.id.device_rssi, R.id.device_item_bond });
		// The ListView and the adapter share mRows, so addDevice only has to call
		// notifyDataSetChanged.
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Copies every key of the row, not only the three shown, so the result carries all
				// six extras as strings.
				for (Map.Entry<String, String> entry : mRows.get(position).entrySet()) {
					data.putExtra(entry.getKey(), entry.getValue());
				}
				setResult(RESULT_DEVICE, data);
				finish();
			}
		});

		mBT = BluetoothAdapter.getDefaultAdapter();
		// Bonded devices get an empty RSSI; if discovery later finds one, addDevice updates that
		// row in place.
		for (BluetoothDevice device : mBT.getBondedDevices()) {
			addDevice(device, "", device.getBluetoothClass());
		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The receiver is registered before startDiscovery so that it is already listening when
		// results start to arrive.
		registerReceiver(mDiscoveryReceiver, filter);
		mBT.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		mBT.cancelDiscovery();
		unregisterReceiver(mDiscoveryReceiver);
		super.onDestroy();
	}

	/** A device already listed gets its row updated. */
	private void addDevice(BluetoothDevice device, String rssi, BluetoothClass cls) {
		HashMap<String, String> row = null;
		for (HashMap<String, String> r : mRows) {
			// Scans every row and matches on MAC. If a device is found again, for example with -61
			// and then -55, the same row is reused.
			if (r.get("MAC").equals(device.getAddress())) {
				row = r;
			}
		}
		if (row == null) {
			row = new HashMap<String, String>();
			mRows.add(row);
		}
		// A device with no name is listed under its MAC.
		row.put("NAME", device.getName() == null ? device.getAddress() : device.getName());
		row.put("MAC", device.getAddress());
		// COD is the class number as text, or "" when the broadcast carried no class.
		row.put("COD", cls == null ? "" : String.valueOf(cls.getDeviceClass()));
		// Overwritten on every call, so the latest reading is the one shown and returned.
		row.put("RSSI", rssi);
		int type = device.getType();
		// LE maps to the ble label and DUAL to the dumo label; every other type, including
		// unknown, gets the bredr label.
		row.put("DEVICE_TYPE", getString(type == BluetoothDevice.DEVICE_TYPE_LE ? R.string.device_type_ble
				: type == BluetoothDevice.DEVICE_TYPE_DUAL ? R.string.device_type_dumo : R.string.device_type_bredr));
		// Any bond state other than BOND_BONDED, including one still bonding, gets the UnBind
		// label.
		row.put("BOND", getString(device.getBondState() == BluetoothDevice.BOND_BONDED ? R.string.Binded : R.string.UnBind));
		mAdapter.notifyDataSetChanged();
	}
}
