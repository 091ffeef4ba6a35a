package com.tencent.base.util;

/**
 * One lazily made instance, made once even when several threads ask at the same time.
 */
public abstract class Singleton<T>
{
    private volatile T instance;

    protected abstract T create();

    public final T get()
    {
        T value = instance;
        if (value == null)
        {
            synchronized (this)
            {
                value = instance;
                if (value == null)
                {
                    value = create();
                    instance = value;
                }
            }
        }
        return value;
    }
}
