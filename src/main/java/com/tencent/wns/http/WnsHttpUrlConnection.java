/*
 * Presents an HttpURLConnection whose request is sent as one WNS transfer instead of over a
 * socket. Request headers and a buffered body are collected until the first getInputStream call.
 * That call serialises them with createRequest into raw HTTP/1.1 bytes, sends them under the
 * command host plus path, and blocks on mLock until the transfer callback parses the reply or the
 * wait times out. The callback splits the returned bytes into headers and a body held in a
 * MyInputStream. A non-zero WNS code is first replaced by a generated 503 reply. Response getters
 * trigger that same one-time send, then read the parsed state.
 */
package com.tencent.wns.http;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.RemoteData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * connect and disconnect do nothing. No network work happens until a response or the input stream
 * is asked for, and it happens at most once per instance.
 */
public class WnsHttpUrlConnection extends HttpURLConnection
{
    public static final String TAG = "WnsHttpUrlConnection";
    
    public static final int CR = 13;
    public static final int LF = 10;
    public static final int SP = 32; // <US-ASCII SP, space (32)>
    public static final int HT = 9; // <US-ASCII HT, horizontal-tab (9)>
    
    public static final String KEY_USER_AGENT = "User-Agent";
    public static final String KEY_HOST = "Host";
    public static final String KEY_CONTENT_LENGTH = "Content-Length";
    public static final String KEY_TRANSFER_ENCODING = "Transfer-Encoding";
    
    public static final String STR_SPLITOR = ": ";
    
    public static final String STR_LINE_END = "\r\n";
    /**
     * Two, the length of CRLF. It is used to strip the line end from parsed header values.
     */
    public static final int LINE_END_LEN = STR_LINE_END.length();
    
    /**
     * Charset used to turn the assembled header text into bytes. The POST body is appended
     * afterwards as raw bytes.
     */
    public static final String STR_HEADER_ENCODING_STANDARD = "ISO8859_1";
    
    public static final int DEFAULT_REQ_TIMEOUT = 60000; // milliseconds
    public static final int DEFAULT_PORT = 80; // 默认端口
    
    // -------------------------------------------------- 数据成员
    private HashMap<String, List<String>> mReqHeaders = null;
    /**
     * Response headers by name, with keys kept as received, so lookups in this map are
     * case-sensitive. It is rebuilt on each getRspHeaderLength call with non-null data.
     */
    private HashMap<String, List<String>> mRspHeaders = null;
    
    /**
     * Written by the transfer callback thread and read by the requesting thread, hence volatile.
     * It is null until a reply is parsed.
     */
    private volatile InputStream mInputStream = null;
    /**
     * Holds everything the caller writes through getOutputStream. It is sent as the body only for
     * POST.
     */
    private ByteArrayOutputStream mOutputStream = null;
    
    /**
     * Set before the request is sent, so later calls return the cached stream instead of sending
     * again. It is volatile because getInputStreamWithoutException reads it outside the lock.
     */
    private volatile boolean mHasDoNetWork = false;
    
    private static final int httpVersion = 1;
    
    /**
     * Shared by getInputStream, which waits on it, and the transfer callback, which notifies it.
     */
    private final Object mLock = new Object();
    
    /**
     * The WNS transfer result from the callback. getResponseCode and getResponseMessage read it,
     * and it stays null if no reply came.
     */
    private IWnsResult.IWnsTransferResult mWnsHttpRsp = null;
    
    /**
     * Body length of the parsed reply. It stays -1 until parseRspData runs, so getContentLength
     * returns -1 when no reply was parsed.
     */
    private int mRspContentLen = -1;
    
    /**
     * Response headers in arrival order, used by the index-based getHeaderField and
     * getHeaderFieldKey.
     */
    private List<Pair<String, String>> mRspHeaderList = null;
    
    // 0:http 1:https
    private int mHttpType = 0;
    
    WnsHttpUrlConnection(URL url)
    {
        super(url);
        Log.d("WnsHttpUrlConnection", "httpurlconnetction instrument success");
        mReqHeaders = new HashMap<String, List<String>>();
        mOutputStream = new ByteArrayOutputStream(1024);
    }
    
