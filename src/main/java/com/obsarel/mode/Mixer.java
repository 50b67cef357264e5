/*
 * Serializable mixer point holding a gain, a mute byte and a phase byte; Clone copies them field
 * by field.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 混音
 */
public class Mixer  implements Serializable{
	private static final long serialVersionUID = 4550953077685032043L;
	public float Gain;				//增益
	public byte Mute;				//静音
	public byte Phase;				//相位

	public Mixer Clone()
	{
		Mixer p = new Mixer();
		p.Gain = Gain;
		p.Mute = Mute;
		p.Phase = Phase;
		return p;
	}
}
