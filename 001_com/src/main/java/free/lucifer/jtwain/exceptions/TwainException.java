/*
 * Checked exception for TWAIN errors, with one constructor per standard Exception form, each
 * passing its arguments unchanged to the superclass.
 */
package free.lucifer.jtwain.exceptions;

/**
 * General TWAIN exception
 */
public class TwainException extends Exception
{
    public TwainException() {
    }

    public TwainException(String message) {
        super(message);
    }

    public TwainException(String message, Throwable cause) {
        super(message, cause);
    }

    public TwainException(Throwable cause) {
        super(cause);
    }

    /**
     * The two flags follow Throwable's rules; for example, writableStackTrace false leaves the
     * stack trace unfilled.
     */
    public TwainException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