    @Override
    public void connect() throws IOException
    {
        
    }
    
    @Override
    public void disconnect()
    {
        
    }
    
    @Override
    public boolean usingProxy()
    {
        return false;
    }
    
    // ------------------ set/get Request Headers \ Response Headers
    // --------------------
    @Override
    public void addRequestProperty(String field, String newValue)
    {
        
        // Appends to the list stored under exactly this key. Keys differing only in case get
        // separate entries, and createRequest writes each of them out. A null field or value is
        // ignored.
        if (field != null && newValue != null)
        {
            List<String> list = null;
            if (mReqHeaders.containsKey(field))
            {
                list = mReqHeaders.get(field);
                list.add(newValue);
            }
            else
            {
                list = new ArrayList<String>();
                list.add(newValue);
            }
            
            mReqHeaders.put(field, list);
        }
    }
    
    @Override
    public void setRequestProperty(String field, String newValue)
    {
        // Replaces any list under exactly this key with a one-element list. Nulls are ignored.
        if (field != null && newValue != null)
        {
            List<String> list = new ArrayList<String>();
            list.add(newValue);
            mReqHeaders.put(field, list);
        }
    }
    
    @Override
    public String getRequestProperty(String field)
    {
        
        if (field != null)
        {
            // Scans keys case-insensitively and returns the first value of the first match. With
            // keys such as Host and host, which one is found depends on HashMap iteration order.
            for (Map.Entry<String, List<String>> entry : mReqHeaders.entrySet())
            {
                if (field.equalsIgnoreCase(entry.getKey()))
                {
                    return entry.getValue().get(0);
                }
            }
        }
        
        return null;
    }
    
    /**
     * Scans the reply for CRLF-terminated lines and records each key: value line into mRspHeaders
     * and mRspHeaderList. It returns the offset just past the blank line that ends the headers, or
     * 0 if no blank line is found. Null input also returns 0 and leaves the header fields
     * untouched.
     */
    public int getRspHeaderLength(byte[] data)
    {
        if (data == null)
        {
            return 0;
        }
        mRspHeaders = new HashMap<String, List<String>>();
        mRspHeaderList = new ArrayList<Pair<String, String>>();
        int headerlen = 0;
        
        // Index of the LF that ended the previous line. It starts at -1 so that the first line
        // begins at offset 0.
        int hkStart = -1;
        for (int i = 0; i < data.length; i++)
        {
            // A lone LF without a preceding CR is not treated as a line end.
            if (data[i] == LF && ((i - 1) >= 0 && data[i - 1] == CR))
            {
                String line = null;
                if (i > hkStart + 1)
                {
                    
                    // 标准格式为US-ASCII，这边用部分字符不会转换
                    line = new String(data, hkStart + 1, i - hkStart);
                    // 根据header "key: value\r\n"这种格式解析；
                    if (TextUtils.isEmpty(line) == false)
                    {
                        // The slice includes its trailing CRLF. Lines without a colon, such as a
                        // typical status line, are skipped. For the line Content-Length: 0 the key
                        // is Content-Length and the value part is a space, 0, CR, LF.
                        int split = line.indexOf(":");
                        if (split >= 0)
                        {
                            String hk = line.substring(0, split).trim();
                            if (TextUtils.isEmpty(hk) == false)
                            {
                                
                                String hv = line.substring(split + 1);
                                
                                // Drops the CRLF and then trims, so a four-character value part of
                                // space, 0, CR, LF becomes 0. A value part of two characters or
                                // fewer, such as bare CRLF, becomes null and the header is not
                                // stored.
                                if (hv.length() <= LINE_END_LEN)
                                {
                                    hv = null;
                                }
                                else
                                {
                                    hv = hv.substring(0, hv.length() - LINE_END_LEN);
                                    hv = hv.trim();
                                }
                                
                                if (TextUtils.isEmpty(hv) == false)
                                {
                                    // Repeated keys add to one list in the map, while the ordered
                                    // list keeps one pair per line.
                                    if (mRspHeaders.containsKey(hk) == false)
                                    {
                                        List<String> list = new ArrayList<String>();
                                        list.add(hv);
                                        mRspHeaders.put(hk, list);
                                    }
                                    else
                                    {
                                        List<String> list = mRspHeaders.get(hk);
                                        list.add(hv);
                                        mRspHeaders.put(hk, list);
                                    }
                                    
                                    mRspHeaderList.add(new Pair<String, String>(hk, hv));
                                }
                                
                            }
                        }
                        
                    }
                }
                
                hkStart = i; // 从上一个'\n'后一个字符开始
                
                // A blank line is exactly CRLF. With the previous LF at p, the CR sits at p+1 and
                // this LF at i=p+2, so headerlen is p+3, the index of the first body byte.
                if (STR_LINE_END.equals(line))
                {
                    // 找到空行，头的长度为到空行的最后一个字符，就是找到最后一个'\n'
                    headerlen = i + 1;
                    break;
                }
            }
        }
        
        return headerlen;
    }
    
