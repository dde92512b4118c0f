/*
 * Reply with a list of holiday entries, each a date string, an int flag and a mark.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import java.util.ArrayList;

/**
 * 节假日信息
 */
public class HolidayResponse {
	
	public static class Holiday {
		public String date;
	    // 1非法定节假日 2法定节假日
	    public int flag;
	    public String mark;
	}
	
	public int msgCode;
	public String message;
	public ArrayList<Holiday> data;
}
