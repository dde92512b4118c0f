/*
 * Category fields, defaulting to empty strings, shared with Model through inheritance.
 */
package com.dortevio.cd.noahstat.client.entity;

public class ModelCategory {
	public String mark = "";  //按拼音分组展示
	public String categoryId = "";
	public String category = "";
}
