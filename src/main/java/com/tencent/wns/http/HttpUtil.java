package com.tencent.wns.http;

import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.data.Const;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Factories of the HTTP-over-WNS objects: an Apache HttpClient whose sockets are WNS requests, URLs
 * that open WnsHttpUrlConnection/WnsHttpsUrlConnection, and the async request.
 */
public class HttpUtil
{
    public static final String TAG = "HttpUtil";
    
    private static final SocketFactory wnsSocketFactory = new WnsSocketFactory(Const.HttpType.TYPE_HTTP);
    
    /**
     * The channel reaches the host, so the client looks up no address: the name is kept as is.
     */
    private static final DnsResolver NO_DNS = new DnsResolver()
    {
        @Override
        public InetAddress[] resolve(String host) throws UnknownHostException
        {
            return new InetAddress[] { InetAddress.getByAddress(host, new byte[4]) };
        }
    };
    
    /**
     * A DefaultHttpClient over WNS sockets for http and https (the https request is carried with
     * httpType 1). Each request is sent whole as one WNS request, so Expect: 100-continue is off.
     */
    public static HttpClient createHttpClient()
    {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme(Const.HttpType.HTTP_STRING, wnsSocketFactory, Const.HttpType.HTTP_PORT));
        registry.register(new Scheme(Const.HttpType.HTTPS_STRING, new WnsSocketFactory(Const.HttpType.TYPE_HTTPS), 443));
        
        return new DefaultHttpClient(new PoolingClientConnectionManager(registry, NO_DNS), params);
    }
    
    public static URL createWnsHttpUrl(String url) throws MalformedURLException
    {
        return new URL(null, url, WnsHttpURLStreamHandler.getInstance());
    }
    
    /**
     * @param useHttps 1: the channel requests the URL over https, 0: over http
     */
    public static WnsAsyncHttpRequest createWnsAsyncHttpRequest(int useHttps, String url) throws MalformedURLException
    {
        return new WnsAsyncHttpRequestImpl(useHttps, new URL(url));
    }
    
    public static SocketFactory getWnsSocketFactory()
    {
        return wnsSocketFactory;
    }
    
    /**
     * Response that stands for a failed WNS request: 503, the WNS code in the wns-http-result
     * header, empty body (the same as WnsHttpUrlConnection's).
     */
    static String allocDefaultHttpResponse(int resultCode)
    {
        StringBuilder builder = new StringBuilder(512);
        builder.append("HTTP/1.1 ").append(503).append(" Service Unavailable").append(" \r\n");
        builder.append("wns-http-result" + ": " + resultCode + "\r\n");
        builder.append("Connection" + ": " + "Close" + "\r\n");
        builder.append(WnsHttpUrlConnection.KEY_CONTENT_LENGTH + ": " + 0 + "\r\n");
        builder.append("\r\n");
        return builder.toString();
    }
}
