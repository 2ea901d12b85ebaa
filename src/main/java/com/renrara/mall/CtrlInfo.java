/*
 * Holds one integer, times, read and written through its getter and setter.
 */
package com.renrara.mall;

/**
 * 控制信息
 */
public class CtrlInfo {
	/**
	 * 固定广告倍数
	 */
	int times;

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
	
	
}
