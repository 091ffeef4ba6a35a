/*
 * Writes one Serializable object to a file under the app's private files directory using Java
 * serialization, reads it back, and deletes it. Each method builds the path by appending fileName
 * directly to the absolute path from getFilesDir(), with no separator added, so a name such as
 * '/cache.obj' is needed to land inside that directory. All three log failures through Trace
 * instead of throwing: saving gives up, reading returns null and clearing returns false.
 */
package com.tencent.wns.util;

import android.content.Context;

import com.tencent.base.debug.Trace;
import com.tencent.base.util.DataUtils;
import com.tencent.base.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 可序列化对象的文件存储操作
 */
public class ObjectStorageUtil {
	public static final String TAG = "ObjectStorageUtil";

	public static <T extends Serializable> void saveInfoToFile(Context context,
			T object, String fileName) {
		File file = context.getFilesDir();
		ObjectOutputStream outStream = null;
		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(
					file.getAbsolutePath() + fileName);
			outStream = new ObjectOutputStream(fileStream);
			// Any earlier content is replaced, because the FileOutputStream is opened without
			// append.
			outStream.writeObject(object);
			outStream.close();
		} catch (Throwable e) {
			Trace.e(TAG, "saveInfoToFile " + fileName, e);
		} finally {
			DataUtils.closeDataObject(outStream);
			DataUtils.closeDataObject(fileStream);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T readInfoFromFile(Context context,
			String fileName) {
		ObjectInputStream inStream = null;
		FileInputStream fileStream = null;
		T temp = null;
		try {
			File file = context.getFilesDir();
			fileStream = new FileInputStream(
					file.getAbsolutePath() + fileName);
			inStream = new ObjectInputStream(fileStream);
			// The cast is unchecked, so a stored object of another type shows up as a
			// ClassCastException at the caller's assignment, not here.
			temp = (T) inStream.readObject();
			inStream.close();
		} catch (Exception e) {
			Trace.e(TAG, "readInfoFromFile " + fileName, e);
		} finally {
			DataUtils.closeDataObject(inStream);
			DataUtils.closeDataObject(fileStream);
		}
		return temp;
	}

	public static boolean clearInfo(Context context, String fileName) {
		try {
			File file = context.getFilesDir();
			File objFile = new File(file.getAbsolutePath() + fileName);

			// A missing path or a directory returns false without deleting anything.
			if (objFile != null && objFile.isFile()) {
				return FileUtils.deleteFile(objFile);
			} else {
				return false;
			}
		} catch (Throwable e) {
			Trace.e(TAG, "clearInfo " + fileName, e);
		}

		return false;
	}
}
