/*
 * Tracks start crashes, per-scene runtime crashes, database failures and login failures as
 * counters in the SafeModePre store. Once a configured limit is passed it writes a tag file and
 * kills the app's processes, so the next start enters safe mode. At start the singleton
 * constructor loads the config file, checks the tag file and runs any pending data wipe.
 * autoClearCache then turns the tag, the ENTER_NOW flag and the counters into a bit mask of clear
 * and repair operations. Operations are bits, persisted as "|"-joined codes through parseOp and
 * deParseOp. Notify methods record what was done, delete the tag and queue one "key#value" report
 * that reportNow hands to listeners.
 */
package com.tencent.safemode;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.account.storage.DBHelper;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.debug.WnsTracer;
import com.tencent.wns.service.WnsProtect;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton. Its state lives in fields (in-memory counters, cached results, the
 * start-check clock) and in three persistent stores: SafeModePre key-values, the tag file and the
 * config file.
 */
public class SafeModeManagerClient implements ISafeMode{
    private static final String TAG = "SafeModeManager";
    
    /**
     * Stays null until the first addCrashCountListener call; removeCrashCountListener and
     * notifyCrashCountListener both check for null first.
     */
    private Set<CrashCountListener> crashCountListeners;
                // 连续崩溃的事件次数key
    private static final String CRASH_COUNT = "CRASH_COUNT";
    
    /**
     * parseOp maps code "1" to this bit, so it is the clear operation for code "1". It is added
     * whenever no other operation was chosen, or whenever bit 0 (safe mode) is set.
     */
    private static final int DEFAULT_CLEAR_TAG = 0x00000010;
    /**
     * Matches code "2". loginFailClear tests this bit to decide whether account tickets and the
     * ticket database are deleted.
     */
    private static final int DEFAULT_LOGIN_CLEAR_TAG = 0x00000002;
    /**
     * Zero, so OR-ing it into a mask leaves the mask unchanged.
     */
    private static final int DEFAULT_REPAIR_TAG = 0x00000000;
    /**
     * 15 000 ms. A crash this soon after start, or after the start check began, counts as a start
     * crash. updateCfg receives the server value in seconds and multiplies it by 1000.
     */
    private static final int DEFAULT_CONFIG_START_DURATION = 15 * 1000;
    public static final int DEFAULT_CONFIG_CRASH_MAX = 5;
    public static final int DEFAULT_CONFIG_LOGIN_FAIL_MAX = 3;
    public static final int DEFAULT_CONFIG_RESTART_DURATION_THRESHOLD = 0;
    public static final int DEFAULT_CONFIG_RESTART_MAX_TIMES = 100;
    public static final int DEFAULT_CONFIG_NORMAL_CRASH_MAX = 3;
    
    /**
     * loadConfig wipes app data once the device API level reaches this value, provided the API
     * level saved in the config file is lower.
     */
    public static final int DEFAULT_CONFIG_API_LEVEL_DELETE = 20;
    private static final String DEFAULT_UPDATE_URL = "http://m.qzone.com/l?g=115&g_f=2000000104";
    /**
     * Parsed by parseOp: "1" gives 0x10, "2" gives 0x2, and the empty repair list gives 0.
     */
    private static final String DEFAULT_CONFIG_CRASH_CLEAR_ITEMS = "1";
    private static final String DEFAULT_CONFIG_LOGIN_FAIL_CLEAR_ITEMS = "2";
    private static final String DEFAULT_CONFIG_REPAIR_ITEMS = "";
    /**
     * 12 h in milliseconds. readEnterSafeModeTag clears a tag file whose record time is at least
     * this old.
     */
    private static final long DEFAULT_CONFIG_TAG_FILE_EXPIRE_TIME =  12 * 60 * 60 * 1000;
    
    public static final String CONFIG_SAFE_MODE_SETTING = "SafeModeSetting";       // 配置的总key
    
    public static final String CONFIG_START_DURATION = "StartDuration";            // 启动时长，低于此值认为此次启动是漫长的启动
    public static final String CONFIG_CRASH_MAX = "CrashMax";       // 连续漫长启动的次数，如果超过这个值，触发安全模式
    public static final String CONFIG_LOGIN_FAIL_MAX = "LoginFailMax";      // 连续登录失败的次数，如果超过这个值，触发安全模式
    public static final String CONFIG_CRASH_CLEAR_ITEMS = "CrashClearItems";        // 漫长启动超过最大次数后触发清除数据项
    public static final String CONFIG_LOGIN_FAIL_CLEAR_ITEMS = "LoginFailClearItems";   // 登录失败最大次数达到后触发清楚数据项
    public static final String CONFIG_REPAIR_ITEMS = "RepairItems";     // 进入WNS安全模式后的修复项
    public static final String CONFIG_DOWNLOAD_URL = "DownloadURL";         // 进入WNS安全模式后的下载url
    public static final String CONFIG_PUSH_ITEMS = "PushItems";     // WNS收到的强制修复项
    
    /**
     * Stored by updateSetting and only read back through getRestartDurationThreshold and
     * getRestartMaxTimes.
     */
    public static final String CONFIG_RESTART_DURATION_THRESHOLD = "RestartDurationThreShold";
    public static final String CONFIG_RESTART_MAX_TIMES = "RestartMaxTimes";
                                    // 连续普通崩溃的最大次数
    public static final String CONFIG_NORMAL_CRASH_MAX = "NormalCrashMax";
                                    // 当系统api-level达到此值时清除所有应用数据
    public static final String CONFIG_API_LEVEL_DELETE = "ApiLevelDelete";
    /**
     * Tag file lifetime. The server sends seconds and updateCfg converts them to milliseconds.
     */
    public static final String CONFIG_TAG_FILE_EXPIRE_TIME = "TagFileExpireTime";
    /**
     * 连续登录失败次数key
     */
    private static final String LOGIN_FAIL_COUNT = "B2_FAIL_COUNT";
   
    /**
     * Holds at most one pending "key#value" report. Each new report overwrites the previous one,
     * and reportNow removes it once read.
     */
    private static final String REPORT_RECORD = "REPORT_RECORD";               // 需要上报信息key
    
    /**
     * Persisted "|"-joined codes of the long-lived restrictions kept by saveLastItems, read back
     * by latestItems.
     */
    public static final String LAST_REPAIR_ITEMS = "LastRepairItems";
    /**
     * Written false when the WNS service process triggers safe mode, and true otherwise.
     * shouldStartWns defaults to true when the key is absent.
     */
    private static final String SHOULD_START_WNS = "SHOULD_START_WNS";
    
    /*
     * 数据库出错计数
     */
    public int dbFailCount = 0;
    /**
     * dbFailInc triggers safe mode when the in-memory accumulated failure count reaches this
     * value.
     */
    public static final int DB_FAIL_THRESHOLD = 5;
    
    /**
     * Returned by getChannelId when there is no context or the package lookup fails. It is not
     * cached, so later calls retry the lookup.
     */
    private static final String default_channelId = "RDM_T";
    
    /**
     * Persisted switch read by the constructor. When true, assertMe lets safe-mode logic run even
     * in debuggable builds.
     */
    private static final String ENABLE = "ENABLE"; 
    
    /**
     * Report keys. One of them is stored before the '#' in REPORT_RECORD and handed to listeners
     * as the first argument of reportToMM.
     */
    private static final String AUTO_CLEAR_REPORT = "wns.internal.safemode.autoclear";
    private static final String AUTO_REPAIR_REPORT = "wns.internal.safemode.repair";
    private static final String GHOST_REPORT = "wns.internal.safemode.reset";
    private static final String UPDATE_REPORT = "wns.internal.safemode.reinstall";
    private static final String LOGIN_FAIL_CLEAR_REPORT = "wns.internal.safemode.autoClearLogin";
    
    /**
     * In-memory copy of the ENABLE flag; setEnable updates both the copy and the stored value.
     */
    private boolean enable = false;
    
    /**
     * ENTER_NOW forces safe mode on the next autoClearCache call. ENTER_NOW_BIT keeps the display
     * mask for getDisplayBit. Both are set by enterNextTime and reset by doClear.
     */
    public static final String ENTER_NOW  = "ENTER_NOW";
    public static final String ENTER_NOW_BIT = "ENTER_NOW_BIT";
    /**
     * Receives restriction, report and exit callbacks from notifyRestrict, reportNow and
     * triggerSafeMode.
     */
    private List<SafeModeListener> listeners = Collections.synchronizedList(new ArrayList<SafeModeListener>());
    
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SafeModeManagerClient instance;
    
    /**
     * Caches the debuggable check. It stays null until assertMe first runs with enable false, and
     * is never recomputed.
     */
    private Boolean assertMeOpt = null;

    /**
     * Set by safeModeSuccCheck when the start check begins. crashInc uses it as a second reference
     * time; -1 means no check has begun.
     */
    private long opTime = -1;
    
