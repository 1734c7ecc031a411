/*
 * Builds a sparse vertex-by-vertex matrix for a triangle mesh in two phases. The constructor
 * counts how many entries each vertex row may receive, from that vertex's own triangles and from
 * the triangles across their edges, and then sizes the row's index and value vectors. init clears
 * those rows and, triangle by triangle, adds the three values from PuVectorGeom.ctg into diagonal
 * and off-diagonal slots found through getIndex. The counts are upper bounds, because a vertex
 * shared by several triangles is counted again for each one. init has to run on the same mesh that
 * was counted, and subclasses must call it themselves.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Stiffness matrix for a non-conforming finite element discretization
 * on a triangulated surface.
 */

public class PnStiffDiriNonConforming extends PnStiffMatrix {

/**
 * Generate stiffness matrix for 2D surface mesh.
 */ 
public PnStiffDiriNonConforming(PgElementSet geom) {
	// The parent constructor only sets the name here; its init is skipped because the runtime
	// class is not PnStiffMatrix, so rows are first sized below.
	super(geom);

	// Set sparse stiffness matrix size, determined by neighbour info.  	
	PiVector  [] el   = geom.getElements();
	PiVector  [] nbr = geom.getNeighbours();

	// Rows are indexed by vertex. m_noe keeps the element count, which init later compares with
	// the mesh together with m_iSize.
	setSize(geom.getNumVertices());
	m_noe= geom.getNumElements();
	// Counts are built up with ++ below, so every row has to start from zero.
	m_snoe.setConstant(0);

	// Count the entries per row from the vertices of each element
	// and of its neighbours; one more is added for the diagonal element.
	for (int f=0; f<m_noe; f++) {
		int n= 0;
		do {
			// Over n = 0, 1, 2 the local pairs (1,2), (2,0) and (0,1) are visited, so each corner
			// of triangle f is counted twice per triangle, once for each other corner it couples
			// with.
			m_snoe.m_data[el[f].m_data[(n+1)%3]]++;
			m_snoe.m_data[el[f].m_data[(n+2)%3]]++;
			// A negative neighbour entry marks an edge with no triangle beyond it, and nothing is
			// counted for it. Otherwise getOppVertexLocInd gives a local index in the neighbour,
			// and the neighbour's two other local vertices are counted in their own rows.
			if (nbr[f].getEntry((n+1)%3)>-1) { 
				int [] neb= el[nbr[f].getEntry((n+1)%3)].m_data;
				int opposite= geom.getOppVertexLocInd(f, (n+1)%3);
				m_snoe.m_data[neb[(opposite+1)%3]]++;	
				m_snoe.m_data[neb[(opposite+2)%3]]++;	
			}
			if (nbr[f].getEntry((n+2)%3)>-1) { 
				int [] neb= el[nbr[f].getEntry((n+2)%3)].m_data;
				int opposite= geom.getOppVertexLocInd(f, (n+2)%3);
				m_snoe.m_data[neb[(opposite+1)%3]]++;		
				m_snoe.m_data[neb[(opposite+2)%3]]++;		
			}
		} while (++n<3);	
	}

	// Only rows that received a count get the extra diagonal slot. For example, a vertex lying in
	// a single triangle that has no neighbours ends with 2 + 1 = 3.
	for (int i=0; i<m_iSize; i++)
		if (m_snoe.m_data[i]>0) m_snoe.m_data[i]++;


	// allocate stiffness matrix
	for (int i=0; i<m_iSize; i++) {
		// Rows of vertices that no element uses get no storage, and init skips them by the same
		// zero test. Rows that already have vectors are resized instead of replaced.
		if (m_snoe.m_data[i]>0) {
			if (m_sindx[i]==null) m_sindx[i]= new PiVector(m_snoe.m_data[i]);
			else m_sindx[i].setSize(m_snoe.m_data[i]);
			if (m_stiff[i]==null) m_stiff[i]= new PdVector(m_snoe.m_data[i]);
			else m_stiff[i].setSize(m_snoe.m_data[i]);
		}
	}
	// Assembly runs here only for this exact class; a subclass that still has to size its own data
	// must call init after its constructor finishes.
	if (this.getClass() == PnStiffDiriNonConforming.class)	init(geom);
}
	

/**
 * Update Stiffness for finite element method.
 */ 
public void init(PgElementSet geom) {
	super.init();
	// If the mesh no longer has the vertex or element count used for sizing, the method returns
	// after super.init() without assembling, because the row sizes no longer fit the mesh.
	if (!(geom.getNumVertices() == m_iSize && geom.getNumElements() == m_noe)) {
		return;
	}

	PdVector  [] vertex= geom.getVertices();
	PiVector  [] el    = geom.getElements();
	PiVector  [] nbr   = geom.getNeighbours();

	//  Initialize new stiffness matrix.
	for (int i=0; i<m_iSize; i++) {
		// Only rows with a positive count are touched, since rows with a zero count may have no
		// vectors.
		if (m_snoe.m_data[i]>0) {
			m_sindx[i].setConstant(-1);
			m_stiff[i].setConstant(0);
		}
	}
	int n;
	// hb0 and data0 share storage: ctg writes through data0, and hb0.maxAbs reads the same three
	// values.
	PdVector hb0= new PdVector(3);
	double [] data0= hb0.m_data;
	PdVector hb= new PdVector(3);
	double [] data= hb.m_data;
	int [] elj;
	// The flag limits the warning to one message per init call, naming the first triangle that has
	// a value above 10000 in magnitude.
	boolean warning= false;

	//Set up stiffness matrix element by element.
	// Nc= 0, Nl= 1,  Nq= 2
	int Nc= 0, Nl= 1, Nq= 2;

	// Selects the assembly variant; only Nc is active.
	int Nquick= Nc;

	// Every element is assembled on its own, and its terms are added onto rows that other elements
	// may also have written.
	for (int i=0; i<m_noe; i++) {
		//Work on an element.
		if (Nquick== Nc) {
			elj= el[i].m_data;
			// ctg fills data0[k] for local corner k. Below, the entry between two corners receives
			// minus the value of the third corner, and each diagonal receives the sum of the
			// values of the other two corners, so each triangle adds rows that sum to zero.
			// Example: data0 = {1, 2, 3} adds 5 to the diagonal of elj[0], -3 toward elj[1] and -2
			// toward elj[2].
			PuVectorGeom.ctg(data0, vertex[elj[0]], vertex[elj[1]], vertex[elj[2]]);
			if (!warning && hb0.maxAbs()>10000) {
				warning= true;
				PsDebug.warning("ctg out of range, first in elem = "+i);
			}
			// Terms are added rather than assigned, so a vertex in several triangles collects one
			// diagonal term from each, and an edge shared by two triangles gets off-diagonal terms
			// from both.
			m_stiff[elj[0]].m_data[getIndex(elj[0], elj[0])]+= data0[1]+data0[2];
			m_stiff[elj[1]].m_data[getIndex(elj[1], elj[1])]+= data0[0]+data0[2];
			m_stiff[elj[2]].m_data[getIndex(elj[2], elj[2])]+= data0[1]+data0[0];
			// Each off-diagonal term is written to both (a,b) and (b,a), which keeps the assembled
			// matrix symmetric.
			m_stiff[elj[0]].m_data[getIndex(elj[0], elj[1])]-= data0[2];
			m_stiff[elj[1]].m_data[getIndex(elj[1], elj[0])]-= data0[2];
			m_stiff[elj[1]].m_data[getIndex(elj[1], elj[2])]-= data0[0];
			m_stiff[elj[2]].m_data[getIndex(elj[2], elj[1])]-= data0[0];
			m_stiff[elj[2]].m_data[getIndex(elj[2], elj[0])]-= data0[1];
			m_stiff[elj[0]].m_data[getIndex(elj[0], elj[2])]-= data0[1];

		} else if (Nquick== Nq) {
			elj= el[i].m_data;
			PuVectorGeom.ctg(data0, vertex[elj[0]], vertex[elj[1]], vertex[elj[2]]);
			if (!warning && hb0.maxAbs()>10000) {
				warning= true;
				PsDebug.warning("ctg out of range, first in elem = "+i);
			}
			n= 0;
			do {
				if (nbr[i].getEntry(n)!=-1) {
					// Local contributing.
					double hhh= data0[(n+1)%3]+ data0[(n+2)%3];
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elj[n%3])]+=  hhh* hhh;
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elj[(n+1)%3])]-= hhh* data0[(n+2)%3];
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elj[(n+2)%3])]-= hhh* data0[(n+1)%3];

					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elj[n%3])]-= hhh* data0[(n+2)%3];
					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elj[(n+1)%3])]+= data0[(n+2)%3]* data0[(n+2)%3];
					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elj[(n+2)%3])]+= data0[(n+2)%3]* data0[(n+1)%3];

					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elj[n%3])]-= hhh* data0[(n+1)%3];
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elj[(n+1)%3])]+= data0[(n+1)%3]* data0[(n+2)%3];
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elj[(n+2)%3])]+= data0[(n+1)%3]* data0[(n+1)%3];


					// Contributions coupling with the neighbour across edge n.
					int [] elk= el[nbr[i].getEntry(n)].m_data;
					int opposite= geom.getOppVertexLocInd(i, n);
					PuVectorGeom.ctg(data,vertex[elk[(opposite)%3]], vertex[elk[(opposite+1)%3]],vertex[elk[(opposite+2)%3]]);
					if (!warning && hb.maxAbs()>10000) {
						warning= true;
						PsDebug.warning("ctg out of range, first in elem = "+i);
					}
					double hh= data[1]+data[2];
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elk[opposite%3])]+= hhh* hh;
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elk[(opposite+1)%3])]-= .5 * hhh* data[2];
					m_stiff[elk[(opposite+1)%3]].m_data[getIndex(elk[(opposite+1)%3], elj[n%3])]-= .5 * hhh* data[2];
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elk[(opposite+2)%3])]-= .5 * hhh* data[1];
					m_stiff[elk[(opposite+2)%3]].m_data[getIndex(elk[(opposite+2)%3], elj[n%3])]-= .5 * hhh* data[1];

					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elk[opposite%3])] -= .5 * hh* data0[(n+2)%3];
					m_stiff[elk[opposite%3]].m_data[getIndex(elk[opposite%3], elj[(n+1)%3])]-= .5 * hh* data0[(n+2)%3]; 
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elk[opposite%3])] -= .5 * hh* data0[(n+1)%3];
					m_stiff[elk[opposite%3]].m_data[getIndex(elk[opposite%3], elj[(n+2)%3])]-= .5 * hh* data0[(n+1)%3]; 

					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elk[(opposite+1)%3])] += .5 * data0[(n+2)%3]* data[2];
					m_stiff[elk[(opposite+1)%3]].m_data[getIndex(elk[(opposite+1)%3], elj[(n+1)%3])] += .5 * data0[(n+2)%3]* data[2];
					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elk[(opposite+2)%3])] += .5 * data0[(n+2)%3]* data[1];
					m_stiff[elk[(opposite+2)%3]].m_data[getIndex(elk[(opposite+2)%3], elj[(n+1)%3])] += .5 * data0[(n+2)%3]* data[1];
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elk[(opposite+1)%3])] += .5 * data0[(n+1)%3]* data[2];
					m_stiff[elk[(opposite+1)%3]].m_data[getIndex(elk[(opposite+1)%3], elj[(n+2)%3])] += .5 * data0[(n+1)%3]* data[2];
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elk[(opposite+2)%3])] += .5 * data0[(n+1)%3]* data[1];
					m_stiff[elk[(opposite+2)%3]].m_data[getIndex(elk[(opposite+2)%3], elj[(n+2)%3])] += .5 * data0[(n+1)%3]* data[1];
				}
			} while (++n<3);

		} else if (Nquick== Nl) {
			elj= el[i].m_data;
			PuVectorGeom.ctg(data0, vertex[elj[0]], vertex[elj[1]], vertex[elj[2]]);
			if (!warning && hb0.maxAbs()>10000) {
				warning= true;
				PsDebug.warning("ctg out of range, first in elem = "+i);
			}
			n= 0;
			do {
				if (nbr[i].getEntry(n)!=-1) {
					// Local contributing.
					double hhh= data0[(n+1)%3]+ data0[(n+2)%3];
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elj[n%3])]+=  hhh* hhh;
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elj[(n+1)%3])]-= hhh* data0[(n+2)%3];
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elj[(n+2)%3])]-= hhh* data0[(n+1)%3];

					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elj[n%3])]-= hhh* data0[(n+2)%3];
					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elj[(n+1)%3])]+= data0[(n+2)%3]* data0[(n+2)%3];
					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elj[(n+2)%3])]+= data0[(n+2)%3]* data0[(n+1)%3];

					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elj[n%3])]-= hhh* data0[(n+1)%3];
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elj[(n+1)%3])]+= data0[(n+1)%3]* data0[(n+2)%3];
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elj[(n+2)%3])]+= data0[(n+1)%3]* data0[(n+1)%3];


					// Contributions coupling with the neighbour across edge n.
					int [] elk= el[nbr[i].getEntry(n)].m_data;
					int opposite= geom.getOppVertexLocInd(i, n);
					PuVectorGeom.ctg(data,vertex[elk[(opposite)%3]], vertex[elk[(opposite+1)%3]],vertex[elk[(opposite+2)%3]]);
					if (!warning && hb.maxAbs()>10000) {
						warning= true;
						PsDebug.warning("ctg out of range, first in elem = "+i);
					}
					double hh= data[1]+data[2];
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elk[opposite%3])]+= hhh* hh;
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elk[(opposite+1)%3])]-= .5 * hhh* data[2];
					m_stiff[elk[(opposite+1)%3]].m_data[getIndex(elk[(opposite+1)%3], elj[n%3])]-= .5 * hhh* data[2];
					m_stiff[elj[n%3]].m_data[getIndex(elj[n%3], elk[(opposite+2)%3])]-= .5 * hhh* data[1];
					m_stiff[elk[(opposite+2)%3]].m_data[getIndex(elk[(opposite+2)%3], elj[n%3])]-= .5 * hhh* data[1];

					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elk[opposite%3])] -= .5 * hh* data0[(n+2)%3];
					m_stiff[elk[opposite%3]].m_data[getIndex(elk[opposite%3], elj[(n+1)%3])]-= .5 * hh* data0[(n+2)%3]; 
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elk[opposite%3])] -= .5 * hh* data0[(n+1)%3];
					m_stiff[elk[opposite%3]].m_data[getIndex(elk[opposite%3], elj[(n+2)%3])]-= .5 * hh* data0[(n+1)%3]; 

					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elk[(opposite+1)%3])] += .5 * data0[(n+2)%3]* data[2];
					m_stiff[elk[(opposite+1)%3]].m_data[getIndex(elk[(opposite+1)%3], elj[(n+1)%3])] += .5 * data0[(n+2)%3]* data[2];
					m_stiff[elj[(n+1)%3]].m_data[getIndex(elj[(n+1)%3], elk[(opposite+2)%3])] += .5 * data0[(n+2)%3]* data[1];
					m_stiff[elk[(opposite+2)%3]].m_data[getIndex(elk[(opposite+2)%3], elj[(n+1)%3])] += .5 * data0[(n+2)%3]* data[1];
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elk[(opposite+1)%3])] += .5 * data0[(n+1)%3]* data[2];
					m_stiff[elk[(opposite+1)%3]].m_data[getIndex(elk[(opposite+1)%3], elj[(n+2)%3])] += .5 * data0[(n+1)%3]* data[2];
					m_stiff[elj[(n+2)%3]].m_data[getIndex(elj[(n+2)%3], elk[(opposite+2)%3])] += .5 * data0[(n+1)%3]* data[1];
					m_stiff[elk[(opposite+2)%3]].m_data[getIndex(elk[(opposite+2)%3], elj[(n+2)%3])] += .5 * data0[(n+1)%3]* data[1];
				}
			} while (++n<3);
		}
	}
}
	


}
