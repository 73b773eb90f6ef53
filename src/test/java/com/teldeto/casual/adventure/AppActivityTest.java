package com.teldeto.casual.adventure;

import android.text.TextUtils;

import com.calsario.channel.ChannelSQL;
import com.norbelor.server.StandInServer;
import com.obdaren.nativeutil.BaseEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: also the README's start example (with -Drobolectric.logging=stdout). */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchSetsThePluginsGoing() throws Exception {
        StandInServer.start("src/test/resources/standin-keys.json");
        AppActivity act = Scripts.launch();
        assertSame(act, BaseEntryActivity.getContext());

        // analytics init: the user id and the key config come back from the stats server
        String userId = null;
        String keys = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (TextUtils.isEmpty(userId) || TextUtils.isEmpty(keys)); Thread.sleep(100)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.os.SystemClock.sleep(100);
            userId = ChannelSQL.quryKeyConfigData(act, "userId");
            keys = ChannelSQL.quryKeyConfigData(act, "sql_keys");
        }
        System.out.println("user id from the stats server: " + userId + ", key config: " + keys);
        assertTrue(StandInServer.received().toString(), !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(keys));

        Scripts.awaitLog("GCMRegistrar", "register senders=123456789012");

        for (String script : Scripts.evaluated()) {
            System.out.println("script: " + script);
        }
    }
}
