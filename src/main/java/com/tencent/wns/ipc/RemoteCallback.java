/*
 * Adapts replies to remote requests into typed results. Each subclass turns the raw Bundle into
 * its own result type and hands it, with the request's args, to one abstract finish method. A
 * timeout builds an empty result that carries the error code and calls the same method, so callers
 * see one completion path for both cases. The boolean from onRemoteCallback tells whether this
 * reply ends the exchange. The transfer and report-log callbacks return false while a TLV result
 * has more parts to come, and every other subclass here returns true.
 */
package com.tencent.wns.ipc;

import android.os.Bundle;

import com.tencent.wns.account.AccountDB;
import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.ipc.RemoteData.AuthArgs;
import com.tencent.wns.ipc.RemoteData.AuthResult;
import com.tencent.wns.ipc.RemoteData.LoginArgs;
import com.tencent.wns.ipc.RemoteData.LoginResult;
import com.tencent.wns.ipc.RemoteData.LogoutArgs;
import com.tencent.wns.ipc.RemoteData.LogoutResult;
import com.tencent.wns.ipc.RemoteData.OAuthResult;
import com.tencent.wns.ipc.RemoteData.RegArgs;
import com.tencent.wns.ipc.RemoteData.RegGidArgs;
import com.tencent.wns.ipc.RemoteData.RegGidResult;
import com.tencent.wns.ipc.RemoteData.RegResult;
import com.tencent.wns.ipc.RemoteData.ReportLogArgs;
import com.tencent.wns.ipc.RemoteData.StatePassArgs;
import com.tencent.wns.ipc.RemoteData.StatePassResult;
import com.tencent.wns.ipc.RemoteData.TransferArgs;
import com.tencent.wns.ipc.RemoteData.TransferResult;
import com.tencent.wns.ipc.RemoteData.WnsInternalBaseResult;

/**
 * 回调.
 */
public class RemoteCallback {
    
	/**
	 * 本地进程回调
	 */
	public static abstract class LocalCallback {

		/**
		 * remoteData is the original request args, cast by each subclass to its args type; a
		 * mismatched type raises ClassCastException.
		 */
		public abstract boolean onRemoteCallback(RemoteData remoteData, Bundle bundle);

		/**
		 * ret is the error code that subclasses copy into the result they pass to the finish
		 * method.
		 */
		public abstract void onTimeout(RemoteData remoteData, int ret);
        
        /**
         * Defaults to true; subclasses here do not override it.
         */
        public boolean isFinished() {
            return true;
        }
	}
    
    public static abstract class RegCallback extends LocalCallback {

		@Override
		public final boolean onRemoteCallback(RemoteData remoteData, Bundle bundle) {
			onRegisterFinished((RegArgs) remoteData, new RegResult(bundle));
			return true;
		}

		public abstract void onRegisterFinished(RegArgs nameArg, RegResult registerResult);

		@Override
		public final void onTimeout(RemoteData remoteData, int ret) {
			RegResult regResult = new RegResult();
			// The registration result takes the code through setHasError, unlike the setResultCode
			// used by the login, logout and auth results.
			regResult.setHasError(ret);
			onRegisterFinished((RegArgs) remoteData, regResult);
		}

	}
    
	public static abstract class LoginCallback extends LocalCallback {

		@Override
		public final boolean onRemoteCallback(RemoteData remoteData, Bundle bundle) {
			LoginResult re = new LoginResult(bundle);
			// When the reply carries no account info, it is filled from AccountDB using the
			// request's name account before the callback runs.
			if (re.getAccountInfo() == null) {
				re.setAccountInfo(AccountDB.getAccountInfo(((LoginArgs)remoteData).getNameAccount()));
			}
			onLoginFinished((LoginArgs) remoteData, re);
			return true;
		}

		public abstract void onLoginFinished(LoginArgs loginArgs, LoginResult loginResult);

		@Override
		public final void onTimeout(RemoteData remoteData, int ret) {
			LoginResult loginResult = new LoginResult();
			// The timeout result is otherwise empty, so getAccountInfo on it is not filled from
			// AccountDB as in the reply path.
			loginResult.setResultCode(ret);
			onLoginFinished((LoginArgs) remoteData, loginResult);
		}

	}

	public static abstract class LogoutCallback extends LocalCallback {

		@Override
		public final boolean onRemoteCallback(RemoteData remoteData, Bundle bundle) {
			onLogoutFinished((LogoutArgs) remoteData, new LogoutResult(bundle));
			return true;
		}

		public abstract void onLogoutFinished(LogoutArgs logoutArgs, LogoutResult logoutResult);

		@Override
		public final void onTimeout(RemoteData remoteData, int ret) {
			LogoutResult logoutResult = new LogoutResult();
			logoutResult.setResultCode(ret);
			onLogoutFinished((LogoutArgs) remoteData, logoutResult);
		}

	}
    
    public static abstract class StatePassCallback extends LocalCallback {

        @Override
        public final boolean onRemoteCallback(RemoteData remoteData, Bundle bundle) {
            onStatePassFinished((StatePassArgs) remoteData, new StatePassResult(bundle));
            return true;
        }

        public abstract void onStatePassFinished(StatePassArgs sessionArgs, StatePassResult sessionResult);

        @Override
        public final void onTimeout(RemoteData remoteData, int ret) {
            StatePassResult statePassResult = new StatePassResult();
            statePassResult.setResultCode(ret);
            onStatePassFinished((StatePassArgs) remoteData, statePassResult);
        }
    }

	public static abstract class AuthCallback extends LocalCallback {

