// Stand-in for the maker's JCE codec (com.qq.taf.jce), not the real library: it reads the encoding
// that this project's JceOutputStream writes (described there).
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.qq.taf.jce.JceOutputStream.*;

/**
 * Reads a struct's fields by tag, in any order. A field that is absent gives the value passed in
 * (numbers and booleans) or null (strings, arrays, lists, maps, structs); an absent required field
 * throws. A number written narrower than it is read (a byte read as an int) is widened.
 */
public class JceInputStream
{
    private final ByteBuffer bs;
    private String sServerEncoding = "UTF-8";

    public JceInputStream(byte[] bs)
    {
        this.bs = ByteBuffer.wrap(bs);
    }

    private JceInputStream(ByteBuffer fields, String serverEncoding)
    {
        this.bs = fields;
        this.sServerEncoding = serverEncoding;
    }

    public int setServerEncoding(String se)
    {
        sServerEncoding = se;
        return 0;
    }

    public boolean read(boolean b, int tag, boolean isRequire)
    {
        int type = seek(tag, isRequire);
        if (type < 0)
        {
            return b;
        }
        check(tag, type, BOOL);
        return bs.get() != 0;
    }

    public byte read(byte b, int tag, boolean isRequire)
    {
        return (byte) integral(tag, isRequire, BYTE, b);
    }

    public short read(short n, int tag, boolean isRequire)
    {
        return (short) integral(tag, isRequire, SHORT, n);
    }

    public int read(int n, int tag, boolean isRequire)
    {
        return (int) integral(tag, isRequire, INT, n);
    }

    public long read(long n, int tag, boolean isRequire)
    {
        return integral(tag, isRequire, LONG, n);
    }

    public float read(float n, int tag, boolean isRequire)
    {
        int type = seek(tag, isRequire);
        if (type < 0)
        {
            return n;
        }
        check(tag, type, FLOAT);
        return bs.getFloat();
    }

    public double read(double n, int tag, boolean isRequire)
    {
        int type = seek(tag, isRequire);
        if (type < 0)
        {
            return n;
        }
        if (type == FLOAT)
        {
            return bs.getFloat();
        }
        check(tag, type, DOUBLE);
        return bs.getDouble();
    }

    public String readString(int tag, boolean isRequire)
    {
        return (String) typed(tag, isRequire, STRING, null);
    }

    public byte[] read(byte[] sample, int tag, boolean isRequire)
    {
        return (byte[]) typed(tag, isRequire, BYTES, null);
    }

    /** The sample's first element gives the element type (needed for structs). */
    @SuppressWarnings("unchecked")
    public <T> List<T> read(List<T> sample, int tag, boolean isRequire)
    {
        return (List<T>) typed(tag, isRequire, LIST, sample);
    }

    /** The sample's first entry gives the key and value types (needed for structs). */
    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> read(Map<K, V> sample, int tag, boolean isRequire)
    {
        return (Map<K, V>) typed(tag, isRequire, MAP, sample);
    }

    /** A new struct of the sample's class, read from the field. */
    public JceStruct read(JceStruct sample, int tag, boolean isRequire)
    {
        return (JceStruct) typed(tag, isRequire, STRUCT, sample);
    }

    /** Any field, as the type it was written with (boxed); a struct needs a sample of its class. */
    public Object read(Object sample, int tag, boolean isRequire)
    {
        int type = seek(tag, isRequire);
        return type < 0 ? null : value(type, sample);
    }

    /** Leaves the buffer at the payload of the field and returns its type, or -1 if it is absent. */
    private int seek(int tag, boolean isRequire)
    {
        bs.position(0);
        while (bs.hasRemaining())
        {
            int fieldTag = bs.get() & 0xff;
            int type = bs.get();
            if (fieldTag == tag)
            {
                return type;
            }
            skip(type);
        }
        if (isRequire)
        {
            throw new IllegalStateException("required field " + tag + " is missing");
        }
        return -1;
    }

    private long integral(int tag, boolean isRequire, int width, long absent)
    {
        int type = seek(tag, isRequire);
        if (type < 0)
        {
            return absent;
        }
        if (type < BYTE || type > width)
        {
            throw mismatch(tag, type, width);
        }
        return ((Number) value(type, null)).longValue();
    }

    private Object typed(int tag, boolean isRequire, int expected, Object sample)
    {
        int type = seek(tag, isRequire);
        if (type < 0)
        {
            return null;
        }
        check(tag, type, expected);
        return value(type, sample);
    }

    private static void check(int tag, int type, int expected)
    {
        if (type != expected)
        {
            throw mismatch(tag, type, expected);
        }
    }

    private static IllegalStateException mismatch(int tag, int type, int expected)
    {
        return new IllegalStateException("field " + tag + " has type " + type + ", read as type " + expected);
    }

    private Object value(int type, Object sample)
    {
        switch (type)
        {
            case BYTE: return bs.get();
            case SHORT: return bs.getShort();
            case INT: return bs.getInt();
            case LONG: return bs.getLong();
            case FLOAT: return bs.getFloat();
            case DOUBLE: return bs.getDouble();
            case BOOL: return bs.get() != 0;
            case STRING:
                try
                {
                    return new String(bytes(), sServerEncoding);
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new IllegalArgumentException(e);
                }
            case BYTES: return bytes();
            case LIST:
            {
                Object element = sample instanceof List && !((List<?>) sample).isEmpty() ? ((List<?>) sample).get(0) : null;
                int n = bs.getInt();
                ArrayList<Object> l = new ArrayList<Object>(n);
                for (int i = 0; i < n; i++)
                {
                    l.add(value(bs.get(), element));
                }
                return l;
            }
            case MAP:
            {
                Object key = null;
                Object val = null;
                if (sample instanceof Map && !((Map<?, ?>) sample).isEmpty())
                {
                    Map.Entry<?, ?> e = ((Map<?, ?>) sample).entrySet().iterator().next();
                    key = e.getKey();
                    val = e.getValue();
                }
                int n = bs.getInt();
                HashMap<Object, Object> m = new HashMap<Object, Object>();
                for (int i = 0; i < n; i++)
                {
                    Object k = value(bs.get(), key);
                    m.put(k, value(bs.get(), val));
                }
                return m;
            }
            case STRUCT:
            {
                if (!(sample instanceof JceStruct))
                {
                    throw new IllegalStateException("a struct field needs a sample struct to be read");
                }
                int len = bs.getInt();
                ByteBuffer fields = bs.slice();
                fields.limit(len);
                bs.position(bs.position() + len);
                JceStruct o;
                try
                {
                    o = (JceStruct) sample.getClass().getDeclaredConstructor().newInstance();
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IllegalStateException(e);
                }
                o.readFrom(new JceInputStream(fields, sServerEncoding));
                return o;
            }
            default:
                throw new IllegalStateException("unknown type " + type);
        }
    }

    private byte[] bytes()
    {
        byte[] b = new byte[bs.getInt()];
        bs.get(b);
        return b;
    }

    private void skip(int type)
    {
        switch (type)
        {
            case STRING:
            case BYTES:
            case STRUCT:
                int len = bs.getInt();
                bs.position(bs.position() + len);
                break;
            case LIST:
                for (int n = bs.getInt(); n > 0; n--)
                {
                    skip(bs.get());
                }
                break;
            case MAP:
                for (int n = 2 * bs.getInt(); n > 0; n--)
                {
                    skip(bs.get());
                }
                break;
            default:
                value(type, null);
                break;
        }
    }
}
