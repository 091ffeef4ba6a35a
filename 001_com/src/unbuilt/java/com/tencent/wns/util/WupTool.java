/*
 * Converts between JCE structures and bytes, using UTF-8 for strings, and extracts a named
 * attribute from a UniAttribute packet. Decoding and unpacking catch their failures, log them and
 * return null instead of throwing.
 */
package com.tencent.wns.util;

import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.wns.debug.WnsLog;

public class WupTool
{
    private static String lastError = null;
    private static final String ENCODE_CODE = "UTF-8";


	/**
	 * Returns null for null input; otherwise the struct's own writeTo decides the field layout.
	 */
	public static byte[] encodeWup(JceStruct jceData)
    {
        if (null == jceData)
        {
            return null;
        }

		JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(ENCODE_CODE);
		jceData.writeTo(os);

        byte[] ByteArray = os.toByteArray();
		os = null;
		return ByteArray;
	}

    public static <T extends JceStruct> T decodeWup(Class<T> clz, byte[] datas)
    {
        if (null == datas || datas.length <= 0)
        {
            return null;
        }

        try
        {
			// newInstance needs an accessible no-argument constructor, and its failure lands in
			// the same catch as a read error.
			T result = clz.newInstance();
			JceInputStream is = new JceInputStream(datas);
            is.setServerEncoding(ENCODE_CODE);
			result.readFrom(is);
            return result;
        }
        catch (Exception e)
        {
            WnsLog.e("WupTool",
                    "decodeWup error, class[" + clz.getSimpleName() + "], err : " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Reads and clears the stored error as one step under the class lock; callers get a single
     * space, not null, when there is none.
     */
    public static String getLastError()
    {
    	String result = null;
    	synchronized(WupTool.class)
    	{
    		result = lastError;
    		lastError = null;
    	}
    	if(result == null)
    		result = " ";
    	return result;
    }

    /**
     * A null buffer or empty name returns null before decoding; otherwise the whole buffer is
     * decoded even though only one attribute is returned.
     */
    public static final Object unpackAttribute(String attributeName, byte[] buffer) {
        if (buffer == null || TextUtils.isEmpty(attributeName)) {
            return null;
        }

        final UniAttribute uinAttribute = new UniAttribute();
        uinAttribute.setEncodeName(ENCODE_CODE);

        try {
            uinAttribute.decode(buffer);
            return uinAttribute.get(attributeName);
        } catch (Exception e) {
            WnsLog.e("WupTool", "unpackAttribute() " + e.getMessage());
            return null;
        }
    }
}
