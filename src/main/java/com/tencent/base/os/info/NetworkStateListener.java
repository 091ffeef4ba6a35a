package com.tencent.base.os.info;

public interface NetworkStateListener
{
    void onNetworkStateChanged(NetworkState lastState, NetworkState newState);
}
