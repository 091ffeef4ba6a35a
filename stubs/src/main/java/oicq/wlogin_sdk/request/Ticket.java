package oicq.wlogin_sdk.request;

import java.util.Map;

/** Stand-in for the login SDK's ticket (not the real SDK): one sig of a given type. */
public class Ticket {
    public int _type;
    public byte[] _sig;
    public byte[] _sig_key;
    public Map<String, byte[]> _pskey_map;
}
