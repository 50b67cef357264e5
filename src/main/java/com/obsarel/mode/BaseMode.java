/*
 * Holds a product id, an address and a function id; Clone copies all three into a new object.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 基础模块
 */

public class BaseMode implements Serializable{
	private static final long serialVersionUID = 1L;
	public int ProId;						
	public short Addr;						
	public short FunId;	

	public BaseMode Clone()
	{
		BaseMode p = new BaseMode();
		p.ProId = ProId;
		p.Addr = Addr;
		p.FunId = FunId;
		return p;
	}
}
