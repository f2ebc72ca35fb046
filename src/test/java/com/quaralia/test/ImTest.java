package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.suqian.activity.SQ_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Instant messaging over MQTT against the stand-in broker.
 */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    @Test
    public void mainScreenConnectsTheMqttServiceAndLogoutDisconnects() throws Exception {
        com.quaralia.standin.ImBroker broker = StandIns.broker();
        SQ_MainActivity main = StandIns.mainScreen();
        Intent start = shadowOf((Application) AppUtil.getApplicationContext()).getNextStartedService();
        assertEquals(FrmMqttService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(FrmMqttService.class, start).create().startCommand(0, 1);
        StandIns.idleUntil(FrmMqttService::isConnected);
        assertTrue(broker.clients().contains(FrmMqttService.buildClientId()));
        AvatarAction.logout(main);
        StandIns.idleUntil(() -> !FrmMqttService.isConnected());
        StandIns.idleUntil(() -> !broker.clients().contains(FrmMqttService.buildClientId()));
    }
}
