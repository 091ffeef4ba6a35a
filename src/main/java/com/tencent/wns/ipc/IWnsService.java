/*
 * Binder interface of the WNS service (com.tencent.wns.service.WnsMain), written in the shape that the
 * aidl tool generates: the app process calls it through Stub.asInterface(binder), the service
 * implements Stub (service.WnsBinder).
 */
package com.tencent.wns.ipc;
public interface IWnsService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tencent.wns.ipc.IWnsService
  {
    private static final java.lang.String DESCRIPTOR = "com.tencent.wns.ipc.IWnsService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tencent.wns.ipc.IWnsService interface,
     * generating a proxy if needed.
     */
    public static com.tencent.wns.ipc.IWnsService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tencent.wns.ipc.IWnsService))) {
        return ((com.tencent.wns.ipc.IWnsService)iin);
      }
      return new com.tencent.wns.ipc.IWnsService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      java.lang.ClassLoader cl = (java.lang.ClassLoader)this.getClass().getClassLoader();
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_ping:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.ping();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setClientInfo:
        {
          data.enforceInterface(descriptor);
          android.os.Bundle _arg_info;
          if ((0!=data.readInt())) {
            _arg_info = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg_info = null;
          }
          int _result = this.setClientInfo(_arg_info);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_invoke:
        {
          data.enforceInterface(descriptor);
          int _arg_cmd = data.readInt();
          android.os.Bundle _arg_args;
          if ((0!=data.readInt())) {
            _arg_args = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg_args = null;
          }
          com.tencent.wns.ipc.IRemoteCallback _arg_callback = com.tencent.wns.ipc.IRemoteCallback.Stub.asInterface(data.readStrongBinder());
          this.invoke(_arg_cmd, _arg_args, _arg_callback);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getLoginedAccounts:
        {
          data.enforceInterface(descriptor);
          java.util.Map _result = this.getLoginedAccounts();
          reply.writeNoException();
          reply.writeMap(_result);
          return true;
        }
        case TRANSACTION_getA2Ticket:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg_nameAccount = data.readString();
          com.tencent.wns.data.A2Ticket _result = this.getA2Ticket(_arg_nameAccount);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getA2TicketList:
        {
          data.enforceInterface(descriptor);
          java.lang.String[] _arg_nameAccounts = data.createStringArray();
          java.util.Map _result = this.getA2TicketList(_arg_nameAccounts);
          reply.writeNoException();
          reply.writeMap(_result);
          return true;
        }
        case TRANSACTION_getB2Ticket:
        {
          data.enforceInterface(descriptor);
          long _arg_uin = data.readLong();
          com.tencent.wns.data.B2Ticket _result = this.getB2Ticket(_arg_uin);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_setPushState:
        {
          data.enforceInterface(descriptor);
          long _arg_uin = data.readLong();
          boolean _arg_enabled = (0!=data.readInt());
          int _arg_flag = data.readInt();
          this.setPushState(_arg_uin, _arg_enabled, _arg_flag);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setExtraInfos:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg_key = data.readString();
          android.os.Bundle _arg_value;
          if ((0!=data.readInt())) {
            _arg_value = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg_value = null;
          }
          this.setExtraInfos(_arg_key, _arg_value);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setExtraParams:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg_key = data.readString();
          java.lang.String _arg_value = data.readString();
          this.setExtraParams(_arg_key, _arg_value);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setExtraParamsMemKV:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg_group = data.readString();
          java.lang.String _arg_key = data.readString();
          java.lang.String _arg_value = data.readString();
          this.setExtraParamsMemKV(_arg_group, _arg_key, _arg_value);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setGuestMode:
        {
          data.enforceInterface(descriptor);
          long _arg_uin = data.readLong();
          boolean _arg_guestMode = (0!=data.readInt());
          this.setGuestMode(_arg_uin, _arg_guestMode);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getServerState:
        {
          data.enforceInterface(descriptor);
          int _result = this.getServerState();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getConfig:
        {
          data.enforceInterface(descriptor);
          java.util.Map _result = this.getConfig();
          reply.writeNoException();
          reply.writeMap(_result);
          return true;
        }
        case TRANSACTION_setTimer:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg_id = data.readString();
          long _arg_start = data.readLong();
          long _arg_end = data.readLong();
          boolean _arg_wifiOnly = (0!=data.readInt());
          int _result = this.setTimer(_arg_id, _arg_start, _arg_end, _arg_wifiOnly);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_removeTimer:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg_id = data.readString();
          int _result = this.removeTimer(_arg_id);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_checkTimer:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg_id = data.readString();
          boolean _result = this.checkTimer(_arg_id);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setXiaoMiId:
        {
          data.enforceInterface(descriptor);
          long _arg_uin = data.readLong();
          java.lang.String _arg_id = data.readString();
          boolean _result = this.setXiaoMiId(_arg_uin, _arg_id);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setHuaweiId:
        {
          data.enforceInterface(descriptor);
          long _arg_uin = data.readLong();
          java.lang.String _arg_id = data.readString();
          boolean _result = this.setHuaweiId(_arg_uin, _arg_id);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getServiceInfos:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg_key = data.readString();
          java.util.Map _result = this.getServiceInfos(_arg_key);
          reply.writeNoException();
          reply.writeMap(_result);
          return true;
        }
        case TRANSACTION_ackPush:
        {
          data.enforceInterface(descriptor);
          long _arg_time = data.readLong();
          long _arg_uin = data.readLong();
          this.ackPush(_arg_time, _arg_uin);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getExtraInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String[] _arg_keys = data.createStringArray();
          java.util.Map _result = this.getExtraInfo(_arg_keys);
          reply.writeNoException();
          reply.writeMap(_result);
          return true;
        }
        case TRANSACTION_getWid:
        {
          data.enforceInterface(descriptor);
          long _result = this.getWid();
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }
        case TRANSACTION_getStatusInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getStatusInfo();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.tencent.wns.ipc.IWnsService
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
      @Override public boolean ping() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_ping, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int setClientInfo(android.os.Bundle info) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_setClientInfo, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void invoke(int cmd, android.os.Bundle args, com.tencent.wns.ipc.IRemoteCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(cmd);
          if ((args!=null)) {
            _data.writeInt(1);
            args.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          mRemote.transact(Stub.TRANSACTION_invoke, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.util.Map getLoginedAccounts() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.ClassLoader cl = (java.lang.ClassLoader)this.getClass().getClassLoader();
        java.util.Map _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getLoginedAccounts, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readHashMap(cl);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.tencent.wns.data.A2Ticket getA2Ticket(java.lang.String nameAccount) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.tencent.wns.data.A2Ticket _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(nameAccount);
          mRemote.transact(Stub.TRANSACTION_getA2Ticket, _data, _reply, 0);
          _reply.readException();
          
          if ((0!=_reply.readInt())) {
            _result = com.tencent.wns.data.A2Ticket.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.Map getA2TicketList(java.lang.String[] nameAccounts) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.ClassLoader cl = (java.lang.ClassLoader)this.getClass().getClassLoader();
        java.util.Map _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringArray(nameAccounts);
          mRemote.transact(Stub.TRANSACTION_getA2TicketList, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readHashMap(cl);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.tencent.wns.data.B2Ticket getB2Ticket(long uin) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.tencent.wns.data.B2Ticket _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(uin);
          mRemote.transact(Stub.TRANSACTION_getB2Ticket, _data, _reply, 0);
          _reply.readException();
          
          if ((0!=_reply.readInt())) {
            _result = com.tencent.wns.data.B2Ticket.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setPushState(long uin, boolean enabled, int flag) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(uin);
          _data.writeInt(((enabled)?(1):(0)));
          _data.writeInt(flag);
          mRemote.transact(Stub.TRANSACTION_setPushState, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setExtraInfos(java.lang.String key, android.os.Bundle value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          if ((value!=null)) {
            _data.writeInt(1);
            value.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_setExtraInfos, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setExtraParams(java.lang.String key, java.lang.String value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          _data.writeString(value);
          mRemote.transact(Stub.TRANSACTION_setExtraParams, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setExtraParamsMemKV(java.lang.String group, java.lang.String key, java.lang.String value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(group);
          _data.writeString(key);
          _data.writeString(value);
          mRemote.transact(Stub.TRANSACTION_setExtraParamsMemKV, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setGuestMode(long uin, boolean guestMode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(uin);
          _data.writeInt(((guestMode)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_setGuestMode, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int getServerState() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getServerState, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.Map getConfig() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.ClassLoader cl = (java.lang.ClassLoader)this.getClass().getClassLoader();
        java.util.Map _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getConfig, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readHashMap(cl);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int setTimer(java.lang.String id, long start, long end, boolean wifiOnly) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          _data.writeLong(start);
          _data.writeLong(end);
          _data.writeInt(((wifiOnly)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_setTimer, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int removeTimer(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          mRemote.transact(Stub.TRANSACTION_removeTimer, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean checkTimer(java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(id);
          mRemote.transact(Stub.TRANSACTION_checkTimer, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setXiaoMiId(long uin, java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(uin);
          _data.writeString(id);
          mRemote.transact(Stub.TRANSACTION_setXiaoMiId, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setHuaweiId(long uin, java.lang.String id) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(uin);
          _data.writeString(id);
          mRemote.transact(Stub.TRANSACTION_setHuaweiId, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.Map getServiceInfos(java.lang.String key) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.ClassLoader cl = (java.lang.ClassLoader)this.getClass().getClassLoader();
        java.util.Map _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          mRemote.transact(Stub.TRANSACTION_getServiceInfos, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readHashMap(cl);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void ackPush(long time, long uin) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(time);
          _data.writeLong(uin);
          mRemote.transact(Stub.TRANSACTION_ackPush, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.util.Map getExtraInfo(java.lang.String[] keys) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.ClassLoader cl = (java.lang.ClassLoader)this.getClass().getClassLoader();
        java.util.Map _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringArray(keys);
          mRemote.transact(Stub.TRANSACTION_getExtraInfo, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readHashMap(cl);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public long getWid() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getWid, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readLong();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getStatusInfo() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getStatusInfo, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    static final int TRANSACTION_ping = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_setClientInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_invoke = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getLoginedAccounts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getA2Ticket = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getA2TicketList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getB2Ticket = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_setPushState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_setExtraInfos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_setExtraParams = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_setExtraParamsMemKV = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_setGuestMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_getServerState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_getConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_setTimer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_removeTimer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_checkTimer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_setXiaoMiId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_setHuaweiId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_getServiceInfos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_ackPush = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_getExtraInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_getWid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_getStatusInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
  }
  public boolean ping() throws android.os.RemoteException;
  public int setClientInfo(android.os.Bundle info) throws android.os.RemoteException;
  public void invoke(int cmd, android.os.Bundle args, com.tencent.wns.ipc.IRemoteCallback callback) throws android.os.RemoteException;
  public java.util.Map getLoginedAccounts() throws android.os.RemoteException;
  public com.tencent.wns.data.A2Ticket getA2Ticket(java.lang.String nameAccount) throws android.os.RemoteException;
  public java.util.Map getA2TicketList(java.lang.String[] nameAccounts) throws android.os.RemoteException;
  public com.tencent.wns.data.B2Ticket getB2Ticket(long uin) throws android.os.RemoteException;
  public void setPushState(long uin, boolean enabled, int flag) throws android.os.RemoteException;
  public void setExtraInfos(java.lang.String key, android.os.Bundle value) throws android.os.RemoteException;
  public void setExtraParams(java.lang.String key, java.lang.String value) throws android.os.RemoteException;
  public void setExtraParamsMemKV(java.lang.String group, java.lang.String key, java.lang.String value) throws android.os.RemoteException;
  public void setGuestMode(long uin, boolean guestMode) throws android.os.RemoteException;
  public int getServerState() throws android.os.RemoteException;
  public java.util.Map getConfig() throws android.os.RemoteException;
  public int setTimer(java.lang.String id, long start, long end, boolean wifiOnly) throws android.os.RemoteException;
  public int removeTimer(java.lang.String id) throws android.os.RemoteException;
  public boolean checkTimer(java.lang.String id) throws android.os.RemoteException;
  public boolean setXiaoMiId(long uin, java.lang.String id) throws android.os.RemoteException;
  public boolean setHuaweiId(long uin, java.lang.String id) throws android.os.RemoteException;
  public java.util.Map getServiceInfos(java.lang.String key) throws android.os.RemoteException;
  public void ackPush(long time, long uin) throws android.os.RemoteException;
  public java.util.Map getExtraInfo(java.lang.String[] keys) throws android.os.RemoteException;
  public long getWid() throws android.os.RemoteException;
  public java.lang.String getStatusInfo() throws android.os.RemoteException;
}
