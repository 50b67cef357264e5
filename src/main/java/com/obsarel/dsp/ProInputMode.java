/*
 * Serializable wrapper that pairs the input-mode parameter with its preset and module indices;
 * DeviceUtil fills its module index and mode.
 */
package com.obsarel.dsp;

import com.obsarel.mode.InputMode;
import com.obsarel.mode.Module;
import com.obsarel.mode.Preset;

import java.io.Serializable;

public class ProInputMode   implements Serializable {
	private static final long serialVersionUID = -9169485310055204893L;
	
	/**预存索引号*/
	public Preset Preset = new Preset();
	
	/**模块索引号*/
	public Module Module = new Module();
	
	/**输入模式参数*/
	public InputMode InMode= new InputMode();
	
	/**
	 * Each part of the copy comes from that part's Clone, so no part reference is shared with this
	 * object.
	 */
	public ProInputMode Clone (   ){
		ProInputMode g=new ProInputMode();
		g.InMode=this.InMode.Clone();
		g.Preset=this.Preset.Clone();
		g.Module=this.Module.Clone();
		
		return g;
	}
}
