package android.common.exception;

/**
 * Unchecked; the two-argument forms join area and message, e.g. ("A", "b") gives "A : b".
 */
public class ApplicationException extends RuntimeException {

	/**
	 * This is fixed so that serialized forms stay compatible between builds of the class.
	 */
	private static final long serialVersionUID = -3408236527718305614L;

	public ApplicationException() {
		super();
	}

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String area, String message) {
		// A null area or message shows as "null" in the joined text.
		super(area + " : " + message);
	}

	public ApplicationException(String area, String message, Throwable cause) {
		super(area + " : " + message, cause);
	}
}
