/*
 * Refines and coarsens a single polygon or a polygon set with four schemes: Chaikin corner
 * cutting, a four-point interpolating rule, a longer-mask DFH rule and plain midpoint insertion,
 * and it can replay these steps on demand. setGeometry stores the input, a cloned control copy and
 * an empty step list; addSequenceEntry appends a step code or cancels it against an inverse last
 * step. When the control copy reports a change, update copies it into m_geom and sequenceRefine
 * reapplies every recorded step in order. The static step methods work in place: the
 * single-polygon versions rebuild whole vertex, normal and color arrays, while the set versions
 * append new vertices after the existing ones and build new index lists. Where old vertices fall
 * out of use, the set versions tag them with 2 and call removeMarkedVertices. setGeometry has to
 * run before showControlGrid, reset or update, since those read the control copy and
 * m_bSinglePolygon.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 *  Workshop to refine and coarsen polygons and polygon sets
 *  with different subdivision schemes.
 */
public class PwRefinePolygon extends PjWorkshop {

	/**
	 *  Flag whether the geometry is a single polygon or a polygon set.
	 */
	protected boolean	m_bSinglePolygon;

	/**
	 *  Control polygon if m_geom is a polygon.
	 */
	protected PgPolygon m_controlPolygon;

	/**
	 *  Control polygon set if m_geom is a polygon set.
	 */
	protected PgPolygonSet m_controlPolygonSet;

	/**
	 *  History of refinement steps performed in the current session.
	 *	Each entry in this array indicates a refinement method.
	 */
	protected PiVector		m_refinementSequence = new PiVector();

	/**
	 *  Flag to indicate whether to show current control grid.
	 */
	protected boolean	    m_bShowControl = false;


	////////////////////////////
	// Constants and Variables
	////////////////////////////

	/**
	 *  Constants indicating different refinement methods.
	 */
	static public final int REFINE_DLG = 0;
	/**
	 * Each coarsening code is its refinement partner's code plus one; addSequenceEntry and
	 * sequenceRefine compare against the named constants one by one, so a new code needs branches
	 * in both.
	 */
	static public final int COARSEN_DLG = 1;
	static public final int REFINE_CHAIKIN = 2;
	static public final int COARSEN_CHAIKIN = 3;
	static public final int REFINE_LINEAR = 4;
	static public final int COARSEN_LINEAR = 5;
	static public final int REFINE_DFH = 6;
	static public final int COARSEN_DFH = 7;


	/**
	 *  Create the workshop; subclasses call init() themselves.
	 */
	public PwRefinePolygon() {
		// The title text is looked up in PsConfig's message table by number.
		super(PsConfig.getMessage(48012));
		// Comparing the exact class, not instanceof, keeps init from running here when a subclass
		// is built, so the subclass can set up its own fields first and then call init once.
		if (getClass() == PwRefinePolygon.class)
			init();
	}


	/////////////////////////////////////////////////////////////////////////
	// Workshop functions
	/////////////////////////////////////////////////////////////////////////

	/** 
	 *  When workshop is terminated also control polygon should no longer be 
	 *  drawn and listener must be removed from it.
	 */
	public void close () {
		// Remove control polygon from viewer.
		showControlGrid(false);

		// The control grid is hidden before the base close, so the control copy is taken off the
		// display and this workshop is unregistered as its listener while both are still in place.
		super.close();
	}


	/**
	 *  Reset all settings and data to original values.
	 */
	public void reset() {
		// The base reset runs first; then the control copy is refilled from m_geomSave, the step
		// list is emptied and m_geom gets the saved data too, so control, steps and result all
		// start again from the same state.
		super.reset();

		// m_bSinglePolygon, set by whichever setGeometry overload ran last, decides which of the
		// two control copies is refilled.
		if (m_bSinglePolygon) {
			// Copy geometry data also to control polygon.
			m_controlPolygon.copy(m_geomSave);
			m_controlPolygon.setName(PsConfig.getMessage(45043)+" "+m_geomSave.getName());
			m_controlPolygon.update(m_controlPolygon);
		} else {
			// Copy geometry data also to control polygon.
			m_controlPolygonSet.copy(m_geomSave);
			m_controlPolygonSet.setName(PsConfig.getMessage(45044)+" "+m_geomSave.getName());
			m_controlPolygonSet.update(m_controlPolygonSet);
		}
		// Empty refinement sequence.
		m_refinementSequence = new PiVector();

		// Set geometry data.
		m_geom.copy(m_geomSave);
		// Indicate that geometry has changed.
		update(this);
	}



	/////////////////////////////////////////////////////////////////////////
	// Subdivision functions
	/////////////////////////////////////////////////////////////////////////

	/**
	 *	Coarsen a polygon by inverting one step of Chaikin's corner cutting.
	 */
	public static void coarsenChaikin(PgPolygon polygon) {
		// Ratio by which previous point is cut away.
		// MUST be smaller than 0.5.
		double cutAway = 0.25;
		// cutAway = 0.25 is the same ratio refineChaikin uses, so the formulas below undo exactly
		// one of its steps; keepAlive = 0.75 is its complement.
		double keepAlive = 1.-cutAway;

		// Derived settings.
		double a = (1.-cutAway)/ ((1.-cutAway)*(1.-cutAway)-cutAway*cutAway);
		// a and b solve the two equations of one cut edge: with q = 0.75*P + 0.25*Q and r = 0.25*P
		// + 0.75*Q, P = a*q + b*r, and for cutAway 0.25 this gives a = 0.75/0.5 = 1.5 and b =
		// -0.25/0.5 = -0.5.
		double b =    -cutAway/ ((1.-cutAway)*(1.-cutAway)-cutAway*cutAway);
		// c and d give the edge's other end from the recovered P and r: Q = (r - 0.25*P)/0.75, so
		// c = -1/3 and d = 4/3.
		double c =    -cutAway/ ((1.-cutAway));
		double d = 1./ ((1.-cutAway));

		// Allocate data, get mesh size.
		PdVector[] vert;
		// Allocate and fill polygon mesh.
		int m_numVertices = polygon.getNumVertices();
		// A polygon with fewer than two vertices has nothing to coarsen and is left unchanged.
		if (m_numVertices < 2) return;
		boolean deletedEndPoint = false;
		// Vertices are read in pairs, so an odd count gets its last vertex duplicated: five
		// vertices become six, with entry five a copy of entry four, and deletedEndPoint records
		// that this padding happened.
		if (m_numVertices % 2 == 1) {
			deletedEndPoint = true;
			vert = new PdVector[m_numVertices+1];
			for (int i = 0; i < m_numVertices; i++)
				vert[i] = polygon.getVertex(i);
			// copyNew gives the duplicate its own vector, so the pair loops below can replace
			// either entry independently.
			vert[m_numVertices] = PdVector.copyNew(vert[m_numVertices-1]);
			m_numVertices++;
		}
		else
			vert = polygon.getVertices();

		// Allocate and fill vertex normals.
		boolean hasNormals = polygon.hasVertexNormals();
		// Zero-length arrays are used when there are no normals or edge colors, so these variables
		// are never null.
		PdVector[] vertexNormals = new PdVector[0];
		PdVector[] newNormals = new PdVector[0];
		if (hasNormals) {
			// After padding, m_numVertices already counts the duplicate; the loop copies each
			// original normal, and the last one is duplicated into index m_numVertices-1, in step
			// with the padded vertex.
			if (deletedEndPoint) {
				vertexNormals = new PdVector[m_numVertices+1];
				for (int i = 0; i < m_numVertices-1; i++)
					vertexNormals[i] = polygon.getVertexNormal(i);
				vertexNormals[m_numVertices-1] =
					PdVector.copyNew(vertexNormals[m_numVertices-2]);
			} else {
				vertexNormals = polygon.getVertexNormals();
			}
		}

		// Allocate and fill edge colors.
		boolean hasEdgeColors = polygon.hasEdgeColors();
		Color[] edgeColors = new Color[0];
		Color[] newEdgeColors = new Color[0];

		// Subdivide curve.
		boolean closed = polygon.isClosed();
		// Each cut pair yields one coarse vertex, and an open polygon also keeps both end points:
		// six open vertices, as refineChaikin makes from four, go back to 6/2+1 = 4, and eight
		// closed vertices go back to four.
		PdVector[] newVert;
		if (closed) 
			newVert = new PdVector[m_numVertices/2];
		else
			newVert = new PdVector[1+m_numVertices/2];
		if (hasNormals) {
			if (closed) {
				newNormals = new PdVector[m_numVertices/2];
			} else {
				newNormals = new PdVector[1+m_numVertices/2];
			}
		}
		// Coarse edge i takes the color of refined edge 2i, the first of the two edges it spans.
		if (hasEdgeColors) {
			edgeColors = polygon.getEdgeColors();
			newEdgeColors = new Color[m_numVertices/2];
			for (int i = 0; i < newEdgeColors.length; i++) {
				// With padding, the duplicated end point adds no edge of the input, so the last
				// coarse edge takes its color from the edge before it, index 2i-1.
				if (i == newEdgeColors.length-1 && deletedEndPoint)
					newEdgeColors[i] = edgeColors[2*i-1];
				else
					newEdgeColors[i] = edgeColors[2*i];
			}
		}

		// Modify vertices.
		if (closed) {
			// In a closed polygon every pair (2i, 2i+1) is one cut edge and is turned back into
			// its two end points.
			for (int i = 0; i < m_numVertices/2; i++) {
				vert[2*i]= 
					PdVector.blendNew(a, vert[2*i], b, vert[2*i+1]);
				// This reads vert[2i] after the line above overwrote it, which is what c and d
				// expect: they combine the recovered first end point with r.
				vert[2*i+1] = 
					PdVector.blendNew(c, vert[2*i], d, vert[2*i+1]);
			}
		} else {
			// First and last vertex are kept.
			for (int i = 1; i < m_numVertices/2-1; i++) {
				// Open polygons invert only the inner pairs here; the first and last pairs follow
				// refineChaikin's end rule and are handled below.
				vert[2*i]= 
					PdVector.blendNew(a, vert[2*i], b, vert[2*i+1]);
				vert[2*i+1] = 
					PdVector.blendNew(c, vert[2*i], d, vert[2*i+1]);
			}
			// With at least two pairs the end rule is inverted: refineChaikin put the midpoint of
			// the first two vertices next to the kept end, so the second vertex is 2*midpoint -
			// end, weights 1/(0.75-0.25) = 2 and 0.5/(0.25-0.75) = -1; the last pair is mirrored.
			if (m_numVertices/2 > 1) {
				vert[1] = PdVector.blendNew(1./(keepAlive-cutAway), vert[1], 
										    2*cutAway/(cutAway-keepAlive), vert[0]);
				vert[m_numVertices-2] = 
							 PdVector.blendNew(1./(keepAlive-cutAway), vert[m_numVertices-2], 
							 				   2*cutAway/(cutAway-keepAlive), vert[m_numVertices-1]);
			}
		}

		// Generate new vertices.
		for (int i = 1; i < m_numVertices/2; i++) {
			// Each inner coarse vertex is recovered twice, once as the second end of pair i-1 at
			// index 2i-1 and once as the first end of pair i at index 2i; the stored vertex is the
			// average of both estimates.
			newVert[i] = PdVector.blendNew(0.5, vert[2*i-1], 0.5, vert[2*i]);
		}
		if (closed) {
			// The closed case wraps around: coarse vertex 0 averages the first entry with the last
			// one, the estimate from the final pair.
			newVert[0] = PdVector.blendNew(0.5, vert[0], 0.5, vert[m_numVertices-1]);
		} else {
			// Open polygons keep the refined end points as they are, since Chaikin refinement here
			// never moves them.
			newVert[0] = vert[0];
			newVert[m_numVertices/2] = vert[m_numVertices-1];
		}

		// Store coarsened vertices.
		Color[] oldCol = polygon.hasVertexColors() ? (Color[])polygon.getVertexColors().clone() : null;
		polygon.setNumVertices( newVert.length);
		polygon.setVertices(    newVert);

		// Modify Normals.
		if (hasNormals) {
			// Normals go through the same inversion as the positions with the same per-pair
			// weights, and the end normals are copied.
			if (closed) {
				for (int i = 0; i < m_numVertices/2; i++) {
					vertexNormals[2*i]= 
						PdVector.blendNew(a, vertexNormals[2*i], b, vertexNormals[2*i+1]);
					vertexNormals[2*i+1] = 
						PdVector.blendNew(c, vertexNormals[2*i], d, vertexNormals[2*i+1]);
				}
			} else {
				// First and last vertex are kept.
				for (int i = 1; i < m_numVertices/2-1; i++) {
					vertexNormals[2*i]= 
						PdVector.blendNew(a, vertexNormals[2*i], b, vertexNormals[2*i+1]);
					vertexNormals[2*i+1] = 
						PdVector.blendNew(c, vertexNormals[2*i], d, vertexNormals[2*i+1]);
				}
				vertexNormals[0] = 
					PdVector.copyNew(vertexNormals[0]);
				vertexNormals[1] = 
					PdVector.blendNew(1./(keepAlive-cutAway), vertexNormals[1], 
												      2*cutAway/(cutAway-keepAlive), vertexNormals[0]);
				vertexNormals[m_numVertices-2] = 
					PdVector.blendNew(1./(keepAlive-cutAway), vertexNormals[m_numVertices-2], 
													  2*cutAway/(cutAway-keepAlive), vertexNormals[m_numVertices-1]);
				vertexNormals[m_numVertices-1] = 
					PdVector.copyNew(vertexNormals[m_numVertices-1]);
			}

			// Generate normals for new vertices.
			for (int i = 1; i < m_numVertices/2; i++) {
				// Like the vertices, each coarse normal averages its two estimates and is
				// normalized, since averaging two different unit vectors gives a shorter vector.
				newNormals[i] = 
					PdVector.blendNew(0.5, vertexNormals[2*i-1],
										   0.5, vertexNormals[2*i]);
				newNormals[i].normalize();
			}
			if (closed) {
				newNormals[0]= PdVector.blendNew(0.5, vertexNormals[0],
												      0.5, vertexNormals[m_numVertices-1]);
				newNormals[0].normalize();
			} else {
				// newNormals[0] is the same object as vertexNormals[0], so normalizing it also
				// changes that array entry; the array is not used afterwards.
				newNormals[0] = 
					vertexNormals[0];
				newNormals[0].normalize();
				newNormals[m_numVertices/2] = 
					vertexNormals[m_numVertices-1];
				newNormals[m_numVertices/2].normalize();
			}
			polygon.setVertexNormals(newNormals);
		}
		if (hasEdgeColors) {
			polygon.setEdgeColors( newEdgeColors);
		}

		// Copy colors of vertices.
		if (polygon.hasVertexColors()) {
			// Coarse vertex i takes the color refined vertex 2i had; for six vertices the colors
			// of 0, 2 and 4 survive.
			Color[] col = polygon.getVertexColors();
			for (int i = 0; i < m_numVertices/2; i++) {
				// The colors are read from the copy taken before the vertex count shrank.
				col[i] = new Color(oldCol[2*i].getRGB());
			}
			// The open end color comes from the last input vertex: that is index m_numVertices-2
			// after padding, because oldCol holds only the unpadded colors, and index
			// m_numVertices-1 otherwise.
			if (!closed) {
				// Copy end point color.
				if (deletedEndPoint)
					col[m_numVertices/2] = oldCol[m_numVertices-2];
				else
					col[m_numVertices/2] = oldCol[m_numVertices-1];
			}
		}
	}

