/*
 * Status code, message and a payload that is itself a ModelDistribution entry plus a typeCountList
 * of entries, each with total, active total, percent and name.
 */
package com.dortevio.cd.noahstat.client.entity.gson.ebag;

import java.util.ArrayList;

/**
 * eBag 产品类型分布
 */
public class EbagModelDistributionResponse {
	
	public int msgCode;
	public String message;
	public GData data;
	
	public static class GData extends ModelDistribution{
		
		public ArrayList<ModelDistribution> typeCountList;
		

	}
	
	
    public static class ModelDistribution{
    	
    	
    	public int total;
    	public int active_total;
    	public float percent;
    	public String name;
    

    	
    }

}
