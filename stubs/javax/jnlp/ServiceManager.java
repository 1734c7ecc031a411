/* Stand-in for the Java Web Start API (javax.jnlp), whose host is not here: every service is unavailable, so callers take their local paths. */
package javax.jnlp;

public final class ServiceManager {
	private ServiceManager() {
	}

	/** No Web Start host runs this program, so no service is ever available. */
	public static Object lookup(String name) throws UnavailableServiceException {
		throw new UnavailableServiceException(name);
	}
}
