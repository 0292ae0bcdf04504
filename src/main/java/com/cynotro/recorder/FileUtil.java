/*
 * Small file helpers: writeFile writes a string to a path, replacing or appending, and prints any
 * IOException instead of throwing it; deleteFile returns false for an empty path or a path that is
 * not an existing regular file.
 */
package com.cynotro.recorder;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
	
	public static void writeFile(String path, String content, boolean isAppend) {
		FileWriter fw = null;
		try {
			fw = new FileWriter(path, isAppend);
			fw.write(content);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 删除一个文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 返回是否删除成功
	 */
	public static boolean deleteFile(String filePath) {
		boolean ret = false;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				ret = file.delete();
			}
		}
		return ret;
	}
}
