// Stand-in for the maker's JCE codec (com.qq.taf.jce), not the real library.
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

/**
 * Writes a struct's fields in a readable form. display: one "name: value" line per field,
 * indented by level tabs, nested lists, maps and structs on their own lines one level deeper;
 * displaySimple: the values on one line, separated by '|'. Byte arrays are shown in hex.
 */
public class JceDisplayer
{
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level)
    {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(Object o, String fieldName)
    {
        for (int i = 0; i < level; i++)
        {
            sb.append('\t');
        }
        if (fieldName != null)
        {
            sb.append(fieldName).append(": ");
        }
        if (o instanceof Collection)
        {
            sb.append(((Collection<?>) o).size()).append(", [\n");
            for (Object e : (Collection<?>) o)
            {
                new JceDisplayer(sb, level + 1).display(e, null);
            }
            close(']');
        }
        else if (o instanceof Map)
        {
            sb.append(((Map<?, ?>) o).size()).append(", {\n");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
            {
                new JceDisplayer(sb, level + 1).display(e.getKey(), null);
                new JceDisplayer(sb, level + 2).display(e.getValue(), null);
            }
            close('}');
        }
        else if (o instanceof JceStruct)
        {
            sb.append("{\n");
            ((JceStruct) o).display(sb, level + 1);
            close('}');
        }
        else
        {
            sb.append(simple(o)).append('\n');
        }
        return this;
    }

    public JceDisplayer displaySimple(Object o, boolean hasNext)
    {
        if (o instanceof Collection)
        {
            sb.append('[');
            int i = ((Collection<?>) o).size();
            for (Object e : (Collection<?>) o)
            {
                displaySimple(e, --i > 0);
            }
            sb.append(']');
        }
        else if (o instanceof Map)
        {
            sb.append('{');
            int i = ((Map<?, ?>) o).size();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
            {
                displaySimple(e.getKey(), false);
                sb.append('=');
                displaySimple(e.getValue(), --i > 0);
            }
            sb.append('}');
        }
        else if (o instanceof JceStruct)
        {
            sb.append('{');
            ((JceStruct) o).displaySimple(sb, level + 1);
            sb.append('}');
        }
        else
        {
            sb.append(simple(o));
        }
        if (hasNext)
        {
            sb.append('|');
        }
        return this;
    }

    private void close(char c)
    {
        for (int i = 0; i < level; i++)
        {
            sb.append('\t');
        }
        sb.append(c).append('\n');
    }

    private static String simple(Object o)
    {
        if (o instanceof byte[])
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) o)
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        return String.valueOf(o);
    }
}
