/*
 * Serializable holder for one delay time in millimetres; Clone returns a new copy of it.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 延时
 */
public class Delay implements Serializable{
	private static final long serialVersionUID = 5836351188493686023L;
	public float Time;				//单位mm

	public Delay Clone()
	{
		Delay p = new Delay();
		p.Time = Time;
		return p;
	}
}
