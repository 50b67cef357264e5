/*
 * Serializable record of four byte settings for one channel; Clone copies each field into a new
 * instance.
 */
package com.obsarel.mode;

import java.io.Serializable;

/*
 * 输入模块
 */
public class ChMode implements Serializable {
	private static final long serialVersionUID = 7566878593138659181L;
	public byte Site;				//安装位置				
	public byte Side;				//声道
	public byte Chn;				//路数
	public byte Speaker;			//连接扬声器

	public ChMode Clone()
	{
		ChMode p = new ChMode();
		p.Chn = Chn;
		p.Site = Site;
		p.Side = Side;
		p.Speaker = Speaker;
		return p;
	}
}
