package com.tencent.base.util;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DataUtils
{
    private DataUtils()
    {
    }

    /**
     * Writes the length (-1 for null) and then the bytes; {@link #readParcelBytes} reads them back.
     */
    public static void writeParcelBytes(Parcel dest, byte[] bytes)
    {
        if (bytes == null)
        {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(bytes.length);
        dest.writeByteArray(bytes);
    }

    public static byte[] readParcelBytes(Parcel source)
    {
        int length = source.readInt();
        if (length < 0)
        {
            return null;
        }
        byte[] bytes = new byte[length];
        source.readByteArray(bytes);
        return bytes;
    }

    /**
     * The Java serialization of the object.
     */
    public static byte[] toBytes(Object obj) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try
        {
            out.writeObject(obj);
        }
        finally
        {
            out.close();
        }
        return bytes.toByteArray();
    }

    public static Object fromBytes(byte[] data) throws IOException, ClassNotFoundException
    {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try
        {
            return in.readObject();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The MD5 digest of the bytes, or null when it cannot be made.
     */
    public static byte[] bytesToMd5(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        try
        {
            return MessageDigest.getInstance("MD5").digest(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }

    /**
     * Closes a stream or other closeable, ignoring null and any failure.
     */
    public static void closeDataObject(Object obj)
    {
        if (obj instanceof Closeable)
        {
            try
            {
                ((Closeable) obj).close();
            }
            catch (IOException e)
            {
                // nothing more to do with it
            }
        }
    }
}
