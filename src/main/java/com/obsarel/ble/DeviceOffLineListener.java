/*
 * Listener interface taking a device id and raw scan record bytes for an offline notice.
 */
package com.obsarel.ble;

public interface DeviceOffLineListener {
	  void onDeviceOffLine(Long deviceId,byte[]  scanRecord);
}
