/*
 * Shows a loading page while the device's settings for the chosen preset are read back. On create
 * and on each resume, it clears link data and sends a preset query. The preset reply builds a
 * queue of read commands for MainActivity.pindex, and each read reply sends the next one. Once the
 * queue is empty after that, every page in MainActivity.ActList is finished with result code 5.
 */
package com.obsarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.obsarel.ble.DeviceCallback;
import com.obsarel.ble.DeviceOffLineListener;
import com.obsarel.common.CCommon;
import com.obsarel.dsp.CFunIndex;
import com.obsarel.dsp.CsysMess;
import com.obsarel.dsp.SerializeUtil;
import com.obsarel.dsp68.MainActivity;
import com.obsarel.dsp68.R;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class LoadPresetActivity extends Activity implements DeviceCallback, DeviceOffLineListener {
	private TextView txt_mess = null;
	/**
	 * Static, so it is shared by all instances; onCreate and onResume both overwrite it from
	 * MainActivity.pindex.
	 */
	private static int _pIndex = 0;
	private Queue<byte[]> queue = new LinkedList<byte[]>();
	private boolean _canClose = false;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载页面
		setContentView(R.layout.activity_connect);

		// 初始化组建------------------------
		txt_mess = (TextView) this.findViewById(R.id.txt_mess);
		txt_mess.getBackground().setAlpha(200);// 0~255透明度值
		txt_mess.setText("Loading...");

		// 接受另一个Activity的值
		Intent it = this.getIntent();
		_pIndex = it.getIntExtra("index", 0);

		// Replaces the intent extra read just above, so the index used is MainActivity.pindex.
		_pIndex = MainActivity.pindex;

		// 设备回调
		CsysMess.Sopt.addDeviceCallbackListener(this);

		MainActivity.ActList.add(this);

		// 发送调用预置命令
		_canClose = false;
		byte[] data = SerializeUtil.SeriGetPreset(CsysMess.Dm, CFunIndex.PL_FUN_PRESET_INFO_GET);
		CsysMess.Sopt.ClearDataList();
		CsysMess.Sopt.Write(data);
	}

	/**
	 * Parses the platform API level from its string form, returning 0 if that string is not a
	 * number.
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK) ;
			Log.i("LoadPresetActivity", "========version:" + version) ;
		}
		catch (NumberFormatException e) {
			Log.i("LoadPresetActivity", e.toString()) ;
		}
		
		return version;
	}
	
	@Override
	protected void onDestroy() {
		CsysMess.Sopt.removeDeviceCallbackListener(this);
		CsysMess.Sopt.removeDeviceOffLineListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CsysMess.Sopt != null) {
			// 发送调用预置命令
			_canClose = false;
			_pIndex = MainActivity.pindex;
			CsysMess.Sopt.addDeviceCallbackListener(this);

			byte[] data = SerializeUtil.SeriGetPreset(CsysMess.Dm,
					CFunIndex.PL_FUN_PRESET_INFO_GET);
			CsysMess.Sopt.ClearDataList();
			CsysMess.Sopt.Write(data);
		}
	}

	// 设备断线监听
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		CsysMess.Dm.Online = false;
	}

	// 设备数据返回监听
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		// Reads the function id low byte first from bytes 10 and 11, the same way ConnectActivity
		// does.
		byte[] bfuId = new byte[] { data[11], data[10] };
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.put(bfuId);
		bbuf.position(0);
		short fuId = bbuf.getShort();

		// Only the preset reply (0x0008) and the replies to the reads (0x001b) advance the
		// sequence; all other ids are ignored.
		if (fuId == CFunIndex.PL_FUN_PRESET_INFO_GET) {
			sHandler.sendEmptyMessage(1);
		} else if (fuId == CFunIndex.PL_FUN_MCU_GET) {
			sHandler.sendEmptyMessage(2);
		}
	}

	public Handler sHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// 读取完预置,再读取其他所有的基础信息
				queue = CCommon.ReadDevice(CsysMess.Dm, _pIndex, CFunIndex.PL_FUN_MCU_GET);
				byte[] writeBytes = queue.poll();
				CsysMess.Sopt.Write(writeBytes);
				_canClose = true;
				break;

			case 2:
				int count = queue.size();
				if (count > 0) {
					// 继续读取设备信息
					writeBytes = queue.poll();
					CsysMess.Sopt.Write(writeBytes);
				} else {
					// Before message 1 the queue is empty, so without this flag an early read
					// reply would close the pages.
					if (_canClose == true) {
						try {
							// Blocks the handler's thread for one second before finishing the
							// pages.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						for (Activity act : MainActivity.ActList) {
							act.setResult(0x00000005);
							act.finish();
						}
						MainActivity.ActList.clear();
						System.out
								.println("********************关闭页面*************************");
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
