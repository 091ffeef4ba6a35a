package oicq.wlogin_sdk.tools;

/** Stand-in for the login SDK's error message (not the real SDK). */
public class ErrMsg {
    private final int type;
    private final String message;

    public ErrMsg(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrMsg[type=" + type + ", message=" + message + "]";
    }
}
