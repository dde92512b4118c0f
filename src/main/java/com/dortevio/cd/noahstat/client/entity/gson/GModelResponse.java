/*
 * Reply read by Statics.parseModelsResponse: data is a list of categories, each with an id, name,
 * index and its productDetailList of models.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import java.util.ArrayList;

public class GModelResponse {
	public int msgCode;
	public String message;
	public ArrayList<GCategory> data;
	
	public static class GCategory
	{
		public String p_category_id;
		public String p_category_name;
		public String cate_index;
		public ArrayList<GModel> productDetailList;
	}
	
	public static class GModel
	{
		public String product_id;
		public String product_name;
		public int user_group_id;
	}
}
