/*
 * Reports a virtual currency reward as a high-level reward event on the active tracker, carrying
 * the amount, the reason and the source type.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseManager;

import java.util.HashMap;
import java.util.Map;

public class CCVirtualCurrency {
	
	/**
	 * 玩家获得虚拟币奖励
	 * @param vcAmount 数量
	 * @param reason 原因
	 * @param type 来源
	 */
	public static void onReward(double vcAmount, String reason, String type) {
		
		Map<String, Object> parmeterMap = new HashMap<String, Object>();
		
		parmeterMap.put("vcAmount", vcAmount);
		parmeterMap.put("reason", reason);
		parmeterMap.put("type", type);
		AnalyseManager.getActiveAnalyse().trackEventWithParams("reward", "", parmeterMap, true);
	}
}
