/* Stand-in for the Java Web Start API (javax.jnlp), whose host is not here: every service is unavailable, so callers take their local paths. */
package javax.jnlp;

import java.awt.datatransfer.Transferable;

public interface ClipboardService {
	Transferable getContents();

	void setContents(Transferable contents);
}
