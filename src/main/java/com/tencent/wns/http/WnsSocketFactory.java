package com.tencent.wns.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory for Apache HttpClient whose sockets carry each HTTP request as a WNS request.
 */
class WnsSocketFactory implements SocketFactory
{
    // 0:http 1:https
    private final int httpType;
    
    WnsSocketFactory(int httpType)
    {
        this.httpType = httpType;
    }
    
    @Override
    public Socket createSocket() throws IOException
    {
        return new WnsSocket(httpType);
    }
    
    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException
    {
        WnsSocket socket = (sock != null) ? (WnsSocket) sock : new WnsSocket(httpType);
        socket.connect(host, port, HttpConnectionParams.getConnectionTimeout(params));
        return socket;
    }
    
    /**
     * The socket itself carries no TLS (for https the channel does), so HttpClient plans and gets a
     * plain route.
     */
    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException
    {
        return false;
    }
}
