/*
 * Main screen of a DSP controller that keeps one shared device model in CsysMess.Dm and sends each
 * user change to the hardware. onCreate builds that model from two XML assets, then the input,
 * preset, mute and main/sub volume controls edit it. Each edit is serialized with SerializeUtil
 * and written through CsysMess.Sopt, but only while Dm.Online is true. Connecting goes from the
 * discovery screen's result, through PairTask if the device isn't bonded, to connSocketTask and
 * then handler message 1, which builds a new SppOpt, registers this activity for acks and offline
 * events, and opens ConnectActivity. Timer tasks don't touch views; they write to the device, and
 * the UI changes are posted to mHandler as numbered messages.
 */
package com.obsarel.dsp68;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotra.spp.SppOpt;
import com.cyvotra.spp.globalPool;
import com.obsarel.ble.DeviceCallback;
import com.obsarel.ble.DeviceOffLineListener;
import com.obsarel.dsp.CFunIndex;
import com.obsarel.dsp.CsysMess;
import com.obsarel.dsp.DevMess;
import com.obsarel.dsp.DeviceUtil;
import com.obsarel.dsp.ProChMode;
import com.obsarel.dsp.SerializeUtil;
import com.obsarel.view.ConnectActivity;
import com.obsarel.view.LoadPresetActivity;
import com.obsarel.view.RotatView;
import com.obsarel.view.actDiscovery;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import mobi.norbenia.android.bluetooth.BluetoothCtrl;

import org.xml.sax.SAXException;

import table.Common;

/**
 * Acts as the SppOpt listener for device acks (onDeviceCallback) and lost links (onDeviceOffLine),
 * so it is registered on each new SppOpt and removed before that SppOpt is shut down.
 */
public class MainActivity extends Activity implements DeviceCallback, DeviceOffLineListener
{
	/**
	 * Used as the request code for every child screen started here (discovery, connect, load
	 * preset); only the enable-Bluetooth request uses 8, and onActivityResult mostly switches on
	 * the result code instead.
	 */
	public static final int REQUEST_ENABLE_BT = 1;

	private globalPool 		mGP = null; 
	private BluetoothAdapter 	mBT = null;
	private BluetoothDevice	 	mBDevice = null;
	/**
	 * Filled from the discovery screen's extras in result 6; its BOND entry decides between
	 * pairing and connecting, and PairTask rewrites it after a successful bond.
	 */
	private Hashtable<String, String> 	mhtDeviceInfo = new Hashtable<String, String>();		
	/**
	 * Written by the _mPairingRequest receiver and polled by PairTask's background loop to detect
	 * when bonding has finished.
	 */
	private boolean 		mbBonded = false;
	/**
	 * UUID strings from ACTION_UUID broadcasts are appended here and never cleared, so repeated
	 * broadcasts add repeated entries.
	 */
	private ArrayList<String> 			mslUuidList = new ArrayList<String>();
	/**
	 * Adapter state recorded by startBluetoothDeviceTask just before it may switch Bluetooth on.
	 */
	private boolean 			mbBleStatusBefore = false;
	
	/**
	 * Time of the last back press that didn't exit; a second press within 2000 ms of it closes the
	 * app.
	 */
	private long exitTime = 0;
	
	private RotatView knob;
	/**
	 * Selects which gain the knob edits: true for "Sub", false for "Main". mainSub_OnClick sets
	 * it, and message 4 clears it when no channel is a sub.
	 */
	private boolean Sub=false;
	private boolean stop=false;
	/**
	 * No task is scheduled on this timer here; message 2 and onDestroy only cancel it.
	 */
	private Timer mtimer;
	/**
	 * Non-null while a debounced gain send is pending; MySendTask clears it when it runs, and
	 * onDeviceOffLine and onDestroy cancel it.
	 */
	private Timer mSendtimer;
	/**
	 * Periodic link check started once after a successful connect; cancelled when the device goes
	 * offline or the activity is destroyed.
	 */
	private Timer mOnlinetimer;
	/**
	 * Reused for the discovery screen; created lazily with FLAG_ACTIVITY_CLEAR_TOP, except in
	 * startBluetoothDeviceTask, which replaces it.
	 */
	private Intent intent;
	private Intent cintent;
	private Intent lintent;
	private TextView txt_main=null;
	private TextView txt_sub=null;
	private Button btn_connect=null;
	public static List<Activity> ActList = new ArrayList<Activity>();	//Activity List
	/**
	 * Preset index sent with the load call in message 5 and passed to LoadPresetActivity in
	 * message 6; preset_OnClick sets it before writing a load call.
	 */
	public static int pindex=0;
	/**
	 * Passed to LoadPresetActivity as the "pname" extra.
	 */
	public String sname="";
	
