package kd.bos.entity.operate.result;

/**
 * Stand-in for the host's API: the result of an operation.
 */
public class OperationResult {
    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
