package kd.bos.exception;

/**
 * Stand-in for the host's API: an error's code and the message shown for it.
 */
public class ErrorCode {
    private final String message;

    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
