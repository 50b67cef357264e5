/*
 * Queues outgoing command frames as hex strings and sends them one at a time over a Bluetooth SPP
 * client from a daemon writer thread, waiting for a reply after each one. An AsyncTask polls the
 * client, reassembles incoming chunks into frames, checks their length and checksum, parses them
 * into the shared DevMess and then notifies the callback listeners. The writer and reader
 * coordinate through the volatile flags enableWrite and _resucc: the writer clears _resucc before
 * a send and polls it until the reader sets it on a valid frame or the per-function timeout runs
 * out. A lost connection, a failed send or a timeout (except for device-info requests) marks the
 * device offline, empties the queue and notifies the offline listeners. init must run after
 * construction to start both loops, and ShutDown stops them.
 */
package com.cyvotra.spp;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.obsarel.ble.DataOpt;
import com.obsarel.ble.DeviceCallback;
import com.obsarel.ble.DeviceOffLineListener;
import com.obsarel.dsp.CFunIndex;
import com.obsarel.dsp.CsysMess;
import com.obsarel.dsp.DevMess;
import com.obsarel.dsp.ProAck;
import com.obsarel.dsp.ProPresetSave;
import com.obsarel.dsp.SerializeUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.norbenia.android.bluetooth.BluetoothSppClient;
import mobi.norbenia.android.storage.CKVStorage;

import table.DataTable;

public class SppOpt {
	protected static final String KEY_IO_MODE="key_io_mode",HISTORY_SPLIT="&#&",KEY_HISTORY="send_history";
	protected static final byte MENU_CLEAR=1,MENU_IO_MODE=2,MENU_SAVE_TO_FILE=3,MENU_CLEAR_CMD_HISTORY=4,MENU_HELPER=5;
	/**
	 * A shared cached pool lets the receive task run alongside other AsyncTasks instead of waiting
	 * on the default serial executor.
	 */
	protected static ExecutorService FULL_TASK_EXECUTOR=Executors.newCachedThreadPool();
	protected ArrayList<String> malCmdHistory=new ArrayList<String>();
	protected static final String[] msEND_FLGS=new String[]{"\r\n","\n"};
	protected volatile boolean mbThreadStop=false;
	protected byte mbtInputMode=2,mbtOutputMode=2;
	protected BluetoothSppClient _mBSC=null;
	protected CKVStorage mDS=null;
	private int received_count=0;
	/**
	 * Reassembly buffer for the incoming frame; received_count bytes of it are filled, and every
	 * reset replaces it with a fresh 4 KiB array.
	 */
	private byte[] buffer=new byte[4096];
	/**
	 * Reply wait in milliseconds, set by SendCmd from the function id before each send.
	 */
	private int timeout=1000;
	
	private Thread writerThread;
	/**
	 * _resucc is set by the receive task when a valid frame is parsed, and the writer polls it
	 * while waiting for a reply.
	 */
	private volatile boolean done,enableWrite,_resucc=false;
	private List<DeviceCallback> mCallbackListeners;
	private List<DeviceOffLineListener> mOffLineListeners;
	private final long SLEEP_WRITE_TIME=10;
	private DevMess _dm;

	
	
	/**
	 * Duplicates are detected by class name, not identity, so only one listener per concrete class
	 * is kept and a second instance of that class is ignored.
	 */
	public void addDeviceCallbackListener(DeviceCallback listener) {
		if (listener != null) {
			String s=listener.getClass().getName();
			for (int i = 0; i < mCallbackListeners.size(); i++) {
				String name=mCallbackListeners.get(i).getClass().getName();
				if (s.equals(name)) {return;}
			}
			synchronized (mCallbackListeners) {mCallbackListeners.add(listener);}
		}
	}
	
	public void removeDeviceCallbackListener(DeviceCallback listener) {
		if (listener != null) {
			synchronized (mCallbackListeners) {mCallbackListeners.remove(listener);}
		}
	}
	
	
	/**
	 * Unlike callback listeners, offline listeners are de-duplicated by equals through contains.
	 */
	public void addDeviceOffLineListener(DeviceOffLineListener listener) {
		if (listener != null && !mOffLineListeners.contains(listener)) {
			synchronized (mOffLineListeners) {mOffLineListeners.add(listener);}
		}
	}
	
	public void removeDeviceOffLineListener(DeviceOffLineListener listener) {
		if (listener != null) {
			synchronized (mOffLineListeners) {mOffLineListeners.remove(listener);}
		}
	}
	
