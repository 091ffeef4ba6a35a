/*
 * URL stream handler that hands out this package's WNS connection classes: an https URL gets a
 * WnsHttpsUrlConnection, and every other protocol gets a WnsHttpUrlConnection. The constructor is
 * private, so instances come from getInstance through the Singleton helper's create override.
 */
package com.tencent.wns.http;

import com.tencent.base.util.Singleton;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class WnsHttpURLStreamHandler extends URLStreamHandler
{
    
    private static final Singleton<WnsHttpURLStreamHandler> singleton = new Singleton<WnsHttpURLStreamHandler>()
    {
        @Override
        protected WnsHttpURLStreamHandler create()
        {
            return new WnsHttpURLStreamHandler();
        }
    };
    
    public static WnsHttpURLStreamHandler getInstance()
    {
        return singleton.get();
        
    }
    
    private WnsHttpURLStreamHandler()
    {
        
    }
    
    @Override
    protected int getDefaultPort()
    {
        
        return super.getDefaultPort();
    }
    
    @Override
    protected URLConnection openConnection(URL url) throws IOException
    {
        // The protocol match ignores case, so HTTPS also takes the https branch.
        if ("https".equalsIgnoreCase(url.getProtocol()))
        {
            return new WnsHttpsUrlConnection(url);
        }
        return new WnsHttpUrlConnection(url);
    }
    
}