    /**
     * The WNS command is host plus path, with no scheme, port or query; host h and path /a/b give
     * h/a/b.
     */
    protected String getRequestWnsCmd()
    {
        URL url = getURL();
        
        String cmd = url.getHost() + url.getPath();
        
        WnsLog.i(TAG, "get cmd from url, cmd = " + cmd);
        return cmd;
    }
    
    /**
     * Builds a bodyless 503 reply that carries the WNS result code in a wns-http-result header.
     * After parsing, its status line is skipped for having no colon. The header list then holds
     * wns-http-result, Connection and Content-Length, and the body length is 0.
     */
    protected String allocDefaultHttpResponse(int resultCode)
    {
        StringBuilder builder = new StringBuilder(512);
        // 状态行
        builder.append("HTTP/1.1 ").append(503).append(" Service Unavailable").append(" \r\n");
        builder.append("wns-http-result" + ": " + resultCode + "\r\n");
        builder.append("Connection" + ": " + "Close" + "\r\n");
        builder.append(KEY_CONTENT_LENGTH + ": " + 0 + "\r\n");
        
        // 空行
        builder.append("\r\n");
        
        return builder.toString();
    }
    
    /**
     * Splits a raw reply into headers and body and installs the body as the new input stream. Null
     * input gives an empty stream and a content length of 0.
     */
    protected void parseRspData(byte[] rspBuf)
    {
        if (rspBuf == null)
        {
            mRspContentLen = 0;
            mInputStream = new MyInputStream(new byte[0]);
            return;
        }
        
        int headerLen = getRspHeaderLength(rspBuf);
        
        int bodyLen = rspBuf.length - headerLen;
        
        // No blank line was found, so the whole buffer counts as header and the body is empty. A
        // 10-byte reply without CRLFCRLF yields content length 0, not 10.
        if (headerLen == 0)
        {
            headerLen = bodyLen;
            bodyLen = 0;
        }
        
        mRspContentLen = bodyLen;
        
        if (bodyLen > 0)
        {
            byte[] body = new byte[bodyLen];
            System.arraycopy(rspBuf, headerLen, body, 0, bodyLen);
            mInputStream = new MyInputStream(body);
        }
        else
        {
            mInputStream = new MyInputStream(new byte[0]);
        }
    }
    
