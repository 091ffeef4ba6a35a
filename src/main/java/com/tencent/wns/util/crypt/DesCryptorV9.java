/*
 * DES-encrypts and decrypts buffers with a key built from a random value kept in SharedPreferences
 * followed by the uin. The random value is created and committed on first use and then reused, so
 * the key stays stable across calls and restarts until that preference is removed. Key bytes go
 * through getDesKey into the static desEncrypt and desDecrypt, which log failures and return null.
 */
package com.tencent.wns.util.crypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.base.util.SecureRandomUtils;
import com.tencent.wns.debug.WnsLog;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密实现类，密钥由本地保存的随机值和uin组成
 */
public class DesCryptorV9 extends Cryptor {
	
	Context context = null;
	/**
	 * The constructor overwrites this default, and stores null if the caller passes null.
	 */
	String uin = "10000";
    
	public DesCryptorV9(Context ctx, String uin) {
        super(ENC.FDES, null);
        this.context = ctx;
        this.uin = uin;
    }
	
    @Override
    public byte[] encrypt(byte[] buffer) {
    	if (null == buffer)
           return null;
    	return desEncrypt(buffer, getKey());
    }

    @Override
    public byte[] decrypt(byte[] buffer) {
    	if (null == buffer)
            return null;
    	return desDecrypt(buffer, getKey());
    }
    
    @Override
    public byte[] getKey() {
    	return getDeviceSecurity();
    }
    
    /**
     * 获取设备唯一识别码，首次使用时生成随机值并保存
     * @return 识别码的字节数组
     */
    protected byte[] getDeviceSecurity() {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("wns.config.start",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                String hashTime = pref.getString("config.hashtime", "");
                // When the entry is missing or empty, a new value is generated; data encrypted
                // under an earlier value can then no longer be decrypted.
                if (TextUtils.isEmpty(hashTime)) {
                    SecureRandom random = new SecureRandom();
                    long r = random.nextLong();
                    hashTime = String.valueOf(r);

                    SharedPreferences.Editor pEditor = pref.edit();
                    pEditor.putString("config.hashtime", hashTime);
                    pEditor.commit();
                }
                // Only the first 8 bytes reach DES, and String.valueOf of a random long is nearly
                // always 8 or more characters, so the uin normally does not change the key. A
                // value such as "42" with uin "10000" gives "4210000", which is 7 bytes, and key
                // creation fails.
                return (hashTime + uin).getBytes();
            }
        }
        // Without a context the key is just the uin; the default "10000" is 5 bytes, under DES's
        // 8, so getDesKey fails and encryption returns null.
        return uin != null ? uin.getBytes() : "HASHASHASHASH".getBytes();
	}
    
    
    /** 
     * 从指定字节数组生成DES密钥，只使用前8个字节
     *  
     * @param arrBTmp 密钥字节数组 
     * @return 生成的密钥，失败时返回null 
     */  
    private static synchronized SecretKey getDesKey(byte[] arrBTmp) {
    	// The method is static synchronized, so all instances serialize key creation on the class
    	// lock.
    	SecretKey securekey = null; 
        try { 	  
	    	DESKeySpec desKey = new DESKeySpec(arrBTmp);  
	    	// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey  
	    	SecretKeyFactory keyFactory = SecretKeyFactory  
	    	.getInstance("DES");  
	    	securekey = keyFactory.generateSecret(desKey);  

        }
        // 记录错误并返回null  
        catch (Exception e) {
            // Short or null key bytes land here; the null result makes Cipher.init throw in the
            // caller.
            WnsLog.e("DES", "GET KEY FAILED :(", e);
        }  
    	return securekey;
    }  
    
    /** 
     * DES加密 
     *  
     * @param datas 需要加密的数据 
     * @param keyArry 密匙
     * @return 加密后的数据，失败时返回null 
     */  
    public static byte[] desEncrypt(byte[] datas, byte[] keyArry) {
    	Cipher cipher=null;
    	byte[] byteFina = null;
    	try {  
            SecureRandom random = SecureRandomUtils.createSecureRandom(); // 新建一个安全随机数源  
            cipher = Cipher.getInstance("DES"); // 获得一个密码器  
            cipher.init(Cipher.ENCRYPT_MODE, getDesKey(keyArry), random); // 初始化为加密模式  
            byteFina = cipher.doFinal(datas); // 正式执行加密操作 
        }
        // 记录错误并返回null 
        catch (Exception e)
        {
            WnsLog.e("DES", "CRYPT FAILED :(", e);
        }
        finally {
        	cipher = null;
        }
        return byteFina;  
    }  
    
    /** 
     * DES解密 
     *  
     * @param datas 需要解密的数据 
     * @param keyArry 密匙
     * @return 解密后的数据，失败时返回null
     */  
    public static byte[] desDecrypt(byte[] datas, byte[] keyArry) {
    	Cipher cipher = null;
    	byte[] byteFina = null;
    	try { 
            SecureRandom random = SecureRandomUtils.createSecureRandom(); // 新建一个安全随机数源  
            cipher = Cipher.getInstance("DES"); // 获得一个密码器  
            cipher.init(Cipher.DECRYPT_MODE, getDesKey(keyArry), random); // 初始化为解密模式  
            byteFina = cipher.doFinal(datas); // 正式执行解密操作 
        }
        // 记录错误并返回null 
        catch (Exception e)
        {
            // A different key or corrupted input usually fails padding here and yields null.
            WnsLog.e("DES", "DECRYPT FAILED :(", e);
        }
        finally {
        	cipher = null;
        }
        return byteFina;  
    }  
}
