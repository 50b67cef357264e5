/*
 * Serializable group record with a short index and two further bytes; Clone copies them into a new
 * instance.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 组别
 */
public class Module  implements Serializable{
	private static final long serialVersionUID = 8695581793636017916L;
	public short Index;
	public byte Unuse1;
	public byte Unuse2;

	public Module Clone()
	{
		Module p = new Module();
		p.Index = Index;
		p.Unuse1 = Unuse1;
		p.Unuse2 = Unuse2;
		return p;
	}
}
