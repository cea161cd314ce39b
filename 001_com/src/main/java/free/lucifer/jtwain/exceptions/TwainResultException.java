/*
 * Checked exception that extends TwainException, so any catch of TwainException also catches it;
 * its five constructors mirror the parent's and pass every argument straight through.
 */
package free.lucifer.jtwain.exceptions;

public class TwainResultException extends TwainException {
    /**
     * With no arguments, both the message and the cause stay null.
     */
    public TwainResultException() {
    }

    public TwainResultException(String message) {
        super(message);
    }

    public TwainResultException(String message, Throwable cause) {
        super(message, cause);
    }

    public TwainResultException(Throwable cause) {
        super(cause);
    }

    public TwainResultException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
