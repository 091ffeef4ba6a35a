package com.tencent.base.dalvik;

/**
 * Outcomes of the Dalvik tweaks.
 */
public final class DvmResult
{
    private DvmResult()
    {
    }

    public enum LinearAllocResult
    {
        /** resized */
        SUCCESS,
        /** nothing to do on this system or for this size */
        SUCCESS_NO_NEED,
        FAIL_NO_NATIVE_LIB,
        FAIL_READING_SELF_MMAP,
        FAIL_FIND_HEAP_OR_LINEAR_ALLOC,
        /** the native resize returned an error */
        FAIL_NATIVE_RESIZE,
        /** an earlier attempt did not finish */
        UNKNOWN;

        /**
         * The result of the native resize's return code: 0 is success.
         */
        public static LinearAllocResult fromError(int nativeCode)
        {
            return nativeCode == 0 ? SUCCESS : FAIL_NATIVE_RESIZE;
        }
    }
}
