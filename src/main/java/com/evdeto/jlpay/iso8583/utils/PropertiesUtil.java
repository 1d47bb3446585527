package com.evdeto.jlpay.iso8583.utils;

import com.evdeto.jlpay.entity.FinalConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Terminal parameters kept in a properties file in the app folder (FinalConstant.JLPAY_PATH); until
 * that file exists, the defaults shipped in the app's assets of the same name are read.
 */
public class PropertiesUtil {

	private static File file;
	private static Properties props = new Properties();

	public PropertiesUtil(String fileName) {
		file = new File(FinalConstant.JLPAY_PATH, fileName);
		props = new Properties();
		try {
			InputStream in = file.exists() ? new FileInputStream(file)
					: PropertiesUtil.class.getResourceAsStream("/assets/" + fileName);
			if (in != null) {
				props.load(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 无此键时返回 null
	public static String getValue(String key) {
		return props.getProperty(key);
	}

	// value 为 null 时不写
	public static void WriteValue(String key, String value) {
		if (value == null) {
			return;
		}
		props.setProperty(key, value);
		try {
			setOutputDir(file.getParent());
			OutputStream out = new FileOutputStream(file);
			props.store(out, null);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 目录不存在时创建
	public static boolean setOutputDir(String dir) {
		File f = new File(dir);
		return f.isDirectory() || f.mkdirs();
	}
}
