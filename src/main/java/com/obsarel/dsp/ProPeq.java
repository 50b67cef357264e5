/*
 * Serializable wrapper that pairs PEQ parameters with their preset and module indices.
 */
package com.obsarel.dsp;

import com.obsarel.mode.Module;
import com.obsarel.mode.Peq;
import com.obsarel.mode.Preset;

import java.io.Serializable;

public class ProPeq     implements Serializable {
	private static final long serialVersionUID = -670136630358157914L;
	
	/**预存索引号*/
	public Preset Preset = new Preset();
	
	/**模块索引号*/
	public Module Module = new Module();
	
	/**PEQ参数*/
	public Peq Peq = new Peq();
	
	
	/**
	 * The copy gets each part from that part's own Clone, not this object's references.
	 */
	public ProPeq Clone (   ){
		ProPeq g=new ProPeq();
		g.Module=this.Module.Clone();
		g.Peq=this.Peq.Clone();
		g.Preset=this.Preset.Clone();
		
		return g;
	}
}
