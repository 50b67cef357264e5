package mobi.norbenia.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.cyvotra.spp.SppOpt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * SPP (RFCOMM) client for one remote device. Send and Receive carry hex digits in hex mode (2, the
 * default both ways) and plain text in any other mode.
 */
public class BluetoothSppClient {
	public static final byte IO_MODE_HEX = 2;
	/**
	 * The Serial Port Profile service UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final String msMac;
	private BluetoothSocket mSocket = null;
	private OutputStream mOut = null;
	/** What has arrived since the last Receive. */
	private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
	private volatile boolean mbConnected = false;
	private byte mbtRxdMode = IO_MODE_HEX, mbtTxdMode = IO_MODE_HEX;

	public BluetoothSppClient(String sMac) {
		msMac = sMac;
	}

	public void setRxdMode(byte bMode) {
		mbtRxdMode = bMode;
	}

	public void setTxdMode(byte bMode) {
		mbtTxdMode = bMode;
	}

	/**
	 * Opens the socket and starts reading in the background; false when the device can't be
	 * reached.
	 */
	public boolean createConn() {
		try {
			mSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(msMac)
					.createRfcommSocketToServiceRecord(SPP_UUID);
			mSocket.connect();
			mOut = mSocket.getOutputStream();
			final InputStream in = mSocket.getInputStream();
			// Set before the reader starts, because readLoop stops as soon as it sees the flag
			// false.
			mbConnected = true;
			Thread reader = new Thread("SPP receive") {
				@Override
				public void run() {
					readLoop(in);
				}
			};
			// A daemon, so a read blocked on a silent link does not keep the process alive.
			reader.setDaemon(true);
			reader.start();
			return true;
		} catch (Exception e) {
			closeConn();
			return false;
		}
	}

	private void readLoop(InputStream in) {
		byte[] buf = new byte[1024];
		try {
			int n;
			// End of stream (-1), or a read of 0, ends the loop just as closeConn does.
			while (mbConnected && (n = in.read(buf)) > 0) {
				synchronized (mReceived) {
					mReceived.write(buf, 0, n);
				}
			}
		} catch (IOException e) {
			// the link is gone
		}
		// Marks the client disconnected once the link drops, so isConnect turns false without a
		// Send.
		closeConn();
	}

	public void closeConn() {
		// The flag is cleared first. Closing the socket then makes a blocked read throw, which
		// ends readLoop.
		mbConnected = false;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public boolean isConnect() {
		return mbConnected;
	}

	/**
	 * Returns the number of bytes sent, or -1 when the link is down.
	 */
	public int Send(String sData) {
		try {
			// In hex mode the result counts bytes, not characters: "A55A" sends 2.
			byte[] data = mbtTxdMode == IO_MODE_HEX ? SppOpt.hexStr2ByteArray(sData) : sData.getBytes();
			// mOut is null before a successful createConn. That exception is caught like a write
			// failure and gives -1.
			mOut.write(data);
			mOut.flush();
			return data.length;
		} catch (Exception e) {
			closeConn();
			return -1;
		}
	}

	public int getReceiveBufLen() {
		synchronized (mReceived) {
			return mReceived.size();
		}
	}

	/**
	 * Returns what has arrived since the last call, or null when nothing has.
	 */
	public String Receive() {
		byte[] data;
		synchronized (mReceived) {
			if (mReceived.size() == 0) {
				return null;
			}
			// Copy and reset happen under one lock, so bytes that arrive in between are never
			// dropped.
			data = mReceived.toByteArray();
			mReceived.reset();
		}
		return mbtRxdMode == IO_MODE_HEX ? SppOpt.byteArray2HexStr(data) : new String(data);
	}
}
