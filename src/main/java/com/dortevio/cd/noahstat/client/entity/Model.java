/*
 * A product model that also inherits the category's mark, id and name.
 */
package com.dortevio.cd.noahstat.client.entity;

public class Model extends ModelCategory{
	public String id;
	public String name;
	public int user_group_id;
}