	/**
	 * The queue holds up to 10000 entries with fair ordering, and put blocks when it is full; mDS
	 * stays null here and must be assigned before initIO_Mode runs.
	 */
	public SppOpt(BluetoothSppClient mBSC,DevMess dm) {
		_mBSC=mBSC;
		_dm=dm;
		mCallbackListeners = new ArrayList<DeviceCallback>();
		mOffLineListeners = new ArrayList<DeviceOffLineListener>();
		queue= new ArrayBlockingQueue<String>(10000,true);
	}
	
	/**
	 * A stored value of 0 falls back to mode 2 for each direction before the modes are pushed to
	 * the client.
	 */
	protected void initIO_Mode(){
		mbtInputMode=(byte) mDS.getIntVal(KEY_IO_MODE,"input_mode");
		if(mbtInputMode==0) mbtInputMode=2;
		mbtOutputMode=(byte) mDS.getIntVal(KEY_IO_MODE, "output_mode");
		if(mbtOutputMode==0) mbtOutputMode=2;
		_mBSC.setRxdMode(mbtInputMode);
		_mBSC.setTxdMode(mbtOutputMode);
	}

	
	/**
	 * A null or empty array yields a null string, which BlockingQueue.put rejects with a
	 * NullPointerException; after a successful put, waiters in nextPacket are woken.
	 */
	public void Write(byte[] data){
		String s=byteArray2HexStr(data);
		try {
			queue.put(s);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			return;
		}
		synchronized (queue) {
			queue.notifyAll();
		}
	}
	
	public BlockingQueue<String> queue;
	/**
	 * enableWrite stays false until both loops are started, so nextPacket returns null at once and
	 * SendCmd just sleeps until then.
	 */
	public void init() {
		enableWrite = false;
		done = false;
		writerThread=new Thread() {
			@Override
			public void run() {
				SendCmd(this);
			}
		};
		writerThread.setName("SendCmd Thread");
		writerThread.setDaemon(true);
		writerThread.start();
		new receiveTask().executeOnExecutor(FULL_TASK_EXECUTOR, new String[0]);
		this.enableWrite=true;
	}
	
	/**
	 * done ends the writer loop, mbThreadStop ends the receive loop, and clearing the queue
	 * notifies a writer blocked in wait so it can see done.
	 */
	public void ShutDown() {
		enableWrite=false;
		done = true;
		mbThreadStop=true;
		ClearDataList();
	}
	
	public void ClearDataList() {
		if (queue!=null){
			synchronized (queue){
				queue.clear();
				queue.notifyAll();
			}
		}
	}
	

	
	/**
	 * Returns the next queued string, or null once writing is disabled or shut down; the isEmpty
	 * recheck under the lock keeps a frame put between poll and wait from leaving the thread
	 * asleep.
	 */
	private String nextPacket() {
		String cmd=null;
		while (!done&&enableWrite) {
			cmd=queue.poll();
			if (cmd!=null) break;
			try {
				synchronized (queue) {
					if (queue.isEmpty()) queue.wait();
				}
			} catch (InterruptedException ie) {
				Log.d("SppOpt", "cmd err:"+ie.getMessage());
			}
		}
		return cmd;
	}
	
