/*
 * Byte-level helpers for the device protocol: a 32-bit word-sum checksum, big-endian encoding of
 * ints and floats, byte-order reversal, and decoding of four little-endian bytes into a float or
 * an int. Every method is static and keeps no state. calculateCRC passes its sum to
 * intToByteArray, and BackByteToInt relies on dataValueRollback.
 */
package com.obsarel.ble;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DataOpt {

    /**
     * Sums wordCount little-endian 32-bit words from the start of frame, seeded with the word
     * count, and returns the two's-complement negation big-endian; frame needs at least
     * wordCount*4 bytes.
     */
    public static byte[] calculateCRC(byte[] frame, int wordCount)  {
        int checksum=wordCount;
        int _Len = wordCount*4;
        for (int i = 0; i < _Len; i +=4)
        {

            int buf = (frame[i + 3] & 0xff) << 24;
            buf += (frame[i + 2] & 0xff) << 16;
            buf += (frame[i + 1] & 0xff) << 8;
            buf += (frame[i] & 0xff);
            checksum += buf;
        }

        // Two's-complement negation means the stored word plus the data sum wraps to zero; e.g.
        // wordCount 1 with word 0x00000005 gives sum 6, negated 0xFFFFFFFA, returned as FF FF FF
        // FA.
        checksum = (~checksum) + 1;
        return intToByteArray(checksum);
    }

    /**
     * Same sum as calculateCRC but over the words after the 16-byte header; data must hold 16 +
     * wordCount*4 bytes.
     */
    public static int VerifyCheckSum(byte[] data,int wordCount) {
        int checksum=wordCount;
        int _Len = wordCount*4;
        byte[] temp =new byte[_Len];
        // payload starts after the 16-byte header
        System.arraycopy(data, 16, temp, 0, _Len);
        int buf = 0x00000000;

        for (int i = 0; i < _Len; i +=4)
        {

            buf = (temp[i + 3] & 0xff) << 24;
            buf += (temp[i + 2] & 0xff) << 16;
            buf += (temp[i + 1] & 0xff) << 8;
            buf += (temp[i] & 0xff);
            checksum += buf;
        }

        // Unlike calculateCRC, the value comes back as an int rather than bytes, so callers
        // compare it numerically.
        checksum = (~checksum) + 1;

        return  checksum;
    }
    /**
     * Writes most significant byte first, e.g. 0x01020304 becomes {01,02,03,04}; the byte cast
     * keeps only the low 8 bits, so only the first shift needs a mask.
     */
    public static byte[] intToByteArray(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) (i >> 24 & 0xff);
        b[1] = (byte) (i >> 16);
        b[2] = (byte) (i >> 8);
        b[3] = (byte) i;

        return b;
    }


    /**
     * ByteBuffer defaults to big-endian, so the result is the IEEE 754 bits with the sign and
     * exponent byte first.
     */
    public static  byte[] floatToBytes(float buffer) {
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.putFloat(buffer);
        return bbuf.array();
    }
    public  static String removeAllSpace(String str) {
        return str.replace(" ", "");
    }
    /**
     * Returns a new array holding the bytes in reverse order; an empty input gives an empty array.
     */
    public static  byte[] dataValueRollback(byte[] data) {

        ArrayList<Byte> al = new ArrayList<Byte>();
        for (int i = data.length - 1; i >= 0; i--) {
            al.add(data[i]);
        }
        byte buffer[] = new byte[al.size()];
        for (int i = 0; i <= buffer.length - 1; i++) {
            buffer[i] = al.get(i);
        }
        return buffer;
    }

    /**
     * Reads b[index..index+3] as a little-endian int; each mask after an OR clears the
     * sign-extension bits of the byte just shifted in, and the top byte needs no mask.
     */
    public static    float byteTofloat (byte[] b, int index) {
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }
    /**
     * Decodes exactly like byteTofloat.
     */
    public static    float BackByteTofloat (byte[] b, int index) {
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }
    /**
     * Reversing the whole array and reading its first four bytes big-endian yields the last four
     * bytes of b read little-endian; e.g. {01,02,03,04} becomes 0x04030201. b needs at least four
     * bytes.
     */
    public static int BackByteToInt(byte[] b,int index){
        byte[] bs =DataOpt.dataValueRollback(b);
        int num = 0;
        int i = 0;
        for(i = 0;i < 4;i++){
            num <<= 8;
            int temp = bs[i] & 0xff;
            num |= temp;
        }
        return  num;

    }

}
