package com.ss.android.application.app.notify.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageParserTest {
    @Test
    public void parsesPayloadAndFallsBackToEmptyObject() throws Exception {
        assertEquals("news", PushMessageParser.parseJson("{\"title\":\"news\"}").getString("title"));
        assertEquals(0, PushMessageParser.parseJson("not json").length());
        assertEquals(0, PushMessageParser.parseJson(null).length());
    }

    @Test
    public void localPullExtraCarriesTheFlagThatTheDialogReads() throws Exception {
        assertTrue(new JSONObject(PushMessageParser.buildLocalPullExtra()).getBoolean("message_is_local_pull"));
    }

    @Test
    public void channelOneIsMiPushAndEveryOtherIsGcm() {
        assertEquals("MiPush", PushMessageParser.getChannelName(1));
        assertEquals("GCM", PushMessageParser.getChannelName(0));
        assertEquals("GCM", PushMessageParser.getChannelName(7));
    }
}
