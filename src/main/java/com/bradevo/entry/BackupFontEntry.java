/*
 * Describes one font backup: a meta file holding a serialized long timestamp, plus sibling files
 * whose names swap "meta.bak" for "en.ttf", "zh.ttf" or "etc.xml". loadInfo derives every path
 * from metaPath and fills name and size, saveTimestamp writes the meta file, loadTypeface opens
 * the font, and deleteFiles removes the set and broadcasts a change.
 */
package com.bradevo.entry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.bradevo.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;

/**
 * 备份字体信息
 * 
 */
public final class BackupFontEntry extends EntryBase {

	/**
	 * 时间戳信息文件路径
	 */
	public String metaPath;

	/**
	 * 创建时间
	 */
	public long timestamp;

	/**
	 * 英文TTF文件路径
	 */
	public String englishFontPath;

	/**
	 * 中文TTF文件路径
	 */
	public String chineseFontPath;

	/**
	 * XML配置文件路径
	 */
	public String configPath;

	public BackupFontEntry() {
	}

	public BackupFontEntry(String metaPath) {
		this.metaPath = metaPath;
	}

	/**
	 * 删除所有文件
	 */
	public final void deleteFiles(Context context) {
		// englishFontPath must already be set, normally by loadInfo, before this runs; the
		// "rcr.ttf" sibling beside it is removed too.
		new File(metaPath).delete();
		new File(englishFontPath).delete();
		new File(englishFontPath.replace("en.ttf", "rcr.ttf")).delete();
		
		if (chineseFontPath != null) new File(chineseFontPath).delete();
		// The extra "zhn.ttf" copy is only deleted on devices whose brand AppUtils.isDeviceBrand
		// matches.
		if (chineseFontPath != null && AppUtils.isDeviceBrand("vivo")) new File(chineseFontPath.replace("zh.ttf", "zhn.ttf")).delete();
		if (configPath != null) new File(configPath).delete();

		Intent intent = new Intent("com.bradevo.collector.BackupFontCollector.ACTION_ENTRY_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * 保存时间信息
	 */
	public final void saveTimestamp(final String filepath) {
		FileOutputStream fos = null;
		ObjectOutputStream outputStream = null;
		try {
			fos = new FileOutputStream(filepath);
			outputStream = new ObjectOutputStream(fos);
			// The value is written with ObjectOutputStream, so it is read back with
			// ObjectInputStream.readLong in loadInfo; write failures are dropped without notice.
			outputStream.writeLong(timestamp);
		} catch (Exception e) {
			// Ignore...
		} finally {
			try {
				if (outputStream != null) outputStream.close();
				if (fos != null) fos.close();
			} catch (Exception e) {
				// Ignore...
			}
		}
	}

	/**
	 * 装载字体
	 */
	public final Typeface loadTypeface() {
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromFile(chineseFontPath != null ? chineseFontPath : englishFontPath);
		} catch (Exception e) {
			// Ignore...
		}

		return typeface;
	}

	/**
	 * 读取字体信息
	 */
	public final boolean loadInfo() {
		boolean ret = true;

		FileInputStream fis = null;
		ObjectInputStream inputStream = null;
		try {
			fis = new FileInputStream(metaPath);
			inputStream = new ObjectInputStream(fis);
			// If the meta file is missing or unreadable, timestamp keeps its previous value (0 for
			// a fresh entry) and loading carries on.
			timestamp = inputStream.readLong();
		} catch (Exception e) {
			// Ignore...
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (fis != null) fis.close();
			} catch (Exception e) {
				// Ignore...
			}
		}

		if (ret) {
			// 名称为格式化后的备份时间
			name = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(timestamp);
		}

		if (ret) {
			// 英文字体是必备的
			englishFontPath = metaPath.replace("meta.bak", "en.ttf");
			// For example, /b/1/meta.bak gives /b/1/en.ttf; if that file is absent, loadInfo
			// returns false and the optional files are not examined.
			File f = new File(englishFontPath);
			if (f.exists()) {
				size = f.length();
			} else {
				ret = false;
			}
		}

		if (ret) {
			// 中文字体是可选的
			chineseFontPath = metaPath.replace("meta.bak", "zh.ttf");
			File f = new File(chineseFontPath);
			if (!f.exists()) chineseFontPath = null;
			// File.length is 0 for a missing file, so an absent optional file adds nothing to
			// size.
			size += f.length();
		}

		if (ret) {
			// XML配置文件也是可选的
			configPath = metaPath.replace("meta.bak", "etc.xml");
			File f = new File(configPath);
			if (!f.exists()) configPath = null;
			size += f.length();
		}

		return ret;
	}
}
