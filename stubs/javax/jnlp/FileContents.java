/* Stand-in for the Java Web Start API (javax.jnlp), whose host is not here: every service is unavailable, so callers take their local paths. */
package javax.jnlp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileContents {
	String getName() throws IOException;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream(boolean overwrite) throws IOException;
}
