package com.hg.yunjingmatou.help;

import java.io.File;
import java.util.Locale;

/** Size and cleaning of cache folders. */
public class DataCleanManager {

	/** Total size of the file or folder, as text such as "0B", "12.0KB", "1.2MB". */
	public static String getCacheSize(File file) {
		double size = getFolderSize(file);
		String[] units = { "B", "KB", "MB", "GB" };
		int u = 0;
		while (size >= 1024 && u < units.length - 1) {
			size /= 1024;
			u++;
		}
		if (u == 0) {
			return (long) size + units[0];
		}
		return String.format(Locale.US, "%.1f", size) + units[u];
	}

	/** Deletes everything inside the folder (the folder itself stays). */
	public static void cleanCustomCache(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}
