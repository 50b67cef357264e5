/*
 * Serializable preset record holding a byte index and three further bytes; Clone copies all four
 * into a new object.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 预置
 */
public class Preset  implements Serializable{
	private static final long serialVersionUID = 3652451690807033856L;
	public byte Index;
	public byte Unuse1;
	public byte Unuse2;
	public byte Unuse3;

	public Preset Clone()
	{
		Preset p = new Preset();
		p.Index= Index;
		p.Unuse1= Unuse1;
		p.Unuse2= Unuse2;
		p.Unuse3= Unuse3;
		return p;
	}
}
