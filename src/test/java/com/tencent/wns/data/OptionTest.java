package com.tencent.wns.data;

import static org.junit.Assert.assertEquals;

import com.tencent.base.Global;
import com.tencent.wns.data.push.PushFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Values written through Option land in the WNS preferences and are read back, both by the
 * editor's commit() (PushFilter) and by Option.apply() (AbstractBizServant's counters).
 */
@RunWith(RobolectricTestRunner.class)
public class OptionTest
{
	@Test
	public void writtenValuesAreReadBack()
	{
		Global.init(RuntimeEnvironment.getApplication());

		PushFilter.getInstance().setPushTime("12345WnsShare", 777L);
		assertEquals(777L, PushFilter.getInstance().getPushTime("12345WnsShare"));
		assertEquals(777L, Global.getSharedPreferencesForWns().getLong("push_time_12345WnsShare", 0));

		Option.putInt("key_lifetime", Option.getInt("key_lifetime", 0) + 60);
		Option.apply();
		assertEquals(60, com.tencent.wns.client.data.Option.getInt("key_lifetime", 0));

		Option.remove("key_lifetime").commit();
		assertEquals(0, Option.getInt("key_lifetime", 0));
	}
}