    /**
     * 发送HTTP包，同步接口
     */
    @Override
    public synchronized InputStream getInputStream() throws IOException
    {
        // The method lock and mLock both guard the one-time send. mLock is also the monitor that
        // the callback notifies.
        synchronized (mLock)
        {
            // Repeat calls return whatever the first call left, which may be null if no reply had
            // been parsed by then.
            if (mHasDoNetWork)
            {
                return mInputStream;
            }
            
            // Set before sending, so a failed or timed-out attempt is not retried by later calls.
            mHasDoNetWork = true;
            
            WnsService wns = WnsClientFactory.getThirdPartyWnsService();
            final String cmd = getRequestWnsCmd();
            
            // mHttpType is passed to sendRequest: 1 for https, otherwise 0.
            if (url.getProtocol() != null && url.getProtocol().equalsIgnoreCase("https"))
            {
                mHttpType = 1;
            }
            
            // The overall budget is the sum of both timeouts. With connect 10000 and read 15000 it
            // is 25000 ms.
            int timeout = getConnectTimeout() + getReadTimeout();
            if (timeout <= 0)
            {
                timeout = DEFAULT_REQ_TIMEOUT;
            }
            // createRequest returns null only if the header charset is unsupported. In that case
            // nothing is sent and this call returns null.
            byte[] data = createRequest();
            if (data == null)
            {
                WnsClientLog.e(TAG, "createRequest buffer is null");
                return null;
            }
            // The callback stores the result, fills the response fields, and notifies mLock in
            // finally, so the waiter wakes even if parsing throws.
            final int seqNo = wns.sendRequest(cmd, timeout, data, mHttpType, new IWnsCallback.WnsTransferCallback()
            {
                public void onTransferFinished(IWnsResult.IWnsTransferResult re)
                {
                    try
                    {
                        mWnsHttpRsp = re;
                        
                        int resultCode = re.getWnsCode();
                        
                        WnsClientLog.i(TAG, "***   WNS_HTTP Response " + " cmd=" + cmd + " wnsCode:" + resultCode + " bizCode:"
                                + re.getBizCode() + " msg:" + re.getErrMsg() + "   ***");
                        
                        byte[] rspBuf = null;
                        // WNS code 0 means the business buffer is the raw HTTP reply.
                        if (resultCode == 0)
                        {
                            rspBuf = re.getBusiBuffer();
                        }
                        else
                        {
                            
                            // For any other WNS code, the result is cast to
                            // RemoteData.TransferResult and marked with internal biz code 503. A
                            // bodyless 503 reply is then parsed in place of a server reply.
                            RemoteData.TransferResult resetWnsRsp = (RemoteData.TransferResult) mWnsHttpRsp;
                            resetWnsRsp.setInternalBizCode(503);
                            rspBuf = allocDefaultHttpResponse(resultCode).getBytes();
                        }
                        
                        parseRspData(rspBuf);
                    }
                    finally
                    {
                        WnsClientLog.v(TAG, "releasing lock begin...");
                        // The notify needs mLock, which the requesting thread holds until wait
                        // releases it. So the notify cannot fire before the wait begins and be
                        // lost.
                        synchronized (mLock)
                        {
                            mLock.notify();
                        }
                        WnsClientLog.v(TAG, "releasing lock end...");
                    }
                }
            });
            
            try
            {
                WnsClientLog.v(TAG, "waiting for lock begin...");
                // 加了30s的缓冲
                mLock.wait(timeout + 1000 * 30);
                WnsClientLog.v(TAG, "waiting for lock end...");
                
                // 超时之后，要取消这个包的发送
                wns.cancelRequest(seqNo);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                // When interrupted, the request is cancelled, the interrupt flag is restored for
                // the caller, and null is returned.
                wns.cancelRequest(seqNo);
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return mInputStream;
    }
    
    protected String requestString()
    {
        // getFile gives the path plus the query, for example /a/b?x=1. An empty result becomes /.
        String file = url.getFile();
        if (file == null || file.length() == 0)
        {
            file = "/";
        }
        
        return file;
    }
    
    /**
     * Serialises the request as the request line, the stored headers, then defaults for
     * Content-Length, User-Agent and Host, a blank line, and finally the POST body bytes. Example:
     * a POST to path /p with a 5-byte body and no headers yields POST /p HTTP/1.1, Content-Length:
     * 5, a User-Agent line if http.agent is set, Host, a blank line and the 5 bytes.
     */
    public byte[] createRequest()
    {
        
        byte[] postdata = null;
        int postdatalen = 0;
        // getRequestMethod turns GET into POST when doOutput is set, so enabling output is enough
        // to send a body.
        if ("POST".equals(getRequestMethod()))
        {
            postdata = mOutputStream.toByteArray();
            if (postdata != null)
            {
                postdatalen = postdata.length;
            }
        }
        
        // An empty body leaves fixedContentLength as it was. No Content-Length is then forced
        // unless the caller set a fixed length.
        if (postdatalen > 0)
        {
            super.fixedContentLength = postdatalen;
        }
        
        StringBuilder output = new StringBuilder(512 + postdatalen);
        // request line
        output.append(getRequestMethod()); // GET POST
        output.append(' ');
        output.append(requestString()); // 请求字符串
        output.append(' ');
        output.append("HTTP/1." + httpVersion);
        output.append("\r\n");
        
        boolean hasContentLength = false;
        
        // headers
        for (Map.Entry<String, List<String>> entry : mReqHeaders.entrySet())
        {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key) == false)
            {
                String lKey = key.toLowerCase();
                
                // The wns-http-reqcmd header, in any letter case, is never forwarded.
                if ("wns-http-reqcmd".toLowerCase().equals(lKey))
                {
                    continue;
                }
                
                List<String> vals = entry.getValue();
                if (vals != null)
                {
                    // Each value of a multi-valued key becomes its own header line.
                    for (String value : vals)
                    {
                        output.append(key);
                        if (lKey.equals(KEY_CONTENT_LENGTH.toLowerCase()))
                        {
                            hasContentLength = true;
                            // When a fixed length is set, it replaces the stored Content-Length
                            // value.
                            if (fixedContentLength >= 0)
                            {
                                value = String.valueOf(fixedContentLength);
                            }
                        }
                        if (value != null)
                        {
                            output.append(STR_SPLITOR).append(value);
                        }
                        output.append(STR_LINE_END);
                    }
                }
            }
        }
        // force content-length
        if (fixedContentLength >= 0 && hasContentLength == false)
        {
            output.append(KEY_CONTENT_LENGTH).append(": ").append(String.valueOf(fixedContentLength)).append("\r\n");
        }
        // add default user agent
        if (getRequestProperty(KEY_USER_AGENT) == null)
        {
            
            // Because the lookup is case-insensitive, a stored user-agent header suppresses this
            // default. With no http.agent property, no User-Agent line is written.
            String ua = System.getProperty("http.agent");
            if (TextUtils.isEmpty(ua) == false)
            {
                output.append(KEY_USER_AGENT).append(STR_SPLITOR).append(ua).append(STR_LINE_END);
            }
        }
        
        // add host
        if (getRequestProperty(KEY_HOST) == null)
        {
            output.append(KEY_HOST).append(STR_SPLITOR).append(url.getHost());
            // Port -1 (no port in the URL) and port 80 are left out; port 8080 gives Host: h:8080.
            int port = url.getPort();
            if (port > 0 && port != DEFAULT_PORT)
            {
                output.append(':').append(Integer.toString(port));
            }
            output.append(STR_LINE_END);
        }
        
        // end header
        output.append(STR_LINE_END);
        
        // 拼上post的数据
        try
        {
            // 转成byte，以byte方式保存是兼容HTTP包中含有非ascii码的情况，如utf-8乱码，gb2312...
            String str = output.toString();
            WnsClientLog
                    .v(TAG,
                            "header string is : \n"
                                    + str
                                    + ";\n"
                                    + "body is:\n"
                                    + ((postdatalen > 0) ? new String(postdata, 0, Math.min(100, postdatalen)) : ""));
            // ISO8859_1 maps each char 0-255 to one byte. The body is merged afterwards as raw
            // bytes, so a GET yields the header bytes alone.
            byte[] header = str.getBytes(STR_HEADER_ENCODING_STANDARD);
            return byteMerger(header, postdata);
        }
        catch (UnsupportedEncodingException e)
        {
            WnsClientLog.e(TAG, "create request exception:" + e.getMessage());
            return null;
        }
    }
    
