/*
 * Small UTF-8 file helpers for checking, deleting, reading and writing whole files; read and write
 * turn IOException into RuntimeException, so callers handle no checked exceptions.
 */
package com.lb.cycs360.auto.app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件读写
 */
public class FileUtils {

	public static boolean isFileExist(String filePath) {
		File file = new File(filePath);
		return file.exists() && file.isFile();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * 读取文件, 行间以换行相接; 文件不存在时返回 null
	 */
	public static StringBuilder readFile(String filePath) {
		File file = new File(filePath);
		// A missing path or a directory gives null, while an existing empty file gives an empty
		// builder.
		if (!file.isFile()) {
			return null;
		}
		StringBuilder content = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// The separator goes only between lines and never at the end: lines a and b
					// give a, then \r\n, then b.
					if (content.length() > 0) {
						content.append("\r\n");
					}
					content.append(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		}
		return content;
	}

	/**
	 * 写入文件, 需要时创建上级目录
	 */
	public static boolean writeFile(String filePath, String content, boolean append) {
		File file = new File(filePath);
		// The mkdirs result is ignored; if the directory can't be made, opening the stream below
		// fails and throws.
		file.getParentFile().mkdirs();
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
			try {
				writer.write(content);
			} finally {
				writer.close();
			}
			// Every path that does not throw returns true; append false replaces the file's
			// content.
			return true;
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		}
	}
}
