/*
 * Holds a preset slot index and its name as raw bytes; GetName turns those bytes into text.
 */
package com.obsarel.dsp;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class ProPresetSave   implements Serializable {
	private static final long serialVersionUID = 8226897720938695421L;
	
	/**预存索引号*/
	public int Index;
	
	/**预存名称*/
      public byte[] bufName;

      /**
       * Decodes bytes up to the first zero as UTF-8, e.g. {0x41,0x42,0,0x43} gives "AB"; a null
       * buffer gives an empty string.
       */
      public String GetName(){
          String str="";

          try {
              if(bufName!=null) {
                  int offset = searchByte(bufName,(byte)0);
                  // no terminator: the name fills the whole buffer
                  if(offset<0) {
                      offset = bufName.length;
                  }
                  str=new String(bufName,0,offset,"UTF-8");
              }
          }catch(UnsupportedEncodingException e){
            e.printStackTrace();
          }
          return str;
      }

      /**
       * Linear scan returning the first index holding value, or -1 when none does.
       */
      private int searchByte(byte[] data, byte value)  {
        int size=data.length;
          for(int i=0; i<size; i++) {
              if(data[i]==value) {
                  return i;
              }
          }
          return -1;
      }
}
