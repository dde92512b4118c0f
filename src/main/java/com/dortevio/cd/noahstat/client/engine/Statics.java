/*
 * Keeps app-wide static caches, chiefly a product model list that one of two JSON parsers
 * rebuilds. Each parser decodes a response with Gson and, only when the message code matches (302
 * or 309) and the data list is non-empty, clears sModels and both lookup maps and refills them
 * together. sModels is flat: each ModelCategory entry is followed by the Model entries of that
 * category. requestModels fetches the model list only while sModels is empty and hands the reply
 * to parseModelsResponse.
 */
package com.dortevio.cd.noahstat.client.engine;

import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.entity.Model;
import com.dortevio.cd.noahstat.client.entity.ModelCategory;
import com.dortevio.cd.noahstat.client.entity.gson.GModelResponse;
import com.dortevio.cd.noahstat.client.entity.gson.HolidayResponse;
import com.dortevio.cd.noahstat.client.entity.gson.machine.TerminalMachineResult;
import com.dortevio.cd.noahstat.client.entity.gson.stock.ProductSaleModelResponse;
import com.dortevio.cd.noahstat.client.entity.holidayInfo;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.PinYin2Abbreviation;

import java.util.ArrayList;
import java.util.HashMap;

public class Statics {
	public static ArrayList<HolidayResponse.Holiday> sHoliday = new ArrayList<HolidayResponse.Holiday>();
	public static final HashMap<String, holidayInfo> sHolidayInfoMap = new HashMap<>();

	public static TerminalMachineResult.MachineInfo selectedMachineVersionProduct = new TerminalMachineResult.MachineInfo();
	
	// 型号
	public final static ArrayList<ModelCategory> sModels = new ArrayList<ModelCategory>();
	/**
	 * Keyed by Model.id and Model.name; a repeated id or name keeps only the last model put, while
	 * sModels keeps every entry.
	 */
	public final static HashMap<String, Model> sModelIdMap = new HashMap<String, Model>();
	public final static HashMap<String, Model> sModelNameMap = new HashMap<String, Model>();
	
	/**
	 * Synchronized on the Statics class; a parse failure leaves the response null, so the caches
	 * keep their previous contents.
	 */
	synchronized public static void parseModelsResponse(String response) {
		GModelResponse mModelResponse = null;
		try {
			mModelResponse = new Gson().fromJson(response, GModelResponse.class);
		} catch (Exception e) {
			try{
				e.printStackTrace();
			}catch(Exception e2){
				e2.printStackTrace();
				return;
			}
			}
		try{
			if(mModelResponse != null && mModelResponse.msgCode == 302)
			{
				if(mModelResponse.data != null && mModelResponse.data.size() > 0)
				{
					// Clearing happens only after a usable list arrived, so a reply with another
					// code or no data never empties the caches.
					sModels.clear();
					sModelIdMap.clear();
					sModelNameMap.clear();
					for(GModelResponse.GCategory gCategory : mModelResponse.data)
					{
						ModelCategory category = new ModelCategory();
						category.categoryId = gCategory.p_category_id;
						category.category = gCategory.p_category_name;
						category.mark = gCategory.cate_index;
						sModels.add(category);
						// A null productDetailList leaves the category with no models.
						if(gCategory.productDetailList != null)
						for(GModelResponse.GModel gModel : gCategory.productDetailList)
						{
							Model model = new Model();
							model.id = gModel.product_id;
							model.name = gModel.product_name;
							model.user_group_id = gModel.user_group_id;
							
							// Each model carries its category's id, name and mark, copied from the
							// enclosing GCategory.
							model.categoryId = gCategory.p_category_id;
							model.category = gCategory.p_category_name;
							model.mark = gCategory.cate_index;
							
							sModels.add(model);
							sModelIdMap.put(model.id, model);
							sModelNameMap.put(model.name, model);
						}
					}
				}
			}
		}catch(Exception e2){
			e2.printStackTrace();		
		}
	}

	/**
	 * 产品信息没有ID，这里用序号作为model的ID，按类别分组存储
	 * @param response
	 */
	synchronized public static void parseModelsStockResponse(String response) {
		ProductSaleModelResponse mProductSaleModelResponse = null;
		try {
			mProductSaleModelResponse = new Gson().fromJson(response, ProductSaleModelResponse.class);
		} catch (Exception e) {
			try{
				e.printStackTrace();
			}catch(Exception e2){
				e2.printStackTrace();
				return;
			}
		}
		try{
			if(mProductSaleModelResponse != null && mProductSaleModelResponse.msgCode == 309)
			{
				if(mProductSaleModelResponse.data != null && mProductSaleModelResponse.data.size() > 0)
				{
					sModels.clear();
					sModelIdMap.clear();
					sModelNameMap.clear();
					int i=0;
					String preID="";
					String mark = "";
					String AllFistPinYin ="";
					for(ProductSaleModelResponse.GModel gModel : mProductSaleModelResponse.data)
					{
						// A new category entry starts whenever ID differs from the previous row's;
						// an ID that reappears after a different one gets a second category entry.
						if(!preID.equals(gModel.ID)){
							ModelCategory category = new ModelCategory();
							category.categoryId = gModel.ID;
							category.category = gModel.TYPE;
							// An empty TYPE gives an empty mark.
							mark = TextUtils.isEmpty(gModel.TYPE) ? "" : PinYin2Abbreviation.cn2py(gModel.TYPE.substring(0,1)).toUpperCase();
							// AllFistPinYin holds one mark per model added so far, and a mark
							// already seen becomes lowercase. Example: category A with two models
							// leaves "AA", so a later category whose letter is also A gets "a",
							// and a third one also gets "a".
							if(AllFistPinYin.contains(mark)){
								mark=mark.toLowerCase();
								category.mark = mark;   //首字母重复时用小写区分
							}else
								category.mark = mark;
							sModels.add(category);
						}
						i++;
						Model model = new Model();
						// Model ids are the 1-based running row count across all categories, e.g.
						// "1", "2", "3", rather than any field of the row.
						model.id=String.valueOf(i);
						model.name = gModel.PRODUCT_NAME;
						
						model.categoryId = gModel.ID;
						model.category = gModel.TYPE;
						// Uses the mark computed for the current category, which stays set for the
						// following rows with the same ID.
						model.mark = mark;
						
						sModels.add(model);
						sModelIdMap.put(model.id, model);
						sModelNameMap.put(model.name, model);
						preID=gModel.ID;
						AllFistPinYin+=model.mark;
					}
				}

			}
		}catch(Exception e2){
			e2.printStackTrace();
		}
	}

	public static void requestModels(BaseActivity activity) {
		// Holds the sModels monitor only while checking and calling requestString; the parsers
		// lock on the Statics class instead.
		synchronized (sModels) {
			String url = NetUrl.GET_MODEL_LIST;
			if (!TextUtils.isEmpty(url)) {
				// Already-loaded models are reused; only an empty list leads to a request.
				if (sModels.size() > 0) {
					return;
				}
				Debug.log("requestModels");
				activity.requestString(url, new Response.Listener<String>()
				{

					@Override
					public void onResponse(String response)
					{
						parseModelsResponse(response);
					}
				}
						, null);
			}
		}
	}
}
