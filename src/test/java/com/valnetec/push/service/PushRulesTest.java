package com.valnetec.push.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnetec.HostSupport;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Before
    public void prepare() {
        CCPushService.appContext = HostSupport.prepare("wifi");
    }

    @Test
    public void aHeartbeatReplySavesItsStrategy() {
        PackageHandler.handlePacket(new PushPacket(1002,
                "{\"ret_code\":0,\"ret_msg\":\"ok\",\"strategy\":{\"interval\":42,\"timeout\":7,\"retrys\":2}}"));
        assertEquals(42, PushCache.loadBeatStrategy(CCPushService.appContext).getInterval());
        assertEquals(7, PushCache.loadBeatStrategy(CCPushService.appContext).getTimeout());
    }

    @Test
    public void aFailedInitIsRetriedOnItsOwnTimerWithAClimbingDelay() {
        ServiceController.scheduleAlarm(4);
        assertTrue(ExecuteThread.getHandler().hasMessages(104));
        ExecuteThread.getHandler().removeMessages(104);

        ServiceTask retry = PackageHandler.getInstance(CCPushService.appContext).createTask(4, 0);
        long first = retry.getNextDelay();
        assertTrue(first >= 3000 && first <= 12000);
        assertEquals(60000, retry.getNextDelay());
        assertEquals(180000, retry.getNextDelay());
        assertEquals(300000, retry.getNextDelay());
        assertEquals(600000, retry.getNextDelay());
    }

    @Test
    public void aPacketIsAHeaderOfSixBigEndianIntsThenItsBody() throws Exception {
        PushPacket packet = new PushPacket(1004, "{\"a\":\"\u00e9\"}");
        packet.setSeq(77);
        ByteBuffer bytes = ByteBuffer.wrap(packet.toBytes());
        assertEquals(1, bytes.getInt());
        assertEquals(10, bytes.getInt());
        assertEquals(1004, bytes.getInt());
        assertEquals(77, bytes.getInt());
        assertEquals(0, bytes.getInt());
        assertEquals(0, bytes.getInt());
        byte[] body = new byte[bytes.remaining()];
        bytes.get(body);
        assertArrayEquals("{\"a\":\"\u00e9\"}".getBytes("UTF-8"), body);
        assertEquals(24, new PushPacket(1002, null).toBytes().length);
    }

    @Test
    public void tagAndAliasNamesAreWordCharactersOrIdeographsOfAtMostFortyBytes() {
        assertTrue(DeviceInfo.isValidName("news_2"));
        assertTrue(DeviceInfo.isValidName("\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0"));
        assertFalse(DeviceInfo.isValidName("\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb"));
        assertFalse(DeviceInfo.isValidName("bad tag"));
        assertFalse(DeviceInfo.isValidName(""));
    }
}
