/*
 * Function codes naming each request and response type in the device protocol. Most set/get pairs
 * use consecutive values, with the get code one above the set code. The board-info pair is the
 * exception: its set code is 0x13 and its get code is 0x03.
 */
package com.obsarel.dsp;

public   class CFunIndex {

    /**通道模式*/	public static final short	PL_FUN_AM_SET				= 	0x05;
    /**通道模式*/ public static final short	PL_FUN_AM_GET		     	= 	0x06;
    /**音频配置参数*/ public static final short	PL_FUN_PRESET_INFO_SET		= 	0x07;
    /**音频配置参数*/	public static final short	PL_FUN_PRESET_INFO_GET		= 	0X08;
    /**保存预存*/	public static final short	PL_FUN_PRESET_SAVE			= 	0x09;
    /**载入预存*/	public static final short	PL_FUN_PRESET_LOAD			= 	0X0A;
    /**波特率配置参数*/	public static final short	PL_FUN_BAUD_SET				= 	0X0B;
    /**波特率配置参数*/	public static final short	PL_FUN_BAUD_GET				= 	0X0C;
    /**设备地址配置参数*/ public static final short	PL_FUN_DEV_ADDR_SET			= 	0x0D;
    /**设备地址配置参数*/	public static final short	PL_FUN_DEV_ADDR_GET			= 	0X0E;
    /**写预存*/    public static final short    PL_FUN_PRESET_WR            =   0X0F;
    /**保存预存名字*/	public static final short	PL_FUN_PRESET_NAME_SET		= 	0X10;
    /**读预存名字*/	public static final short	PL_FUN_GET_PRESET_NAME		= 	0X11;
    /**删除预存名字*/	public static final short	PL_FUN_PRESET_DEL			= 	0X12;
    /**板级配置*/	public static final short	PL_FUN_DEV_INFO_SET			= 	0X13;
    /**板级配置*/	public static final short	PL_FUN_DEV_INFO_GET			= 	0X03;
    /**链路状态*/	public static final short	PL_FUN_LINK_STATUS_GET		= 	0X04;
    /**链路MCU 扩展*/	public static final short	PL_FUN_MCU_EXP_SET			= 	0x16;
    /**链路MCU 扩展*/	public static final short	PL_FUN_MCU_EXP_GET			= 	0x17;

    /**
     * Acknowledgement code; 0x01 is the lowest value defined here.
     */
    public static final short	PL_FUN_ACK					=	0x01;
    /**
     * Code that asks the DSP target to reset.
     */
    public static final short	PL_FUN_DSP_TARGET_RESET		=	0x02;

    /**中间层与MCU配置*/    public static final short    PL_FUN_MCU_SET              =   0x1A;
    /**中间层与MCU配置*/    public static final short    PL_FUN_MCU_GET              =   0x1B;

}
