/*
 * Keeps the sales-query filters shared across screens as mutable static fields. initProductIds
 * fills the selection with every product in Statics.sModels and records per-group id lists in
 * sDictionaryPenFilterModelIdMap. setProductIds replaces the selection with a chosen id list and
 * derives the names and distinct category ids from Statics.sModelIdMap.
 */
package com.dortevio.cd.noahstat.client.engine;

import android.text.TextUtils;

import com.dortevio.cd.noahstat.client.entity.Model;
import com.dortevio.cd.noahstat.client.entity.ModelCategory;

import java.util.ArrayList;
import java.util.HashMap;

public class SalesParameter {

    public static final int QC_MODEL_SELECT = 0;
    /**
     * 4个选项卡 开始、结束日期
     */
    public static String sStartDate, sEndDate;

    /**
     * 机型ID,名称 1,品类 2.销量或出货量(后面接口同一).默认1 默认为当前自然月
     */
    public static String sProductIds = "";
    public static String sProductNames = "";
    public static String sCategoryIds = "";
    public static int sCountType = 1;

    /* 0.出货量 1.销量 */
    public static int sChannelFlag = 0;

    /**
     * 网点数量 品牌
     */
    public static String dictionaryFilterSelectedName = "";
    /**
     * Keys 全部, 词典笔 and 优学派 map to comma-joined product ids. Each initProductIds call overwrites
     * all three, so stale ids do not survive a reload. The map reference is final, but its
     * contents are not.
     */
    public final static HashMap<String, String> sDictionaryPenFilterModelIdMap = new HashMap<String, String>();

    static {
        // Repeats the field initializers for the ids and gives sStartDate and sEndDate "" instead
        // of the default null.
        sStartDate = sEndDate = "";
        sProductIds = "";
    }

    /**
     * Example: entries [Model 3 (词典笔), Model 5 (other category), category 9] give sProductIds
     * "3,5", pen ids "3", other ids "5" and sCategoryIds "9".
     */
    public static void initProductIds() {
        ArrayList<ModelCategory> models = Statics.sModels;
        StringBuffer sbProductIds = new StringBuffer();
        StringBuffer sbProductNames = new StringBuffer();
        StringBuffer sbCategory = new StringBuffer();
        StringBuffer sbDictionaryPenProductIds = new StringBuffer();
        StringBuffer sbYouxuepaiProductIds = new StringBuffer();
        for (int i = 0; i < models.size(); i++) {
            ModelCategory modelCategory = models.get(i);
            // Entries that are Model instances are products; any other entry contributes only its
            // categoryId.
            if (modelCategory instanceof Model) {
                Model model = (Model) modelCategory;
                // The empty-buffer check avoids a leading comma. Ids and names are appended
                // together so their positions line up.
                if (sbProductIds.length() == 0) {
                    sbProductIds.append(model.id);
                    sbProductNames.append(model.name);
                } else {
                    sbProductIds.append(",").append(model.id);
                    sbProductNames.append(",").append(model.name);
                }
                // 词典笔 productids
                if (model.category.equals("词典笔")) {
                    if (sbDictionaryPenProductIds.length() == 0) {
                        sbDictionaryPenProductIds.append(model.id);
                    } else {
                        sbDictionaryPenProductIds.append(",").append(model.id);
                    }
                } else {
                    // 其余机型 productids
                    if (sbYouxuepaiProductIds.length() == 0) {
                        sbYouxuepaiProductIds.append(model.id);
                    } else {
                        sbYouxuepaiProductIds.append(",").append(model.id);
                    }
                }
            } else {
                if (sbCategory.length() == 0) {
                    sbCategory.append(modelCategory.categoryId);
                } else {
                    sbCategory.append(",").append(modelCategory.categoryId);
                }
            }
        }
        sDictionaryPenFilterModelIdMap.put("全部", sbProductIds.toString());
        sDictionaryPenFilterModelIdMap.put("词典笔", sbDictionaryPenProductIds.toString());
        sDictionaryPenFilterModelIdMap.put("优学派", sbYouxuepaiProductIds.toString());
        // Overwrites any earlier selection with all products.
        sProductIds = sbProductIds.toString();
        sProductNames = sbProductNames.toString();
        sCategoryIds = sbCategory.toString();
    }

    public static void setProductIds(String productIds) {
        // Null or empty input clears the id and category selection and returns early.
        if (TextUtils.isEmpty(productIds)) {
            sProductIds = "";
            sCategoryIds = "";
            return;
        }
        sProductIds = productIds;
        String[] sProductIdArray = sProductIds.split(",");
        StringBuffer sbProductNames = new StringBuffer();
        StringBuffer sbCategoryIds = new StringBuffer();
        ArrayList<String> categoryIds = new ArrayList<String>();
        for (String productId : sProductIdArray) {
            // Ids missing from the map are skipped for names and categories but still stay in
            // sProductIds.
            Model model = Statics.sModelIdMap.get(productId);
            if (model == null) {
                continue;
            }
            if (sbProductNames.length() == 0) {
                sbProductNames.append(model.name);
            } else {
                sbProductNames.append(",").append(model.name);
            }
            // Category ids are kept distinct in first-seen order: ids 3,5,7 with categories A, A,
            // B give "A,B".
            if (sbCategoryIds.length() == 0) {
                categoryIds.add(model.categoryId);
                sbCategoryIds.append(model.categoryId);
            } else {
                if (categoryIds.indexOf(model.categoryId) == -1) {
                    categoryIds.add(model.categoryId);
                    sbCategoryIds.append(",").append(model.categoryId);
                }
            }
        }
        sProductNames = sbProductNames.toString();
        sCategoryIds = sbCategoryIds.toString();

    }
}
