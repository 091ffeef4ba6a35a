/*
 * Routes each Apache HttpClient request either to a client built by HttpUtil.createHttpClient or
 * to a plain DefaultHttpClient, choosing per call from the request URL and the WNS service state.
 * BlackWhiteListHelper first says whether the URL should go through WNS; if not, a
 * DefaultHttpClient is used. If it should, but the third-party WNS service's last status is not
 * Connected and WnsCrashProtectUtil reports a crash, the call falls back to DefaultHttpClient and
 * records an access statistic with result code 800. A new client is created on every routed
 * execute call, so no connection state is carried from one request to the next.
 */
package com.tencent.wns.http;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.WnsCrashProtectUtil;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class WnsHttpClient implements HttpClient
{
    public static String TAG = "WnsHttpClient";
    
    /**
     * Not assigned by the execute calls, which each choose their client in a local variable.
     */
    HttpClient httpClient;
    
    public WnsHttpClient()
    {
        
    }
    
    @Override
    public HttpParams getParams()
    {
        
        return null;
    }
    
    @Override
    public ClientConnectionManager getConnectionManager()
    {
        return null;
    }
    
    /**
     * The list check sees the full URI string, so path and query take part in the decision. In the
     * fallback branch the statistic is collected only after the request returns, so a request that
     * throws records nothing.
     */
    @Override
    public HttpResponse execute(HttpUriRequest httpUriRequest) throws IOException, ClientProtocolException
    {
        HttpClient httpClient;
        if (BlackWhiteListHelper.getInstance().isThroughWnsConnect(httpUriRequest.getURI().toString()))
        {
            // Both conditions must hold to fall back. A service whose last status ordinal equals
            // Connected keeps the WNS client even if a crash was flagged. A disconnected service
            // with no crash flag also keeps it.
            if (WnsClientFactory.getThirdPartyWnsService().getWnsLastStatus() != WnsService.WnsSDKStatus.Connected
                    .ordinal() && WnsCrashProtectUtil.isWnsServiceCrash())
            {
                
                WnsLog.d(TAG, " wns step into tolerance");
                // Fallback: a fresh DefaultHttpClient sends the request directly, bypassing WNS.
                httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpUriRequest);
                // The same ResultCode_i 800 is recorded in every overload that takes the fallback
                // path.
                Statistic s = AccessCollector.getInstance().create();
                s.setValue(Statistic.ResultCode_i, 800);
                AccessCollector.getInstance().collect(s);
                return httpResponse;
            }
            else
            {
                // Reached when the URL is listed for WNS and the service is either connected or
                // not flagged as crashed.
                httpClient = HttpUtil.createHttpClient();
                WnsLog.d(TAG, "start wns connection");
            }
        }
        else
        {
            WnsLog.d(TAG, "start connection,not in the white list");
            // URLs not listed for WNS always go out on a direct DefaultHttpClient, and no
            // statistic is recorded.
            httpClient = new DefaultHttpClient();
        }
        
        // Both the WNS branch and the non-listed branch end here, and any IOException from the
        // chosen client propagates to the caller.
        return httpClient.execute(httpUriRequest);
        
    }
    
    @Override
    public HttpResponse execute(HttpUriRequest httpUriRequest, HttpContext httpContext) throws IOException,
            ClientProtocolException
    {
        HttpClient httpClient;
        
        if (BlackWhiteListHelper.getInstance().isThroughWnsConnect(httpUriRequest.getURI().toString()))
        {
            if (WnsClientFactory.getThirdPartyWnsService().getWnsLastStatus() != WnsService.WnsSDKStatus.Connected
                    .ordinal() && WnsCrashProtectUtil.isWnsServiceCrash())
            {
                WnsLog.d(TAG, " wns step into tolerance");
                // Unlike the single-argument overload, the statistic is recorded before sending,
                // so it is counted even if the direct request then fails.
                Statistic s = AccessCollector.getInstance().create();
                s.setValue(Statistic.ResultCode_i, 800);
                AccessCollector.getInstance().collect(s);
                httpClient = new DefaultHttpClient();
            }
            else
            {
                httpClient = HttpUtil.createHttpClient();
                WnsLog.d(TAG, "start wns connection");
            }
        }
        else
        {
            httpClient = new DefaultHttpClient();
            WnsLog.d(TAG, "start connection,not in the white list");
        }
        
        // The caller's HttpContext is passed as given to whichever client was chosen.
        return httpClient.execute(httpUriRequest, httpContext);
        
    }
    
    @Override
    public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest) throws IOException,
            ClientProtocolException
    {
        HttpClient httpClient;
        if (BlackWhiteListHelper.getInstance().isThroughWnsConnect(httpHost.toURI().toString()))
        {
            if (WnsClientFactory.getThirdPartyWnsService().getWnsLastStatus() != WnsService.WnsSDKStatus.Connected
                    .ordinal() && WnsCrashProtectUtil.isWnsServiceCrash())
            {
                Statistic s = AccessCollector.getInstance().create();
                s.setValue(Statistic.ResultCode_i, 800);
                AccessCollector.getInstance().collect(s);
                httpClient = new DefaultHttpClient();
                WnsLog.d(TAG, " wns step into tolerance");
            }
            else
            {
                httpClient = HttpUtil.createHttpClient();
                WnsLog.d(TAG, "start wns connection");
            }
            
        }
        else
        {
            httpClient = new DefaultHttpClient();
            WnsLog.d(TAG, "start connection,not in the white list");
        }
        
        return httpClient.execute(httpHost, httpRequest);
        
    }
    
    @Override
    public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest, HttpContext httpContext) throws IOException,
            ClientProtocolException
    {
        HttpClient httpClient;
        // Same routing as the two-argument HttpHost overload, with the context forwarded at the
        // end.
        if (BlackWhiteListHelper.getInstance().isThroughWnsConnect(httpHost.toURI().toString()))
        {
            if (WnsClientFactory.getThirdPartyWnsService().getWnsLastStatus() != WnsService.WnsSDKStatus.Connected
                    .ordinal() && WnsCrashProtectUtil.isWnsServiceCrash())
            {
                Statistic s = AccessCollector.getInstance().create();
                s.setValue(Statistic.ResultCode_i, 800);
                AccessCollector.getInstance().collect(s);
                httpClient = new DefaultHttpClient();
                WnsLog.d(TAG, " wns step into tolerance");
            }
            else
            {
                httpClient = HttpUtil.createHttpClient();
                WnsLog.d(TAG, "start wns connection");
            }
        }
        else
        {
            
            httpClient = new DefaultHttpClient();
            WnsLog.d(TAG, "start connection,not in the white list");
        }
        return httpClient.execute(httpHost, httpRequest, httpContext);
        
    }
    
    @Override
    public <T> T execute(HttpUriRequest httpUriRequest, ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException
    {
        return null;
    }
    
    @Override
    public <T> T execute(HttpUriRequest httpUriRequest, ResponseHandler<? extends T> responseHandler,
            HttpContext httpContext) throws IOException, ClientProtocolException
    {
        return null;
    }
    
    @Override
    public <T> T execute(HttpHost httpHost, HttpRequest httpRequest, ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException
    {
        return null;
    }
    
    @Override
    public <T> T execute(HttpHost httpHost, HttpRequest httpRequest, ResponseHandler<? extends T> responseHandler,
            HttpContext httpContext) throws IOException, ClientProtocolException
    {
        return null;
    }
    
}
