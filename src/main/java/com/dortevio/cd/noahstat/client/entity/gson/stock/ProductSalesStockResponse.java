package com.dortevio.cd.noahstat.client.entity.gson.stock;

import java.util.ArrayList;

/**
 * 产品销售 库存: one product's production, sales and stock per update time.
 */
public class ProductSalesStockResponse {

    public int msgCode;
    public String message;
    public ArrayList<ProductStock> data;

    public static class ProductStock {

        /**
         * Upper-case names match the JSON keys, as in ProductSaleModelResponse.
         */
        public String ID;
        public String PRODUCT_NAME;
        public String TYPE;
        public String UPDATE_TIME;
        public int PRODUCE_COUNT;
        public int SALE_COUNT;
        public int STOCK_COUNT;
    }
}
