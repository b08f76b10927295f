/* Stand-in for Java Web Start's javax.jnlp API (a host program this JDK lacks): outside Web Start no service is available. */
package javax.jnlp;

public final class ServiceManager {

	private ServiceManager() {
	}

	public static Object lookup(String name) throws UnavailableServiceException {
		throw new UnavailableServiceException("Not running under Java Web Start: " + name);
	}
}
