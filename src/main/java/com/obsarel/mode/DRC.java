/*
 * Serializable dynamics settings: a bypass flag, threshold, ratio, and attack and release times.
 * Clone copies each field into a new object.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 动态处理
 */
public class DRC implements Serializable{
	private static final long serialVersionUID = 662632875816896244L;
	public int Bypass;				//可旁路
	public float Thrd;				//阈值
	public float Ratio;				//比例
	public float Attack;				//时间常数
	public float Release;			//时间常数

	public DRC Clone()
	{
		DRC p = new DRC();
		p.Attack = Attack;
		p.Bypass = Bypass;
		p.Ratio = Ratio;
		p.Release = Release;
		p.Thrd = Thrd;
		return p;
	}
}
