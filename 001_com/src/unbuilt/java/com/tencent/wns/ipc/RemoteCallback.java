/*
 * Turns raw IPC replies (a Bundle) and timeouts into typed results for each kind of remote
 * request. Each LocalCallback subclass makes onRemoteCallback and onTimeout final. A reply Bundle
 * is wrapped in the matching result type, and a timeout becomes a fresh result carrying the
 * timeout value as its error code. Both paths end in the one abstract hook the caller implements.
 * The boolean from onRemoteCallback reports whether the reply completes the request; only the
 * transfer-style callbacks can return false.
 */
package com.tencent.wns.ipc;

import android.os.Bundle;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.ipc.RemoteData.AuthArgs;
import com.tencent.wns.ipc.RemoteData.AuthResult;
import com.tencent.wns.ipc.RemoteData.LoginArgs;
import com.tencent.wns.ipc.RemoteData.LoginResult;
import com.tencent.wns.ipc.RemoteData.LogoutArgs;
import com.tencent.wns.ipc.RemoteData.LogoutResult;
import com.tencent.wns.ipc.RemoteData.OAuthResult;
import com.tencent.wns.ipc.RemoteData.RegArgs;
import com.tencent.wns.ipc.RemoteData.RegResult;
import com.tencent.wns.ipc.RemoteData.ReportLogArgs;
import com.tencent.wns.ipc.RemoteData.StatePassArgs;
import com.tencent.wns.ipc.RemoteData.StatePassResult;
import com.tencent.wns.ipc.RemoteData.TransferArgs;
import com.tencent.wns.ipc.RemoteData.TransferResult;
import com.tencent.wns.ipc.RemoteData.WnsInternalBaseResult;

public class RemoteCallback
{
    public static abstract class LocalCallback
    {
        public LocalCallback()
        {
        }
        /**
         * The base implementation always reports finished, and none of the subclasses in this
         * class override it.
         */
        public boolean isFinished()
        {
            return true;
        }
        /**
         * The subclasses below store the timeout value as the result's error or code field, so the
         * hook sees a timeout as an ordinary failed result.
         */
        public abstract void onTimeout(RemoteData arg, int timeout);
        /**
         * The subclasses return false only when a TLV transfer result reports that more data
         * follows; every other reply returns true.
         */
        public abstract boolean onRemoteCallback(RemoteData arg, Bundle container);
    }

