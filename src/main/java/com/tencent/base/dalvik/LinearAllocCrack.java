/*
 * Enlarges the Dalvik LinearAlloc region of the running process through a native library, and only
 * on API levels below 11. resizeLinearAlloc loads the library on first use, normalises the
 * requested size, reads the process's own memory maps and finds the "[heap]" and
 * "dalvik-LinearAlloc" mappings. It then passes their addresses to nativeResizeLinearAlloc. A flag
 * file in the app's files directory is created before the native call and handed to DvmFlagRemover
 * afterwards, so a flag left on disk makes later calls return UNKNOWN. All logging goes through
 * debugOutput, which also appends to a shared buffer under the class lock.
 */
package com.tencent.base.dalvik;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * LinearAlloc 动态调整工具类
 */
public class LinearAllocCrack {
	private static final String TAG = "LinearAllocCracker";

	/**
	 * These names are passed to MemoryMap.findFirst to pick the LinearAlloc and process heap
	 * mappings.
	 */
	public static final String MMAP_DALVIK_LINEARALLOC = "dalvik-LinearAlloc";
	public static final String MMAP_PROCESS_HEAP = "[heap]";

	private static final String CRACKING_FILE_NAME = "cracking";

	/** 低于该大小时不做调整 */
	public static final int MIN_BUFFER_SIZE = (5 << 20);
	/** 默认调整后的大小 */
	public static final int DEF_BUFFER_RESIZE = (8 << 20);

	// Linux 以及 Android 下都是这样的
	private static final int SYSTEM_PAGE_SIZE = 4096; 

	/**
	 * Stays false after a failed load, so the next resize call tries System.loadLibrary again.
	 */
	private static boolean sNativeLoaded = false;

	/** 外部设置的日志输出 */
	private static IDvmLogger sDvmLogger = null;

	/** 全局保存所有Log */
	private static StringBuilder sLogBuffer = new StringBuilder();

	/**
	 * Any Throwable, such as UnsatisfiedLinkError, is logged with its stack trace instead of being
	 * thrown.
	 */
	private static boolean loadNativeLibrary() {
		try {
			System.loadLibrary("dalvik_lac");
			sNativeLoaded = true;
		} catch (Throwable tr) {
			ERROR("cannot load the library: " + tr.toString() + '\n' + Log.getStackTraceString(tr));
			sNativeLoaded = false;
		}
		return sNativeLoaded;
	}

	/**
	 * 调整为默认大小
	 */
	public static DvmResult.LinearAllocResult resizeLinearAlloc(Context context) {
		return resizeLinearAlloc(DEF_BUFFER_RESIZE, context);
	}

	/**
	 * 调整为自定义大小
	 */
	public static DvmResult.LinearAllocResult resizeLinearAlloc(int newSize, Context context) {
		// 1、支持版本控制
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			ERROR("no need to resize LinearAlloc on Android " + android.os.Build.VERSION.RELEASE);
			return DvmResult.LinearAllocResult.SUCCESS_NO_NEED;
		}

		// 2、加载so
		if (!sNativeLoaded) {
			if (!loadNativeLibrary()) {
				ERROR("cannot do anythin' for no native library loaded");
				return DvmResult.LinearAllocResult.FAIL_NO_NATIVE_LIB;
			}

		}

		// 2.1 严格校验size
		if (newSize <= 0) {
			// Zero or negative sizes fall back to the default, for example 0 becomes 8 << 20 =
			// 8388608 bytes.
			newSize = DEF_BUFFER_RESIZE;
			INFO("use default buffer size => " + newSize);
		}

		// Sizes below 5242880 bytes return SUCCESS_NO_NEED with nothing changed. Larger sizes are
		// then rounded down to whole 4096-byte pages, for example 6000000 becomes 1464 * 4096 =
		// 5996544. Since 5242880 is itself a page multiple, the rounding never takes a size under
		// the minimum.
		if (newSize < MIN_BUFFER_SIZE) {
			return DvmResult.LinearAllocResult.SUCCESS_NO_NEED;
		}

		// 地址必须对齐到直角，否则异常（即需要是4096的整数倍）
		newSize = (newSize / SYSTEM_PAGE_SIZE) * SYSTEM_PAGE_SIZE;

		// 3、查询所有的MMAP
		List<MemoryMap> mapList = MemoryMap.getSelfMap();
		// An empty map list ends the call before sorting or lookup.
		if (mapList.size() < 1) {
			return DvmResult.LinearAllocResult.FAIL_READING_SELF_MMAP;
		}

		// 按起始地址排序
		MemoryMap.sortByStartAddr(mapList);

		// 4、找Heap
		MemoryMap heapMap = MemoryMap.findFirst(mapList, MMAP_PROCESS_HEAP);
		if (heapMap == null) {
			ERROR("cannot find the Heap of this process");
			return DvmResult.LinearAllocResult.FAIL_FIND_HEAP_OR_LINEAR_ALLOC;
		}

