/*
 * Assembles a sparse, symmetric stiffness matrix with one row per mesh vertex from per-element
 * cotangent weights. The constructor counts each vertex's neighbours to size its index and value
 * rows. init then clears those rows and adds each triangle's weights into slots found through
 * getIndex. The constructor runs init only for this exact class.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class PnStiffDiriConforming extends PnStiffMatrix {

	public PnStiffDiriConforming(PgElementSet geom) {
		super(geom);

		// get elements and neighbours.
		PiVector[] elems = geom.getElements();
		PiVector[] neighs = geom.getNeighbours();

		// init size to no of vertices.
		setSize(geom.getNumVertices());
		m_noe = geom.getNumElements();

		// prepare uEntries.
		PiVector uentries = m_snoe;
		uentries.setConstant(0);

		// count all Entries.
		for (int i = 0; i < m_noe; i++) {
			int size = elems[i].getSize();
			for (int j = 0; j < size; j++) {
				// Each shared edge is seen from both of its elements. Counting it only from the
				// lower-indexed one, or when no neighbour exists (negative index), counts it once.
				// Edge j joins the corners after j, so with size 3, j=0 adds to corners 1 and 2.
				if (neighs[i].m_data[j] < 0 || neighs[i].m_data[j] > i) {
					m_snoe.m_data[((elems[i]).m_data[(j + 1) % size])]++;
					m_snoe.m_data[((elems[i]).m_data[(j + 2) % size])]++;
				}
			}
		}

		// add diagonal entries.
		for (int i = 0; i < m_iSize; i++)
			if (m_snoe.m_data[i] > 0)
				m_snoe.m_data[i]++;

		// create Entries.
		for (int i = 0; i < m_iSize; i++) {
			// Only vertices that lie on some counted edge get a row. Other vertices keep no
			// storage.
			if (m_snoe.m_data[i] > 0) {
				if (m_sindx[i] == null)
					m_sindx[i] = new PiVector(m_snoe.m_data[i]);
				else
					m_sindx[i].setSize(m_snoe.m_data[i]);
				if (m_stiff[i] == null)
					m_stiff[i] = new PdVector(m_snoe.m_data[i]);
				else
					m_stiff[i].setSize(m_snoe.m_data[i]);
			}
		}

		// Initialise only if this object is exactly of this class, not a subclass.
		if (getClass() == PnStiffDiriConforming.class) {
			init(geom);
		}
	}

	public void init(PgElementSet geom) {
		super.init();

		// TEST, das geom das richtige ist.
		if (geom.getNumVertices() != m_iSize || geom.getNumElements() != m_noe)
			return;

		// get elements and vertices.
		PdVector vertices[] = geom.getVertices();
		PiVector elems[] = geom.getElements();

		// Resetting indices to -1 and values to zero lets a repeated init build the matrix from
		// scratch.
		for (int i = 0; i < m_iSize; i++) {
			if (m_snoe.m_data[i] > 0) {
				m_sindx[i].setConstant(-1);
				m_stiff[i].setConstant(0.0);
			}
		}

		PdVector four2 = new PdVector(3); // three ctg temp in it.
		double four[] = four2.m_data;
		int error = 0;

		for (int i = 0; i < m_noe; i++) {
			int eles[] = (elems[i]).m_data;

			PuVectorGeom.ctg(four, vertices[eles[0]], vertices[eles[1]],
					vertices[eles[2]]);
			// Because error stays 1, only the first element whose values exceed 10000 in magnitude
			// is reported and replaced.
			if (error == 0 && four2.maxAbs() > 10000.0) {
				error = 1;
				PsDebug.warning("ctg out of range, first in elem = " + i
						+ "\n\tctg = [" + four[0] + ", " + four[1] + ", "
						+ four[2] + "]");
				four2.setConstant(0.577);
			}
			four2.multScalar(0.25);

			// Each row's contributions sum to zero. Row 0 gets four[1]+four[2] on the diagonal and
			// -four[2], -four[1] toward corners 1 and 2.
			m_stiff[(eles[0])].m_data[(getIndex(eles[0], eles[0]))] += four[1]
					+ four[2];
			m_stiff[(eles[1])].m_data[(getIndex(eles[1], eles[1]))] += four[0]
					+ four[2];
			m_stiff[(eles[2])].m_data[(getIndex(eles[2], eles[2]))] += four[1]
					+ four[0];

			m_stiff[eles[0]].m_data[getIndex(eles[0], eles[1])] -= four[2];
			m_stiff[eles[1]].m_data[getIndex(eles[1], eles[0])] -= four[2];
			m_stiff[eles[1]].m_data[getIndex(eles[1], eles[2])] -= four[0];
			m_stiff[eles[2]].m_data[getIndex(eles[2], eles[1])] -= four[0];
			m_stiff[eles[2]].m_data[getIndex(eles[2], eles[0])] -= four[1];
			m_stiff[eles[0]].m_data[getIndex(eles[0], eles[2])] -= four[1];
		}
	}
}