	/**
	 *	Coarsen a polygon with the inverse of the four point scheme,
	 *	which is done by linear coarsening.
	 */
	public static void coarsenDLG(PgPolygon polygon) {
		// refineDLG keeps every old vertex at an even index and inserts new ones at odd indices,
		// so dropping the odd ones restores its input exactly.
		coarsenLinear(polygon);
	}

	/**
	 *	Coarsen a polygon with the inverse of the DFH scheme,
	 *	which is done by Chaikin coarsening.
	 */
	public static void coarsenDFH(PgPolygon polygon) {
		// refineDFH produces the same counts as refineChaikin, 2n closed and 2n-2 open, so
		// Chaikin's inversion finds the right number of vertices; positions are inverted with
		// Chaikin's 0.75/0.25 weights, not with the DFH mask.
		coarsenChaikin(polygon);
	}

	/**
	 *	Coarsen a polygon by removing every second vertex.
	 */
	public static void coarsenLinear(PgPolygon polygon) {
		// Allocate data, get mesh size.
		int m_numVertices = polygon.getNumVertices();
		// Every odd index except n-1 gets tag 2, the mark removeMarkedVertices acts on: five open
		// vertices lose 1 and 3 and keep 0, 2 and 4, undoing refineLinear's 2n-1 layout.
		for (int i = 0; i < m_numVertices-1; i++)
			if (i % 2 == 1)
				polygon.setTagVertex(i, 2);
		// A closed polygon with an even count also drops its last vertex, the point refinement put
		// on the closing edge: six vertices keep 0, 2 and 4.
		if (polygon.isClosed() && m_numVertices % 2 ==0)
			polygon.setTagVertex(m_numVertices-1, 2);
			
		boolean hasEdgeColors = polygon.hasEdgeColors();
		Color[] edgeColors = new Color[0];
		Color[] newEdgeColors = new Color[0];

		// Keep colors of remaining edges.
		if (hasEdgeColors) {
			edgeColors = polygon.getEdgeColors();
			// Kept edges are the even ones: an open polygon of five vertices has four edges and
			// keeps 0 and 2, and a closed one of six has six edges and keeps (6+1)/2 = 3 of them,
			// 0, 2 and 4.
			int halfSize = m_numVertices/2;
			if (polygon.isClosed()) halfSize = (m_numVertices+1)/2;
			newEdgeColors = new Color[halfSize];
			for (int i = 0; i < newEdgeColors.length; i++) {
				newEdgeColors[i] = edgeColors[2*i];
			}
		}

		// Tagged vertices are removed here; the kept edge colors were collected before, while the
		// old indices still applied.
		polygon.removeMarkedVertices();

		if (hasEdgeColors)
			polygon.setEdgeColors(newEdgeColors);
	}


	/**
	 *	Coarsen all polygons of a polygon set by inverting one step
	 *	of Chaikin's corner cutting.
	 */
	public static void coarsenChaikin(PgPolygonSet polygonSet) {
		// Ratio by which previous point is cut away.
		// MUST be smaller than 0.5.
		double cutAway = 0.25;
		double keepAlive = 1.-cutAway;

		// Derived settings.
		double a = keepAlive/ (keepAlive*keepAlive-cutAway*cutAway);
		// These are the same a = 1.5 and b = -0.5 as in the single polygon version; instead of c
		// and d this version averages two estimates built from a and b alone.
		double b =  -cutAway/ (keepAlive*keepAlive-cutAway*cutAway);

		//transfer data.
		int m_numPolygons = polygonSet.getNumPolygons();
		// p collects the new index list of each polygon; the set's polygons are replaced only
		// after every one has been processed.
		PiVector p[] = new PiVector[m_numPolygons];

		// Allocate and fill vertices.
		PdVector[] vert = polygonSet.getVertices();
		// New vertices appended to the set.
		Vector newVertices = new Vector();
		boolean hasNormals = polygonSet.hasVertexNormals();
		// Normals of new vertices.
		Vector vertexNormals = new Vector();

		// Subdivide curves.
		int lastOldVertexIndex = polygonSet.getNumVertices();
		int lastNewVertexIndex = lastOldVertexIndex;
		int pSize;
		PiVector indices;
		for (int j = 0; j < m_numPolygons; ++j) {
			indices = polygonSet.getPolygon(j);
			pSize=indices.getSize();
			boolean isClosed = polygonSet.isClosed(j);
			// Open lists of fewer than two entries and closed ones of fewer than three are copied
			// unchanged.
			if (pSize < 2 || (isClosed && pSize < 3)) {
				// no refinement necessary.
				p[j] = PiVector.copyNew(polygonSet.getPolygon(j));
				continue;
			}

			// The layout expected is that of refineChaikin on a set: an open list has an even
			// count and a closed one an odd count, its last index repeating the first. A list of
			// the wrong parity gets its last index duplicated so the pairs line up.
			if ((pSize % 2 == 1 && !isClosed) || (pSize % 2 == 0 && isClosed)) {
				// Extend polygon by duplicating the last index.
				pSize++;
				indices.setSize(pSize);
				indices.m_data[pSize-1] = indices.m_data[pSize-2];
			}

			// Half the count plus one: a closed list of nine entries, made from four vertices,
			// gives five, four vertices plus the closing repeat, and an open list of six gives
			// four.
			p[j] = new PiVector(pSize/2+1);
			PdVector before, after;
			if (isClosed) {
				// A closed list of three entries is copied as it is.
				if (pSize == 3) {
					p[j] = PiVector.copyNew(polygonSet.getPolygon(j));
				} else {
					// First vertex.
					before = PdVector.blendNew(b, vert[indices.m_data[pSize-3]],
											  a, vert[indices.m_data[pSize-2]]);
					after = PdVector.blendNew(a, vert[indices.m_data[0]], 
										     b, vert[indices.m_data[1]]);

					// The first coarse vertex averages before, which is -0.5*q + 1.5*r from the
					// last cut pair (entries pSize-3 and pSize-2, since pSize-1 repeats entry 0)
					// and recovers the second end of that edge, with after = 1.5*q - 0.5*r from
					// the first pair, the first end of the next edge; both are the same vertex.
					p[j].m_data[0] = lastNewVertexIndex;
					newVertices.addElement(PdVector.blendNew(0.5, before, 0.5, after));
					lastNewVertexIndex++;

					// The closing entry repeats the first new index so the coarse polygon stays
					// closed.
					p[j].m_data[pSize/2] = p[j].m_data[0];
					// Coarse vertex i uses pairs i-1 and i, entries 2i-2 to 2i+1; with nine
					// entries, i runs from 1 to 3.
					for (int i = 1; i < pSize/2; i++) {
						before = 
							PdVector.blendNew(b, vert[indices.m_data[2*i-2]], 
												 a, vert[indices.m_data[2*i-1]]);
						after = 
							PdVector.blendNew(a, vert[indices.m_data[2*i]], 
											     b, vert[indices.m_data[2*i+1]]);

						p[j].m_data[i] = lastNewVertexIndex;
						newVertices.addElement(PdVector.blendNew(0.5, before, 0.5, after));
						lastNewVertexIndex++;
					}

				}
			} else {
				// An open list of two entries is copied as it is.
				if (pSize == 2) {
					p[j] = PiVector.copyNew(polygonSet.getPolygon(j));
				} else {
					// Open lists keep their first and last index, so those vertices are reused,
					// not duplicated.
					p[j].m_data[0] = indices.m_data[0];
					// With more than four entries, coarse vertex 1 combines the inverted end rule,
					// 2*v1 - v0, with the inner pair at entries 2 and 3, and the second to last
					// coarse vertex mirrors this at the other end.
					if (pSize > 4) {
						// First vertex and last vertex are kept.
						before = 
							PdVector.blendNew(1./(keepAlive-cutAway), vert[indices.m_data[1]], 
											  2*cutAway/(cutAway-keepAlive), vert[indices.m_data[0]]);
						after = 
							PdVector.blendNew(a, vert[indices.m_data[2]], 
											     b, vert[indices.m_data[3]]);

						p[j].m_data[1] = lastNewVertexIndex;
						newVertices.addElement(PdVector.blendNew(0.5, before, 0.5, after));
						lastNewVertexIndex++;

						before = 
							PdVector.blendNew(b, vert[indices.m_data[pSize-4]], 
												 a, vert[indices.m_data[pSize-3]]);
						after = 
							PdVector.blendNew(1./(keepAlive-cutAway), vert[indices.m_data[pSize-2]], 
											  2*cutAway/(cutAway-keepAlive), vert[indices.m_data[pSize-1]]);

						p[j].m_data[pSize/2-1] = lastNewVertexIndex;
						newVertices.addElement(PdVector.blendNew(0.5, before, 0.5, after));
						lastNewVertexIndex++;
					} else {
						// First and last vertex are kept.
						before = PdVector.blendNew(1./(keepAlive-cutAway), vert[indices.m_data[1]], 
												  2*cutAway/(cutAway-keepAlive), vert[indices.m_data[0]]);
						// Exactly four entries, as refineChaikin makes from three vertices, leave
						// one inner vertex, and both of its estimates come from the end rules:
						// 2*v1 - v0 and 2*v2 - v3.
						after = PdVector.blendNew(1./(keepAlive-cutAway), vert[indices.m_data[pSize-2]], 
												 2*cutAway/(cutAway-keepAlive), vert[indices.m_data[pSize-1]]);

						p[j].m_data[1] = lastNewVertexIndex;
						newVertices.addElement(PdVector.blendNew(0.5, before, 0.5, after));
						lastNewVertexIndex++;
					}

					// The last entry of the coarse list is the kept last index.
					p[j].m_data[pSize/2] = indices.m_data[pSize-1];

					// The remaining inner vertices are done as in the closed case, from 2 to
					// pSize/2-2, since 1 and pSize/2-1 were filled above.
					for (int i = 2; i < pSize/2-1; i++) {
						before = 
							PdVector.blendNew(b, vert[indices.m_data[2*i-2]], 
												 a, vert[indices.m_data[2*i-1]]);
						after = 
							PdVector.blendNew(a, vert[indices.m_data[2*i]], 
											     b, vert[indices.m_data[2*i+1]]);

						p[j].m_data[i] = lastNewVertexIndex;
						newVertices.addElement(PdVector.blendNew(0.5, before, 0.5, after));
						lastNewVertexIndex++;
					}
				}
			}


			// Normals are pushed in exactly the order the positions were pushed to newVertices,
			// since both lists are matched by position when stored; a change to one order needs
			// the same change to the other.
			if (hasNormals) {
				if (isClosed) {
					if (pSize == 3) {
						// do nothing;
					}else {
						// Blend normals of new vertices.
						vertexNormals.addElement(PdVector.blendNew(0.5,PdVector.blendNew(b, polygonSet.getVertexNormal(indices.m_data[pSize-3]),
								a, polygonSet.getVertexNormal(indices.m_data[pSize-2])), 
								0.5, PdVector.blendNew(a, polygonSet.getVertexNormal(indices.m_data[0]), b, 
										polygonSet.getVertexNormal(indices.m_data[1]))));

						for (int i = 1; i < pSize/2; i++) {
							vertexNormals.addElement(PdVector.blendNew(0.5,PdVector.blendNew(b, polygonSet.getVertexNormal(indices.m_data[2*i-2]),
									a, polygonSet.getVertexNormal(indices.m_data[2*i-1])), 
									0.5, PdVector.blendNew(a, polygonSet.getVertexNormal(indices.m_data[2*i]), b, 
											polygonSet.getVertexNormal(indices.m_data[2*i+1]))));
						}
					}
				} else {
					if (pSize == 2) {
						// do nothing.
					} else {
						if (pSize > 4) {
							// First vertex and last vertex are kept.
							vertexNormals.addElement(PdVector.blendNew(0.5,PdVector.blendNew(1./(keepAlive-cutAway), polygonSet.getVertexNormal(indices.m_data[1]), 
									2*cutAway/(cutAway-keepAlive), polygonSet.getVertexNormal(indices.m_data[0])),
									0.5, PdVector.blendNew(a, polygonSet.getVertexNormal(indices.m_data[2]), b, 
											polygonSet.getVertexNormal(indices.m_data[3]))));

							vertexNormals.addElement(PdVector.blendNew(0.5,PdVector.blendNew(b, polygonSet.getVertexNormal(indices.m_data[pSize-4]), 
									a, polygonSet.getVertexNormal(indices.m_data[pSize-3])),
									0.5, PdVector.blendNew(1./(keepAlive-cutAway), polygonSet.getVertexNormal(indices.m_data[pSize-2]), 
											2*cutAway/(cutAway-keepAlive), polygonSet.getVertexNormal(indices.m_data[pSize-1]))));
						} else {
							vertexNormals.addElement(PdVector.blendNew(0.5,PdVector.blendNew(1./(keepAlive-cutAway), polygonSet.getVertexNormal(indices.m_data[1]), 
									2*cutAway/(cutAway-keepAlive), polygonSet.getVertexNormal(indices.m_data[0])),
									0.5, PdVector.blendNew(1./(keepAlive-cutAway), polygonSet.getVertexNormal(indices.m_data[pSize-2]), 
											2*cutAway/(cutAway-keepAlive), polygonSet.getVertexNormal(indices.m_data[pSize-1]))));
						}

						for (int i = 2; i < pSize/2-1; i++) {
							vertexNormals.addElement(PdVector.blendNew(0.5,PdVector.blendNew(b, polygonSet.getVertexNormal(indices.m_data[2*i-2]),
									a, polygonSet.getVertexNormal(indices.m_data[2*i-1])), 
									0.5, PdVector.blendNew(a, polygonSet.getVertexNormal(indices.m_data[2*i]), b, 
											polygonSet.getVertexNormal(indices.m_data[2*i+1]))));
						}
					}
				}
			} 

			// Vertex colors are written per polygon, so the set is first enlarged up to the new
			// indices; coarse vertex i takes the color of entry 2i, and the last coarse entry that
			// of the last old entry.
			if (polygonSet.hasVertexColors()) {
				polygonSet.setNumVertices( lastNewVertexIndex);

				Color[] col = polygonSet.getVertexColors();
				for (int i = 0; i < pSize/2; i++) {
					col[p[j].m_data[i]] = col[indices.m_data[2*i]];
				}
				col[p[j].m_data[pSize/2]] = col[indices.m_data[pSize-1]];
			}
		}
		// The final count covers every appended vertex, also when no vertex colors caused an
		// earlier resize.
		polygonSet.setNumVertices( lastNewVertexIndex);

		// Store positions of new vertices.
		for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
			polygonSet.setVertex(i, (PdVector)newVertices.elementAt(i-lastOldVertexIndex));
		}

