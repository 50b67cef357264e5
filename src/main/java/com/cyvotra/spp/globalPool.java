/*
 * Holds one Bluetooth SPP client for the whole app: createConn builds and opens one only when none
 * exists, leaving it null on failure, and closeConn closes and drops it.
 */
package com.cyvotra.spp;

import android.app.Application;

import mobi.norbenia.android.bluetooth.BluetoothSppClient;

public class globalPool extends Application{
	public BluetoothSppClient mBSC=null;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public boolean createConn(String sMac){
		if(mBSC==null) {
			mBSC=new BluetoothSppClient(sMac);
			if(!mBSC.createConn()) {
				mBSC=null;
				return false;
			}
		}
		return true;
	}
	
	public void closeConn() {
		if(mBSC!=null){
			mBSC.closeConn();
			mBSC=null;
		}
	}
}
