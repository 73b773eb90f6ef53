package com.calsario.channel;

import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.norbelor.account.HolaLogin;
import com.norbelor.pay.HolaPay;
import com.norbelor.sdk.HolaAnalysis;
import com.norbelor.server.StandInServer;
import com.teldeto.casual.adventure.Scripts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The analytics SDK, login and payment logging as the app calls them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Context ctx;
    private int mark;

    @Before
    public void setUp() {
        StandInServer.start("src/test/resources/standin-keys.json");
        StandInServer.refuse(null);
        mark = StandInServer.received().size();
        ctx = Scripts.launch();
    }

    @After
    public void tearDown() {
        StandInServer.refuse(null);
    }

    @Test
    public void initStoresUserIdAndAppliesConfigKeys() throws Exception {
        String user = await("activate device=").replaceAll(".* user=(\\S+) .*", "$1");
        waitFor(() -> user.equals(ChannelSQL.quryKeyConfigData(ctx, "userId")));
        boolean sent = false;
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "com.norbelor.analysis.action.DEVICE_ID_CHANGE".equals(i.getAction())
                    && user.equals(i.getStringExtra("com.norbelor.analysis.extra.DEVICE_ID"));
        }
        assertTrue(sent);
        await("event key=_UR value=success");
        assertTrue(configOf("T0").contains("\"time\":0"));
        assertTrue(configOf("OFF").contains("\"open\":0"));
    }

    @Test
    public void logFormsReachServerDecryptedWithExtraAndLeaveTable() throws Exception {
        configOf("T0");
        HolaAnalysis.setExtra(ctx, Collections.singletonMap("AVID", "av1"));
        HolaAnalysis.log(ctx, "OFF", "dropped");
        HolaAnalysis.log(ctx, "LATER", "waits");
        HolaAnalysis.log(ctx, "DEF", "on");
        HolaAnalysis.log(ctx, "T0");
        HolaAnalysis.log(ctx, "T0", "v1");
        HolaAnalysis.log(ctx, "T0", Collections.singletonMap("a", "1"));
        List<Map<String, String>> list = Arrays.asList(Collections.singletonMap("b", "2"), Collections.singletonMap("c", "3"));
        HolaAnalysis.log(ctx, "T0", list);
        for (String value : new String[] {"value= ", "value=v1 ", "value=[a:1^] ", "value=[b:2^c:3^] "}) {
            await("event key=T0 " + value + "ext=[AVID:av1]");
        }
        await("event key=DEF value=on ");
        waitFor(() -> rows("T0").isEmpty());
        assertEquals(Collections.singletonList("waits"), rows("LATER"));
        assertTrue(rows("OFF").isEmpty());
        for (String line : lines()) {
            assertFalse(line, line.contains("key=OFF") || line.contains("key=LATER"));
        }
    }

    @Test
    public void checkinGoesUpOnceInSixHoursAndIsBroadcastWhenAsked() throws Exception {
        configOf("T0");
        await("event key=_CI");
        ChannelS.getInstance().setNeedSendBroadcast(ctx, true);
        HolaAnalysis.log(ctx, "T0", "soon");
        await("event key=T0 value=soon");
        String last = ChannelSQL.quryKeyConfigData(ctx, "checkin_time");
        ChannelSQL.setFileData(ctx, "checkin_time", String.valueOf(Long.parseLong(last) - 6 * 3600000L));
        HolaAnalysis.log(ctx, "T0", "later");
        await("event key=T0 value=later");
        int checkins = 0;
        for (String line : lines()) {
            checkins += line.startsWith("event key=_CI ") ? 1 : 0;
        }
        assertEquals(2, checkins);
        List<String> broadcasts = new ArrayList<String>();
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.calsario.channel.SDK_BROADCAST".equals(i.getAction())) {
                broadcasts.add(i.getStringExtra("KEY"));
            }
        }
        assertEquals(Collections.singletonList("_CI"), broadcasts);
    }

    @Test
    public void countKeepsOneRowPerKeyAndDay() throws Exception {
        HolaAnalysis.count(ctx, "CNT");
        HolaAnalysis.count(ctx, "CNT");
        assertEquals(Collections.singletonList("2"), rows("CNT"));
    }

    @Test
    public void promotionInstallReportRetriedUntilSentThenMarked() throws Exception {
        configOf("T0");
        StandInServer.refuse("refuse");
        ChannelS.getInstance().setPromotion(ctx, true, "promo1", "sub1");
        SystemClock.sleep(10000);
        await("refuse /install/report");
        StandInServer.refuse(null);
        SystemClock.sleep(30000);
        await("install promotion=promo1 subc=sub1");
        waitFor(() -> "1".equals(ChannelSQL.quryKeyConfigData(ctx, "is_send_install")));
    }

    @Test
    public void referrerBroadcastStoresValuesAndReportsOnce() throws Exception {
        configOf("T0");
        String referrer = "utm_source=ads&utm_medium=cpc&pid=p7&c=c9";
        for (int i = 0; i < 2; i++) {
            ctx.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(ctx.getPackageName())
                    .putExtra("referrer", referrer));
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10000);
            HolaAnalysis.log(ctx, "T0", "after" + i);
            await("event key=T0 value=after" + i);
        }
        assertEquals(referrer, ChannelSQL.quryKeyConfigData(ctx, "reffer"));
        assertEquals(referrer, ChannelSQL.quryKeyConfigData(ctx, "receive_reffer"));
        assertEquals("p7,c9", ChannelSQL.quryKeyConfigData(ctx, "pid_c"));
        assertEquals("1", ChannelSQL.quryKeyConfigData(ctx, "is_send_install"));
        int reports = 0;
        for (String line : lines()) {
            reports += line.startsWith("install ") && line.contains("pid_c=p7,c9 referrer=" + referrer) ? 1 : 0;
        }
        assertEquals(1, reports);
    }

    @Test
    public void malformedReferrerIsStoredAsItCameAndReported() throws Exception {
        configOf("T0");
        String referrer = "utm_source=a%zz&pid=p8&c=c1";
        ctx.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(ctx.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        await("install ", "pid_c=p8,c1 referrer=" + referrer + " ");
        assertEquals(referrer, ChannelSQL.quryKeyConfigData(ctx, "reffer"));
    }

    @Test
    public void advertisingIdWithoutPlayServicesStoresMinusOne() throws Exception {
        configOf("T0");
        SystemClock.sleep(60000);
        waitFor(() -> "-1".equals(ChannelSQL.quryKeyConfigData(ctx, "optoutenabled")));
        assertEquals(null, ChannelSQL.quryKeyConfigData(ctx, "advertising_id"));
    }

    @Test
    public void advertisingIdReadFromPlayServicesWhenPresent() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(ctx.getPackageManager()).installPackage(gms);
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(gms.packageName, "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        if (code == 1) {
                            reply.writeString("ad-123");
                        } else {
                            reply.writeInt(data.readInt());
                        }
                        return true;
                    }
                });
        configOf("T0");
        SystemClock.sleep(60000);
        waitFor(() -> "ad-123".equals(ChannelSQL.quryKeyConfigData(ctx, "advertising_id")));
        waitFor(() -> "1".equals(ChannelSQL.quryKeyConfigData(ctx, "optoutenabled")));
    }

    @Test
    public void guestAndFacebookLoginKeepPlayerIdAndLogGib() throws Exception {
        configOf("GIB");
        HolaLogin.guestLogin(ctx, "g1");
        String guest = await("login guest player=").replaceAll(".*player=(\\S+) .*", "$1");
        waitFor(() -> guest.equals(ChannelSQL.quryKeyConfigData(ctx, "sql_key_account_player_id")));
        await("event key=GIB", "S:1", "M:guest");
        HolaLogin.facebookLogin(ctx, "g1", "fb42", "token");
        String fb = await("login facebook player=").replaceAll(".*player=(\\S+) .*", "$1");
        waitFor(() -> fb.equals(ChannelSQL.quryKeyConfigData(ctx, "sql_key_account_player_id")));
        await("event key=GIB", "S:1", "M:facebook");
        mark = StandInServer.received().size();
        HolaLogin.guestLogin(ctx, "g1");
        await("login guest player=" + guest + " ");
    }

    @Test
    public void refusedLoginLogsFailureAndRetries() throws Exception {
        configOf("GIB");
        StandInServer.refuse("refuse");
        HolaLogin.guestLogin(ctx, "g2");
        await("refuse /account/login");
        waitFor(() -> rows("GIB").toString().contains("S:0"));
        StandInServer.refuse(null);
        SystemClock.sleep(60000);
        await("login guest player=");
        await("event key=GIB", "S:0", "M:guest");
        await("event key=GIB", "S:1", "M:guest");
    }

    @Test
    public void logPaymentTrueOnCodeZeroFalseOnRefusalMissingFieldOrNoAnswer() throws Exception {
        assertTrue(HolaPay.logPayment(ctx, "pl1", "{\"orderId\":\"o1\"}", "sig"));
        String line = await("pay code=0 player=pl1", "o1");
        JSONObject device = new JSONObject(line.substring(line.indexOf(" device=") + 8));
        assertTrue(device.toString(), device.getString("resolution").matches("\\d+x\\d+"));
        assertFalse(HolaPay.logPayment(ctx, "pl1", "{\"orderId\":\"o2\"}", ""));
        await("pay code=1 missing=signature");
        StandInServer.refuse("refuse");
        assertFalse(HolaPay.logPayment(ctx, "pl1", "{\"orderId\":\"o3\"}", "sig"));
        StandInServer.refuse("drop");
        assertFalse(HolaPay.logPayment(ctx, "pl1", "{\"orderId\":\"o4\"}", "sig"));
    }

    @Test
    public void getResponseStaysReadableAfterTheConnectionIsClosed() throws Exception {
        HttpResponse response = HttpClientUtils.get(Constants.URL_CONFIG, Collections.singletonMap("product_id", "1001"), null);
        assertTrue(EntityUtils.toString(response.getEntity()).contains("\"config_ver\""));
    }

    /** The key's config as the provider applied it (waits until the server's config is in). */
    private String configOf(String key) throws Exception {
        String[] value = new String[1];
        waitFor(() -> {
            Bundle b = ctx.getContentResolver().call(Util.getUri(ctx, "FileDataTable"), "call_get_config_cache", key, null);
            value[0] = b == null ? null : b.getString("value");
            return value[0] != null;
        });
        return value[0];
    }

    /** Decrypted values of the key's rows in the event table. */
    private List<String> rows(String key) {
        List<String> values = new ArrayList<String>();
        Cursor c = ctx.getContentResolver().query(Util.getUri(ctx, "EventTable"), new String[] {"value"}, "key=?",
                new String[] {key}, null);
        while (c.moveToNext()) {
            values.add(Php2EncryptOperate.deencryptByte(c.getString(0)));
        }
        c.close();
        return values;
    }

    private List<String> lines() {
        List<String> all = StandInServer.received();
        return all.subList(mark, all.size());
    }

    private String await(String... parts) throws Exception {
        String[] found = new String[1];
        waitFor(() -> {
            for (String line : lines()) {
                boolean all = true;
                for (String part : parts) {
                    all &= line.contains(part);
                }
                if (all) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Lets the SDK's threads run, the clock going on 100 ms a step, until the condition holds (20 s at most). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20000000000L;
        while (!condition.call()) {
            assertTrue("timed out; server got " + lines(), System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(100);
            Thread.sleep(50);
        }
    }
}
