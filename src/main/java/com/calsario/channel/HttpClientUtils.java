package com.calsario.channel;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {

    private static final String CMWAP_HOST = "10.8.6.3";
    private static final int CMWAP_PORT = 8083;
    private static final String PROXY_NAME = "http.route.default-proxy";
    private static final boolean IS_CMWAP = false;
    private static final String CHARSET = "UTF-8";

    /**
     * Delegates with UTF-8. Returns null for a null or empty url or an empty map, "hc:" plus the
     * code for a non-200 status, and "" when the request throws.
     */
    public static String post(String url, Map<String, String> params) {
        return post(url, CHARSET, params);
    }

    /**
     * 执行一个HTTP POST请求，返回请求响应的HTML
     *
     * @param url     请求的URL地址
     * @param charset 字符编码
     * @param params  请求的参数
     * @return 返回请求响应的HTML
     */
    public static String post(String url, String charset,
                              Map<String, String> params) {
        String response = "";
        if (url == null || "".equals(url) || params == null) {
            return null;
        }
        // An empty map returns null before any client is built. A null map returned null just
        // above.
        int paramSize = params.size();
        if (paramSize <= 0) {
            return null;
        }
        List<NameValuePair> nvp = new ArrayList<NameValuePair>(paramSize);
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            nvp.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        HttpClient httpclient = null;

        HttpPost httpost = null;
        try {
            httpclient = getDefaultHttpClient(charset);
            httpost = new HttpPost(url);

            // The form body and the response text are always UTF-8. The charset argument only
            // reaches getDefaultHttpClient, which does not read it.
            httpost.setEntity(new UrlEncodedFormEntity(nvp, CHARSET));
            HttpResponse httpresponse = httpclient.execute(httpost);
            if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                response = EntityUtils
                        .toString(httpresponse.getEntity(), CHARSET);
            } else {
                // Set before the throw so that, after the catch logs it, the caller gets this
                // text, for example "hc:404".
                response = "hc:" + httpresponse.getStatusLine().getStatusCode();
                throw new Exception("HttpResponse error statuscode:"
                        + httpresponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            Log.w("system.err", e);
        } finally {
            // Runs after the body has been read into a String, so closing the connection here
            // loses no data.
            abortConnection(httpost, httpclient);
        }
        return response;
    }


    /**
     * 得到一个httpclient实例
     *
     * @param charset 字符编码，当前未使用
     * @return 一个httpclient实例
     */
    private static DefaultHttpClient getDefaultHttpClient(final String charset) {
        return getDefaultHttpClient(charset, false);
    }

    /**
     * Every request gets its own client, so shutting down its connection manager releases all of
     * its connections. Errors are swallowed so this cleanup in finally never replaces the result.
     */
    private static void abortConnection(final HttpRequestBase hrb,
                                        final HttpClient httpclient) {
        if (hrb != null) {
            try {
                hrb.abort();
            } catch (Exception e) {
            }
        }
        if (httpclient != null) {
            try {
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both timeouts are 10000 ms. The socket buffer is 8192 + 1024 = 9216 bytes. When appsflyer is
     * true the user agent is "haloappsflyer", otherwise a desktop browser string.
     */
    private static DefaultHttpClient getDefaultHttpClient(final String charset,
                                                          final boolean appsflyer) {
        final HttpParams params = new BasicHttpParams();
        // 设置连接超时或读取超时
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192 + 1024);
        HttpClientParams.setRedirecting(params, true);
        HttpProtocolParams
                .setUserAgent(
                        params,
                        appsflyer ? "haloappsflyer"
                                : "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
        return new DefaultHttpClient(params);
    }

    /**
     * 执行一个HTTP GET请求，返回请求响应
     *
     * @param url           请求的URL地址
     * @param params        请求的查询参数
     * @param addressIpPort 非空时作为HOST请求头
     * @return 返回请求响应
     */
    public static HttpResponse get(String url, Map<String, String> params, String addressIpPort) {
        // Passes true for isUaChange, so this overload always sends the "haloappsflyer" user
        // agent.
        return get(url, params, CHARSET, addressIpPort, true);
    }

    public static HttpResponse get(String url,
                                   Map<String, String> params, String charSet, String addressIpPort, boolean isUaChange) {
        HttpResponse response = null;
        // A url beginning with "null/" is rejected, as is one made by concatenating a null base
        // with a path. In that case the result is null.
        if (url != null && !"".equals(url) && !url.startsWith("null/")) {
            HttpClient httpclient = null;

            HttpGet httpget = null;
            try {
                httpclient = getDefaultHttpClient(charSet, isUaChange);
                // params must not be null. A null map throws here, the exception is only logged,
                // and the method returns null.
                if (params.size() > 0) {
                    StringBuilder buffer = new StringBuilder();
                    boolean first = true;
                    Set<Map.Entry<String, String>> entrys = params.entrySet();
                    Iterator<Map.Entry<String, String>> iterator = entrys
                            .iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        buffer.append(first ? "?" : "&");
                        // Keys are appended unencoded. A null or empty value is appended unencoded
                        // too, so a null value becomes the text "null".
                        buffer.append(entry.getKey() + "=");
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(value)) {
                            // The one-argument URLEncoder.encode uses the platform default
                            // charset, not charSet.
                            value = URLEncoder.encode(entry.getValue());
                        }
                        buffer.append(value);
                        first = false;
                    }
                    url += buffer;
                }
                if (Constants.sOpenLog) {
                    LogUtil.d("Channel_HTTP", "url:" + url);
                }
                httpget = new HttpGet(url);
                if (!TextUtils.isEmpty(addressIpPort)) {
                    httpget.addHeader("HOST", addressIpPort);
                }
                // Any status is returned. Callers must check the status line themselves.
                response = httpclient.execute(httpget);
                if (response.getEntity() != null) {
                    // read it all now: the connection is shut down below
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                }
            } catch (Exception e) {
                Log.w("system.err", e);
                e.printStackTrace();
            } finally {
                abortConnection(httpget, httpclient);
            }
        }

        return response;
    }

    /**
     * 执行一个HTTP GET请求，返回请求响应的HTML
     *
     * @param url    请求的URL地址
     * @param params 请求的查询参数
     * @return 返回请求响应的HTML
     */
    static String getString(String url, Map<String, String> params, String addressIpPort) {
        // Like the get shortcut, this always sends the "haloappsflyer" user agent.
        return getString(url, params, CHARSET, addressIpPort, true);
    }

    public static String getString(String url,
                                   Map<String, String> params, String charSet, String addressIpPort, boolean isUaChange) {
        // Null means the url was rejected. "" means the request failed.
        String response = null;
        if (url != null && !"".equals(url) && !url.startsWith("null/")) {
            response = "";
            HttpClient httpclient = null;

            HttpGet httpget = null;
            try {
                httpclient = getDefaultHttpClient(charSet, isUaChange);
                if (params.size() > 0) {
                    StringBuilder buffer = new StringBuilder();
                    boolean first = true;
                    Set<Map.Entry<String, String>> entrys = params.entrySet();
                    Iterator<Map.Entry<String, String>> iterator = entrys
                            .iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        buffer.append(first ? "?" : "&");
                        buffer.append(entry.getKey() + "=");
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(value)) {
                            value = URLEncoder.encode(entry.getValue());
                        }
                        buffer.append(value);
                        first = false;
                    }
                    url += buffer;
                }
                if (Constants.sOpenLog) {
                    LogUtil.d("Channel_HTTP", "url:" + url);
                }
                httpget = new HttpGet(url);
                if (!TextUtils.isEmpty(addressIpPort)) {
                    httpget.addHeader("HOST", addressIpPort);
                }
                HttpResponse httpresponse = httpclient.execute(httpget);
                // The body is returned whatever the status code, so an error page comes back as
                // ordinary text.
                response = EntityUtils
                        .toString(httpresponse.getEntity(), CHARSET);
            } catch (Exception e) {
                Log.w("system.err", e);
                e.printStackTrace();
            } finally {
                abortConnection(httpget, httpclient);
            }
        }

        return response;
    }


    /**
     * params go into the query string and byteArray, if present, is the raw request body. Returns
     * null for an empty url, "" on failure or a non-200 status, and the body on 200.
     */
    public static String postAddress(String url,
                                     Map<String, String> params, byte[] byteArray, String addressIpPort) {
        String response = "";
        if (url == null || "".equals(url)) {
            return null;
        }

        HttpClient httpclient = null;

        HttpPost httpost = null;
        try {
            httpclient = getDefaultHttpClient(CHARSET);
            if (params != null) {
                List<NameValuePair> qparams = getParamsList(params);
                if (qparams != null && qparams.size() > 0) {
                    String paramStr = URLEncodedUtils.format(qparams, CHARSET);
                    if (url.indexOf("?") < 0) {
                        url = url + "?"
                                + paramStr;
                    } else {
                        // When url already holds a query, everything after "?" is replaced by
                        // params. For example, "a?x=1" with {y=2} becomes "a?y=2".
                        url = url.substring(0, url.indexOf("?") + 1)
                                + paramStr;
                    }

                }
            }
            if (Constants.sOpenLog) {
                LogUtil.d("Channel_HTTP", "url:" + url);
            }
            httpost = new HttpPost(url);

            if (byteArray != null) {
                ByteArrayEntity se = new ByteArrayEntity(byteArray);
                httpost.setEntity(se);
            }
            if (!TextUtils.isEmpty(addressIpPort)) {
                // Overrides the Host header that would otherwise be taken from url.
                httpost.addHeader("HOST", addressIpPort);
            }
            HttpResponse httpresponse = httpclient.execute(httpost);

            if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                response = EntityUtils
                        .toString(httpresponse.getEntity(), CHARSET);
            } else {
                response = "";

                Log.w("Channel_HTTP", "http err status:" + httpresponse.getStatusLine().getStatusCode());
                throw new Exception("HttpResponse error statuscode:"
                        + httpresponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            Log.w("system.err", e);
            e.printStackTrace();
        } finally {
            abortConnection(httpost, httpclient);
        }
        return response;

    }

    private static List<NameValuePair> getParamsList(
            Map<String, String> paramsMap) {
        // Returns null rather than an empty list. The caller checks for both.
        if (paramsMap == null || paramsMap.size() == 0) {
            return null;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> map : paramsMap.entrySet()) {
            params.add(new BasicNameValuePair(map.getKey(), map.getValue()));
        }
        return params;
    }


}
