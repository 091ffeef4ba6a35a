package com.tencent.base.data;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte conversions in network (big-endian) order, as the protocol header and the IP lists use
 * them.
 */
public final class Convert
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Convert()
    {
    }

    public static byte[] intToBytes(int value)
    {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    public static byte[] shortToBytes(short value)
    {
        return new byte[] { (byte) (value >>> 8), (byte) value };
    }

    public static byte[] longToBytes(long value)
    {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--)
        {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static int bytesToInt(byte[] bytes)
    {
        return bytesToInt(bytes, 0);
    }

    public static int bytesToInt(byte[] bytes, int offset)
    {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
            | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    /**
     * The unsigned 32-bit value at the offset.
     */
    public static long bytesToUint(byte[] bytes, int offset)
    {
        return bytesToInt(bytes, offset) & 0xffffffffL;
    }

    public static short bytesToShort(byte[] bytes)
    {
        return bytesToShort(bytes, 0);
    }

    public static short bytesToShort(byte[] bytes, int offset)
    {
        return (short) (((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff));
    }

    public static int bytesToUshort(byte[] bytes)
    {
        return bytesToShort(bytes, 0) & 0xffff;
    }

    public static long bytesToLong(byte[] bytes)
    {
        long value = 0;
        for (int i = 0; i < 8; i++)
        {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    /**
     * "a.b.c.d" of four address bytes, the first byte first.
     */
    public static String IPv4ToStr(byte[] ip)
    {
        return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
    }

    /**
     * The four bytes of "a.b.c.d", or null when the text is no IPv4 address.
     */
    public static byte[] strToIPv4(String ip)
    {
        if (ip == null)
        {
            return null;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4)
        {
            return null;
        }
        byte[] bytes = new byte[4];
        try
        {
            for (int i = 0; i < 4; i++)
            {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255)
                {
                    return null;
                }
                bytes[i] = (byte) part;
            }
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return bytes;
    }

    /**
     * The text of an address held as an int (as {@link #bytesToInt(byte[])} gives it): the high
     * byte first.
     */
    public static String intToIPv4_Reverse(int ip)
    {
        return IPv4ToStr(intToBytes(ip));
    }

    public static int strToInt(String str, int defValue)
    {
        if (str == null)
        {
            return defValue;
        }
        try
        {
            return Integer.parseInt(str.trim());
        }
        catch (NumberFormatException e)
        {
            return defValue;
        }
    }

    public static String bytesToStr(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String bytesToASCIIString(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        return bytesToASCIIString(bytes, bytes.length);
    }

    public static String bytesToASCIIString(byte[] bytes, int length)
    {
        if (bytes == null)
        {
            return null;
        }
        return new String(bytes, 0, Math.min(length, bytes.length), StandardCharsets.US_ASCII);
    }

    public static String bytesToHexStr(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        return bytesToHexStr(bytes, bytes.length);
    }

    public static String bytesToHexStr(byte[] bytes, int length)
    {
        if (bytes == null)
        {
            return null;
        }
        int n = Math.min(length, bytes.length);
        char[] chars = new char[n * 2];
        for (int i = 0; i < n; i++)
        {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * The bytes of a hex string (two digits a byte), or null when the text is not hex.
     */
    public static byte[] hexStrToBytes(String hex)
    {
        if (hex == null || hex.length() % 2 != 0)
        {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
            {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    public static boolean compare(byte[] a, byte[] b)
    {
        return Arrays.equals(a, b);
    }

    /**
     * Reads exactly count bytes.
     */
    public static byte[] readByte(InputStream in, int count) throws IOException
    {
        byte[] bytes = new byte[count];
        readBytes(in, bytes, 0, count);
        return bytes;
    }

    /**
     * Reads exactly count bytes into buffer at offset; an early end of the stream throws.
     */
    public static void readBytes(InputStream in, byte[] buffer, int offset, int count) throws IOException
    {
        int done = 0;
        while (done < count)
        {
            int n = in.read(buffer, offset + done, count - done);
            if (n < 0)
            {
                throw new IOException("end of stream after " + done + " of " + count + " bytes");
            }
            done += n;
        }
    }
}
