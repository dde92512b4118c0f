/*
 * Status code, message and a list of version entries, each giving a product id with its full, big
 * and small version strings.
 */
package com.dortevio.cd.noahstat.client.entity.gson.machine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 机器版本信息
 * 
 *
 */
public class MachineVersionResult implements Serializable{

	private static final long serialVersionUID = -650697237753017733L;
	public int msgCode;
	public String message;
	public ArrayList<VersionInfo> data;
	
	
    public static class VersionInfo{
		
		public int product_id;
		public String full_version;
		public String big_version;
		public String small_version;
    }
	
}
