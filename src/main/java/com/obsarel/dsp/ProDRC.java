/*
 * Serializable wrapper that pairs DRC parameters with their preset and module indices.
 */
package com.obsarel.dsp;

import com.obsarel.mode.DRC;
import com.obsarel.mode.Module;
import com.obsarel.mode.Preset;

import java.io.Serializable;

public class ProDRC   implements Serializable {
	private static final long serialVersionUID = 278583755315906532L;
	
	/**预存索引号*/
	public Preset Preset = new Preset();
	
	/**模块索引号*/
	public Module Module = new Module();
	
	/**drc参数*/
	public DRC DRC = new DRC();
	
	
	/**
	 * Each part of the copy comes from that part's Clone, so no part reference is shared with this
	 * object.
	 */
	public ProDRC Clone (   ){
		ProDRC g=new ProDRC();
		g.Module=this.Module.Clone();
		g.DRC=this.DRC.Clone();
		g.Preset=this.Preset.Clone();
		
		return g;
	}

}
