package jvx.numeric;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Square sparse matrix stored by rows. Row i holds m_snoe.m_data[i] entries; entry k of row i
 * lies in column m_sindx[i].m_data[k] and has value m_stiff[i].m_data[k]. A column index of -1
 * marks a free slot, which getIndex claims when a new column is entered.
 * Vectors multiplied with the matrix may hold dim components per row, stored consecutively.
 */
public class PnSparseMatrix extends PsObject {

	/** Number of rows (and columns). */
	public int m_iSize;
	/** Column indices of the entries of each row. */
	public PiVector[] m_sindx;
	/** Number of entries of each row. */
	public PiVector m_snoe;
	/** Values of the entries of each row. */
	public PdVector[] m_stiff;

	public PnSparseMatrix() {
		super();
		m_snoe = new PiVector(0);
		m_sindx = new PiVector[0];
		m_stiff = new PdVector[0];
		// init runs here only for this exact class, so a subclass can call init once its own
		// fields are set.
		if (getClass() == PnSparseMatrix.class)
			init();
	}

	public void init() {
		super.init();
	}

	/**
	 * Set the number of rows. Existing rows are kept, new rows are left unallocated with no
	 * entries.
	 */
	public void setSize(int size) {
		if (size < 0) {
			PsDebug.warning("negative size = "+size);
			return;
		}
		// Shrinking drops the rows beyond size. New rows have null index and value vectors, which
		// must be allocated before any access with a nonzero entry count.
		if (size != m_sindx.length) {
			PiVector[] sindx = new PiVector[size];
			PdVector[] stiff = new PdVector[size];
			int n = Math.min(size, m_sindx.length);
			System.arraycopy(m_sindx, 0, sindx, 0, n);
			System.arraycopy(m_stiff, 0, stiff, 0, n);
			m_sindx = sindx;
			m_stiff = stiff;
		}
		m_snoe.setSize(size);
		m_iSize = size;
	}

	/** Number of rows. */
	public int getNumRows() {
		return m_iSize;
	}

	/** Number of entries of row i. */
	public int getNumEntries(int i) {
		return m_snoe.m_data[i];
	}

	/** Values of the entries of row i. */
	public PdVector getEntries(int i) {
		return m_stiff[i];
	}

	/** Column index of entry k of row i, -1 if the slot is free. */
	public int getColIndex(int i, int k) {
		return m_sindx[i].m_data[k];
	}

	/**
	 * Position of column j in row i. If the column is not yet entered, the first free slot of the
	 * row is assigned to it.
	 * @return position in the row, or -1 if the row holds no such column and has no free slot.
	 */
	public int getIndex(int i, int j) {
		// Row i must be allocated. m_snoe counts slots, including free ones.
		int[] ind = m_sindx[i].m_data;
		int num = m_snoe.m_data[i];
		// The scan stops at the first free slot, so free slots must follow all used ones.
		// Otherwise a column entered after a free slot would be entered twice.
		for (int k = 0; k < num; k++) {
			if (ind[k] == j)
				return k;
			if (ind[k] < 0) {
				ind[k] = j;
				return k;
			}
		}
		// Callers must check for -1 before indexing the row.
		PsDebug.warning("row "+i+" has no slot for column "+j);
		return -1;
	}

	/**
	 * Compute res = A*x where x and res hold dim components per row.
	 * @param res result vector, allocated if null or resized if of wrong size.
	 * @return res
	 */
	public static PdVector rightMultVector(PnSparseMatrix A, PdVector x, PdVector res, int dim) {
		int size = A.m_iSize*dim;
		if (res == null)
			res = new PdVector(size);
		else if (res.getSize() != size)
			res.setSize(size);
		// The result is written row by row while x is still being read, so an in-place product
		// goes through a temporary.
		if (res == x) {
			PdVector tmp = rightMultVector(A, x, null, dim);
			res.copyArray(tmp);
			return res;
		}
		double[] r = res.m_data;
		double[] v = x.m_data;
		for (int i = 0; i < A.m_iSize; i++) {
			int num = A.m_snoe.m_data[i];
			for (int k = 0; k < dim; k++)
				r[dim*i+k] = 0.;
			if (num == 0)
				continue;
			int[] col = A.m_sindx[i].m_data;
			double[] val = A.m_stiff[i].m_data;
			for (int e = 0; e < num; e++) {
				int j = col[e];
				if (j < 0)
					continue;
				for (int k = 0; k < dim; k++)
					r[dim*i+k] += val[e]*v[dim*j+k];
			}
		}
		return res;
	}

	/**
	 * Compute res = A^T*x where x and res hold dim components per row.
	 * @param res result vector, allocated if null or resized if of wrong size.
	 * @return res
	 */
	public static PdVector leftMultVector(PnSparseMatrix A, PdVector x, PdVector res, int dim) {
		int size = A.m_iSize*dim;
		if (res == null)
			res = new PdVector(size);
		else if (res.getSize() != size)
			res.setSize(size);
		if (res == x) {
			PdVector tmp = leftMultVector(A, x, null, dim);
			res.copyArray(tmp);
			return res;
		}
		// The transpose scatters into row j, so the whole result is cleared first instead of row
		// by row.
		res.setConstant(0.);
		double[] r = res.m_data;
		double[] v = x.m_data;
		for (int i = 0; i < A.m_iSize; i++) {
			int num = A.m_snoe.m_data[i];
			if (num == 0)
				continue;
			int[] col = A.m_sindx[i].m_data;
			double[] val = A.m_stiff[i].m_data;
			for (int e = 0; e < num; e++) {
				int j = col[e];
				if (j < 0)
					continue;
				for (int k = 0; k < dim; k++)
					r[dim*j+k] += val[e]*v[dim*i+k];
			}
		}
		return res;
	}
}
