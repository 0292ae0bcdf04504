/*
 * Resolves the log folder once, at class load, as the cache path plus "/log", and creates it on
 * every getLogDir call.
 */
package com.cynotro.common.debug;

import com.cynotro.common.util.CachePathUtil;
import com.cynotro.common.util.FileUtil;

/**
 * log file directory 
 */
public class LogDirectory {
	
	/**
	 * Mutable; Logger checks it to decide whether most of its output happens.
	 */
	public  static boolean ENABLED = true;

	private static final String LOG_DIR = CachePathUtil.getCachePath()+"/log";
	
	public static String getLogDir(){
		String logDir = LOG_DIR;
		FileUtil.ensureDirectory(logDir);
		return logDir;
	}
}
