/* Stand-in for the Java Web Start API (javax.jnlp), whose host is not here: every service is unavailable, so callers take their local paths. */
package javax.jnlp;

import java.io.IOException;
import java.net.URL;

public interface PersistenceService {
	int CACHED = 0;

	int DIRTY = 2;

	long create(URL url, long maxSize) throws IOException;

	void delete(URL url) throws IOException;

	FileContents get(URL url) throws IOException;

	void setTag(URL url, int tag) throws IOException;
}
