/*
 * Reports mission begin, completion and failure as high-level events on the active analyse
 * tracker. Each event carries the mission id in a fresh parameter map with an empty label, and a
 * failure also carries its cause.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseManager;

import java.util.HashMap;
import java.util.Map;

public class CCMission {
	/**
	 * 玩家接收/开始任务
	 * @param mission 任务Id
	 */
	public static void onMissionBegin(String mission) {
		
		Map<String, Object> parmeterMap = new HashMap<String, Object>();
		
		parmeterMap.put("missionId", mission);
		AnalyseManager.getActiveAnalyse().trackEventWithParams("mission", "", parmeterMap, true);
	}

	/**
	 * 玩家完成任务
	 * @param mission 任务Id
	 */
	public static void onMissionCompleted(String mission) {
		
		Map<String, Object> parmeterMap = new HashMap<String, Object>();
		
		parmeterMap.put("missionId", mission);
		AnalyseManager.getActiveAnalyse().trackEventWithParams("missionSucc", "", parmeterMap, true);
	}

	/**
	 * 玩家未完成任务
	 * @param mission 任务Id
	 * @param cause 任务失败原因
	 */
	public static void onMissionFailed(String mission, String cause) {
		
		Map<String, Object> parmeterMap = new HashMap<String, Object>();
		
		parmeterMap.put("missionId", mission);
		// A failure event adds the cause under its own key beside the mission id.
		parmeterMap.put("cause", cause);
		AnalyseManager.getActiveAnalyse().trackEventWithParams("missionFailed", "", parmeterMap, true);
	}

}
