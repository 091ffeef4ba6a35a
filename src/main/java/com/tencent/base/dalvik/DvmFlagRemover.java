package com.tencent.base.dalvik;

import java.io.File;

/**
 * Removes the flag file that marks a tweak in progress.
 */
public class DvmFlagRemover
{
    public DvmFlagRemover()
    {
    }

    public void removeFlag(String path)
    {
        if (path != null && path.length() > 0)
        {
            new File(path).delete();
        }
    }
}
