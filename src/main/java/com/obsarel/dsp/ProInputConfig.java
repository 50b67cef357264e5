/*
 * Serializable pair of integers, an index and a mode, for audio configuration.
 */
package com.obsarel.dsp;

import java.io.Serializable;

public class ProInputConfig implements Serializable {
	private static final long serialVersionUID = 275914293594329976L;
	
	public int Index;
	
	public int Mode;
	
}
