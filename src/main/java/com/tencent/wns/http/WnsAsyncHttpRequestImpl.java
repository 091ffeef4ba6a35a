package com.tencent.wns.http;

import android.text.TextUtils;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.wns.ipc.RemoteData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Async HTTP request through WNS. It becomes a POST once getOutputStream() was called, and is a
 * GET otherwise. setParams values are URL-encoded (UTF-8) into the query string. execute sends
 * the raw HTTP/1.1 request with WnsService.sendRequest (cmd host + path, as WnsHttpUrlConnection)
 * and returns its seq; the listener gets the parsed response on the callback thread.
 */
class WnsAsyncHttpRequestImpl implements WnsAsyncHttpRequest
{
    public static final String TAG = "WnsAsyncHttpRequest";
    
    // 0:http 1:https
    private final int httpType;
    private final URL url;
    private int timeout = WnsHttpUrlConnection.DEFAULT_REQ_TIMEOUT;
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    private final StringBuilder params = new StringBuilder();
    private ByteArrayOutputStream body = null;
    
    WnsAsyncHttpRequestImpl(int httpType, URL url)
    {
        this.httpType = httpType;
        this.url = url;
    }
    
    @Override
    public void setTimeout(int timeoutMillis)
    {
        timeout = timeoutMillis;
    }
    
    @Override
    public void addRequestProperty(String key, String value)
    {
        if (key != null && value != null)
        {
            List<String> list = headers.get(key);
            if (list == null)
            {
                list = new ArrayList<String>();
                headers.put(key, list);
            }
            list.add(value);
        }
    }
    
    @Override
    public String getRequestProperty(String key)
    {
        List<String> list = headers.get(key);
        return list == null ? null : list.get(0);
    }
    
    @Override
    public int getRequestMethod()
    {
        return body == null ? Method.GET : Method.POST;
    }
    
    @Override
    public OutputStream getOutputStream() throws IOException
    {
        if (body == null)
        {
            body = new ByteArrayOutputStream(1024);
        }
        return body;
    }
    
    @Override
    public void setParams(String name, String val)
    {
        try
        {
            if (params.length() > 0)
            {
                params.append('&');
            }
            params.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(val, "UTF-8"));
        }
        catch (IOException e)
        {
            WnsClientLog.e(TAG, "setParams exception:" + e.getMessage());
        }
    }
    
    @Override
    public int execute(final Listener listener) throws IOException
    {
        final String cmd = url.getHost() + url.getPath();
        byte[] data = createRequest();
        return WnsClientFactory.getThirdPartyWnsService().sendRequest(cmd, timeout, data, httpType,
                new IWnsCallback.WnsTransferCallback()
                {
                    public void onTransferFinished(IWnsResult.IWnsTransferResult re)
                    {
                        int resultCode = re.getWnsCode();
                        WnsClientLog.i(TAG, "WNS_HTTP Response cmd=" + cmd + " wnsCode:" + resultCode + " bizCode:"
                                + re.getBizCode() + " msg:" + re.getErrMsg());
                        byte[] rspBuf = resultCode == 0 ? re.getBusiBuffer()
                                : HttpUtil.allocDefaultHttpResponse(resultCode).getBytes();
                        if (listener != null)
                        {
                            listener.onResponse(new WnsAsyncHttpResponseImpl(resultCode,
                                    ((RemoteData.TransferResult) re).getWnsSubCode(), re.getErrMsg(), rspBuf));
                        }
                    }
                });
    }
    
    private boolean hasHeader(String name)
    {
        for (String key : headers.keySet())
        {
            if (name.equalsIgnoreCase(key))
            {
                return true;
            }
        }
        return false;
    }
    
    private byte[] createRequest() throws IOException
    {
        boolean post = getRequestMethod() == Method.POST;
        byte[] postdata = post ? body.toByteArray() : null;
        
        String file = url.getFile();
        if (TextUtils.isEmpty(file))
        {
            file = "/";
        }
        if (params.length() > 0)
        {
            file = file + (file.indexOf('?') < 0 ? '?' : '&') + params;
        }
        
        StringBuilder output = new StringBuilder(512);
        output.append(post ? "POST" : "GET").append(' ').append(file).append(" HTTP/1.1\r\n");
        for (Map.Entry<String, List<String>> entry : headers.entrySet())
        {
            if (WnsHttpUrlConnection.KEY_CONTENT_LENGTH.equalsIgnoreCase(entry.getKey()))
            {
                continue;
            }
            for (String value : entry.getValue())
            {
                output.append(entry.getKey()).append(": ").append(value).append("\r\n");
            }
        }
        if (post)
        {
            output.append(WnsHttpUrlConnection.KEY_CONTENT_LENGTH).append(": ").append(postdata.length).append("\r\n");
        }
        if (!hasHeader(WnsHttpUrlConnection.KEY_HOST))
        {
            output.append(WnsHttpUrlConnection.KEY_HOST).append(": ").append(url.getHost());
            if (url.getPort() > 0 && url.getPort() != WnsHttpUrlConnection.DEFAULT_PORT)
            {
                output.append(':').append(url.getPort());
            }
            output.append("\r\n");
        }
        output.append("\r\n");
        
        byte[] header = output.toString().getBytes(WnsHttpUrlConnection.STR_HEADER_ENCODING_STANDARD);
        if (postdata == null || postdata.length == 0)
        {
            return header;
        }
        byte[] data = new byte[header.length + postdata.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(postdata, 0, data, header.length, postdata.length);
        return data;
    }
}
