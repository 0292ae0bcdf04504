/*
 * Resolves the crash folder once, at class load, as the cache path plus "/crash", and creates it
 * on every getCrashDir call.
 */
package com.cynotro.common.debug;

import com.cynotro.common.util.CachePathUtil;
import com.cynotro.common.util.FileUtil;

/**
 * crash report directory 
 */
public class CrashDirectory {
	
	public  static final boolean ENABLED = true;

	private static final String CRASH_DIR = CachePathUtil.getCachePath()+"/crash";
	
	public static String getCrashDir(){
		String logDir = CRASH_DIR;
		FileUtil.ensureDirectory(logDir);
		return logDir;
	}
}
