package com.tencent.base.os;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool for the service's blocking jobs (uploads, speed tests, waits): each job gets a
 * thread of its own, and idle threads end after a minute.
 */
public final class WnsThreadPool
{
    private static final WnsThreadPool INSTANCE = new WnsThreadPool();

    private final ExecutorService executor;

    private WnsThreadPool()
    {
        final AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r, "Wns.ThreadPool-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
    }

    public static WnsThreadPool getInstance()
    {
        return INSTANCE;
    }

    public void execute(Runnable task)
    {
        executor.execute(task);
    }
}