    public static abstract class RegCallback extends LocalCallback
    {
        public abstract void onRegisterFinished(RegArgs arg, RegResult result);
        @Override
        public final boolean onRemoteCallback(RemoteData arg, Bundle container)
        {
            // The cast assumes the caller paired this callback with RegArgs; a mismatched args
            // type throws ClassCastException.
            onRegisterFinished((RegArgs) arg, new RegResult(container));
            return true;
        }

        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            RemoteData.RegResult result = new RemoteData.RegResult();
            // Registration records the timeout through setHasError, whereas the other typed
            // results use setResultCode or setInternalWnsCode.
            result.setHasError(timeout);
            onRegisterFinished((RegArgs) arg, result);
        }
    }

    public static abstract class AuthCallback extends LocalCallback
    {
        public abstract void onAuthFinished(AuthArgs arg, AuthResult result);
        @Override
        public final boolean onRemoteCallback(RemoteData arg, Bundle container)
        {
            onAuthFinished((AuthArgs) arg, new AuthResult(container));
            return true;
        }

        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            AuthResult result = new AuthResult();
            result.setResultCode(timeout);
            onAuthFinished((AuthArgs) arg, result);
        }
    }
    
    public static abstract class OAuthLocalCallback extends LocalCallback
    {
        public abstract void onAuthFinished(AuthArgs arg, OAuthResult result);
        @Override
        public final boolean onRemoteCallback(RemoteData arg, Bundle container)
        {
            // This uses the same AuthArgs as AuthCallback but decodes the reply as OAuthResult.
            onAuthFinished((AuthArgs) arg, new OAuthResult(container));
            return true;
        }

        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            OAuthResult result = new OAuthResult();
            result.setResultCode(timeout);
            onAuthFinished((AuthArgs) arg, result);
        }
    }
    
    public static abstract class StatePassCallback extends LocalCallback
    {
        public abstract void onStatePassFinished(StatePassArgs arg, StatePassResult result);
        @Override
        public final boolean onRemoteCallback(RemoteData arg, Bundle container)
        {
            onStatePassFinished((StatePassArgs) arg, new StatePassResult(container));
            return true;
        }

        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            StatePassResult result = new StatePassResult();
            result.setResultCode(timeout);
            onStatePassFinished((StatePassArgs) arg, result);
        }
    }
    
    public static abstract class LoginCallback extends LocalCallback
    {
        public abstract void onLoginFinished(LoginArgs arg, LoginResult result);
        @Override
        public final boolean onRemoteCallback(RemoteData arg, Bundle container)
        {
            onLoginFinished((LoginArgs) arg, new LoginResult(container));
            return true;
        }

        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            LoginResult result = new LoginResult();
            result.setResultCode(timeout);
            onLoginFinished((LoginArgs) arg, result);
        }
    }
    
    public static abstract class LogoutCallback extends LocalCallback
    {
        @Override
        public final boolean onRemoteCallback(RemoteData arg, Bundle container)
        {
            onLogoutFinished((LogoutArgs) arg, new LogoutResult(container));
            return true;
        }

        public abstract void onLogoutFinished(LogoutArgs arg, LogoutResult result);
        
        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            LogoutResult result = new LogoutResult();
            result.setResultCode(timeout);
            onLogoutFinished((LogoutArgs) arg, result);
        }
    }
    
    public static abstract class TransferCallback extends LocalCallback
    {
        public abstract void onTransferFinished(TransferArgs arg, TransferResult result);
        
        @Override
        public final boolean onRemoteCallback(RemoteData arg, Bundle container)
        {
        	// Building the result from the Bundle can run out of memory on a large payload. The
        	// OutOfMemoryError leaves tr null, so a fallback result is delivered instead of the
        	// error escaping.
        	TransferResult tr=null;
        	try{
        		tr=new TransferResult(container);
        	}catch(OutOfMemoryError e)
        	{
        	}
        	if(tr==null)
        	{
        		// The fallback is marked non-TLV with internal code 528, so the method returns
        		// true below and the request counts as finished.
        		tr=new TransferResult();
        		tr.setTlv(false);
    			tr.setInternalWnsCode(528);
        	}
            onTransferFinished((TransferArgs) arg, tr);
            // A non-TLV result is always final. A TLV result returns false while isHasNext is
            // true. For example, with three TLV chunks the first two calls return false and the
            // third returns true.
            if(!tr.isTlv())
            {
            	return true;
            }
            return !tr.isHasNext();
        }

        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            // The timeout result sets only setInternalWnsCode and leaves the TLV and hasNext
            // fields at their defaults.
            TransferResult result = new TransferResult();
            result.setInternalWnsCode(timeout);
            onTransferFinished((TransferArgs) arg, result);
        }
    }
    
    public static abstract class ReportLogCallback extends LocalCallback
    {

        public abstract void onReportLogFinished(ReportLogArgs arg, TransferResult result);

        @Override
        public final boolean onRemoteCallback(RemoteData arg, Bundle container)
        {
            // This follows the same out-of-memory fallback and multi-part completion rule as
            // TransferCallback, but it delivers to onReportLogFinished with ReportLogArgs.
            TransferResult tr=null;
            try{
                tr=new TransferResult(container);
            }catch(OutOfMemoryError e)
            {
            }
            if(tr==null)
            {
                tr=new TransferResult();
                tr.setTlv(false);
                tr.setInternalWnsCode(528);
            }
            onReportLogFinished((ReportLogArgs) arg, tr);
            if(!tr.isTlv())
            {
                return true;
            }
            return !tr.isHasNext();
        }

        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            TransferResult result = new TransferResult();
            result.setInternalWnsCode(timeout);
            onReportLogFinished((ReportLogArgs) arg, result);
        }
    }
    
    /**
     * Unlike the other callbacks, one result object supplied at construction is filled in and
     * passed to onReqFinished. Calling the same instance twice therefore overwrites and redelivers
     * the same object.
     */
    public static abstract class WnsInternalBaseCallback<ArgType,ResultType extends WnsInternalBaseResult> extends LocalCallback
    {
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
                // setContainer fills the existing result from the reply. On OutOfMemoryError the
                // result instead carries code 528 and the matching WnsError message.
                this.re.setContainer(container);
            } catch (OutOfMemoryError e) { 
                this.re.setInternalErrMsg(WnsError.getErrorMessage(528));
                this.re.setInternalWnsCode(528);
            } 
            onReqFinished(this.re); 
            // This always reports finished, so the generic callback never waits for further reply
            // parts.
            return true;
        }

        @Override
        public final void onTimeout(RemoteData arg, int timeout)
        {
            // A timeout fills both the message and the code from the timeout value, the same two
            // fields the out-of-memory path sets.
            this.re.setInternalErrMsg(WnsError.getErrorMessage(timeout));
            this.re.setInternalWnsCode(timeout);
            onReqFinished(this.re);
        }
    }
}
