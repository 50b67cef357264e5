package com.obsarel.dsp;

import java.util.Date;

/**
 * Board information reported by the device.
 */
public class ProDevInf {

	/**设备序列号*/
	public String DevSN;
	
	/**预留字节*/
	public short Unused;
	
	/**设备地址*/
	public short Address;
	
	/**产品ID*/
	public int ProId;
	
	/**固件版本号*/
	public String Firmware;
	
	/**生产日期*/
	public Date FirDate;
	
	/**MCU ID*/
	public String McuId;
	
}