	/**
	 * When set, the next ACK from the device posts message 5, which sends a preset load call for
	 * pindex.
	 */
	private boolean _save = false;
	private boolean _refresh = false;
	/**
	 * Chooses which gain record MySendTask sends and which value the knob shows after a refresh;
	 * kept in step with Sub by mainSub_OnClick and message 4.
	 */
	private boolean _isMain = true;
	/**
	 * Set when a preset load call is written; the next ACK posts message 6 and clears it.
	 */
	private boolean _isLoad = false;
	/**
	 * Does every view update for connection and device events on the UI thread; timer tasks and
	 * device callbacks post numbered messages here instead of touching views.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// process incoming messages here
			
			switch (msg.what) {
			case 1: // connection established
				// mBSC is the connection that globalPool.createConn opened; without it the message
				// returns at once and super.handleMessage is skipped.
				if(mGP.mBSC!=null)
				{
					CsysMess.mBSC = mGP.mBSC;
			        // A new SppOpt is built over the current connection and the shared Dm on every
			        // connect, and onDeviceOffLine and onDestroy shut it down again.
			        CsysMess.Sopt = new SppOpt(CsysMess.mBSC,CsysMess.Dm);
			        CsysMess.Sopt.addDeviceCallbackListener(MainActivity.this);
			        CsysMess.Sopt.addDeviceOffLineListener(MainActivity.this);
			        CsysMess.Sopt.init();
					
				    if(cintent == null)
					{
						cintent = new Intent(MainActivity.this, ConnectActivity.class);
					} 
			        cintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// ConnectActivity's result comes back through onActivityResult, where
					// RESULT_OK refreshes the screen and starts the link timer, and result 2 marks
					// the device offline.
					startActivityForResult(cintent,REQUEST_ENABLE_BT); 
				}
				else
				{
					return;
				}
				break;
			case 2: // stop timer
				if (mtimer != null) 
				{
					mtimer.cancel();
					mtimer = null;
				}
				break;
			
			case 3: // offline
				CsysMess.Dm.Online = false;
				btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
				btn_connect.setEnabled(true);
				break;
			case 4: 
				// Once online, the connect button is shown as connected and disabled until message
				// 3 re-enables it.
				btn_connect.setBackgroundResource(R.drawable.btn_style_online);
				btn_connect.setEnabled(false);
				

				String Ex="btn_";
				
				// Input buttons are found by the names btn_0 to btn_4; the one whose index equals
				// InMode.Mode gets green text and the rest white, so Mode 2 highlights only btn_2.
				for(int i=0;i<5;i++)
				{
					String name=Ex+String.valueOf(i);
					Button btn = (Button) getViewByName(name);
					
					if(i==CsysMess.Dm.InputMode.InMode.Mode )
					{
						btn.setTextColor(getResources().getColor(R.color.steggreen));
					}
					else
					{
						btn.setTextColor(Color.WHITE);
					}
				}
				Ex="p_";
				
				// Buttons p_2 to p_9 use drawables pos_1 to pos_8, shifted down by one, and the
				// boot preset's button gets the selected version; with boot preset 4, p_4 shows
				// pos_3_selected and the others show their normal drawables.
				int id=CsysMess.Dm.getBootPreset();
				int draId=R.drawable.btn_style_pos_2_normal;
				for(int i=2;i<10;i++)
				{
					String name=Ex+String.valueOf(i);
					Button btn = (Button) getViewByName(name);
					
					switch (i)
					{
					case 2:
						if(i==id)
						{
							draId=R.drawable.btn_style_pos_1_selected;
						}
						else
						{
							draId=R.drawable.btn_style_pos_1_normal;
						}
						break;
					case 3:
						if(i==id)
						{
							draId=R.drawable.btn_style_pos_2_selected;
						}
						else
						{
							draId=R.drawable.btn_style_pos_2_normal;
						}
						break;
					case 4:
						if(i==id)
						{
							draId=R.drawable.btn_style_pos_3_selected;
						}
						else
						{
							draId=R.drawable.btn_style_pos_3_normal;
						}
						break;
					case 5:
						if(i==id)
						{
							draId=R.drawable.btn_style_pos_4_selected;
						}
						else
						{
							draId=R.drawable.btn_style_pos_4_normal;
						}
						break;
					case 6:
						if(i==id)
						{
							draId=R.drawable.btn_style_pos_5_selected;
						}
						else
						{
							draId=R.drawable.btn_style_pos_5_normal;
						}
						break;
					case 7:
						if(i==id)
						{
							draId=R.drawable.btn_style_pos_6_selected;
						}
						else
						{
							draId=R.drawable.btn_style_pos_6_normal;
						}
						break;
					case 8:
						if(i==id)
						{
							draId=R.drawable.btn_style_pos_7_selected;
						}
						else
						{
							draId=R.drawable.btn_style_pos_7_normal;
						}
						break;
					case 9:
						if(i==id)
						{
							draId=R.drawable.btn_style_pos_8_selected;
						}
						else
						{
							draId=R.drawable.btn_style_pos_8_normal;
						}
						break;
					}
					btn.setBackgroundResource(draId);
				}
				
				
				Button btn_mute = (Button) findViewById(R.id.btn_mute);
				// Mute 1 shows the sound-off icon and any other value shows sound-on.
				if (CsysMess.Dm.GainList.get("Main").Gain.Mute== 1) 
				{
					btn_mute.setBackgroundResource(R.drawable.btn_style_soundoff);
				} 
				else 
				{
					btn_mute.setBackgroundResource(R.drawable.btn_style_soundon);
				}
				
				// A sub output exists if any channel mode has Speaker 8, and the loop stops at the
				// first match; with none, the sub button is disabled and the knob is forced back
				// to Main.
				Boolean hasSub=false;
				Iterator<Map.Entry<String, ProChMode>> iterch = CsysMess.Dm.ChModeList.entrySet().iterator();
			    while (iterch.hasNext()) 
			    {
			    	Map.Entry<String, ProChMode> entry = iterch.next();
					ProChMode chmd  = entry.getValue();
						
					if(chmd.ChMode.Speaker==8)	
					{						
						hasSub=true;
						break;
					}
		    	}
				
				Button btn_sub =  (Button) findViewById(R.id.btn_sub);
				Button btn_main =  (Button) findViewById(R.id.btn_main);
				if(hasSub)
				{
					btn_sub.setEnabled(true);
				}
				else
				{
					_isMain=true;
					Sub=false;
					btn_sub.setEnabled(false);
				}
				// The knob's minimum is set before its value so the range matches the gain shown:
				// -40 for Main and 0 for Sub.
				if(_isMain)
				{
					knob.setMinValue(-40);
					btn_main.setBackgroundResource(R.drawable.btn_style_main_vol_selected);
					btn_sub.setBackgroundResource(R.drawable.btn_style_sub_vol_normal);
					_isMain=true;
					txt_sub.setTextColor(Color.WHITE);
					txt_main.setTextColor(getResources().getColor(R.color.steggreen));
					knob.setValue(CsysMess.Dm.GainList.get("Main").Gain.Value);
				}
				else
				{
					knob.setMinValue(0);
					btn_main.setBackgroundResource(R.drawable.btn_style_main_vol_normal);
					btn_sub.setBackgroundResource(R.drawable.btn_style_sub_vol_selected);
					_isMain=false;
					txt_main.setTextColor(Color.WHITE);
					txt_sub.setTextColor(getResources().getColor(R.color.steggreen));
					knob.setValue(CsysMess.Dm.GainList.get("Sub").Gain.Value);
				}
				_refresh=false;
				float vtemp=0;
				String vol="";
				// Main is rounded with Math.round before formatting, but Sub is formatted
				// directly, so halves can show differently: Main -12.5 shows "-12"
				// (Math.round(-12.5) is -12), while Sub -12.5 shows "-13" because the formatter
				// rounds half up.
				vtemp=Math.round(CsysMess.Dm.GainList.get("Main").Gain.Value);
				vol=String.format("%.0f", vtemp);
				txt_main.setText(vol);
				
				vol=String.format("%.0f",CsysMess.Dm.GainList.get("Sub").Gain.Value);
				txt_sub.setText(vol);
				
				break;
			case 5:           
				// Only reached after an ACK while _save was set; it writes a load call for pindex
				// and sets _isLoad, so the next ACK continues to message 6.
				if(CsysMess.Dm.Online)
				{
					_isLoad = true;					
					byte[] data = SerializeUtil.SeriCallPreset(CsysMess.Dm, pindex, CFunIndex.PL_FUN_PRESET_LOAD);
					CsysMess.Sopt.ClearDataList();
					CsysMess.Sopt.Write(data);
				}
				break;
			case 6:           
				// Opens the preset loading screen with the current index and name; its result is
				// handled in onActivityResult like the other child screens.
				if(lintent == null)
				{
					lintent = new Intent(MainActivity.this, LoadPresetActivity.class);
				}
				lintent.putExtra("index", pindex);
				lintent.putExtra("pname", sname);
				lintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivityForResult(lintent,REQUEST_ENABLE_BT); 
				break;
			}
			// Runs after every handled case, except when case 1 returns early because no
			// connection exists.
			super.handleMessage(msg);
		}
	};
			
	/**
	 * Collects a device's service UUIDs as strings; a broadcast without the UUID extra adds
	 * nothing because the loop count stays 0.
	 */
	private BroadcastReceiver _mGetUuidServiceReceiver = new BroadcastReceiver() 
	{
	    public void onReceive(Context context, Intent intent) 
	    {
	    	  String action = intent.getAction();
	    	  if(BluetoothDevice.ACTION_UUID.equals(action)) 
	    	  {
	    		  Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
	    		  int iLoop = 0;
	    		  if (uuidExtra != null) 
	    		  {
	    			  iLoop = uuidExtra.length;
	    		  }
	    		  for (int i = 0; i < iLoop; i++) 
	    		  {
	    				 mslUuidList.add(uuidExtra[i].toString());	    				 
	    		  }	    		  
	    	  }
	    }
	};
	