    /**
     * 获取请求OutputStream
     */
    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return mOutputStream;
    }
    
    @Override
    public String getRequestMethod()
    {
        // This changes the method field itself, so once doOutput is set a GET stays POST on later
        // calls too.
        if ("GET".equals(method) && this.getDoOutput())
        {
            method = "POST";
        }
        return method;
    }
    
    /**
     * 获取响应头的code
     */
    @Override
    public int getResponseCode() throws IOException
    {
        // Triggers the send if it has not happened yet. Returns 503 when no transfer result was
        // received.
        getInputStream();
        if (mWnsHttpRsp != null)
        {
            return mWnsHttpRsp.getBizCode();
        }
        
        return 503; // WNS_HTTP_RC_ERROR
    }
    
    /**
     * 获取响应头的msg
     */
    @Override
    public String getResponseMessage() throws IOException
    {
        getInputStream();
        if (mWnsHttpRsp != null)
        {
            return mWnsHttpRsp.getErrMsg();
        }
        
        return null;
    }
    
    @Override
    public int getContentLength()
    {
        // After the send, returns the parsed body length, or -1 if no reply was parsed.
        getInputStreamWithoutException();
        
        return mRspContentLen;
    }
    
    @Override
    public String getHeaderField(String key)
    {
        getInputStreamWithoutException();
        
        if (mRspHeaderList != null)
        {
            for (Pair<String, String> header : mRspHeaderList)
            {
                // Matching is case-insensitive and takes the first match in arrival order. A null
                // key matches nothing.
                if (header.first.equalsIgnoreCase(key))
                {
                    return header.second;
                }
            }
        }
        
        return null;
    }
    
    @Override
    public String getHeaderField(int pos)
    {
        getInputStreamWithoutException();
        
        if (mRspHeaderList != null)
        {
            // The index counts parsed header lines only. A status line without a colon is not
            // included, so index 0 is the first key: value line.
            if (pos >= 0 && pos < mRspHeaderList.size())
            {
                return mRspHeaderList.get(pos).second;
            }
        }
        
        return null;
    }
    
    @Override
    public String getHeaderFieldKey(int pos)
    {
        getInputStreamWithoutException();
        
        if (mRspHeaderList != null)
        {
            if (pos >= 0 && pos < mRspHeaderList.size())
            {
                return mRspHeaderList.get(pos).first;
            }
        }
        
        return null;
    }
    
    @Override
    public Map<String, List<String>> getHeaderFields()
    {
        getInputStreamWithoutException();
        
        // May be null if no reply was parsed. The field itself is returned.
        return mRspHeaders;
    }
    
    /**
     * 有的地方可能会用到这个类来主动获取头等消息，所以如果没有get输入流，会主动去调用下
     */
    private void getInputStreamWithoutException()
    {
        // Lets the header getters work without an earlier getInputStream call. An IOException is
        // logged and swallowed, leaving the fields at their defaults.
        if (mHasDoNetWork == false)
        {
            try
            {
                getInputStream();
            }
            catch (IOException e)
            {
                WnsClientLog.e(TAG, "getInputStream exception:" + e.getMessage());
            }
        }
    }
    
    // 合并两个数组
    private static byte[] byteMerger(byte[] byte_1, byte[] byte_2)
    {
        // When one array is null the other is returned as is, so two nulls give null.
        if (byte_1 == null)
        {
            return byte_2;
        }
        else if (byte_2 == null)
        {
            return byte_1;
        }
        else
        {
            byte[] byte_3 = new byte[byte_1.length + byte_2.length];
            System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
            System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
            return byte_3;
        }
    }
    
    /**
     * Serves a byte array one byte at a time. Bulk reads fall back to InputStream's default
     * implementation, which calls read repeatedly.
     */
    public static class MyInputStream extends InputStream
    {
        private byte[] buf = null;
        private int index = 0;
        
        public MyInputStream(byte[] buf)
        {
            this.buf = buf;
        }
        
        @Override
        public int read() throws IOException
        {
            if (buf == null)
                
            {
                return 0;
            }
            
            if (index < buf.length)
            {
                // 返回0-255，避免负字节被当作流结束
                return buf[index++] & 0xFF;
            }
            
            return -1;
        }
    }
    
}
