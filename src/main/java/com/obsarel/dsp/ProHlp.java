/*
 * Serializable wrapper that pairs HLP parameters with their preset and module indices.
 */
package com.obsarel.dsp;

import com.obsarel.mode.Hlp;
import com.obsarel.mode.Module;
import com.obsarel.mode.Preset;

import java.io.Serializable;

public class ProHlp   implements Serializable {
	private static final long serialVersionUID = 5702520354496860582L;
	
	/**预存索引号*/
	public Preset Preset = new Preset();
	
	/**模块索引号*/
	public Module Module = new Module();
	
	/**HLP参数*/
	public Hlp Hlp = new Hlp();
	
	/**
	 * The copy gets each part from that part's own Clone, not this object's references.
	 */
	public ProHlp Clone (   ){
		ProHlp g=new ProHlp();
		g.Module=this.Module.Clone();
		g.Preset=this.Preset.Clone();
		g.Hlp=this.Hlp.Clone();
		
		return g;
	}
}
