/*
 * Stand-in for the BPM platform's file helper.
 */
package com.actionsoft.bpms.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UtilFile extends File {

	public UtilFile(String path) {
		super(path);
	}

	public static void copyFile(File source, File target) throws IOException {
		target.getParentFile().mkdirs();
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Zips the files of the folder dir into zip, leaving the zip itself out. */
	public static void zipCompress(String dir, File zip) throws IOException {
		File[] files = new File(dir).listFiles(File::isFile);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File file : files) {
				if (file.getCanonicalPath().equals(zip.getCanonicalPath())) {
					continue;
				}
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
	}
}
