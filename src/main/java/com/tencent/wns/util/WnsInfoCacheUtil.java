/*
 * Caches one Client object with Java object serialization in a file whose path joins the app's
 * files directory path and wnsInfo.txt, and reads it back. Client must be serializable for saving
 * to work. Every error, including a missing file, is printed and swallowed, and the reader then
 * returns null.
 */
package com.tencent.wns.util;

import android.content.Context;

import com.tencent.wns.data.Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WnsInfoCacheUtil {
	private final String TAG = "WnsInfoCacheUtil";
	private static final String CATCH_FILE_NAME = "wnsInfo.txt";

	public static void saveWnsInfoToFile(Context c,Client data) {
		File file = c.getFilesDir();
		try {
			FileOutputStream fos = new FileOutputStream(file.getAbsolutePath()
					+ CATCH_FILE_NAME);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(data);
				os.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Client readWnsInfoToFile(Context c) {
		Client temp = null;
		try {
			File file = c.getFilesDir();
			FileInputStream fis = new FileInputStream(file.getAbsolutePath()
					+ CATCH_FILE_NAME);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				// If the file holds another type, the cast throws and the method returns null.
				temp = (Client)is.readObject();
				is.close();
			} finally {
				fis.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
}
