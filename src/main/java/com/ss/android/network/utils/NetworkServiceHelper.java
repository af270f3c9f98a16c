/*
 * Static helpers for the networking layer: they turn failures into integer error codes, parse
 * header values, read device network details and keep process-wide settings such as the user
 * agent, channel, listener and API hook. getErrorCode gives a detailed code and, for connect
 * failures, writes the peer IP parsed from the exception message into a caller-supplied array.
 * toApiErrorCode gives a coarser code set that getErrorMessageResId maps to string resources.
 * IdleConnectionReaper is a thread that periodically closes expired and idle connections of a
 * ClientConnectionManager. Settings live in static fields, so one call affects every user in the
 * process.
 */
package com.ss.android.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.header.Header2;
import com.ss.android.network.R;
import com.ss.android.utils.app.RequestParams;
import com.ss.android.utils.app.UserAgentUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Headers;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public class NetworkServiceHelper {

    private static String channel = "";

    /**
     * Close failures are swallowed; they are logged only in debug builds and only when a message
     * is given.
     */
    protected static void closeQuietly(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                if (Logger.isDebug() && message != null) {
                    Logger.d("NetworkServiceHelper", message + " " + e);
                }
            }
        }
    }

    private static volatile boolean active = false;

    private static boolean verbose = false;

    private static String userAgent = null;

    /**
     * Held weakly, so registering a listener here does not keep it from being garbage collected.
     */
    private static WeakReference<NetworkListener> listener = null;

    public static void setListener(NetworkListener l) {
        if (l == null) {
            listener = null;
        } else {
            listener = new WeakReference<NetworkListener>(l);
        }
    }

    public static void setVerbose(boolean setVerbose) {
        verbose = setVerbose;
    }

    public static boolean isHttpResponseException(Throwable t) {
        return (t instanceof HttpResponseException) || (t instanceof org.apache.http.client.HttpResponseException);
    }

    /**
     * Reads the status from either exception type and returns -1 for any other throwable.
     */
    public static int getHttpStatusCode(Throwable t) {
        return t instanceof HttpResponseException ? ((HttpResponseException) t).getStatusCode()
                : t instanceof org.apache.http.client.HttpResponseException ? ((org.apache.http.client.HttpResponseException) t)
                .getStatusCode() : -1;
    }

    /**
     * Returns 1 for a null or unrecognised throwable. When the code is 2 or 8 and the message
     * matches, the peer IP is written to ip[0], so callers wanting it pass a one-element array.
     */
    public static int getErrorCode(Throwable throwable, String[] ip) {
        int errorCode = 1;

        if (throwable == null) {
            return errorCode;
        }

        // A null array is replaced by a local one, so the IP is still parsed but not returned.
        if (ip == null) {
            ip = new String[1];
        }

        if (throwable != null) {
            // Subclasses are tested before their parents: the HTTP exceptions before
            // ClientProtocolException, and Bind, Connect, NoRouteToHost and PortUnreachable before
            // SocketException, all before the IOException catch-all.
            if (isHttpResponseException(throwable)) {
                errorCode = getHttpStatusCode(throwable);
            } else if (throwable instanceof FileTooLargeException) {
                errorCode = 20;
            } else if (throwable instanceof ConnectTimeoutException) {
                errorCode = 2;
            } else if (throwable instanceof SocketTimeoutException) {
                errorCode = 3;
            } else if (throwable instanceof BindException) {
                errorCode = 7;
            } else if (throwable instanceof ConnectException) {
                errorCode = 8;
            } else if (throwable instanceof NoRouteToHostException) {
                errorCode = 9;
            } else if (throwable instanceof PortUnreachableException) {
                errorCode = 10;
            } else if (throwable instanceof SocketException) {
                errorCode = 5;

                String message = throwable.getMessage();
                // A SocketException whose message contains "reset by peer" is reported as 6
                // instead of 5.
                if (message != null && message.indexOf("reset by peer") >= 0) {
                    errorCode = 6;
                }
            } else if (throwable instanceof UnknownHostException) {
                errorCode = 11;
            } else if (throwable instanceof NoHttpResponseException) {
                errorCode = 18;
            } else if (throwable instanceof ClientProtocolException) {
                errorCode = 19;
            } else if (throwable instanceof IOException) {
                errorCode = 4;
            }

            // The second pass refines codes 2, 8 and 4 from message text; any exception here,
            // including a null message, is swallowed and the code from the first pass stands.
            if (errorCode == 2) {
                try {
                    String message = throwable.getMessage();
                    if (Logger.isDebug()) {
                        Logger.d("NetworkServiceHelper", "SC_CONNECT_TIMEOUT " + message);
                    }
                    // Extract the IP address from the timeout message
                    Pattern p = Pattern.compile("Connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]|(\\d{1,3}(\\.\\d{1,3}){3,3})):(\\d+) +timed out");
                    // A message "Connect to host/IP:port timed out" puts a bracketed IPv6 literal
                    // in group 3 or a dotted IPv4 address in group 4; the host part may be absent.
                    Matcher m = p.matcher(message);
                    if (m.matches()) {
                        if (m.group(3) != null) {
                            ip[0] = m.group(3);
                        } else if (m.group(4) != null) {
                            ip[0] = m.group(4);
                        }
                    }
                    if (Logger.isDebug()) {
                        Logger.d("NetworkServiceHelper", "SC_CONNECT_TIMEOUT ip " + ip[0]);
                    }
                } catch (Exception e) {
                }
            } else if (errorCode == 8) {
                try {
                    Throwable cause = throwable.getCause();
                    // Only a wrapped ConnectException carries the message format parsed below;
                    // without such a cause the code stays 8.
                    if (cause != null && cause instanceof ConnectException) {
                        String message = cause.getMessage();
                        if (Logger.isDebug()) {
                            Logger.d("NetworkServiceHelper", "SC_CONNECT_EXCEPTION " + message);
                        }
                        // Extract the IP address and the errno name from the connect failure message
                        Pattern p = Pattern.compile("failed to connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]|(\\d{1,3}(\\.\\d{1,3}){3,3})) \\(port \\d+\\)( +after \\d+ms)?: +\\w+ failed: (E[A-Z]+) .*");
                        // For "failed to connect to host/IP (port N) after Nms: connect failed:
                        // ECONNREFUSED (...)", group 7 is ECONNREFUSED, so the code becomes 13; an
                        // errno not listed keeps 8.
                        Matcher m = p.matcher(message);
                        String errorName = null;
                        if (m.matches()) {
                            if (m.group(3) != null) {
                                ip[0] = m.group(3);
                            } else if (m.group(4) != null) {
                                ip[0] = m.group(4);
                            }
                            errorName = m.group(7);
                            if (errorName != null) {
                                if ("ECONNRESET".equals(errorName)) {
                                    errorCode = 12;
                                } else if ("ECONNREFUSED".equals(errorName)) {
                                    errorCode = 13;
                                } else if ("EHOSTUNREACH".equals(errorName)) {
                                    errorCode = 14;
                                } else if ("ENETUNREACH".equals(errorName)) {
                                    errorCode = 15;
                                } else if ("EADDRNOTAVAIL".equals(errorName)) {
                                    errorCode = 16;
                                } else if ("EADDRINUSE".equals(errorName)) {
                                    errorCode = 17;
                                }
                            }
                        }
                        if (Logger.isDebug()) {
                            Logger.d("NetworkServiceHelper", "SC_CONNECT_EXCEPTION ip " + ip[0] + " " + errorName);
                        }
                    }
                } catch (Exception e) {
                }
            } else if (errorCode == 4) {
                try {
                    String message = throwable.getMessage();
                    // The EIO check runs first, so a FileNotFoundException whose message contains
                    // " EIO (I/O error)" gets 37, not 33. Tokens must appear after index 0 because
                    // indexOf is compared with > 0.
                    if (message.indexOf(" EIO (I/O error)") > 0) {
                        errorCode = 37;
                    } else if (throwable instanceof FileNotFoundException) {
                        errorCode = 33;
                    } else if (message.indexOf(" ENOENT ") > 0 || message.indexOf("No such file or directory") > 0) {
                        errorCode = 33;
                    } else if (message.indexOf(" ENOSPC ") > 0 || message.indexOf("No space left on device") > 0) {
                        errorCode = 32;
                    } else if (message.indexOf(" EDQUOT ") > 0) {
                        errorCode = 34;
                    } else if (message.indexOf(" EROFS ") > 0) {
                        errorCode = 35;
                    } else if (message.indexOf(" EACCES ") > 0) {
                        errorCode = 36;
                    }
                } catch (Exception e) {
                }
            }
        }

        return errorCode;
    }

    /** The url with the app's common query parameters appended. */
    public static String buildUrl(String url) {
        return com.ss.android.framework.retrofit.BaseApiClient.appendCommonParams(url);
    }

    public static void setUserAgent(String userAgent) {
        NetworkServiceHelper.userAgent = UserAgentUtils.normalize(userAgent);
    }

    public static void setChannel(String channel) {
        NetworkServiceHelper.channel = channel;
    }

    /**
     * An empty or unset user agent leaves whatever agent the params already hold.
     */
    protected static void applyUserAgent(HttpParams httpParams) {
        String userAgent = NetworkServiceHelper.userAgent;
        if (!StringUtils.isEmpty(userAgent)) {
            HttpProtocolParams.setUserAgent(httpParams, userAgent);
        }
    }

    private static ApiHook apiHook;

    public static void setApiHook(ApiHook apiHook) {
        NetworkServiceHelper.apiHook = apiHook;
    }

    public interface NetworkListener {
    }

    public interface ApiHook {

    }

    /**
     * Returns null when the Wi-Fi service, its connection info or the lookup fails.
     */
    public static String getWifiMacAddress(Context context) {
        String mac = null;
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null)
                mac = info.getMacAddress();
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * Null or empty input comes back unchanged; otherwise a "timestamp" entry in seconds with a
     * fractional part is added, e.g. 1500 ms becomes 1.5.
     */
    public static String appendTimestamp(String ts) {
        if (!StringUtils.isEmpty(ts)) {
            RequestParams rps = new RequestParams(ts);
            rps.put("timestamp", System.currentTimeMillis() / 1000.0);
            ts = rps.build();
        }
        return ts;
    }

    /**
     * True for null, empty, "unknown" in any case, or a string made only of '0' characters: "000"
     * gives true, "0a" false.
     */
    public static boolean isEmptyOrZero(String s) {
        if (StringUtils.isEmpty(s) || s.equalsIgnoreCase("unknown")) {
            return true;
        }

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '0') {
                return false;
            }
        }

        return true;
    }

    /**
     * "text/html; charset=utf-8" gives ("text/html", "utf-8"); without a charset parameter the
     * second value is null, and null input or no header elements gives null.
     */
    public static Pair<String, String> parseContentType(String contentTypeValue) {
        if (contentTypeValue != null) {
            Header contentTypeHeader = new BasicHeader("Content-Type", contentTypeValue);
            HeaderElement[] values = contentTypeHeader.getElements();
            if (values.length != 0) {
                HeaderElement firstValue = values[0];
                String mimeTypeString = firstValue.getName();
                String charset = null;

                NameValuePair[] nameValuePairs = firstValue.getParameters();
                if (nameValuePairs != null) {
                    for (NameValuePair pair : nameValuePairs) {
                        if ("charset".equalsIgnoreCase(pair.getName())) {
                            charset = pair.getValue();
                            break;
                        }
                    }
                }

                return new Pair<String, String>(mimeTypeString, charset);
            }
        }

        return null;
    }

    /**
     * Returns the first max-age value found in Cache-Control, such as 60 for "max-age=60", or -1
     * when the header is absent or has no such token.
     */
    public static long parseMaxAge(Headers headers) {
        long result = -1;
        if (headers != null) {
            String header = headers.get("Cache-Control");
            String[] params = header == null ? null : header.split(",");
            if (params != null) {
                try {
                    for (String all : params) {
                        String[] splits = all.split(";");
                        for (String s : splits) {
                            String[] spl = s.split("=");
                            // Tokens are compared exactly, without trimming. A max-age with no "="
                            // part or a non-numeric value throws inside the try, which is logged,
                            // and -1 is returned.
                            if ("max-age".equals(spl[0])) {
                                String value = spl[1];
                                if (value != null) {
                                    result = Long.parseLong(value);
                                }
                                return result;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.d("NetworkServiceHelper", "extract max-age exception: " + e);
                }
            }
        }
        return result;
    }

    /**
     * Returns null if the telephony service is missing or the call throws.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkOperator(Context context) {
        String networkOperator = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = tm.getNetworkOperator();
        } catch (Exception e) {
        }
        return networkOperator;
    }

    public static String getNetworkSubtypeName(Context context) {
        String subtypeName = null;
        try {
            if (context != null) {
                ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null NetworkInfo throws and is swallowed, so the result is null.
                subtypeName = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtypeName();
            }
        } catch (Exception e) {
        }
        return subtypeName;
    }

    /**
     * True only for 13, 14 and 15: in toApiErrorCode's numbering these are connect timeout, socket
     * timeout and socket or IO failure; in getErrorCode's they are ECONNREFUSED, EHOSTUNREACH and
     * ENETUNREACH.
     */
    public static boolean isConnectionError(int errorCode) {
        return errorCode == 13 || errorCode == 14 || errorCode == 15;
    }

    /**
     * Uses toApiErrorCode's numbering; codes without a case, such as 18 or 21, fall back to the
     * unknown-error string.
     */
    public static int getErrorMessageResId(int status) {
        int messageResId = R.string.ss_error_unknown;

        switch (status) {
            case 12:
                messageResId = R.string.ss_error_no_connections;
                break;
            case 13:
                messageResId = R.string.ss_error_connect_timeout;
                break;
            case 14:
                messageResId = R.string.ss_error_network_timeout;
                break;
            case 15:
                messageResId = R.string.ss_error_network_error;
                break;
            case 16:
                messageResId = R.string.ss_error_server_error;
                break;
            case 17:
                messageResId = R.string.ss_error_api_error;
                break;
            case 19:
                messageResId = R.string.ss_error_service_unavailable;
                break;
        }
        return messageResId;
    }

    /**
     * A coarser classification than getErrorCode with its own numbering: 13 connect timeout, 14
     * socket timeout, 15 socket or IO failure, 16 or 19 HTTP error, 21 SSL peer failure, 18
     * anything else.
     */
    public static int toApiErrorCode(Context context, Throwable t) {
        int errorCode;
        if (t instanceof ConnectTimeoutException) {
            errorCode = 13;
        } else if (t instanceof SocketTimeoutException) {
            errorCode = 14;
        } else if (t instanceof SocketException) {
            Logger.w("NetworkServiceHelper", "api socket exception: " + t);
            errorCode = 15;
        } else if (t instanceof SSLPeerUnverifiedException) {
            errorCode = 21;
            Logger.w("NetworkServiceHelper", "api ssl exception: " + t);
        } else if (isHttpResponseException(t)) {
            int statusCode = getHttpStatusCode(t);
            // HTTP 503 maps to 19 (service unavailable); any other status maps to 16.
            if (statusCode == 503) {
                errorCode = 19;
            } else {
                errorCode = 16;
            }
            Logger.d("NetworkServiceHelper", "server error: " + t);
        } else if (t instanceof IOException) {
            errorCode = 15;
            Logger.w("NetworkServiceHelper", "api io exception: " + t);
        } else {
            errorCode = 18;
            Logger.d("NetworkServiceHelper", "api exception: " + t);
        }

        // Report "no connection" when the network is unavailable
        if (context != null && (errorCode == 15 || errorCode == 14 || errorCode == 18)
                && !NetworkUtils.isNetworkAvailable(context)) {
            errorCode = 12;
        }

        return errorCode;
    }

    /**
     * Walks at most chain causes, e.g. chain 2 on an IOException wrapping a SocketException gives
     * "[IOException]msg->[SocketException]msg->"; chain 0 or less gives "".
     */
    public static String getExceptionChain(Throwable t, int chain) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (t != null && i < chain) {
            builder.append("[").append(t.getClass().getSimpleName()).append("]").append(t.getMessage()).append("->");
            t = t.getCause();
            i++;
        }
        return builder.toString();
    }

    /**
     * Each pass waits 5 seconds, prunes the connection manager and decrements idleCount; once the
     * count reaches zero it waits until notified. The loop checks stopped only between passes,
     * while an interrupt ends it at once.
     */
    public static class IdleConnectionReaper extends Thread {

        private volatile boolean stopped;

        private int idleCount;

        private ClientConnectionManager cm;

        @Override
        public void run() {
            try {
                while (!stopped) {
                    // wait() needs this monitor, so the pruning also runs while holding it.
                    synchronized (this) {
                        wait(5 * 1000);

                        // Close expired connections
                        cm.closeExpiredConnections();
                        // Close connections that have been idle longer than 30 sec
                        cm.closeIdleConnections(30,
                                TimeUnit.SECONDS);

                        idleCount--;
                        if (idleCount <= 0) {
                            wait();
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // Terminate
            }
        }
    }

    private final static Object connectionLock = new Object();

    private final static Object stateLock = new Object();

    private static IdleConnectionReaper idleMonitor = null;

    private static volatile boolean networkReady = false;

    private static volatile boolean enabled = false;

    /**
     * Allows at most 4 connections per route, whatever the route.
     */
    private static final ConnPerRoute maxConnPerRoute = new ConnPerRoute() {
        public int getMaxForRoute(HttpRoute route) {
            return 4;
        }
    };

    /**
     * A null map gives an empty list; headers follow the map's iteration order.
     */
    public static List<Header2> toRetrofitHeaders(Map<String, String> headers) {
        List<Header2> retrofitHeaders = null;
        if (headers == null) {
            retrofitHeaders = new ArrayList<Header2>();
        } else {
            retrofitHeaders = new ArrayList<Header2>();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                retrofitHeaders.add(new Header2(entry.getKey(), entry.getValue()));
            }
        }
        return retrofitHeaders;
    }

    /**
     * A later pair with the same key overwrites an earlier one; a null list throws
     * NullPointerException.
     */
    public static Map<String, String> pairsToMap(List<Pair<String, String>> pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (Pair<String, String> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
