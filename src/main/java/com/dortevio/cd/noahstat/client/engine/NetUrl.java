/*
 * Holds the request addresses the client uses as mutable static strings, most of them built from
 * one base address. setServiceIndex picks the base for an environment number, then reloadUrl
 * rebuilds the addresses that extend it and switchApkUpdateWay picks the update-download address.
 * Callers must therefore run setServiceIndex before reading any field reloadUrl assigns, since
 * those stay null until then (three personal-info fields start as empty strings instead).
 * Templates with %s or %d placeholders are filled by String.format in placeholder order, and
 * addresses ending in "?" expect the caller to append its own query string. A few addresses are
 * fixed literals that do not follow the base.
 */
package com.dortevio.cd.noahstat.client.engine;

//网络地址
public class NetUrl {
	/**
	 * Base address that reloadUrl prefixes to the derived addresses; it is null until
	 * setServiceIndex assigns it, and only type values 0 to 3 assign it.
	 */
	public static String SERVICE;
	/**
	 * 登录
	 */
	public static String LOGIN;
	/**
	 * 获取验证码
	 */
	public static String GET_CAPTCHA;
	/**
	 * 提交验证码
	 */
	public static String SUBMIT_CAPTCHA;
	/**
	 * 分类销量
	 */
	public static String GET_CATEGORY_SALES;
	/**
	 * 手机销量
	 */
	public static String GET_SOLD;
	/**
	 * 同环比
	 */
	public static String GET_RATE_OF_STAT;
	/**
	 * 激活销售
	 */
	public static String GET_SALES_ACTIVATION;
	/** 按时间出库量 */
	public static String GET_TIME_SALES;

	/** 环比 按地区 */
	public static String GET_QoQ_AREA_SALES;

	/** 环比 按下线 */
	public static String GET_QoQ_LOWER_SALES;

	/** 同比 按地区 */
	public static String GET_YoY_SALES;
		
	/** 全部，同比  */
	public static String GET_YoY_SALES_NEW;


	/** 网络领先榜  下线 */
	public static String GET_LOWER_NETWORK_RANK;

	/** 网络领先榜   地区 */
	public static String GET_AREA_NETWORK_RANK;
	
	/** 导购领先榜下线 */
	public static String GET_LOWER_GUIDE_RANK;

	/** 导购领先榜地区 */
	public static String GET_AREA_GUIDE_RANK;
	
	/** 地区分布 */
	public static String GET_SALES_FOR_AREA;

	/** 按下线 */
	public static String GET_SALES_FOR_PEOPLE;
	/**
	 * 按型号
	 */
	public static String GET_MODEL_LIST;
	/**
	 * 快速选择型号
	 */
	public static String GET_MODEL_QUICK_LIST;

	/**
	 * 进销存
	 */
	public static String GET_INVOICING;

	/**
	 * 销量版本同环比
	 */
	public static String GET_SALE_AREA_TONGBI;

	/**
	 * 零售销量
	 */
	public static String GET_RETAIL_STALES_BY_REGION;
	/**
	 * Per-lower-level counterpart of the region address above; like it, the path ends in "?" and
	 * the caller appends the query.
	 */
	public static String GET_RETAIL_STALES_BY_LOWER;

	/**
	 * 产品销量
	 */
	public static String GET_SALE_GRADE_SALES;
	/*----产品销量-同比-----------*/
	public static String GET_SALE_GRADE_TONGBI;
	/*----产品销量-环比-----------*/
	public static String GET_SALE_GRADE_HUANBI;
	/**
	 * 帮助
	 */
	public static String GET_HELP_WORD = "http://www.stats-vendor.example/special/ins/instruction.html";

	/**
	 * 产品销售 机型列表
	 */
	public static String GET_PRODUCT_SALE_MODELS = "http://count.stats-vendor.example/noahCount/productSalesSave/getAllProductNameAndType";

	/**
	 * 产品销售 库存
	 */
	public static String GET_PRODUCT_SALES_STOCK = "http://count.stats-vendor.example/noahCount/productSalesSave/getProductSaleSaveList?type=%s&productType=%s";


	/**
	 * 目标分解
	 */
	public static String GET_TASK_DECOMPOSITION;

	/**
	 * 入库出库
	 */
	public static String GET_STOCK_REPORT;
	/**
	 * 目标完成
	 */
	public static String GET_TASK_COMPLETION;
	/**
	 * 网络详情
	 */
	public static String GET_NETWORK_INFO;

