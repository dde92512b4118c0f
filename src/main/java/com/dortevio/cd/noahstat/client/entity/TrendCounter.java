/*
 * Like Counter but with int values and an extra lineNumber; tag and value are filled from JSON
 * keys that differ from their field names.
 */
package com.dortevio.cd.noahstat.client.entity;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

/**
 * 趋势数据计数
 */
public class TrendCounter {

	/**
	 * The JSON key "value" fills tag, not value; the numeric value comes from the key "id".
	 */
	@SerializedName("value")
	public String tag; // 标签
	@SerializedName("id")
	public int value;
	public int value2;
	public int lineNumber;
	public float fValue; // 百分比
	public String sValue;

	/**
	 * Transient, so Gson neither reads nor writes it.
	 */
	private transient Bundle bundle = new Bundle(); // 用于绑定一下额外附加信息

	public TrendCounter() {
	}
	
	public TrendCounter(String t, int v, float f) {
		tag = t;
		value = v;
		fValue = f;
	} 
	
	public TrendCounter(String t, int v, int v2, float f) {
		tag = t;
		value = v;
		value2 = v2;
		fValue = f;
	} 
	
	public void init(String t, int v, float f) {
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

	public int getValue() {
		return value;
	}

	public int getValue2() {
		return value2;
	}
}
