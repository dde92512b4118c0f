/*
 * Reply carrying one network record in data: contact people and phones, province, city, area and
 * company ids with names, a long task figure, coordinates, status, flag and type fields, and
 * creation and cancel times kept as strings.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

public class GNetworkInfoResponse
{

	public static class GData
    {
        public int id;
        public String name;
        public String leader_name;
        public String man_cellphone;
        public int provinceid;
        public String provincename;
        public int cityid;
        public String cityname;
        public String address;
        public String contact;
        public String telephone;
        public String cellphone;
        public String remark;
        public int area_id;
        public String area_name;
        public long task;
        public String manager_name;
        public String create_time;
        public String cancel_time;
        /**
         * longitude and latitude are doubles; a key absent from the JSON leaves them at 0.
         */
        public double longitude;
        public double latitude;
        public int company_id;
        public String companyname;
        public int status;
        public int flag;
        public int typeid;
        public String typename;
        public int adminid;
        public String adminname;
        public String busroute;
        public int userid;
    }
	
	public String message;
	public GData data;
	public int msgCode;
}
