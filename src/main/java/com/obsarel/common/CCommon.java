/*
 * Builds the queue of request frames for reading a device. The first frame carries the input mode,
 * followed by one gain frame for each entry in the device's gain map, and every frame is tagged
 * with the caller's function id.
 */
package com.obsarel.common;

import com.obsarel.dsp.DevMess;
import com.obsarel.dsp.ProGain;
import com.obsarel.dsp.SerializeUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class CCommon {
	
	/**
	 * 读设备的输入模式和各通道增益参数
	 * **/
	public static Queue<byte[]> ReadDevice(DevMess dm,int pIndex,short funId){
		Queue<byte[]> queue=new LinkedList<byte[]>();
		//初始化模式		
		byte[] data = SerializeUtil.SeriInputMode(dm, 0, funId);
		queue.add(data);

		// HashMap iteration order is unspecified, so the gain frames do not follow channel order.
		Iterator<Map.Entry<String, ProGain>> iter = dm.GainList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ProGain> entry = iter.next();
			ProGain gain = entry.getValue();
			//初始化电平
			data=SerializeUtil.SeriGain(dm, gain, funId);
			queue.add(data);
		}
			
		// notifyAll throws IllegalMonitorStateException unless the caller holds the queue's
		// monitor, hence the synchronized block.
		synchronized (queue) {
			queue.notifyAll();
		}
		return queue;
	}
}
