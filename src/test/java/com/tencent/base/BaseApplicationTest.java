package com.tencent.base;

import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The host's application as Android creates it sets up Global for the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest
{
	@Test
	public void startingTheAppSetsUpGlobal()
	{
		Application app = RuntimeEnvironment.getApplication();
		assertSame(BaseApplication.class, app.getClass());
		assertSame(app, Global.getContext());
		assertSame(BaseApplication.class, Global.getHostInterface().getClass().getEnclosingClass());
	}
}
