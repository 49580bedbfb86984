/*
 * Writes log text to a file that is truncated when the object is built, flushing after every
 * append.
 */
package com.dalmetro.android.videoservices;

import java.io.FileWriter;
import java.io.IOException;

public class FileLog {
	
	private FileWriter fw = null;
	
	public FileLog(String logPath) throws IOException {
		fw = new FileWriter(logPath);
	}
	
	public void log(String s) throws IOException {
		fw.append(s);
		fw.flush();
	}
}
