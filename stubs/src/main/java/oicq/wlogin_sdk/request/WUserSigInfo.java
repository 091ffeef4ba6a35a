package oicq.wlogin_sdk.request;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the login SDK's sig holder (not the real SDK): the domains asked for and the tickets issued. */
public class WUserSigInfo {
    public List<String> _domains = new ArrayList<String>();
    public List<Ticket> _tickets = new ArrayList<Ticket>();
}
