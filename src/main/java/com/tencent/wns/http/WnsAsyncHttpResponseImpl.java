package com.tencent.wns.http;

import com.tencent.wns.client.inte.WnsAsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Result of an async HTTP request: the WNS codes and the raw HTTP response parsed into status,
 * headers (names case-insensitive) and body.
 */
class WnsAsyncHttpResponseImpl implements WnsAsyncHttpResponse
{
    private final int wnsCode;
    private final int wnsSubCode;
    private final String wnsMessage;
    
    private int httpResponseCode = 0;
    private final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private byte[] content = new byte[0];
    
    WnsAsyncHttpResponseImpl(int wnsCode, int wnsSubCode, String wnsMessage, byte[] rspBuf)
    {
        this.wnsCode = wnsCode;
        this.wnsSubCode = wnsSubCode;
        this.wnsMessage = wnsMessage;
        if (rspBuf != null)
        {
            parse(rspBuf);
        }
    }
    
    private void parse(byte[] buf)
    {
        // end of headers: the first CRLFCRLF
        int headerEnd = -1;
        for (int i = 3; i < buf.length; i++)
        {
            if (buf[i - 3] == '\r' && buf[i - 2] == '\n' && buf[i - 1] == '\r' && buf[i] == '\n')
            {
                headerEnd = i + 1;
                break;
            }
        }
        if (headerEnd < 0)
        {
            headerEnd = buf.length;
        }
        
        String[] lines = new String(buf, 0, headerEnd).split("\r\n");
        // status line: HTTP/1.1 200 OK
        String[] status = lines[0].split(" ");
        if (status.length > 1)
        {
            try
            {
                httpResponseCode = Integer.parseInt(status[1].trim());
            }
            catch (NumberFormatException e)
            {
                httpResponseCode = 0;
            }
        }
        for (int i = 1; i < lines.length; i++)
        {
            int split = lines[i].indexOf(':');
            if (split > 0)
            {
                String key = lines[i].substring(0, split).trim();
                List<String> list = headers.get(key);
                if (list == null)
                {
                    list = new ArrayList<String>();
                    headers.put(key, list);
                }
                list.add(lines[i].substring(split + 1).trim());
            }
        }
        
        content = new byte[buf.length - headerEnd];
        System.arraycopy(buf, headerEnd, content, 0, content.length);
    }
    
    @Override
    public int getWnsCode()
    {
        return wnsCode;
    }
    
    @Override
    public int getWnsSubCode()
    {
        return wnsSubCode;
    }
    
    @Override
    public String getWnsMessage()
    {
        return wnsMessage;
    }
    
    @Override
    public int getHttpResponseCode()
    {
        return httpResponseCode;
    }
    
    @Override
    public int getContentLength()
    {
        return content.length;
    }
    
    @Override
    public byte[] getContent()
    {
        return content;
    }
    
    @Override
    public String getHeaderField(String key)
    {
        List<String> list = headers.get(key);
        return list == null ? null : list.get(0);
    }
    
    @Override
    public Map<String, List<String>> getHeaderFields()
    {
        return headers;
    }
}
