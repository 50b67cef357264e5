/*
 * Builds and parses the binary frames exchanged with a DSP device. Each outgoing frame is the
 * four-byte Head marker, an eight-byte address block from SeriBaseMode, a four-byte word count
 * from GetLenArr, the payload, and a four-byte checksum from calculateCRC, with every multi-byte
 * field written low byte first. The public Seri* methods assemble that sequence in an
 * ArrayList<Byte> and flatten it with ListTobyteArray. The Anal* methods read a received frame in
 * place, taking payload fields from byte 16 onward (4 + 8 + 4 header bytes). Each multi-byte field
 * goes through DataOpt.dataValueRollback before a ByteBuffer read, and the values are written into
 * the object passed in.
 */
package com.obsarel.dsp;

import com.obsarel.ble.DataOpt;
import com.obsarel.mode.BaseMode;
import com.obsarel.mode.ChMode;
import com.obsarel.mode.Gain;
import com.obsarel.mode.Preset;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Only static members; the shared Head array is copied by every serializer as the first four bytes
 * of each frame.
 */
public class SerializeUtil {
	/**
	 * 协议 序列化
	 */
		private static  Byte[] Head={(byte)0x1A,(byte)0x1A,(byte)0x5A,(byte)0x5A};
		/**
		 * Emits the preset block as four single bytes in field order, with no reordering.
		 */
		private static ArrayList<Byte> SeriPreset(Preset ps)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			list.add(ps.Index);
			list.add(ps.Unuse1);
			list.add(ps.Unuse2);
			list.add(ps.Unuse3);
			return list;
		}
		/**
		 * Emits four bytes: the short Index low byte first (buf[1] then buf[0], since ByteBuffer
		 * writes big-endian), then Unuse1 and Unuse2.
		 */
		private static ArrayList<Byte> SeriModule(com.obsarel.mode.Module md)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			ByteBuffer idbuf=ByteBuffer.allocate(2);
			idbuf.putShort(md.Index);
			byte[] buf=idbuf.array();
			list.add(buf[1]);
			list.add(buf[0]);			
			list.add(md.Unuse1);
			list.add(md.Unuse2);
			
			return list;
		}
		/**
		 * Emits eight bytes, each field reversed from ByteBuffer's big-endian output: ProId
		 * 0x01020304 becomes 04 03 02 01, followed by Addr and FunId as two bytes each. Head plus
		 * this block is 12 bytes, so LEN sits at 12..15 and payload starts at 16, the offset the
		 * parsers use.
		 */
		private static ArrayList<Byte> SeriBaseMode(BaseMode db)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			ByteBuffer idbuf=ByteBuffer.allocate(4);
			idbuf.putInt(db.ProId);
			byte[] buf=idbuf.array();
			for (int i = buf.length-1; i >=0; i--) {
				list.add(buf[i]);
			}
			ByteBuffer adbuf=ByteBuffer.allocate(2);
			adbuf.putShort(db.Addr);
			buf=adbuf.array();
			for (int i = buf.length-1; i >=0; i--) {
				list.add(buf[i]);
			}
			ByteBuffer fudbuf=ByteBuffer.allocate(2);
			fudbuf.putShort(db.FunId);
			buf=fudbuf.array();
			for (int i = buf.length-1; i >=0; i--) {
				list.add(buf[i]);
			}
			return list;
		}
		/**
		 * Emits eight bytes: the float's IEEE bits low byte first (1.0f, bits 0x3F800000, gives 00
		 * 00 80 3F), then Mute, Phase, Unuse1, Unuse2.
		 */
		private static ArrayList<Byte> SeriGain(Gain gain)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			ByteBuffer bbuf=ByteBuffer.allocate(4);
			bbuf.putFloat(gain.Value);
			byte[] buf=bbuf.array();
			for (int i = buf.length-1; i >=0; i--) {
				list.add(buf[i]);
			}
			list.add(gain.Mute);
			list.add(gain.Phase);
			list.add(gain.Unuse1);
			list.add(gain.Unuse2);
			return list;
		}
		/**
		 * The payload is a 4-byte module block plus the 8-byte gain block, so LEN is 3 and the
		 * whole frame is 4+8+4+12+4 = 32 bytes.
		 */
		public static byte[] SeriGain(DevMess dm,ProGain gain,short funId)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			
			//包头
			list.addAll(Arrays.asList(Head));
			//BaseMode
			BaseMode db=dm.BaseMode.Clone();
			// funId is written into the header through the Clone result, so each call picks the
			// function code independently of dm.BaseMode.FunId.
			db.FunId=funId;
			
			ArrayList<Byte> basemd=SeriBaseMode(db);
			list.addAll(basemd);
			
			//Data
			ArrayList<Byte> datalist = new ArrayList<Byte>();
			
			ArrayList<Byte> md=SeriModule(gain.Module);
			datalist.addAll(md);
			ArrayList<Byte> gn=SeriGain(gain.Gain);
			datalist.addAll(gn);
			
			//LEN
			int len=datalist.size()/4;
			list.addAll(GetLenArr(len));
			//Data
			list.addAll(datalist);
			//crc
			ArrayList<Byte> crclist=calculateCRC(datalist, len);
			list.addAll(crclist);
			
			byte[] arr=ListTobyteArray(list);
			return arr;
		}
		/**
		 * Reads the layout written by the public SeriGain: the module block at 16..19 is skipped,
		 * the float sits at 20..23 and the four flag bytes at 24..27. data must therefore hold at
		 * least 28 bytes, or arraycopy or indexing throws.
		 */
		public static void AnalGain(byte[] data, ProGain gain) {
			
			int offset=20;
			ByteBuffer bbuf=ByteBuffer.allocate(4);
			byte[] barr=new byte[4];
			System.arraycopy(data, offset, barr, 0, 4);
			barr=DataOpt.dataValueRollback(barr);
			bbuf.put(barr);
			bbuf.position(0);
			gain.Gain.Value=bbuf.getFloat();
			Gain g=gain.Gain;
			// offset+=4 moves from 20 to 24, the first byte after the float.
			g.Mute=data[offset+=4];
			g.Phase=data[++offset];
			g.Unuse1=data[++offset];
			g.Unuse2=data[++offset];
		}
		/**
		 * Emits Chn, Site, Side, Speaker as four raw bytes.
		 */
		private static ArrayList<Byte> SeriChMode(ChMode mode)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			list.add(mode.Chn);
			list.add(mode.Site);
			list.add(mode.Side);
			list.add(mode.Speaker);
			return list;
		}
		/**
		 * The payload is preset (4) + module (4) + channel mode (4) = 12 bytes, LEN 3; AnalChMode
		 * relies on this order by reading the channel bytes at 24.
		 */
		public static byte[] SeriChMode(DevMess dm,ProChMode mode,short funId)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			//包头
			list.addAll(Arrays.asList(Head));
			//BaseMode
			BaseMode db=dm.BaseMode.Clone();
			db.FunId=funId;
			ArrayList<Byte> basemd=SeriBaseMode(db);
			list.addAll(basemd);
			
			//Data
			ArrayList<Byte> datalist = new ArrayList<Byte>();
			
			ArrayList<Byte> ps=SeriPreset(mode.Preset);
			datalist.addAll(ps);
			ArrayList<Byte> md=SeriModule(mode.Module);
			datalist.addAll(md);
			ArrayList<Byte> gn=SeriChMode(mode.ChMode);
			datalist.addAll(gn);
			//LEN
			int len=datalist.size()/4;
			list.addAll(GetLenArr(len));
			//Data
			list.addAll(datalist);
			//crc
			ArrayList<Byte> crclist=calculateCRC(datalist, len);
			list.addAll(crclist);
			
			byte[] arr=ListTobyteArray(list);
			return arr;
		}
		/**
		 * A request frame with no payload: LEN and CRC are both zero, which matches calculateCRC
		 * for size 0, since the negated sum of 0 is 0. The frame is 20 bytes.
		 */
		public static byte[] SeriGetPreset(DevMess dm,short funId)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			//包头
			list.addAll(Arrays.asList(Head));
			//BaseMode
			BaseMode db=dm.BaseMode.Clone();
			db.FunId=funId;
			ArrayList<Byte> basemd=SeriBaseMode(db);
			list.addAll(basemd);
			//Data
			//LEN
			list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));
			//Data
			//crc
			list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));
			byte[] arr=ListTobyteArray(list);
			return arr;
		}
		
		
		/**
		 * The payload is pIndex as one little-endian word, LEN 1. With pIndex 2 the checksum is
		 * -(1 + 2) = 0xFFFFFFFD, sent as FD FF FF FF.
		 */
		public static  byte[] SeriCallPreset(DevMess dm,int pIndex,short funId)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			//包头
			list.addAll(Arrays.asList(Head));
			//BaseMode
			BaseMode db=dm.BaseMode.Clone();
			db.FunId=funId;
			ArrayList<Byte> basemd=SeriBaseMode(db);
			list.addAll(basemd);
			//Data
			ByteBuffer Indexbuf=ByteBuffer.allocate(4);
			Indexbuf.putInt(pIndex);
			byte[] bindex=Indexbuf.array();
			
			ArrayList<Byte> datalist = new ArrayList<Byte>();
			for (int i = bindex.length-1; i >=0; i--) {
				datalist.add(bindex[i]);
			}
			//LEN
			int len=datalist.size()/4;
			ArrayList<Byte> lenarr=GetLenArr(len);
			list.addAll(lenarr);
			//Data
			list.addAll(datalist);
			//crc
			ArrayList<Byte> crclist=calculateCRC(datalist, len);
			list.addAll(crclist);
			
			byte[] arr=ListTobyteArray(list);
			return arr;
		}
		/**
		 * The payload is Index then Mode, each a little-endian int, giving LEN 2; AnalInputConfig
		 * reads them back at 16 and 20.
		 */
		public static byte[] SeriInputConfig(DevMess dm,short funId,ProInputConfig incfg)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			//包头
			list.addAll(Arrays.asList(Head));
			//BaseMode
			BaseMode db=dm.BaseMode.Clone();
			db.FunId=funId;
			
			ArrayList<Byte> basemd=SeriBaseMode(db);
			list.addAll(basemd);
			//Data
			ByteBuffer Indexbuf=ByteBuffer.allocate(4);
			Indexbuf.putInt(incfg.Index);
			byte[] bindex=Indexbuf.array();
			
			ArrayList<Byte> datalist = new ArrayList<Byte>();
			for (int i = bindex.length-1; i >=0; i--) {
				datalist.add(bindex[i]);
			}
			Indexbuf=ByteBuffer.allocate(4);
			Indexbuf.putInt(incfg.Mode);
			bindex=Indexbuf.array();
			for (int i = bindex.length-1; i >=0; i--) {
				datalist.add(bindex[i]);
			}
			//LEN
			int len=datalist.size()/4;
			ArrayList<Byte> lenarr=GetLenArr(len);
			list.addAll(lenarr);
			//Data
			list.addAll(datalist);
			//crc
			ArrayList<Byte> crclist=calculateCRC(datalist, len);
			list.addAll(crclist);
			
			byte[] arr=ListTobyteArray(list);
			return arr;
		}
		/**
		 * Same empty-payload shape as SeriGetPreset; only funId distinguishes the two.
		 */
		public static byte[] SeriOnlineTest(DevMess dm,short funId)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			//包头
			list.addAll(Arrays.asList(Head));
			//BaseMode
			BaseMode db=dm.BaseMode.Clone();
			db.FunId=funId;
			
			ArrayList<Byte> basemd=SeriBaseMode(db);
			list.addAll(basemd);
			//Data
			//LEN
			list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));//0
			//Data
			//crc
			list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));//0
			byte[] arr=ListTobyteArray(list);
			return arr;
		}
		
		/**
		 * The payload is the index word plus a 32-byte name field, 36 bytes and LEN 9.
		 */
		public static byte[] SeriPresetName(DevMess dm,short funId,int pIndex)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			//包头
			list.addAll(Arrays.asList(Head));
			//BaseMode
			BaseMode db=dm.BaseMode.Clone();
			db.FunId=funId;
			
			ArrayList<Byte> basemd=SeriBaseMode(db);
			list.addAll(basemd);
			//Data
			
			ProPresetSave preset=new ProPresetSave();
			preset.Index=pIndex;
			// A fresh Java byte array is zero-filled, so the name bytes add nothing to the
			// checksum, which reduces to -(9 + pIndex).
			preset.bufName=new byte[32];
			//index
			ByteBuffer Indexbuf=ByteBuffer.allocate(4);
			Indexbuf.putInt(preset.Index);
			byte[] bindex=Indexbuf.array();
			
			ArrayList<Byte> datalist = new ArrayList<Byte>();
			for (int i = bindex.length-1; i >=0; i--) {
				datalist.add(bindex[i]);
			}
			//bufname
			for (int i = 0; i < preset.bufName.length; i++) {
				datalist.add(preset.bufName[i]);
			}
			
			//LEN
			int len=datalist.size()/4;
			ArrayList<Byte> lenarr=GetLenArr(len);
			list.addAll(lenarr);
			//Data
			list.addAll(datalist);
			//crc
			ArrayList<Byte> crclist=calculateCRC(datalist, len);
			list.addAll(crclist);
			
			byte[] arr=ListTobyteArray(list);
			return arr;
		}
	/**
	 * 协议 反序列化
	 */
			public static void AnalDevInfo(byte[] recdata,ProDevInf devinf)
			{
					// Payload fields start at 16: ProId 16..19, Address 20..21, Unused 22..23,
					// firmware bytes 24..26, year 28..29, month 30, day 31, serial words 32..39
					// and three id words 40..51, so recdata needs at least 52 bytes.
					int offset=16;
					ByteBuffer bbuf=ByteBuffer.allocate(4);
					byte[] barr=new byte[4];
					System.arraycopy(recdata, offset,barr, 0,4);
					barr=DataOpt.dataValueRollback(barr);
					bbuf.put(barr);
					bbuf.position(0);
					devinf.ProId=bbuf.getInt();
					//id
					ByteBuffer idbuf=ByteBuffer.allocate(2);
					byte[] bId=new byte[2];
					System.arraycopy(recdata, offset+=4,bId, 0,2);
					bId=DataOpt.dataValueRollback(bId);
					idbuf.put(bId);
					idbuf.position(0);
					devinf.Address=idbuf.getShort();
					//unused
					System.arraycopy(recdata, offset+=2,bId, 0,2);
					bId=DataOpt.dataValueRollback(bId);
					idbuf=ByteBuffer.allocate(2);
					idbuf.put(bId);
					idbuf.position(0);
					devinf.Unused=idbuf.getShort();
					//firmware
					Byte major=recdata[offset+=2];
					Byte minor=recdata[++offset];
					Byte revision=recdata[++offset];
					devinf.Firmware=major.toString()+"."+minor.toString()+"."+revision.toString();
					//date
					offset+=2;
					System.arraycopy(recdata, offset,bId, 0,2);
					bId=DataOpt.dataValueRollback(bId);
					idbuf=ByteBuffer.allocate(2);idbuf.put(bId);
					idbuf.position(0);
					Short  year=idbuf.getShort();
					Byte month=recdata[offset+=2];
					Byte day=recdata[++offset];
		
					// The date is rebuilt as text and parsed; on ParseException only the stack
					// trace is printed and devinf.FirDate keeps whatever value it already had.
					SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd");
					String date=year.toString()+"-"+month.toString()+"-"+day.toString();
			        try {
			        	devinf.FirDate = format.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
			       
					
					//ProductCode
					System.arraycopy(recdata, ++offset, barr, 0, 4);
					barr=DataOpt.dataValueRollback(barr);
					bbuf=ByteBuffer.allocate(4);
					bbuf.put(barr);
					bbuf.position(0);
					int sn1=bbuf.getInt();
					System.arraycopy(recdata, offset+=4, barr, 0, 4);
					barr=DataOpt.dataValueRollback(barr);
					bbuf=ByteBuffer.allocate(4);
					bbuf.put(barr);
					bbuf.position(0);
					int sn2=bbuf.getInt();
					// The serial is the decimal text of two ints placed end to end with no
					// separator, so 12 and 345 give "12345".
					devinf.DevSN=String.valueOf(sn1)+String.valueOf(sn2);
					//UID
					System.arraycopy(recdata, offset+=4, barr, 0, 4);
					barr=DataOpt.dataValueRollback(barr);
					bbuf=ByteBuffer.allocate(4);
					bbuf.put(barr);
					bbuf.position(0);
					int id1=bbuf.getInt();
					System.arraycopy(recdata, offset+=4, barr, 0, 4);
					barr=DataOpt.dataValueRollback(barr);
					bbuf=ByteBuffer.allocate(4);
					bbuf.put(barr);
					bbuf.position(0);
					int id2=bbuf.getInt();
					System.arraycopy(recdata, offset+=4, barr, 0, 4);
					barr=DataOpt.dataValueRollback(barr);
					bbuf=ByteBuffer.allocate(4);
					bbuf.put(barr);
					bbuf.position(0);
					int id3=bbuf.getInt();
					// The id is built the same way from three ints, again with no separator.
					devinf.McuId=String.valueOf(id1)+String.valueOf(id2)+String.valueOf(id3);
					
			}
			//按位拆分预设标志，第i位写入PresetFlag[i]
			public static void JudgeBits(int flagbit, DevMess dm)
			{
				// j is the mask 1, so each entry receives exactly one bit as 0 or 1: flagbit 0b101
				// gives PresetFlag[0]=1, [1]=0, [2]=1.
				int j = 1;
				for (int i = 0; i < dm.PresetFlag.length; i++)
				{
					int bit=flagbit>>i;
					int value=bit&j;
					dm.PresetFlag[i] = (byte)value;
				}
			}
			/**
			 * The payload holds the boot preset at 16..19 and a preset bit mask at 20..23, which
			 * JudgeBits spreads into dm.PresetFlag.
			 */
			public static void AnalPresetFlag(byte[] recdata,DevMess dm)
			{
				
				int offset=16;
				ByteBuffer bbuf=ByteBuffer.allocate(4);
				byte[] barr=new byte[4];
				System.arraycopy(recdata, offset,barr, 0,4);
				barr=DataOpt.dataValueRollback(barr);
				bbuf.put(barr);
				bbuf.position(0);
				dm.setBootPreset(bbuf.getInt());
				barr=new byte[4];
				System.arraycopy(recdata, offset+=4, barr, 0, 4);
				bbuf=ByteBuffer.allocate(4);
				barr=DataOpt.dataValueRollback(barr);
				bbuf.put(barr);
				bbuf.position(0);
				int flag=bbuf.getInt();
				JudgeBits(flag, dm);
			}
			public static void AnalPresetName(byte[] recdata,ProPresetSave preset)
			{		
					// The index is at 16..19 and the 32-byte name is copied raw from 20..51, so
					// recdata must be at least 52 bytes.
					int offset=16;
					ByteBuffer bbuf=ByteBuffer.allocate(4);
					byte[] barr=new byte[4];
					System.arraycopy(recdata, offset,barr, 0,4);
					barr=DataOpt.dataValueRollback(barr);
					bbuf.put(barr);
					bbuf.position(0);
					preset.Index=bbuf.getInt();
					//name
					barr=new byte[32];
					System.arraycopy(recdata, offset+=4, barr, 0, 32);
					preset.bufName=barr;
			}
			/**
			 * 解析 xxx.Index、xxx.Mode
			 * @param recdata
			 * @param incfg
			 */
			public static void AnalInputConfig(byte[] recdata,ProInputConfig incfg)
			{
						// Index at 16..19 and Mode at 20..23, the order written by
						// SeriInputConfig.
						int offset=16;
						ByteBuffer bbuf=ByteBuffer.allocate(4);
						byte[] barr=new byte[4];
						System.arraycopy(recdata, offset,barr, 0,4);
						barr=DataOpt.dataValueRollback(barr);
						bbuf.put(barr);
						bbuf.position(0);
						incfg.Index=bbuf.getInt();
						System.arraycopy(recdata, offset+=4, barr, 0, 4);
						bbuf=ByteBuffer.allocate(4);
						barr=DataOpt.dataValueRollback(barr);
						bbuf.put(barr);
						bbuf.position(0);
						incfg.Mode=bbuf.getInt();
			}
			/**
			 * 解析应答错误码
			 * @param recdata
			 * @param ack
			 */
			public static void AnalAck(byte[] recdata,ProAck ack)
			{
				// The error code is the first payload word, bytes 16..19.
				int offset=16;
				ByteBuffer bbuf=ByteBuffer.allocate(4);
				byte[] barr=new byte[4];
				System.arraycopy(recdata, offset,barr, 0,4);
				barr=DataOpt.dataValueRollback(barr);
				bbuf.put(barr);
				bbuf.position(0);
				ack.Err=bbuf.getInt();
			}
			public static void AnalInputMode(byte[] recdata,ProInputMode mode)
			{
				
				// Starts at 20 because the 4-byte module block written by SeriInputMode comes
				// first.
				int offset=20;
				ByteBuffer bbuf=ByteBuffer.allocate(4);
				byte[] barr=new byte[4];
				System.arraycopy(recdata, offset, barr, 0, 4);
				barr=DataOpt.dataValueRollback(barr);
				bbuf.put(barr);
				bbuf.position(0);
				mode.InMode.Mode=bbuf.getInt();
			}
			public static void AnalChMode(byte[] data,ProChMode mode)
			{
				// Skips the preset (16..19) and module (20..23) blocks written by SeriChMode; the
				// four channel bytes are 24..27.
				int offset=24;
			
				mode.ChMode.Chn=data[offset];
				mode.ChMode.Site=data[++offset];
				mode.ChMode.Side=data[++offset];
				mode.ChMode.Speaker=data[++offset];
			}
			/**
			 * Builds a frame without any device: ProId and Addr are -1, so header bytes 4..9 are
			 * all 0xFF, and it carries an empty payload with zero LEN and CRC.
			 */
			public static byte[] SeriBroadcast(short funId)
			{
				ArrayList<Byte> list = new ArrayList<Byte>();
				//包头
				list.addAll(Arrays.asList(Head));
				//BaseMode
				BaseMode db=new BaseMode();
				db.Addr=(short)-1;
				db.ProId=-1;
				db.FunId=funId;
				
				ArrayList<Byte> basemd=SeriBaseMode(db);
				list.addAll(basemd);
				
				//Data
				//LEN
				list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));//0
				//Data
				//crc
				list.addAll(Arrays.asList(new Byte[]{0,0,0,0}));//0
				
				
				byte[] arr=ListTobyteArray(list);
				return arr;
			}
			public static byte[] SeriInputMode(DevMess dm,int pIndex,short funId){
				ArrayList<Byte> list = new ArrayList<Byte>();
				  
				  //头
				  list.addAll(Arrays.asList(Head));
					//BaseMode
				  BaseMode db=dm.BaseMode.Clone();
				  db.FunId=funId;
					ArrayList<Byte> basemd=SeriBaseMode(db);
					list.addAll(basemd);
				  
				  
				  ArrayList<Byte> datalist = new ArrayList<Byte>();

				  // The payload is the input-mode module block followed by the mode int low byte
				  // first, 8 bytes and LEN 2.
				  ArrayList<Byte> md=SeriModule(dm.InputMode.Module);
				  datalist.addAll(md);

				  ByteBuffer buf=ByteBuffer.allocate(4);
				  buf.putInt(dm.InputMode.InMode.Mode);
				  byte[] barr=buf.array();
				  
				  for (int i = barr.length-1; i >=0; i--) {
					  datalist.add(barr[i]);
				  }
					//LEN
					int len=datalist.size()/4;
					ArrayList<Byte> lenarr=GetLenArr(len);
					list.addAll(lenarr);
					//Data
					list.addAll(datalist);
					//crc
					ArrayList<Byte> crclist=calculateCRC(datalist, len);
					list.addAll(crclist);
					
					byte[] arr=ListTobyteArray(list);
					return arr;
			}
		/******Tool Fun********/
		public static ArrayList<Byte> calculateCRC(ArrayList<Byte> frame,int size)
		{
			int checksum = size;
			for (int i = 0; i < size*4; i+=4)
			{
				// Assembles the word low byte first, mirroring how the serializers reverse
				// ByteBuffer output; & 0xff stops sign extension of negative bytes.
				int buf=((frame.get(i+3)&0xff)<<24)+((frame.get(i+2)&0xff)<<16)+((frame.get(i+1)&0xff)<<8)+(frame.get(i)&0xff);
				checksum +=buf;
			}
			checksum = -checksum;
			ArrayList<Byte> list = new ArrayList<Byte>();
			ByteBuffer crcbuf=ByteBuffer.allocate(4);
			crcbuf.putInt(checksum);
			byte[] crc=crcbuf.array();
			for (int i = crc.length-1; i >=0; i--) {
				list.add(crc[i]);
			}
			return list;
		}
		/**
		 * Each byte becomes two uppercase hex digits plus a space, so {0x1A, 0x05} gives "1A 05 "
		 * with a trailing space; an empty array gives "".
		 */
		public static String bytes2HexString(byte[] b) {  
		    String ret = "";  
		    StringBuffer result=new StringBuffer();
		    for (int i = 0; i < b.length; i++) {  
		      String hex = Integer.toHexString(b[i] & 0xFF);  
		      // Integer.toHexString drops leading zeros, so values below 0x10 need the padding 0.
		      if (hex.length() == 1) {  
		        hex = '0' + hex;  
		      }  
		      result.append(hex.toUpperCase()+" ");
		    }  
		    ret = result.toString();
		    return ret;  
		  }

		/**
		 * Returns the word count low byte first: 3 gives 03 00 00 00.
		 */
		private static ArrayList<Byte> GetLenArr(int len)
		{
			ArrayList<Byte> list = new ArrayList<Byte>();
			ByteBuffer lenbuf=ByteBuffer.allocate(4);
			lenbuf.putInt(len);
			byte[] blen=lenbuf.array();
			for (int i = blen.length-1; i >=0; i--) {
				list.add(blen[i]);
			}
			return list;
		}

		/**
		 * Unboxes each Byte into a primitive array of the same length and order.
		 */
		private static byte[] ListTobyteArray(ArrayList<Byte> list)
		{
			byte[] arr=new byte[list.size()];
			for (int i = 0; i < list.size(); i++) {
				arr[i]=list.get(i);
			}
			return arr;
		}
		/* 
		 * 将int转为高字节在前，低字节在后的byte数组
		 */  
		private static byte[] intToByteArray(int value) {  
		    byte[] b = new byte[4];  
		    byte b1,b2,b3,b4;  
		    b1= (byte) (value>>24&0xff);  
		    b2= (byte) (value>>16);  
		    b3= (byte) (value>>8);  
		    b4= (byte) value;  
		    b[0]=(byte)((b1)&0xff);
		    b[1]=(byte)((b2)&0xff);  
		     b[2]=(byte)((b3)&0xff);  
		     b[3]=(byte)((b4)&0xff);  
		    return b;  
		}  
}