	/**
	 * 获取网络人员排行榜
	 */
	public static String GET_SALE_RANK;
	/**
	 * 出货量
	 */
	public static String GET_STOCK_OUT;
	/**
	 * 理论库存
	 */
	public static String GET_STOCK_THEORY;
	/*库存变化趋势*/
	public static String GET_STOCK_TREND;
	/*其它变化趋势*/
	public static String GET_OTHER_TREND;

	/*库存产品分布*/
	public static String GET_STOCK_PRODUCT;
	/*对比*/
	/*环比*/
	public static String GET_STOCK_Huanbi;
	/*同比*/
	public static String GET_STOCK_Tongbi;

	/**
	 * reloadUrl assigns it a bare path with no placeholders and no trailing "?", so it is
	 * requested as is.
	 */
	public static String GET_STOCK_MODELS;

	/**
	 * 节假日信息
	 */
	public static String GET_HOLIDAY;

	/**
	 * 无销量网点申请
	 */
	public static String GET_NETSTATE_NOSALES;

	/**
	 * 网点开业倒闭
	 */
	public static String GET_NETSTATE_CREATE_OR_LOGOUT;

	/**
	 * 网络状态-网络增长
	 */
	public static String GET_NETSTATE_INCREASE;

	/**
	 * 网络增长-网络筛选
	 */
	public static String GET_NETSTATE_INCREASE_FLITER;
	/**
	 * Filter-history counterpart of the field above; unlike it, its path has no trailing "?".
	 */
	public static String GET_NETSTATE_INCREASE_FLITER_HISTORY;

	/**
	 * 电子书包
	 */
	public static String GET_EBAG_SUMMARY;
	/**
	 * 电子书包 地区电子书包销量
	 */
	public static String GET_EBAG_SALES_FOR_AREA;

	/**
	 * 电子书包 公司电子书包销量
	 */
	public static String GET_EBAG_SALES_FOR_COMPANY;
	/**
	 * 订单量 地区
	 */
	public static String GET_EBAG_ORDER_FOR_AREA;
	/**
	 * 订单量 公司
	 */
	public static String GET_EBAG_ORDER_FOR_COMPANY;
	/**
	 * 电子书包 同比
	 */
	public static String GET_EBAG_INCREASE;
	/**
	 * 电子书包 环比
	 */
	public static String GET_EBAG_QOQ;
	/**
	 * 电子书包 同比 地区
	 */
	public static String GET_EBAG_AREA_YOY;
	/**
	 * 项目类型
	 */
	public static String GET_EBAG_PROJECT_TYPE;

	/**
	 * 激活统计
	 */
	public static final String GET_ACTIVATION = "http://count.stats-vendor.example/noahCount/record/getTypeActivation?start_date=%s&end_date=%s&product_name=%s&show_type=%s";
	/**
	 * 激活统计 全部
	 */
	public static String GET_ACTIVATION_SHENGDAI;
	/**
	 * 激活统计增长趋势
	 */
	public static String GET_ACTIVATION_SHENGDAI_INCREASE;
	/**
	 * 激活统计激活同比
	 */
	public static String GET_ACTIVATION_SHENGDAI_YOY;

	/**
	 * 激活统计类型环比
	 */
	public static String GET_ACTIVATION_SHENGDAI_MOM;
	/**
	 * 激活统计机型
	 */
	public static String GET_ACTIVATION_SHENGDAI_MODEL;
	/**
	 * 升级模块 
	 */
	public static String GET_UPDATE_INFO;
	/**
	 * 升级模块 apk更新网址
	 */
	public static String GET_UPDATE_URL;
	/**
	 * 绑定统计 按地区
	 */
	public static String GET_MACHINE_BIND_BY_REGION;
	/**
	 * 绑定统计 按下线
	 */
	public static String GET_MACHINE_BIND_BY_LOWER;
	/**
	 * 绑定统计 机型-地区统计
	 */
	public static String GET_MACHINE_BIND_MACHINE_INFO;
	/**
	 * 绑定统计 按机型统计
	 */
	public static String GET_MACHINE_TYPE_INFO;
	/**
	 * 绑定统计  机型版本  按地区
	 */
	public static String GET_MACHINE_VERSION_BY_REGION;
	/**
	 * 绑定统计  机型版本 按下线
	 */
	public static String GET_MACHINE_VERSION_BY_LOWER;
	/**
	 * 绑定统计  机型版本 分布
	 */
	public static String GET_MACHINE_VERSION_INFO_FENBU;
	
