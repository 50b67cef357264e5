/*
 * Serializable wrapper around one integer mode; Clone returns a new instance with the same value.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 输入模块
 */
public class InputMode implements Serializable{
	private static final long serialVersionUID = -693631073316521752L;
	public int Mode;

	public InputMode Clone()
	{
		InputMode p = new InputMode();
		p.Mode = Mode;
		return p;
	}
}
