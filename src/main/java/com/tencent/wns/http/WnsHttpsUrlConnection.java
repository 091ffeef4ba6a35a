package com.tencent.wns.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpsURLConnection for https URLs through WNS. The exchange is WnsHttpUrlConnection's, which
 * sends an https URL with httpType 1; the TLS session is the channel's, so there is no cipher
 * suite or certificate here.
 */
public class WnsHttpsUrlConnection extends HttpsURLConnection
{
    private final WnsHttpUrlConnection conn;
    
    WnsHttpsUrlConnection(URL url)
    {
        super(url);
        conn = new WnsHttpUrlConnection(url);
    }
    
    @Override
    public String getCipherSuite()
    {
        return null;
    }
    
    @Override
    public Certificate[] getLocalCertificates()
    {
        return null;
    }
    
    @Override
    public Certificate[] getServerCertificates()
    {
        return null;
    }
    
    @Override
    public void connect() throws IOException
    {
        conn.connect();
    }
    
    @Override
    public void disconnect()
    {
        conn.disconnect();
    }
    
    @Override
    public boolean usingProxy()
    {
        return conn.usingProxy();
    }
    
    @Override
    public void addRequestProperty(String field, String newValue)
    {
        conn.addRequestProperty(field, newValue);
    }
    
    @Override
    public void setRequestProperty(String field, String newValue)
    {
        conn.setRequestProperty(field, newValue);
    }
    
    @Override
    public String getRequestProperty(String field)
    {
        return conn.getRequestProperty(field);
    }
    
    @Override
    public void setRequestMethod(String method) throws ProtocolException
    {
        conn.setRequestMethod(method);
    }
    
    @Override
    public String getRequestMethod()
    {
        return conn.getRequestMethod();
    }
    
    @Override
    public void setDoOutput(boolean dooutput)
    {
        conn.setDoOutput(dooutput);
    }
    
    @Override
    public boolean getDoOutput()
    {
        return conn.getDoOutput();
    }
    
    @Override
    public void setConnectTimeout(int timeout)
    {
        conn.setConnectTimeout(timeout);
    }
    
    @Override
    public int getConnectTimeout()
    {
        return conn.getConnectTimeout();
    }
    
    @Override
    public void setReadTimeout(int timeout)
    {
        conn.setReadTimeout(timeout);
    }
    
    @Override
    public int getReadTimeout()
    {
        return conn.getReadTimeout();
    }
    
    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return conn.getOutputStream();
    }
    
    @Override
    public InputStream getInputStream() throws IOException
    {
        return conn.getInputStream();
    }
    
    @Override
    public int getResponseCode() throws IOException
    {
        return conn.getResponseCode();
    }
    
    @Override
    public String getResponseMessage() throws IOException
    {
        return conn.getResponseMessage();
    }
    
    @Override
    public int getContentLength()
    {
        return conn.getContentLength();
    }
    
    @Override
    public String getHeaderField(String key)
    {
        return conn.getHeaderField(key);
    }
    
    @Override
    public String getHeaderField(int pos)
    {
        return conn.getHeaderField(pos);
    }
    
    @Override
    public String getHeaderFieldKey(int pos)
    {
        return conn.getHeaderFieldKey(pos);
    }
    
    @Override
    public Map<String, List<String>> getHeaderFields()
    {
        return conn.getHeaderFields();
    }
}
