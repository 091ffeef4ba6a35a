package com.tencent.wns.util.crypt;

import com.tencent.wns.debug.WnsLog;

import java.util.Arrays;

public class TeaCryptorV20 extends TeaCryptor {

    public TeaCryptorV20(byte enc, byte[] key) {
        super(enc, key);
    }

    public TeaCryptorV20() {
        super(ENC.TEA, null);
    }

    public TeaCryptorV20(byte[] key) {
        super(ENC.TEA, key);
    }

    @Override
    public byte[] getSecretKey() {
        try {
            byte[] re = getKey();
            if(re == null)
            {
                re = getDeviceKey();
            }
            if(re == null)
            {
                return EMPTY_BYTES;
            }
            int mid = re.length / 2;
            for(int i = 0;i < re.length;i++)
            {
                re[i] = (byte) (re[mid] * re[i] % 127);
            }
            if(re.length == 16)
                return re;
            return Arrays.copyOf(re, 16);
        }catch (Exception e)
        {
            WnsLog.e("cryptor","getSecretKey failed,do something",e);
            return EMPTY_BYTES;
        }
    }
}
