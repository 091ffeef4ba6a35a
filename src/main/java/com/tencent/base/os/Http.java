package com.tencent.base.os;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP client over HttpURLConnection, direct or through an HTTP proxy.
 */
public final class Http
{
    private static final String TAG = "Http";

    /**
     * The result of a request that got no HTTP answer (connection or I/O failure).
     */
    private static final int NO_RESPONSE = -2;

    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    private Http()
    {
    }

    /**
     * How requests reach the network: not probed yet, directly, or through the proxy.
     */
    public enum HttpProxyMode
    {
        NeverTry,
        Direct,
        ViaProxy
    }

    /**
     * An HTTP proxy. {@link #Default} is the system's proxy, which a WAP access point sets.
     */
    public static class HttpProxy
    {
        public static final HttpProxy Default = new HttpProxy(null, 0)
        {
            @Override
            public String getHost()
            {
                return System.getProperty("http.proxyHost");
            }

            @Override
            public int getPort()
            {
                try
                {
                    return Integer.parseInt(System.getProperty("http.proxyPort", "80"));
                }
                catch (NumberFormatException e)
                {
                    return 80;
                }
            }
        };

        private final String host;

        private final int port;

        public HttpProxy(String host, int port)
        {
            this.host = host;
            this.port = port;
        }

        public String getHost()
        {
            return host;
        }

        public int getPort()
        {
            return port;
        }
    }

    public static boolean isSuccess(int code)
    {
        return code >= 200 && code < 300;
    }

    public static int doRequest(String url, String method, String body, boolean followRedirects, HttpProxy proxy)
    {
        return doRequest(url, method, body == null ? null : body.getBytes(StandardCharsets.UTF_8), followRedirects,
            proxy, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, null);
    }

    /**
     * Sends the request and reads the answer to its end.
     *
     * @param body            sent when not empty
     * @param proxy           null for a direct connection
     * @param redirectHost    when not null, the Host header (the URL then names the server's address)
     * @return the HTTP status code, or a negative value when no answer came
     */
    public static int doRequest(String url, String method, byte[] body, boolean followRedirects, HttpProxy proxy,
        int connectTimeout, int readTimeout, String redirectHost)
    {
        HttpURLConnection conn = null;
        try
        {
            URL target = new URL(url);
            if (proxy != null && proxy.getHost() != null)
            {
                conn = (HttpURLConnection) target.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort())));
            }
            else
            {
                conn = (HttpURLConnection) target.openConnection();
            }
            conn.setRequestMethod(method);
            conn.setInstanceFollowRedirects(followRedirects);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            if (redirectHost != null)
            {
                conn.setRequestProperty("Host", redirectHost);
            }
            if (body != null && body.length > 0)
            {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try
                {
                    out.write(body);
                }
                finally
                {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
            if (in != null)
            {
                try
                {
                    byte[] buf = new byte[4096];
                    while (in.read(buf) > 0)
                    {
                        // the answer's body is not needed, only that it was received
                    }
                }
                finally
                {
                    in.close();
                }
            }
            return code;
        }
        catch (IOException e)
        {
            Log.w(TAG, "request " + url + " failed", e);
            return NO_RESPONSE;
        }
        catch (RuntimeException e)
        {
            Log.w(TAG, "request " + url + " failed", e);
            return NO_RESPONSE;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
