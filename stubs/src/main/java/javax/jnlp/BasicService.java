/* Stand-in for Java Web Start's javax.jnlp API (a host program this JDK lacks). */
package javax.jnlp;

import java.net.URL;

public interface BasicService {

	URL getCodeBase();

	boolean showDocument(URL url);
}
