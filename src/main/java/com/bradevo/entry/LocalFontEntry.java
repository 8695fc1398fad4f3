/*
 * Represents a font packaged as a local APK. loadInfo checks the APK, extracts its assets/fonts
 * zh.ttf and en.ttf entries beside it as cache files, and sets the name from the packaged XML
 * display name or else from the TTF's internal name. loadTypeface and deleteFiles then work on
 * those cached files. The cache paths come from apkPath by string replacement, so they are the
 * same on every call.
 */
package com.bradevo.entry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.bradevo.util.TrueTypeNameReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 本地APK字体信息
 * 
 */
public class LocalFontEntry extends EntryBase {

	public static final String TAG = LocalFontEntry.class.getSimpleName();

	/**
	 * 本地APK文件
	 */
	public final String apkPath;

	/**
	 * APK修改时间
	 */
	public long lastModified;

	public LocalFontEntry(final String apkPath) {
		this.apkPath = apkPath;
	}

	/**
	 * 获取中文字体库路径
	 */
	public final String getChineseFontPath() {
		// Every ".apk" in the path is replaced; for example, /fonts/abc.apk gives
		// /fonts/abc_zh.ttf.
		return apkPath.replace(".apk", "_zh.ttf");
	}

	/**
	 * 获取英文字体库路径
	 */
	public final String getEnglishFontPath() {
		return apkPath.replace(".apk", "_en.ttf");
	}

	/**
	 * 将ZIP文件中的某一压缩实体复制到文件
	 */
	private static void copyEntry(final ZipFile zipFile, final String entryName, final File dstFile) throws Exception {
		// An entry absent from the APK is skipped without creating dstFile, so the cached file
		// then does not exist.
		final ZipEntry zipEntry = zipFile.getEntry(entryName);
		if (zipEntry != null) {
			InputStream is = zipFile.getInputStream(zipEntry);
			FileOutputStream fos = new FileOutputStream(dstFile);
			try {
				byte[] buffer = new byte[1024];
				int readLen;
				while ((readLen = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readLen);
				}
			} catch (final Exception e) {
				// A partly written font is removed, so that the next load extracts it again.
				dstFile.delete();
				throw e;
			} finally {
				is.close();
				fos.close();
			}
		}
	}

	/**
	 * 读取字体XML中的字体显示名称（优先中文）
	 */
	private static String readDisplayName(final ZipFile zipFile) {
		try {
			final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// Prefers the Chinese XML and falls back to the English one; any failure, including
			// neither being present, yields null.
			ZipEntry zipEntry = zipFile.getEntry("assets/xml/zh.xml");
			if (zipEntry == null) zipEntry = zipFile.getEntry("assets/xml/en.xml");
			final InputStream is = zipFile.getInputStream(zipEntry);
			final Document doc = docBuilder.parse(is);
			final Element node = doc.getDocumentElement();

			return node.getAttribute("displayname");
		} catch (final Exception e) {
			// Ignore...
		}

		return null;
	}

	/**
	 * 获取字体文件对应的字体内部名称
	 */
	private String readFontName() {
		String fontName = "unknown";

		final TrueTypeNameReader reader = new TrueTypeNameReader();
		try {
			// Only the Chinese cache file is read, so "unknown" is returned whenever that file
			// cannot be loaded.
			reader.load(getChineseFontPath());
			fontName = reader.getFontName();
		} catch (final IOException e) {
			// Ignore...
		}

		return fontName;
	}

	/**
	 * 文件装载
	 */
	public final boolean loadInfo() {
		// Returns false only when the APK file is missing; extraction or naming failures are
		// logged and still return true.
		boolean ret = true;

		final File f = new File(apkPath);
		if (!f.exists()) {
			ret = false;
		}

		if (ret) {
			lastModified = f.lastModified();
			size = f.length();
		}

		// 装载APK字体
		if (ret) {
			try {
				final ZipFile zip = new ZipFile(f);
				try {
					// APK字体提取
					final File cf = new File(getChineseFontPath());
					// Extraction runs only while the cache file is absent, so later loads reuse
					// it.
					if (!cf.exists()) {
						copyEntry(zip, "assets/fonts/zh.ttf", cf);
					}

					final File ef = new File(getEnglishFontPath());
					if (!ef.exists()) {
						copyEntry(zip, "assets/fonts/en.ttf", ef);
					}

					// 读取XML中字体名
					name = readDisplayName(zip);

					// 读取TTF中字体名
					if (TextUtils.isEmpty(name)) {
						name = readFontName();
					}
				} finally {
					// Also closes the entry streams read from it.
					zip.close();
				}
			} catch (final Exception e) {
				Log.e(TAG, "loadInfo failed", e);
			}
		}

		return ret;
	}

	/**
	 * 根据本地路径装载Typeface
	 */
	public final Typeface loadTypeface() {
		Typeface typeface = null;

		try {
			String currentPath = getChineseFontPath();
			final File cf = new File(currentPath);
			if (!cf.exists()) {
				currentPath = getEnglishFontPath();
			}
			// Falls back to the English cache when the Chinese one is absent; returns null if the
			// chosen file cannot be opened.
			typeface = Typeface.createFromFile(currentPath);
		} catch (final Exception e) {
			// Ignore...
		}

		return typeface;
	}

	/**
	 * 删除所有文件
	 */
	public final void deleteFiles(final Context context) {
		// Removes both cached fonts and the APK itself, then broadcasts the change action.
		new File(getChineseFontPath()).delete();
		new File(getEnglishFontPath()).delete();
		new File(apkPath).delete();

		Intent intent = new Intent("com.bradevo.collector.LocalFontCollector.ACTION_ENTRY_CHANGED");
		context.sendBroadcast(intent);
	}
}
