package com.obdaren.nativeutil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teldeto.casual.adventure.AppActivity;
import com.teldeto.casual.adventure.Scripts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeFunctionsTest {
    private Application app;
    private AppActivity act;
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        act = Scripts.launch();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(final int status, final byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                InputStream in = exchange.getRequestBody();
                while (in.read() != -1) {
                }
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Test
    public void deviceQueries() {
        assertEquals("Casual Adventure", GetAppNameFunction.apply());
        assertEquals("googleplay", GetChannelIdFunction.apply());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertFalse(CheckWifiConnectedFunction.apply());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(CheckWifiConnectedFunction.apply());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(IsSimAvailiableFunction.apply());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(IsSimAvailiableFunction.apply());
    }

    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickImageGrantedReturnsTheCompressedCopy() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        String path = pick(picked, "onPickImageResult(true");
        assertTrue(path, path.startsWith(app.getCacheDir().getAbsolutePath() + "/up_img_"));
        assertEquals(800, BitmapFactory.decodeFile(path).getWidth());

        // a file that is no image comes back as it is
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notImage = new File(app.getCacheDir(), "notes.txt");
        new FileOutputStream(notImage).close();
        assertEquals(notImage.getAbsolutePath(), pick(notImage, "onPickImageResult(true, \"" + notImage.getAbsolutePath()));
    }

    /** Picks the file as the gallery would answer; the path in the script that holds the fragment. */
    private String pick(File picked, String fragment) {
        MediaProvider.path = picked.getAbsolutePath();
        PickImageFunction.apply();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        String script = Scripts.await(fragment);
        return script.substring(script.indexOf(", \"") + 3, script.lastIndexOf('"'));
    }

    @Test
    public void refusedPermissionsAnswerTheScripts() throws Exception {
        PickImageFunction.apply();
        Scripts.refusePermissions(act);
        Scripts.await("onPickImageResult(false, \"no_permission\")");

        Thread glThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RecordAudioFunction.apply();
            }
        });
        glThread.start();
        glThread.join();
        Scripts.refusePermissions(act);
        Scripts.await("dispatchCustomEvent(\"SHOW_TO_SET_PERMISSION\"");
    }

    @Test
    public void sendSmsDirectlyReportsTheSentBroadcast() {
        assertTrue(SendSmsDirectlyFunction.apply("5554", "hello"));
        SmsManager sms = SmsManager.getDefault();
        assertEquals("hello", shadowOf(sms).getLastSentTextMessageParams().getText());

        app.sendOrderedBroadcast(new Intent("sms_sent"), null, null, null, Activity.RESULT_OK, null, null);
        String script = Scripts.await("SEND_SMS_DIRECTLY_SEND_RESULT");
        assertTrue(script, script.contains("\"isSucc\":true"));
    }

    @Test
    public void shareDownloadsTheImageFirst() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        String url = serve(200, png) + "/img/cat.png";

        SimpleShareFunction.apply("Look", "a%20cat", url);
        Intent share = awaitShare();
        assertEquals("a cat", share.getStringExtra(Intent.EXTRA_TEXT));
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("cos_share_img_cat.png", file.getName());
        assertArrayEquals(png, java.nio.file.Files.readAllBytes(file.toPath()));
    }

    @Test
    public void shareFallsBackToTheUrlWhenTheImageIsNotFound() throws Exception {
        String url = serve(404, new byte[0]) + "/img/gone.png";
        SimpleShareFunction.apply("Look", "a%20cat", url);
        assertEquals(Uri.parse(url), awaitShare().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private Intent awaitShare() throws InterruptedException {
        Intent chooser = null;
        for (long end = System.currentTimeMillis() + 20000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void uploadFileAnswersWithTheUrlOrFailsAfterThreeTries() throws Exception {
        File file = new File(app.getCacheDir(), "voice.amr");
        new FileOutputStream(file).close();
        String base = serve(200, "{\"_d\":{\"ret\":0,\"url\":\"http://files/voice.amr\"}}".getBytes("UTF-8"));
        int id = UploadFileFunction.apply(base + "/upload", file.getAbsolutePath(), "uid=7&x");
        String script = Scripts.await("\"id\":" + id + ",");
        assertTrue(script, script.contains("\"isSuccess\":true, url:\"http:\\/\\/files\\/voice.amr\""));
        server.stop(0);

        requests.set(0);
        base = serve(500, new byte[0]);
        id = UploadFileFunction.apply(base + "/upload", file.getAbsolutePath(), "");
        script = Scripts.await("\"id\":" + id + ",");
        assertTrue(script, script.contains("\"isSuccess\":false"));
        assertEquals(3, requests.get());
    }
}
