/*
 * Checks that DefaultPersistanceServiceImpl keeps what it is given: active apps, inactive apps and
 * received messages, each saved and then loaded back through the same service. Each saved field is
 * compared with the loaded one. A second test checks that ConfigUtil reads keys from two named
 * configs, "client_log" and "test".
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.persistance;

import static org.junit.Assert.assertEquals;

import com.lorsanex.xhmobile.xhpush.common.util.ConfigUtil;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileApp;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DefaultPersistanceServiceImplTest {

    @Test
    public void savesAndLoadsAppsAndMessages() {
        DefaultPersistanceServiceImpl service = new DefaultPersistanceServiceImpl();
        MobileApp app = new MobileApp();
        app.setAppKey("k1");
        app.setUserId("u1");
        app.setLastMsgId(42L);
        app.setTags(new HashSet<>(Arrays.asList("bankId:1", "cardId:2")));
        MobileApp off = new MobileApp();
        off.setAppKey("k2");
        // Active and inactive apps are saved as separate maps keyed by app key and must load back
        // into their own maps.
        service.saveActiveApps(Collections.singletonMap("k1", app));
        service.saveInactiveApps(Collections.singletonMap("k2", off));
        MobileRcvMessage msg = new MobileRcvMessage();
        msg.setAppKey("k1");
        msg.setContent("{\"activityType\":30}");
        msg.setMessageId(43L);
        msg.setPushTime(1000L);
        msg.setExpireTime(2000L);
        msg.setTagList(Arrays.asList("bankId:1"));
        service.saveMsg(Collections.singletonList(msg));

        Map<String, MobileApp> active = service.loadActiveApps();
        MobileApp a = active.get("k1");
        assertEquals("u1", a.getUserId());
        assertEquals(42L, a.getLastMsgId());
        // Tags compare as sets, so their order on loading does not matter.
        assertEquals(app.getTags(), a.getTags());
        assertEquals("k2", service.loadInactiveApps().get("k2").getAppKey());
        List<MobileRcvMessage> msgs = service.loadMsgs();
        // Only one message was saved, so the first loaded message must be that one.
        MobileRcvMessage m = msgs.get(0);
        assertEquals(1, msgs.size());
        assertEquals("k1", m.getAppKey());
        assertEquals(msg.getContent(), m.getContent());
        assertEquals(43L, m.getMessageId());
        assertEquals(1000L, m.getPushTime());
        assertEquals(2000L, m.getExpireTime());
        assertEquals(msg.getTagList(), m.getTagList());
    }

    @Test
    public void configUtilReadsBothConfigs() {
        // The second argument picks the config; the "test" values also drive StressTestingTest's
        // server address and client count.
        assertEquals(2, ConfigUtil.getInteger("level", "client_log"));
        assertEquals("127.0.0.1", ConfigUtil.getString("server.host", "test"));
        assertEquals(9901, ConfigUtil.getInteger("server.port", "test"));
        assertEquals(2, ConfigUtil.getInteger("client.count", "test"));
    }
}
