package com.tencent.base.os;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

/**
 * A HandlerThread that runs from construction, with a Handler on its Looper that passes each
 * message to the given callback.
 */
public class HandlerThreadEx
{
    private static HandlerThreadEx backgroundThread;

    private final HandlerThread thread;

    private final Handler handler;

    private final Messenger messenger;

    /**
     * @param name     thread name
     * @param daemon   whether the thread is a daemon thread
     * @param priority Android thread priority (android.os.Process)
     * @param callback handles the messages sent to {@link #getHandler()}; may be null
     */
    public HandlerThreadEx(String name, boolean daemon, int priority, Handler.Callback callback)
    {
        thread = new HandlerThread(name, priority);
        thread.setDaemon(daemon);
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
        messenger = new Messenger(handler);
    }

    /**
     * A shared background thread for short jobs.
     */
    public static synchronized Handler getBackgroundHandler()
    {
        if (backgroundThread == null)
        {
            backgroundThread = new HandlerThreadEx("Wns.Background", true, android.os.Process.THREAD_PRIORITY_BACKGROUND,
                null);
        }
        return backgroundThread.getHandler();
    }

    public Handler getHandler()
    {
        return handler;
    }

    public Thread getThread()
    {
        return thread;
    }

    public Messenger getMessenger()
    {
        return messenger;
    }

    /**
     * Ends the thread; messages still queued are dropped.
     */
    public void stop()
    {
        thread.quit();
    }
}
