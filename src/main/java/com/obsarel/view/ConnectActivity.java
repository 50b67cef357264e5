/*
 * Shows a connecting page that finds the device and then reads its state over the shared link in
 * CsysMess. While the device is offline, a static timer writes a broadcast device-info query every
 * two seconds. A matching device-info reply marks the device online and requests the preset; the
 * preset reply builds a queue of read commands, and each later reply sends the next one. Replies
 * are handed to sHandler, which does the writes and finally finishes every page in
 * MainActivity.ActList.
 */
package com.obsarel.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import java.util.Timer;
import java.util.TimerTask;

public class ConnectActivity extends Activity implements DeviceCallback,
		DeviceOffLineListener {
	public static final int REQUEST_ENABLE_BT = 1; // 请求打开蓝牙的值
	private TextView txt_mess = null;
	private Queue<byte[]> queue = new LinkedList<byte[]>();
	private boolean _autoClose = false;
	private String _mac;
	/**
	 * Static, so all instances share one broadcast timer; non-null means a schedule is running,
	 * and onCreate and onResume check this before starting another.
	 */
	private static Timer mtimer = null; // 发送广播心跳包的计时器
	/**
	 * Set only once the preset reply has queued the reads, so an empty queue before that does not
	 * close the pages.
	 */
	private boolean _canClose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载页面
		setContentView(R.layout.activity_connect);

		txt_mess = (TextView) this.findViewById(R.id.txt_mess);
		txt_mess.getBackground().setAlpha(200);// 0~255透明度值
		txt_mess.setText("Connecting...");

		// 设备回调
		CsysMess.Sopt.addDeviceCallbackListener(this);
		// 设置断线监听
		CsysMess.Sopt.addDeviceOffLineListener(this);

		// 发送广播包
		if (CsysMess.mBSC.isConnect() == true && mtimer == null) {
			mtimer = new Timer();
			// The first broadcast goes out after one second, then every two seconds until
			// cancelled.
			mtimer.schedule(new MyTask(), 1000, 2000);
		}
		MainActivity.ActList.add(this);
	}

	@Override
	protected void onDestroy() {
		if (mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
		CsysMess.Sopt.removeDeviceCallbackListener(this);
		CsysMess.Sopt.removeDeviceOffLineListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		_canClose = false;
		
		// Unlike onCreate, this also requires the device to be offline, so resuming after it is
		// already online starts no broadcasts.
		if (CsysMess.mBSC.isConnect() == true && CsysMess.Dm.Online == false
				&& mtimer == null) {
			mtimer = new Timer();
			mtimer.schedule(new MyTask(), 1000, 2000);
		}
	}

	// 设备断线监听
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// Clearing Online lets a running MyTask send broadcasts again on its next run.
		CsysMess.Dm.Online = false;
	}

	// 设备数据返回监听
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		// The function id sits low byte first in bytes 10 and 11, so data needs at least 12 bytes.
		// Swapping the two into a big-endian buffer gives the short: for example, 0x34 at byte 10
		// and 0x12 at byte 11 give 0x1234.
		byte[] bfuId = new byte[] { data[11], data[10] };
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.put(bfuId);
		bbuf.position(0);
		short fuId = bbuf.getShort();

		// Acknowledgements and link-status replies are ignored and leave the timer running; every
		// other reply cancels it.
		if (fuId == CFunIndex.PL_FUN_ACK || fuId == CFunIndex.PL_FUN_LINK_STATUS_GET) {
		} else {
			// 收到设备上重连了
			if (mtimer != null) {
				mtimer.cancel();
				mtimer = null;
			}

			// The product id is read from CsysMess.Dm, not parsed from data. If it differs from
			// the expected value, no message is sent.
			if (fuId == CFunIndex.PL_FUN_DEV_INFO_GET) {
				// 返回广播,判断设备ID是否匹配
				if (CsysMess.Dm.DevInf.ProId == -16121599) {
					CsysMess.Dm.Online = true; // 连接设备

					// 再读取预置命令
					sHandler.sendEmptyMessage(1);
				}
			} else if (fuId == CFunIndex.PL_FUN_PRESET_INFO_GET) {
				// 返回预置,再读取其他信息
				sHandler.sendEmptyMessage(2);
			} else {
				sHandler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Message 1 requests the preset. Message 2 builds the read queue and sends its first entry.
	 * Message 3 sends the next entry, or closes the pages once the queue is empty.
	 */
	public Handler sHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
					mtimer = new Timer();
					mtimer.schedule(new MyTask(), 1000, 2000);
				}

				txt_mess.setText("Loading...");
				byte[] data = SerializeUtil.SeriGetPreset(CsysMess.Dm,
						CFunIndex.PL_FUN_PRESET_INFO_GET);
				CsysMess.Sopt.Write(data);
				break;
			case 2:
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
					mtimer = new Timer();
					mtimer.schedule(new MyTask(), 1000, 2000);
				}

				queue = CCommon.ReadDevice(CsysMess.Dm, 0, CFunIndex.PL_FUN_MCU_GET);
				CsysMess.Sopt.Write(queue.poll());
				_canClose = true;
				break;
			case 3:
				// Each reply other than the broadcast and preset replies sends the next queued
				// read. An empty queue closes every page in ActList with RESULT_OK, but
				// only after the preset reply has queued the reads.
				int count = queue.size();
				if (count > 0) {
					txt_mess.setText("Loading...");
					// 继续读取设备信息
					byte[] writeBytes = queue.poll();
					CsysMess.Sopt.Write(writeBytes);
				} else {
					// 已经读完了所有的数据
					if (_canClose == true) 
					{
						CsysMess.Sopt.ClearDataList();
						
						// Each registered page is finished with RESULT_OK, and the list is then
						// emptied.
						for (Activity act : MainActivity.ActList) {
							act.setResult(RESULT_OK);
							act.finish();
						}
						MainActivity.ActList.clear();
						
						System.out.println("********************关闭页面*************************");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back finishes every registered page with result code 2 and consumes the key; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			_autoClose = true;
			
			for (Activity act : MainActivity.ActList) 
			{
				act.setResult(0x00000002); // 断开页面返回
				act.finish();
			}
		} 
		else 
		{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * As a static nested class it holds no activity reference and works only on static state.
	 */
	static class MyTask extends TimerTask {
		@Override
		public void run() {
			// Runs only while offline. Each run clears link data, writes the broadcast query and
			// replaces the timer with a new one that uses the same one- and two-second delays.
			if (CsysMess.Dm.Online == false) {
				System.out.println("开始发送广播帧");
				byte[] data = SerializeUtil
						.SeriBroadcast(CFunIndex.PL_FUN_DEV_INFO_GET);
				CsysMess.Sopt.ClearDataList();
				CsysMess.Sopt.Write(data);

				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
					mtimer = new Timer();
					mtimer.schedule(new MyTask(), 1000, 2000);
				}
			}
		}
	}
}
