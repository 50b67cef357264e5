package com.obsarel.dsp;

/**
 * All fields are kept as strings.
 */
public class MoudeId {
	/**模块名称*/
	public String ProId;
	/**模块索引号*/
	public String MdIndex;
	/**通道列表对应模块下标*/
	public String Xh;
	/**typeID*/
	public String Channel;
	/**模块函数ID*/
	public String Funget;
}