		// 5、找LinearAlloc
		MemoryMap linearAllocMap = MemoryMap.findFirst(mapList, MMAP_DALVIK_LINEARALLOC);
		// Both lookups return the same result code, so only the log tells which mapping was
		// missing.
		if (linearAllocMap == null) {
			ERROR("cannot find the LinearAlloc of dalvik");
			return DvmResult.LinearAllocResult.FAIL_FIND_HEAP_OR_LINEAR_ALLOC;
		}

		INFO(String.format("Process Heap found! 0x%x -> 0x%x", heapMap.getStartAddr(), heapMap.getEndAddr()));
		INFO(String.format("LinearAlloc found! started at 0x%x", linearAllocMap.getStartAddr()));

		// 6、检查之前如果发生过问题，直接算失败
		String path = generateTargetPath(context, CRACKING_FILE_NAME);
		// A flag still on disk means an earlier call created it but never got as far as removing
		// it, so this call does not try again.
		if (!isSuccessLastTime(path)) {
			ERROR("cannot modify the LinearAlloc of dalvik in last time");
			return DvmResult.LinearAllocResult.UNKNOWN;
		}
		// The return value is ignored, so the native call runs even if no flag could be written.
		createFlag(path);

		// 7、干活！
		int resizeResu = nativeResizeLinearAlloc(heapMap.getStartAddr(), heapMap.getEndAddr(), linearAllocMap.getStartAddr(), newSize);

		// 8. 移除旗标
		DvmFlagRemover remover = new DvmFlagRemover();
		remover.removeFlag(path);
		
		// fromError turns the native int code into a LinearAllocResult.
		return DvmResult.LinearAllocResult.fromError(resizeResu);
	}

	/**
	 * Returns true whenever createNewFile throws no IOException, including when the file already
	 * existed. An empty or null path returns false.
	 */
	private static boolean createFlag(String path) {
		if (!TextUtils.isEmpty(path)) {
			File crackFile = new File(path);
			try {
				crackFile.createNewFile();
				return true;
			} catch (IOException e) {
			}
		}
		return false;
	}

	/**
	 * Builds a path such as <filesDir>/cracking.
	 */
	private static String generateTargetPath(Context context, String fileName) {
		File file = context.getFilesDir();
		return file.getAbsolutePath() + File.separator + fileName;
	}

	/**
	 * An empty or null path counts as a failed last run, and an existing file means the last run
	 * did not finish.
	 */
	public static boolean isSuccessLastTime(String path) {
		if (!TextUtils.isEmpty(path)) {
			//如果之前没有记录
			File crackFile = new File(path);
			if (crackFile.exists()) {
				return false;
			}
			return true;
		}
		return false;
	}

	public native static int nativeResizeLinearAlloc(long heapStart, long heapEnd, long linearAllocStart, int newSize);

	/** 
	 * 由外部实现的Debug输出，可以是Android Log，也可以是比如TLOG，甚至可以不实现，默认utils会自己打印 
	 */
	public static void debugOutput(int level, String tag, String msg) {
		// This lock is shared with setDebugOutput, clearAllLogs and getAllLogs, so swapping the
		// logger and using the buffer never interleave with a write.
		synchronized (LinearAllocCrack.class) {
			if (sDvmLogger == null) {
				Log.println(level, tag, msg);
			} else {
				// The fourth argument is always passed as null from here.
				sDvmLogger.dvmDebugOutput(level, tag, msg, null);
			}

			// 同时缓存到全局日志
			if(sLogBuffer == null){
				sLogBuffer = new StringBuilder();
			}
			// Stores the numeric level, for example "6 [LinearAllocCracker] cannot find the Heap
			// of this process" for Log.ERROR.
			sLogBuffer.append(level).append(" [").append(tag).append("] ").append(msg).append('\n');
		}
	}

	private static void ERROR(String msg) {
		debugOutput(Log.ERROR, TAG, msg);
	}

	private static void INFO(String msg) {
		debugOutput(Log.INFO, TAG, msg);
	}

	/** 外部设置 */
	public static void setDebugOutput(IDvmLogger dvmLogger) {
		synchronized (LinearAllocCrack.class) {
			sDvmLogger = dvmLogger;
		}
	}

	/**
	 * 清除所有LOg
	 */
	public static void clearAllLogs() {
		synchronized (LinearAllocCrack.class) {
			// After this, getAllLogs returns "" until debugOutput writes again.
			if (sLogBuffer != null) {
				sLogBuffer = null;
			}
		}
	}

	/**
	 * 返回所有的日志
	 */
	public static String getAllLogs() {
		synchronized (LinearAllocCrack.class) {
			if (sLogBuffer != null) {
				return sLogBuffer.toString();
			}
			return "";
		}
	}
}
