/*
 * Binder callback through which the WNS service returns the result Bundle of an IWnsService.invoke
 * call (once, or several times for a request that answers in parts), written in the shape that the
 * aidl tool generates. The app process implements Stub; the service calls it through the Proxy.
 */
package com.tencent.wns.ipc;
public interface IRemoteCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tencent.wns.ipc.IRemoteCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.tencent.wns.ipc.IRemoteCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tencent.wns.ipc.IRemoteCallback interface,
     * generating a proxy if needed.
     */
    public static com.tencent.wns.ipc.IRemoteCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tencent.wns.ipc.IRemoteCallback))) {
        return ((com.tencent.wns.ipc.IRemoteCallback)iin);
      }
      return new com.tencent.wns.ipc.IRemoteCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onRemoteCallback:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _arg_result;
          if ((0!=data.readInt())) {
            _arg_result = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg_result = null;
          }
          this.onRemoteCallback(_arg_result);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tencent.wns.ipc.IRemoteCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onRemoteCallback(android.os.Bundle result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((result!=null)) {
            _data.writeInt(1);
            result.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_onRemoteCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_onRemoteCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void onRemoteCallback(android.os.Bundle result) throws android.os.RemoteException;
}
