package com.tencent.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A concurrent map whose String keys match without regard to case.
 */
public class CaseInsensitiveConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V>
{
    private static final long serialVersionUID = 1L;

    @Override
    public V put(K key, V value)
    {
        return super.put(CaseInsensitiveHashMap.lower(key), value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m)
    {
        for (Map.Entry<? extends K, ? extends V> entry : m.entrySet())
        {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V get(Object key)
    {
        return super.get(CaseInsensitiveHashMap.lower(key));
    }

    @Override
    public boolean containsKey(Object key)
    {
        return super.containsKey(CaseInsensitiveHashMap.lower(key));
    }

    @Override
    public V remove(Object key)
    {
        return super.remove(CaseInsensitiveHashMap.lower(key));
    }
}
