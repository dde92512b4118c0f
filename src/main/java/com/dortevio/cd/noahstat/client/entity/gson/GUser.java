/*
 * User record fields; userid and roleid are long, while company_id is a string.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

public class GUser {
	public String userName;
	public long userid;
	public long roleid;
	public String cellPhone;
	public String devicecode;
	public String moduleids;
	public String true_name;
	public String company_id;
}
