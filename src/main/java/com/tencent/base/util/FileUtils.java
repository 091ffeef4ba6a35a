package com.tencent.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * Deletes a file, or a folder with all it holds. True when nothing is left at the path.
     */
    public static boolean deleteFile(File file)
    {
        if (file == null || !file.exists())
        {
            return true;
        }
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * The object serialized in the file, or null when the file is absent or unreadable.
     */
    public static Object readObjFromFile(File file)
    {
        if (file == null || !file.exists())
        {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            return in.readObject();
        }
        catch (IOException e)
        {
            return null;
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
        finally
        {
            DataUtils.closeDataObject(in);
            if (in == null)
            {
                DataUtils.closeDataObject(fis);
            }
        }
    }

    /**
     * Serializes the object over the file; false when it cannot be written.
     */
    public static boolean writeObj2File(File file, Object obj)
    {
        ObjectOutputStream out = null;
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            out.writeObject(obj);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            DataUtils.closeDataObject(out);
            if (out == null)
            {
                DataUtils.closeDataObject(fos);
            }
        }
    }
}
