// Stand-in for the maker's JCE codec (com.qq.taf.jce), not the real library: a tagged binary
// encoding of this project's own design, written from its callers. Nothing outside this project
// reads it.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

/**
 * Writes a struct's fields. Each field is [tag u8][type u8][payload], in the order writeTo calls
 * them; every number is big-endian. Payload by type:
 * <ul>
 * <li>BYTE 1 byte, SHORT 2, INT 4, LONG 8, FLOAT 4, DOUBLE 8, BOOL 1 (0 or 1);</li>
 * <li>STRING, BYTES: u32 length, then the bytes (strings in the server encoding, UTF-8 unless set);</li>
 * <li>LIST: u32 count, then each element as [type u8][payload];</li>
 * <li>MAP: u32 count, then each key and its value, both as [type u8][payload];</li>
 * <li>STRUCT: u32 length, then the nested struct's own fields.</li>
 * </ul>
 * A null string, array, list, map or struct is not written: the reader finds the field absent.
 */
public class JceOutputStream
{
    static final int BYTE = 1;
    static final int SHORT = 2;
    static final int INT = 3;
    static final int LONG = 4;
    static final int FLOAT = 5;
    static final int DOUBLE = 6;
    static final int BOOL = 7;
    static final int STRING = 8;
    static final int BYTES = 9;
    static final int LIST = 10;
    static final int MAP = 11;
    static final int STRUCT = 12;

    private ByteBuffer bs;
    private String sServerEncoding = "UTF-8";
    private OnIllegalArgumentException exceptionHandler;

    public JceOutputStream()
    {
        bs = ByteBuffer.allocate(128);
    }

    public int setServerEncoding(String se)
    {
        sServerEncoding = se;
        return 0;
    }

    public void setExceptionHandler(OnIllegalArgumentException handler)
    {
        exceptionHandler = handler;
    }

    public byte[] toByteArray()
    {
        byte[] out = new byte[bs.position()];
        System.arraycopy(bs.array(), 0, out, 0, out.length);
        return out;
    }

    public void write(boolean b, int tag)
    {
        head(tag, BOOL);
        put(b);
    }

    public void write(byte b, int tag)
    {
        head(tag, BYTE);
        put(b);
    }

    public void write(short n, int tag)
    {
        head(tag, SHORT);
        put(n);
    }

    public void write(int n, int tag)
    {
        head(tag, INT);
        put(n);
    }

    public void write(long n, int tag)
    {
        head(tag, LONG);
        put(n);
    }

    public void write(float n, int tag)
    {
        head(tag, FLOAT);
        put(n);
    }

    public void write(double n, int tag)
    {
        head(tag, DOUBLE);
        put(n);
    }

    public void write(String s, int tag)
    {
        if (s != null)
        {
            head(tag, STRING);
            put(s);
        }
    }

    public void write(byte[] b, int tag)
    {
        if (b != null)
        {
            head(tag, BYTES);
            put(b);
        }
    }

    public <T> void write(Collection<T> l, int tag)
    {
        if (l != null)
        {
            head(tag, LIST);
            put(l);
        }
    }

    public <K, V> void write(Map<K, V> m, int tag)
    {
        if (m != null)
        {
            head(tag, MAP);
            put(m);
        }
    }

    public void write(JceStruct o, int tag)
    {
        if (o != null)
        {
            head(tag, STRUCT);
            put(o);
        }
    }

    /** Any value of the types above, boxed; the field type is taken from its class. */
    public void write(Object o, int tag)
    {
        if (o != null)
        {
            int type = typeOf(o);
            head(tag, type);
            payload(type, o);
        }
    }

    private void head(int tag, int type)
    {
        reserve(2);
        bs.put((byte) tag);
        bs.put((byte) type);
    }

    /** A list element, map key or map value: [type u8][payload], the type taken from its class. */
    private void value(Object o)
    {
        int type = typeOf(o);
        reserve(1);
        bs.put((byte) type);
        payload(type, o);
    }

    private static int typeOf(Object o)
    {
        if (o instanceof Byte) return BYTE;
        if (o instanceof Short) return SHORT;
        if (o instanceof Integer) return INT;
        if (o instanceof Long) return LONG;
        if (o instanceof Float) return FLOAT;
        if (o instanceof Double) return DOUBLE;
        if (o instanceof Boolean) return BOOL;
        if (o instanceof String) return STRING;
        if (o instanceof byte[]) return BYTES;
        if (o instanceof Collection) return LIST;
        if (o instanceof Map) return MAP;
        if (o instanceof JceStruct) return STRUCT;
        throw new IllegalArgumentException("cannot encode " + (o == null ? "null" : o.getClass().getName()));
    }

    private void payload(int type, Object o)
    {
        switch (type)
        {
            case BYTE: put((Byte) o); break;
            case SHORT: put((Short) o); break;
            case INT: put((Integer) o); break;
            case LONG: put((Long) o); break;
            case FLOAT: put((Float) o); break;
            case DOUBLE: put((Double) o); break;
            case BOOL: put((Boolean) o); break;
            case STRING: put((String) o); break;
            case BYTES: put((byte[]) o); break;
            case LIST: put((Collection<?>) o); break;
            case MAP: put((Map<?, ?>) o); break;
            default: put((JceStruct) o); break;
        }
    }

    private void put(boolean b)
    {
        put((byte) (b ? 1 : 0));
    }

    private void put(byte b)
    {
        reserve(1);
        bs.put(b);
    }

    private void put(short n)
    {
        reserve(2);
        bs.putShort(n);
    }

    private void put(int n)
    {
        reserve(4);
        bs.putInt(n);
    }

    private void put(long n)
    {
        reserve(8);
        bs.putLong(n);
    }

    private void put(float n)
    {
        reserve(4);
        bs.putFloat(n);
    }

    private void put(double n)
    {
        reserve(8);
        bs.putDouble(n);
    }

    private void put(String s)
    {
        try
        {
            put(s.getBytes(sServerEncoding));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    private void put(byte[] b)
    {
        put(b.length);
        reserve(b.length);
        bs.put(b);
    }

    private void put(Collection<?> l)
    {
        put(l.size());
        for (Object o : l)
        {
            value(o);
        }
    }

    private void put(Map<?, ?> m)
    {
        put(m.size());
        for (Map.Entry<?, ?> e : m.entrySet())
        {
            value(e.getKey());
            value(e.getValue());
        }
    }

    private void put(JceStruct o)
    {
        JceOutputStream nested = new JceOutputStream();
        nested.setServerEncoding(sServerEncoding);
        nested.setExceptionHandler(exceptionHandler);
        o.writeTo(nested);
        put(nested.toByteArray());
    }

    /** Grows the buffer; a size that overflows is reported to the handler and thrown on. */
    private void reserve(int len)
    {
        if (bs.remaining() >= len)
        {
            return;
        }
        int oldLen = bs.capacity();
        int newLen = (oldLen + len) * 2;
        try
        {
            ByteBuffer grown = ByteBuffer.allocate(newLen);
            grown.put(bs.array(), 0, bs.position());
            bs = grown;
        }
        catch (IllegalArgumentException e)
        {
            if (exceptionHandler != null)
            {
                exceptionHandler.onException(e, bs, oldLen, newLen);
            }
            throw e;
        }
    }
}
