/*
 * Reads a whole text file into one string and writes a byte array to a file given as a directory
 * plus a file name, either appending to it or replacing it. Every method catches all exceptions
 * and reports failure through its return value, null or false, instead of throwing.
 */
package mobi.norbenia.android.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class LocalIOTools {
	
	/**
	 * 读取文件字符串
	 * @param sPath 文件路径
	 * @return 文件路径不存在，返回null
	 */
	public static String LoadFromFile(String sPath) {
		StringBuffer sbOutBuf = new StringBuffer();
		String sReadedTxt =null;
		try {
			File fhd = new File(sPath);
			try (BufferedReader bufread = new BufferedReader(new FileReader(fhd))) {
				while(true){
					String read = bufread.readLine();
					if(read!=null) {
						// readLine strips line terminators and nothing is put back, so a file
						// holding the lines "ab" and "cd" is returned as "abcd".
						sbOutBuf.append(read);
					}else{
						break;
					}
				}
			}
			sReadedTxt = sbOutBuf.toString();
		} catch (Exception e) {
			// sReadedTxt is set only after the whole file has been read, so a failure part way
			// through returns null, not partial text.
			return sReadedTxt;
		}
		return sReadedTxt;
	}
	
	/**
	 * 追加字符串
	 * @param sPath 保存路径
	 * @param sFile 文件名
	 * @param bData 追加内容
	 * @return 路径不存在或者发生异常，返回false
	 */
	public static boolean appendByte2File(String sPath ,String sFile,byte[] bData) {
		boolean bReturn = false;
		try {
			File fhd = new File(sPath);
			if(fhd.exists() || fhd.mkdirs()) {
				File fhd1 = new File( sPath + "/" +  sFile);
				if(fhd1.exists() || fhd1.createNewFile()) {
					// The true flag opens the file in append mode, so existing bytes are kept and
					// bData is written after them.
					try (FileOutputStream fso = new FileOutputStream(fhd1 , true)) {
						fso.write(bData);
					}
					bReturn = true;
				}
			}
		} catch (Exception e) {
			bReturn = false;
		}
		return bReturn;
	}
	
	/**
	 * 覆盖字符串
	 * @param sPath 保存路径
	 * @param sFile 文件名
	 * @param bData 写入内容
	 * @return 路径不存在或者发生异常，返回false
	 */
	public static boolean coverByte2File(String sPath ,String sFile,byte[] bData) {
		boolean bReturn = false;
		try {
			File fhd = new File(sPath);
			if(fhd.exists() || fhd.mkdirs()) {
				File fhd1 = new File( sPath + "/" +  sFile);
				if(fhd1.exists()){
					fhd1.delete();
				}
				try (FileOutputStream fso = new FileOutputStream(fhd1)) {
					fso.write(bData);
				}
				bReturn = true;
			}
		} catch (Exception e) {
			bReturn = false;
			System.out.println(e.getMessage());
		}
		return bReturn;
	}

}
