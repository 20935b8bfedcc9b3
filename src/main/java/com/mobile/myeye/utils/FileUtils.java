/*
 * Whole-file helpers: a static byte writer that creates parent folders, and instance wrappers that
 * read all bytes of a path or write a string through it as UTF-8.
 */
package com.mobile.myeye.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads and writes whole files. */
public class FileUtils {

	/** Writes the bytes to path (its folder is made); false when that fails. */
	public static boolean byteToFile(byte[] data, String path) {
		if (data == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Replaces any existing file. A folder that could not be made shows up here as an
		// IOException, and the method returns false.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public byte[] readSDFile(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	public void writeSDFile(String path, String content) throws IOException {
		// Turns the false result into an exception, so callers handle a single failure path.
		if (!byteToFile(content.getBytes(StandardCharsets.UTF_8), path)) {
			throw new IOException("cannot write " + path);
		}
	}
}
