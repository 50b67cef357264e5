/*
 * Serializable second-order equaliser band holding gain, bypass, frequency, Q, type and two
 * further bytes. Clone builds a separate copy by assigning each field.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 二阶均衡
 */
public class Peq implements Serializable{
	private static final long serialVersionUID = 2716844794508860168L;
	public float Gain;				//增益
	public byte Bypass;				//可旁路
	public int Fc;					//频率
	public float Q;					//Q
	public byte Type;				//类型
	public byte Unused1;
	public byte Unused2;

	public Peq Clone()
	{
		Peq p = new Peq();
		p.Gain = Gain;
		p.Bypass = Bypass;
		p.Fc = Fc;
		p.Q = Q;
		p.Type = Type;
		p.Unused1 = Unused1;
		p.Unused2 = Unused2;
		return p;
	}
}
