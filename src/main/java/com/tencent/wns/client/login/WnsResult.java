/*
 * Plain result holders passed to login and logoff callbacks. The base result carries a WNS code, a
 * business code and a message; the login result adds a uid and an untyped extra object.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsResult;

/**
 * 事件处理结果
 *
 */
public final class WnsResult {

    public static class WnsBaseResult implements IWnsResult.IWnsBaseResult {
        /**
         * Holds the raw sub-code exactly as set. getWnsSubCode returns it unchanged, while
         * getWnsCode converts it.
         */
        private int wnsCode;
        private int bizCode;
        private String errMsg;

        public void setWnsCode(int val) {
            wnsCode = val;
        }

        public void setBizCode(int val) {
            bizCode = val;
        }

        public void setErrMsg(String val) {
            errMsg = val;
        }

        public int getWnsSubCode() {
            return wnsCode;
        }

		@Override
		public int getBizCode() {
			return bizCode;
		}

		@Override
        public String getErrMsg() {
            return errMsg;
        }

        /**
         * The conversion runs on every read, so setters must receive the raw sub-code, not an
         * already converted main code.
         */
        @Override
        public int getWnsCode() {
            return WnsError.convertToMainErrorCode(wnsCode);
        }
    }

    final public static class WnsLoginResult extends WnsBaseResult implements IWnsResult.IWnsLoginResult {
        private String uid;
        /**
         * An untyped payload returned as-is by getExtra; callers must know its runtime type to
         * cast it.
         */
        private Object extra;

        public void setUid(String val) {
            uid =val;
        }
        public void setExtra(Object obj) {
            extra = obj;
        }

        @Override
        public String getUid() {
            return uid;
        }
        @Override
        public Object getExtra() {
            return extra;
        }
    }

}
