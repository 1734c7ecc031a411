package jvx.numeric;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** 
 * This class computes and stores the stiffness matrix of a triangulation.
 * It implements the Spring model (Laplace operator).
 */
public class PnStiffSpring extends PnStiffMatrix {

	/**
	 * Constructor gets triangulation.
	 * @param geom is source in which matrices are based.
	 */
	public PnStiffSpring(PgElementSet geom) {
		// The superclass constructor runs first, so m_snoe, m_sindx and m_stiff exist before they
		// are sized here.
		super(geom);
		PiVector vec[] = geom.getElements();
		PiVector neigh[] = geom.getNeighbours();
		this.setSize(geom.getNumVertices());

		// set up data storage
		m_noe = geom.getNumElements();
		// count edges adjacent to each vertex, each edge counted once
		m_snoe.setConstant(0);
		for (int i = 0; i < m_noe; i++) {
			int s_noe = vec[i].getSize();
			for (int j = 0; j < s_noe; j++) {
				// An edge is counted only from the element with the smaller index, or from the
				// only element on a boundary, so a shared edge adds to its two vertices once
				// rather than twice.
				if (neigh[i].m_data[j] < 0 || neigh[i].m_data[j] > i) {
					// Edge j lies opposite vertex j, so its endpoints are the next two corners; in
					// triangle (a,b,c) edge 0 joins b and c.
					m_snoe.m_data[vec[i].m_data[(j + 1) % s_noe]]++;
					m_snoe.m_data[vec[i].m_data[(j + 2) % s_noe]]++;
				};
			}
		};
		// set row size, including the diagonal entry
		for (int i = 0; i < m_iSize; i++) {
			// One extra slot holds the diagonal entry; isolated vertices stay at zero and get no
			// row storage.
			if (m_snoe.m_data[i] > 0) m_snoe.m_data[i]++;
		}

		// set dimension of vector
		for (int i = 0; i < m_iSize; i++) {
			if (m_snoe.m_data[i] > 0) {
				m_sindx[i] = new PiVector(m_snoe.m_data[i]);
				m_stiff[i] = new PdVector(m_snoe.m_data[i]);
			}
		}

		// Only an exact PnStiffSpring fills the matrix here, so a subclass can finish its own
		// setup before it calls init.
		if (getClass() == (pnStiffSpringClass != null ? pnStiffSpringClass : (pnStiffSpringClass = loadClass("jvx.numeric.PnStiffSpring"))))
			init(geom);
	}
	/**
	 *  Class loader for creating dynamic objects.
	 */
	private static Class loadClass(String name) {
	  try { return Class.forName(name); }
	  catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
	private static Class pnStiffSpringClass;
	
	/**
	 * Initialization. This function computes the values for the stiffness matrix.
	 * This routine uses the Spring model of the Laplace operator.
	 * @param geom is source in which matrices are based.
	 */
	public void init(PgElementSet geom) {

		// Values are rebuilt only if the geometry still has the vertex and element counts used to
		// size the rows; otherwise the rows are left as they were.
		super.init();
		// check validity of geometry
		if (geom.getNumVertices() != m_iSize
			|| geom.getNumElements() != m_noe)
			return;

		PiVector vec[] = geom.getElements();
		PiVector neigh[] = geom.getNeighbours();

		int indx[] = null;
		int ip, jp, i, j, nov;

		for (i = 0; i < m_iSize; i++) {
			if (m_snoe.m_data[i] > 0) {
				m_sindx[i].setConstant(-1);
				m_stiff[i].setConstant(0.0);
			}
		}

		for (i = 0; i < m_noe; i++) {
			indx = vec[i].m_data;
			geom.getAreaOfElement(i);
			// uniform spring weight for every edge
			double holdCot = 1.0;
			int s_noe = indx.length;

			for (j = 0; j < s_noe; j++) {

				jp = (j + 1) % s_noe;
				nov = (j + 2) % s_noe;
				ip = indx[jp];
				nov = indx[nov];

				// The same one-sided test as the constructor, so each edge adds weight 1 once: +1
				// to both diagonals and -1 to both off-diagonals, keeping every row sum at zero.
				if (neigh[i].m_data[j] < 0 || neigh[i].m_data[j] > i) {
					m_stiff[ip].m_data[getIndex(ip, ip)] += 1.0 * holdCot;
					m_stiff[ip].m_data[getIndex(ip, nov)] -= 1.0 * holdCot;
					m_stiff[nov].m_data[getIndex(nov, ip)] -= 1.0 * holdCot;
					m_stiff[nov].m_data[getIndex(nov, nov)] += 1.0 * holdCot;
				};

			};
		};
	};

}
