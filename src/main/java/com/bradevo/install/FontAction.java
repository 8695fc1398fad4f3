package com.bradevo.install;

/**
 * 字体操作基类
 * 
 */
public class FontAction {

	/**
	 * Base hooks do nothing. Subclasses override start, checkInstalled and stop.
	 */
	public void start() {

	}

	public void checkInstalled() {

	}

	public void stop() {

	}
}