	/**
	 * Keeps mbBonded in step with the bond state reported in ACTION_BOND_STATE_CHANGED; other
	 * actions delivered to this receiver are ignored.
	 */
	private BroadcastReceiver _mPairingRequest = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
			String strAction = intent.getAction();
			if (strAction.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) 
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(device.getBondState() == BluetoothDevice.BOND_BONDED)
				{
					mbBonded = true;
				}
				else
				{
					mbBonded = false;
				}				
			}
		}
	};
	
    /**
     * Runs in this order: the views are bound, the preset buttons are placed, the knob listener is
     * attached, the device model is loaded from assets, and then the discovery screen opens if
     * Bluetooth is already on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        knob = (RotatView) findViewById(R.id.kob);
        btn_connect = (Button) findViewById(R.id.btn_connect);
        txt_main=(TextView) findViewById(R.id.txt_main);
        txt_sub=(TextView) findViewById(R.id.txt_sub);
        setLeft();
        
        knob.setOnMyValueChanged(new RotatView.MyValueChanged()
        {
			@Override
			public void OnMyValueChanged(View v) 
			{
				// The knob writes into whichever gain record Sub selects and refreshes only that
				// label; Main's label is rounded the same way as in message 4.
				if(Sub)
				{
					CsysMess.Dm.GainList.get("Sub").Gain.Value = knob.getValue();
					String vol=String.format("%.0f",CsysMess.Dm.GainList.get("Sub").Gain.Value);
					txt_sub.setText(vol);				
				}
				else
				{
					CsysMess.Dm.GainList.get("Main").Gain.Value = knob.getValue();
					float vtemp=Math.round(CsysMess.Dm.GainList.get("Main").Gain.Value);
					String vol=String.format("%.0f", vtemp);
					txt_main.setText(vol);
				}
				
				// Debounces sends: the first change while online schedules one MySendTask 300 ms
				// later, and later changes only update Dm. Turning the knob at 0, 100 and 250 ms
				// gives a single write near 300 ms carrying the value from 250 ms.
				if (CsysMess.Dm.Online) 
				{ 
					if(mSendtimer == null)
					{			
						mSendtimer = new Timer();
						stop=false;
						mSendtimer.schedule(new MySendTask(), 300);
					}					    
				}
			}
        });
        
        mtimer = new Timer();
        try {
			// Both asset tables feed DeviceUtil.InitDevMess, which builds the shared model; errors
			// are only printed, and the lines after the try block read CsysMess.Dm as set here.
			InputStream stream = getResources().getAssets().open("moudeid.xml");

			CsysMess.MoudeTable = Common.readXmlToTable(stream);
			
			CsysMess.DefaultTable = Common.readXmlToTable(getResources().getAssets().open("defaultpar.xml"));
			DevMess dm = DeviceUtil.InitDevMess(CsysMess.MoudeTable, CsysMess.DefaultTable);
			CsysMess.Dm = dm;
			// Preset 2 is the first preset button (p_2), so it starts as the boot preset.
			CsysMess.Dm.setBootPreset(2);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
        
        String vol=String.format("%.0f", CsysMess.Dm.GainList.get("Main").Gain.Value);
		txt_main.setText(vol);
		
		vol=String.format("%.0f",CsysMess.Dm.GainList.get("Sub").Gain.Value);
		txt_sub.setText(vol);
		
        knob.setValue(CsysMess.Dm.GainList.get("Main").Gain.Value);
		mBT = BluetoothAdapter.getDefaultAdapter();
		// The application object is the globalPool that opens and closes the Bluetooth connection
		// and holds mBSC.
		mGP = (globalPool) getApplicationContext();
	   	BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
    	// Only when Bluetooth is already on does discovery open at start; otherwise the connect
    	// button asks the system to enable it.
    	if (blueadapter != null && blueadapter.isEnabled()) 
        {
			if(intent == null)
			{
	        	intent = new Intent(MainActivity.this, actDiscovery.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
        	startActivityForResult(intent,REQUEST_ENABLE_BT); 
        }
    }

    @Override
    protected void onDestroy() 
    {
		if (mtimer != null) 
		{
			mtimer.cancel();
			mtimer = null;
		}
		if (mSendtimer != null) 
		{
			mSendtimer.cancel();
			mSendtimer = null;
		}
		if (mOnlinetimer != null) 
		{
			mOnlinetimer.cancel();
			mOnlinetimer = null;
		}
        if(CsysMess.Sopt != null) 
    	{
    		CsysMess.Sopt.removeDeviceCallbackListener(this);
            CsysMess.Sopt.removeDeviceOffLineListener(this);
            CsysMess.Sopt.ShutDown();
    	}
		super.onDestroy();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press only records the time and consumes the event, and a second within
		// 2000 ms finishes and ends the process. Presses at 10000 and 11500 ms exit; at 10000 and
		// 13000 ms the second just records a new time.
		boolean retValue = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				exitTime = System.currentTimeMillis();
			} else
			{
				finish();
				System.exit(0);

			}
		} else 
		{
			retValue = super.onKeyDown(keyCode, event);
		}

		return retValue;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);                      	
        switch(resultCode)
        {   
         case RESULT_OK:
             // Request 8 is the system enable-Bluetooth prompt from btn_connect_OnClick; once the
             // user accepts, discovery opens.
             if(requestCode == 8) 
             {
     			if(intent == null)
 				{
 		        	intent = new Intent(MainActivity.this, actDiscovery.class);
 		        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				}
 				startActivityForResult(intent,REQUEST_ENABLE_BT); 
             }
             else
             {            
            	 // Any other OK result refreshes the controls and starts the 3-second link check,
            	 // creating that timer only if none is running.
            	 mHandler.sendEmptyMessage(4);	
            	 if(mOnlinetimer==null)
            	 {
	         		mOnlinetimer = new Timer();
	         		mOnlinetimer.schedule(new MyOnlineTask(), 3000, 3000);
            	 }
                 
             }
             break;
         case 1:
			if(intent == null)
			{
	        	intent = new Intent(MainActivity.this, actDiscovery.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
        	startActivityForResult(intent,REQUEST_ENABLE_BT); 
     		break;
         case 2:
        	 // 2 marks the device offline, 3 exits the app, and 5 refreshes the controls from Dm.
        	 mHandler.sendEmptyMessage(3);	
             break;
         case 3:
        	 finish();
        	 System.exit(0);
        	 break;
         case 5:
        	 mHandler.sendEmptyMessage(4);	
        	 break;
         case 6:
	            // Result 6 means a device was chosen in discovery; its extras are copied, and a
	            // device whose BOND text equals the UnBind string is paired first, while a bonded
	            // one is connected after discovery is stopped.
	            mhtDeviceInfo.put("NAME", data.getStringExtra("NAME"));
	            mhtDeviceInfo.put("MAC", data.getStringExtra("MAC"));
	            mhtDeviceInfo.put("COD", data.getStringExtra("COD"));
	            mhtDeviceInfo.put("RSSI", data.getStringExtra("RSSI"));
	            mhtDeviceInfo.put("DEVICE_TYPE", data.getStringExtra("DEVICE_TYPE"));
	            mhtDeviceInfo.put("BOND", data.getStringExtra("BOND"));
	            
	            String utext=getString(R.string.UnBind);
	            if(mhtDeviceInfo.get("BOND").equals(utext))
	            {
		            new PairTask().execute(mhtDeviceInfo.get("MAC"));			    	
	            }
	            else
	            {
	            	mBDevice = mBT.getRemoteDevice(mhtDeviceInfo.get("MAC"));
	            	mBT.cancelDiscovery();
	            	new connSocketTask().execute(mhtDeviceInfo.get("MAC"));
	            }    		
        	 break;	      
        }
    }
    
	/**
	 * Looks a view up by its resource name at runtime, which lets the numbered buttons btn_N and
	 * p_N be reached in loops.
	 */
	private View getViewByName(String name) 
	{
		return this.findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}
	public void btn_connect_OnClick(View v) 
	{
	   	// With Bluetooth on, the discovery screen opens; otherwise the system enable prompt is
	   	// shown with request code 8, and accepting it leads to discovery in onActivityResult.
	   	BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
    	if (blueadapter != null && blueadapter.isEnabled()) 
        {
			if(intent == null)
			{
	        	intent = new Intent(MainActivity.this, actDiscovery.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
        	startActivityForResult(intent,REQUEST_ENABLE_BT); 
        }
    	else
    	{
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 8);
    	}
	}

	public void input_OnClick(View v) 
	{
		Log.i("hehehehehehehehe", "================切换输入源=================");
		// The button's tag holds the input mode index 0 to 4; nothing happens when that mode is
		// already set.
		int id=Integer.parseInt(v.getTag().toString());
		
		if(CsysMess.Dm.InputMode.InMode.Mode!=id)
		{
			CsysMess.Dm.InputMode.InMode.Mode=id;
			// Dm is updated and the record serialized even offline, but it's only written while
			// online; the button colours follow Dm either way.
			byte[] data = SerializeUtil.SeriInputMode(CsysMess.Dm, 0,CFunIndex.PL_FUN_MCU_SET);	
			if (CsysMess.Dm.Online) 
			{
				CsysMess.Sopt.Write(data);
			}
			
			String Ex="btn_";
			
			for(int i=0;i<5;i++)
			{
				String name=Ex+String.valueOf(i);
				Button btn = (Button) getViewByName(name);
				
				if(i==CsysMess.Dm.InputMode.InMode.Mode )
				{
					btn.setTextColor(getResources().getColor(R.color.steggreen));
				}
				else
				{
					btn.setTextColor(Color.WHITE);
				}
			}
		}
	}
	
	public void preset_OnClick(View v) 
	{
		// The tag holds the preset number 2 to 9, which also indexes PresetFlag; while online, an
		// empty slot (flag 0) shows a toast and changes nothing, but offline any preset can be
		// chosen.
		int id=Integer.parseInt(v.getTag().toString());
		if(CsysMess.Dm.Online)
		{
			if(CsysMess.Dm.PresetFlag[id]==0)
			{
				Toast.makeText(this, getString(R.string.PresetNull), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		String Ex="p_";
		int draId=R.drawable.btn_style_pos_2_normal;
		for(int i=2;i<10;i++)
		{
			String name=Ex+String.valueOf(i);
			Button btn = (Button) getViewByName(name);
			
			switch (i)
			{
			case 2:
				if(i==id)
				{
					draId=R.drawable.btn_style_pos_1_selected;
				}
				else
				{
					draId=R.drawable.btn_style_pos_1_normal;
				}
				break;
			case 3:
				if(i==id)
				{
					draId=R.drawable.btn_style_pos_2_selected;
				}
				else
				{
					draId=R.drawable.btn_style_pos_2_normal;
				}
				break;
			case 4:
				if(i==id)
				{
					draId=R.drawable.btn_style_pos_3_selected;
				}
				else
				{
					draId=R.drawable.btn_style_pos_3_normal;
				}
				break;
			case 5:
				if(i==id)
				{
					draId=R.drawable.btn_style_pos_4_selected;
				}
				else
				{
					draId=R.drawable.btn_style_pos_4_normal;
				}
				break;
			case 6:
				if(i==id)
				{
					draId=R.drawable.btn_style_pos_5_selected;
				}
				else
				{
					draId=R.drawable.btn_style_pos_5_normal;
				}
				break;
			case 7:
				if(i==id)
				{
					draId=R.drawable.btn_style_pos_6_selected;
				}
				else
				{
					draId=R.drawable.btn_style_pos_6_normal;
				}
				break;
			case 8:
				if(i==id)
				{
					draId=R.drawable.btn_style_pos_7_selected;
				}
				else
				{
					draId=R.drawable.btn_style_pos_7_normal;
				}
				break;
			case 9:
				if(i==id)
				{
					draId=R.drawable.btn_style_pos_8_selected;
				}
				else
				{
					draId=R.drawable.btn_style_pos_8_normal;
				}
				break;
			}
			btn.setBackgroundResource(draId);
		}
		
		// The boot preset is changed in Dm even offline, and the load call is only written while
		// online.
		CsysMess.Dm.setBootPreset(id);
		byte[] data = SerializeUtil.SeriCallPreset(CsysMess.Dm, id, CFunIndex.PL_FUN_PRESET_LOAD);
		if (CsysMess.Dm.Online) 
		{
			// The ack of the call goes on to message 6, which re-reads the device for this preset.
			pindex=id;
			_isLoad=true;
			CsysMess.Sopt.Write(data);
		}
	}
	
	public void mute_OnClick(View v) 
	{
		// Mute toggles between 0 and 1 for the Main gain only, and the icon changes even when
		// offline.
		if(CsysMess.Dm.GainList.get("Main").Gain.Mute==1)
		{
			CsysMess.Dm.GainList.get("Main").Gain.Mute=0;
			v.setBackgroundResource(R.drawable.btn_style_soundon);
		}
		else
		{
			CsysMess.Dm.GainList.get("Main").Gain.Mute=1;
			v.setBackgroundResource(R.drawable.btn_style_soundoff);
		}
		
		// The whole Main gain record is serialized, so the device receives its current value along
		// with the new mute state.
		byte[] data = SerializeUtil.SeriGain(CsysMess.Dm,CsysMess.Dm.GainList.get("Main"),CFunIndex.PL_FUN_MCU_SET);
		if (CsysMess.Dm.Online) 
		{					
			CsysMess.Sopt.Write(data);										
		}

	}
	
	public void mainSub_OnClick(View v) 
	{
		String key = v.getTag().toString();
		
		Button btn_main =  (Button) findViewById(R.id.btn_main);
		Button btn_sub =  (Button) findViewById(R.id.btn_sub);
		// Only the tag "Sub" selects the sub gain and any other tag selects Main; Sub and _isMain
		// are set together so the knob and MySendTask agree.
		Sub = key.equals("Sub");
		
		if(Sub)
		{
			knob.setMinValue(0);

			btn_main.setBackgroundResource(R.drawable.btn_style_main_vol_normal);
			btn_sub.setBackgroundResource(R.drawable.btn_style_sub_vol_selected);

			txt_main.setTextColor(Color.WHITE);
			txt_sub.setTextColor(getResources().getColor(R.color.steggreen));
			_isMain=false;
		}
		else
		{
			knob.setMinValue(-40);

			btn_main.setBackgroundResource(R.drawable.btn_style_main_vol_selected);
			btn_sub.setBackgroundResource(R.drawable.btn_style_sub_vol_normal);
			
			txt_sub.setTextColor(Color.WHITE);
			txt_main.setTextColor(getResources().getColor(R.color.steggreen));
			_isMain=true;
		}
		
		if(_isMain)
		{
			knob.setValue(CsysMess.Dm.GainList.get("Main").Gain.Value);
		}
		else
		{
			knob.setValue(CsysMess.Dm.GainList.get("Sub").Gain.Value);
		}
		
		_refresh=false;
	}
	
    /**
     * Opens the socket for a MAC address off the UI thread behind a dialog the user can't cancel;
     * success posts message 1, which builds the SppOpt.
     */
    private class connSocketTask extends AsyncTask<String, String, Integer> 
    {
    	private ProgressDialog mpd = null;
    	private final static int CONN_FAIL = 1;
    	private final static int CONN_SUCCESS = 2;

    	@Override
    	public void onPreExecute() 
    	{
    		mpd = new ProgressDialog(MainActivity.this);
     		mpd.setMessage(getString(R.string.connecting_BT));
    		mpd.setCancelable(false); 
    		mpd.setCanceledOnTouchOutside(false); 
    		mpd.show();
    	}

    	@Override
    	protected Integer doInBackground(String... params) 
    	{   		
    		if(mGP.createConn(params[0]))
    		{
    			return CONN_SUCCESS;
    		}
    		else
    		{
    			return CONN_FAIL;
    		}    		
    	
    	}

    	@Override
    	public void onPostExecute(Integer result) 
    	{
    		mpd.dismiss();
    		if(CONN_SUCCESS == result)
    		{

    			mHandler.sendEmptyMessage(1);	
 
    		}
    		else
    		{    		
    			Toast.makeText(MainActivity.this, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
    		}
    	}
    }
	
    private class PairTask extends AsyncTask<String, String, Integer> 
    {
		private static final int RET_BOND_OK = 0;
		private static final int RET_BOND_FAIL = 1;
		private static final int iTIMEOUT = 10 * 1000;
		private ProgressDialog mpd = null;
		private String _mac = "";

		@Override
		public void onPreExecute() 
		{
			MainActivity.this.registerReceiver(_mPairingRequest, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
			MainActivity.this.registerReceiver(_mPairingRequest, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

			mpd = new ProgressDialog(MainActivity.this);
			mpd.setMessage(getString(R.string.connecting_BT));
			mpd.setCancelable(true); 
			mpd.setCanceledOnTouchOutside(false); 
			mpd.show();
		}

		@Override
		protected Integer doInBackground(String... params) 
		{
			int iWait = iTIMEOUT;
			try 
			{
				_mac = params[0];
				mBDevice = mBT.getRemoteDevice(params[0]);
				// The flag is reset before createBond, so a bond event that arrives very quickly
				// is kept.
				mbBonded = false;
				BluetoothCtrl.createBond(mBDevice);
			} 
			catch (Exception e1) 
			{
				Log.d(getString(R.string.app_name), "create Bond failed!");
				e1.printStackTrace();
				return RET_BOND_FAIL;
			}


			// With a 10000 ms limit and 50 ms steps the loop checks at most 200 times, and it ends
			// early once the receiver sets mbBonded.
			while(!mbBonded && iWait > 0)
			{
				iWait -= 50;
				SystemClock.sleep(50);
			}

			// A bond reported only after the last step still counts as a failure, because the loop
			// ends with iWait at 0.
			if(iWait <= 0)
			{
				return RET_BOND_FAIL;
			}

			return RET_BOND_OK;
		}

		@Override
		public void onPostExecute(Integer result) 
		{
			MainActivity.this.unregisterReceiver(_mPairingRequest);
			mpd.dismiss();
			if(RET_BOND_OK == result)
			{

				// The connection starts from onPostExecute, after bonding finished on the
				// background thread.
				new connSocketTask().execute(_mac);
				mhtDeviceInfo.put("BOND", getString(R.string.Binded));					    					
			}
			else
			{
				Toast.makeText(MainActivity.this, getString(R.string.Bond_fail), Toast.LENGTH_LONG).show();
				// On failure the partial bond is removed so the device shows as unbonded for the
				// next attempt.
				try {
					BluetoothCtrl.removeBond(mBDevice);
				} catch (Exception e) {
					Log.d(getString(R.string.app_name), "removeBond failed!");
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Turns Bluetooth on if needed and waits for it; success opens discovery, and failure shows a
     * dialog whose OK button disables Bluetooth and closes this screen.
     */
    private class startBluetoothDeviceTask extends AsyncTask<String, String, Integer> 
    {
		private final static int miSLEEP_TIME = 150;
    	private final static int miWAIT_TIME = 15; // 15 seconds
    	private final static int RET_BLUETOOTH_START_FAIL = 4;
    	private final static int RET_BLUETOOTH_IS_START = 1;

    	private ProgressDialog mpd = null;
    	
    	@Override
    	public void onPreExecute()
    	{
    		mpd = new ProgressDialog(MainActivity.this);
    		mpd.setMessage(getString(R.string.starting_device));
    		mpd.setCancelable(false); 
    		mpd.setCanceledOnTouchOutside(false);
    		mpd.show();
    		
    		mbBleStatusBefore = mBT.isEnabled();
    	}
    	
    	@Override
    	protected Integer doInBackground(String... params)
    	{
    		// The wait is 15 s polled every 150 ms. Failure is reported when iWait runs out.
    		int iWait = miWAIT_TIME * 1000;
    		// When Bluetooth is already on, no wait happens and the result is
    		// RET_BLUETOOTH_IS_START.
    		int iRet = RET_BLUETOOTH_IS_START;
    		
    		if (!mBT.isEnabled()) 
    		{
    			mBT.enable();

				// 15000 ms in 150 ms steps allows at most 100 checks of isEnabled().
				while(iWait > 0)
				{
					if(mBT.isEnabled())
					{
						break;
					}
					else
					{
						iWait -= miSLEEP_TIME;
						SystemClock.sleep(miSLEEP_TIME);
					}
				}

				if( iWait <= 0)
				{
					iRet = RET_BLUETOOTH_START_FAIL;
				}    		
			}
    		    		
    		return iRet;
    	}
    	
    	@Override
    	public void onPostExecute(Integer result)
    	{
    		if(mpd.isShowing())
    		{
    			mpd.dismiss();
    		}
    		
    		if(RET_BLUETOOTH_START_FAIL == result)
    		{
 	   			AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);

    			adb.setTitle(getString(R.string.dialog_title_sys_err));    			
    			adb.setMessage(getString(R.string.start_bluetooth_fail));    			
    			adb.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() 
    			{
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					mBT.disable();
    					
    					MainActivity.this.finish();
    				}
    			});

    			adb.create().show();
    		}
    		else if(RET_BLUETOOTH_IS_START == result)
    		{
    			intent = new Intent(MainActivity.this, actDiscovery.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.this.startActivityForResult(intent,REQUEST_ENABLE_BT);
    		}
    	}
    }
    
	private class MyTask extends TimerTask 
	{
		@Override
		public void run() {
			// Posts message 1, which rebuilds the SppOpt over the current connection and opens
			// ConnectActivity.
			mHandler.sendEmptyMessage(1);
		}
	}
	
	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) 
	{
		if(err>0)
		{	
			Log.i(MainActivity.class.getSimpleName(),"ACK ERR:"+SppOpt.byteArray2HexStr(data));
			Toast.makeText(getApplicationContext(), "ack err,code:"+err, Toast.LENGTH_SHORT).show();
		}
		// function id: little-endian short at offset 10
		byte[] bfuId=new byte[]{data[11],data[10]};
		// The two bytes are placed high byte first into a big-endian buffer, so data[10]=0x34 and
		// data[11]=0x12 give 0x1234.
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.put(bfuId);
		bbuf.position(0);
		short fuId=bbuf.getShort();
		// Only ACK replies move the chain on, and each flag is cleared after one use; if both
		// flags are set, _save is handled first and _isLoad waits for the following ACK.
		if(_save&&fuId==CFunIndex.PL_FUN_ACK)
		{
			mHandler.sendEmptyMessage(5);	
			_save=false;
		}
		else if(_isLoad&&fuId==CFunIndex.PL_FUN_ACK)
		{
			mHandler.sendEmptyMessage(6);	
			_isLoad=false;
		}
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) 
	{
		if(mGP != null)
		{
			mGP.closeConn();
		}
		if(CsysMess.Sopt != null) 
    	{
    		CsysMess.Sopt.removeDeviceCallbackListener(this);
            CsysMess.Sopt.removeDeviceOffLineListener(this);
            CsysMess.Sopt.ShutDown();
    	}
		if(mSendtimer !=null)
		{
			mSendtimer.cancel();
			mSendtimer=null;
		}
		if(mOnlinetimer !=null)
		{
			mOnlinetimer.cancel();
			mOnlinetimer=null;
		}
		mHandler.sendEmptyMessage(3);	
		Log.i("MainActivity", "哎呀，他大爷的，断线了，这个数据发不出去了:" + SppOpt.byteArray2HexStr(writedata));
	}

	// 定时上传任务  
	private class MySendTask extends TimerTask 
	{
		/**
		 * Runs once on the timer thread; because the field is cleared before sending, the knob can
		 * schedule the next send.
		 */
		@Override
		public void run() 
		{
			Log.i("TimerSend", "***********TimerSend**********");
			
			// Pending writes are dropped so the newest gain goes out first. The timer field is
			// cleared before the gain is read, so a knob change made during the send schedules
			// again.
			if (CsysMess.Sopt != null) 
			{
				CsysMess.Sopt.ClearDataList();
			}
			if (mSendtimer != null) 
			{
				mSendtimer.cancel();
				mSendtimer = null;
			}
			// _isMain picks the record, so the knob's current target gain is sent; when offline
			// nothing is written.
			if(!_isMain)
			{
				byte[] data = SerializeUtil.SeriGain(CsysMess.Dm,CsysMess.Dm.GainList.get("Sub"),CFunIndex.PL_FUN_MCU_SET);
				if (CsysMess.Dm.Online) 
				{					
					CsysMess.Sopt.Write(data);					
				} 
				else 
				{
					return;
				}
			}
			else
			{
				byte[] data = SerializeUtil.SeriGain(CsysMess.Dm,CsysMess.Dm.GainList.get("Main"),CFunIndex.PL_FUN_MCU_SET);
				if (CsysMess.Dm.Online) 
				{					
					CsysMess.Sopt.Write(data);										
				} 
				else 
				{
					return;
				}
			}

		}
	}
	
	private class MyOnlineTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			if (CsysMess.Sopt != null) 
			{
				if(CsysMess.Dm.Online)
				{
					if(CsysMess.Sopt.queue.size()<=0)
					{
						byte[] data = SerializeUtil.SeriOnlineTest(CsysMess.Dm,CFunIndex.PL_FUN_LINK_STATUS_GET);	
						CsysMess.Sopt.Write(data);
					}
				}
			}

		}
	}
	public static int getWidth(View view)
	{
	    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    view.measure(w, h);
	    return view.getMeasuredWidth();
	}
	
	public static int getHeight(View view)
	{
	    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    view.measure(w, h);
	    return view.getMeasuredHeight();
	}
	
	private void setLeft()
	{
		int w=0;
		
		int offset=0;
		int emp=0;
		String Ex="p_";
		for(int i=2;i<10;i++)
		{
			String name=Ex+String.valueOf(i);
			Button btn = (Button) getViewByName(name);
			
			if(w==0)
			{
				w = getWidth(btn);
				emp=w/3;
				
    			WindowManager manager = this.getWindowManager();
    			DisplayMetrics outMetrics = new DisplayMetrics();
    			manager.getDefaultDisplay().getMetrics(outMetrics);
    			int width =  outMetrics.widthPixels;
    			offset= (width - (w*4) - (emp*4))/2;
			}
			
			// two rows of four preset buttons
			int n=(i-2);
			if(i>5) n=(i-6);
			
			// n is the column 0 to 3 for both rows, so p_2 and p_6 share the same left edge.
			int left=offset+(w+emp)*(n);
			setLayoutX(btn,left);
		}
	}
    
	public static void setLayoutX(View view,int x)
	{
	    ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams());
	    margin.setMargins(x, margin.topMargin, x+margin.width, margin.bottomMargin);
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin); 
	    view.setLayoutParams(layoutParams);
	}
}
