/*
 * One node of a category tree: parentId links to the parent's categoryId, and children holds the
 * sub-categories; toString prints the four scalar fields.
 */
package com.bradevo.entry;

import java.util.ArrayList;

/**
 * 字体分类信息
 * 
 */
public final class FontCategory {

	public int categoryId;

	public int parentId;

	public String name;

	public int count;

	public ArrayList<FontCategory> children = new ArrayList<FontCategory>();

	@Override
	public final String toString() {
		// 对象信息字符串重写
		return "(cid:" + categoryId + " pid:" + parentId + " name:" + name + " count:" + count + ")";
	}
}
