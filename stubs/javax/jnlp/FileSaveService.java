/* Stand-in for the Java Web Start API (javax.jnlp), whose host is not here: every service is unavailable, so callers take their local paths. */
package javax.jnlp;

import java.io.IOException;
import java.io.InputStream;

public interface FileSaveService {
	FileContents saveFileDialog(String pathHint, String[] extensions, InputStream stream, String name) throws IOException;
}
