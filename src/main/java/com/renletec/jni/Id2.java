/*
 * Loads the native library mbcr when the class initialises and declares its native Wlt2Bmp method.
 */
package com.renletec.jni;

public class Id2 {

	static {
        try { 
        	System.loadLibrary("mbcr");
       } catch(Exception e) {
            System.out.print("wlt lib load failed!" + e.toString());
        }
    }

    //文件位图字节转换，产生bmp文件
	public native boolean Wlt2Bmp(byte[] wltbuf, byte[] bmpbuf);
    
}
