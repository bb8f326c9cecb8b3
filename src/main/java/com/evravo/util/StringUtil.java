/*
 * Reads an input stream to its end in 4 KB chunks and closes it. It decodes the bytes as UTF-8
 * only at the end, so a multibyte character split across two chunks stays intact.
 */
package com.evravo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	/**
	 * 读取整个流为UTF-8文本
	 */
	public static String getFromStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
