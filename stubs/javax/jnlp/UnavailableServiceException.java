/* Stand-in for the Java Web Start API (javax.jnlp), whose host is not here: every service is unavailable, so callers take their local paths. */
package javax.jnlp;

public class UnavailableServiceException extends Exception {
	public UnavailableServiceException(String message) {
		super(message);
	}
}
