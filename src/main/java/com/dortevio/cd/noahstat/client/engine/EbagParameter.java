/*
 * Holds the current filter values as mutable statics shared across the process, and builds
 * bagStatistics endpoint URLs under NetUrl.SERVICE. Each URL builder picks one of four paths by
 * position, each ending in "?" so that callers can append query parameters.
 */
package com.dortevio.cd.noahstat.client.engine;

public class EbagParameter {

    /**
     * Shared by every reader in the process with no synchronization; each starts empty or zero and
     * keeps whatever was last assigned.
     */
    public  static String sStartDate = "";
    public  static String sEndDate = "";
    public  static String sProductIds = "";
    public  static int sTypeTag = 0;
    public  static int sCountOrCashTag = 0;

    /**
     * position must be 0 to 3, since any other value throws ArrayIndexOutOfBoundsException; for
     * example, position 2 gives NetUrl.SERVICE + "/salestat/bagStatistics/getEbagOrderForTime?".
     */
    public static String getEbagIncreaseUrl(int position){
        String url = NetUrl.SERVICE + "/salestat/bagStatistics";
        String mTongBiUrls[] = new String[]{"/getEbagForTime?", "/getSaleComForTime?", "/getEbagOrderForTime?", "/getOrderComForTime?"};
        return url + mTongBiUrls[position];
    }
    public static String getEbagTongbiUrl(int position){
        String url = NetUrl.SERVICE + "/salestat/bagStatistics";
        String mTongBiUrls[] = new String[]{"/getEbagForAreaYoY?", "/getSaleComForAreaYoY?", "/getEbagOrderForAreaYoY?", "/getOrderComForAreaYoY?"};
        return url + mTongBiUrls[position];
    }

    public static String getEbagHuanbiUrl(int position){
        String url = NetUrl.SERVICE + "/salestat/bagStatistics";
        String mTongBiUrls[] = new String[]{"/getEbagForAreaRose?", "/getSaleComForAreaRose?", "/getEbagOrderForAreaRose?", "/getOrderComForAreaRose?"};
        return url + mTongBiUrls[position];
    }

    public static String getEbagAreaTongbiUrl(int position){
        String url = NetUrl.SERVICE + "/salestat/bagStatistics";
        // Entry 1 is empty, so position 1 yields the bare bagStatistics URL with no endpoint and
        // no "?".
        String mTongBiUrls[] = new String[]{"/getEbagRateForArea?", "", "/getEbagOrderRateForArea?", "/getOrderComRateForArea?"};
        return url + mTongBiUrls[position];
    }

    public static String getEbagProjectUrl(int position){
        String url = NetUrl.SERVICE + "/salestat/bagStatistics";
        String mTongBiUrls[] = new String[]{"/getEbagType?", "/getEbagSaleCompanyType?", "/getEbagOrderType?", "/getOrderComForType?"};
        return url + mTongBiUrls[position];
    }

    public static String getEbagProductTypeUrl(int position){
        String url = NetUrl.SERVICE + "/salestat/bagStatistics";
        String mTongBiUrls[] = new String[]{"/getProductType?", "/getSaleComProType?", "/getOrderProductType?", "/getOrderComProductType?"};
        return url + mTongBiUrls[position];
    }


}
