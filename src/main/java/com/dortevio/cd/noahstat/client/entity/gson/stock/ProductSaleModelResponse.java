/*
 * Status code, message and a list of GModel rows, each a product name, type and id; GCategory
 * groups such rows under a category id, name and index.
 */
package com.dortevio.cd.noahstat.client.entity.gson.stock;

import java.util.ArrayList;

/**
 * 产品类型分布
 *
 */
public class ProductSaleModelResponse {

    public int msgCode;
    public String message;
	public ArrayList<GModel> data;

 
    public static class GCategory{

    	public ArrayList<GModel> productDetailList;
    	public String p_category_id;
    	public String p_category_name;
    	public String cate_index;
    }
    
    public static class GModel{

    	public String PRODUCT_NAME;
    	public String TYPE;
    	public String ID;

    }
    
    
}
