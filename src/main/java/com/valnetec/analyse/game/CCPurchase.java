/*
 * Reports item purchases and item use as high-level events on the active tracker. Each event
 * carries the item id and count in a fresh parameter map.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseManager;

import java.util.HashMap;
import java.util.Map;

public class CCPurchase {
	
	/**
	 * 玩家购买道具
	 * @param item 道具Id
	 * @param number 数量
	 * @param priceInVirtualCurrency 单位价格
	 */
	public static void onPurchase(String item, int number, double priceInVirtualCurrency) {
		
		Map<String, Object> parmeterMap = new HashMap<String, Object>();
		
		parmeterMap.put("item", item);
		parmeterMap.put("number", number);
		// The price is per unit, so the total spent is number times this value, e.g. 3 items at
		// 10.0 make 30.0.
		parmeterMap.put("priceInVC", priceInVirtualCurrency);
		AnalyseManager.getActiveAnalyse().trackEventWithParams("purchase", "", parmeterMap, true);
	}

	/**
	 * 玩家使用道具
	 * @param item 道具Id
	 * @param number 数量
	 */
	public static void onUse(String item, int number) {
		
		Map<String, Object> parmeterMap = new HashMap<String, Object>();
		
		parmeterMap.put("item", item);
		parmeterMap.put("number", number);
		AnalyseManager.getActiveAnalyse().trackEventWithParams("use", "", parmeterMap, true);
	}

}
