package com.tencent.base.os;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Runs a shell command.
 */
public final class Console
{
    private Console()
    {
    }

    /**
     * Runs the command and returns what it printed, or null when it failed or did not end within
     * the timeout.
     */
    public static String execute(String cmd, long timeoutMs)
    {
        Process process = null;
        try
        {
            process = Runtime.getRuntime().exec(cmd);
            final InputStream in = process.getInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            Thread reader = new Thread("Console.reader")
            {
                @Override
                public void run()
                {
                    byte[] buf = new byte[4096];
                    int n;
                    try
                    {
                        while ((n = in.read(buf)) > 0)
                        {
                            synchronized (out)
                            {
                                out.write(buf, 0, n);
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        // the process was ended
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
            if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS))
            {
                return null;
            }
            reader.join(timeoutMs);
            synchronized (out)
            {
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        catch (IOException e)
        {
            return null;
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return null;
        }
        finally
        {
            if (process != null)
            {
                process.destroy();
            }
        }
    }
}
