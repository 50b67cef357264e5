/*
 * Holds the error code from an acknowledgement; it starts at zero.
 */
package com.obsarel.dsp;

public class ProAck   {
	
	/**错误代码*/
	public int Err=0;
	
}
