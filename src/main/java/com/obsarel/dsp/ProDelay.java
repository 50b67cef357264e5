/*
 * Serializable wrapper that pairs delay parameters with their preset and module indices.
 */
package com.obsarel.dsp;

import com.obsarel.mode.Delay;
import com.obsarel.mode.Module;
import com.obsarel.mode.Preset;

import java.io.Serializable;

public class ProDelay    implements Serializable {
	private static final long serialVersionUID = 2638616798061149962L;
	
	/**预存索引号*/
	public Preset Preset = new Preset();
	
	/**模块索引号*/
	public Module Module = new Module();
	
	/**延时参数*/
	public Delay Delay = new Delay();
	
	
	/**
	 * The copy gets each part from that part's own Clone, not this object's references.
	 */
	public ProDelay Clone (   ){
		ProDelay g=new ProDelay();
		g.Module=this.Module.Clone();
		g.Delay=this.Delay.Clone();
		g.Preset=this.Preset.Clone();
		
		return g;
	}

}
