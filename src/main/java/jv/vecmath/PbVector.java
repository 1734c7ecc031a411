package jv.vecmath;

/**
 * Storage for a vector with arbitrary number of booleans.
 */
public class PbVector extends P_Vector {
	/** Entries of vector. */
	public boolean m_data[];

	/** Construct vector of given size, all entries false. */
	public PbVector(int size) {
		m_data = new boolean[size];
	}
	/** Get number of entries. */
	public int getSize() {
		// A null data array counts as size zero.
		return m_data == null ? 0 : m_data.length;
	}
}
