/*
 * A plain holder; the constructor copies its three arguments into public fields that callers may
 * change.
 */
package com.dortevio.cd.noahstat.client.entity;

/**
 * 多选项：id、显示名称和选中标记。
 * tag：0 未选中，1 默认选中，2 选中且不可取消。
 */
public class KeyValue {

	public String id;
	public String name;
	public int tag;

	public KeyValue(String id, String name, int tag) {
		this.id = id;
		this.name = name;
		this.tag = tag;
	}
}
