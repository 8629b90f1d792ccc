/*
 * Checks the game API against the collector. Between accountLogin and accountLogout, events carry
 * a u object with the account's fields; after logout they do not. Each mission, payment, purchase,
 * use and reward call sends its own cc_ event with its arguments under p.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valnetec.analyse.game.CCAccount;
import com.valnetec.analyse.game.CCMission;
import com.valnetec.analyse.game.CCPayment;
import com.valnetec.analyse.game.CCPurchase;
import com.valnetec.analyse.game.CCVirtualCurrency;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyseGameTest extends AnalyseTestBase {

    @Test
    public void theAccountIsOnTheEventsBetweenLoginAndLogout() throws Exception {
        init("game_aid", "{}");
        // The space in the id is sent form-encoded, so it arrives as player+1.
        CCAccount account = CCAccount.createAccount("player 1");
        account.setName("Hero");
        account.setLevel(3);
        account.setGameServer("s1");
        // The ACCOUNT_TYPE_REGISTED constant is sent as the string REGISTERED.
        account.setAccountType(CCAccount.ACCOUNT_TYPE_REGISTED);
        CCAccount.accountLogin(account);
        CCMission.onMissionBegin("m1");
        // cc_logout itself still carries the account; only events after it, such as
        // cc_missionSucc, lack u.
        CCAccount.accountLogout();
        CCMission.onMissionCompleted("m1");

        JSONObject user = awaitEvents("cc_login").get(0).getJSONObject("u");
        assertEquals("player+1", user.getString("28"));
        assertEquals("REGISTERED", user.getString("29"));
        assertEquals("Hero", user.getString("30"));
        // The level set as the int 3 arrives as the string "3".
        assertEquals("3", user.getString("31"));
        assertEquals("s1", user.getString("34"));
        assertEquals("player+1", awaitEvents("cc_mission").get(0).getJSONObject("u").getString("28"));
        assertEquals("player+1", awaitEvents("cc_logout").get(0).getJSONObject("u").getString("28"));
        assertFalse(awaitEvents("cc_missionSucc").get(0).has("u"));
    }

    @Test
    public void eachGameCallSendsItsEventWithItsParameters() throws Exception {
        init("game_aid", "{}");
        CCMission.onMissionFailed("m2", "timeout");
        // The request takes the order id, item, price, currency, virtual currency amount and
        // channel. Success for o1 refers back to it by order id alone.
        CCPayment.onChargeRequest("o1", "gold", 6.0, "CNY", 60.0, CCPayment.SMS);
        CCPayment.onChargeSuccess("o1");
        CCPayment.onChargeFailed("o2", "cancel");
        CCPurchase.onPurchase("sword", 2, 30.0);
        CCPurchase.onUse("sword", 1);
        CCVirtualCurrency.onReward(50.0, "quest", "gift");

        assertEquals("timeout", awaitEvents("cc_missionFailed").get(0).getJSONObject("p").getString("cause"));
        JSONObject request = awaitEvents("cc_payRequest").get(0).getJSONObject("p");
        assertEquals("gold", request.getString("iapId"));
        // vcAmount is the fifth argument, 60.0, not the 6.0 before it.
        assertEquals(60.0, request.getDouble("vcAmount"), 0);
        // The SMS constant is sent as the lower-case string sms.
        assertEquals("sms", request.getString("payChannel"));
        assertEquals("o1", awaitEvents("cc_paySucc").get(0).getJSONObject("p").getString("orderId"));
        assertEquals("cancel", awaitEvents("cc_payFailed").get(0).getJSONObject("p").getString("reason"));
        assertEquals(2, awaitEvents("cc_purchase").get(0).getJSONObject("p").getInt("number"));
        assertEquals(1, awaitEvents("cc_use").get(0).getJSONObject("p").getInt("number"));
        assertEquals("quest", awaitEvents("cc_reward").get(0).getJSONObject("p").getString("reason"));
    }
}
