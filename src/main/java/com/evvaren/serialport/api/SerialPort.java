/*
 * Holds the file descriptor of a serial device, with opening and closing done in native code from
 * a library loaded when the class is first initialized.
 */
package com.evvaren.serialport.api;

import com.evvaren.reader.api.log.LogManager;

import java.io.FileDescriptor;

public class SerialPort {

	private FileDescriptor mFd;

	static {
		try {
			System.loadLibrary("evvaren_serial_port");
		} catch (Exception e) {
			LogManager.e("cardreader", "load evvaren_serial_port library fail! " + e.toString());
		}
	}

	public SerialPort() {

	}

	public void setmFd(FileDescriptor mFd) {
		this.mFd = mFd;
	}

	public FileDescriptor getmFd() {
		return mFd;
	}

	// JNI interface

	public native FileDescriptor open(String path, int baudrate, int flags);

	public native void close();
}