	/**
	 * 绑定统计  机型版本 选择
	 */
	public static String GET_MACHINE_VERSION_LIST;
	/**
	 * 改变网络请求地址
	 * @param type
	 */
	public static void setServiceIndex(int type) {
		// Values 0 to 3 select the base address. Any other value matches no case and leaves
		// SERVICE as it was, so the rebuild below reuses the previous base.
		switch (type){
			case 0:
				SERVICE = "http://sales.stats-vendor.example";                         //正式地址
				break;
			case 1:
				SERVICE = "http://api-dev.edu-platform.example";                           //开发版地址
				break;
			case 2:
				SERVICE = "http://api-test.edu-platform.example";                             //测试地址
				break;
			case 3:
				SERVICE = "http://market.tablet-brand.example";
				break;
		}
		// Must follow the switch, because reloadUrl reads SERVICE when concatenating; calling it
		// earlier would keep the old base in every field it assigns.
		reloadUrl();
		// Receives the raw type, not SERVICE, so type 3 and the two non-production bases share one
		// update address.
		switchApkUpdateWay(type);
	}
	/**
	 * 重新加载网址
	 */
	private static void reloadUrl() {
		// Each call reassigns every field below, so switching environments replaces all earlier
		// values. Example: with type 1, LOGIN becomes the development base followed by the login
		// path, and String.format(LOGIN, user, pwd, device) fills the three %s in that order.
		LOGIN = SERVICE + "/salestat/userLogin?username=%s&password=%s&devicecode=%s";
		GET_CAPTCHA = SERVICE + "/salestat/saleCount/sendMessage?id=%s&cellphone=%s";
		SUBMIT_CAPTCHA = SERVICE + "/salestat/saleCount/checkMessage?userid=%s&checkcode=%s&devicecode=%s";
		GET_SOLD = SERVICE + "/salestat/saleCount/getContOfProduct?start=%s&end=%s&accountid=%s&product_name=%s";
		// timeflag uses %d, so String.format needs an integral argument here; passing a String
		// throws IllegalFormatConversionException.
		GET_SALES_ACTIVATION = SERVICE + "/salestat/saleCount/v2/getSalesActivation?userid=%s&start_date=%s&end_date=%s&productname=%s&timeflag=%d";
		// These three fields are declared at the end of the class with "" initializers. Those
		// initializers run at class initialization, before any call to this method can, so the
		// values set here are not overwritten.
		MODIFY_PASSWD = SERVICE + "/salestat/setting/updateUsrPassword?userid=%s&password=%s&oldpassword=%s";
		QUERY_INFO = SERVICE + "/salestat/setting/queryPersonInfo?userid=%s";
		MODIFY_INFO = SERVICE + "/salestat/setting/updateAccountInfo?userid=%s&cellphone=%s&true_name=%s";
		// From here on many entries end in "?" with no placeholders, and the caller appends
		// name=value pairs itself.
		GET_CATEGORY_SALES = SERVICE + "/salestat/saleCount/getCategorySales?";
		GET_RATE_OF_STAT = SERVICE + "/salestat/saleCount/getRateOfStat?";
		GET_TIME_SALES = SERVICE + "/salestat/saleCount/getSalesForTime?";
		GET_QoQ_AREA_SALES = SERVICE + "/salestat/saleCount/v2/QOQ/areaRingThan?";
		GET_QoQ_LOWER_SALES = SERVICE + "/salestat/saleCount/v2/QOQ/puisneRingThan?";
		GET_YoY_SALES = SERVICE + "/salestat/saleCount/v2/getSalesRateForArea?";
		GET_YoY_SALES_NEW = SERVICE + "/salestat/saleCountYoY/v3/getSalesRateForArea?";
		GET_LOWER_NETWORK_RANK = SERVICE + "/salestat/saleCount/v2/lowerLevelRanking/getRanking?";
		GET_AREA_NETWORK_RANK = SERVICE + "/salestat/saleCount/v2/areaRanking/getAreaRanking?";
		GET_LOWER_GUIDE_RANK = SERVICE + "/salestat/saleCount/v2/getGuideRanking?";
		// Shares its path with the lower-level guide rank above, so the two fields hold identical
		// strings.
		GET_AREA_GUIDE_RANK = SERVICE + "/salestat/saleCount/v2/getGuideRanking?";
		GET_SALES_FOR_AREA = SERVICE + "/salestat/saleCount/getSalesForArea?";
		GET_SALES_FOR_PEOPLE = SERVICE + "/salestat/saleCount/getSalesForPeople?";
		GET_SALE_AREA_TONGBI = SERVICE + "/salestat/getSalesForAreaYoY/getSalesForAreaYoY?";
		GET_RETAIL_STALES_BY_REGION = SERVICE + "/salestat/ChannelCount/areaRatio?";
		GET_RETAIL_STALES_BY_LOWER = SERVICE + "/salestat/ChannelCount/lowerRatio?";
		GET_SALE_GRADE_SALES = SERVICE + "/salestat/saleCount/gradeLevelCount?";
		GET_SALE_GRADE_TONGBI = SERVICE + "/salestat/saleCount/gradeLevelYOY?";
		GET_SALE_GRADE_HUANBI = SERVICE + "/salestat/saleCount/gradeLevelRingThan?";
		GET_MODEL_LIST = SERVICE + "/salestat/saleCount/v2/getProductCateInfo?";
		GET_MODEL_QUICK_LIST = SERVICE + "/salestat/saleCount/getProductUser?";
		GET_INVOICING = SERVICE 
				+ "/salestat/invoicing/invOne?productid=%s&update_time=%s";
		// Six %s in order: user_id, role_id, company_id, start_time, end_time, flag. The
		// decomposition template below takes the same arguments.
		GET_TASK_COMPLETION = SERVICE + "/salestat/task/selectTaskCompletion?user_id=%s&role_id=%s&company_id=%s&start_time=%s&end_time=%s&flag=%s";
		GET_TASK_DECOMPOSITION = SERVICE + "/salestat/task/selectTaskDecomposition?user_id=%s&role_id=%s&company_id=%s&start_time=%s&end_time=%s&flag=%s";
		GET_NETWORK_INFO = SERVICE + "/salestat/saleCount/getNetwork?id=%s&userid=%s";
		GET_SALE_RANK = SERVICE + "/salestat/netstate/v3/saleRanking?user_id=%s&role=%s&level=%s&now_start_time=%s&now_end_time=%s&type=%s";
		// %S makes String.format upper-case the productids argument; digits and commas are
		// unchanged by that.
		GET_STOCK_OUT = SERVICE + "/salestat/Channel/getShipment?user_id=%s&start_time=%s&end_time=%s&productids=%S";
		GET_STOCK_THEORY = SERVICE + "/salestat/Channel/getTheory?user_id=%s&start_time=%s&end_time=%s&type_id=%s&productids=%S";
		// Eight placeholders, so the arguments must follow the query order, with productids
		// upper-cased by %S. The next template takes the same eight.
		GET_STOCK_TREND = SERVICE + "/salestat/Channel/getTheoryGrowthTrend?user_id=%s&area_company_id=%s&start_time=%s&end_time=%s&moudelids=%s&productids=%S&time_tag=%s&type_id=%s";
		GET_OTHER_TREND = SERVICE + "/salestat/Channel/getSASGrowthTrend?user_id=%s&area_company_id=%s&start_time=%s&end_time=%s&moudelids=%s&productids=%S&time_tag=%s&type_id=%s";
		// Here %S sits on type, not productids, so only the type argument is upper-cased. The two
		// comparison templates below follow the same layout, with time_tag in place of flag.
		GET_STOCK_PRODUCT = SERVICE + "/salestat/Channel/getProductDistribution?user_id=%s&area_company_id=%s&start_time=%s&end_time=%s&productids=%s&flag=%s&type=%S&type_id=%s";
		GET_STOCK_Huanbi = SERVICE + "/salestat/ChannelCount/getQOQ?user_id=%s&area_company_id=%s&start_time=%s&end_time=%s&productids=%s&time_tag=%s&type=%S&type_id=%s";
		GET_STOCK_Tongbi = SERVICE + "/salestat/ChannelCount/getYOY?user_id=%s&area_company_id=%s&start_time=%s&end_time=%s&productids=%s&time_tag=%s&type=%S&type_id=%s";
		GET_STOCK_MODELS = SERVICE + "/salestat/Channel/getProductList";
		GET_STOCK_REPORT = SERVICE + "/salestat/Channel/getCardDetail?cardProduct_name=%s";
		// No query part, so it is requested as is.
		GET_HOLIDAY = SERVICE  + "/salestat/holidayDay/getHolidayDay";
		GET_NETSTATE_NOSALES = SERVICE + "/salestat/netstate/noSalesCount?";
		GET_NETSTATE_CREATE_OR_LOGOUT = SERVICE + "/salestat/netstate/networkSalesTendencyCount?";
		GET_NETSTATE_INCREASE = SERVICE + "/salestat/saleCount/networkStatus/networkStatusList?";
		GET_NETSTATE_INCREASE_FLITER = SERVICE + "/salestat/networkStateChoice/choice?";
		GET_NETSTATE_INCREASE_FLITER_HISTORY = SERVICE + "/salestat/networkStateChoice/getSelectFilterParam";
		// Unlike the neighbouring e-bag entries, this one is a full template taking start_time,
		// end_time and user_id.
		GET_EBAG_SUMMARY = SERVICE + "/salestat/bagStatistics/getSummary?start_time=%s&end_time=%s&user_id=%s";
		GET_EBAG_SALES_FOR_AREA = SERVICE + "/salestat/bagStatistics/getEbagForArea?";
		GET_EBAG_SALES_FOR_COMPANY = SERVICE + "/salestat/bagStatistics/getEbagSaleForCompany?";
		GET_EBAG_ORDER_FOR_AREA = SERVICE + "/salestat/bagStatistics/getEbagOrderForArea?";
		GET_EBAG_ORDER_FOR_COMPANY = SERVICE + "/salestat/bagStatistics/getEbagOrderCompany?";
		//生代接口
		GET_ACTIVATION_SHENGDAI = SERVICE + "/salestat/saleActiva/getProActivation?user_id=%s&start=%s&end=%s&status=%s&productids=%S";
		// The activation template just above takes five arguments, with productids upper-cased by
		// %S; this one and the following entries take appended queries instead.
		GET_ACTIVATION_SHENGDAI_INCREASE = SERVICE + "/salestat/saleActiva/getProGrowtTrend?";
		GET_ACTIVATION_SHENGDAI_YOY = SERVICE +
				"/salestat/saleActiva/getProActivaRate?";
		GET_ACTIVATION_SHENGDAI_MOM = SERVICE + 
				"/salestat/saleActiva/getProActivaMom?";
		GET_ACTIVATION_SHENGDAI_MODEL = SERVICE + 
				"/salestat/saleActiva/getProductType?";
		GET_MACHINE_BIND_BY_REGION = SERVICE 
				+ "/salestat/saleCount/area/getAreaCountInfo?";
		GET_MACHINE_BIND_BY_LOWER = SERVICE 
				+ "/salestat/saleCount/area/getPeopleCountInfo?";
		GET_MACHINE_BIND_MACHINE_INFO = SERVICE 
				+ "/salestat/saleCount/area/getProductAreaCountInfo?";
		GET_MACHINE_TYPE_INFO = SERVICE + 
				"/salestat/saleCount/area/getProductInfo?";
		GET_MACHINE_VERSION_BY_REGION = SERVICE + 
				"/salestat/saleCount/area/getSalesForAreaVersion?";
		GET_MACHINE_VERSION_BY_LOWER = SERVICE + 
				"/salestat/saleCount/area/getSalesForPeopleVersion?";
		GET_MACHINE_VERSION_INFO_FENBU = SERVICE +
				"/salestat/saleCount/area/searchSalesVersion?";
		// The only binding-statistics template with a placeholder: String.format fills product_id.
		GET_MACHINE_VERSION_LIST = SERVICE + "/salestat/saleCount/area/getVersionInfo?product_id=%s";
		// Its query values are fixed in the string, so it is requested as is.
		GET_UPDATE_INFO = SERVICE + "/salestat/getSalesDetail/getNpk?apk_type=1&sale_type=0";
		
		}
	/**
	 * 更换APK更新的地址
	 * @param type
	 */
	private static void switchApkUpdateWay(int type) {
		// Does not use SERVICE. Type 0 gets one fixed update address, and every other type,
		// including values outside 0 to 3, gets a second fixed one.
		if(type == 0){
			GET_UPDATE_URL = "http://www.stats-vendor.example/search/online/getnpk?npkname=%e4%bc%98%e5%ad%a6%e7%bb%9f%e8%ae%a1";
		}else{
			GET_UPDATE_URL = "http://192.168.46.74:9090/search/online/getnpk?npkname=%e4%bc%98%e5%ad%a6%e7%bb%9f%e8%ae%a1";
		}
	}
	/**
	 * 查询个人信息
	 */
	public static String QUERY_INFO="";

	/**
	 * 修改个人信息
	 */
	public static String MODIFY_INFO = "";

	/**
	 * 修改密码
	 */
	public static String MODIFY_PASSWD = "";

}
