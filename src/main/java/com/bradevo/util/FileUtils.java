/*
 * Copies files and reports success as a boolean instead of throwing. copyFile opens the source and
 * passes its stream to copyStream, which recreates the destination, copies in 4 KB blocks and
 * forces the data to disk before closing.
 */
package com.bradevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public final class FileUtils {
	private static final Pattern FILE_NAME_PATTERN = Pattern.compile("[\\w%+,./=_-]+");

	public static boolean copyFile(String srcFile, String destFile) {
		return copyFile(new File(srcFile), new File(destFile));
	}

	/**
	 * Any IOException, including a missing source, yields false, and the input stream is closed on
	 * every path once it has opened.
	 */
	private static boolean copyFile(File src, File dest) {
		boolean bSuccess;
		try {
			InputStream in = new FileInputStream(src);
			try {
				bSuccess = copyStream(in, dest);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			bSuccess = false;
		}
		return bSuccess;
	}

	private static boolean copyStream(InputStream in, File dest) {
		boolean bSuccess = false;
        try {
            if (dest.exists()) {
                dest.delete();
            }
            FileOutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.flush();
                try {
                    // A failed sync is ignored, but an IOException from flush or close still
                    // reaches the outer catch, so the copy reports false.
                    out.getFD().sync();
                } catch (IOException e) {
                }
                out.close();
            }
            bSuccess = true;
        } catch (IOException e) {
        }
        return bSuccess;
	}
	
}
