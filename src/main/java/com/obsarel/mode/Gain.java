/*
 * Serializable gain setting with mute and phase bytes and two further bytes. Clone copies all five
 * fields into a new object.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 增益
 */
public class Gain implements Serializable {
	private static final long serialVersionUID = 7566878593138659181L;
	public float Value;				//增益
	public byte Mute;				//静音
	public byte Phase;				//相位
	public byte Unuse1;
	public byte Unuse2;
	
	public Gain Clone()
	{
		Gain p = new Gain();
		p.Value= Value;
		p.Mute = Mute;
		p.Phase = Phase;
		p.Unuse1 = Unuse1;
		p.Unuse2 = Unuse2;
		return p;
	}
	
}
