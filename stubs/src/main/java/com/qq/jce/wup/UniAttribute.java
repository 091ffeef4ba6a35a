// Stand-in for the maker's com.qq.jce.wup.UniAttribute, not the real library: a name -> value bag
// (the Extra field of the up- and downstream), encoded with this project's JCE stand-in.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds each value encoded on its own (at tag 0). encode() writes a struct of two maps: tag 0
 * name -> encoded value, tag 1 name -> class name of the values that are structs, which get()
 * needs to read them back. Values: numbers, Boolean, String, byte[], lists and maps of those, and
 * structs.
 */
public class UniAttribute
{
    private HashMap<String, byte[]> values = new HashMap<String, byte[]>();
    private HashMap<String, String> structClasses = new HashMap<String, String>();
    private String encodeName = "UTF-8";

    public void setEncodeName(String encodeName)
    {
        this.encodeName = encodeName;
    }

    /** Throws IllegalArgumentException for a null name or value, or a value of another type. */
    public <T> void put(String name, T t)
    {
        if (name == null || t == null)
        {
            throw new IllegalArgumentException("put: null name or value");
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(t, 0);
        if (t instanceof JceStruct)
        {
            structClasses.put(name, t.getClass().getName());
        }
        else
        {
            structClasses.remove(name);
        }
        values.put(name, os.toByteArray());
    }

    /** The value put under name (a new copy), or null if there is none. */
    @SuppressWarnings("unchecked")
    public <T> T get(String name)
    {
        byte[] data = values.get(name);
        if (data == null)
        {
            return null;
        }
        Object sample = null;
        String className = structClasses.get(name);
        if (className != null)
        {
            try
            {
                sample = Class.forName(className).getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException("get " + name + ": " + e);
            }
        }
        JceInputStream is = new JceInputStream(data);
        is.setServerEncoding(encodeName);
        return (T) is.read(sample, 0, true);
    }

    public boolean containsKey(String name)
    {
        return values.containsKey(name);
    }

    public boolean isEmpty()
    {
        return values.isEmpty();
    }

    public byte[] encode()
    {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(values, 0);
        os.write(structClasses, 1);
        return os.toByteArray();
    }

    /** Replaces the contents with the decoded buffer; null or empty decodes to no values. */
    public void decode(byte[] buffer)
    {
        values = new HashMap<String, byte[]>();
        structClasses = new HashMap<String, String>();
        if (buffer == null || buffer.length == 0)
        {
            return;
        }
        JceInputStream is = new JceInputStream(buffer);
        is.setServerEncoding(encodeName);
        Map<String, byte[]> v = is.read(new HashMap<String, byte[]>(), 0, false);
        Map<String, String> c = is.read(new HashMap<String, String>(), 1, false);
        if (v != null)
        {
            values.putAll(v);
        }
        if (c != null)
        {
            structClasses.putAll(c);
        }
    }
}