    /** 表示出现安全模式 */
    public static final String KEY_ENTER_TAG = "enterTag";
    /** 需要用户选择的修复操作 */
    public static final String KEY_DISPLAY_TAG = "displayTag";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_PROCESS = "processName";
    public static final String KEY_QUA = "qua";
    public static final String KEY_DEVICEID = "deviceID";
    public static final String KEY_RECORD_TIME = "recordTime";
    /** 记录当前代码的最新api-level */
    public static final String KEY_API_LEVEL = "api-level";
    /** 存储的格式，为老的map或者新的bundle */
    public static final String KEY_PERSIST_TYPE = "persist-type";
    /** 清除库目录下的业务文件 */
    public static final String KEY_CLEAR_APP_BUSI_DATA = "clear-app-biz-data";
    /** 清除除libs目录外的所有的文件 */
    public static final String KEY_CLEAR_APP_DATA = "clear-app-data";
    
    /** 默认旧版本的api level */
    public static final int DEFAULT_API_LEVEL_NON_EXIST = -1;
    /** 默认旧版本的存储类型 */
    public static final String DEFAULT_PERSIST_TYPE_MAP = "map";
    /** 新版本的存储类型bundle */
    public static final String DEFAULT_PERSIST_TYPE_BUNDLE = "bundle";

    
    private static final String SAFE_MODE_TAG = "SAFE_MODE_TAG_NEW.safe";
    private static final String SAFE_MODE_CONFIG = "SAFE_MODE_CONFIG.safe";

    private boolean isInSafeMode = false;
    /**
     * Creation time of the singleton. The two-argument crashInc uses it as the start time.
     */
    private long startTime = System.currentTimeMillis();
    
    /**
     * A process name containing this text is treated as the WNS service process.
     */
    private static final String WNS_SERVICE = ":service";
    
    /**
     * Resolved lazily from the context's database path the first time clearLoginData deletes
     * ticket files.
     */
    private static String WT_LOGIN_TICKET_PATH = null;  // wt票据的数据库存储路径
    private static final String WT_LOGIN_TICKET_DB_NAME = "tk_file";    // 票据的存储文件名字
    
    /**
     * Pathless placeholders. loadConfig and readEnterSafeModeTag replace them with file-backed
     * maps. They stay pathless when assertMe stops the constructor before init, so lookups then
     * fall back to their defaults.
     */
    private SafeModeMapFile tagFile = new SafeModeMapFile();
    private SafeModeMapFile configFile = new SafeModeMapFile();
    
    /**
     * Caches the first autoClearCache result for the life of the instance; null means it has not
     * been computed yet.
     */
    private Integer autoClear = null;
    
    /**
     * Current start-check timer. crashInc and runtimeFailInc cancel it, and its listener ignores
     * callbacks from any clock that is no longer this one.
     */
    private SimpleClock clock;
    
    /**
     * Lazy singleton. The synchronized recheck keeps two threads from each building an instance.
     */
    public static SafeModeManagerClient getInstance(){
        if(instance == null) {
            synchronized (SafeModeManagerClient.class) {
                if(instance == null) {
                    instance =  new SafeModeManagerClient();
                }
            }
        }
        return instance;
    }
    
