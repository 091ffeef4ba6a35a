/*
 * DES-encrypts and decrypts buffers with a key rebuilt on every call from the Wi-Fi MAC string,
 * the lowercase device name and the hashCode of the manufacturer string. encrypt and decrypt hand
 * buffers to the static desEncrypt and desDecrypt, which turn the key bytes into a DES key through
 * getDesKey. Every failure is swallowed and reported as null.
 */
package com.tencent.wns.util.crypt;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.base.util.SecureRandomUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密实现类，密钥由设备信息生成
 */
public class DesCryptor extends Cryptor {
	
	Context context = null;
    
	public DesCryptor(Context ctx) {
        // The key passed to the base is never read here, because getKey is overridden to derive
        // it.
        super(ENC.FDES, null);
        this.context = ctx;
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
    
    /**
     * The key is recomputed from current device state on each call, so decryption only succeeds
     * while that state gives the same first 8 key bytes as it did at encryption.
     */
    @Override
    public byte[] getKey() {
    	return getDeviceSecurity();
    }
    
    /**
     * 获取设备唯一识别码,默认使用Mac地址和部分硬件信息
     * @return 设备识别码的字节数组
     */
    protected byte[] getDeviceSecurity() {
    	byte[] resu = {0, 1, 2, 3, 4, 5};
    	String macAddress = getMacAddress();//获取mac
    	String mixInfo = getDeviceMixInfo();
    	// A null MAC would enter as the text "null". Only the first 8 bytes reach DES, so a MAC
    	// string of 8 or more characters fixes the whole key and the device info then has no
    	// effect.
    	String tmpStr = macAddress + mixInfo;//wifi mac和厂家、机型信息的叠加
    	if (tmpStr != null) {
    		resu = tmpStr.getBytes();
    	}
		return resu;
	}
    
    /**
     * 获取Wifi的Mac地址
     * @return Mac地址，无法获取时返回空串
     */
	private String getMacAddress(){
	    if(context != null ) {
	    	WifiManager wifiMgr = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);//获取系统wifi管理对象
	    	if (wifiMgr != null) {
	    		WifiInfo wifi = wifiMgr.getConnectionInfo();   //获取wifi的状态信息对象
	    	    if(wifi != null) {
	    	    	return wifi.getMacAddress();
	    	    }
	    	}
	    }
	    // An empty string here leaves the key made of the device info alone.
	    return "";
    }
	
	/**
	 * 混合系统指标（厂家、机型）
	 * @return 小写机型名加厂家名的哈希值
	 */
    private String getDeviceMixInfo() {
    	String manufacture = Build.MANUFACTURER;
    	String device = Build.DEVICE;
    	return device.toLowerCase() + manufacture.hashCode();
    }
    
    /** 
     * 从指定字节数组生成DES密钥，只使用前8个字节
     *  
     * @param arrBTmp 密钥字节数组 
     * @return 生成的密钥，失败时返回null 
     */  
    private static SecretKey getDesKey(byte[] arrBTmp) {  
        // DESKeySpec rejects arrays shorter than 8 bytes and throws on a null array; either way
        // null is returned, and the Cipher.init that follows then fails.
        try { 	  
	    	DESKeySpec desKey = new DESKeySpec(arrBTmp);  
	    	// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey  
	    	SecretKeyFactory keyFactory = SecretKeyFactory  
	    	.getInstance("DES");  
	    	return keyFactory.generateSecret(desKey);
        }
        // 忽略所有错误  
        catch (Exception e) {  
        	return null;
        }  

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
            // Plain "DES" uses the provider's default mode and padding, which decryption must
            // match.
            cipher = Cipher.getInstance("DES"); // 获得一个密码器  
            cipher.init(Cipher.ENCRYPT_MODE, getDesKey(keyArry), random); // 初始化为加密模式  
            byteFina = cipher.doFinal(datas); // 正式执行加密操作 
        }
        // 忽略所有错误 
        catch (Exception e)
        {  
        	// Any failure, including a null key from getDesKey, ends here as a null result.
        	byteFina = null;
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
        // 忽略所有错误 
        catch (Exception e)
        {  
        	// Input that is not a whole number of blocks, or bad padding from a different key,
        	// lands here and returns null.
        	byteFina = null;
        }
        finally {
        	cipher = null;
        }
        return byteFina;  
    }  
}
