/* Stand-in for Java Web Start's javax.jnlp API (a host program this JDK lacks). */
package javax.jnlp;

public class UnavailableServiceException extends Exception {

	/**
	 * Only the message constructor is here; the javax.jnlp class also has a no-argument one.
	 */
	public UnavailableServiceException(String message) {
		super(message);
	}
}
