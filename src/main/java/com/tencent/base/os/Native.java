package com.tencent.base.os;

import android.content.Context;
import android.util.Log;

import com.tencent.base.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Native libraries shipped in the application's assets: copied out to a private folder, then
 * loaded from there.
 */
public final class Native
{
    private static final String TAG = "Native";

    private Native()
    {
    }

    /**
     * A native library could not be loaded.
     */
    public static class NativeException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        public NativeException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    /**
     * Copies lib&lt;lib&gt;.so from the assets folder dir into the private folder of the same name,
     * once. A library absent from the assets is left to the system's library path.
     */
    public static void prepareLibForBuild(String lib, String dir)
    {
        File target = libFile(lib, dir);
        if (target == null || target.exists())
        {
            return;
        }
        Context context = Global.getContext();
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = context.getAssets().open(dir + "/" + System.mapLibraryName(lib));
            File tmp = new File(target.getPath() + ".tmp");
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
            tmp.renameTo(target);
        }
        catch (IOException e)
        {
            Log.i(TAG, "no " + lib + " in assets/" + dir + ", the system library path is used");
        }
        finally
        {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Prepares the library and loads it: from the private folder when it was copied there, else
     * from the system's library path.
     *
     * @throws NativeException when it cannot be loaded
     */
    public static void prepareLibForBuildAndLoad(String lib, String dir)
    {
        prepareLibForBuild(lib, dir);
        File file = libFile(lib, dir);
        try
        {
            if (file != null && file.exists())
            {
                System.load(file.getPath());
            }
            else
            {
                System.loadLibrary(lib);
            }
        }
        catch (UnsatisfiedLinkError e)
        {
            throw new NativeException("cannot load " + lib, e);
        }
    }

    private static File libFile(String lib, String dir)
    {
        Context context = Global.getContext();
        if (context == null)
        {
            return null;
        }
        return new File(context.getDir(dir, Context.MODE_PRIVATE), System.mapLibraryName(lib));
    }

    private static void closeQuietly(java.io.Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                // nothing more to do with it
            }
        }
    }
}