		@Override
		public final boolean onRemoteCallback(RemoteData remoteData, Bundle bundle) {
			// Same shape as login, but the result is passed on as parsed, with no account lookup.
			onAuthFinished((AuthArgs) remoteData, new AuthResult(bundle));
			return true;
		}

		public abstract void onAuthFinished(AuthArgs oAuthArgs, AuthResult authResult);

		@Override
		public final void onTimeout(RemoteData remoteData, int ret) {
			AuthResult authResult = new AuthResult();
			authResult.setResultCode(ret);
			onAuthFinished((AuthArgs) remoteData, authResult);
		}

	}

	public static abstract class OAuthLocalCallback extends LocalCallback {

		@Override
		public final boolean onRemoteCallback(RemoteData remoteData, Bundle bundle) {
			// Shares AuthArgs with AuthCallback but parses the reply as an OAuthResult.
			onAuthFinished((AuthArgs) remoteData, new OAuthResult(bundle));
			return true;
		}

		public abstract void onAuthFinished(AuthArgs oAuthArgs, OAuthResult authResult);

		@Override
		public final void onTimeout(RemoteData remoteData, int ret) {
			OAuthResult oAuthResult = new OAuthResult();
			oAuthResult.setResultCode(ret);
			onAuthFinished((AuthArgs) remoteData, oAuthResult);
		}
	}
    
    public static abstract class RegGidCallback extends LocalCallback {
        @Override
        public final boolean onRemoteCallback(RemoteData remoteData, Bundle bundle) {
            onRegisterFinished((RegGidArgs) remoteData, new RegGidResult(bundle));
            return true;
        }

        public abstract void onRegisterFinished(RegGidArgs nameArg, RegGidResult registerResult);

        @Override
        public final void onTimeout(RemoteData remoteData, int ret) {
            RegGidResult regGidResult = new RegGidResult();
            // Gid registration and transfer results carry the code through setWnsCode.
            regGidResult.setWnsCode(ret);
            onRegisterFinished((RegGidArgs) remoteData, regGidResult);
        }
    }

    public static abstract class TransferCallback extends LocalCallback {
        @Override
        public final boolean onRemoteCallback(RemoteData remoteData, Bundle bundle) {
            TransferResult transferResult = null;
            // Parsing a large reply Bundle can run out of memory; the error is caught so that the
            // caller still gets a result.
            try {
            	transferResult = new TransferResult(bundle);
            } catch (OutOfMemoryError e) {
            	//no op
            }

            // The fallback result is marked non-TLV with code 528, which also makes the method
            // return true and end the exchange.
            if (transferResult == null) {
            	transferResult = new TransferResult();
            	transferResult.setTlv(false);
            	// 内存不足
            	transferResult.setWnsCode(528);
            }

            onTransferFinished((TransferArgs) remoteData, transferResult);
            // A TLV result with hasNext set returns false, so more replies are expected for the
            // same request; a non-TLV result always ends it.
            if (transferResult.isTlv()) {
                return !transferResult.isHasNext();
            }
            return true;
        }

        public abstract void onTransferFinished(TransferArgs args, TransferResult result);

        @Override
        public final void onTimeout(RemoteData remoteData, int ret) {
            TransferResult result = new TransferResult();
            result.setWnsCode(ret);
            onTransferFinished((TransferArgs) remoteData, result);
        }
    }

    public static abstract class ReportLogCallback extends LocalCallback {
        @Override
        public final boolean onRemoteCallback(RemoteData remoteData, Bundle bundle) {
            // Same out-of-memory fallback and TLV rule as TransferCallback, reported through
            // onReportLogFinished.
            TransferResult transferResult = null;
            try {
                transferResult = new TransferResult(bundle);
            } catch (OutOfMemoryError e) {
                // no op
            }

            if (transferResult == null) {
                transferResult = new TransferResult();
                transferResult.setTlv(false);
                // 内存不足
                transferResult.setWnsCode(528);
            }

            onReportLogFinished((ReportLogArgs) remoteData, transferResult);
            if (transferResult.isTlv()) {
                return !transferResult.isHasNext();
            }
            return true;
        }

        public abstract void onReportLogFinished(ReportLogArgs args, TransferResult result);

        @Override
        public final void onTimeout(RemoteData remoteData, int ret) {
            TransferResult result = new TransferResult();
            result.setWnsCode(ret);
            onReportLogFinished((ReportLogArgs) remoteData, result);
        }
    }

    /**
     * Unlike the other callbacks, this one fills a result object given by the caller instead of
     * building one per reply.
     */
    public static abstract class WnsInternalBaseCallback<ArgType,ResultType extends WnsInternalBaseResult> extends LocalCallback
    {
        /**
         * One result instance, supplied by the caller, is filled in and handed back for both
         * replies and timeouts.
         */
        private ResultType re;
        public WnsInternalBaseCallback(ResultType re)
        {
            this.re = re;
        }
        public abstract void onReqFinished(ResultType re);
        @Override
        public final boolean onRemoteCallback(RemoteData arg, Bundle container)
        {               
            try
            { 
                this.re.setContainer(container);
            } catch (OutOfMemoryError e) { 
                // On out-of-memory, the error message and code 528 are written onto the same
                // instance rather than a new one.
                this.re.setInternalErrMsg(WnsError.getErrorMessage(528));
                this.re.setInternalWnsCode(528);
            } 
            // Runs after an out-of-memory error too, with the 528 fields already set on the
            // result.
            onReqFinished(this.re); 
            // Always true, so a single reply completes this callback.
            return true;
        }

        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            // The timeout code is used both as the stored error code and to look up its message in
            // WnsError.
            this.re.setInternalErrMsg(WnsError.getErrorMessage(timeout));
            this.re.setInternalWnsCode(timeout);
            onReqFinished(this.re);
        }
    }
}
