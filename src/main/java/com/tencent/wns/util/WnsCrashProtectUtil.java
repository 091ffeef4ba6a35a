/*
 * Tracks how long the WNS service has been failing, in milliseconds, so isWnsServiceCrash can
 * report failures that have lasted over 300000 ms (five minutes) and are still recent. In-memory
 * start times count foreground time; turnToBackgroudRecord folds elapsed time into durations saved
 * in the WNS_FAIL_FLAG preferences file, and turnToFrontRecord reloads them and restarts the
 * clocks. crashRecord marks failures and sucessRecord clears all state.
 */
package com.tencent.wns.util;

import android.content.SharedPreferences;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;

public class WnsCrashProtectUtil
{
  private static String TAG = "WnsCrashProtectUtil";
  public static final String WNS_FAIL_SYSTEM_TIME = "WNS_FAIL_SYSTEM_TIME";
  public static final String WNS_SUCCESS_SYSTEM_TIME = "WNS_SUCCESS_SYSTEM_TIME";
  public static final String WNS_LAST_FAIL_SYSTEM_TIME = "WNS_LAST_FAIL_SYSTEM_TIME";
  public static final String WNS_FIRST_FAIL_SUSTAIN_TIME = "WNS_FIRST_FAIL_SUSTAIN_TIME";
  public static final String WNS_FAIL_FLAG = "WNS_FAIL_FLAG";
  private static long failTolerantMaxTime = 300000L;
  private static long fistSustainTime = 0L;
  private static long lastSustainTime = 0L;
  private static long fistFailTime = 0L;
  private static long lastFailTime = 0L;

  public static void crashRecord()
  {
    SharedPreferences prefs = Global.getContext().getSharedPreferences("WNS_FAIL_FLAG", 0);
    if (fistSustainTime == 0L)
      fistSustainTime = prefs.getLong("WNS_FIRST_FAIL_SUSTAIN_TIME", 0L);
    // With no saved duration and no running clock, a first failure only starts fistFailTime; a
    // later call takes the else branch and stamps lastFailTime, which isWnsServiceCrash needs,
    // while the saved last duration and lastSustainTime restart at zero.
    if ((fistSustainTime <= 0L) && (fistFailTime <= 0L))
    {
      fistFailTime = System.currentTimeMillis();
    }
    else
    {
      if (fistFailTime <= 0L)
        fistFailTime = System.currentTimeMillis();
      lastFailTime = System.currentTimeMillis();
      prefs.edit().putLong("WNS_LAST_FAIL_SYSTEM_TIME", 0L).commit();
      lastSustainTime = 0L;
    }
    WnsLog.d(TAG, "crashRecord ,fistFailTime:" + fistFailTime + ",lastFailTime:" + lastFailTime + ",lastSustainTime:" + lastSustainTime + ",fistSustainTime:" + fistSustainTime);
  }

  public static void sucessRecord()
  {
    SharedPreferences.Editor editor = Global.getContext().getSharedPreferences("WNS_FAIL_FLAG", 0).edit();
    editor.putLong("WNS_FIRST_FAIL_SUSTAIN_TIME", 0L);
    editor.putLong("WNS_LAST_FAIL_SYSTEM_TIME", 0L);
    editor.commit();
    fistFailTime = 0L;
    lastFailTime = 0L;
    fistSustainTime = 0L;
    lastSustainTime = 0L;
    WnsLog.d(TAG, "sucessRecord ,fistFailTime:" + fistFailTime + ",lastFailTime:" + lastFailTime + ",lastSustainTime:" + lastSustainTime + ",fistSustainTime:" + fistSustainTime);
  }

  public static void turnToBackgroudRecord()
  {
    SharedPreferences.Editor editor = Global.getContext().getSharedPreferences("WNS_FAIL_FLAG", 0).edit();
    // Each running clock is added to its saved duration, e.g. fistSustainTime 60000 with
    // fistFailTime set 10000 ms ago saves 70000; the last duration goes under the
    // WNS_LAST_FAIL_SYSTEM_TIME key. Zeroing the start times stops counting while in background.
    if (fistFailTime > 0L)
      editor.putLong("WNS_FIRST_FAIL_SUSTAIN_TIME", fistSustainTime + (System.currentTimeMillis() - fistFailTime));
    if (lastFailTime > 0L)
      editor.putLong("WNS_LAST_FAIL_SYSTEM_TIME", lastSustainTime + (System.currentTimeMillis() - lastFailTime));
    editor.commit();
    fistFailTime = 0L;
    lastFailTime = 0L;
    WnsLog.d(TAG, "turnToBackgroudRecord ,fistFailTime:" + fistFailTime + ",lastFailTime:" + lastFailTime + ",lastSustainTime:" + lastSustainTime + ",fistSustainTime:" + fistSustainTime);
  }

  public static void turnToFrontRecord()
  {
    SharedPreferences prefs = Global.getContext().getSharedPreferences("WNS_FAIL_FLAG", 0);
    fistSustainTime = prefs.getLong("WNS_FIRST_FAIL_SUSTAIN_TIME", 0L);
    lastSustainTime = prefs.getLong("WNS_LAST_FAIL_SYSTEM_TIME", 0L);
    // Clocks restart only for durations still positive, so a success before going to background
    // leaves both at zero.
    if (fistSustainTime > 0L)
      fistFailTime = System.currentTimeMillis();
    if (lastSustainTime > 0L)
      lastFailTime = System.currentTimeMillis();
    WnsLog.d(TAG, "turnToFrontRecord ,fistFailTime:" + fistFailTime + ",lastFailTime:" + lastFailTime + ",lastSustainTime:" + lastSustainTime + ",fistSustainTime:" + fistSustainTime);
  }

  public static boolean isWnsServiceCrash()
  {
    // Example: a first failure 200000 ms ago plus 150000 saved gives 350000 > 300000, and a last
    // failure 1000 ms ago gives 1000 < 300000, so true. A zero lastFailTime makes the second term
    // huge and the result false.
    if ((System.currentTimeMillis() - fistFailTime + fistSustainTime > failTolerantMaxTime) && (System.currentTimeMillis() - lastFailTime + lastSustainTime < failTolerantMaxTime))
    {
      WnsLog.d(TAG, "Wns Service Crash!!!!!!!");
      return true;
    }
    return false;
  }
}
