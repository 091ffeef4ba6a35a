package com.tencent.wns.data;

import android.content.SharedPreferences;

import com.tencent.base.Global;

/**
 * Persistent options of the process, kept in the WNS shared preferences. The put and remove calls
 * go through one shared editor: they take effect once commit() or apply() is called, on the
 * returned editor or on Option itself.
 */
public class Option
{
	private static SharedPreferences preferences;

	private static SharedPreferences.Editor editor;

	protected Option()
	{
	}

	private static synchronized SharedPreferences getPreferences()
	{
		if (preferences == null)
		{
			preferences = Global.getSharedPreferencesForWns();
		}
		return preferences;
	}

	private static synchronized SharedPreferences.Editor getEditor()
	{
		if (editor == null)
		{
			editor = getPreferences().edit();
		}
		return editor;
	}

	public static String getString(String key, String defValue)
	{
		return getPreferences().getString(key, defValue);
	}

	public static long getLong(String key, long defValue)
	{
		return getPreferences().getLong(key, defValue);
	}

	public static int getInt(String key, int defValue)
	{
		return getPreferences().getInt(key, defValue);
	}

	public static SharedPreferences.Editor putString(String key, String value)
	{
		return getEditor().putString(key, value);
	}

	public static SharedPreferences.Editor putLong(String key, long value)
	{
		return getEditor().putLong(key, value);
	}

	public static SharedPreferences.Editor putInt(String key, int value)
	{
		return getEditor().putInt(key, value);
	}

	public static SharedPreferences.Editor remove(String key)
	{
		return getEditor().remove(key);
	}

	public static boolean commit()
	{
		return getEditor().commit();
	}

	public static void apply()
	{
		getEditor().apply();
	}
}
