/*
 * Serializable wrapper that pairs gain parameters with their preset and module indices.
 */
package com.obsarel.dsp;

import com.obsarel.mode.Gain;
import com.obsarel.mode.Module;
import com.obsarel.mode.Preset;

import java.io.Serializable;

public class ProGain  implements Serializable {
	private static final long serialVersionUID = 2638616798061149962L;
	
	/**预存索引号*/
	public Preset Preset = new Preset();
	
	/**模块索引号*/
	public Module Module = new Module();
	
	/**增益参数*/
	public Gain Gain = new Gain();
	
	/**
	 * Each part of the copy comes from that part's Clone, so no part reference is shared with this
	 * object.
	 */
	public ProGain Clone (   ){
		ProGain g=new ProGain();
		g.Module=this.Module.Clone();
		g.Gain=this.Gain.Clone();
		g.Preset=this.Preset.Clone();
		
		return g;
	}
}
