/*
 * Reports the charge flow as high-level events on the active tracker. A request carries the order
 * id, item id, both amounts, type and pay channel. Success and failure carry the order id, and a
 * failure also carries a reason. The order id is the only field that all three events share.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseManager;

import java.util.HashMap;
import java.util.Map;

public class CCPayment {
	
	public static final String TaoBao = "taobao";
	public static final String YinLian = "yinlian";
	public static final String SMS = "sms";
	public static final String SMS_CARD = "smscard";
	public static final String CARD = "card";
	public static final String CREDIT_CARD = "creditcard";

	/**
	 * 充值请求
	 */
	public static void onChargeRequest(
							String orderId, 
							String iapId,
							double cAmount,
							String type,
							double vcAmount,
							String payChannel) {
		
		Map<String, Object> parmeterMap = new HashMap<String, Object>();
		
		parmeterMap.put("orderId", orderId);
		parmeterMap.put("iapId", iapId);
		// The amounts are autoboxed to Double, so the tracker receives numbers rather than
		// strings.
		parmeterMap.put("cAmount", cAmount);
		parmeterMap.put("type", type);
		parmeterMap.put("vcAmount", vcAmount);
		parmeterMap.put("payChannel", payChannel);
		
		// Each call builds a new map, so no parameters carry over between events.
		AnalyseManager.getActiveAnalyse().trackEventWithParams("payRequest", "", parmeterMap, true);
	}

	/**
	 * 充值成功
	 */
	public static void onChargeSuccess(String orderId) {
		
		Map<String, Object> parmeterMap = new HashMap<String, Object>();
		
		parmeterMap.put("orderId", orderId);
		AnalyseManager.getActiveAnalyse().trackEventWithParams("paySucc", "", parmeterMap, true);
	}

	/**
	 * 充值失败
	 * @param reason 充值失败原因
	 */
	public static void onChargeFailed(String orderId, String reason) {
		
		Map<String, Object> parmeterMap = new HashMap<String, Object>();
		
		parmeterMap.put("orderId", orderId);
		parmeterMap.put("reason", reason);
		AnalyseManager.getActiveAnalyse().trackEventWithParams("payFailed", "", parmeterMap, true);
	}

}
