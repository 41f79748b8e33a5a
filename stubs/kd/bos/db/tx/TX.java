package kd.bos.db.tx;

/**
 * Stand-in for the host's API: transactions. There is no database here.
 */
public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
