package DisplayEQ;

/** The size of a drawn equation: offset is how far it reaches below the baseline. */
public class info {
	/**
	 * Pixels. height covers the whole equation, including the offset below the baseline.
	 */
	public int width, height, offset;

	public info(int width, int height, int offset) {
		this.width = width;
		this.height = height;
		this.offset = offset;
	}
}
