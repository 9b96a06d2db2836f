/*
 * Key strings for stored settings; an interface's fields are implicitly public static final, so
 * these act as constants.
 */
package com.brivodex.shipin.config;

public interface SPConfig {
	 String SEARCH_HISTORY_KEY = "SearchHistoryKey"; // 搜索历史
	 String FIRST = "appfirststart"; // 第一次启动
	 String GOODS_SHOW_MODEL_KEY = "GoodsShowModel"; // 商品展示模式
	 String TOKEN = "token"; // 用户token
	 String FRAGMENT = "whatfragment"; // 用于跳转

}
