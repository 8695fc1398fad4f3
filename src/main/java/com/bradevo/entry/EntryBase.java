/*
 * Common name, size and per-instance id for all entry types.
 */
package com.bradevo.entry;

/**
 * 基本Entry信息
 * 
 */
public class EntryBase {

	/**
	 * One counter shared by every subclass; ids start at 1.
	 */
	private static long idCounter = 1;

	/**
	 * 字体信息名
	 */
	public String name;

	/**
	 * 唯一ID
	 */
	public final long id = idCounter++;

	/**
	 * 字体文件大小
	 */
	public long size;
}
