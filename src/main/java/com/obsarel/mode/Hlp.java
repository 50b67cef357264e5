/*
 * Serializable high/low-pass filter settings: bypass, cutoff frequency, type and two further
 * bytes. Clone copies each field into a fresh object.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 高低通滤波
 */
public class Hlp implements Serializable{
	private static final long serialVersionUID = -8798283325627493149L;
	public byte Bypass;				//可旁路
	public int Fc;					//频率
	public byte Type;				//类型
	public byte Unused1;
	public byte Unused2;

	public Hlp Clone()
	{
		Hlp p = new Hlp();
		p.Bypass = Bypass;
		p.Fc = Fc;
		p.Type = Type;
		p.Unused1 = Unused1;
		p.Unused2 = Unused2;
		return p;
	}
}
