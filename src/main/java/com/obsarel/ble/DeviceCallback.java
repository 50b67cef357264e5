/*
 * Callback interface taking a device id, an rssi value and the raw scan record bytes.
 */
package com.obsarel.ble;

public  interface DeviceCallback {
	void onDeviceCallback(Long deviceId, int rssi, byte[]  scanRecord);
}
