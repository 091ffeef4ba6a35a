package com.tencent.wns.http;

import com.tencent.base.util.Singleton;
import com.tencent.wns.debug.WnsLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Decides per URL whether WnsHttpClient sends a request through the WNS channel or directly.
 * The lists come with the config push, section "WNSSettting" (as the service's Settings), keys
 * "HttpBlackList" and "HttpWhiteList": ';'-separated entries "host[/path]". An entry matches a URL
 * whose host is that host or one of its subdomains and whose path starts with the entry's path.
 * A black-listed URL goes direct; with an empty white list every other URL goes through WNS,
 * otherwise only the white-listed ones do.
 */
public class BlackWhiteListHelper
{
    public static final String TAG = "BlackWhiteListHelper";
    
    public static final String CONFIG_SECTION = "WNSSettting";
    public static final String KEY_WHITE_LIST = "HttpWhiteList";
    public static final String KEY_BLACK_LIST = "HttpBlackList";
    
    private static final Singleton<BlackWhiteListHelper> singleton = new Singleton<BlackWhiteListHelper>()
    {
        @Override
        protected BlackWhiteListHelper create()
        {
            return new BlackWhiteListHelper();
        }
    };
    
    public static BlackWhiteListHelper getInstance()
    {
        return singleton.get();
    }
    
    private volatile List<String> whiteList = Collections.emptyList();
    private volatile List<String> blackList = Collections.emptyList();
    
    /**
     * Time the app started the WNS service (System.currentTimeMillis()).
     */
    private volatile long wnsInitSystemTime = 0;
    
    private BlackWhiteListHelper()
    {
        
    }
    
    public void setWnsInitSystemTime(long time)
    {
        wnsInitSystemTime = time;
        WnsLog.d(TAG, "wns init time=" + wnsInitSystemTime);
    }
    
    /**
     * Takes the lists from a config push. A key that the push does not carry keeps its list.
     */
    public void initConfig(Map<String, Map<String, Object>> configs)
    {
        if (configs == null || !configs.containsKey(CONFIG_SECTION))
        {
            return;
        }
        Map<String, Object> section = configs.get(CONFIG_SECTION);
        if (section == null)
        {
            return;
        }
        Object white = section.get(KEY_WHITE_LIST);
        if (white != null)
        {
            whiteList = parseList(white.toString());
        }
        Object black = section.get(KEY_BLACK_LIST);
        if (black != null)
        {
            blackList = parseList(black.toString());
        }
        WnsLog.i(TAG, "initConfig white=" + whiteList + ", black=" + blackList);
    }
    
    public boolean isThroughWnsConnect(String url)
    {
        String host;
        String path;
        try
        {
            URI uri = new URI(url);
            host = uri.getHost();
            path = uri.getRawPath();
        }
        catch (Exception e)
        {
            WnsLog.w(TAG, "bad url " + url, e);
            return false;
        }
        if (host == null)
        {
            return false;
        }
        if (path == null)
        {
            path = "";
        }
        
        if (matches(blackList, host, path))
        {
            return false;
        }
        
        List<String> white = whiteList;
        return white.isEmpty() || matches(white, host, path);
    }
    
    private static boolean matches(List<String> list, String host, String path)
    {
        for (String entry : list)
        {
            int slash = entry.indexOf('/');
            String entryHost = slash < 0 ? entry : entry.substring(0, slash);
            String entryPath = slash < 0 ? "" : entry.substring(slash);
            
            boolean hostMatch = host.equalsIgnoreCase(entryHost)
                    || host.toLowerCase().endsWith("." + entryHost.toLowerCase());
            if (hostMatch && path.startsWith(entryPath))
            {
                return true;
            }
        }
        return false;
    }
    
    private static List<String> parseList(String value)
    {
        List<String> list = new ArrayList<String>();
        for (String item : value.split(";"))
        {
            item = item.trim();
            if (item.length() > 0)
            {
                list.add(item);
            }
        }
        return Collections.unmodifiableList(list);
    }
}
