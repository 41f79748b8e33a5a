package kd.bos.db.tx;

/**
 * Stand-in for the host's API: an open transaction, closed by try-with-resources. With no database
 * behind it there is nothing to commit or undo.
 */
public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
