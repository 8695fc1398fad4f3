package com.bradevo.entry;

import android.content.Context;
import android.os.Parcel;

import com.bradevo.collector.LocalFontCollector;
import com.bradevo.service.DownloadEntry;

/**
 * 需要下载的字体信息
 * 
 */
public final class DownloadRecord extends EntryBase {

	/**
	 * 下载地址
	 */
	public String url;

	/**
	 * 本地文件名
	 */
	public String fileName;
	
	public String signature;

	/**
	 * 网络上APK文件源地址
	 */
	public String sourceUrl;

	public String remark;

	public int kind;

	public long timestamp;

	/**
	 * Fields must be read in exactly the order writeToParcel writes them: name, size, url,
	 * fileName, signature, sourceUrl, remark, kind, timestamp. Changing one side alone misaligns
	 * every later value.
	 */
	public final void readFromParcel(final Parcel source) {
		name = source.readString();
		size = source.readLong();

		url = source.readString();
		fileName = source.readString();
		signature = source.readString();
		sourceUrl = source.readString();
		remark = source.readString();
		kind = source.readInt();
		timestamp = source.readLong();
	}

	public final void writeToParcel(final Parcel dest) {
		dest.writeString(name);
		dest.writeLong(size);

		dest.writeString(url);
		dest.writeString(fileName);
		dest.writeString(signature);
		dest.writeString(sourceUrl);
		dest.writeString(remark);
		dest.writeInt(kind);
		dest.writeLong(timestamp);
	}

	/**
	 * 创建下载条目
	 */
	public final DownloadEntry toDownloadEntry(final Context context) {
		// 创建下载信息实体
		// The APK lands in the local font directory as fileName plus .apk, e.g. abc gives abc.apk.
		final String dst = LocalFontCollector.getLocalDir(context) + fileName + ".apk";

		return new DownloadEntry(url, dst, size, fileName);
	}
}
