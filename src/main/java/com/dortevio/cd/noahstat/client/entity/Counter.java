/*
 * Holds a labelled value: a tag, two long counts, a float and a string, plus a per-instance Bundle
 * for extra data.
 */
package com.dortevio.cd.noahstat.client.entity;

import android.os.Bundle;

/**
 * 数据计数
 */
public class Counter {

	public String tag; // 标签
	public long value; // 值
	public long value2; // 值
	public float fValue; // 值
	public String sValue;
	/**
	 * Transient, so Gson skips it; each instance gets its own Bundle.
	 */
	private transient Bundle bundle = new Bundle(); // 用于绑定一下额外附加信息

	public Counter() {
	}
	
	public Counter(String t, long v, float f) {
		tag = t;
		value = v;
		fValue = f;
	} 
	
	/**
	 * The int v2 is widened into the long value2; fValue stays 0.
	 */
	public Counter(String t, long v, int v2) {
		tag = t;
		value = v;
		value2 = v2;
	} 
	
	public Counter(String t, long v, long v2, float f) {
		tag = t;
		value = v;
		value2 = v2;
		fValue = f;
	} 
	
	public void init(String t, long v, float f) {
		tag = t;
		value = v;
		fValue = f;
	}

	public void setValue2(int v) {
		value2 = v;
	}
	
	public Bundle getBundle() {
		return bundle;
	}

	public String getTag() {
		return tag;
	}

	public float getfValue() {
		return fValue;
	}

	public long getValue() {
		return value;
	}

	public long getValue2() {
		return value2;
	}
}
