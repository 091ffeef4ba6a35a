package oicq.wlogin_sdk.sharemem;

/** Stand-in for the login SDK's basic user info (not the real SDK). */
public class WloginSimpleInfo {
    public long _uin;
    public byte[] _face;
    public byte[] _age;
    public byte[] _gender;
    public byte[] _nick;
}
