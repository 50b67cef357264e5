/*
 * Builds a DevMess from two tables. The module table lists each module's index and channel, and
 * the parameter table holds comma-separated default values for each module and parameter name.
 * InitDevMess walks the module rows and, on the first row of each module name, runs a builder that
 * selects that module's rows and parses their defaults. Modules other than AUDIO, CH_MODE and
 * MCUGAIN keep the values DevMess starts with.
 */
package com.obsarel.dsp;

import java.util.ArrayList;
import java.util.HashMap;

import table.DataRow;
import table.DataTable;

public class DeviceUtil {
	
	public static DevMess InitDevMess(DataTable mdtb,DataTable partb){
		
		DevMess dm=new DevMess();

		ArrayList<String> mdlist=new ArrayList<String>();
		for(int i=0;i<mdtb.GetRows().size();i++ ){
			String md=mdtb.GetRow(i).getValue("module").toString();
			// A module usually appears on many rows, so mdlist makes each builder run once.
			if(!mdlist.contains(md)){
				mdlist.add(md);
			
				// Names not matched by any case fall through and change nothing.
				switch (md) {
				case "AUDIO":
					dm.InputMode=InitInputMode(mdtb, partb);
					break;
				case "CH_MODE":
					dm.ChModeList=InitChMode(mdtb, partb);
					break;
				case "MCUGAIN":
					dm.GainList=InitGain(mdtb, partb);
					break;
			}
			}
		}
		return dm;
		
	} 
	
	/**初始化增益*/
	private static HashMap<String, ProGain> InitGain(DataTable mdtb, DataTable partb){
		
		   // Produces one gain for each MCUGAIN module row, keyed by that row's channel.
		   HashMap<String, ProGain> GainList = new HashMap<String, ProGain>();
			DataTable dtg=mdtb.Select("module", "MCUGAIN");
			// The keys and values line up by position: module MCUGAIN, chntype Out, and the
			// parameter name appended to values.
			String keys="module,chntype,parmname";
			String values="MCUGAIN,Out,";
			DataTable dtm=partb.Select(keys,values+"Mute");	
			DataTable dtp=partb.Select(keys,values+"Phase");
			DataTable dtgn=partb.Select(keys,values+"Gain");
			// The gain defaults form one list whose entry i belongs to module row i; e.g. "0,-3"
			// over two rows gives gains 0.0 and -3.0. A shorter list throws
			// ArrayIndexOutOfBoundsException.
			String defvalue=dtgn.GetRow(0).getValue("defvalue").toString();
			String[] list=defvalue.split(",");

			for(int i=0;i<dtg.GetRows().size();i++){
				DataRow row=dtg.GetRow(i);
				ProGain gain=new ProGain();
				gain.Module.Index= Short.parseShort((row.getValue("mdindex").toString()));
				// Mute and phase take the single row-0 default and apply it to every channel.
				gain.Gain.Mute=Byte.parseByte((dtm.GetRow(0).getValue("defvalue").toString()));
				gain.Gain.Phase=Byte.parseByte((dtp.GetRow(0).getValue("defvalue").toString()));
				gain.Gain.Value=Float.parseFloat(list[i]);
				
				String chn=row.getValue("channel").toString();
				// A repeated channel name replaces the gain stored earlier.
				GainList.put(chn, gain);
			}		
			
			
			return GainList;		
	}
	
	
	/**初始化通道模式*/
	private static HashMap<String, ProChMode> InitChMode(DataTable mdtb, DataTable partb){
		
		HashMap<String, ProChMode> ChModeList = new HashMap<String, ProChMode>();
		DataTable dtg=mdtb.Select("module", "CH_MODE");
		String keys="module,parmname";
		String values="CH_MODE,";
		// Each of the four default lists is indexed by module row position, so every list needs at
		// least as many entries as there are CH_MODE rows.
		DataTable dtc=partb.Select(keys,values+"Chn");
		String defch=dtc.GetRow(0).getValue("defvalue").toString();
		String[] listch=defch.split(",");
		  
		DataTable dtsite=partb.Select(keys,values+"Site");
		String defsite=dtsite.GetRow(0).getValue("defvalue").toString();
		String[] listte=defsite.split(",");
		 
		DataTable dtside=partb.Select(keys,values+"Side");
		String defside=dtside.GetRow(0).getValue("defvalue").toString();
		String[] listde=defside.split(",");
		 
		DataTable dtspk=partb.Select(keys,values+"Speaker");
		String defspk=dtspk.GetRow(0).getValue("defvalue").toString();
		String[] list=defspk.split(",");
		
		for(int i=0;i<dtg.GetRows().size();i++){
			DataRow row=dtg.GetRow(i);
			ProChMode chmode=new ProChMode();
			chmode.Module.Index= Short.parseShort((row.getValue("mdindex").toString()));
			// Byte.parseByte does not trim, so an entry with spaces or outside -128..127 throws
			// NumberFormatException.
			chmode.ChMode.Chn=Byte.parseByte((listch[i]));
			chmode.ChMode.Site=Byte.parseByte((listte[i]));
			chmode.ChMode.Side=Byte.parseByte((listde[i]));
			chmode.ChMode.Speaker=Byte.parseByte((list[i]));
			String chn=row.getValue("channel").toString();
			// As with gains, a repeated channel overwrites the earlier mode.
			ChModeList.put(chn, chmode);
		}		
		
		
		return ChModeList;		
}
	
	
	/**初始化输入模式*/
	private static ProInputMode InitInputMode(DataTable mdtb, DataTable partb){
		// Uses only the first AUDIO row for the module index and row 0 of the Mode defaults.
		ProInputMode mode=new ProInputMode();
		DataTable dtg=mdtb.Select("module", "AUDIO");
		String keys="module,parmname";
		String values="AUDIO,Mode";
		DataTable dtm=partb.Select(keys,values);	
		mode.Module.Index=Short.parseShort(dtg.GetRow(0).getValue("mdindex").toString());
		mode.InMode.Mode=Byte.parseByte((dtm.GetRow(0).getValue("defvalue").toString()));
		
		return mode;		
	}

}
