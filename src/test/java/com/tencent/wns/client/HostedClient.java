package com.tencent.wns.client;

import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.HostedService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The 002 facade tests' host: before each test WnsMain, a stand-in server and the client started to it; the server stopped after. */
public abstract class HostedClient
{
	protected AccessServerStub server;
	protected WnsClient wns;

	@Before
	public void start() throws Exception
	{
		HostedService.host(RuntimeEnvironment.getApplication());

		server = HostedService.startServer();
		wns = HostedService.startClient(server.getPort());
	}

	@After
	public void stop()
	{
		server.stop();
	}
}