    /**
     * Reads the ENABLE flag only when a context exists. assertMe decides whether init runs. Any
     * Throwable is logged, so building the singleton never throws.
     */
    private SafeModeManagerClient(){
        try{
            if(mContext != null){
                enable = SafeModePre.getBoolean(ENABLE, false);
            }
            if(assertMe()){
                return;
            }
            init();
        }catch (Throwable e) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "", e);
        }
    }
    /**
     * The config must load first, because readEnterSafeModeTag reads the tag expiry time from it.
     * Pending wipes run last.
     */
    private void init(){
        loadConfig();
        readEnterSafeModeTag();
        clearAppDataIfNeed();
    }
    /**
     * Wipes app data once when the device crosses the configured API level, then stamps the
     * current API level so later starts skip the wipe.
     */
    private void loadConfig(){
        File f = getInternalFile(SAFE_MODE_CONFIG);
        configFile = new SafeModeMapFile(f == null ? null : f.getPath());
        int savedApi = configFile.getInt(KEY_API_LEVEL, DEFAULT_API_LEVEL_NON_EXIST);
        String cfgType = configFile.getString(KEY_PERSIST_TYPE, DEFAULT_PERSIST_TYPE_MAP);
        // A legacy file has no saved API level and the "map" type; the wipe check is skipped for
        // it.
        if (savedApi != DEFAULT_API_LEVEL_NON_EXIST || cfgType.equals(DEFAULT_PERSIST_TYPE_BUNDLE)) {
            int cfgApi = configFile.getInt(CONFIG_API_LEVEL_DELETE, DEFAULT_CONFIG_API_LEVEL_DELETE);
            // Example: saved 19, configured 20, device 21. Then 19 < 20 and 20 ≤ 21, so the wipe
            // runs. On the next start the saved value is 21, which is not < 20, so nothing
            // happens.
            if (savedApi < cfgApi && cfgApi <= Build.VERSION.SDK_INT) {
                SafeModeLog.trace(WnsTracer.INFO, TAG, "cleaning all app data cfgApi=" + cfgApi + " savedApi=" + savedApi + ", cfgType=" + cfgType, null);
                SafeModeOp.cleanApplicationData(mContext, IGNORE_ON_CLEAR_APP);
            }
        }
        // Always rewrites the API level and type and commits, even if the file was empty before.
        configFile.putInt(KEY_API_LEVEL, Build.VERSION.SDK_INT);
        configFile.putString(KEY_PERSIST_TYPE, DEFAULT_PERSIST_TYPE_MAP);
        configFile.commit();
    }
    /**
     * Adds c to the in-memory dbFailCount, which is not persisted and starts at 0 in each process.
     * Example: count 3, c 2 gives 5 ≥ 5, so safe mode triggers. The thresh argument only appears
     * in the log line; the limit used is DB_FAIL_THRESHOLD.
     */
    public void dbFailInc(int c,int thresh){
        if(assertMe()){
            return;
        }
        boolean inSafeMode = getEnterTag();
        SafeModeLog.trace(WnsTracer.INFO, TAG, "db fail inc=" + c+",thresh="+thresh+",count=" + dbFailCount + ",is in safe=" + inSafeMode,null);
        int count = dbFailCount;
        // Once the tag says safe mode is pending, or the count already sits at the limit, further
        // failures are ignored.
        if(inSafeMode){
            return ;
        }else if(count >= DB_FAIL_THRESHOLD){
            return ;
        }else{
            
            count += c;
            // On reaching the limit the count is not stored, because triggerSafeMode kills the
            // main and WNS processes. In other processes it only asks listeners to exit.
            if(count >= DB_FAIL_THRESHOLD){
                dbFailCollectInfo();
                triggerSafeMode(SafeModeConst.DisplayBit.ALL_OP, SafeModeConst.SafeModeScene.DB_FAIL);
                
            }else{
                dbFailCount = count;
            }
        }

    }
    /*
     * 进程内运行时崩溃，连续N次后触发安全模式
     */
    public int runtimeFailInc(SafeModeConst.SafeModeScene scene){
        if(assertMe()){
            return 0;
        }
        if(clock != null){
            // Stops safeModeSuccCheck from later judging this run a successful start and resetting
            // the crash count.
            SimpleClock.cancel(clock);//剥夺了app记数的机会
        }
        String event = scene.name();
        SafeModeLog.trace(WnsTracer.INFO, TAG, event+" event happen ",null);
        int crashCount = SafeModePre.getInt(event, 0);
        int max = configFile.getInt(CONFIG_NORMAL_CRASH_MAX, DEFAULT_CONFIG_NORMAL_CRASH_MAX);
        SafeModeLog.trace(WnsTracer.INFO, TAG, "event inc,eventCount=" + crashCount + ",config_max=" + max,null);
        {
            // Commits first, then reads the stored value back, so the limit check uses what was
            // persisted.
            SafeModePre.putInt(event, crashCount + 1).commit();
            crashCount = SafeModePre.getInt(event, 0);
            if(crashCount >= max + 1){
                // Holding the counter at max means one more crash in a later run reaches max+1
                // again at once.
                SafeModePre.putInt(event, max).commit();
                triggerSafeMode(SafeModeConst.DisplayBit.ALL_OP, SafeModeConst.SafeModeScene.NORMAL_CRASH);
                
            }
        }
        return 0;
    }
    
    /**
     * Removes the persisted counter for this scene, so counting restarts from zero.
     */
    public void clearRuntimeFailCount(SafeModeConst.SafeModeScene scene){
        if(assertMe()){
            return ;
        }
        String event = scene.name();
        SafeModePre.remove(event).commit();
        SafeModeLog.trace(WnsTracer.INFO, TAG, event+"  count removed ",null);
    }
    
    
    /**
     * Resets only the in-memory database failure count; there is no assertMe check.
     */
    public void clearDbFailCount(){
        dbFailCount = 0;
    }
    /**
     * Deletes both the internal and the external copy, because getFilePath may have used either.
     * The in-memory tagFile map is left as it is, so getEnterTag keeps its current answer for this
     * process.
     */
    private void deleteTagFile(){
        try{
            File internalStorage = getInternalFile(SAFE_MODE_TAG);
            FileUtils.deleteFile(internalStorage);
            
            File externalStorage = getExternalFile(SAFE_MODE_TAG);
            FileUtils.deleteFile(externalStorage);
            
          SafeModeLog.trace(WnsTracer.INFO, TAG, SAFE_MODE_TAG+"  deleted ",null);
          
        }catch (Exception e) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, SAFE_MODE_TAG+"  delete failed ",e);
        }
    }
    /**
     * Loads the tag file and discards it, by clearing and committing, if any check fails. The
     * checks run in order: device id present and matching, version present and matching, record
     * time non-zero and within the expiry window.
     */
    private void readEnterSafeModeTag(){
        File file = getFilePath(SAFE_MODE_TAG);
        if(file != null){
            tagFile = new SafeModeMapFile(file.getPath());
            // An empty file means no safe mode is pending.
            if(tagFile.isEmpty()){
                return ;
            }
            SafeModeLog.trace(WnsTracer.VERBOSE, TAG, "tag: " + printAllTag(), null);
            String hisDeviceId = tagFile.getString(KEY_DEVICEID, "");
            if (TextUtils.isEmpty(hisDeviceId)) {
                SafeModeLog.trace(WnsTracer.WARN, TAG, "no device id , clear tag file", null);
                tagFile.clear().commit();
                return ;
            }
            String deviceId = getAndroidId();
            // If the Android ID lookup returns null, this comparison is skipped and any stored id
            // is accepted.
            if(deviceId != null && !deviceId.equals(hisDeviceId)){
                SafeModeLog.trace(WnsTracer.WARN, TAG, " device id not match, clear tag file", null);
                tagFile.clear().commit();
                return ;
            }
            String hisQua = tagFile.getString(KEY_QUA, "");
            if (TextUtils.isEmpty(hisQua)) {
                SafeModeLog.trace(WnsTracer.WARN, TAG, "no qua , clear tag file", null);
                tagFile.clear().commit();
                return ;
            }
            String qua = getChannelId(mContext);
            // getChannelId returns the package version name, so a tag written by a different app
            // version is dropped.
            if(qua != null && !qua.equals(hisQua)){
                SafeModeLog.trace(WnsTracer.WARN, TAG, "qua not match , clear tag file", null);
                tagFile.clear().commit();
                return ;
            }
            long time = tagFile.getLong(KEY_RECORD_TIME, 0);
            long expireTime = configFile.getLong(CONFIG_TAG_FILE_EXPIRE_TIME, DEFAULT_CONFIG_TAG_FILE_EXPIRE_TIME);
            // Example with the default expiry: a record time t read back at t + 43 200 000 ms
            // gives a difference equal to the expiry, so the tag is cleared.
            if (0 == time || System.currentTimeMillis() - time >= expireTime) {
                SafeModeLog.trace(WnsTracer.WARN, TAG, "tag file expired, clear tag file", null);
                tagFile.clear().commit();
                return ;
            }
            
            if(getEnterTag()) {
                SafeModeLog.initLogger(mContext);//vip tag需要初始化
            }
            SafeModeLog.trace(WnsTracer.WARN, TAG, "valid tag file loaded", null);
            // When the tag was written by a different process, every SafeModePre counter except
            // the tag-related ones is cleared here.
            if(getEnterTag() && !tagFile.getString(KEY_PROCESS, "").equals((ProcessUtils.myProcessName(mContext)))){ //当前进程不同的时候清除所有计数
                removeAllCounter();
            }
        }else{
            // No usable internal or external location, so the tag lives only in memory for this
            // process.
            tagFile = new SafeModeMapFile();
        }
    }
    /**
     * Delegates to SafeModePre.removeAllExceptTag, which keeps the tag entries and drops the
     * counters.
     */
    private void removeAllCounter(){
        SafeModePre.removeAllExceptTag();
    }
    /**
     * Logging only: records install and update times and the data directory's modification time.
     * It returns at once when SafeModeLog is disabled, and logs any failure.
     */
    private void dbFailCollectInfo(){
        if(!SafeModeLog.enable){
            return ;
        }
        try{
            PackageInfo info ;
            info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            
            long firstInstallTime = 0;
            long lastModifiedTime = 0;
            // firstInstallTime and lastUpdateTime exist from API 9. Below that, the APK file's
            // modification time stands in for the update time and the install time stays 0.
            if(Build.VERSION.SDK_INT >= 9){
                firstInstallTime = info.firstInstallTime;
                lastModifiedTime = info.lastUpdateTime;
            }else{
                lastModifiedTime = apkUpdateTime(mContext.getPackageManager(),mContext.getPackageName());
            }

            SafeModeLog.trace(WnsTracer.INFO, TAG, "application firstInstallTime=" + firstInstallTime + ", lastUpdateTime="
                    + lastModifiedTime + ", now =" + System.currentTimeMillis(), null);
            
            String p = "/data/data";
            File f = new File(p + File.separator + mContext.getPackageName());
            long fileModifiedTime = f.lastModified();
            SafeModeLog.trace(WnsTracer.INFO, TAG, p+File.separator+mContext.getPackageName() +"   lastModified Time=" + fileModifiedTime, null);
        }catch (Exception e) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "collect info failed",e);
        }
    }
    /**
     * Returns the APK file's modification time, or 0 if the package is unknown or the file is
     * absent.
     */
    private long apkUpdateTime(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            File apkFile = new File(info.sourceDir);
            if (apkFile.exists()) {
                return apkFile.lastModified();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }
    /**
     * Taken from Global at class initialisation, before any instance exists; setContext can
     * replace it later.
     */
    private static Context mContext = Global.getContext();
    public static String androidId = null;
    /**
     * Caches only a non-null ID, so a null result is looked up again on the next call.
     */
    private String getAndroidId(){
        if(androidId != null){
            return androidId;
        }
        androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }
    /**
     * Outside safe mode, starts the start-success timer with the current crash count as its
     * baseline.
     */
    public void beginStartCheck(){
        if(assertMe()){
            return ;
        }
        if(!getEnterTag()){
            safeModeSuccCheck("",SafeModePre.getInt(CRASH_COUNT, 0),0);
        }
    }
    public void addListener(SafeModeListener listener){
        listeners.add(listener);
    }
    
    /**
     * Reads FLAG_DEBUGGABLE from the application info; any exception counts as not debuggable.
     */
    private boolean isDebugVersion(){
        try{
            ApplicationInfo info = mContext.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0; 
        }
        catch (Exception e) {
            return false;
        }
    }
    /**
     * 是否是我不该做的操作。
     */
    private boolean assertMe(){
        if(mContext == null){
            return true;
        }
        if(enable){
            SafeModeLog.trace(WnsTracer.DEBUG, TAG, "assertMe,safe mode opened", null);
            return false;
        }
        if(assertMeOpt == null){
            boolean re = isDebugVersion();
            SafeModeLog.trace(WnsTracer.INFO, TAG, "assertMe="+re, null);
            assertMeOpt = re;   
            SafeModeLog.trace(WnsTracer.DEBUG, TAG, "assertMe,is rdm or debug ="+assertMeOpt, null);
        }
        return assertMeOpt;
    }
    private static String QUA = "";
    /**
     * Caches the version name in QUA. An empty QUA means nothing is cached yet. The default
     * channel is returned but not stored.
     */
    public static String getChannelId(Context c) {
        if (!TextUtils.isEmpty(QUA)) {
            return QUA;
        }
        
        if (c != null) {
            try {
                QUA = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
                return QUA;
            } catch (PackageManager.NameNotFoundException e) {
                return default_channelId;
            }
        } else {
            
            return default_channelId;
        }
    }
    /**
     * True only when the count equals the limit exactly. loginFailInc clamps the count back to max
     * after triggering, so this matches again on the next start.
     */
    private boolean needLoginFailClear(){
        int count = SafeModePre.getInt(LOGIN_FAIL_COUNT, 0);
        int max = configFile.getInt(CONFIG_LOGIN_FAIL_MAX, DEFAULT_CONFIG_LOGIN_FAIL_MAX);
        return count == max;
    }
    /**
     * When the login-fail count sits at the limit, this turns the configured login clear items
     * into a mask, clears login data if bit 0x2 is set, and queues a report. Example with the
     * default "2": mask 0x2, login data deleted, record "…autoClearLogin#2|".
     */
    public void loginFailClear(){
        if(assertMe()){
            return ;
        }
        if(needLoginFailClear()){
            SafeModeLog.trace(WnsTracer.INFO, TAG, "loginFailClear now", null);
            int clearTag = loginClearCacheItems();
            // Zero means the config list is empty or holds no known code, so the default login
            // clear operation is used.
            clearTag = clearTag == 0 ? DEFAULT_LOGIN_CLEAR_TAG : clearTag;
            if((clearTag & 2) == 2){
                clearLoginData();
            }
            String value = formatReportString(clearTag);
            // deParseOp yields "" only when the mask holds none of its known bits; then no report
            // is stored.
            if(value.length() == 0){
                return ;
            }
            SafeModePre.putString(REPORT_RECORD, LOGIN_FAIL_CLEAR_REPORT+"#"+value).commit();

        }
    }
    /**
     * For each stored account, deletes its local ticket, then the ticket database and its journal
     * file. With an empty or null list the database files are left in place. Errors are logged.
     */
    private void clearLoginData(){
        try{
            List<AccountInfo> list = AccountDB.getAccountList();
            if(list != null){
                for(AccountInfo account : list){
                    AccountDB.deleteLocalTicket(account.getNameAccount());  // 清除POV票据
                    
                    if(WT_LOGIN_TICKET_PATH == null){
                        WT_LOGIN_TICKET_PATH = mContext.getDatabasePath(WT_LOGIN_TICKET_DB_NAME).getPath();
                    }
                    // 删除文件
                    File f = new File(WT_LOGIN_TICKET_PATH);
                    FileUtils.deleteFile(f);
                    f = new File(WT_LOGIN_TICKET_PATH+"-journal");
                    FileUtils.deleteFile(f);
                }
                
            }
        }catch (Exception e) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "clear login data failed",e);
        }
    }
    /**
     * Counts a crash as a start crash if it happened within the start duration of startTime, or of
     * opTime when the check has begun. Example with 15 000 ms: start 1 000, crash 12 000 gives 11
     * 000 ms, so it counts. Crash 40 000 with opTime 30 000 gives 10 000 ms, so it also counts.
     * Other crashes leave the count unchanged. Always returns 0.
     */
    public int crashInc(long startTime,long crashTime,SafeModeConst.CrashType crashType) {
        if (assertMe()) {
            return 0;
        }
        if (clock != null) {
            SimpleClock.cancel(clock);// 剥夺了app记数的机会
        }
        long interval = configFile.getLong(CONFIG_START_DURATION, DEFAULT_CONFIG_START_DURATION);
        long crashInterval = crashTime - startTime;
        SafeModeLog.trace(WnsTracer.INFO, TAG, "event happen time  from start =" + crashInterval, null);
        int crashCount = SafeModePre.getInt(CRASH_COUNT, 0);
        int max = configFile.getInt(CONFIG_CRASH_MAX, DEFAULT_CONFIG_CRASH_MAX);
        SafeModeLog.trace(WnsTracer.INFO, TAG, "event inc,eventCount=" + crashCount + ",config_max=" + max, null);
        if ((crashTime - startTime) <= interval) {
            SafeModeLog.trace(WnsTracer.INFO, TAG, "event time is in " + interval + " ms since start  by startTime, so count inc",  null);
            // 连续多次漫长启动超过配置上限后，打开安全模式
            saveCrashCount(crashCount+1);
        } else {
            // opTime is -1 until beginStartCheck has run, so this second window only applies after
            // the start check has begun.
            if (opTime != -1 && crashTime - opTime <= interval) {
                SafeModeLog.trace(WnsTracer.INFO, TAG, "event time is in " + interval+ " ms since start  by opTime, so count inc", null);
                saveCrashCount(crashCount+1);
            }
        }
        // Reads the stored value back, so the limit check covers both branches, including the one
        // where nothing was added.
        crashCount = SafeModePre.getInt(CRASH_COUNT, 0);
        // With the default max of 5, the sixth counted start crash triggers safe mode.
        if (crashCount >= max + 1) {
            SafeModeConst.SafeModeScene scene = SafeModeConst.SafeModeScene.UNKNOWN;
            // Java and native crashes get their own start-crash scenes; any other type is reported
            // as UNKNOWN.
            switch (crashType) {
	            case JAVA_CRASH:
	            	scene = SafeModeConst.SafeModeScene.START_CRASH_JAVA;
	                break;
	            case NATIVE_CRASH:
	            	scene = SafeModeConst.SafeModeScene.START_CRASH_NATIVE;
	                break;
	            default:
	            	break;
            }
            // Holding the counter at max makes autoClearCache's count == max test match if the
            // next start is not in safe mode.
            saveCrashCount(max);
            triggerSafeMode(SafeModeConst.DisplayBit.ALL_OP,scene);
        }
        return 0;
    }
    
    /**
     * Writing 0 removes the key instead of storing 0. Listeners get the stored old value and the
     * new one, and are not called when the two are equal.
     */
    private void saveCrashCount(int crashCount){
        int oldValue = SafeModePre.getInt(CRASH_COUNT, 0), newValue = crashCount;
        if(crashCount == 0){
            SafeModePre.remove(CRASH_COUNT).commit();
            newValue = 0;
        }else{
            SafeModePre.putInt(CRASH_COUNT, crashCount).commit();
        }
        
        notifyCrashCountListener(oldValue, newValue);
    }
    /**
     * Uses the singleton's creation time as the start reference.
     */
    public int crashInc(long crashTime, SafeModeConst.CrashType crashType) {
        if (assertMe()) {
            return 0;
        }
        return crashInc(startTime,crashTime,crashType);
    }
    private boolean enterNow(){
        return SafeModePre.getBoolean(ENTER_NOW, false);
    }
    /**
     * Priority: the ENTER_NOW mask (default -1), then the tag's display mask cast to int (the
     * default 0xFFFFFFFFL becomes -1), else -1. Returns 0 when assertMe skips.
     */
    public int getDisplayBit(){
        if(assertMe()){
            return 0;
        }
        if(enterNow()){
            return SafeModePre.getInt(ENTER_NOW_BIT, -1);
        }
        if(getEnterTag()){
            return (int)tagFile.getLong(KEY_DISPLAY_TAG, 0xFFFFFFFFL);
        }
        return -1;
    }
    /**
     * A zero mask is ignored. Only processes with a known name other than the WNS service persist
     * the flag and mask. There is no assertMe check, and failures are only printed.
     */
    public void enterNextTime(int bit){
        if(bit == 0){
            return ;
        }
        try{
            String processName = ProcessUtils.myProcessName(mContext);
            if(processName == null || processName.contains(WNS_SERVICE)){
                return ;
            }
            SafeModePre.putBoolean(ENTER_NOW, true).commit();
            SafeModePre.putInt(ENTER_NOW_BIT, bit).commit();
        }catch (Throwable e) {
          e.printStackTrace();
        }
    }
    /**
     * Resets both ENTER_NOW values regardless of assertMe; safeModeSuccCheck calls it after a
     * successful start.
     */
    public void doClear(){
         SafeModePre.putBoolean(ENTER_NOW, false).commit();
         SafeModePre.putInt(ENTER_NOW_BIT, 0).commit();
    }
    /**
     * Computes the operation mask once per instance. It starts from the stored restriction bits.
     * ENTER_NOW replaces them with 1; a valid tag adds bit 0 plus the configured items. Otherwise
     * only the main process, with the crash count exactly at max, adds the crash clear items.
     * Example: not in safe mode, count 5 of 5, items "1" gives 0x10. Example: ENTER_NOW gives 1,
     * then 0x11 after the bit-0 step.
     */
    public int autoClearCache() {
        int re = 0;
        if (assertMe()) {
            return re;
        }
        if (autoClear != null) {
            return autoClear;
        }

        re |= latestItems();
        SafeModeLog.trace(WnsTracer.INFO, TAG, "safe mode last operation =" + Integer.toBinaryString(re), null);

        boolean enterNow = enterNow();
        SafeModeLog.trace(WnsTracer.INFO, TAG, "enterTag=" + getEnterTag() + ", enterNow=" + enterNow, null);
        if (!enterNow && !getEnterTag()) {
            if(ProcessUtils.isMainProcess(mContext)){
                int count = SafeModePre.getInt(CRASH_COUNT, 0);
                int max = configFile.getInt(CONFIG_CRASH_MAX, DEFAULT_CONFIG_CRASH_MAX);
    
                if (count == max) {
                    SafeModeLog.trace(WnsTracer.INFO, TAG, "crash event count==max,need auto clear ",null);
                    re |= autoClearCacheItems();
                    // The 0x10 fallback applies only if the stored restrictions and the configured
                    // items together produced nothing.
                    if (re == 0) {
                        re |= DEFAULT_CLEAR_TAG;
                    }
                }
            }
        } else {
            if (enterNow) {
                // Assigns rather than ORs, so stored restriction bits are dropped from the result
                // when ENTER_NOW is set.
                re = 1;
            } else if (getEnterTag()) {
                re = enteringSafeMode(re);
            }
        }
        // Bit 0 marks safe mode; the default clear operation is always added alongside it.
        if((re & 1) == 1) {
            re |= DEFAULT_CLEAR_TAG;
            re |= DEFAULT_REPAIR_TAG;
        }
        SafeModeLog.trace(WnsTracer.INFO, TAG, "autoClearCache return =" + Integer.toBinaryString(re), null);
        // Cached before the start check, so later calls return the same mask without re-reading
        // the stores.
        autoClear = re;
        // In safe mode no start check is started, so no timer resets the crash count during that
        // run.
        if((re & 1) != 1){
            beginStartCheck();
        }
        return re;
    }
    /**
     * Turns each known bit into its code, in a fixed order, each followed by "|". Example: 0x12
     * gives "1|2|". Bits outside the table, bit 0 included, are dropped; 0 gives "".
     */
    private String deParseOp(int bit){
        String re = "";
        if(bit == 0){
            return re ;
        }
        if(hasBit(bit, 0x10)){
            re += "1|";
        }
        if(hasBit(bit, 0x2)){
            re += "2|";
        }
        if(hasBit(bit, 0x80)){
            re += "3|";
        }
        if(hasBit(bit, 0x100)){
            re += "4|";
        }
        if(hasBit(bit, 0x4)){
            re += "103|";
        }
        if(hasBit(bit, 0x20)){
            re += "106|";
        }
        if(hasBit(bit, 0x8)){
            re += "104|";
        }
        if(hasBit(bit, 0x40)){
            re += "105|";
        }
        if(hasBit(bit, 0x10000)){
            re += "203|";
        }
        if(hasBit(bit, 0x40000)){
            re += "206|";
        }
        if(hasBit(bit, 0x20000)){
            re += "204|";
        }
        if(hasBit(bit, 0x80000)){
            re += "205|";
        }
        if(hasBit(bit, 0x200)){
            re += "107|";
        }
        if(hasBit(bit, 0x400)){
            re += "5|";
        }
        if(hasBit(bit, 0x100000)){
            re += "207|";
        }
        
        return re;
    }
    /**
     * True if any bit of b is set in value.
     */
    private boolean hasBit(int value,int b){
        return (value&b)!=0;
    }
    /**
     * Inverse of deParseOp; codes it does not know are ignored. Example: "1|2|".split gives
     * ["1","2"], since split drops trailing empty strings, so the result is 0x12. [""] gives 0.
     */
    private int parseOp(String[] arr){
        if(arr == null || arr.length == 0){
            return 0;
        }
        int re = 0;
        for(String str:arr){
            if("1".equals(str)){
                re |= 0x10;
            }else if("2".equals(str)){
                re |= 0x2;
            }
            else if("3".equals(str)){
                re |= 0x80;
            }else if("4".equals(str)){
                re |= 0x100;
            }
            else if("203".equals(str)){
                re |= 0x10000;
            }else if("206".equals(str)){
                re |= 0x40000;
            }else if("204".equals(str)){
                re |= 0x20000;
            }else if("205".equals(str)){
                re |= 0x80000;
            }else if("106".equals(str)){
                re |= 0x20;
            }else if("105".equals(str)){
                re |= 0x40;
            }else if("103".equals(str)){
                re |= 0x4;
            }else if("104".equals(str)){
                re |= 0x8;
            }else if("107".equals(str)){
                re |= 0x200;
            }
            else if("5".equals(str)){
                re |= 0x400;
            }else if("207".equals(str)){
                re |= 0x100000;
            }


        }
        return re;
    }
    
    /**
     * Parses the configured crash clear items; the default "1" gives 0x10 when the key is absent.
     */
    private int autoClearCacheItems(){
        if(assertMe()){
            return 0;
        }
        int re = 0;
        String cfg = configFile.getString(CONFIG_CRASH_CLEAR_ITEMS, DEFAULT_CONFIG_CRASH_CLEAR_ITEMS);
 
        if(cfg == null || cfg.length()<=0){
            return re;
        }
        String[] arr = cfg.split("\\|");
        re = parseOp(arr);
        return re;
    }
    

    
    /**
     * updateSetting writes "" for this key whenever the server config omits it. This then returns
     * 0, and loginFailClear falls back to 0x2.
     */
    public int loginClearCacheItems(){
        if(assertMe()){
            return 0;
        }
        int re = 0;
        String cfg = configFile.getString(CONFIG_LOGIN_FAIL_CLEAR_ITEMS, DEFAULT_CONFIG_LOGIN_FAIL_CLEAR_ITEMS);
        if(cfg == null || cfg.length()<=0){
            return re;
        }
        String[] arr = cfg.split("\\|");
        re = parseOp(arr);
        return re;
    }
    /**
     * The default is empty, so this adds nothing unless the server sent repair items. There is no
     * assertMe check.
     */
    private int autoRepairItems(){
        int re = 0;
        String cfg = configFile.getString(CONFIG_REPAIR_ITEMS, DEFAULT_CONFIG_REPAIR_ITEMS);
        if(cfg == null || cfg.length()<=0){
            return re;
        }
        String[] arr = cfg.split("\\|");
        re = parseOp(arr);
        return re;
    }
    
    /**
     * Mask of the restrictions stored by saveLastItems; 0 when none are stored.
     */
    private int latestItems(){
        int re = 0;
        String cfg = SafeModePre.getString(LAST_REPAIR_ITEMS, "");
        if(cfg == null || cfg.length()<=0){
            return re;
        }
        String[] arr = cfg.split("\\|");
        re = parseOp(arr);
        return re;
    }
    /**
     * Called after the caller has carried out the operations in bit. It stores lasting
     * restrictions. If bit 0 is set it deletes the tag and clears WnsProtect. It then queues a
     * report.
     */
    public void autoClearNotify(int bit){
        if(assertMe()){
            return ;
        }
        SafeModeLog.trace(WnsTracer.INFO, TAG, "autoClearNotify received", null);
        saveLastItems(bit);
        if((bit & 1) != 0){
            afterSafeMode();
        }
        autoClearReport(bit);
    }

    
    /**
     * Updates the stored restrictions using paired bits, where the second bit of a pair lifts the
     * first: 0x200/0x100000, 0x4/0x10000, 0x20/0x40000, 0x8/0x20000, 0x40/0x80000. With nothing
     * stored, bit is taken as is. Example: nothing stored, bit 0x14 keeps 0x4 and stores "103|".
     * Then bit 0x10000 removes 0x4 and stores "".
     */
    private synchronized void saveLastItems(int bit){
        String last = SafeModePre.getString(LAST_REPAIR_ITEMS, "");
        int lastBit = bit;
        if(last.length()>0){
            lastBit = parseOp(last.split("\\|"));
            
            // A lifting bit in the new mask removes the matching restriction already stored.
            if(hasBit(lastBit, 0x200) && hasBit(bit, 0x100000)){
                lastBit &= ~0x200;
            }
            if(hasBit(lastBit, 0x4) && hasBit(bit, 0x10000)){
                lastBit &= ~0x4;
            }
            if(hasBit(lastBit, 0x20) && hasBit(bit, 0x40000)){
                lastBit &= ~0x20;
            }
            if(hasBit(lastBit, 0x8) && hasBit(bit, 0x20000)){
                lastBit &= ~0x8;
            }
            if(hasBit(lastBit, 0x40) && hasBit(bit, 0x80000)){
                lastBit &= ~0x40;
            }
            
            
            // A restriction in the new mask is added, and any stored lift bit for it is removed.
            if(hasBit(bit, 0x200)){
                lastBit &= ~0x100000;
                lastBit |= 0x200;
            }
            if(hasBit(bit, 0x4)){
                lastBit &= ~0x10000;
                lastBit |= 0x4;
            }
            if(hasBit(bit, 0x20)){
                lastBit &= ~0x40000;
                lastBit |= 0x20;
            }
            
            if(hasBit(bit, 0x8)){
                lastBit &= ~0x20000;
                lastBit |= 0x8;
            }
            if(hasBit(bit, 0x40)){
                lastBit &= ~0x80000;
                lastBit |= 0x40;
            }
            
        }
        
        // One-shot operations are removed, so only lasting restrictions are persisted.
        lastBit &= ~0x400;
        lastBit &= ~0x80;
        lastBit &= ~0x100;
        lastBit &= ~0x10;
        lastBit &= ~0x2;
        String items = deParseOp(lastBit);
        SafeModePre.putString(LAST_REPAIR_ITEMS, items).commit();
    }
    
    
    /**
     * Ends safe mode: tag files go away and WnsProtect is cleared. The in-memory tag map keeps its
     * content until the next start.
     */
    private void afterSafeMode(){
        SafeModeLog.trace(WnsTracer.DEBUG, TAG, "afterSafeMode...",null);
        deleteTagFile();
        WnsProtect.clear();
    }

    /**
     * The key depends on bit 0 (repair in safe mode, or plain auto clear). A mask with only bit 0
     * gives an empty value, and no report is stored.
     */
    private void autoClearReport(int bit){
        SafeModeLog.trace(WnsTracer.DEBUG, TAG, "autoClearReport ,bit="+Integer.toBinaryString(bit),null);
        String key = "";
        if((bit & 1) != 0){
            key = AUTO_REPAIR_REPORT;
        }else{
            key = AUTO_CLEAR_REPORT;
        }

        String value = formatReportString(bit);
        if(value.length() == 0){
            return ;
        }
        SafeModePre.putString(REPORT_RECORD, key+"#"+value).commit();
        
    }
    private String formatReportString(int bit){
        return deParseOp(bit);
    }
    /**
     * Unlike autoClearNotify, this always ends safe mode, whatever the bits, and records a reset
     * report with an empty value.
     */
    public void oneKeyRecoveryNotify(int bit){
        if(assertMe()){
            return ;
        }
        SafeModeLog.trace(WnsTracer.DEBUG, TAG, "oneKeyRecoveryNotify received",null);
        saveLastItems(bit);
        afterSafeMode();
        oneKeyRecoveryReport();
    }
    private void oneKeyRecoveryReport(){

        String key = GHOST_REPORT;
        String value = "";         
        SafeModePre.putString(REPORT_RECORD, key+"#"+value).commit();

        
    }
    
    /**
     * True while any restriction is stored.
     */
    public boolean hasForbidden(){

        int re = latestItems();
        SafeModeLog.trace(WnsTracer.INFO, TAG, "forbidden bit="+re,null);
        return re != 0;
 
    }
    
    /**
     * Builds the lift bit for each stored restriction, lets notifyRestrict pass those lifts to
     * listeners, rewrites the stored list through saveLastItems(0), and reports whether any
     * restriction is still stored. Example: stored "103|106|" gives lifts 0x10000|0x40000.
     */
    public boolean clearForbidden(){
        int lastBit = latestItems();
        int bit = 0;
        if(hasBit(lastBit, 0x200)){
            bit |= 0x100000;
        }
        if(hasBit(lastBit, 0x4)){
            bit |= 0x10000;
        }
        if(hasBit(lastBit, 0x20)){
            bit |= 0x40000;
        }
        if(hasBit(lastBit, 0x8)){
            bit |= 0x20000;
        }
        if(hasBit(lastBit, 0x40)){
            bit |= 0x80000;
        }
        notifyRestrict(bit);
        saveLastItems(0);
        return !hasForbidden();
    }
    
    /**
     * Ends safe mode and records a reinstall report with an empty value.
     */
    public void updateNotify(){
        if(assertMe()){
            return ;
        }
        SafeModeLog.trace(WnsTracer.DEBUG, TAG, "updateNotify received",null);
        afterSafeMode();
        updateReport();
    }
    private void updateReport(){
        String key = UPDATE_REPORT;
        String value = "";         
        SafeModePre.putString(REPORT_RECORD, key+"#"+value).commit();
    }
    /**
     * Runs when the start-check timer fires and sends any pending report through reportNow, unless
     * assertMe skips it.
     */
    private void appStartedReport(String op,int bit){
        if(assertMe()){
            return ;
        }
        reportNow();
    }

    /**
     * Records opTime and sets a timer for the start duration, read from SafeModePre with a 15 000
     * ms default. If no counted crash arrives before it fires, the start counts as a success.
     * Example: baseline 2, no crash in 15 s gives 2 ≤ 2, so the count resets, tags are deleted and
     * ENTER_NOW is cleared.
     */
    private void safeModeSuccCheck(final String op,final int lastCount,final int bit){
        opTime = System.currentTimeMillis();
        long interval = SafeModePre.getLong(CONFIG_START_DURATION, DEFAULT_CONFIG_START_DURATION);
        clock = SimpleClock.set(0,interval,new OnClockListener() {
            
            @Override
            public boolean onClockArrived(Clock sender) {
                // A newer set replaced clock, or a crash cancelled it, so this callback must not
                // act.
                if(sender != clock){
                    SafeModeLog.trace(WnsTracer.INFO, TAG,"clock arrived but it is expired",null);
                    return false;
                }
                int count = SafeModePre.getInt(CRASH_COUNT, 0);
                // A zero baseline means there is nothing to reset. A higher count means a crash
                // was counted meanwhile, though crash calls normally cancel the clock first.
                if(lastCount >0 && count <= lastCount){
                    SafeModeLog.trace(WnsTracer.INFO, TAG,"safeModeSuccCheck success",null);
                    saveCrashCount(0);
                    deleteTagFile();
                    doClear();
                }
                // The pending report is sent whether or not the start was judged a success.
                appStartedReport(op,bit);
                return false;
            }
        });
        SafeModeLog.trace(WnsTracer.INFO, TAG,"clock begin",null);
    }
    /**
     * Drops each lift bit whose restriction is not stored, so listeners only hear about lifting
     * restrictions that are in force. Other bits pass unchanged. Example: stored 0x4, bit
     * 0x10000|0x40000 gives 0x10000, because 0x20 is not stored.
     */
    private void notifyRestrict(int bit){
        SafeModeLog.trace(WnsTracer.INFO, TAG, "config changed ,now do some restrict,bit="+Integer.toBinaryString(bit),null);
        String last = SafeModePre.getString(LAST_REPAIR_ITEMS, "");
        int lastBit = bit;
        lastBit = parseOp(last.split("\\|"));
        if(!hasBit(lastBit, 0x200)  && hasBit(bit, 0x100000)){
            bit &= ~0x100000;
        }
        if(!hasBit(lastBit, 0x4) && hasBit(bit, 0x10000)){
            bit &= ~0x10000;
        }
        if(!hasBit(lastBit, 0x20) && hasBit(bit, 0x40000)){
            bit &= ~0x40000;
        }
        if(!hasBit(lastBit, 0x8) && hasBit(bit, 0x20000)){
            bit &= ~0x20000;
        }  
        if(!hasBit(lastBit, 0x40) && hasBit(bit, 0x80000)){
            bit &= ~0x80000;
        }
        SafeModeLog.trace(WnsTracer.INFO, TAG, "config changed ,now do some restrict,real bit="+Integer.toBinaryString(bit),null);
        for(SafeModeListener listener:listeners){
            listener.notifyRestrict(bit);
        }

    }
    /**
     * 
     * @param longMap 存放<key, value>不需要'\|'的配置
     * @param objMap 存放<key, value>可能含有'\|'的配置
     */
    private void updateSetting(Map<String, Long> longMap, Map<String, String> objMap) {
        try {
            if (assertMe()) {
                return;
            }
            SafeModeLog.trace(WnsTracer.INFO, TAG, "config updating", null);

            Long crashCount = longMap.get(CONFIG_CRASH_MAX);
            crashCount = null == crashCount ? DEFAULT_CONFIG_CRASH_MAX : crashCount;
            configFile.putInt(CONFIG_CRASH_MAX, crashCount.intValue());

            Long startDuration = longMap.get(CONFIG_START_DURATION);
            startDuration = null == startDuration ? DEFAULT_CONFIG_START_DURATION : startDuration;
            configFile.putLong(CONFIG_START_DURATION, startDuration);

            Long restartDurationThreshold = longMap.get(CONFIG_RESTART_DURATION_THRESHOLD);
            restartDurationThreshold = null == restartDurationThreshold ? DEFAULT_CONFIG_RESTART_DURATION_THRESHOLD : restartDurationThreshold;
            configFile.putLong(CONFIG_RESTART_DURATION_THRESHOLD, restartDurationThreshold);

            Long restartMaxTimes = longMap.get(CONFIG_RESTART_MAX_TIMES);
            restartMaxTimes = null == restartMaxTimes ? DEFAULT_CONFIG_RESTART_MAX_TIMES : restartMaxTimes;
            configFile.putLong(CONFIG_RESTART_MAX_TIMES, restartMaxTimes);

            Long normalCrashMax = longMap.get(CONFIG_NORMAL_CRASH_MAX);
            normalCrashMax = null == normalCrashMax ? DEFAULT_CONFIG_NORMAL_CRASH_MAX : normalCrashMax;
            configFile.putInt(CONFIG_NORMAL_CRASH_MAX, normalCrashMax.intValue());

            Long loginFailMax = longMap.get(CONFIG_LOGIN_FAIL_MAX);
            loginFailMax = null == loginFailMax ? DEFAULT_CONFIG_LOGIN_FAIL_MAX : loginFailMax;
            configFile.putInt(CONFIG_LOGIN_FAIL_MAX, loginFailMax.intValue());

            Long cfgApi = longMap.get(CONFIG_API_LEVEL_DELETE);
            cfgApi = cfgApi == null ? DEFAULT_CONFIG_API_LEVEL_DELETE : cfgApi;
            configFile.putInt(CONFIG_API_LEVEL_DELETE, cfgApi.intValue());

            Long expireTime = longMap.get(CONFIG_TAG_FILE_EXPIRE_TIME);
            if (null == expireTime) {
                expireTime = DEFAULT_CONFIG_TAG_FILE_EXPIRE_TIME;
            }
            configFile.putLong(CONFIG_TAG_FILE_EXPIRE_TIME, expireTime);

            String items = objMap.get(CONFIG_CRASH_CLEAR_ITEMS);
            if (items != null) {
                String orig = configFile.getString(CONFIG_CRASH_CLEAR_ITEMS, "");
                if (!items.equals(orig)) {
                    SafeModeLog.trace(WnsTracer.INFO, TAG, "crash_clear_items change from " + orig + " to " + items, null);
                    configFile.putString(CONFIG_CRASH_CLEAR_ITEMS, items);
                }
            }

            items = objMap.get(CONFIG_REPAIR_ITEMS);
            if (items != null) {
                String orig = configFile.getString(CONFIG_REPAIR_ITEMS, "");
                if (!items.equals(orig)) {
                    SafeModeLog.trace(WnsTracer.INFO, TAG, "repair_items change from " + orig + " to " + items, null);
                    configFile.putString(CONFIG_REPAIR_ITEMS, items);
                }
            }

            // Stored even when null; getUpdateUrl then falls back to the default URL.
            items = objMap.get(CONFIG_DOWNLOAD_URL);
            configFile.putString(CONFIG_DOWNLOAD_URL, items);

            items = objMap.get(CONFIG_LOGIN_FAIL_CLEAR_ITEMS);
            configFile.putString(CONFIG_LOGIN_FAIL_CLEAR_ITEMS, items == null ? "" : items);

            items = objMap.get(CONFIG_PUSH_ITEMS);
            if (items != null) {
                // Push items are only stored and acted on in the main process. Their bits go to
                // listeners as restriction lifts through notifyRestrict.
                if (ProcessUtils.isMainProcess(mContext)) {
                    SafeModeLog.trace(WnsTracer.INFO, TAG, "PUSH_ITEMS change from " + SafeModePre.getString(CONFIG_PUSH_ITEMS, "") + " to " + items, null);
                    configFile.putString(CONFIG_PUSH_ITEMS, items);
                    int re = parseOp(items.split("\\|"));
                    notifyRestrict(re);
                }
            }

            configFile.commit();
        }catch (Exception e) {
        }
    }
    /**
     * Returns the configured download URL, or the built-in default when it is missing or empty; ""
     * when assertMe skips.
     */
    public String getUpdateUrl(){
        if(assertMe()){
            return "";
        }
        String url = configFile.getString(CONFIG_DOWNLOAD_URL, DEFAULT_UPDATE_URL);
        if(url == null || url.length() == 0){
            url = DEFAULT_UPDATE_URL;
        }
        return url;
    }
    /**
     * Only the main process delivers reports. The record is removed before delivery, so each
     * record reaches listeners at most once.
     */
    private synchronized void reportNow(){
        //report to mm for once
        if(!ProcessUtils.isMainProcess(mContext)){
            return ;
        }
        String report = SafeModePre.getString(REPORT_RECORD, "");
        if(report.length() > 0){
            SafeModeLog.trace(WnsTracer.DEBUG, TAG, "report to mm ,record="+report, null);
            SafeModePre.remove(REPORT_RECORD).commit();
            // Needs both a key and a value part; otherwise the record is dropped without notifying
            // anyone.
            String[] arr = report.split("#");
            if(arr.length < 2){
                return ;
            }
            for(SafeModeListener listener:listeners){
                listener.reportToMM(arr[0], arr[1]);
            }
        }
    }
    /**
     * Adds bit 0 plus the crash clear and repair items. With defaults "1" and "": 0x1|0x10 = 0x11.
     * If only bit 0 is set, the default clear operation is added.
     */
    private int enteringSafeMode(int bit){
        bit |= 1;
        bit |=autoClearCacheItems();
        bit |=autoRepairItems();
        if((bit & (~1)) == 0){
            bit |= DEFAULT_CLEAR_TAG;
            bit |= DEFAULT_REPAIR_TAG;
        }
        return bit;
    }
    /**
     * Persistent counter. Example with max 3: failures 1 to 3 do nothing. Failure 4 (max+1) kills
     * all processes without writing a tag. Failure 5 clamps the count to 3 and triggers safe mode,
     * so a later failure reaches 4 again.
     */
    public void loginFailInc(){
        if(assertMe()){
            return ;
        }
        int count = SafeModePre.getInt(LOGIN_FAIL_COUNT, 0);
        count ++;
        SafeModePre.putInt(LOGIN_FAIL_COUNT, count).commit();
        int max = configFile.getInt(CONFIG_LOGIN_FAIL_MAX, DEFAULT_CONFIG_LOGIN_FAIL_MAX);
        if(count > max + 1){
            WnsTracer.autoTrace(WnsTracer.INFO, TAG, "login fail limited count=" + count+", entering safemode",null);
            SafeModePre.putInt(LOGIN_FAIL_COUNT, max).commit();
            triggerSafeMode(SafeModeConst.DisplayBit.ALL_OP, SafeModeConst.SafeModeScene.LOGIN_FAIL);
        }else if(count == max + 1){
            SafeModeLog.trace(WnsTracer.INFO, TAG, "login fail limited count=" + count+", suicide now",null);
            killAll();
        }
              
    }
    /**
     * If the failure count had reached the limit, sends the pending report first. Then resets the
     * count and deletes the tag files.
     */
    public void loginSucc(){
        if(assertMe()){
            return ;
        }
        SafeModeLog.trace(WnsTracer.INFO, TAG, "login success, clear fail count", null);
        int count = SafeModePre.getInt(LOGIN_FAIL_COUNT, 0);
        int max = configFile.getInt(CONFIG_LOGIN_FAIL_MAX, DEFAULT_CONFIG_LOGIN_FAIL_MAX);
        if(count >= max){
            loginSuccReport();
        }
        SafeModePre.remove(LOGIN_FAIL_COUNT).commit();
        deleteTagFile();
    }
    private void loginSuccReport(){
        reportNow();
    }


    /**
     * Expects the SafeModeSetting entry to map names to string values. Numbers are parsed to Long;
     * start duration and tag expiry are converted from seconds to milliseconds (15 becomes 15
     * 000). A parse failure, or a value that is not a String, aborts before updateSetting, so
     * nothing changes.
     */
    public void updateCfg(Map<String, Map<String, Object>> config) {
        if (assertMe()) {
            return;
        }
        try {
            String mainKey = CONFIG_SAFE_MODE_SETTING;
            if (null == config || !config.containsKey(mainKey)) {
                return;
            }
            Map<String, Object> body = config.get(mainKey);
            if (null == body) {
                return;
            }
            Map<String, Long> settingMap = new HashMap<String, Long>(config.size());
            Map<String, String> settingObjMap = new HashMap<String, String>(config.size());

            String value = (String) body.get(CONFIG_CRASH_MAX);
            if (null != value) {
                settingMap.put(CONFIG_CRASH_MAX, Long.parseLong(value));
            }

            value = (String) body.get(CONFIG_START_DURATION);
            if (null != value) {
                settingMap.put(CONFIG_START_DURATION, Long.parseLong(value) * 1000L);
            }

            value = (String) body.get(CONFIG_TAG_FILE_EXPIRE_TIME);
            if (null != value) {
                settingMap.put(CONFIG_TAG_FILE_EXPIRE_TIME, Long.parseLong(value) * 1000L);
            }

            value = (String) body.get(CONFIG_CRASH_CLEAR_ITEMS);
            if (null != value) {
                settingObjMap.put(CONFIG_CRASH_CLEAR_ITEMS, value);
            }

            value = (String) body.get(CONFIG_REPAIR_ITEMS);
            if (null != value) {
                settingObjMap.put(CONFIG_REPAIR_ITEMS, value);
            }

            value = (String) body.get(CONFIG_DOWNLOAD_URL);
            if (null != value) {
                settingObjMap.put(CONFIG_DOWNLOAD_URL, value);
            }

            value = (String) body.get(CONFIG_LOGIN_FAIL_CLEAR_ITEMS);
            if (null != value) {
                settingObjMap.put(CONFIG_LOGIN_FAIL_CLEAR_ITEMS, value);
            }

            value = (String) body.get(CONFIG_PUSH_ITEMS);
            if (null != value) {
                settingObjMap.put(CONFIG_PUSH_ITEMS, value);
            }

            value = (String) body.get(CONFIG_LOGIN_FAIL_MAX);
            if (null != value) {
                settingMap.put(CONFIG_LOGIN_FAIL_MAX, Long.parseLong(value));
            }

            value = (String) body.get(CONFIG_RESTART_DURATION_THRESHOLD);
            if (null != value) {
                settingMap.put(CONFIG_RESTART_DURATION_THRESHOLD, Long.parseLong(value));
            }

            value = (String) body.get(CONFIG_RESTART_MAX_TIMES);
            if (null != value) {
                settingMap.put(CONFIG_RESTART_MAX_TIMES, Long.parseLong(value));
            }

            value = (String) body.get(CONFIG_NORMAL_CRASH_MAX);
            if (null != value) {
                settingMap.put(CONFIG_NORMAL_CRASH_MAX, Long.parseLong(value));
            }

            value = (String) body.get(CONFIG_API_LEVEL_DELETE);
            if (null != value) {
                settingMap.put(CONFIG_API_LEVEL_DELETE, Long.parseLong(value));
            }

            updateSetting(settingMap, settingObjMap);
        } catch (NumberFormatException e) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "updateCfg", e);
        } catch (Exception e) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "updateCfg", e);
        }
    }
    
    /**
     * Only the main or WNS process writes the tag: mask, scene, process, device id, version and
     * time. It records whether WNS should start and then kills every app process. Other processes
     * only ask listeners to exit and persist nothing. Errors are logged, never thrown.
     */
    public void triggerSafeMode(int bit, SafeModeConst.SafeModeScene scene){
        try{
            if(assertMe()){
                return ;
            }
            if(isInSafeMode){
                SafeModeLog.trace(WnsTracer.WARN, TAG, "is in safe mode, can not enter safemode again",null);
                return ;
            }
            SafeModeLog.trace(WnsTracer.WARN, TAG, ProcessUtils.myProcessName(mContext)+" begins write enter tag,DisplayBit="+Integer.toBinaryString(bit)+",scene="+scene, null);
            if(ProcessUtils.isMainProcess(mContext) || isWnsProcess()){
    
                tagFile.putBoolean(KEY_ENTER_TAG, true);
                tagFile.putLong(KEY_DISPLAY_TAG, bit);
                tagFile.putString(KEY_SCENE, scene.name());
                tagFile.putString(KEY_PROCESS, ProcessUtils.myProcessName(mContext));
                String androidId = getAndroidId();
                if(androidId != null){
                    tagFile.putString(KEY_DEVICEID, androidId);
                }
                String qua = getChannelId(mContext);
                if(qua != null){
                    tagFile.putString(KEY_QUA, qua);
                }
                tagFile.putLong(KEY_RECORD_TIME, System.currentTimeMillis());
                tagFile.commit();
                // Stored so shouldStartWns reports false after a trigger from the WNS service
                // process.
                if(isWnsProcess()){
                    SafeModePre.putBoolean(SHOULD_START_WNS, false).commit();
                }
                else{
                    SafeModePre.putBoolean(SHOULD_START_WNS, true).commit();
                }
                // The current process is killed last, so nothing after this runs in the triggering
                // process.
                killAll();
                
            }else{
                SafeModeLog.trace(WnsTracer.WARN, TAG, "trigger tag , process="+ProcessUtils.myProcessName(mContext), null);
                for(SafeModeListener listener:listeners){
                    if(listener != null){
                        listener.exit();
                    }
                }
            }
        }catch (Throwable e) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "", e);
        }
    }
    
    /**
     * Names passed to SafeModeOp.cleanApplicationData by loadConfig and clearAppDataIfNeed for the
     * business-data wipe.
     */
    private static final String[] IGNORE_ON_CLEAR_APP = {"tk_file", DBHelper.DATABASE_NAME, "lib"};
    
    
    /**
     * Kills the other processes sharing this app's uid first and its own process last, so the loop
     * finishes before the caller dies.
     */
    private void killAll(){
        SafeModeLog.trace(WnsTracer.INFO, TAG, "killing all process",null);
        int myPid = android.os.Process.myPid();
        
        Collection<ActivityManager.RunningAppProcessInfo> runningProcess = collectRunningProcessInfo();
        if(runningProcess != null){
            for(ActivityManager.RunningAppProcessInfo process:runningProcess){
                if(myPid == process.pid){
                    continue;
                }
                android.os.Process.killProcess(process.pid);
            }
        }
        android.os.Process.killProcess(myPid);
    }
    
    /**
     * Filters the running-process list in place down to this uid's entries. Returns null if the
     * activity manager is unavailable; a null list is returned as is.
     */
    private Collection<ActivityManager.RunningAppProcessInfo> collectRunningProcessInfo(){
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            Collection<ActivityManager.RunningAppProcessInfo> runningProcesses = mActivityManager.getRunningAppProcesses();
            if (runningProcesses != null) {
                int uid = android.os.Process.myUid();
                for(Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningProcesses.iterator();iterator.hasNext();){
                    ActivityManager.RunningAppProcessInfo process = iterator.next();
                    if(process != null && process.uid == uid){
                        continue;
                    }
                    iterator.remove();
                }
            }
            return runningProcesses;
        } else {

            return null;
        }  
    }
    public boolean isWnsProcess(){
        String name = ProcessUtils.myProcessName(mContext);
        if(name != null && name.contains(WNS_SERVICE)){
            return true;
        }
        return false;
    }
    /**
     * Prefers the internal files directory and falls back to external storage, so the tag may live
     * on external storage.
     */
    private File getFilePath(String fileName){
        if(TextUtils.isEmpty(fileName)){
            return null;
        }
        File f = getInternalFile(fileName);
        SafeModeLog.trace(WnsTracer.INFO, TAG, "internal path=" + (f == null ? null : f.getAbsolutePath()), null);
        if(f == null) {
            f = getExternalFile(fileName);
            SafeModeLog.trace(WnsTracer.INFO, TAG, "external path=" + (f == null ? null : f.getAbsolutePath()), null);
        }
        return f;
    }
   
    /**
     * Returns a File only if the files directory exists and is readable and writable; the file
     * itself is not created.
     */
    private File getInternalFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File internalStorage = mContext.getFilesDir();
        if (internalStorage != null && internalStorage.exists() && internalStorage.canWrite() && internalStorage.canRead()) {
            return new File(internalStorage, fileName);
        }
        return null;
    }
    
    /**
     * Returns null when external storage is unavailable, in which case getExternalFilesDir yields
     * null.
     */
    private File getExternalFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        
    	File file = mContext.getExternalFilesDir(null);// failed if external storage not exsist 
        
    	if (file == null || !file.exists()) {
    		return null;
    	}
    	File dst = new File(file, fileName);
    	return dst;
    }
    
    /**
     * Builds a log line of every tag field; returns "" when logging is off.
     */
    private String printAllTag(){
        if(tagFile == null || !SafeModeLog.enable){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(KEY_ENTER_TAG + "=" + tagFile.getBoolean(KEY_ENTER_TAG, false) + "  ,");
        sb.append(KEY_DISPLAY_TAG + "=" + tagFile.getLong(KEY_DISPLAY_TAG, 0) + "  ,");
        sb.append(KEY_SCENE + "=" + tagFile.getString(KEY_SCENE, "") + "  ,");
        sb.append(KEY_PROCESS + "=" + tagFile.getString(KEY_PROCESS, "") + "  ,");
        sb.append(KEY_DEVICEID + "=" + tagFile.getString(KEY_DEVICEID, "") + "  ,");
        sb.append(KEY_QUA + "=" + tagFile.getString(KEY_QUA, "") + "  ,");
        sb.append(KEY_RECORD_TIME + "=" + tagFile.getLong(KEY_RECORD_TIME, 0) + "  ,");
        return sb.toString();
    }

    /**
     * Affects only later calls; an existing singleton keeps the state it built at construction.
     */
    public static void setContext(Context context){
        mContext = context;
    }
    public static Context getContext(){
        return mContext;
    }
    /**
     * Defaults to true when no trigger has recorded a value.
     */
    public boolean shouldStartWns(){
        return SafeModePre.getBoolean(SHOULD_START_WNS, true);
    }
    /**
     * Both restart getters return 0 when assertMe skips, and the stored or default value
     * otherwise.
     */
    public long getRestartDurationThreshold(){
        if(assertMe()){
            return 0;
        }
        return configFile.getLong(CONFIG_RESTART_DURATION_THRESHOLD, DEFAULT_CONFIG_RESTART_DURATION_THRESHOLD);
    }
    public long getRestartMaxTimes(){
        if(assertMe()){
            return 0;
        }
        return configFile.getLong(CONFIG_RESTART_MAX_TIMES, DEFAULT_CONFIG_RESTART_MAX_TIMES);
    }
    public boolean isEnable() {
        return enable;
    }
    /**
     * Persists the flag and updates the field. assertMe checks enable before its cached debuggable
     * result, so the change takes effect at once.
     */
    public void setEnable(boolean enable) {
        SafeModePre.putBoolean(ENABLE, enable).commit();
        this.enable = enable;
    }

    /**
     * Reads the in-memory tag map, so deleting the tag files does not change this answer within
     * the same process.
     */
    private boolean getEnterTag() {
        return tagFile.getBoolean(KEY_ENTER_TAG, false);
    }

    /**
     * Two pending wipes set by setClearAppDataNextStart. The business wipe keeps the names in
     * IGNORE_ON_CLEAR_APP; the full wipe keeps only "lib". Each flag is reset after its wipe, so
     * each wipe runs once.
     */
    private void clearAppDataIfNeed() {
        if (SafeModePre.getBoolean(KEY_CLEAR_APP_BUSI_DATA, false)) {
            SafeModeOp.cleanApplicationData(mContext, IGNORE_ON_CLEAR_APP);
            setClearAppDataNextStart(false);
        }
        if (SafeModePre.getBoolean(KEY_CLEAR_APP_DATA, false)) {
            SafeModeOp.cleanApplicationData(mContext, "lib");
            setClearAppDataNextStart(false, true);
        }
    }

    public void setClearAppDataNextStart(boolean val){
        setClearAppDataNextStart(val, false);
    }
    
    /**
     * all picks the full-wipe flag, otherwise the business-wipe flag; the choice is committed for
     * the next start.
     */
    public void setClearAppDataNextStart(boolean val, boolean all) {
        SafeModePre.putBoolean(all ? KEY_CLEAR_APP_DATA : KEY_CLEAR_APP_BUSI_DATA, val).commit();
    }
    
    /**
     * Current persisted start-crash count, 0 when the key is absent.
     */
    public int getCrashCount(){
        return SafeModePre.getInt(CRASH_COUNT, 0);
    }
    
    /**
     * Called by saveCrashCount whenever the stored start-crash count really changes.
     */
    public static interface CrashCountListener{
        public void onChange(int oldValue, int newValue);
    }
    
    /**
     * Creates a synchronized set on first use; a HashSet ignores duplicate listeners.
     */
    public void addCrashCountListener(CrashCountListener listener){
        if(crashCountListeners == null){
            crashCountListeners = Collections.synchronizedSet(new HashSet<CrashCountListener>());
        }
        crashCountListeners.add(listener);
    }
    
    public void removeCrashCountListener(CrashCountListener listener){
        if(crashCountListeners != null){
            crashCountListeners.remove(listener);
        }
    }
    
    /**
     * Iterates over a copy, so listeners may add or remove listeners during the callback without
     * disturbing the loop.
     */
    private void notifyCrashCountListener(int oldValue, int newValue){
        if(oldValue == newValue || crashCountListeners == null)
            return;
	
        Set<CrashCountListener> temp = new HashSet<CrashCountListener>(crashCountListeners);
        for(CrashCountListener listener : temp){
            if(listener != null){
                listener.onChange(oldValue, newValue);
            }
        }
    }
}
