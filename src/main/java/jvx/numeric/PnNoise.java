package jvx.numeric;

/**
 * Value noise in the plane: pseudo random values in [0,255] at the integer lattice points,
 * blended smoothly (cubic fade) in between. Values for a pixel rectangle can be computed once
 * and read back by pixel.
 */
public class PnNoise {

	/** Size of the permutation table, a power of two. */
	private static final int SIZE = 256;
	/** Permutation table, doubled to avoid index wrapping. */
	private final int[] m_perm = new int[2*SIZE];
	/** Lattice values in [0,255]. */
	private final float[] m_value = new float[SIZE];

	/** Precomputed noise of a pixel rectangle. */
	private int[] m_pre;
	private int m_preX0, m_preY0, m_preWidth, m_preHeight;

	public PnNoise() {
		this(1);
	}

	/** Noise with the given seed; the same seed gives the same noise. */
	public PnNoise(long seed) {
		java.util.Random rand = new java.util.Random(seed);
		for (int i = 0; i < SIZE; i++) {
			m_perm[i] = i;
			m_value[i] = 255.f*rand.nextFloat();
		}
		// The shuffle draws from the same generator after the values, so the noise depends only on
		// the seed and on the order of these draws.
		for (int i = SIZE-1; i > 0; i--) {
			int j = rand.nextInt(i+1);
			int t = m_perm[i]; m_perm[i] = m_perm[j]; m_perm[j] = t;
		}
		// With the doubled table, a first lookup of up to 255 plus a second index of up to 255
		// stays below 512 without wrapping.
		for (int i = 0; i < SIZE; i++)
			m_perm[SIZE+i] = m_perm[i];
	}

	private float lattice(int ix, int iy) {
		// Because SIZE is a power of two, the mask wraps any int into 0..255, negatives too: -1 &
		// 255 = 255. The noise therefore repeats every 256 units.
		return m_value[m_perm[m_perm[ix & (SIZE-1)] + (iy & (SIZE-1))]];
	}

	private static float fade(float t) {
		// The fade is 0 at 0 and 1 at 1, has zero slope at both ends, and gives fade(0.5) = 0.5.
		return t*t*(3.f-2.f*t);
	}

	/** Noise value in [0,255] at (x,y). */
	public float intNoise(float x, float y) {
		// floor rather than a cast, so negative coordinates round down: x = -0.3 gives ix = -1 and
		// a fraction of 0.7.
		int ix = (int)Math.floor(x);
		int iy = (int)Math.floor(y);
		float fx = fade(x-ix);
		float fy = fade(y-iy);
		float v00 = lattice(ix, iy), v10 = lattice(ix+1, iy);
		float v01 = lattice(ix, iy+1), v11 = lattice(ix+1, iy+1);
		float a = v00+fx*(v10-v00);
		float b = v01+fx*(v11-v01);
		return a+fy*(b-a);
	}

	/**
	 * Compute the noise of the pixels x0..x1, y0..y1 (inclusive), sampled at coarseness*pixel.
	 */
	public void preComputeNoise(float coarseness, int x0, int y0, int x1, int y1) {
		m_preX0 = x0;
		m_preY0 = y0;
		// An empty or reversed range gives width 0. Then nothing is stored and getPreComputedNoise
		// returns 0.
		m_preWidth = Math.max(0, x1-x0+1);
		m_preHeight = Math.max(0, y1-y0+1);
		if (m_pre == null || m_pre.length != m_preWidth*m_preHeight)
			m_pre = new int[m_preWidth*m_preHeight];
		for (int y = 0; y < m_preHeight; y++)
			for (int x = 0; x < m_preWidth; x++)
				m_pre[y*m_preWidth+x] = (int)intNoise(coarseness*(x0+x), coarseness*(y0+y));
	}

	/**
	 * Precomputed noise of pixel (x,y); pixels outside the precomputed rectangle are clamped to
	 * its border. Returns 0 if nothing was precomputed.
	 */
	public int getPreComputedNoise(int x, int y) {
		if (m_pre == null || m_pre.length == 0)
			return 0;
		// Clamping: with x0=10 and width 5, x=3 reads index 0 and x=20 reads index 4.
		int ix = Math.min(Math.max(x-m_preX0, 0), m_preWidth-1);
		int iy = Math.min(Math.max(y-m_preY0, 0), m_preHeight-1);
		return m_pre[iy*m_preWidth+ix];
	}
}
