package com.zallenor.utils;

import java.io.File;

/**
 * Collection of {@link File} related utilities.
 * 
 */
public class FileUtils {
	/**
	 * Creates the parent directory of <code>file</code>, with any missing
	 * ancestors, when it does not exist yet. A file without a parent is left
	 * as it is.
	 */
	public static void ensureParentDir(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
