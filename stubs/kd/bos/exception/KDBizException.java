package kd.bos.exception;

/**
 * Stand-in for the host's API: a business error shown to the user, with the error code's message.
 */
public class KDBizException extends RuntimeException {
    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
    }
}
