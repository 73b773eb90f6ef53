/*
 * Hosts a full-screen, portrait-only WebView that shows a bank charge page for the PayEntry passed
 * in the launching Intent, and reports the outcome through BlueManager.mExecuteCallback. onCreate
 * reads the entry, then initViews builds the charge URL, registers the JsCallback bridge as
 * "entry", starts the load-timeout countdown and loads the page. BlueWebViewClient records
 * currentPageUrl and sets pageLoaded, which stops the countdown. The page's JavaScript reports a
 * result through JsCallback, which only acts while the current page shares host and scheme with
 * Client.m_BankChargeInfo.url. Cancelling through the button or a double back press reports code
 * 603 before finishing.
 */
package com.lanrevan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevan.base.log.LanreVanLog;
import com.lanrevan.base.util.ResUtil;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.StringTable;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class VNActivity extends Activity {

    WebView webContent;
    static final  int DEFAULT_ERROR_CODE = -1000;
    TextView errorText;
    private PayEntry payEntry;
    private IPayCallback payCallback;
    private long lastBackPressTime;
    private volatile String currentPageUrl;

    /**
     * Only host and scheme are compared, case-insensitively; path, port and query are ignored, so
     * any page on the charge host counts. It returns false when the URL, the charge info or its
     * URL is empty or null, or when the page URL has no host or scheme.
     */
    private boolean isChargePage(String url) {
        if (TextUtils.isEmpty(url) || Client.m_BankChargeInfo == null
                || TextUtils.isEmpty(Client.m_BankChargeInfo.url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri charge = Uri.parse(Client.m_BankChargeInfo.url);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(charge.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(charge.getScheme());
    }

    @Override
    public void finish() {
        // Hides the shared loading indicator on every exit path, because backto, onBackPressed and
        // onCreate all end by calling finish.
        ResUtil.dismissLoading();
        super.finish();
    }

    /**
     * Interval in milliseconds between countdown ticks, and also the delay before the first tick.
     */
    int reloadDelay = 1000;
    /**
     * Remaining load budget in milliseconds. Each tick subtracts 1000 until it reaches 0, and it
     * is reset to 30000 when the error view is shown.
     */
    int loadTimeoutMillis = 30000;
    /**
     * Set only in onPageFinished. Once it is true, timeoutTask takes neither branch and stops
     * reposting itself.
     */
    boolean pageLoaded = false;
    Handler uiHandler = new Handler();
    // Counts down the load timeout and shows the error view if the page has not finished loading
    Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            try {
                // Starting from 30000, each run subtracts 1000 and reposts after reloadDelay. The
                // 30th run leaves 0, and the 31st run, about 31 seconds after the first post,
                // shows the error. The check relies on the budget being a multiple of 1000 so that
                // it lands on exactly 0.
                if ((loadTimeoutMillis != 0) && !pageLoaded) {
                    loadTimeoutMillis = loadTimeoutMillis - 1000;
                    uiHandler.postDelayed(this, reloadDelay);
                } else if ((loadTimeoutMillis == 0) && !pageLoaded) {
                    // The budget is restored first so that a later refresh starts a fresh
                    // 30-second countdown.
                    loadTimeoutMillis = 30000;
                    ResUtil.dismissLoading();

                    ResUtil.showMessage(VNActivity.this, StringTable.get((byte) 19));

                    // Swaps the WebView for the error text and stops the button's loading
                    // animation. The button text "Error" also means neither cancel path, which
                    // both compare button text to "Cancel", treats a later press on it as a
                    // cancellation.
                    runOnUiThread(new Runnable(){
                        public void run(){
                            errorText.setVisibility(View.VISIBLE);
                            webContent.setVisibility(View.GONE);
                            completeButton.clearAnimation();
                            completeButton.setText("Error");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Button backButton;
    private Button completeButton;
    Animation loadingAnimation;

    /**
     * Requires setContentView to have run first, because every view is looked up by resource name
     * through ResUtil. Client.m_BankChargeInfo must be non-null here.
     */
    @SuppressLint("JavascriptInterface")
    private void initViews() {
        webContent = (WebView) findViewById(ResUtil.getResId(this, "id", "wb_content"));
        errorText = (TextView) findViewById(ResUtil.getResId(this, "id", "tv_error"));
        webContent.setBackgroundColor(Color.WHITE);
        backButton = (Button) findViewById(ResUtil.getResId(this, "id", "btn_back"));
        completeButton = (Button) findViewById(ResUtil.getResId(this, "id", "btn_complete"));
        loadingAnimation = AnimationUtils.loadAnimation(VNActivity.this,
                ResUtil.getResId(this, "anim", "lanrevan_loading"));

        completeButton.startAnimation(loadingAnimation);
        webContent.getSettings().setJavaScriptEnabled(true);
        // JavaScript on the loaded page calls window.entry.callback(...) to reach JsCallback.
        webContent.addJavascriptInterface(new JsCallback(), "entry");
        String queryString = buildQueryString();
        // buildQueryString begins with "&", so the URL takes the form base +
        // "?&productId=...&price=..." with an empty first parameter.
        String fullUrl = Client.m_BankChargeInfo.url + "?" + queryString;
        LanreVanLog.log("url :" + fullUrl);
        //Start timer task
        uiHandler.postDelayed(timeoutTask, reloadDelay);
        // The countdown is posted before the load starts, so slow loads are measured from this
        // point. The clients are attached after loadUrl, on the same UI-thread call.
        webContent.loadUrl(fullUrl);

        webContent.setWebChromeClient(new BlueWebChromeClient());
        webContent.setWebViewClient(new BlueWebViewClient());

        // Disables the back button while a finger is down and re-enables it on up or cancel. It
        // returns false so that the normal click handling still runs.
        backButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button button = (Button) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        button.setEnabled(false);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        button.setEnabled(true);
                    }
                    case MotionEvent.ACTION_UP: {
                        button.setEnabled(true);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds six "&key=value" pairs from Client and payEntry, appending each value as it comes
     * without encoding.
     */
    private String buildQueryString() {
        StringBuilder builder = new StringBuilder();

        builder.append("&productId=" + Client.getProductId());
        builder.append("&price=" + payEntry.getPrice());
        builder.append("&promotionId=" + Client.getPromotionId());

        builder.append("&transactionid=" + payEntry.getTransactionId());
        builder.append("&propsName=" + payEntry.getPropsName());
        builder.append("&msisdn=" + payEntry.getMsisdn());
        return builder.toString();
    }

    /**
     * Takes the pressed button's label as the signal. Only the label "Cancel" reports a user
     * cancellation with code 603, a zero amount argument and the entry's price; any other label
     * just closes.
     */
    public void backto(View view) {
        String textString = ((Button) view).getText().toString();

        if(textString.equals("Cancel")){
            Billing billing = new Billing(this, payEntry.getCurrency(), 0, payEntry.getTransactionId());
            billing.desc = "User cancel";
            billing.setCPPayType(payEntry.getPublisher());

            try {
                // A price that is not an integer leaves the Billing price unset but still reports
                // the cancellation.
                billing.setPrice(Integer.parseInt(payEntry.getPrice()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            BlueManager.mExecuteCallback.execute(14, 603, 0, billing);
        }
        finish();
    }

    /**
     * requestWindowFeature has to run before setContentView, which is why the window setup comes
     * first.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The PayEntry arrives as a Serializable extra under the key "entry". Without it, the
        // activity finishes without building any views.
        payEntry = (PayEntry) getIntent().getExtras().getSerializable("entry");

        if (payEntry == null) {
            finish();
        } else {
        	// The extras are cleared after the entry has been read.
        	getIntent().getExtras().clear();
            setContentView(ResUtil.getResId(this, "layout", "activity_pay_vn_bank"));
            initViews();
            LanreVan.setShowCardLoading(true);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (webContent != null) {
            // The true argument also removes disk-cached files, not just the in-memory cache.
            webContent.clearCache(true);
        }
        LanreVan.setShowCardLoading(false);
        ResUtil.dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Tracks the current URL for JsCallback's host check and ends the timeout countdown when a
     * page finishes.
     */
    class BlueWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // currentPageUrl is volatile because it is written here on the UI thread and read by
            // JsCallback on the JavaScript bridge thread.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            currentPageUrl = url;
            LanreVanLog.log("page load finished:" + url);
            ResUtil.dismissLoading();

            if (loadingAnimation != null) {
                loadingAnimation.cancel();
            }
            // This flag ends the countdown; setting it before any error appears keeps the WebView
            // visible.
            pageLoaded = true;
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Restores normal caching for forward navigation, undoing the cache-first mode that
            // onBackPressed sets before goBack.
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            boolean jumpflags = false;

            HitTestResult hitTestResult = view.getHitTestResult();
            // When the URL is empty or a hit-test result exists, WebView's default handling
            // decides. Otherwise the interface is re-registered, the URL is loaded directly and
            // true is returned so that WebView does not load it a second time.
            if (TextUtils.isEmpty(url) || hitTestResult != null) {
                jumpflags = super.shouldOverrideUrlLoading(view, url);
            } else {
                webContent.addJavascriptInterface(new JsCallback(), "entry");
                view.loadUrl(url);
                jumpflags = true;
            }
            return jumpflags;
        }

    }

    /**
     * Every override delegates to the default behaviour, so dialogs from the page behave as they
     * do without a custom client.
     */
    class BlueWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {

            return super.onJsBeforeUnload(view, url, message, result);
        }

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    /**
     * Exposed to page JavaScript as window.entry, and its method runs on the WebView's JavaScript
     * thread rather than the UI thread.
     */
    class JsCallback {

        @JavascriptInterface
        public void callback(String result) {
            Log.i("LanreVan", "----JsCallback-----result----"+result);
            // Results are ignored unless the page now showing is on the charge host. This includes
            // the local close page loaded below, unless its URL matches.
            if (!isChargePage(currentPageUrl)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                // A result with no "status" field is reported as status 0. A result that is not
                // JSON, such as the empty string the close page's link sends, throws and is only
                // logged.
                int status = 0;
                if (object.has("status")) {
                    status = object.getInt("status");
                }

                Billing billing = new Billing(VNActivity.this, payEntry.getCurrency(), 0,
                        payEntry.getTransactionId());

                billing.setCPPayType(payEntry.getPublisher());

                try {
                    billing.setPrice(Integer.parseInt(payEntry.getPrice()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // WebView may only be touched on the UI thread, so the page is replaced with the
                // local close page from there.
                runOnUiThread(new Runnable(){
                    public void run(){
                        webContent.loadData("<html><script>"//
                                        + "function callback(result){"//
                                        + "window.entry.callback(result);"//
                                        + "}"//
                                        + "</script><body><div style='123'>Close the webview completed. <a href=''onclick=window.entry.callback('')>Close</a>"//
                                        + "</div></script></body></html>"
                                , null, "utf-8");
                    }
                });

                // Passes the page's status through as the second argument, next to the Billing
                // built from the entry.
                BlueManager.mExecuteCallback.execute(14, status, 0, billing);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Exit needs two presses no more than 2000 ms apart. Because lastBackPressTime starts at 0,
     * the first press always takes the else branch.
     */
    public void onBackPressed() {
        long mTime = System.currentTimeMillis();
        long intervalTime = mTime - lastBackPressTime;
        // For example, presses at 0 ms and 1500 ms exit, reporting a cancel only when the back
        // button reads "Cancel". A second press at 2500 ms instead steps back in history and
        // restarts the window.
        if (intervalTime <= 2000) {
            if(backButton.getText().toString().equals("Cancel")){
                Billing billing = new Billing(this, payEntry.getCurrency(), 0, payEntry.getTransactionId());
                billing.desc = "User cancel";
                billing.setCPPayType(payEntry.getPublisher());

                try {
                    billing.setPrice(Integer.parseInt(payEntry.getPrice()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                BlueManager.mExecuteCallback.execute(14, 603, 0, billing);
            }
            finish();
            super.onBackPressed();

        } else {
            // History steps prefer cached copies, so going back does not refetch pages.
            if (webContent.canGoBack()) {
                webContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webContent.goBack();
            }
            Toast.makeText(VNActivity.this, "back press again quit this page in 2 seconds. ", Toast.LENGTH_SHORT).show();
        }
        // The time is taken after handling each press, so every press restarts the 2-second
        // window.
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Restarts the countdown with the current budget. If pageLoaded is already true, the task
     * stops on its first tick.
     */
    public void refresh(View view) {
        webContent.reload();
        completeButton.startAnimation(loadingAnimation);
        //Start timer task
        uiHandler.postDelayed(timeoutTask, reloadDelay);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LanreVanLog.log("onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

}
