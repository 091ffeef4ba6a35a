package com.tencent.base.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose String keys match without regard to case.
 */
public class CaseInsensitiveHashMap<V> extends HashMap<String, V>
{
    private static final long serialVersionUID = 1L;

    /**
     * A copy of the configuration in which both the section names and the keys inside each
     * section match without regard to case.
     */
    public static Map<String, Map<String, Object>> transform(Map<String, Map<String, Object>> map)
    {
        if (map == null)
        {
            return null;
        }
        CaseInsensitiveHashMap<Map<String, Object>> result = new CaseInsensitiveHashMap<Map<String, Object>>();
        for (Map.Entry<String, Map<String, Object>> entry : map.entrySet())
        {
            Map<String, Object> section = entry.getValue();
            if (section != null)
            {
                CaseInsensitiveHashMap<Object> copy = new CaseInsensitiveHashMap<Object>();
                copy.putAll(section);
                section = copy;
            }
            result.put(entry.getKey(), section);
        }
        return result;
    }

    @Override
    public V put(String key, V value)
    {
        return super.put(lower(key), value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> m)
    {
        for (Map.Entry<? extends String, ? extends V> entry : m.entrySet())
        {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V get(Object key)
    {
        return super.get(lower(key));
    }

    @Override
    public boolean containsKey(Object key)
    {
        return super.containsKey(lower(key));
    }

    @Override
    public V remove(Object key)
    {
        return super.remove(lower(key));
    }

    @SuppressWarnings("unchecked")
    static <K> K lower(K key)
    {
        return (key instanceof String) ? (K) ((String) key).toLowerCase(java.util.Locale.US) : key;
    }
}
