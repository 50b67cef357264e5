/*
 * Mutable in-memory model of one device. It keeps gain and channel-mode objects keyed by channel
 * name, ten preset slots for flags and names, and the board and input parameters. It also tracks
 * an online flag and the current and boot preset numbers. The preset flag and name arrays start
 * with ten null entries.
 */
package com.obsarel.dsp;

import com.obsarel.mode.BaseMode;

import java.util.HashMap;

public class DevMess {
	
	/**各模块增益对象*/
	public  HashMap<String, ProGain>   GainList =  new  HashMap<String, ProGain>();   
	
	/**各通道模式对象*/
	public  HashMap<String, ProChMode>   ChModeList =  new  HashMap<String, ProChMode>();   

	/**预存标志 0 第一个预存号*/
	public  Byte[] PresetFlag =new Byte[10];   
	/**设备存储音频文件名字 0 第一个预存号*/
	public  String[] PresetNames =new String[10];   
	
	/**用户板级参数*/
	public BaseMode BaseMode =new BaseMode();	
	
	/**设备板级参数*/
	public ProDevInf DevInf=new ProDevInf();
	
	
	/**输入模式*/
	public ProInputMode InputMode=new ProInputMode();
	
	/**音频配置参数*/
	public ProInputConfig InputConfig=new ProInputConfig();
	
	/**
	 * Starts false for every new model.
	 */
	public boolean Online=false;

    /**
     * The setter stores any byte as given, without checking it against the ten preset slots.
     */
    private byte PresetIndex = 0;
    private int BootPreset = 0;

    public byte getPresetIndex() {
        return PresetIndex;
    }

    public void setPresetIndex(byte presetIndex) {
        PresetIndex = presetIndex;
    }

    public int getBootPreset() {
        return BootPreset;
    }

    public void setBootPreset(int bootPreset) {
        BootPreset = bootPreset;
    }
}
