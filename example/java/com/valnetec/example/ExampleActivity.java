/*
 * Wires the example screen to the SDK. Creation initialises analytics and push and starts push,
 * and resume and pause are reported to analytics. The public methods pass events, a mission run,
 * tags and an alias on to CCAnalyse, CCAccount, CCMission and CCPush, for a driver such as
 * ExampleRun to call in place of buttons.
 */
package com.valnetec.example;

import android.app.Activity;
import android.os.Bundle;

import com.valnetec.CCAnalyse;
import com.valnetec.CCPush;
import com.valnetec.analyse.game.CCAccount;
import com.valnetec.analyse.game.CCMission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example app's launcher: starts analytics and push when created, and offers the SDK's other
 * calls as an app's buttons would.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CCAnalyse.init(this);
        CCPush.init(this);
        // Push is started only after both SDKs have been initialised with this activity.
        CCPush.startPush(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CCAnalyse.onResume(this);
    }

    @Override
    protected void onPause() {
        // Analytics hears of the pause before the framework's own pause runs, the mirror of
        // onResume, which reports after super.
        CCAnalyse.onPause(this);
        super.onPause();
    }

    public void sendEvent(String eventId, String attribute) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("from", attribute);
        CCAnalyse.onEvent(eventId, attributes, true);
    }

    public void beginEvent(String eventId) {
        // The same eventId must later reach endEvent to close this timed event.
        CCAnalyse.onEventBegin(eventId, true);
    }

    public void endEvent(String eventId) {
        CCAnalyse.onEventEnd(eventId);
    }

    public void playMission(String account, String mission) {
        // Both mission calls fall between one login and the logout of the same account.
        CCAccount.accountLogin(CCAccount.createAccount(account));
        CCMission.onMissionBegin(mission);
        CCMission.onMissionCompleted(mission);
        CCAccount.accountLogout();
    }

    public void setTags(List<String> tags) {
        CCPush.setTags(this, tags);
    }

    public void deleteTags(List<String> tags) {
        CCPush.delTags(this, tags);
    }

    public void setAlias(String alias) {
        CCPush.setAlias(this, alias);
    }

    public void deleteAlias() {
        CCPush.delAlias(this);
    }
}
