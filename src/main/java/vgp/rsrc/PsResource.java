package vgp.rsrc;

/**
 * Resource class of the vgp archive. jv.object.PsConfig.hasArchive counts the archive as present
 * when this class loads. Its messages are merged by jv.object.PsResource as fallback for keys
 * that no message bundle holds.
 */
public class PsResource extends jv.object.PsResource {

	/** Fallback messages as ordered pairs of key and string. */
	private static final String m_messages[] = {
	};

	/**
	 * The array holds key and string in alternating order, so its length must stay even. An empty
	 * array adds no fallback.
	 */
	public String[] getMessages() {
		return m_messages;
	}
}
