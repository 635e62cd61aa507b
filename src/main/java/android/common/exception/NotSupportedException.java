/*
 * Exception for unsupported operations; the area-and-message constructor joins both as "area :
 * message" before handing it to ApplicationException.
 */
package android.common.exception;

public class NotSupportedException extends ApplicationException {

    private static final long serialVersionUID = 2013760461917493668L;

    public NotSupportedException() {
        super();
    }

    public NotSupportedException(String message) {
        super(message);
    }
    
    public NotSupportedException(String area, String message) {
        super(area + " : " + message);
    }
}
