package kd.bos.context;

/**
 * Stand-in for the host's API: the current request, which the host sets.
 */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    private String userName;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
