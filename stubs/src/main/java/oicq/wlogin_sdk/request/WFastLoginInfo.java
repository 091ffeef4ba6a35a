package oicq.wlogin_sdk.request;

/** Stand-in for the login SDK's fast-login result (not the real SDK). */
public class WFastLoginInfo {
    public byte[] _outA1;
}
