/*
 * Serializable wrapper that pairs a channel-mode parameter set with its preset and module indices.
 */
package com.obsarel.dsp;

import com.obsarel.mode.ChMode;
import com.obsarel.mode.Module;
import com.obsarel.mode.Preset;

import java.io.Serializable;

public class ProChMode  implements Serializable {
	private static final long serialVersionUID = 2638616798061149962L;
	
	/**预存索引号*/
	public Preset Preset = new Preset();
	
	/**模块索引号*/
	public Module Module = new Module();
	
	/**通道参数*/
	public ChMode ChMode = new ChMode();
	
	
	/**
	 * The copy gets each part from that part's own Clone, not this object's references.
	 */
	public ProChMode Clone (   ){
		ProChMode g=new ProChMode();
		g.Module=this.Module.Clone();
		g.ChMode=this.ChMode.Clone();
		g.Preset=this.Preset.Clone();
		
		return g;
	}
}