	/**
	 * The writerThread identity check makes an older writer exit once init starts a new one.
	 */
	private void SendCmd(Thread thisThread) {
		while (!done&&writerThread==thisThread) {
			String cmd=nextPacket();
			if (cmd!=null) {
				// Blocks nextPacket from taking another frame until this one is answered or given
				// up.
				enableWrite=false;
				List<Short> FunIndexList = new ArrayList<Short>();
				if (_mBSC != null) {
					byte[] output=hexStr2ByteArray(cmd);
					if (!_mBSC.isConnect()){
						CsysMess.Dm.Online =false;
						SetOnlineState(0L,output);
						Log.i("SppOpt-----1", "*******离线了！离线了！离线了！离线了！离线了！离线了！离线了！离线了！********");
						ClearDataList();
						enableWrite=true;
						continue;
					}
					// function id is stored little-endian at bytes 10..11
					byte[] sid={output[11],output[10]};
					// The swapped bytes are read big-endian, e.g. output[10]=0x05 and
					// output[11]=0x01 give 0x0105.
					ByteBuffer bbuf=ByteBuffer.allocate(2);
					bbuf.put(sid);
					bbuf.position(0);
					short fuId=bbuf.getShort();
					// Link-status requests wait 3000 ms, and every other function id waits 5000
					// ms.
					switch(fuId){
						case CFunIndex.PL_FUN_DEV_INFO_GET:
							timeout=5000;
							break;
						case CFunIndex.PL_FUN_LINK_STATUS_GET:
							timeout=3000;
							break;
						case CFunIndex.PL_FUN_PRESET_INFO_GET:
							timeout=5000;
							FunIndexList.add(fuId);
							break;
						case CFunIndex.PL_FUN_PRESET_LOAD:
							timeout=5000;
							FunIndexList.add(fuId);
							break;
						case CFunIndex.PL_FUN_PRESET_WR:
							timeout=5000;
							FunIndexList.add(fuId);
							break;
						case CFunIndex.PL_FUN_MCU_EXP_SET:
							timeout=5000;
							FunIndexList.add(fuId);
							break;
						default:
							timeout=5000;
							break;
					}
					// Cleared before sending so a flag left by an earlier reply cannot end this
					// wait.
					_resucc = false;
					Log.d("SppOpt", "Sending:"+cmd);
					int send=_mBSC.Send(cmd);
					Log.d("SppOpt", "SendCode:"+send);
					if (send > 0) {						
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						long startMillis=System.currentTimeMillis();
						// Polls every 2 ms until the receive task sets _resucc or the timeout
						// passes.
						while ((startMillis+timeout)>System.currentTimeMillis()) {
							try {
								if (_resucc) break;
								Thread.sleep(2);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// A device-info request that times out is dropped silently, without going
						// offline.
						if (!_resucc&&fuId!=CFunIndex.PL_FUN_DEV_INFO_GET){
							CsysMess.Dm.Online =false;
							SetOnlineState(0L,output);
							Log.i("SppOpt-----3", "*******离线了！离线了！离线了！离线了！离线了！离线了！离线了！离线了！********");
							ClearDataList();
						} 
					} else {
						if(fuId!=CFunIndex.PL_FUN_DEV_INFO_GET){
							CsysMess.Dm.Online =false;
							SetOnlineState(0L,output);
							Log.i("SppOpt-----2", "*******离线了！离线了！离线了！离线了！离线了！离线了！离线了！离线了！********");
							ClearDataList();
						}
						Log.d("SppOpt", "SendFail!");
					}
					// writing resumes after each frame: a device-info broadcast (3) that fails sets no one
					// offline, and nothing else would resume it
					enableWrite=true;
				}
			}else{
				try {
					// Nothing to send, so sleep briefly instead of spinning.
					Thread.sleep(SLEEP_WRITE_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Runs the read loop in the background and hands each read to onProgressUpdate, which
	 * AsyncTask calls on the main thread, so parsing, DevMess updates and callbacks happen there.
	 */
	private class receiveTask extends AsyncTask<String,String,Integer>{
		private static final byte THREAD_END=2,
								  CONNECT_LOST=1;
		@Override
		public void onPreExecute(){
			// Resets the stop flag so a task started after ShutDown keeps running.
			mbThreadStop=false;
		}
		@Override
		protected Integer doInBackground(String... params){
			byte bResult=0;
			{
				// The result of this first read is not published.
				_mBSC.Receive();
				while(!mbThreadStop){
					if(!_mBSC.isConnect()){
						bResult=CONNECT_LOST;
						break;
					}
					if(_mBSC.getReceiveBufLen()>0){
						// Waits 10 ms so more bytes of the same frame can arrive before the read.
						SystemClock.sleep(10);
						publishProgress(_mBSC.Receive());
					}
				}
			}
			// The loop ends either because the connection dropped (CONNECT_LOST) or because of
			// ShutDown (THREAD_END).
			if(bResult==0) bResult=THREAD_END;
			return (int) bResult;
		}
		@Override
		public void onProgressUpdate(String...progress){
			if(progress[0] != null){
				byte[] data=hexStr2ByteArray(progress[0]);
				Log.i("SppOpt", "*******蓝牙啊啊*****收到原始数据，解析开始********_________"+progress[0]);
				// A chunk starting with 0x1A always restarts assembly, discarding any partial
				// frame.
				if(data[0]==(byte)0x1A){
					buffer=new byte[4*1024];
					received_count=0;
				}
				// An overflowing chunk drops both itself and everything buffered.
				if (received_count+data.length>buffer.length) {
					buffer=new byte[4*1024];
					received_count=0;
					Log.i("SppOpt", "*******数据超出范围********_________"+progress[0]);
					return;
				}
				// At the start of a frame, bytes before the first 0x1A are skipped, and a chunk
				// without one is dropped.
				if (received_count == 0) {
					int index=-1;
					for(int j=0;j<data.length;j++){
						if(data[j]==(byte)0x1A){
							index=j;
							break;
						}
					}
					if(index>=0){
						buffer=new byte[4*1024];
						System.arraycopy(data, index, buffer, received_count, data.length - index);
						received_count += data.length - index;
					}
				} else {
					System.arraycopy(data, 0, buffer, received_count, data.length);
					received_count += data.length;
				}

				
				// At least 24 bytes are collected before bytes 0..3, read little-endian, are
				// compared with the expected header value.
				if(received_count<24) {
					return;
				} else {
					byte[] bhead={buffer[3],buffer[2],buffer[1],buffer[0]};
					ByteBuffer bbuf=ByteBuffer.allocate(4);
					bbuf.put(bhead);
					bbuf.position(0);
					if (bbuf.getInt()!=1515854362) {
						Log.i("SppOpt", "*******帧头不正确********_________"+byteArray2HexStr(buffer));
						buffer=new byte[4*1024];
						received_count=0;
						return;
					}
				}
				
				
				// payload length in 4-byte words, little-endian at bytes 12..15
				byte[] blen={buffer[15],buffer[14],buffer[13],buffer[12]};
				ByteBuffer bbuf2=ByteBuffer.allocate(4);
				bbuf2.put(blen);
				bbuf2.position(0);
				int len=bbuf2.getInt();
				// Bounds the word count so the frame fits the buffer: (4096-20)/4 = 1019 words at
				// most.
				if (len<0||len>(buffer.length-20)/4) {
					Log.i("SppOpt", "*******数据超出范围********_________"+byteArray2HexStr(buffer));
					buffer=new byte[4*1024];
					received_count=0;
					return;
				}
				// 16-byte header, then the payload, then a 4-byte checksum; e.g. len=2 gives 28
				// bytes, and a shorter fill returns to wait for more chunks.
				int alllen=16+len*4+4;
				if (alllen>received_count) return;
				
				
				
				// Only alllen bytes are taken; anything after them in the buffer is lost when it
				// is reset below.
				byte[] frame=new byte[alllen];
				System.arraycopy(buffer, 0, frame, 0, alllen);
				Log.i("SppOpt", "*******分析后的数据*******：_________"+byteArray2HexStr(frame));
				
				
				 boolean succ=VerifyCheckSum(frame,len);
				
				// On a mismatch the buffer and count are kept, so later chunks are appended until
				// an overflow or a chunk starting with 0x1A resets them.
				if(!succ) {
					return;
				} else {
					// DevMess is updated before the listeners run, so they see the new state.
					AnalRecData(frame,_dm);
					
					buffer=new byte[4*1024];
					DeviceCallback[] listeners;	
					synchronized (mCallbackListeners) {
						listeners = new DeviceCallback[mCallbackListeners.size()];
						mCallbackListeners.toArray(listeners);
					}
					for (int i = 0; i < listeners.length; i++) {
						listeners[i].onDeviceCallback(0L, 0, frame);
					}
					
					
					// Resetting the assembly and then setting the flags releases the writer's wait
					// in SendCmd.
					received_count=0;
					enableWrite=true;
					_resucc=true;
				}
			}
		}
		
		@Override
		public void onPostExecute(Integer result) {
			
		}
	}
	
	
	/**
	 * Empties the queue, re-enables writing, then notifies a snapshot of the offline listeners
	 * outside the lock, each with 0L and the unsent frame.
	 */
	private void SetOnlineState(Long proId,byte[] writedata){
		ClearDataList();
		DeviceOffLineListener[] listeners;
		synchronized (mOffLineListeners) {
			listeners = new DeviceOffLineListener[mOffLineListeners.size()];
			mOffLineListeners.toArray(listeners);
		}
		enableWrite=true;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].onDeviceOffLine(0L, writedata);
		}
	}
	
	
	
	/**
	 * The stored checksum sits right after the payload at offset 16+4*len (24 for len=2) and must
	 * equal the DataOpt sum computed over the frame.
	 */
	private boolean VerifyCheckSum(byte[] buf,int len){
		byte[] bsum=new byte[4];
		System.arraycopy(buf, 4*len+16, bsum, 0, 4);
		int sum=DataOpt.BackByteToInt(bsum,0);
		int csum=DataOpt.VerifyCheckSum(buf, len);
		if(sum==csum) return true;
		else return false;
	}
	
	/**
	 * Reads the function id from bytes 10..11 the same way SendCmd does; ids not listed leave
	 * DevMess unchanged.
	 */
	private void AnalRecData(byte[] recdata,DevMess dm){
		byte[] bfuId={recdata[11],recdata[10]};
		ByteBuffer bbuf=ByteBuffer.allocate(2);
		bbuf.put(bfuId);
		bbuf.position(0);
		short fuId=bbuf.getShort();
		ProAck ack=new ProAck();
		switch(fuId){
			case CFunIndex.PL_FUN_AM_GET:
				AnalAudio(fuId,recdata,dm);
				break;
			case CFunIndex.PL_FUN_DEV_INFO_GET:
				SerializeUtil.AnalDevInfo(recdata, dm.DevInf);
				dm.BaseMode.Addr=dm.DevInf.Address;
				dm.BaseMode.ProId=dm.DevInf.ProId;
				break;
			case CFunIndex.PL_FUN_MCU_EXP_GET:
				SerializeUtil.AnalInputConfig(recdata, dm.InputConfig);
				break;
			case CFunIndex.PL_FUN_PRESET_INFO_GET:
				SerializeUtil.AnalPresetFlag(recdata, dm);
				break;
			case CFunIndex.PL_FUN_MCU_GET:
				AnalMcuData(fuId,recdata,dm);
				break;
			case CFunIndex.PL_FUN_ACK:
				SerializeUtil.AnalAck(recdata, ack);
				break;
			case CFunIndex.PL_FUN_GET_PRESET_NAME:
				ProPresetSave preset=new ProPresetSave();
				SerializeUtil.AnalPresetName(recdata, preset);
				// The preset index parsed from the frame selects the PresetNames slot.
				dm.PresetNames[preset.Index]=preset.GetName();
				break;
		}
	}
	
	/**
	 * The module id at bytes 20..21 plus the function id select a row of CsysMess.MoudeTable; the
	 * first match's module and channel choose the parser and the DevMess entry, and no match means
	 * no update.
	 */
	private void AnalAudio(short funId,byte[] recdata,DevMess dm){
		byte[] buf={recdata[21],recdata[20]};
		ByteBuffer bbuf=ByteBuffer.allocate(2);
		bbuf.put(buf);
		bbuf.position(0);
		short mId=bbuf.getShort();
		String keys="mdindex,funget";
		String values=mId+","+funId;
		DataTable dt=CsysMess.MoudeTable.Select(keys,values);
		if(dt.GetRows().size()==0) {
			return;
		} else {
			String mdName=dt.GetRow(0).getValue("module").toString();
			String chn=dt.GetRow(0).getValue("channel").toString();
			switch(mdName){
				case "GAIN":
					SerializeUtil.AnalGain(recdata, dm.GainList.get(chn));
					break;
				case "CH_MODE":
					SerializeUtil.AnalChMode(recdata, dm.ChModeList.get(chn));
					break;
			}
		}
	}
	
	/**
	 * Same lookup as AnalAudio, but the module id sits at bytes 16..17, and MCUGAIN reuses the
	 * gain parser.
	 */
	private void AnalMcuData(short funId,byte[] recdata,DevMess dm){
		byte[] buf={recdata[17],recdata[16]};
		ByteBuffer bbuf=ByteBuffer.allocate(2);
		bbuf.put(buf);
		bbuf.position(0);
		short mId=bbuf.getShort();
		String keys="mdindex,funget";
		String values=mId+","+funId;
		DataTable dt=CsysMess.MoudeTable.Select(keys,values);
		if(dt.GetRows().size()==0) {
			return;
		} else {
			String mdName=dt.GetRow(0).getValue("module").toString();
			String chn=dt.GetRow(0).getValue("channel").toString();
			switch(mdName){
				case "AUDIO":
					SerializeUtil.AnalInputMode(recdata, dm.InputMode);
					break;
				case "MCUGAIN":
					SerializeUtil.AnalGain(recdata, dm.GainList.get(chn));
					break;
				case "CH_MODE":
					SerializeUtil.AnalChMode(recdata, dm.ChModeList.get(chn));
					break;
			}
		}
	}
	
	
	
	/**
	 * Each byte becomes two lowercase hex digits with a leading zero, e.g. {0x1A,0x05} gives
	 * "1a05"; a null or empty array returns null.
	 */
	public static String byteArray2HexStr(byte[] bs) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (bs==null||bs.length<=0) {
            return null;
        }
        for (int i = 0; i < bs.length; i++) {
            int v = bs[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
     
	/**
	 * Reverses byteArray2HexStr, e.g. "1a05" gives {0x1A,0x05}; an odd trailing character is
	 * ignored, and non-hex text throws NumberFormatException.
	 */
	public static byte[] hexStr2ByteArray(String hexStr) {
        byte[] b = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            b[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
            }
        return b;
    }
}