		if (hasNormals) {
			// calculate new normals
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				((PdVector)vertexNormals.elementAt(i-lastOldVertexIndex)).normalize();
			}
			// replace old normals by new.
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				polygonSet.setVertexNormal(i, (PdVector)vertexNormals.elementAt(i-lastOldVertexIndex));
			}
		}

		// set all tags in set to 2.
		for (int j = 0; j < m_numPolygons; ++j) {
			indices = polygonSet.getPolygon(j);
			pSize= indices.getSize();

			for (int i = 0; i < pSize; ++i)
				polygonSet.setTagVertex(indices.m_data[i], 2);
		}
		// Store coarsened polygonSet.
		polygonSet.setPolygons(p);

		// clear marks of vertices.
		for ( int j = 0; j < m_numPolygons; ++j){
			indices = polygonSet.getPolygon(j);
			pSize= indices.getSize();

			for (int i = 0; i < pSize; ++i) {
				polygonSet.clearTagVertex(indices.m_data[i], 2);
			}
		}		

		polygonSet.removeMarkedVertices();
	}

	/**
	 *	Coarsen all polygons of a polygon set by removing every second vertex.
	 */
	public static void coarsenLinear(PgPolygonSet polygonSet) {

		//transfer data.
		int m_numPolygons = polygonSet.getNumPolygons();
		// Unlike the other set methods, this one treats open and closed lists alike: a closed list
		// ends with its repeated first index, and the last entry is always kept.
		PiVector p[] = new PiVector[m_numPolygons];

		// Coarsen curves.
		int pSize;
		PiVector indices;
		for (int j = 0; j < m_numPolygons; ++j) {
			indices = polygonSet.getPolygon(j);
			pSize= indices.getSize();
			// Lists of fewer than three entries are copied unchanged.
			if (pSize < 3) {
				// no coarsening necessary.
				p[j] = PiVector.copyNew(polygonSet.getPolygon(j));
				continue;
			}

			// Entries 0, 2, 4, ... are kept plus the last entry: seven entries, as refineLinear
			// makes from a closed list of three vertices plus its repeat, keep 0, 2, 4 and 6,
			// where 6 repeats 0; five open entries keep 0, 2 and 4.
			p[j] = new PiVector(pSize/2+1);

			for (int i = 0; i < pSize/2; i++) {
				p[j].m_data[i] = indices.m_data[2*i];
			}
			p[j].m_data[pSize/2] = indices.m_data[pSize-1];

			// Every odd entry is tagged for removal; with an even count this includes the last
			// entry, which is kept and so gets its tag cleared again below.
			for (int i = 0; i < pSize/2; i++) {
				polygonSet.setTagVertex(indices.m_data[2*i+1], 2);
			}
		}

		// Clear tags of vertices still in use.
		for (int j = 0; j < m_numPolygons; ++j) {
			// Tags are cleared for every index the new lists use, so a vertex shared with another
			// polygon that keeps it survives.
			indices = p[j];
			pSize= indices.getSize();

			for (int i = 0; i < pSize; ++i)
				polygonSet.clearTagVertex(indices.m_data[i], 2);
		}
		// Store coarsened polygonSet.
		polygonSet.setPolygons(p);

		
		polygonSet.removeMarkedVertices();
	}

	/**
	 *	Coarsen a polygon set with the inverse of the four point scheme,
	 *	which is done by linear coarsening.
	 */
	public static void coarsenDLG(PgPolygonSet polygonSet) {
		// Same reasoning as for single polygons: the four-point step on sets keeps the old
		// vertices at even entries.
		coarsenLinear(polygonSet);
	}

	/**
	 *	Coarsen a polygon set with the inverse of the DFH scheme,
	 *	which is done by Chaikin coarsening.
	 */
	public static void coarsenDFH(PgPolygonSet polygonSet) {
		coarsenChaikin(polygonSet);
	}

	/**
	 *	Default mask of the DFH scheme.
	 */
	public static PdVector getFourPointMask() {
		// The default weight 1 gives the mask (-7, 105, 35, -5)/128, about -0.055, 0.820, 0.273
		// and -0.039.
		return getFourPointMask(1.);
	}

	/**
	 *	Mask of the DFH scheme for the given weight.
	 */
	public static PdVector getFourPointMask(double beta) {
		// The beta terms sum to (-7+9+3-5)/128 = 0, so the weights sum to 1 for any beta; beta = 0
		// gives (0, 0.75, 0.25, 0), Chaikin's weights.
		return new PdVector(-7.*beta/128., 0.75+9.*beta/128., 0.25+3.*beta/128., -5.*beta/128.);
	}

	/**
	 *	DFH subdivision scheme for polygons with a mask of even length.
	 */
	public static void refineDFH(PgPolygon polygon, PdVector beta) {
		int size = beta.getSize();
		// Masks of odd or zero length are ignored and the polygon is left unchanged.
		if (size % 2 != 0 || size == 0) {
			return;
		}

		// half splits the mask: entries half-1 and half weigh the two ends of the edge being cut,
		// and entries further out weigh neighbours further away.
		int half = size / 2;

		// Allocate data, get mesh size.
		int m_numVertices = polygon.getNumVertices();
		if (m_numVertices < 2) return;
		// An open two-vertex polygon goes to refineDLG and ends with three vertices instead of
		// this scheme's 2n-2 = 2.
		if (m_numVertices == 2 && !polygon.isClosed()) {
			refineDLG(polygon);
			return;
		}

		// Subdivide curve.
		boolean closed = polygon.isClosed();
		// Each edge gives two new vertices: 2n for a closed polygon, and 2n-2 for an open one,
		// whose two outermost points are the kept end points.
		PdVector[] newVert;
		if (closed) 
			newVert = new PdVector[2*m_numVertices];
		else
			newVert = new PdVector[2*m_numVertices-2];

		boolean hasNormals = polygon.hasVertexNormals();
		PdVector[] vertexNormals = new PdVector[0];
		if (hasNormals) {
			if (closed) {
				vertexNormals = new PdVector[2*m_numVertices];
			} else {
				vertexNormals = new PdVector[2*m_numVertices-2];
			}
		}

		boolean hasEdgeColors = polygon.hasEdgeColors();
		Color[] edgeColors = new Color[0];
		Color[] newEdgeColors = new Color[0];
		// An open polygon's 2n-2 vertices have 2n-3 edges. Even new edges copy an old edge color
		// and odd ones blend old edges i and i+1: four open vertices give e0, e0/e1, e1, e1/e2,
		// e2, a slash meaning a half blend.
		if (hasEdgeColors) {
			edgeColors = polygon.getEdgeColors();
			newEdgeColors = new Color[2*m_numVertices-3];
			if (closed) newEdgeColors = new Color[2*m_numVertices];
			for (int i = 0; i < m_numVertices; i++) {
				if (closed || i < m_numVertices-1) 
					newEdgeColors[2*i] = edgeColors[i];
				if (closed || i < m_numVertices-2)
					newEdgeColors[2*i+1] = PdColor.blend(0.5, edgeColors[i], 0.5, edgeColors[(i+1)%m_numVertices]);
			}
		}

		PdVector[] vert = polygon.getVertices();
		if (closed) {
			// For the default mask, half = 2 and new vertex 2i = 0.820*v[i] + 0.273*v[i+1] -
			// 0.055*v[i-1] - 0.039*v[i+2]; vertex 2i+1 uses the mirrored weights, with 0.820 on
			// v[i+1].
			for (int i = 0; i < m_numVertices; i++) {
				newVert[2*i]= 
					PdVector.blendNew(beta.m_data[half-1], vert[i], beta.m_data[half],   vert[(i+1)%m_numVertices]);
				newVert[2*i+1]= 
					PdVector.blendNew(beta.m_data[half], vert[i], beta.m_data[half-1],   vert[(i+1)%m_numVertices]);
				// index is raised by whole turns until index-half+1 is non-negative, since Java's
				// % keeps the sign: with five vertices, half 2 and i = 0, index becomes 5 and
				// (5-1)%5 = 4 picks the last vertex.
				int index = i;
				while (index - half + 1 < 0)
					index+=m_numVertices;
				for (int j = 1; j < half; j++) {
					// blendBase adds the given multiple of a vertex onto the running sum; j walks
					// outward, weighing i-j and i+1+j for vertex 2i and the mirrored pair for
					// 2i+1.
					newVert[2*i].blendBase(newVert[2*i], beta.m_data[half-1-j], vert[(index-j)%m_numVertices]);
					newVert[2*i].blendBase(newVert[2*i], beta.m_data[half+j],   vert[(index+1+j)%m_numVertices]);
					newVert[2*i+1].blendBase(newVert[2*i+1], beta.m_data[half-1-j], vert[(index+1+j)%m_numVertices]);
					newVert[2*i+1].blendBase(newVert[2*i+1], beta.m_data[half+j],   vert[(index-j)%m_numVertices]);
				}
			}
		} else {
			// Open polygons have no wraparound, so stencil slots that fall outside the curve are
			// folded back at the ends; index holds the vertex of each of the size mask slots and
			// betaCurr the adjusted weights.
			int[] index = new int[size];
			PdVector betaCurr = PdVector.copyNew(beta);
			for (int i = 0; i < m_numVertices-1; i++) {
				for (int k = 0; k < 2; k++) {
					// The first new vertex copies the first old one and the last copies the last,
					// so an open curve keeps its end points.
					if (i == 0 && k == 0) {
						// First vertex is kept.
						newVert[2*i+k] = 
							PdVector.copyNew(vert[0]);
					} else if (i == m_numVertices-2 && k == 1) {
						// Last vertex is kept.
						newVert[2*i+k] = 
							PdVector.copyNew(vert[m_numVertices-1]);
					} else {
						betaCurr.copy(beta);
						if (k == 1) betaCurr.invert(size);
						int firstPing = -1;
						int foldBack = -1;
						// Slots 0 to half-1 hold vertices i-half+1 to i and slots half to size-1
						// hold i+1 to i+half; firstPing is the slot that lands on vertex 0 and
						// foldBack the slot on the last vertex, each staying -1 if no slot does.
						for (int j = 0; j < half; j++) {
							index[j]= i-half+1+j;
							if (index[j] == 0)
								firstPing = j;
							index[half+j]= i+j+1;
							if (index[half+j] == m_numVertices-1)
								foldBack = half+j;
						}
						// Reflect mask weights at the end points of the curve.
						for (int j = 0; j < half; j++) {
							// A slot at or before vertex 0 has its weight doubled and moved onto
							// vertex 0, and the same weight is subtracted from the slot at vertex
							// 1-index, so it acts as 2*v[0] - v[1-index]: with half 2, i = 0 and k
							// = 1, slot 0 at index -1 becomes 2*v[0] - v[2].
							if (index[j] < 1) {
								betaCurr.m_data[firstPing+1-index[j]] -= betaCurr.m_data[j];
								index[j] = 0;
								betaCurr.m_data[j]*=2.;
							}
							// The right end mirrors this around the last vertex n-1: a slot at
							// index n-1 or beyond acts as 2*v[n-1] - v[2n-3-index], so index n
							// becomes 2*v[n-1] - v[n-3].
							if (index[size-1-j] > m_numVertices-2) {
								betaCurr.m_data[foldBack-1-(index[size-1-j]-(m_numVertices-1))] -= betaCurr.m_data[size-1-j];
								index[size-1-j] = (m_numVertices-1);
								betaCurr.m_data[size-1-j]*=2.;
							}
						}
						// The two middle slots are applied to v[i] and v[i+1] directly; the loop
						// then adds the outer slots through index, which after folding holds only
						// valid vertex numbers.
						newVert[2*i+k]= 
							PdVector.blendNew(betaCurr.m_data[half-1], vert[i], betaCurr.m_data[half],   vert[(i+1)%m_numVertices]);
						for (int j = 0; j < half-1; j++) {
							newVert[2*i+k].blendBase(newVert[2*i+k], betaCurr.m_data[j],      vert[index[j]]);
							newVert[2*i+k].blendBase(newVert[2*i+k], betaCurr.m_data[size-1-j], vert[index[size-1-j]]);
						}
					}
				}
			}
		}

		// Store new vertices.
		if (closed) 
			polygon.setNumVertices( 2*m_numVertices);
		else
			polygon.setNumVertices( 2*m_numVertices-2);
		polygon.setVertices(newVert);

		// mix vertex normals.
		double a = 0.75;
		double b = 0.25;

		if (hasNormals) {
			if (closed) {
				// The original normals are read by their old indices from polygon while results go
				// to the separate vertexNormals array, so no read sees a newly computed value.
				for (int i = 0; i < m_numVertices; i++) {
					vertexNormals[2*i] = 
						PdVector.blendNew(a, polygon.getVertexNormal(i), 
										     b, polygon.getVertexNormal((i+1)%m_numVertices));
					vertexNormals[2*i].normalize();
					vertexNormals[2*i+1] = 
						PdVector.blendNew(b, polygon.getVertexNormal(i), 
										     a, polygon.getVertexNormal((i+1)%m_numVertices));
					vertexNormals[2*i+1].normalize();
				}
			} else {
				// For open polygons inner edges 1 to n-3 give two normals each, the end normals
				// are copied, and the second and second to last take the midpoint of the first and
				// last two, 2*0.25 = 0.5 and 0.75-0.25 = 0.5.
				for (int i = 1; i < m_numVertices-2; i++) {
					vertexNormals[2*i]= 
						PdVector.blendNew(a, polygon.getVertexNormal(i), 
										     b, polygon.getVertexNormal(i+1));
					vertexNormals[2*i].normalize();
					vertexNormals[2*i+1] = 
						PdVector.blendNew(b, polygon.getVertexNormal(i), 
										     a, polygon.getVertexNormal(i+1));
					vertexNormals[2*i+1].normalize();
				}
				vertexNormals[0] = 
					PdVector.copyNew(polygon.getVertexNormal(0));
				vertexNormals[0].normalize();
				if (m_numVertices > 2) {
					vertexNormals[1] = 
						PdVector.blendNew(2*b, polygon.getVertexNormal(0), 
										       a-b, polygon.getVertexNormal(1));
					vertexNormals[1].normalize();
					vertexNormals[2*m_numVertices-4] = 
						PdVector.blendNew(a-b, polygon.getVertexNormal(m_numVertices-2), 
											   2*b, polygon.getVertexNormal(m_numVertices-1));
					vertexNormals[2*m_numVertices-4].normalize();
				}
				vertexNormals[2*m_numVertices-3] = 
					PdVector.copyNew(polygon.getVertexNormal(m_numVertices-1));
				vertexNormals[2*m_numVertices-3].normalize();
			}
			polygon.setVertexNormals(vertexNormals);
		}
		if (hasEdgeColors) {
			polygon.setEdgeColors( newEdgeColors);
		}
		if (polygon.hasVertexColors()) {
			// Copy colors of vertices.
			Color[] col = polygon.getVertexColors();
			// Colors spread from high index to low so each old color is read before a write can
			// reach its slot; new vertices 2i-2 and 2i-1 take old i-1 and i, so three open
			// vertices give c0, c1, c1, c2.
			for (int i = m_numVertices-1; i > 0; i--) {
				col[2*i-1] = col[i];
				col[2*i-2] = col[i-1];
			}
			// The closing edge of a closed polygon, from vertex n-1 to 0, gives the colors of n-1
			// and 0 to the two final slots.
			if (closed) {
				col[2*m_numVertices-2] = col[2*m_numVertices-3];
				col[2*m_numVertices-1]  = col[0];
			}
		}
	}

	/**
	 *	DFH subdivision scheme for polygon sets with a mask of even length.
	 */
	public static void refineDFH(PgPolygonSet polygonSet, PdVector beta) {
		int size = beta.getSize();
		if (size % 2 != 0 || size == 0) {
			return;
		}

		int half = size / 2;

		// Get size of polygon.
		int m_numPolygons = polygonSet.getNumPolygons();

		PiVector p[] = new PiVector[m_numPolygons];

		// Allocate and fill vertices.
		PdVector[] vert = polygonSet.getVertices();
		// New vertices appended to the set.
		Vector newVertices = new Vector();
		boolean hasNormals = polygonSet.hasVertexNormals();
		// Normals of new vertices.
		Vector vertexNormals = new Vector();

		int lastOldVertexIndex = polygonSet.getNumVertices();
		int lastNewVertexIndex = lastOldVertexIndex;
		int pSize;
		PiVector indices;
		// newVert is only a two-slot buffer: each slot gets a fresh vector from blendNew or
		// copyNew before it is added, so entries in newVertices never share an object.
		PdVector[] newVert = new PdVector[2];
		PdVector betaCurr = new PdVector(size);
		for (int h = 0; h < m_numPolygons; ++h) {
			indices = polygonSet.getPolygon(h);
			boolean isClosed = polygonSet.isClosed(h);
			pSize= indices.getSize();
			// Too short lists are copied unchanged; open two-entry lists are also copied below,
			// where the single polygon version calls refineDLG instead.
			if (pSize < 2 || (isClosed && pSize < 3)) {
				p[h] = PiVector.copyNew(polygonSet.getPolygon(h));
				continue;
			}

			// A closed list repeats its first index at the end, so its pSize-1 distinct vertices
			// form the loop and the stencil wraps modulo pSize-1; (i+1)%pSize never wraps but
			// lands on the repeated index when i = pSize-2.
			if (isClosed) {
				p[h] = new PiVector(2*pSize-1);
				// Each of the pSize-1 edges gets two new vertices and none of the old ones is
				// reused; the list ends with a repeat of its first new index, 2*pSize-1 entries in
				// all.
				for (int i = 0; i < pSize-1; i++) {
					p[h].m_data[2*i] = lastNewVertexIndex++;
					p[h].m_data[2*i+1] = lastNewVertexIndex++;
					newVert[0]= PdVector.blendNew(beta.m_data[half-1], vert[indices.m_data[i]], beta.m_data[half],   vert[indices.m_data[(i+1)%pSize]]);
					newVert[1]= PdVector.blendNew(beta.m_data[half], vert[indices.m_data[i]], beta.m_data[half-1],   vert[indices.m_data[(i+1)%pSize]]);
					int index = i;
					while (index - half + 1 < 0)
						index+=pSize-1;
					for (int j = 1; j < half; j++) {
						newVert[0].blendBase(newVert[0], beta.m_data[half-1-j], vert[indices.m_data[(index-j)%(pSize-1)]]);
						newVert[0].blendBase(newVert[0], beta.m_data[half+j],   vert[indices.m_data[(index+1+j)%(pSize-1)]]);
						newVert[1].blendBase(newVert[1], beta.m_data[half-1-j], vert[indices.m_data[(index+1+j)%(pSize-1)]]);
						newVert[1].blendBase(newVert[1], beta.m_data[half+j],   vert[indices.m_data[(index-j)%(pSize-1)]]);
					}
					newVertices.addElement(newVert[0]);
					newVertices.addElement(newVert[1]);
				}
				p[h].m_data[2*pSize-2] = p[h].m_data[0];
			} else {
				if (pSize == 2) {
					p[h] = PiVector.copyNew(polygonSet.getPolygon(h));
				} else {
					// Open lists give 2*pSize-2 new entries, the first and last being new copies
					// of the old end vertices; the old ones are removed with the rest below.
					p[h] = new PiVector(2*pSize-2);
					int[] index = new int[size];
					for (int i = 0; i < pSize-1; i++) {
						for (int k = 0; k < 2; k++) {
							p[h].m_data[2*i+k] = lastNewVertexIndex++;
							// First vertex and last vertex are kept.
							if (i == 0 && k == 0)
								newVert[0] = PdVector.copyNew(vert[indices.m_data[0]]);
							else if (i == pSize-2 && k == 1)
								newVert[1] = PdVector.copyNew(vert[indices.m_data[pSize-1]]);
							else {
								// Mask folding works as in the single polygon version, with
								// stencil positions counted inside this list and mapped to set
								// indices through indices.m_data.
								betaCurr.copy(beta);
								if (k == 1) betaCurr.invert(size);
								int firstPing = -1;
								int foldBack = -1;
								for (int j = 0; j < half; j++) {
									index[j]= i-half+1+j;
									if (index[j] == 0)
										firstPing = j;
									index[half+j]= i+j+1;
									if (index[half+j] == pSize-1)
										foldBack = half+j;
								}
								// Reflect mask weights at the end points of the curve.
								for (int j = 0; j < half; j++) {
									if (index[j] < 1) {
										betaCurr.m_data[firstPing+1-index[j]] -= betaCurr.m_data[j];
										index[j] = 0;
										betaCurr.m_data[j]*=2;
									}
									if (index[size-1-j] > pSize-2) {
										betaCurr.m_data[foldBack-1-(index[size-1-j]-(pSize-1))] -= betaCurr.m_data[size-1-j];
										index[size-1-j] = (pSize-1);
										betaCurr.m_data[size-1-j]*=2;
									}
								}
								newVert[k]= 
									PdVector.blendNew(betaCurr.m_data[half-1], vert[indices.m_data[i]], 
														 betaCurr.m_data[half],   vert[indices.m_data[(i+1)%pSize]]);
								for (int j = 0; j < half-1; j++) {
									newVert[k].blendBase(newVert[k], betaCurr.m_data[j],      vert[indices.m_data[index[j]]]);
									newVert[k].blendBase(newVert[k], betaCurr.m_data[size-1-j], vert[indices.m_data[index[size-1-j]]]);
								}
							}
							// Each new vertex is pushed right after its index is handed out, so
							// newVertices stays in the order of lastNewVertexIndex.
							newVertices.addElement(newVert[k]);
						}					
					}
				}
			}

			// Normals use Chaikin's 0.75/0.25 weights, two per edge, pushed in the order of the
			// vertices: for open lists a copied first normal, a half blend, the inner pairs, a
			// half blend and a copied last normal, 2*pSize-2 in all.
			if (hasNormals) {
				double b = 0.25;
				double a = 1.-b;
				if (isClosed) {
					// Blend normals of new vertices.
					for (int i = 0; i < pSize-1; i++) {
						vertexNormals.addElement(PdVector.blendNew(a, polygonSet.getVertexNormal(indices.m_data[i]), 
								b, polygonSet.getVertexNormal(indices.m_data[(i+1)%pSize])));
						vertexNormals.addElement(PdVector.blendNew(b, polygonSet.getVertexNormal(indices.m_data[i]), 
								a, polygonSet.getVertexNormal(indices.m_data[(i+1)%pSize])));
					}
				} else {
					if (pSize == 2) {
						// do nothing.
					} else {
						vertexNormals.addElement(PdVector.copyNew(polygonSet.getVertexNormal(indices.m_data[0])));
						vertexNormals.addElement(PdVector.blendNew(2*b, polygonSet.getVertexNormal(indices.m_data[0]),
								a-b, polygonSet.getVertexNormal(indices.m_data[1])));
						for (int i = 1; i < pSize-2; i++) {
							vertexNormals.addElement(PdVector.blendNew(a, polygonSet.getVertexNormal(indices.m_data[i]), 
									b, polygonSet.getVertexNormal(indices.m_data[i+1])));
							vertexNormals.addElement(PdVector.blendNew(b, polygonSet.getVertexNormal(indices.m_data[i]), 
									a, polygonSet.getVertexNormal(indices.m_data[i+1])));
						}
						vertexNormals.addElement(PdVector.blendNew(a-b, polygonSet.getVertexNormal(indices.m_data[pSize-2]),
								2*b, polygonSet.getVertexNormal(indices.m_data[pSize-1])));
						vertexNormals.addElement(PdVector.copyNew(polygonSet.getVertexNormal(indices.m_data[pSize-1])));
					}
				}

			} 
			// New entry 2i takes the color of old entry i and 2i+1 that of old entry i+1, the set
			// having been enlarged first so the new indices exist.
			if (polygonSet.hasVertexColors()) {
				polygonSet.setNumVertices(lastNewVertexIndex);

				Color[] col = polygonSet.getVertexColors();
				for (int i = 0; i < pSize-1; i++) {
					col[p[h].m_data[2*i]] = col[indices.m_data[i]];
					col[p[h].m_data[2*i+1]] = col[indices.m_data[i+1]];
				}
				if (isClosed)
					col[p[h].m_data[2*pSize-2]] = col[p[h].m_data[0]];
			}
		}
		polygonSet.setNumVertices(lastNewVertexIndex);

		// Store positions of new vertices.
		for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
			polygonSet.setVertex(i, (PdVector)newVertices.elementAt(i-lastOldVertexIndex));
		}

		if (hasNormals) {
			// calculate new normals
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				((PdVector)vertexNormals.elementAt(i-lastOldVertexIndex)).normalize();
			}
			// replace old normals by new.
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				polygonSet.setVertexNormal(i, (PdVector)vertexNormals.elementAt(i-lastOldVertexIndex));
			}
		}

		// Mark all vertices of the old polygons.
		for (int h = 0; h < m_numPolygons; ++h) {
			// Old vertices are tagged through the old lists, cleared through the new lists after
			// setPolygons, and the rest removed; the vertices of refined lists all go, since those
			// lists use only new vertices.
			indices = polygonSet.getPolygon(h);
			pSize= indices.getSize();

			for (int i = 0; i < pSize; ++i)
				polygonSet.setTagVertex(indices.m_data[i], 2);
		}
		// Store refined polygonSet.
		polygonSet.setPolygons(p);

		// Clear marks of vertices still in use.
		for (int h = 0; h < m_numPolygons; ++h) {
			indices = polygonSet.getPolygon(h);
			pSize= indices.getSize();

			for (int i = 0; i < pSize; ++i)
				polygonSet.clearTagVertex(indices.m_data[i], 2);
		}

		polygonSet.removeMarkedVertices();
	}

	/**
	 *	Four point interpolating subdivision of all polygons of a polygon set.
	 */
	public static void refineDLG(PgPolygonSet polygonSet) {

		//transfer data.
		int m_numPolygons = polygonSet.getNumPolygons();
		// This method keeps each old vertex, so it needs no tagging or removal: old entry i stays
		// at entry 2i and new vertices fill the odd entries.
		PiVector p[] = new PiVector[m_numPolygons];

		// Allocate and fill vertices.
		PdVector[] vert = polygonSet.getVertices();
		// New vertices appended to the set.
		Vector newVertices = new Vector();
		// Normals of new vertices.
		Vector vertexNormals = new Vector();
		int lastOldVertexIndex = polygonSet.getNumVertices();
		int lastNewVertexIndex = lastOldVertexIndex;
		boolean hasNormals = polygonSet.hasVertexNormals();

		int pSize;
		PiVector indices;
		for (int h = 0; h < m_numPolygons; ++h) {
			indices = polygonSet.getPolygon(h);
			boolean isClosed = polygonSet.isClosed(h);
			pSize= indices.getSize();
			if (pSize < 2 || (isClosed && pSize < 3)) {
				// no refinement necessary.
				p[h] = PiVector.copyNew(polygonSet.getPolygon(h));
				continue;
			}

			// 2*pSize-1 entries; for a closed list the last entry is the repeated first index, so
			// the new list is closed the same way.
			p[h] = new PiVector(2*pSize-1);

			for (int i = 0; i < pSize; i++) {
				p[h].m_data[2*i] = indices.m_data[i];
			}
			if (isClosed) {
				// A closed list of three entries is two vertices joined both ways, so both new
				// entries get the same midpoint.
				if (pSize == 3) {
					p[h].m_data[1] = lastNewVertexIndex;
					newVertices.addElement(PdVector.blendNew(0.5, vert[indices.m_data[0]], 
																    0.5, vert[indices.m_data[1]]));
					lastNewVertexIndex++;
					p[h].m_data[3] = lastNewVertexIndex;
					newVertices.addElement(PdVector.blendNew(0.5, vert[indices.m_data[0]], 
																    0.5, vert[indices.m_data[1]]));
					lastNewVertexIndex++;
				} else {
					// The first edge of a closed list uses entry pSize-2 as the vertex before
					// entry 0, since pSize-1 repeats entry 0; the four-point weights -1/16, 9/16,
					// 9/16, -1/16 sum to 1.
					PdVector first = PdVector.blendNew(-1/16., vert[indices.m_data[pSize-2]], 9/16., vert[indices.m_data[0]]);
					first.blendBase(first, 9/16., vert[indices.m_data[1]]);
					first.blendBase(first, -1/16., vert[indices.m_data[2]]);

					p[h].m_data[1] = lastNewVertexIndex;
					newVertices.addElement(PdVector.copyNew(first));
					lastNewVertexIndex++;

					// The closing edge, from entry pSize-2 to pSize-1, takes entry 1 as the
					// neighbour past the repeated first vertex.
					PdVector last = 
						PdVector.blendNew(-1/16., vert[indices.m_data[1]],        9/16., vert[indices.m_data[pSize-1]]);
					last.blendBase(last, 9/16., vert[indices.m_data[pSize-2]]);
					last.blendBase(last, -1/16., vert[indices.m_data[pSize-3]]);

					p[h].m_data[2*pSize-3] = lastNewVertexIndex;
					newVertices.addElement(PdVector.copyNew(last));
					lastNewVertexIndex++;
				}
			} else {
				if (pSize == 2) {
					p[h].m_data[1] = lastNewVertexIndex;
					newVertices.addElement(PdVector.blendNew(0.5, vert[indices.m_data[0]], 
																    0.5, vert[indices.m_data[1]]));
					lastNewVertexIndex++;
				} else {
					// At an open end the missing outer neighbour's -1/16 is folded into the end
					// vertex, 9/16 - 1/16 = 0.5, giving weights 0.5, 9/16 and -1/16.
					PdVector first = 
						PdVector.blendNew( 0.5, vert[indices.m_data[0]],    9/16., vert[indices.m_data[1]]);
					first.blendBase(first, -1/16., vert[indices.m_data[2]]);

					p[h].m_data[1] = lastNewVertexIndex;
					newVertices.addElement(PdVector.copyNew(first));
					lastNewVertexIndex++;

					PdVector last = 
						PdVector.blendNew(0.5, vert[indices.m_data[pSize-1]], 9/16., vert[indices.m_data[pSize-2]]);
					last.blendBase(last, -1/16., vert[indices.m_data[pSize-3]]);

					p[h].m_data[2*pSize-3] = lastNewVertexIndex;
					newVertices.addElement(last);
					lastNewVertexIndex++;
				}
			}

			// Inner edges from entry i-1 to i, for i from 2 to pSize-2, get the full four-point
			// stencil and put their new vertex at entry 2i-1.
			for (int i = 2; i < pSize-1; i++) {
				PdVector mid = 
					PdVector.blendNew(-1/16., vert[indices.m_data[i-2]],   9/16., vert[indices.m_data[i-1]]);
				mid.blendBase(mid,   9/16., vert[indices.m_data[i]]);
				mid.blendBase(mid,  -1/16., vert[indices.m_data[i+1]]);

				p[h].m_data[2*i-1] = lastNewVertexIndex;
				newVertices.addElement(mid);
				lastNewVertexIndex++;
			}

			// Normals use the same stencils and are pushed in the same order as the positions: the
			// two end edges first, then the inner edges.
			if (hasNormals) {
				if (isClosed) {
					if (pSize == 3) {
						vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[0]), 
								0.5, polygonSet.getVertexNormal(indices.m_data[1])));
						if (hasNormals)
							vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[0]), 
									0.5, polygonSet.getVertexNormal(indices.m_data[1])));
					} else {
						// Blend normals of new vertices.
						PdVector first = 
							PdVector.blendNew(-1/16., polygonSet.getVertexNormal(indices.m_data[pSize-2]),   9/16., polygonSet.getVertexNormal(indices.m_data[0]));
						first.blendBase(first,   9/16., polygonSet.getVertexNormal(indices.m_data[1]));
						first.blendBase(first,  -1/16., polygonSet.getVertexNormal(indices.m_data[2]));
						vertexNormals.addElement(first);

						PdVector last = 
							PdVector.blendNew(-1/16., polygonSet.getVertexNormal(indices.m_data[1]),   9/16., polygonSet.getVertexNormal(indices.m_data[pSize-1]));
						last.blendBase(last,   9/16., polygonSet.getVertexNormal(indices.m_data[pSize-2]));
						last.blendBase(last,  -1/16., polygonSet.getVertexNormal(indices.m_data[pSize-3]));
						vertexNormals.addElement(last);
					}
				} else {
					if (pSize == 2) {
						vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[0]), 
								0.5, polygonSet.getVertexNormal(indices.m_data[1])));

					} else {
						PdVector first = 
							PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[0]),      9/16., polygonSet.getVertexNormal(indices.m_data[1]));
						first.blendBase(first,                 -1/16., polygonSet.getVertexNormal(indices.m_data[2]));
						vertexNormals.addElement(first);

						PdVector last = 
							PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[pSize-1]),      9/16., polygonSet.getVertexNormal(indices.m_data[pSize-2]));
						last.blendBase(last,                 -1/16., polygonSet.getVertexNormal(indices.m_data[pSize-3]));
						vertexNormals.addElement(last);
					}
				}
				for (int i = 2; i < pSize-1; i++) {
					PdVector mid = 
						PdVector.blendNew(-1/16., polygonSet.getVertexNormal(indices.m_data[i-2]),   9/16., polygonSet.getVertexNormal(indices.m_data[i-1]));
					mid.blendBase(mid,   9/16., polygonSet.getVertexNormal(indices.m_data[i]));
					mid.blendBase(mid,  -1/16., polygonSet.getVertexNormal(indices.m_data[i+1]));
					vertexNormals.addElement(mid);
				}
			} 

			// Old vertices keep their colors, and each new vertex gets the half blend of its
			// edge's two end colors.
			if (polygonSet.hasVertexColors()) {
				polygonSet.setNumVertices( lastNewVertexIndex);

				Color[] col = polygonSet.getVertexColors();
				for (int i = 0; i < pSize-1; i++) {
					col[p[h].m_data[2*i+1]] = PdColor.blend(0.5, col[indices.m_data[i]], 
							0.5, col[indices.m_data[i+1]]);
				}
			}
		}
		// Existing vertex data is not touched; only the appended indices receive positions and
		// normals.
		polygonSet.setNumVertices( lastNewVertexIndex);

		// Store positions of new vertices.
		for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
			polygonSet.setVertex(i, (PdVector)newVertices.elementAt(i-lastOldVertexIndex));
		}

		if (hasNormals) {
			// calculate new normals
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				((PdVector)vertexNormals.elementAt(i-lastOldVertexIndex)).normalize();
			}
			// replace old normals by new.
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				polygonSet.setVertexNormal(i, (PdVector)vertexNormals.elementAt(i-lastOldVertexIndex));
			}
		}


		// Store refined polygonSet.
		polygonSet.setPolygons(p);
	}

	/**
	 *	Four point interpolating subdivision of a polygon.
	 */
	public static void refineDLG(PgPolygon polygon) {
		// Allocate data, get mesh size.
		int m_numVertices = polygon.getNumVertices();
		// Fewer than two vertices: nothing changes.
		if (m_numVertices < 2) return;

		// Subdivide curve.
		boolean closed = polygon.isClosed();
		PdVector[] newVert;
		// Closed polygons get 2n vertices, one new per edge including the closing edge; open ones
		// get 2n-1.
		if (closed)
			newVert = new PdVector[2*m_numVertices];
		else
			newVert = new PdVector[2*m_numVertices-1];

		boolean hasNormals = polygon.hasVertexNormals();
		PdVector[] vertexNormals = new PdVector[0];
		if (hasNormals) {
			if (closed)
				vertexNormals = new PdVector[2*m_numVertices];
			else
				vertexNormals = new PdVector[2*m_numVertices-1];
		}

		boolean hasEdgeColors = polygon.hasEdgeColors();
		Color[] edgeColors = new Color[0];
		Color[] newEdgeColors = new Color[0];
		if (hasEdgeColors) {
			edgeColors = polygon.getEdgeColors();
			newEdgeColors = new Color[2*m_numVertices-2];
			if (closed) newEdgeColors = new Color[2*m_numVertices];
			for (int i = 0; i < newEdgeColors.length; i++) {
				// Each old edge splits into two halves that both keep its color: three open
				// vertices give new edges e0, e0, e1, e1.
				newEdgeColors[i] = edgeColors[i/2];
			}
		}

		PdVector[] vert = polygon.getVertices();
		// Original vertices are copied to new list.
		for (int i = 0; i < m_numVertices; i++)
			newVert[2*i] = PdVector.copyNew(vert[i]);

		if (hasNormals) {
			for (int i = 0; i < m_numVertices; i++)
				vertexNormals[2*i] = PdVector.copyNew(polygon.getVertexNormal(i));
		}

		if (closed) {
			// A closed two-vertex polygon has two edges between the same two vertices, so both
			// inserted points are their midpoint.
			if (m_numVertices == 2) {
				newVert[1] = PdVector.blendNew(0.5, vert[0], 0.5, vert[1]);
				newVert[3] = PdVector.blendNew(0.5, vert[0], 0.5, vert[1]);
			} else {
				// Closed curve.
				newVert[1] = PdVector.blendNew(-1/16., vert[m_numVertices-1], 9/16., vert[0]);
				// Closed polygons wrap: the first edge borrows v[n-1] as its outer neighbour
				// before v[0].
				newVert[1].blendBase(newVert[1], 9/16., vert[1]);
				newVert[1].blendBase(newVert[1], -1/16., vert[2]);
				// Entry 2n-3 lies on the edge from n-2 to n-1 and takes v[0] as the neighbour
				// beyond v[n-1].
				newVert[2*m_numVertices-3]= 
					PdVector.blendNew(-1/16., vert[0],          9/16., vert[m_numVertices-1]);
				newVert[2*m_numVertices-3].blendBase(newVert[2*m_numVertices-3] , 9/16., vert[m_numVertices-2]);
				newVert[2*m_numVertices-3].blendBase(newVert[2*m_numVertices-3], -1/16., vert[m_numVertices-3]);

				// Entry 2n-1 lies on the closing edge from n-1 to 0, with v[1] and v[n-2] as outer
				// neighbours.
				newVert[2*m_numVertices-1]= 
					PdVector.blendNew(-1/16., vert[1],          9/16., vert[0]);
				newVert[2*m_numVertices-1].blendBase(newVert[2*m_numVertices-1], 9/16., vert[m_numVertices-1]);
				newVert[2*m_numVertices-1].blendBase(newVert[2*m_numVertices-1], -1/16., vert[m_numVertices-2]);
			}
		} else {
			// Open curve end tangents fit is used.
			if (m_numVertices == 2) {
				newVert[1] = PdVector.blendNew(0.5, vert[0], 0.5, vert[1]);
			} else {
				// Same end weights as the set version: 0.5 on the end vertex, 9/16 on its
				// neighbour and -1/16 on the next.
				newVert[1] = PdVector.blendNew(0.5, vert[0], 9/16., vert[1]);
				newVert[1].blendBase(newVert[1], -1/16., vert[2]);
				newVert[2*m_numVertices-3] = 
					PdVector.blendNew(0.5, vert[m_numVertices-1], 9/16., vert[m_numVertices-2]);
				newVert[2*m_numVertices-3].blendBase(newVert[2*m_numVertices-3] , -1/16., vert[m_numVertices-3]);
			}
		}

		// Inner edges from i-1 to i put their point at 2i-1; for n = 3 the loop is empty and only
		// the points set above exist.
		for (int i = 2; i < m_numVertices-1; i++) {
			newVert[2*i-1]= 
				PdVector.blendNew(-1/16., vert[i-2],   9/16., vert[i-1]);
			newVert[2*i-1].blendBase(newVert[2*i-1],   9/16., vert[i]);
			newVert[2*i-1].blendBase(newVert[2*i-1],  -1/16., vert[i+1]);
		}
		// Normals follow the same stencils as the positions and are each normalized, since the
		// weighted sums are generally not unit length.
		if (hasNormals) {
			if (closed) {
				// Closed curve of normals.
				if (m_numVertices == 2) {
					vertexNormals[1] = PdVector.blendNew(0.5, polygon.getVertexNormal(0), 0.5, polygon.getVertexNormal(1));
					vertexNormals[1].normalize();
					vertexNormals[3] = PdVector.blendNew(0.5, polygon.getVertexNormal(0), 0.5, polygon.getVertexNormal(1));
					vertexNormals[3].normalize();
				} else {
					vertexNormals[1] = PdVector.blendNew(-1/16., polygon.getVertexNormal(m_numVertices-1), 9/16., polygon.getVertexNormal(0));
					vertexNormals[1].blendBase(vertexNormals[1], 9/16., polygon.getVertexNormal(1));
					vertexNormals[1].blendBase(vertexNormals[1], -1/16., polygon.getVertexNormal(2));
					vertexNormals[1].normalize();
					vertexNormals[2*m_numVertices-3]= 
						PdVector.blendNew(-1/16., polygon.getVertexNormal(0),          9/16., polygon.getVertexNormal(m_numVertices-1));
					vertexNormals[2*m_numVertices-3].blendBase(vertexNormals[2*m_numVertices-3] , 9/16., polygon.getVertexNormal(m_numVertices-2));
					vertexNormals[2*m_numVertices-3].blendBase(vertexNormals[2*m_numVertices-3], -1/16., polygon.getVertexNormal(m_numVertices-3));
					vertexNormals[2*m_numVertices-3].normalize();

					vertexNormals[2*m_numVertices-1]= 
						PdVector.blendNew(-1/16., polygon.getVertexNormal(1),          9/16., polygon.getVertexNormal(0));
					vertexNormals[2*m_numVertices-1].blendBase(vertexNormals[2*m_numVertices-1], 9/16., polygon.getVertexNormal(m_numVertices-1));
					vertexNormals[2*m_numVertices-1].blendBase(vertexNormals[2*m_numVertices-1], -1/16., polygon.getVertexNormal(m_numVertices-2));
					vertexNormals[2*m_numVertices-1].normalize();
				}
			} else {
				// Open curve end tangents fit is used.
				if (m_numVertices == 2) {
					vertexNormals[1] = PdVector.blendNew(0.5, polygon.getVertexNormal(0), 0.5, polygon.getVertexNormal(1));
					vertexNormals[1].normalize();
				} else {
					vertexNormals[1] = PdVector.blendNew(0.5, polygon.getVertexNormal(0), 9/16., polygon.getVertexNormal(1));
					vertexNormals[1].blendBase(vertexNormals[1], -1/16., polygon.getVertexNormal(2));
					vertexNormals[1].normalize();
					vertexNormals[2*m_numVertices-3] = 
						PdVector.blendNew(0.5, polygon.getVertexNormal(m_numVertices-1), 9/16., polygon.getVertexNormal(m_numVertices-2));
					vertexNormals[2*m_numVertices-3].blendBase(vertexNormals[2*m_numVertices-3] , -1/16., polygon.getVertexNormal(m_numVertices-3));
					vertexNormals[2*m_numVertices-3].normalize();
				}
			}
			// Build on internal part.
			for (int i = 2; i < m_numVertices-1; i++) {
				vertexNormals[2*i-1]= 
					PdVector.blendNew(-1/16., polygon.getVertexNormal(i-2),   9/16., polygon.getVertexNormal(i-1));
				vertexNormals[2*i-1].blendBase(vertexNormals[2*i-1],   9/16., polygon.getVertexNormal(i));
				vertexNormals[2*i-1].blendBase(vertexNormals[2*i-1],  -1/16., polygon.getVertexNormal(i+1));
				vertexNormals[2*i-1].normalize();
			}
		}
		// Modify mesh size and copy adapted vertices.
		if (closed) 
			polygon.setNumVertices( 2*m_numVertices);
		else
			polygon.setNumVertices( 2*m_numVertices-1);
		polygon.setVertices(newVert);

		if (hasNormals)
			polygon.setVertexNormals(vertexNormals);
		if (hasEdgeColors) {
			polygon.setEdgeColors( newEdgeColors);
		}
		if (polygon.hasVertexColors()) {
			// Copy colors of vertices.
			Color[] vertexColors = polygon.getVertexColors();
			// Colors are spread from the top down so old color i is read before slot 2i, which is
			// at or above i, gets written.
			for (int i = m_numVertices-1; i > 0; i--) {
				vertexColors[2*i] = vertexColors[i];
			}
			// Every inserted vertex takes the half blend of the colors of its two neighbours, now
			// at 2i and 2i+2.
			for (int i = 0; i < m_numVertices-1; i++) {
				vertexColors[2*i+1] = PdColor.blend(0.5, vertexColors[2*i], 0.5, vertexColors[2*i+2]);
			}
			// The last inserted vertex of a closed polygon blends the last old color with the
			// first.
			if (closed) {
				vertexColors[2*m_numVertices-1] =  PdColor.blend(0.5, vertexColors[2*m_numVertices-2],
						0.5, vertexColors[0]);
			}
		}
	}

	/**
	 *	Chaikin corner cutting of a polygon.
	 */
	public static void refineChaikin(PgPolygon polygon) {
		// Ratio by which previous point is cut away.
		// MUST be smaller than 0.5.
		double cutAway = 0.25;
		// Each edge from P to Q yields 0.75*P + 0.25*Q and 0.25*P + 0.75*Q; for P = (0,0) and Q =
		// (4,0) these are (1,0) and (3,0).
		double keepAlive = 1.0-cutAway;

		// Allocate data, get mesh size.
		int m_numVertices = polygon.getNumVertices();
		if (m_numVertices < 2) return;
		// An open two-vertex polygon goes to refineDLG, since with kept end points this scheme
		// would add no vertex.
		if (m_numVertices == 2 && !polygon.isClosed()) {
			refineDLG(polygon);
			return;
		}

		// Subdivide curves.
		boolean closed = polygon.isClosed();
		// Closed polygons get two points per edge, 2n; open ones get two per edge over n-1 edges
		// with the outer two being the kept end points, 2n-2.
		PdVector[] newVert;
		if (closed) 
			newVert = new PdVector[2*m_numVertices];
		else
			newVert = new PdVector[2*m_numVertices-2];

		boolean hasNormals = polygon.hasVertexNormals();
		PdVector[] vertexNormals = new PdVector[0];
		if (hasNormals) {
			if (closed) {
				vertexNormals = new PdVector[2*m_numVertices];
			} else {
				vertexNormals = new PdVector[2*m_numVertices-2];
			}
		}

		boolean hasEdgeColors = polygon.hasEdgeColors();
		Color[] edgeColors = new Color[0];
		Color[] newEdgeColors = new Color[0];
		if (hasEdgeColors) {
			edgeColors = polygon.getEdgeColors();
			newEdgeColors = new Color[2*m_numVertices-3];
			if (closed) newEdgeColors = new Color[2*m_numVertices];
			for (int i = 0; i < m_numVertices; i++) {
				if (closed || i < m_numVertices-1) 
					newEdgeColors[2*i] = edgeColors[i];
				if (closed || i < m_numVertices-2)
					newEdgeColors[2*i+1] = PdColor.blend(0.5, edgeColors[i], 0.5, edgeColors[(i+1)%m_numVertices]);
			}
		}

		PdVector[] vert = polygon.getVertices();
		if (closed) {
			for (int i = 0; i < m_numVertices; i++) {
				newVert[2*i]= 
					PdVector.blendNew(keepAlive, vert[i], cutAway, vert[(i+1)%m_numVertices]);
				newVert[2*i+1] = 
					PdVector.blendNew(cutAway, vert[i], keepAlive, vert[(i+1)%m_numVertices]);
			}
			polygon.setNumVertices( 2*m_numVertices);
		} else {
			// First and last vertex are kept.
			for (int i = 1; i < m_numVertices-2; i++) {
				newVert[2*i]= 
					PdVector.blendNew(keepAlive, vert[i], cutAway, vert[i+1]);
				newVert[2*i+1] = 
					PdVector.blendNew(cutAway, vert[i], keepAlive, vert[i+1]);
			}
			newVert[0] = PdVector.copyNew(vert[0]);
			if (m_numVertices > 2) {
				// Next to a kept end the new vertex is the midpoint of the first two vertices,
				// weights 2*0.25 = 0.5 and 0.75-0.25 = 0.5; for (0,0) and (4,0) it is (2,0).
				newVert[1] = 
					PdVector.blendNew(2*cutAway, vert[0], keepAlive-cutAway, vert[1]);
				newVert[2*m_numVertices-4] = 
					PdVector.blendNew(keepAlive-cutAway, vert[m_numVertices-2], 2*cutAway, vert[m_numVertices-1]);
			}
			// The last new slot, 2n-3, copies the last old vertex.
			newVert[2*m_numVertices-3] = PdVector.copyNew(vert[m_numVertices-1]);
			polygon.setNumVertices( 2*m_numVertices-2);
		}

		polygon.setVertices(newVert);

		// Normals use the same weights as the positions and are normalized after each blend.
		if (hasNormals) {
			if (closed) {
				for (int i = 0; i < m_numVertices; i++) {
					vertexNormals[2*i]= 
						PdVector.blendNew(keepAlive, polygon.getVertexNormal(i), 
								cutAway, polygon.getVertexNormal((i+1)%m_numVertices));
					vertexNormals[2*i].normalize();
					vertexNormals[2*i+1] = 
						PdVector.blendNew(cutAway, polygon.getVertexNormal(i), 
								keepAlive, polygon.getVertexNormal((i+1)%m_numVertices));
					vertexNormals[2*i+1].normalize();
				}
			} else {
				for (int i = 1; i < m_numVertices-2; i++) {
					vertexNormals[2*i]= 
						PdVector.blendNew(keepAlive, polygon.getVertexNormal(i), 
								cutAway, polygon.getVertexNormal(i+1));
					vertexNormals[2*i].normalize();
					vertexNormals[2*i+1] = 
						PdVector.blendNew(cutAway, polygon.getVertexNormal(i), 
								keepAlive, polygon.getVertexNormal(i+1));
					vertexNormals[2*i+1].normalize();
				}
				vertexNormals[0] = 
					PdVector.copyNew(polygon.getVertexNormal(0));
				vertexNormals[0].normalize();
				if (m_numVertices > 2) {
					vertexNormals[1] = 
						PdVector.blendNew(2*cutAway, polygon.getVertexNormal(0), 
								keepAlive-cutAway, polygon.getVertexNormal(1));
					vertexNormals[1].normalize();
					vertexNormals[2*m_numVertices-4] = 
						PdVector.blendNew(keepAlive-cutAway, polygon.getVertexNormal(m_numVertices-2), 
								2*cutAway, polygon.getVertexNormal(m_numVertices-1));
					vertexNormals[2*m_numVertices-4].normalize();
				}
				vertexNormals[2*m_numVertices-3] = 
					PdVector.copyNew(polygon.getVertexNormal(m_numVertices-1));
				vertexNormals[2*m_numVertices-3].normalize();
			}
			polygon.setVertexNormals(vertexNormals);
		}
		if (hasEdgeColors) {
			polygon.setEdgeColors( newEdgeColors);
		}

		// Copy colors of vertices.
		if (polygon.hasVertexColors()) {
			Color[] col = polygon.getVertexColors();
			// Colors spread as in refineDFH: new vertices 2i-2 and 2i-1 take old i-1 and i, read
			// from the top down.
			for (int i = m_numVertices-1; i > 0; i--) {
				col[2*i-1] = col[i];
				col[2*i-2] = col[i-1];
			}
			if (closed) {
				col[2*m_numVertices-2] = col[2*m_numVertices-3];
				col[2*m_numVertices-1]  = col[0];
			}
		}
	}

	/**
	 *	Chaikin corner cutting of all polygons of a polygon set.
	 */
	public static void refineChaikin(PgPolygonSet polygonSet) {
		// Ratio by which previous point is cut away.
		// MUST be smaller than 0.5.
		double cutAway = 0.25;
		double keepAlive = 1.0-cutAway;

		//transfer data.
		int m_numPolygons = polygonSet.getNumPolygons();
		PiVector p[] = new PiVector[m_numPolygons];

		// Allocate and fill vertices.
		PdVector[] vert = polygonSet.getVertices();
		// New vertices appended to the set.
		Vector newVertices = new Vector();

		boolean hasNormals = polygonSet.hasVertexNormals();
		// Normals of new vertices.
		Vector vertexNormals = new Vector();

		// Subdivide curves.
		int lastOldVertexIndex = polygonSet.getNumVertices();
		int lastNewVertexIndex = lastOldVertexIndex;
		int pSize;
		PiVector indices;
		for (int j = 0; j < m_numPolygons; ++j) {
			indices = polygonSet.getPolygon(j);
			boolean isClosed = polygonSet.isClosed(j);
			pSize= indices.getSize();
			if (pSize < 2 || (isClosed && pSize < 3)) {
				// no refinement necessary.
				p[j] = PiVector.copyNew(polygonSet.getPolygon(j));
				continue;
			}

			// Closed lists get only new vertices, two per edge over pSize-1 edges, and a closing
			// repeat of the first new index.
			if (isClosed) {
				p[j] = new PiVector(2*pSize-1);

				for (int i = 0; i < pSize-1; i++) {
					p[j].m_data[2*i] = lastNewVertexIndex++;
					newVertices.addElement(
						PdVector.blendNew(keepAlive, vert[indices.m_data[i]], cutAway, vert[indices.m_data[(i+1)%pSize]]));

					p[j].m_data[2*i+1] = lastNewVertexIndex++;
					newVertices.addElement(
						PdVector.blendNew(cutAway, vert[indices.m_data[i]], keepAlive, vert[indices.m_data[(i+1)%pSize]]));
				}
				p[j].m_data[2*pSize-2] = p[j].m_data[0];
			} else {
				// Open two-entry lists are copied as they are; the single polygon version sends
				// these to refineDLG instead.
				if (pSize == 2) {
					p[j] = PiVector.copyNew(polygonSet.getPolygon(j));
				} else {
					p[j] = new PiVector(2*pSize-2);
					// Inner pairs are appended first and the two end neighbours afterwards, while
					// their entries in p are set by position; the normals below are pushed in that
					// same order.
					for (int i = 1; i < pSize-2; i++) {
						p[j].m_data[2*i] = lastNewVertexIndex++;
						newVertices.addElement(
							PdVector.blendNew(keepAlive, vert[indices.m_data[i]], cutAway, vert[indices.m_data[i+1]]));

						p[j].m_data[2*i+1] = lastNewVertexIndex++;
						newVertices.addElement(
							PdVector.blendNew(cutAway, vert[indices.m_data[i]], keepAlive, vert[indices.m_data[i+1]]));
					}
					// First and last vertex are kept.
					p[j].m_data[0] = indices.m_data[0];
					// The end vertices keep their old indices; entries 1 and 2*pSize-4 get the
					// midpoints of the first and last two vertices.
					p[j].m_data[1] = lastNewVertexIndex++;
					newVertices.addElement(
						PdVector.blendNew(2*cutAway, vert[indices.m_data[0]], keepAlive-cutAway, vert[indices.m_data[1]]));
					p[j].m_data[2*pSize-4] = lastNewVertexIndex++;
					newVertices.addElement(
						PdVector.blendNew(keepAlive-cutAway, vert[indices.m_data[pSize-2]], 2*cutAway, vert[indices.m_data[pSize-1]]));
					p[j].m_data[2*pSize-3] = indices.m_data[pSize-1];
				}
			}


			if (hasNormals) {
				if (isClosed) {
					// Blend normals of new vertices.
					for (int i = 0; i < pSize-1; i++) {
						vertexNormals.addElement(PdVector.blendNew(keepAlive, polygonSet.getVertexNormal(indices.m_data[i]), cutAway, polygonSet.getVertexNormal(indices.m_data[(i+1)%pSize])));
						vertexNormals.addElement(PdVector.blendNew(cutAway, polygonSet.getVertexNormal(indices.m_data[i]), keepAlive, polygonSet.getVertexNormal(indices.m_data[(i+1)%pSize])));
					}
				} else {
					if (pSize == 2) {
						// do nothing.
					} else {
						for (int i = 1; i < pSize-2; i++) {
							vertexNormals.addElement(PdVector.blendNew(keepAlive, polygonSet.getVertexNormal(indices.m_data[i]), 
									cutAway, polygonSet.getVertexNormal(indices.m_data[i+1])));
							vertexNormals.addElement(PdVector.blendNew(cutAway, polygonSet.getVertexNormal(indices.m_data[i]), 
									keepAlive, polygonSet.getVertexNormal(indices.m_data[i+1])));
						}
						// First and last vertex are kept.
						vertexNormals.addElement(PdVector.blendNew(2*cutAway, polygonSet.getVertexNormal(indices.m_data[0]), 
								keepAlive-cutAway, polygonSet.getVertexNormal(indices.m_data[1])));

						vertexNormals.addElement(PdVector.blendNew(keepAlive-cutAway, polygonSet.getVertexNormal(indices.m_data[pSize-2]),  
								2*cutAway, polygonSet.getVertexNormal(indices.m_data[pSize-1])));
					}
				}
			} 


			// New entries 2i and 2i+1 take the colors of old entries i and i+1; the set is
			// enlarged first so the new indices exist.
			if (polygonSet.hasVertexColors()) {
				polygonSet.setNumVertices( lastNewVertexIndex);

				Color[] col = polygonSet.getVertexColors();
				for (int i = 0; i < pSize-1; i++) {
					col[p[j].m_data[2*i]] = col[indices.m_data[i]];
					col[p[j].m_data[2*i+1]] = col[indices.m_data[i+1]];
				}
				if (isClosed)
					col[p[j].m_data[2*pSize-2]] = col[p[j].m_data[0]];
			}
		}
		polygonSet.setNumVertices( lastNewVertexIndex);

		// Store positions of new vertices.
		for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
			polygonSet.setVertex(i, (PdVector)newVertices.elementAt(i-lastOldVertexIndex));
		}

		if (hasNormals) {
			// calculate new normals
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				((PdVector)vertexNormals.elementAt(i-lastOldVertexIndex)).normalize();
			}
			// replace old normals by new.
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				polygonSet.setVertexNormal(i, (PdVector)vertexNormals.elementAt(i-lastOldVertexIndex));
			}
		}

		// Mark all vertices of the old polygons.
		for (int j = 0; j < m_numPolygons; ++j) {
			// Tagging all old vertices and clearing those still listed removes the ones no new
			// list uses; the kept end vertices of open lists are cleared and stay.
			indices = polygonSet.getPolygon(j);
			pSize= indices.getSize();

			for (int i = 0; i < pSize; ++i)
				polygonSet.setTagVertex(indices.m_data[i], 2);
		}
		// Store refined polygonSet.
		polygonSet.setPolygons(p);

		// Clear marks of vertices still in use.
		for (int j = 0; j < m_numPolygons; ++j) {
			indices = polygonSet.getPolygon(j);
			pSize= indices.getSize();

			for (int i = 0; i < pSize; ++i)
				polygonSet.clearTagVertex(indices.m_data[i], 2);
		}

		polygonSet.removeMarkedVertices();
	}


	/////////////////////////////////////////////////////////////////////////
	// Geometry functions
	/////////////////////////////////////////////////////////////////////////

	/** 
	 *  Return flag to indicate whether a control polygon is shown.
	 */
	public boolean isShowingControlGrid () {
		return m_bShowControl;
	}

	/** 
	 *  Indicate whether a control polygon is shown.
	 */
	public void showControlGrid (boolean showControl) {

		// The flag is stored first, so isShowingControlGrid reports the requested state.
		m_bShowControl = showControl;

		// Add control polygon to viewer.
		if (showControl) {
			// Showing adds the control copy to the display, selects it and registers this workshop
			// as its listener, so edits to it reach update.
			if (m_bSinglePolygon) {
				m_display.addGeometry(m_controlPolygon);
				m_display.selectGeometry(m_controlPolygon);
				m_controlPolygon.addUpdateListener(this);
			} else {
				m_display.addGeometry(m_controlPolygonSet);
				m_display.selectGeometry(m_controlPolygonSet);
				m_controlPolygonSet.addUpdateListener(this);
			}
		} else {
			// Delete control polygon from viewer if already there to 
			// release graphical resources.
			if (m_bSinglePolygon) {
				// Hiding checks the display and the listener list first, so hiding twice or before
				// showing does nothing; the refined geometry is selected again once the control
				// copy is gone.
				if (m_display.containsGeometry(m_controlPolygon)) {
					m_display.removeGeometry(m_controlPolygon);
					m_display.selectGeometry(m_geom);
				}

				if (m_controlPolygon.hasUpdateListener(this)) {
					m_controlPolygon.removeUpdateListener(this);
				}
			} else {
				if (m_display.containsGeometry(m_controlPolygonSet)) {
					m_display.removeGeometry(m_controlPolygonSet);
					m_display.selectGeometry(m_geom);
				}

				if (m_controlPolygonSet.hasUpdateListener(this)) {
					m_controlPolygonSet.removeUpdateListener(this);
				}
			}
		}
	}


	/**
	 *  Add a refinement step to current refinement sequence.
	 *	If the refinement sequence reverts previous refinement simplify sequence.
	 */
	public void addSequenceEntry(int refinement) {
		// The list holds step codes in the order they were applied; sequenceRefine replays them
		// from index 0.
		int refPos = m_refinementSequence.getSize();
		if (refPos > 0) {
			// Test if last refinement operation is just reverted so that
			// both can be eliminated.
			int lastRef = m_refinementSequence.m_data[refPos-1]; 
			// A step cancels the last one if it undoes it: the four refine and coarsen pairs in
			// either order, plus COARSEN_DLG after REFINE_LINEAR and COARSEN_LINEAR after
			// REFINE_DLG, since both coarsenings drop the odd vertices either refinement inserted.
			// For example [REFINE_CHAIKIN, REFINE_DLG] followed by COARSEN_LINEAR becomes
			// [REFINE_CHAIKIN].
			if ((refinement == REFINE_CHAIKIN && lastRef == COARSEN_CHAIKIN) ||
					(refinement == COARSEN_CHAIKIN && lastRef == REFINE_CHAIKIN)	||
					(refinement == REFINE_DLG && lastRef == COARSEN_DLG) ||
					(refinement == COARSEN_DLG && lastRef == REFINE_DLG)	||
					(refinement == REFINE_DFH && lastRef == COARSEN_DFH) ||
					(refinement == COARSEN_DFH && lastRef == REFINE_DFH)	||
					(refinement == REFINE_LINEAR && lastRef == COARSEN_LINEAR) ||
					(refinement == COARSEN_LINEAR && lastRef == REFINE_LINEAR)	||
					(refinement == COARSEN_DLG && lastRef == REFINE_LINEAR)	||
					(refinement == COARSEN_LINEAR && lastRef == REFINE_DLG)	) {
				// Delete last entry instead of appending a new one.
				m_refinementSequence.setSize(refPos-1);
				return;

			} 
		}
		// Add current refinement at end of refinement sequence.
		m_refinementSequence.setSize(refPos+1);
		// Otherwise the list grows by one and the new code goes into the last slot.
		m_refinementSequence.m_data[refPos] = refinement;
	}
	/**
	 * Set polygon as geometry and as control geometry.
	 */
	public void setGeometry(PgPolygon polygon) {
		// The base class receives polygon first; the control copy is a clone, so editing it leaves
		// m_geom alone until update copies it over.
		super.setGeometry(polygon);
		m_bSinglePolygon = true;

		// Copy geometry data also to control polygon.
		m_controlPolygon = (PgPolygon)polygon.clone();
		// The control copy's name is a message text plus the input's name, and blue edges set it
		// apart on the display.
		m_controlPolygon.setName(PsConfig.getMessage(45043)+" "+polygon.getName());
		m_controlPolygon.setGlobalEdgeColor(Color.blue);
		
		// Empty refinement sequence.
		m_refinementSequence = new PiVector();
	}

	/**
	 * Set polygon set as geometry and as control geometry.
	 */
	public void setGeometry(PgPolygonSet polygonSet) {

		// Same as the polygon overload, with red polygon color on the control copy;
		// m_bSinglePolygon = false makes the other methods use m_controlPolygonSet.
		super.setGeometry(polygonSet);
		m_bSinglePolygon = false;

		// Copy geometry data also to control polygon set.
		m_controlPolygonSet = (PgPolygonSet)polygonSet.clone();
		m_controlPolygonSet.setName(PsConfig.getMessage(45044)+" "+polygonSet.getName());
		m_controlPolygonSet.setGlobalPolygonColor(Color.red);

		// Empty refinement sequence.
		m_refinementSequence = new PiVector();
	}

	/**
	 *	Recompute the refined geometry if the control geometry changed,
	 *	otherwise pass the event on.
	 */
	public boolean update(Object event) {

		// A change of the control copy rebuilds the result from scratch: m_geom gets the control
		// data and every recorded step is replayed, so the result never builds on an older refined
		// state.
		if (event == m_controlPolygon || event == m_controlPolygonSet) {

			// Copy control polygon to geometry.
			if (m_bSinglePolygon) {
				m_geom.copy(m_controlPolygon);

				sequenceRefine();
			}
			else {
				m_geom.copy(m_controlPolygonSet);

				sequenceRefine();
			}

			// The base class is told with this workshop as event, not the control copy.
			return super.update(this); 

		} else if (event == this) {
			// Indicate refined geometry update to geom.
			m_geom.update(m_geom);

			// The workshop's own updates, as sent by reset, first notify m_geom and then the base
			// class.
			return super.update(this); 

		} else
			// Pass up hierachy.
			return super.update(event);
	}

	/**
	 *	Apply refinement operations as specified in current
	 *	refinement sequence.
	 */
	public void sequenceRefine() {
		// Steps run in list order on m_geom, which update has refilled from the control copy; the
		// DFH step uses the default mask from getFourPointMask.
		int lengthRef = m_refinementSequence.getSize();
		if (m_bSinglePolygon) {
			for (int i = 0; i < lengthRef; i++) {
				if (m_refinementSequence.m_data[i] == REFINE_CHAIKIN)
					refineChaikin((PgPolygon)m_geom);
				else if (m_refinementSequence.m_data[i] == COARSEN_CHAIKIN)
					coarsenChaikin((PgPolygon)m_geom);
				else if (m_refinementSequence.m_data[i] == REFINE_DLG)
					refineDLG((PgPolygon)m_geom);
				else if (m_refinementSequence.m_data[i] == COARSEN_DLG)
					coarsenDLG((PgPolygon)m_geom);
				else if (m_refinementSequence.m_data[i] == REFINE_LINEAR)
					refineLinear((PgPolygon)m_geom);
				else if (m_refinementSequence.m_data[i] == COARSEN_LINEAR)
					coarsenLinear((PgPolygon)m_geom);
				else if (m_refinementSequence.m_data[i] == REFINE_DFH)
					refineDFH((PgPolygon)m_geom, getFourPointMask());
				else if (m_refinementSequence.m_data[i] == COARSEN_DFH)
					coarsenDFH((PgPolygon)m_geom);
			}
			// m_geom is notified once after all steps, not after each one.
			m_geom.update(m_geom);
		}
		else {
			// For polygon sets REFINE_DFH and COARSEN_DFH have no branch here, so such entries
			// leave a set unchanged when replayed.
			for (int i = 0; i < lengthRef; i++) {
				if (m_refinementSequence.m_data[i] == REFINE_CHAIKIN)
					refineChaikin((PgPolygonSet)m_geom);
				else if (m_refinementSequence.m_data[i] == COARSEN_CHAIKIN)
					coarsenChaikin((PgPolygonSet)m_geom);
				else if (m_refinementSequence.m_data[i] == REFINE_DLG)
					refineDLG((PgPolygonSet)m_geom);
				else if (m_refinementSequence.m_data[i] == COARSEN_DLG)
					coarsenDLG((PgPolygonSet)m_geom);
				else if (m_refinementSequence.m_data[i] == REFINE_LINEAR)
					refineLinear((PgPolygonSet)m_geom);
				else if (m_refinementSequence.m_data[i] == COARSEN_LINEAR)
					coarsenLinear((PgPolygonSet)m_geom);
			}
			m_geom.update(m_geom);
		}
	}
	/**
	 *	Insert edge midpoints into all polygons of a polygon set.
	 */
	public static void refineLinear(PgPolygonSet polygonSet) {

		//transfer data.
		int m_numPolygons = polygonSet.getNumPolygons();
		// Works like refineDLG on sets but with plain edge midpoints: old vertices stay at even
		// entries, so nothing is tagged or removed.
		PiVector p[] = new PiVector[m_numPolygons];

		// Allocate and fill vertices.
		PdVector[] vert = polygonSet.getVertices();
		// New vertices appended to the set.
		Vector newVertices = new Vector();
		// Normals of new vertices.
		Vector vertexNormals = new Vector();

		// Subdivide curves.
		int lastOldVertexIndex = polygonSet.getNumVertices();
		int lastNewVertexIndex = lastOldVertexIndex;
		boolean hasNormals = polygonSet.hasVertexNormals();
		int pSize;
		PiVector indices;
		for (int j = 0; j < m_numPolygons; ++j) {
			indices = polygonSet.getPolygon(j);
			boolean isClosed = polygonSet.isClosed(j);
			pSize= indices.getSize();
			if (pSize < 2 || (isClosed && pSize < 3)) {
				// no refinement necessary.
				p[j] = PiVector.copyNew(polygonSet.getPolygon(j));
				continue;
			}

			p[j] = new PiVector(2*pSize-1);

			for (int i = 0; i < pSize; i++) {
				p[j].m_data[2*i] = indices.m_data[i];
			}
			if (isClosed) {
				// A closed three-entry list joins two vertices both ways, so both inserted entries
				// get the same midpoint.
				if (pSize == 3) {
					p[j].m_data[1] = lastNewVertexIndex++;
					newVertices.addElement(PdVector.blendNew(0.5, vert[indices.m_data[0]], 
							0.5, vert[indices.m_data[1]]));
					p[j].m_data[3] = lastNewVertexIndex++;
					newVertices.addElement(PdVector.blendNew(0.5, vert[indices.m_data[0]], 
							0.5, vert[indices.m_data[1]]));
				} else {
					// The first and last edges are set outside the loop, as in refineDLG, but get
					// the same plain midpoint as the inner edges.
					PdVector first = PdVector.blendNew(0.5, vert[indices.m_data[0]], 0.5, vert[indices.m_data[1]]);

					p[j].m_data[1] = lastNewVertexIndex++;
					newVertices.addElement(PdVector.copyNew(first));

					PdVector last = 
						PdVector.blendNew(0.5, vert[indices.m_data[pSize-2]], 0.5, vert[indices.m_data[pSize-1]]);

					p[j].m_data[2*pSize-3] = lastNewVertexIndex++;
					newVertices.addElement(PdVector.copyNew(last));
				}
			} else {
				if (pSize == 2) {
					p[j].m_data[1] = lastNewVertexIndex++;
					newVertices.addElement(PdVector.blendNew(0.5, vert[indices.m_data[0]], 0.5, vert[indices.m_data[1]]));
				} else {
					PdVector first = 
						PdVector.blendNew(0.5, vert[indices.m_data[0]],      0.5, vert[indices.m_data[1]]);

					p[j].m_data[1] = lastNewVertexIndex++;
					newVertices.addElement(PdVector.copyNew(first));

					PdVector last = 
						PdVector.blendNew(0.5, vert[indices.m_data[pSize-1]], 0.5, vert[indices.m_data[pSize-2]]);

					p[j].m_data[2*pSize-3] = lastNewVertexIndex++;
					newVertices.addElement(last);
				}
			}

			// The inner edge from entry i-1 to i puts its midpoint at entry 2i-1.
			for (int i = 2; i < pSize-1; i++) {
				PdVector mid = 
					PdVector.blendNew(0.5, vert[indices.m_data[i-1]],   0.5, vert[indices.m_data[i]]);

				p[j].m_data[2*i-1] = lastNewVertexIndex++;
				newVertices.addElement(mid);
			}

			if (hasNormals) {
				if (isClosed) {
					if (pSize == 3) {
						vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[0]), 
								0.5, polygonSet.getVertexNormal(indices.m_data[1])));
						if (hasNormals)
							vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[0]), 
									0.5, polygonSet.getVertexNormal(indices.m_data[1])));
					} else {
						// Blend normals of new vertices.
						vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[0]), 0.5, polygonSet.getVertexNormal(indices.m_data[1])));
						vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[pSize-2]), 
								0.5, polygonSet.getVertexNormal(indices.m_data[pSize-1])));
					}
				} else {
					if (pSize == 2) {
						vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[0]), 
								0.5, polygonSet.getVertexNormal(indices.m_data[1])));

					} else {
						vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[0]), 
								0.5, polygonSet.getVertexNormal(indices.m_data[1])));
						vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[pSize-1]),                 
								0.5, polygonSet.getVertexNormal(indices.m_data[pSize-2])));
					}
				}
				for (int i = 2; i < pSize-1; i++) {
					vertexNormals.addElement(PdVector.blendNew(0.5, polygonSet.getVertexNormal(indices.m_data[i-1]), 
							0.5, polygonSet.getVertexNormal(indices.m_data[i])));
				}
			} 

			// Old vertices keep their colors; each midpoint gets the half blend of its edge's end
			// colors.
			if (polygonSet.hasVertexColors()) {
				polygonSet.setNumVertices( lastNewVertexIndex);

				Color[] col = polygonSet.getVertexColors();
				for (int i = 0; i < pSize-1; i++) {
					col[p[j].m_data[2*i+1]] = PdColor.blend(0.5, col[indices.m_data[i]], 
							0.5, col[indices.m_data[i+1]]);
				}
			}
		}
		polygonSet.setNumVertices( lastNewVertexIndex);

		// Store positions of new vertices.
		for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
			polygonSet.setVertex(i, (PdVector)newVertices.elementAt(i-lastOldVertexIndex));
		}

		if (hasNormals) {
			// calculate new normals
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				((PdVector)vertexNormals.elementAt(i-lastOldVertexIndex)).normalize();
			}
			// replace old normals by new.
			for (int i = lastOldVertexIndex; i < lastNewVertexIndex; i++) {
				polygonSet.setVertexNormal(i, (PdVector)vertexNormals.elementAt(i-lastOldVertexIndex));
			}
		}


		// Store refined polygonSet.
		polygonSet.setPolygons(p);
	}

	/**
	 *	Insert edge midpoints into a polygon.
	 */
	public static void refineLinear(PgPolygon polygon) {
		// Allocate data, get mesh size.
		int m_numVertices = polygon.getNumVertices();
		// Fewer than two vertices: nothing changes. Otherwise closed polygons end with 2n vertices
		// and open ones with 2n-1, old vertex i moving to 2i and each edge's midpoint to the odd
		// slot after it.
		if (m_numVertices < 2) return;

		// Subdivide curve.
		boolean closed = polygon.isClosed();
		PdVector[] newVert;
		if (closed)
			newVert = new PdVector[2*m_numVertices];
		else
			newVert = new PdVector[2*m_numVertices-1];

		boolean hasNormals = polygon.hasVertexNormals();
		PdVector[] vertexNormals = new PdVector[0];
		if (hasNormals) {
			if (closed)
				vertexNormals = new PdVector[2*m_numVertices];
			else
				vertexNormals = new PdVector[2*m_numVertices-1];
		}

		boolean hasEdgeColors = polygon.hasEdgeColors();
		Color[] edgeColors = new Color[0];
		Color[] newEdgeColors = new Color[0];
		if (hasEdgeColors) {
			edgeColors = polygon.getEdgeColors();
			newEdgeColors = new Color[2*m_numVertices-2];
			if (closed) newEdgeColors = new Color[2*m_numVertices];
			// Each old edge's color goes to both of its halves.
			for (int i = 0; i < newEdgeColors.length; i++) {
				newEdgeColors[i] = edgeColors[i/2];
			}
		}

		PdVector[] vert = polygon.getVertices();
		// Original vertices are copied to new list.
		for (int i = 0; i < m_numVertices; i++)
			newVert[2*i] = PdVector.copyNew(vert[i]);

		if (hasNormals) {
			for (int i = 0; i < m_numVertices; i++)
				vertexNormals[2*i] = PdVector.copyNew(polygon.getVertexNormal(i));
		}

		if (closed) {
			// A closed two-vertex polygon has both edges between the same vertices, so both
			// inserted points coincide.
			if (m_numVertices == 2) {
				newVert[1] = PdVector.blendNew(0.5, vert[0], 0.5, vert[1]);
				newVert[3] = PdVector.blendNew(0.5, vert[0], 0.5, vert[1]);
			} else {
				// Closed curve.
				newVert[1] = PdVector.blendNew(0.5, vert[0], 0.5, vert[1]);
				newVert[2*m_numVertices-3]= 
					PdVector.blendNew(0.5, vert[m_numVertices-2], 0.5, vert[m_numVertices-1]);
				// Entry 2n-1 is the midpoint of the closing edge from n-1 to 0.
				newVert[2*m_numVertices-1]= 
					PdVector.blendNew(0.5, vert[m_numVertices-1], 0.5, vert[0]);
			}
		} else {
			// Open curve.
			if (m_numVertices == 2) {
				newVert[1] = PdVector.blendNew(0.5, vert[0], 0.5, vert[1]);
			} else {
				newVert[1] = PdVector.blendNew(0.5, vert[0], 0.5, vert[1]);
				newVert[2*m_numVertices-3] = 
					PdVector.blendNew(0.5, vert[m_numVertices-1], 0.5, vert[m_numVertices-2]);
			}
		}

		for (int i = 2; i < m_numVertices-1; i++) {
			newVert[2*i-1]= 
				PdVector.blendNew(0.5, vert[i-1],   0.5, vert[i]);
		}
		// Old normals are copied unchanged, while each midpoint normal is a half blend that is
		// then normalized.
		if (hasNormals) {
			if (closed) {
				// Closed curve of normals.
				if (m_numVertices == 2) {
					vertexNormals[1] = PdVector.blendNew(0.5, polygon.getVertexNormal(0), 0.5, polygon.getVertexNormal(1));
					vertexNormals[1].normalize();
					vertexNormals[3] = PdVector.blendNew(0.5, polygon.getVertexNormal(0), 0.5, polygon.getVertexNormal(1));
					vertexNormals[3].normalize();
				} else {
					vertexNormals[1] = PdVector.blendNew(0.5, polygon.getVertexNormal(0), 0.5, polygon.getVertexNormal(1));
					vertexNormals[1].normalize();
					vertexNormals[2*m_numVertices-3]= 
						PdVector.blendNew(0.5, polygon.getVertexNormal(m_numVertices-2), 0.5, polygon.getVertexNormal(m_numVertices-1));
					vertexNormals[2*m_numVertices-3].normalize();

					vertexNormals[2*m_numVertices-1]= 
						PdVector.blendNew(0.5, polygon.getVertexNormal(m_numVertices-1), 0.5, polygon.getVertexNormal(0));
					vertexNormals[2*m_numVertices-1].normalize();
				}
			} else {
				// Open curve.
				if (m_numVertices == 2) {
					vertexNormals[1] = PdVector.blendNew(0.5, polygon.getVertexNormal(0), 0.5, polygon.getVertexNormal(1));
					vertexNormals[1].normalize();
				} else {
					vertexNormals[1] = PdVector.blendNew(0.5, polygon.getVertexNormal(0), 0.5, polygon.getVertexNormal(1));
					vertexNormals[1].normalize();
					vertexNormals[2*m_numVertices-3] = 
						PdVector.blendNew(0.5, polygon.getVertexNormal(m_numVertices-1), 0.5, polygon.getVertexNormal(m_numVertices-2));
					vertexNormals[2*m_numVertices-3].normalize();
				}
			}
			// Build on internal part.
			for (int i = 2; i < m_numVertices-1; i++) {
				vertexNormals[2*i-1]= 
					PdVector.blendNew(0.5, polygon.getVertexNormal(i-1),   0.5, polygon.getVertexNormal(i));
				vertexNormals[2*i-1].normalize();
			}
		}
		// Modify mesh size and copy adapted vertices.
		if (closed) 
			polygon.setNumVertices( 2*m_numVertices);
		else
			polygon.setNumVertices( 2*m_numVertices-1);
		polygon.setVertices(newVert);

		if (hasNormals)
			polygon.setVertexNormals(vertexNormals);
		if (hasEdgeColors) {
			polygon.setEdgeColors( newEdgeColors);
		}
		if (polygon.hasVertexColors()) {
			// Copy colors of vertices.
			Color[] vertexColors = polygon.getVertexColors();
			// As in refineDLG, colors spread from the top down so old color i is read before slot
			// 2i is written, and the midpoints then blend their two neighbours.
			for (int i = m_numVertices-1; i > 0; i--) {
				vertexColors[2*i] = vertexColors[i];
			}
			for (int i = 0; i < m_numVertices-1; i++) {
				vertexColors[2*i+1] = PdColor.blend(0.5, vertexColors[2*i], 0.5, vertexColors[2*i+2]);
			}
			if (closed) {
				vertexColors[2*m_numVertices-1] =  PdColor.blend(0.5, vertexColors[2*m_numVertices-2],
						0.5, vertexColors[0]);
			}
		}
	}

}
