package mobi.norbenia.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothCtrl {

	/**
	 * Starts pairing with the device; Android reports the outcome with ACTION_BOND_STATE_CHANGED.
	 */
	public static boolean createBond(BluetoothDevice btDevice) throws Exception {
		return btDevice.createBond();
	}

	/**
	 * Removes the bond through BluetoothDevice's hidden removeBond().
	 */
	public static boolean removeBond(BluetoothDevice btDevice) throws Exception {
		// Looked up on every call. If the method is absent, getMethod throws and the exception
		// reaches the caller.
		Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(btDevice);
	}
}
