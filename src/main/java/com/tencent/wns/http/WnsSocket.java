package com.tencent.wns.http;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.client.log.WnsClientLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A socket with no network behind it: the bytes written (one raw HTTP request) are sent with
 * WnsService.sendRequest when the reader asks for the response, and the reply's raw HTTP
 * response is what it reads. cmd is host + path, as in WnsHttpUrlConnection. With nothing
 * written and the response read, the input is at its end.
 */
class WnsSocket extends Socket
{
    public static final String TAG = "WnsSocket";
    
    // 0:http 1:https
    private final int httpType;
    
    private String host;
    private int port;
    private int connectTimeout;
    private int soTimeout;
    private volatile boolean connected = false;
    private volatile boolean closed = false;
    
    private final ByteArrayOutputStream request = new ByteArrayOutputStream(1024);
    private byte[] response = null;
    private int responsePos = 0;
    
    private final InputStream in = new InputStream()
    {
        @Override
        public int read() throws IOException
        {
            byte[] b = new byte[1];
            int n = read(b, 0, 1);
            return n <= 0 ? -1 : (b[0] & 0xFF);
        }
        
        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            synchronized (WnsSocket.this)
            {
                if (len == 0)
                {
                    return 0;
                }
                if (response == null || responsePos >= response.length)
                {
                    if (!exchange())
                    {
                        return -1;
                    }
                }
                int n = Math.min(len, response.length - responsePos);
                System.arraycopy(response, responsePos, b, off, n);
                responsePos += n;
                return n;
            }
        }
        
        @Override
        public int available()
        {
            synchronized (WnsSocket.this)
            {
                return response == null ? 0 : response.length - responsePos;
            }
        }
    };
    
    private final OutputStream out = new OutputStream()
    {
        @Override
        public void write(int b) throws IOException
        {
            synchronized (WnsSocket.this)
            {
                checkOpen();
                request.write(b);
            }
        }
        
        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            synchronized (WnsSocket.this)
            {
                checkOpen();
                request.write(b, off, len);
            }
        }
    };
    
    WnsSocket(int httpType)
    {
        this.httpType = httpType;
    }
    
    void connect(String host, int port, int connectTimeout) throws IOException
    {
        checkOpen();
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.connected = true;
    }
    
    /**
     * Sends the bytes written so far and waits for the reply. False when nothing was written.
     */
    private boolean exchange() throws IOException
    {
        checkOpen();
        if (request.size() == 0)
        {
            return false;
        }
        byte[] data = request.toByteArray();
        request.reset();
        
        final String cmd = host + requestPath(data);
        int timeout = connectTimeout + soTimeout;
        if (timeout <= 0)
        {
            timeout = WnsHttpUrlConnection.DEFAULT_REQ_TIMEOUT;
        }
        
        final byte[][] reply = new byte[1][];
        final CountDownLatch done = new CountDownLatch(1);
        WnsService wns = WnsClientFactory.getThirdPartyWnsService();
        int seqNo = wns.sendRequest(cmd, timeout, data, httpType, new IWnsCallback.WnsTransferCallback()
        {
            public void onTransferFinished(IWnsResult.IWnsTransferResult re)
            {
                int resultCode = re.getWnsCode();
                WnsClientLog.i(TAG, "WNS_HTTP Response cmd=" + cmd + " wnsCode:" + resultCode + " bizCode:"
                        + re.getBizCode() + " msg:" + re.getErrMsg());
                if (resultCode == 0)
                {
                    reply[0] = re.getBusiBuffer();
                }
                else
                {
                    reply[0] = HttpUtil.allocDefaultHttpResponse(resultCode).getBytes();
                }
                done.countDown();
            }
        });
        
        try
        {
            // as WnsHttpUrlConnection: 30s more than the request's own timeout
            if (!done.await(timeout + 1000 * 30, TimeUnit.MILLISECONDS))
            {
                wns.cancelRequest(seqNo);
                throw new SocketTimeoutException("wns http request timeout, cmd=" + cmd);
            }
        }
        catch (InterruptedException e)
        {
            wns.cancelRequest(seqNo);
            Thread.currentThread().interrupt();
            throw new SocketException("interrupted, cmd=" + cmd);
        }
        
        response = reply[0] == null ? new byte[0] : reply[0];
        responsePos = 0;
        return response.length > 0;
    }
    
    /**
     * Path of the request line "METHOD target HTTP/1.1", without the query.
     */
    private static String requestPath(byte[] data)
    {
        int end = 0;
        while (end < data.length && data[end] != '\r' && data[end] != '\n')
        {
            end++;
        }
        String[] parts = new String(data, 0, end).split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        int query = target.indexOf('?');
        return query < 0 ? target : target.substring(0, query);
    }
    
    private void checkOpen() throws IOException
    {
        if (closed)
        {
            throw new SocketException("Socket is closed");
        }
    }
    
    @Override
    public InputStream getInputStream() throws IOException
    {
        checkOpen();
        return in;
    }
    
    @Override
    public OutputStream getOutputStream() throws IOException
    {
        checkOpen();
        return out;
    }
    
    @Override
    public void close() throws IOException
    {
        closed = true;
    }
    
    @Override
    public boolean isClosed()
    {
        return closed;
    }
    
    @Override
    public boolean isConnected()
    {
        return connected;
    }
    
    @Override
    public InetAddress getInetAddress()
    {
        if (!connected)
        {
            return null;
        }
        try
        {
            return InetAddress.getByAddress(host, new byte[4]);
        }
        catch (IOException e)
        {
            return null;
        }
    }
    
    @Override
    public int getPort()
    {
        return connected ? port : 0;
    }
    
    @Override
    public void setSoTimeout(int timeout) throws SocketException
    {
        soTimeout = timeout;
    }
    
    @Override
    public int getSoTimeout() throws SocketException
    {
        return soTimeout;
    }
    
    @Override
    public void setTcpNoDelay(boolean on) throws SocketException
    {
        
    }
    
    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException
    {
        
    }
    
    @Override
    public void shutdownInput() throws IOException
    {
        
    }
    
    @Override
    public void shutdownOutput() throws IOException
    {
        
    }
    
    @Override
    public String toString()
    {
        return "WnsSocket[" + host + ":" + port + "]";
    }
}
