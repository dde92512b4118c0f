/*
 * Reply carrying one info record: version number, update details and creation time, all strings.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

public class UpdateInfoResponse
{

	public static class info
	{
        public String version_number;
    	public String updated_details;
    	public String create_time;
	}

	public String message;
	public info data;
	public int msgCode;
}
