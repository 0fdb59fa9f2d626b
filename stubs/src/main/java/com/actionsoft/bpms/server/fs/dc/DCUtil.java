/*
 * Stand-in for the BPM platform's DC file access: files are stored as they are, so decrypting
 * is opening.
 */
package com.actionsoft.bpms.server.fs.dc;

import com.actionsoft.bpms.server.fs.DCContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DCUtil {

	/** The stored file, or null (with the context's message set) when it is missing. */
	public static InputStream decryptFile(DCContext dc) throws IOException {
		File file = new File(dc.getFilePath());
		if (!file.isFile()) {
			dc.setDCMessage(new DCContext.DCMessage("文件不存在: " + dc.getFileName()));
			return null;
		}
		return new FileInputStream(file);
	}
}
