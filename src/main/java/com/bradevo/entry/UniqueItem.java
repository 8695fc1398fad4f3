/*
 * Pairs a label with an id from its own counter, kept separate from EntryBase's.
 */
package com.bradevo.entry;

/**
 * 唯一对象基类
 * 
 */
public final class UniqueItem {

	private static long idCounter = 1;

	/**
	 * 唯一ID
	 */
	public final long id = idCounter++;

	/**
	 * 字体信息名
	 */
	public String label;
}
