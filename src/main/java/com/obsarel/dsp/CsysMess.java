/*
 * Process-wide static slots for the loaded module and default tables, the current device model,
 * the Bluetooth SPP client and its wrapper, and the device id. Every slot except DevId starts as
 * null.
 */
package com.obsarel.dsp;

import com.cyvotra.spp.SppOpt;

import mobi.norbenia.android.bluetooth.BluetoothSppClient;

import table.DataTable;

public class CsysMess {
	public static DataTable MoudeTable=null;
	public static DataTable DefaultTable=null;
	public static DevMess Dm=null;
	public static SppOpt Sopt=null;
	public static BluetoothSppClient mBSC=null;
	public static int DevId=0xff060202;
   

}
