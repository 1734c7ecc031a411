/*
 * Subdivides a PgElementSet in place with one of thirteen schemes, and as a workshop keeps an
 * unrefined control copy so that a recorded sequence of schemes can be replayed on it. Each
 * instance refine method first appends its scheme ID to m_refineSequence and then refines m_geom,
 * mostly through a static worker of the same name. sequenceRefine copies m_controlElementSet into
 * m_geom, empties the sequence and calls the instance methods again in recorded order, which
 * rebuilds the sequence as it goes. undo removes the last ID and replays, and update replays
 * whenever the control set arrives as the event. The static workers rewrite vertices, elements,
 * neighbour links and boundary polygons together, and carry vertex and element colours, textures
 * and vector fields along to the new items.
 */
package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

/**
 * PwRefineElementSet adds subdivision capabilities to element sets.
 * Supported subdivision modes are:<ul>
 * <br>global into 4 - split each element into 4
 * <br>Rivara refinement
 * <br>Doo-Sabin
 * <br>Butterfly stationary scheme
 * <br>quadrisection
 * <br>Catmull-Clark
 * <br>Loop
 * <br>Sqrt(3)
 * <br>Sqrt(2)
 * <br>Barycentric
 * <br>Sqrt(2) Quad
 * <br>Sqrt(2) Quad flat
 * <br>split central for quads and triangles and general polygons
 * </ul>
 * As refinements are specified, the subsequent ones will be automatically
 * updated, since all methods have to work on an initial copy of the geometry.
 * Different refinement modes can be combined in a sequence. Any previous step
 * in the sequence can be undone.
 */
public class PwRefineElementSet extends PjWorkshop {

	/**
	 * Refinement algorithms:
	 * Global split into four, 
	 * Rivara refinement, 
	 * Doo-Sabin subdivision
	 * Butterfly scheme
	 * Quadrisection 
	 * Catmull-Clark
	 * Loop 
	 * Sqrt3 
	 * Sqrt2 
	 * Barycentric 
	 * SqrtQuad 
	 * SqrtQuadFlat
	 * Split central
	 */
	public static final int REFINE_GLOBAL_INTO_FOUR= 0;
	/**
	 * The IDs are stored in m_refineSequence and dispatched by the switch in sequenceRefine, so
	 * each value must stay unique and match a case there; an ID with no matching case only
	 * produces a warning during replay.
	 */
	public static final int REFINE_RIVARA          = 1;
	public static final int REFINE_DOO_SABIN       = 2;
	public static final int REFINE_BUTTERFLY       = 3;
	public static final int REFINE_QUADRISECTION   = 4;
	public static final int REFINE_CATMULL_CLARK   = 5;
	public static final int REFINE_LOOP            = 6;
	public static final int REFINE_SQRT3           = 7;
	public static final int REFINE_SQRT2           = 8;
	public static final int REFINE_BARYCENTRIC     = 9;
	public static final int REFINE_SQRT2_QUAD      = 10;
	public static final int REFINE_SQRT2_QUAD_FLAT = 11;
	public static final int REFINE_SPLIT_CENTRAL   = 12;


	/**
	 * Unrefined source geometry. setGeometry clones it from the element set, reset copies it again
	 * from the restored geometry, and every replay starts by copying it into m_geom. While it is
	 * shown, edits to it reach update and trigger a replay; close sets it to null.
	 */
	protected PgElementSet m_controlElementSet;

	/**
	 * Scheme IDs applied since the last setGeometry, reset or close, oldest first. The instance
	 * refine methods append to it, undo shortens it by one, and sequenceRefine empties it before
	 * replaying, because each replayed call appends its ID again.
	 */
	protected PiVector m_refineSequence= new PiVector();

	/**
	 * Last value passed to showControlGrid; isShowingControlGrid reports it without asking the
	 * display.
	 */
	protected boolean m_bShowingControl  = false;
	
	/**
	 * Receives the ID that undo removes from the sequence; it holds the Catmull-Clark ID until the
	 * first undo.
	 */
	protected int m_lastRefinement= REFINE_CATMULL_CLARK;



	/**
	 * Subidivide each element into four.
	 */
	public void refineGlobalIntoFour() {
		// The ID is recorded before the mesh is touched, so a replay from the control set runs
		// this step again at the same place in the sequence. The split runs only after the mesh
		// has been triangulated if needed and has neighbour data.
		m_refineSequence.addEntry(REFINE_GLOBAL_INTO_FOUR);
		PgElementSet geom= (PgElementSet)m_geom;
		// Make sure we have a triangular geometry.
		if (geom.getDimOfElements() != 3) {
			PgElementSet.triangulate(geom);
		}
		// Check neighbour info and create if not already there.
		if (geom.checkNeighbour (false) == false) {
			geom.makeNeighbour();
		}
		// refineIntoFour calls the same PgElementSet method with false and then writes its own
		// edge points from index numV on; here true is passed and no positions are set afterwards.
		geom.refineGlobalIntoFour(true);
	}
	
	/**
	 * Refine an element set by splitting each triangular element into 3 triangles.
	 * Method works on triangular meshes for now.
	 */
	public void refineSqrt3() {
		// Records the Sqrt(3) ID for replay, then refines m_geom through the static worker below.
		m_refineSequence.addEntry(REFINE_SQRT3);
		refineSqrt3((PgElementSet)m_geom);
	}
	
	/**
	 * Refine an element set by splitting each triangular element into 3 triangles.
	 * Method works on triangular meshes for now.
	 */
	public static void refineSqrt3(PgElementSet geom) {
			// Make sure we have a triangular geometry.
		if (geom.getDimOfElements() != 3) {
			PgElementSet.triangulate(geom);
		}
		// Check neighbour info and create if not already there.
		if (geom.checkNeighbour (false) == false) {
			geom.makeNeighbour();
		}
		// prepare
		geom.removeUnusedVertices();
		// Works in passes: classify every triangle and count the new vertices and elements, widen
		// the boundary polygons with -1 slots, split triangles into elems2 and neighs2 while
		// collecting new positions of original vertices in vertices2, flip the edges between
		// neighbouring pieces, and finally write everything back into geom. Unused vertices are
		// dropped first, so numV counts only vertices that appear in elements.
		geom.markBoundary();
		int numE = geom.getNumElements();
		int numV = geom.getNumVertices();
		PiVector elems[] = geom.getElements();
		PiVector neighs[] = geom.getNeighbours();
		// Classification per element: IS_PAIRED marks an interior triangle, and every triangle
		// before it is visited; IS_SINGLE a triangle with boundary edges that is split on its own;
		// a value of zero or more is the index of the partner triangle sharing the refinement.
		// Later code tests paired < 0 for the split into three and paired > i to handle each pair
		// once from its smaller index.
		final int IS_PAIRED = -1;		// not yet processed, or element without boundary edge
		final int IS_SINGLE = -2;		// element is split on its own
		PiVector paired = new PiVector(numE);
		paired.setConstant(IS_PAIRED);	// this array specifies whether an element is paired to another.
		// determine number of vertices & elements after refinement
		int numV2 = 0;					// additional vertices when paired.
		int numElements2 = 0;			// final number of elements
		// Flags only the first and last vertex of each boundary polygon, the polygon ends; these
		// vertices are excluded from the boundary smoothing and block pairing at them.
		boolean isBndVert[] = new boolean[numV];
		PdVector vertices2[] = new PdVector[numV];
		boolean toBeSmoothed[] = new boolean[numV];
		geom.markBoundary();
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[] = geom.getBoundaries();
			int numBoundaries= boundaries.length;
			for (int i= 0; i<numBoundaries; i++) {
				int numSize = boundaries[i].getNumVertices();
				PiVector boundVert = boundaries[i].getVertexInd();
				isBndVert[boundVert.m_data[0]] = true;
				isBndVert[boundVert.m_data[numSize-1]] = true;
			}
		}
		// vertices2 collects new positions of the original vertices. A vertex tagged 14 that is
		// not a polygon end starts at zero and later receives only the weighted contributions of
		// its boundary edges; every other vertex starts as a copy of its position and is either
		// smoothed or kept.
		for (int iV=0; iV<numV; iV++) {
			// tag 14 marks vertices on a boundary line
			if (geom.hasTagVertex(iV, 14) == true
					&& isBndVert[iV] == false) {
				vertices2[iV] = new PdVector(geom.getDimOfVertices());
			} else {
				vertices2[iV] = PdVector.copyNew(geom.getVertex(iV));
			}

		}

		// Counting pass. An interior triangle becomes 3 elements and adds its centre vertex,
		// counted later through numE. A triangle with two or three boundary edges becomes 3
		// elements plus one element and one vertex per boundary edge, so two boundary edges give 5
		// elements and, with the centre, 3 vertices. A triangle with one boundary edge becomes 4
		// elements and 2 vertices on its own, or shares 3 elements and 1 vertex with a partner.
		for (int iE=0; iE<numE; iE++) {
			if (paired.m_data[iE] == IS_PAIRED) {
				int numBnd = 0;
				if (neighs[iE].m_data[0] == -1) {
					numBnd++;
				}
				if (neighs[iE].m_data[1] == -1) {
					numBnd++;
				}
				if (neighs[iE].m_data[2] == -1) {
					numBnd++;
				}
				if (numBnd == 0) {
					paired.m_data[iE] = IS_PAIRED;
					numElements2 +=3;
				} else if (numBnd > 1) {
					paired.m_data[iE] = IS_SINGLE;
					numElements2 += 3;
					if (neighs[iE].m_data[0] == -1) {
						numV2++;
						numElements2 += 1;
					}
					if (neighs[iE].m_data[1] == -1) {
						numV2++;
						numElements2 += 1;
					}
					if (neighs[iE].m_data[2] == -1) {
						numV2++;
						numElements2 += 1;
					}
				} else {
					// j ends as the local index of the single boundary edge; neighbour slot j is
					// the edge between corners (j+1)%3 and (j+2)%3.
					int j=0;
					if (neighs[iE].m_data[1] == -1) {
						j=1;
					}
					if (neighs[iE].m_data[2] == -1) {
						j=2;
					} 
					// Of the two boundary-edge corners, the one with the larger vertex index
					// decides the candidate partner: the neighbour across the other edge through
					// that corner. With corners j+1 and j+2 holding vertices 4 and 9, the code
					// goes right and takes the neighbour across the edge joining vertex 9 and
					// corner j.
					if (elems[iE].m_data[(j+1)%3] < elems[iE].m_data[(j+2)%3]) { 
						// go right
						int nb = neighs[iE].m_data[(j+1)%3];
						int k=0;
						if (elems[nb].m_data[1] == elems[iE].m_data[j]) {
							k=1;
						}
						if (elems[nb].m_data[2] == elems[iE].m_data[j]) {
							k=2;
						}
						int opp = geom.getOppVertexInd(iE, (j+1)%3);
						// Pairing needs all of these: the partner's edge opposite the shared
						// corner j lies on the boundary, opp from getOppVertexInd is no larger
						// than the larger-indexed corner, that corner is not a polygon end, the
						// partner's remaining neighbour slot ((k+2)%3 here, (k+1)%3 going left) is
						// not -1, and both j and k are 0. Otherwise the triangle falls back to
						// IS_SINGLE with 4 elements.
						if (neighs[nb].m_data[k] == -1 
								&& opp <= elems[iE].m_data[(j+2)%3]
								&& isBndVert[elems[iE].m_data[(j+2)%3]] == false
								&& neighs[nb].m_data[(k+2)%3] != -1 
								&& j==0 && k==0) {
							paired.m_data[iE] = nb;
							paired.m_data[nb] = iE;
							numElements2 +=3;
							// The pair was counted as two centres through numE but gets one new
							// vertex, so two are removed here and the increment below adds one
							// back, a net of one vertex for the pair.
							numV2 -=2;
						} else {
							paired.m_data[iE] = IS_SINGLE;
							numElements2 += 4;
						}
					} else {			
						// go left
						int nb = neighs[iE].m_data[(j+2)%3];
						int k=0;
						if (elems[nb].m_data[1] == elems[iE].m_data[j]) {
							k=1;
						}
						if (elems[nb].m_data[2] == elems[iE].m_data[j]) {
							k=2;
						}
						int opp = geom.getOppVertexInd(iE, (j+2)%3);
						if (neighs[nb].m_data[k] == -1 
								&& opp <= elems[iE].m_data[(j+1)%3]
								&& isBndVert[elems[iE].m_data[(j+1)%3]] == false
								&& neighs[nb].m_data[(k+1)%3] != -1 
								&& j==0 && k==0) {
							paired.m_data[iE] = nb;
							paired.m_data[nb] = iE;
							numElements2 +=3;
							numV2 -=2;
						} else {
							paired.m_data[iE] = IS_SINGLE;
							numElements2 += 4;
						}
					}
					numV2 += 1;
				}
			}
		}
				// prepare new vertex data.
		numV2 += numV + numE;
		// With one vertex slot per element from numE and the adjustments above, numV2 is now the
		// final vertex count. Each boundary polygon is then widened in place: an edge owned by a
		// single triangle, or by the smaller-indexed pair member, adds one slot to the count,
		// while the backward copy puts a -1 after the edge start for single triangles and for the
		// larger-indexed pair member. A pair's two boundary edges thus get one extra slot. Copying
		// from the end never overwrites an entry before it has moved, since the target index is
		// never below the source.
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[] = geom.getBoundaries();
			int numBoundaries= boundaries.length;
			for (int i= 0; i<numBoundaries; i++) {
				int numSize = boundaries[i].getNumVertices();
				PiVector boundElem = boundaries[i].getElementInd();
				int newSize = numSize;
				for (int j=0; j<numSize-1; j++) {
					if (paired.m_data[boundElem.m_data[j]] == IS_SINGLE) {
						newSize++;
					} else if (paired.m_data[boundElem.m_data[j]] > boundElem.m_data[j]){
						newSize++;
					}
				}
				boundaries[i].setNumVertices(newSize);
				PiVector boundVert = boundaries[i].getVertexInd();
				// shift all vertices
				int k = newSize-1;
				boundVert.m_data[k] = boundVert.m_data[numSize-1];
				for (int j=numSize-2;j>=0; j--) {
					if (paired.m_data[boundElem.m_data[j]] == IS_SINGLE) {
						k--;
						boundVert.m_data[k] = -1;
						k--;
						boundVert.m_data[k] = boundVert.m_data[j];
					} else  if (paired.m_data[boundElem.m_data[j]] > boundElem.m_data[j]){
						k--;
						boundVert.m_data[k] = boundVert.m_data[j];
					} else {
						k--;
						boundVert.m_data[k] = -1;
						k--;
						boundVert.m_data[k] = boundVert.m_data[j];					
					}
				}
			}
		}
		// Vertex arrays and vector fields are resized once to their final sizes so that new items
		// can be written by index; element-based fields take the final element count although the
		// element arrays are replaced only at the end.
		geom.setNumVertices(numV2);
		if (geom.getNumVectorFields() > 0) {
			int nVF = geom.getNumVectorFields();
			for (int i=0; i<nVF; i++) {
				PgVectorField vF = geom.getVectorField(i);
				if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
					vF.setNumVectors(numV2);
				} else if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
					vF.setNumVectors(numElements2);
				}
			}
		}
		// The colour arrays stay empty when the geometry has no element colours, and every access
		// to them is guarded by the same has-check. Element textures are removed because this
		// scheme computes none for the new triangles.
		Color elemColors[] = new Color[0];
		Color elemColors2[] = new Color[0];
		if (geom.hasElementColors() == true) {
			elemColors = new Color[numElements2];
		}
		if (geom.hasElementBackColors() == true) {
			elemColors2 = new Color[numElements2];
		}
		if (geom.hasElementTextures() == true) {
			geom.removeTexture();
		}
		
		// set refined vertices & elements.
		int nnV = numV;
		// elems2 and neighs2 hold the refined mesh. Indices below numE keep one piece of each
		// original triangle and new pieces are appended from nE = numE on; neighs2 starts as a
		// copy of the original links so that later splits can find and redirect entries that still
		// point to a split triangle.
		PiVector[] elems2 = new PiVector[numElements2];
		PiVector[] neighs2 = new PiVector[numElements2];			
		for (int i=0; i<numE; i++) {
			neighs2[i] = PiVector.copyNew(neighs[i]);
		}
		int nE = numE;
		PgVertexStar vStar = new PgVertexStar();
		for (int i=0; i<numE; i++) {
			// Triangles that are not paired, interior or single, get a centre vertex at the
			// average of their corners, with vertex colours, vertex textures and vertex-based
			// vector fields interpolated for it, and are split into three around it.
			if (paired.m_data[i] < 0) {
				PdVector vTmp = PdVector.copyNew(geom.getVertex(elems[i].m_data[0]));
				vTmp.add(geom.getVertex(elems[i].m_data[1]));
				vTmp.add(geom.getVertex(elems[i].m_data[2]));
				vTmp.multScalar(1./3);
				geom.setVertex(nnV, vTmp);
				if (geom.hasVertexColors()) {
					geom.setVertexColor(nnV, 
						PdColor.blend(2./3, 
							PdColor.blend(1./2, geom.getVertexColor(elems[i].m_data[0]), 
								1./2, geom.getVertexColor(elems[i].m_data[1])),
							1./3, geom.getVertexColor(elems[i].m_data[2])));
				}
				if (geom.hasVertexTextures() == true) {
					PdVector vTex[] = geom.getVertexTextures();
					vTex[nnV] = PdVector.blendNew(1./3, vTex[elems[i].m_data[0]], 
								1./3, vTex[elems[i].m_data[1]]);
					vTex[nnV].blendBase(vTex[nnV], 1./3, vTex[elems[i].m_data[2]]);
				}
				if (geom.getNumVectorFields() > 0) {
					int nVF = geom.getNumVectorFields();
					for (int j=0; j<nVF; j++) {
						PgVectorField vF = geom.getVectorField(j);
						if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
							vF.setVector(nnV, 
								PdVector.blendNew(1./3, vF.getVector(elems[i].m_data[0]),
									1./3, vF.getVector(elems[i].m_data[1]),
									1./3, vF.getVector(elems[i].m_data[2])));
						}
					}
				}


				// The three pieces are (centre, v0, v1) at index i, (centre, v1, v2) at nE and
				// (centre, v2, v0) at nE+1, so slot 0 of each piece is the original edge opposite
				// the centre and carries the original neighbour: neighbour 2 for piece i,
				// neighbour 0 for nE and neighbour 1 for nE+1.
				elems2[i] = new PiVector(nnV, elems[i].m_data[0], elems[i].m_data[1]);
				elems2[nE] = new PiVector(nnV, elems[i].m_data[1], elems[i].m_data[2]);
				neighs2[nE] = new PiVector(neighs2[i].m_data[0], nE+1, i);
				// The outside neighbour across v1–v2 still points to i; its entry is redirected to
				// nE, and likewise the neighbour across v2–v0 is redirected to nE+1. Edge v0–v1
				// stays with index i and needs no change.
				if (neighs2[i].m_data[0] != -1) {
					for (int j=0; j<3; j++) {
						if (neighs2[neighs2[nE].m_data[0]].m_data[j] == i) {
							neighs2[neighs2[nE].m_data[0]].m_data[j] = nE;
						}
					}
				}				
				elems2[nE+1] = new PiVector(nnV, elems[i].m_data[2], elems[i].m_data[0]);
				neighs2[nE+1] = new PiVector(neighs2[i].m_data[1], i, nE); 
				if (neighs2[i].m_data[1] != -1) {
					for (int j=0; j<3; j++) {
						if (neighs2[neighs2[nE+1].m_data[0]].m_data[j] == i) {
							neighs2[neighs2[nE+1].m_data[0]].m_data[j] = nE+1;
						}
					}
				}
				nnV++;
				// Rewritten last because the two links above still read the original neighbours 0
				// and 1 from neighs2[i].
				neighs2[i] = new PiVector(neighs2[i].m_data[2], nE, nE+1);

				if (geom.hasElementColors()) {
					elemColors[i] = geom.getElementColor(i);
					elemColors[nE] = geom.getElementColor(i);
					elemColors[nE+1] = geom.getElementColor(i);
				}
				if (geom.hasElementBackColors()) {
					elemColors2[i] = geom.getElementBackColor(i);
					elemColors2[nE] = geom.getElementBackColor(i);
					elemColors2[nE+1] = geom.getElementBackColor(i);
				}
				if (geom.getNumVectorFields() > 0) {
					int nVF = geom.getNumVectorFields();
					for (int j=0; j<nVF; j++) {
						PgVectorField vF = geom.getVectorField(j);
						if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
							vF.setVector(nE, PdVector.copyNew(vF.getVector(i)));
							vF.setVector(nE+1, PdVector.copyNew(vF.getVector(i)));
						}
					}
				}

				// split boundary edges of the three new triangles
				int k = 2;
				for (int j=0; j<3; j++) {
					int iE = nE+j-1;
					if (j==0) iE = i;
					if (neighs2[iE].m_data[0] == -1) {
						geom.setVertex(nnV, 
							PdVector.blendNew(0.5f, geom.getVertex(elems2[iE].m_data[1]),
								0.5f, geom.getVertex(elems2[iE].m_data[2])));
						if (geom.hasVertexColors()) {
							geom.setVertexColor(nnV, 
								PdColor.blend(0.5f, geom.getVertexColor(elems2[iE].m_data[1]), 
									0.5f, geom.getVertexColor(elems2[iE].m_data[2])));
						}
						if (geom.hasVertexTextures() == true) {
							PdVector vTex[] = geom.getVertexTextures(); 
							vTex[nnV] = PdVector.blendNew(0.5f, vTex[elems2[iE].m_data[1]],
								0.5f, vTex[elems2[iE].m_data[2]]);
						}
						if (geom.getNumVectorFields() > 0) {
							int nVF = geom.getNumVectorFields();
							for (int t=0; t<nVF; t++) {
								PgVectorField vF = geom.getVectorField(t);
								if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
									vF.setVector(nnV, 
										PdVector.blendNew(0.5f, vF.getVector(elems2[iE].m_data[1]),
											0.5f, vF.getVector(elems2[iE].m_data[2])));
								}
							}
						}
						if (geom.hasBoundary() == true) {
							PgBndPolygon boundaries[] = geom.getBoundaries();
							int numBoundaries= boundaries.length;
							for (int i2= 0; i2<numBoundaries; i2++) {
								int numSize = boundaries[i2].getNumVertices();
								PiVector boundVert = boundaries[i2].getVertexInd();
								for (int m=0; m<numSize-2; m++) {
									// Finds the -1 slot between the two ends of the split edge, in
									// either direction along the polygon, and puts the midpoint
									// there.
									if (boundVert.m_data[m] == elems2[iE].m_data[1]
											&& boundVert.m_data[m+2] == elems2[iE].m_data[2]
											|| boundVert.m_data[m+2] == elems2[iE].m_data[1]
											&& boundVert.m_data[m] == elems2[iE].m_data[2]) {
										boundVert.m_data[m+1] = nnV;
									}
								}
							}
						}
						elems2[nE+k] = PiVector.copyNew(elems2[iE]);
						neighs2[nE+k] = PiVector.copyNew(neighs2[iE]);
						elems2[nE+k].m_data[1] = nnV;

						if (geom.hasElementColors()) {
							elemColors[nE+k] = elemColors[iE];
						}
						if (geom.hasElementBackColors()) {
							elemColors2[nE+k] = elemColors2[iE];
						}
						if (geom.getNumVectorFields() > 0) {
							int nVF = geom.getNumVectorFields();
							for (int t2=0; t2<nVF; t2++) {
								PgVectorField vF = geom.getVectorField(t2);
								if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
									vF.setVector(nE+k, PdVector.copyNew(vF.getVector(iE)));
								}
							}
						}

						
						// After the split, piece iE is (centre, a, midpoint) and its copy is
						// (centre, midpoint, b); they face each other across centre–midpoint, and
						// the sibling piece that faced iE across b–centre is redirected to the
						// copy.
						elems2[iE].m_data[2] = nnV;
						neighs2[nE+k].m_data[2] = iE;
						neighs2[iE].m_data[1] = nE+k;
						for (int t2=0; t2<3; t2++) {
							if (neighs2[neighs2[nE+k].m_data[1]].m_data[t2] == iE) {
								neighs2[neighs2[nE+k].m_data[1]].m_data[t2] = nE+k;
							}
						}
						k++;
						nnV++;
					}
				}
				nE +=k;
				// vertex smoothing
				for (int j=0; j<3; j++) {
					// Each original corner is smoothed once, guarded by toBeSmoothed. Neighbour
					// positions come from geom, which holds the original coordinates until the
					// write-back at the end, so the results do not depend on the order of
					// elements.
					if (toBeSmoothed[elems[i].m_data[j]] == false) {
						vStar.makeVertexStar(geom, elems[i].m_data[j], i);
						PiVector link = vStar.getLink();
						if (vStar.isClosed() == true) {
							int vL = link.getSize();
							// Interior rule: v' = (1 − alfa)·v + (alfa/n)·Σ link vertices with
							// alfa = (4 − 2cos(2π/n))/9. For valence n = 6, cos(π/3) = 0.5 gives
							// alfa = 3/9 = 1/3, so v' = 2/3·v plus 1/18 of each of the six
							// neighbours.
							double alfa = (4-2*Math.cos(2*Math.PI/vL))/9;
							vertices2[elems[i].m_data[j]].multScalar(1.-alfa);
							double nActual = alfa/vL;
							for (int t=0; t<vL; t++) {
								vertices2[elems[i].m_data[j]].blendBase(vertices2[elems[i].m_data[j]], 
										nActual, geom.getVertex(link.m_data[t]));
							}
							toBeSmoothed[elems[i].m_data[j]] = true;
						} else if (paired.m_data[i] == IS_SINGLE 
								&& isBndVert[elems[i].m_data[j]] == false) {
							// A corner of a single triangle whose star is open and which is not a
							// polygon end gets, for each boundary edge of this triangle at it,
							// 7/18 of its own position plus 1/9 of the other edge end. A vertex
							// that started at zero and whose two boundary edges both belong to
							// single triangles thus ends at 7/9·v plus 1/9 of each boundary
							// neighbour.
							if (neighs[i].m_data[(j+1)%3] == -1) {
								vertices2[elems[i].m_data[j]].blend(1, vertices2[elems[i].m_data[j]],
									7./18, geom.getVertex(elems[i].m_data[j]),
									1./9, geom.getVertex(elems[i].m_data[(j+2)%3]));
							}
							if (neighs[i].m_data[(j+2)%3] == -1) {
								vertices2[elems[i].m_data[j]].blend(1, vertices2[elems[i].m_data[j]],
									7./18, geom.getVertex(elems[i].m_data[j]),
									1./9, geom.getVertex(elems[i].m_data[(j+1)%3]));
							}
						}
					}
				}
			} else if (paired.m_data[i] > i) {
				// smoothing vertex 0
				if (toBeSmoothed[elems[i].m_data[0]] == false) {
					// Pairs are handled once, from their smaller index. Pairing requires j == 0,
					// so corner 0 is the one opposite the boundary edge; it receives the interior
					// rule without an isClosed check.
					vStar.makeVertexStar(geom, elems[i].m_data[0], i);
					PiVector link = vStar.getLink();
					int vL = link.getSize();
					double alfa = (4-2*Math.cos(2*Math.PI/vL))/9;
					vertices2[elems[i].m_data[0]].multScalar(1.-alfa);
					double nActual = alfa/vL;
					for (int t=0; t<vL; t++) {
						vertices2[elems[i].m_data[0]].blendBase(vertices2[elems[i].m_data[0]], 
								nActual, geom.getVertex(link.m_data[t]));
					}
					toBeSmoothed[elems[i].m_data[0]] = true;
				}
				// Piece i keeps its three corners in rotated order, with -1 in the slot of the
				// boundary edge and nE in the slot of the edge shared with the partner. n1 becomes
				// the boundary corner with the larger vertex index, which the partner also
				// contains, and n2 the other boundary corner.
				elems2[i] = PiVector.copyNew(elems[i]);
				int n1, n2;
				n1 = elems[i].m_data[1];
				n2 = elems[i].m_data[2];
				if (elems[i].m_data[2] > elems[i].m_data[1]) { // rotate
					n2 = elems[i].m_data[1];
					n1 = elems[i].m_data[2];
					elems2[i].m_data[0] = elems[i].m_data[2];
					elems2[i].m_data[1] = elems[i].m_data[0];
					elems2[i].m_data[2] = elems[i].m_data[1];
					neighs2[i].m_data[0] = neighs2[i].m_data[2];
					neighs2[i].m_data[2] = nE;
					neighs2[i].m_data[1] = -1;
				} else {
					elems2[i].m_data[0] = elems[i].m_data[1];
					elems2[i].m_data[1] = elems[i].m_data[2];
					elems2[i].m_data[2] = elems[i].m_data[0];
					neighs2[i].m_data[0] = neighs2[i].m_data[1];
					neighs2[i].m_data[1] = nE;
					neighs2[i].m_data[2] = -1;
				}
				// handle paired element 
				int nE2 = paired.m_data[i];
				elems2[nE] = PiVector.copyNew(elems[nE2]);
				neighs2[nE] = PiVector.copyNew(neighs2[nE2]);			
				if (geom.hasElementColors()) { // avg color
					elemColors[i] = geom.getElementColor(i);
					elemColors[nE2] = geom.getElementColor(nE2);
					elemColors[nE] = PdColor.blend(0.5f, elemColors[i], 0.5f, elemColors[nE2]);
				}
				if (geom.hasElementBackColors()) { // avg color
					elemColors2[i] = geom.getElementBackColor(i);
					elemColors2[nE2] = geom.getElementBackColor(nE2);
					elemColors2[nE] = PdColor.blend(0.5f, elemColors2[i], 
							0.5f, elemColors2[nE2]);
				}
				if (geom.getNumVectorFields() > 0) {
					int nVF = geom.getNumVectorFields();
					for (int j=0; j<nVF; j++) {
						PgVectorField vF = geom.getVectorField(j);
						if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
							vF.setVector(nE, 
								PdVector.blendNew(0.5f, vF.getVector(i), 0.5f, vF.getVector(nE2)));
						}
					}
				}
				elems2[nE2] = PiVector.copyNew(elems[nE2]);
				int v1 = -1;
				int n3;
				// The partner's corner order decides which of its two remaining corners is n3, the
				// far end of the partner's boundary edge, and which slots of nE and nE2 take nnV;
				// the two branches mirror each other.
				if (elems[nE2].m_data[2] == n1) {
					n3 = elems[nE2].m_data[1];	// apex is 1 2 n3
					elems2[nE].m_data[1] = nnV;
					elems2[nE2].m_data[2] = elems2[nE2].m_data[1];
					elems2[nE2].m_data[1] = elems2[nE2].m_data[0];
					elems2[nE2].m_data[0] = nnV;
					neighs2[nE].m_data[2] = nE2;
					neighs2[nE2].m_data[1] = neighs2[nE2].m_data[0];
					neighs2[nE2].m_data[0] = neighs2[nE2].m_data[2];
					neighs2[nE2].m_data[2] = nE;
				} else {
					n3 = elems[nE2].m_data[2];	// apex is 2 1 n3
					elems2[nE].m_data[2] = nnV;
					elems2[nE2].m_data[1] = elems2[nE2].m_data[2];
					elems2[nE2].m_data[2] = elems2[nE2].m_data[0];
					elems2[nE2].m_data[0] = nnV;
					neighs2[nE].m_data[1] = nE2;
					neighs2[nE2].m_data[2] = neighs2[nE2].m_data[0];
					neighs2[nE2].m_data[0] = neighs2[nE2].m_data[1];
					neighs2[nE2].m_data[1] = nE;
				}
				// smooth vertices n2 and n3
				if (isBndVert[n2] == false) {
					vertices2[n2].blend(1, vertices2[n2], 
						2./15, geom.getVertex(n1),	11./30, geom.getVertex(n2));
				}
				if (isBndVert[n3] == false) {
					vertices2[n3].blend(1, vertices2[n3], 
						2./15, geom.getVertex(n1),	11./30, geom.getVertex(n3));
				}
				// The widened polygon has four slots from n2 to n3 for the pair's two boundary
				// edges; the middle two are set to n1 and nnV, with n1 next to n2, in whichever
				// direction the polygon runs.
				if (geom.hasBoundary() == true) {
					PgBndPolygon boundaries[] = geom.getBoundaries();
					int numBoundaries= boundaries.length;
					for (int i2= 0; i2<numBoundaries; i2++) {
						int numSize = boundaries[i2].getNumVertices();
						PiVector boundVert = boundaries[i2].getVertexInd();
						for (int j=0; j<numSize-3; j++) {
							if (boundVert.m_data[j] == n2 && boundVert.m_data[j+3] == n3) {
								boundVert.m_data[j+1] = n1;
								boundVert.m_data[j+2] = nnV;
							} else if (boundVert.m_data[j] == n3 && boundVert.m_data[j+3] == n2) {
								boundVert.m_data[j+2] = n1;
								boundVert.m_data[j+1] = nnV;
							}
						}
					}
				}				

				// new vertices
				geom.setVertex(nnV, 
						PdVector.blendNew(1./3, geom.getVertex(n3), 2./3, geom.getVertex(n1)));

				if (geom.hasVertexColors()) { 
					geom.setVertexColor(nnV,
					   PdColor.blend(1./3, geom.getVertexColor(n3), 
               			 2./3, geom.getVertexColor(n1)));
				}
				if (geom.hasVertexTextures() == true) {
					PdVector vTex[] = geom.getVertexTextures(); 
					vTex[nnV] = PdVector.blendNew(1./3, vTex[n3], 2./3, vTex[n1]);
				}				
				if (geom.getNumVectorFields() > 0) {
					int nVF = geom.getNumVectorFields();
					for (int j=0; j<nVF; j++) {
						PgVectorField vF = geom.getVectorField(j);
						if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
							vF.setVector(nnV, 
								PdVector.blendNew(1./3, vF.getVector(n3), 2./3, vF.getVector(n1)));
						}
					}
				}				
				// The pair's boundary n2–n1–n3 becomes three edges: nnV, set just above, lies one
				// third of the way from n1 towards n3, and n1 moves one third of the way towards
				// n2. With n2, n1, n3 at x = 0, 3 and 6 the boundary points become 0, 2, 4 and 6.
				// Colours, textures and vertex-based vectors of n1 move with the same weights.
				vertices2[n1] = PdVector.blendNew(1./3, geom.getVertex(n2), 2./3, geom.getVertex(n1));
				
				if (geom.hasVertexColors()) { 
					geom.setVertexColor(n1,
						PdColor.blend(1./3, geom.getVertexColor(n2), 
	               			 2./3, geom.getVertexColor(n1)));
				}
				if (geom.hasVertexTextures() == true) {
					PdVector vTex[] = geom.getVertexTextures(); 
					vTex[n1] = PdVector.blendNew(1./3, vTex[n2], 2./3, vTex[n1]);
				}				
				if (geom.getNumVectorFields() > 0) {
					int nVF = geom.getNumVectorFields();
					for (int j=0; j<nVF; j++) {
						PgVectorField vF = geom.getVectorField(j);
						if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
							vF.setVector(n1, 
								PdVector.blendNew(1./3, vF.getVector(n2), 2./3, vF.getVector(n1)));
						}
					}
				}				
				// A pair consumes one new vertex and one appended element, nE; its other two
				// triangles reuse the indices i and nE2.
				nnV++;
				nE +=1;
			}
		}
		// flip edges between original elements and fix neighbour info of the new elements
		for (int i=0; i<numElements2; i++) {
			// Edge flip pass. Slot 0 of a piece is the original edge opposite its centre; when
			// both sides are pieces, the shared edge a–b is replaced by the edge joining the two
			// centres, so (ci, a, b) and (cn, b, a) become (b, ci, cn) and (a, cn, ci). The test
			// nb > i flips each edge once and skips boundary edges, whose neighbour is -1.
			int nb = neighs2[i].m_data[0];
			if (nb > i) {
				PiVector vTmp = PiVector.copyNew(elems2[i]);
				PiVector vTmp2 = PiVector.copyNew(elems2[nb]);
				PiVector nTmp = PiVector.copyNew(neighs2[i]);
				PiVector nTmp2 = PiVector.copyNew(neighs2[nb]);
				// This branch is taken when nb lists the shared edge in the opposite direction;
				// the else branch rebuilds both triangles for any other vertex order of nb.
				if (vTmp.m_data[1] == vTmp2.m_data[2]){ //same edge
					elems2[i].m_data[0] = vTmp.m_data[2];
					elems2[i].m_data[1] = vTmp.m_data[0];
					elems2[i].m_data[2] = vTmp2.m_data[0];
					elems2[nb].m_data[0] = vTmp2.m_data[2];
					elems2[nb].m_data[1] = vTmp2.m_data[0];
					elems2[nb].m_data[2] = vTmp.m_data[0];
					neighs2[i].m_data[1] = nTmp2.m_data[2];
					neighs2[i].m_data[2] = nTmp.m_data[1];
					neighs2[nb].m_data[1] = nTmp.m_data[2];
					neighs2[nb].m_data[2] = nTmp2.m_data[1];
					// After the flip, outer edges have traded owners: the triangle now across i's
					// slot 1 used to face nb and the one across nb's slot 1 used to face i, so
					// their back links are redirected.
					if (neighs2[i].m_data[1] != -1) {
						for (int j=0; j<3; j++) {
							if (neighs2[neighs2[i].m_data[1]].m_data[j] == nb) {
								neighs2[neighs2[i].m_data[1]].m_data[j] = i;
							}
						}	
					}
					if (neighs2[nb].m_data[1] != -1) {
						for (int j=0; j<3; j++) {
							if (neighs2[neighs2[nb].m_data[1]].m_data[j] == i) {
								neighs2[neighs2[nb].m_data[1]].m_data[j] = nb;
							}
						}	
					}
				} else {
					elems2[i].m_data[0] = vTmp.m_data[2];
					elems2[i].m_data[1] = vTmp.m_data[0];
					elems2[i].m_data[2] = vTmp2.m_data[0];
					elems2[nb].m_data[0] = vTmp2.m_data[1];
					elems2[nb].m_data[1] = vTmp.m_data[0];
					elems2[nb].m_data[2] = vTmp2.m_data[0];
					neighs2[i].m_data[1] = nTmp2.m_data[1];
					neighs2[i].m_data[2] = nTmp.m_data[1];
					neighs2[nb].m_data[1] = nTmp2.m_data[2];
					neighs2[nb].m_data[2] = nTmp.m_data[2];
					if (neighs2[i].m_data[1] != -1) {
						for (int j=0; j<3; j++) {
							if (neighs2[neighs2[i].m_data[1]].m_data[j] == nb) {
								neighs2[neighs2[i].m_data[1]].m_data[j] = i;
							}
						}
					}
					if (neighs2[nb].m_data[2] != -1) {
						for (int j=0; j<3; j++) {
							if (neighs2[neighs2[nb].m_data[2]].m_data[j] == i) {
								neighs2[neighs2[nb].m_data[2]].m_data[j] = nb;
							}
						}
					}
				}
				// Each flipped triangle overlaps both former pieces, so both get the average of
				// the two element colours, back colours and element-based vectors.
				if (geom.hasElementColors()) { // avg color
					elemColors[i] = PdColor.blend(0.5f, elemColors[i], 0.5f, elemColors[nb]);
					elemColors[nb] = elemColors[i];
				}
				if (geom.hasElementBackColors()) { // avg color
					elemColors2[i] = PdColor.blend(0.5f, elemColors2[i], 0.5f, elemColors2[nb]);
					elemColors2[nb] = elemColors2[i];
				}
				if (geom.getNumVectorFields() > 0) {
					int nVF = geom.getNumVectorFields();
					for (int j=0; j<nVF; j++) {
						PgVectorField vF = geom.getVectorField(j);
						if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
							vF.setVector(i, 
								PdVector.blendNew(0.5f, vF.getVector(i), 0.5f, vF.getVector(nb)));
							vF.setVector(nb, PdVector.copyNew(vF.getVector(i)));
						}
					}
				}
			}
		}
		// include modified original vertices.
		for (int i=0; i<numV; i++) {
			// Original vertices are replaced only now, after all smoothing and splitting has read
			// their old positions from geom.
			geom.setVertex(i, vertices2[i]);
		}
		// update geometry data-structures
		geom.setNumElements(numElements2);
		geom.setElements(elems2);
		if (geom.hasElementColors()) {
			geom.setElementColors(elemColors);
		}
		if (geom.hasElementBackColors()) {
			geom.setElementBackColors(elemColors2);
		}
		geom.setNeighbours(neighs2);
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[] = geom.getBoundaries();
			PgBndPolygon boundary;
			for (int i=0; i<boundaries.length; i++) {
				boundary = boundaries[i];
				// Every boundary polygon rebuilds its element indices against the new triangles;
				// if any of them fails, all boundaries are removed.
				if (boundary.makeElementInd() == false) {
					geom.removeBoundaries();
					break;
				}
			}
		}
		// Normals and edge stars are rebuilt only when the geometry already had them.
		if (geom.hasVertexNormals() == true) {
			geom.makeVertexNormals();
		}
		if (geom.hasElementNormals() == true) {
			geom.makeElementNormals();
		}
		if (geom.isEnabledEdges() == true) {
			geom.makeEdgeStars();
		}
		
		
	}	
	
	/**
	 * Subdivide each element of an element set according to the Barycentric 
	 * subdivision scheme. An element is split into sub triangles
	 * according to its barycenter and the midpoints of the edges of the
	 * element.
	 */
	public void refineBarycentric() {
		m_refineSequence.addEntry(REFINE_BARYCENTRIC);
		refineBarycentric((PgElementSet)m_geom);
	}
	
	/**
	 * Subdivide each element of an element set according to the Barycentric 
	 * subdivision scheme. An element is split into sub triangles
	 * according to its barycenter and the midpoints of the edges of the
	 * element.
	 */
	public static void refineBarycentric(PgElementSet geom) {
		// Check neighbour info and create if not already there.
		if (geom.checkNeighbour (false) == false) {
			geom.makeNeighbour();
		}
		// Every element with s corners becomes 2·s triangles around a new centre vertex, each
		// spanning the centre, one corner and the midpoint of an adjacent edge. New vertices are
		// numbered numV + element index for centres, then one per edge from numV + numE on in
		// order of first visit. Elements need not be triangles; the result always has dimension 3.
		int numE = geom.getNumElements();
		int numV = geom.getNumVertices();
		// associated[i] is the index of the first of element i's 2·s new triangles; a triangle
		// followed by a quad gives associated = {0, 6} and 14 elements in total.
		int associated[] = new int[numE];						// reserve associated elements
		int numElements2 = 0;
		PiVector elems[] = geom.getElements();
		PiVector neighs[] = geom.getNeighbours();
		// Room for one centre per element and one midpoint per edge is allocated up front, so
		// setVertex can write indices beyond numV.
		geom.setNumVertices(numV+numE+geom.getNumEdges());		// allocate space for new vertices.
		for (int i=0; i<numE; i++) {
			int numSize = elems[i].getSize();
			associated[i] = numElements2;
			numElements2 += 2*numSize;
			geom.setVertex(numV+i, PgGeometry.getCenterOfElement(null, geom.getVertices(), elems[i].m_data));
			if (geom.hasVertexColors()) {
				Color color = PdColor.blend(1./numSize, geom.getVertexColor(elems[i].m_data[0]), // sum up
									1./numSize, geom.getVertexColor(elems[i].m_data[1]));
				for (int j=2; j<numSize; j++) {
					color = PdColor.blend(1, color, 1./numSize, geom.getVertexColor(elems[i].m_data[j]));
				}
				geom.setVertexColor(numV+i, color);
			}
			if (geom.hasVertexNormals() == true) {
				PdVector vNormal = PdVector.copyNew(geom.getVertexNormal(elems[i].m_data[0])); // sum up
				for (int j=1; j<numSize; j++) {
					vNormal.add(geom.getVertexNormal(elems[i].m_data[j]));
				}
				vNormal.multScalar(1./numSize);	// average
				geom.setVertexNormal(numV+i, vNormal);
			}
			if (geom.hasVertexTextures() == true) {
				PdVector vTex[] = geom.getVertexTextures();
				PdVector vt = vTex[numV+i];
				vt.copy(vTex[elems[i].m_data[0]]);
				for (int j=1; j<numSize; j++) {
					vt.add(vTex[elems[i].m_data[j]]);
				}
				vt.multScalar(1./numSize);
			}
			
			if (geom.getNumVectorFields() > 0) {
				int nVF = geom.getNumVectorFields();
				for (int j=0; j<nVF; j++) {
					PgVectorField vF = geom.getVectorField(j);
					if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
						// Vertex-based fields are grown one entry at a time so that the centre
						// index numV+i exists before it is written.
						vF.setNumVectors(numV+i+1);
						PdVector vect = PdVector.copyNew(vF.getVector(elems[i].m_data[0]));
						for (int k=1; k<numSize; k++) {
							vect.add(vF.getVector(elems[i].m_data[k]));
						}
						vect.multScalar(1./numSize);
						vF.setVector(numV+i, vect);
					}
				}
			}
		}
		PiVector elems2[] = new PiVector[numElements2];
		PiVector neighs2[] = new PiVector[numElements2];
		Color elemColors[] = geom.getElementColors();
		Color elemColors2[] = geom.getElementBackColors();
		PdVector elemNormals[] = geom.getElementNormals();
		PdVector elemTexture[][] = {};
		// Boundary polygons are stretched to 2·n−1 entries: original vertices move to even slots,
		// copied from the end so no entry is overwritten before it has moved, and the odd slots
		// are filled with edge midpoints below. A polygon a, b, c, d becomes a, ?, b, ?, c, ?, d.
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[] = geom.getBoundaries();
			int numBoundaries= boundaries.length;
			for (int i= 0; i<numBoundaries; i++) {
				int numSize = boundaries[i].getNumVertices();
				boundaries[i].setNumVertices(2*numSize-1);
				PiVector boundVert = boundaries[i].getVertexInd();
				// shift all vertices
				int k = 2*numSize-2;
				for (int j=numSize; j>0; j--) {
					boundVert.m_data[k] = boundVert.m_data[j-1];
					k -= 2;
				}
			}
		}		
		if (geom.hasElementTextures() == true) {
			elemTexture = new PdVector[numElements2][3];
		}
		int nV2 = numV + numE;
		for (int i=0; i<numE; i++) {
			int numSize = elems[i].getSize();
			int nE = associated[i];
			for (int j=0; j<numSize; j++) {
				// Edge j of the element runs from corner j+1 to corner j+2. Triangle 2j is
				// (centre, corner j+1, midpoint of edge j) and triangle 2j+1 is (centre, midpoint
				// of edge j, corner j+2); the midpoint slots are filled when the edge is
				// processed.
				int n = 2*j;
				int n1 = 2*j+1;
				elems2[nE+n] = new PiVector(3);
				neighs2[nE+n] = new PiVector(3);
				elems2[nE+n].m_data[0] = numV + i;
				elems2[nE+n].m_data[1] = elems[i].m_data[(j+1)%numSize];
				neighs2[nE+n].m_data[1] = nE+n1;
				// Links inside the fan: slot 1 of triangle 2j faces its twin 2j+1 and slot 2 faces
				// the previous triangle, wrapping modulo 2·s so triangle 0 links to 2·s−1;
				// triangle 2j+1 links forward to 2j+2, wrapping to 0. Slot 0, the outer half-edge,
				// is set per edge below.
				neighs2[nE+n].m_data[2] = nE+(n-1+2*numSize)%(2*numSize);
				elems2[nE+n1] = new PiVector(3);
				neighs2[nE+n1] = new PiVector(3);
				elems2[nE+n1].m_data[0] = numV + i;
				elems2[nE+n1].m_data[2] = elems[i].m_data[(j+2)%numSize];
				neighs2[nE+n1].m_data[1] = nE+(n1+1)%(2*numSize);
				neighs2[nE+n1].m_data[2] = nE+n;
			}
			for (int j=0; j<numSize; j++) {
				int n = neighs[i].m_data[j];
				// Each edge is handled once: an interior edge by the element with the larger
				// index, a boundary edge, whose neighbour is -1, always. The midpoint is written
				// for both sides at once; the neighbour's triangles already exist because its
				// index is smaller.
				if (n < i) { // set edge center vertex
					geom.setVertex(nV2, 
							PdVector.blendNew(0.5f, geom.getVertex(elems[i].m_data[(j+1)%numSize]),
												0.5f, geom.getVertex(elems[i].m_data[(j+2)%numSize])));
					if (geom.hasVertexColors()) {
						geom.setVertexColor(nV2,
							PdColor.blend(0.5f, geom.getVertexColor(elems[i].m_data[(j+1)%numSize]),
								0.5f, geom.getVertexColor(elems[i].m_data[(j+2)%numSize])));
					}
					if (geom.hasVertexNormals() == true) {
						geom.setVertexNormal(nV2, 
							PdVector.blendNew(0.5f, geom.getVertexNormal(elems[i].m_data[(j+1)%numSize]),
								0.5f, geom.getVertexNormal(elems[i].m_data[(j+2)%numSize])));
					}
					if (geom.hasVertexTextures() == true) {
						PdVector vTex[] = geom.getVertexTextures(); 
						vTex[nV2] = PdVector.blendNew(0.5f, vTex[elems[i].m_data[(j+1)%numSize]],
							0.5f, vTex[elems[i].m_data[(j+2)%numSize]]);
					}
					if (geom.getNumVectorFields() > 0) {
						int nVF = geom.getNumVectorFields();
						for (int k=0; k<nVF; k++) {
							PgVectorField vF = geom.getVectorField(k);
							if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
								vF.setNumVectors(nV2+1);
								vF.setVector(nV2, 
									PdVector.blendNew(0.5f, vF.getVector(elems[i].m_data[(j+1)%numSize]),
										0.5f, vF.getVector(elems[i].m_data[(j+2)%numSize])));
							}
						}
					}
					nE = associated[i]+2*j;
					elems2[nE].m_data[2] = nV2;
					elems2[nE+1].m_data[1] = nV2;
					if (neighs[i].m_data[j] == - 1) { // boundary - no adjacent element.
						neighs2[nE].m_data[0] = -1;
						neighs2[nE+1].m_data[0] = -1;
						if (geom.hasBoundary() == true) { // fix for boundaries.
							PgBndPolygon boundaries[] = geom.getBoundaries();
							int numBoundaries= boundaries.length;
							for (int i2= 0; i2<numBoundaries; i2++) {
								int numHalf = boundaries[i2].getNumVertices()/2;
								PiVector boundVert = boundaries[i2].getVertexInd();
								for (int k=0; k<numHalf; k++) {
									if (boundVert.m_data[2*k] == elems[i].m_data[(j+1)%numSize]
										&& boundVert.m_data[2*k+2] == elems[i].m_data[(j+2)%numSize]) {
										boundVert.m_data[2*k+1] = nV2;
									} else if (boundVert.m_data[2*k] == elems[i].m_data[(j+2)%numSize]
                                        && boundVert.m_data[2*k+2] == elems[i].m_data[(j+1)%numSize]) {
										boundVert.m_data[2*k+1] = nV2;
									}
								}
							}
						}
					} else { // link with the sub elements of the neighbour
						int numSize2 = elems[n].getSize();
						// k is used as n's own index for the shared edge, so n's two triangles on
						// that edge are associated[n] + 2k and associated[n] + 2k + 1.
						int k = geom.getOppVertexLocInd(i, j);
						int m = 2*k;
						int m2 = 2*k+1;
						int n2 = associated[n];
						elems2[n2+m].m_data[2] = nV2;
						elems2[n2+m2].m_data[1] = nV2;
						// Halves are matched by shared corner: if corner j+1 of i is corner k+2 of
						// n, the edge runs opposite ways in the two elements and i's first half
						// faces n's second half; otherwise first faces first.
						if (elems[i].m_data[(j+1)%numSize] == elems[n].m_data[(k+2)%numSize2]) {
							neighs2[nE].m_data[0] = n2+m2;
							neighs2[nE+1].m_data[0] = n2+m;
							neighs2[n2+m2].m_data[0] = nE;
							neighs2[n2+m].m_data[0] = nE+1;
						} else {
							neighs2[nE].m_data[0] = n2+m;
							neighs2[nE+1].m_data[0] = n2+m2;
							neighs2[n2+m].m_data[0] = nE;
							neighs2[n2+m2].m_data[0] = nE+1;
						}
					}
					nV2++;
				}
			}
			// set element texture
			if (geom.hasElementTextures() == true) {
				// Every sub triangle gets the average of the element's corner texture coordinates
				// at the centre, the corner's own coordinate, and the midpoint of the two
				// coordinates of its edge.
				PdVector vBaseTex[] = geom.getElementTexture(i);
				PdVector vBaseAvg = PdVector.copyNew(vBaseTex[0]);
				for (int j=1; j<numSize; j++) {
					vBaseAvg.add(vBaseTex[j]);
				}
				vBaseAvg.multScalar(1./numSize);
				for (int j=0; j<2*numSize; j++) {
					elemTexture[associated[i]+j][0] = PdVector.copyNew(vBaseAvg);
				}
				for (int j=0; j<numSize; j++) {
					PdVector vTmp = PdVector.blendNew(0.5f, vBaseTex[(j+1)%numSize], 0.5f, 
							vBaseTex[(j+2)%numSize]);
					elemTexture[associated[i]+2*j][1] = PdVector.copyNew(vBaseTex[(j+1)%numSize]);
					elemTexture[associated[i]+2*j][2] = PdVector.copyNew(vTmp);
					elemTexture[associated[i]+2*j+1][1] = PdVector.copyNew(vTmp);
					elemTexture[associated[i]+2*j+1][2] = PdVector.copyNew(vBaseTex[(j+2)%numSize]);
				}
			}
		}

		// The element count grows before colours, normals and fields are written. getDimOfElement
		// still reports the original sizes here, because the new triangles are installed only by
		// setElements further down.
		geom.setNumElements(numElements2);
		if (geom.hasElementColors()) {
			for (int i=numE-1; i>=0; i--) {
				int size = 2*geom.getDimOfElement(i);
				for (int j=0; j<size; j++) {
					geom.setElementColor(associated[i]+j, elemColors[i]);
				}
			}
		}
		if (geom.hasElementBackColors()) {
			for (int i=numE-1; i>=0; i--) {
				int size = 2*geom.getDimOfElement(i);
				for (int j=0; j<size; j++) {
					geom.setElementBackColor(associated[i]+j, elemColors2[i]);
				}
			}
		}
		if (geom.hasElementNormals()) {
			for (int i=numE-1; i>=0; i--) {
				int size = 2*geom.getDimOfElement(i);
				for (int j=0; j<size; j++) {
					geom.setElementNormal(associated[i]+j, elemNormals[i]);
				}
			}
		}
		if (geom.getNumVectorFields() > 0) {
			int nVF = geom.getNumVectorFields();
			for (int k=0; k<nVF; k++) {
				PgVectorField vF = geom.getVectorField(k);
				if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
					int newSize = numElements2;
					vF.setNumVectors(newSize);
					for (int i=numE-1; i>=0; i--) {
						PiVector elem = geom.getElement(i);
						int size = 2*elem.getSize();
						for (int j=0; j<size; j++) {
							// Copies run backwards within each element and elements go from last
							// to first. Since associated[i] is at least i, element i's vector is
							// read before any write reaches index i; only for element 0 does the
							// target range include its own index, and that entry is written last.
							vF.setVector(associated[i]+size-1-j, PdVector.copyNew(vF.getVector(i)));
						}
					}
				}
			}
		}
		// Dimension 3 is set before the triangles replace the old elements.
		geom.setDimOfElements(3);
		geom.setElements(elems2);
		geom.setNeighbours(neighs2);
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[] = geom.getBoundaries();
			PgBndPolygon boundary;
			for (int i=0; i<boundaries.length; i++) {
				boundary = boundaries[i];
				// If any boundary polygon cannot rebuild its element indices against the new
				// triangles, all boundaries are removed.
				if (boundary.makeElementInd() == false) {
					geom.removeBoundaries();
					break;
				}
			}
		}
		if (geom.hasElementTextures() == true) {
			geom.setElementTextures(elemTexture);
		}
		if (geom.isEnabledEdges() == true) {
			geom.makeEdgeStars();
		}
		
	}
	
	/**
	 * Subdivide a quad element set according to the Sqrt(2) subdivision scheme
	 * without moving the original vertices.
	 */
	public void refineQuadSqrt2Flat() {
		m_refineSequence.addEntry(REFINE_SQRT2_QUAD_FLAT);
		refineQuadSqrt2Flat((PgElementSet)m_geom);
	}

	/**
	 * Subdivide a quad element set according to the Sqrt(2) subdivision scheme
	 * without moving the original vertices.
	 */
	public static void refineQuadSqrt2Flat(PgElementSet geom) {
		refineQuadSqrt2(geom, REFINE_SQRT2_QUAD_FLAT);
	}
	
	/**
	 * Undo last specified refine operation.
	 */
	public void undo() {
		// Undo replays from the control set: the last ID is kept in m_lastRefinement, dropped from
		// the sequence, and the shortened sequence runs again on a fresh copy. An empty sequence
		// leaves everything unchanged.
		int size= m_refineSequence.getSize();
		if (size == 0) {
			return;
		}
		m_lastRefinement= m_refineSequence.getLastEntry();
		m_refineSequence.setSize(size-1);
		sequenceRefine();
	}
	
	/**
	 * Query whether we currently also show the control grid.
	 */
	public boolean isShowingControlGrid() {
		return m_bShowingControl;
	}
	
	/**
	 * Show or hide control grid.
	 */
	public void showControlGrid(boolean showing) {
		// When shown, the control set is added to the display once, selected and listened to, so
		// editing it calls update and replays the sequence. When hidden, selection returns to
		// m_geom and the listener is removed; the null check lets the hide path run when no
		// control set exists.
		if (showing) {
			if (m_display.containsGeometry(m_controlElementSet) == false) {
				m_display.addGeometry(m_controlElementSet);
			}
			m_display.selectGeometry(m_controlElementSet);		// Give selection to new geometry.
			m_controlElementSet.addUpdateListener(this);
		} else {
			if (m_display.containsGeometry(m_controlElementSet) == true) {
				m_display.removeGeometry(m_controlElementSet);
				m_display.selectGeometry(m_geom);				// Give selection back to original geometry.
			}
			if (m_controlElementSet != null && m_controlElementSet.hasUpdateListener(this)) {
				m_controlElementSet.removeUpdateListener(this);
			}
		}
		m_bShowingControl= showing;
	}

	/**
	 * Split each element into quads by adding its centre and a midpoint
	 * of each edge.
	 */
	public void refineQuadrisection() {
		// Records the quadrisection ID and splits m_geom into quads without moving any original
		// vertex.
		m_refineSequence.addEntry(REFINE_QUADRISECTION);
		quadrisection((PgElementSet)m_geom, REFINE_QUADRISECTION);
	}

	/**
	 * Split each element into quads by adding its centre and a midpoint
	 * of each edge. With Catmull-Clark mode the vertices are then smoothed.
	 */
	public static void quadrisection(PgElementSet geom, int refinement) {
		// Both modes share the normal and edge-star rebuild at the end: plain quadrisection places
		// the new vertices itself, while Catmull-Clark computes all positions here and uses
		// quadrisection only for topology. Any other mode value only triggers that rebuild.
		if (refinement == REFINE_QUADRISECTION) {
			quadrisection(geom, true);		// plain split at element centres and edge midpoints.
		}
		if (refinement == REFINE_CATMULL_CLARK) {	// geom must be general quad mesh also with triangles etc.
			// Unused vertices are removed first, so numVertices counts only referenced vertices
			// and the index layout below matches the one quadrisection creates.
			geom.removeUnusedVertices();
			PiVector elems[] = geom.getElements();
			PiVector neighs[] = geom.getNeighbours();
			int numVertices = geom.getNumVertices();
			int numElements = geom.getNumElements();
			// vertices2 follows quadrisection's layout: original vertices, then one face point per
			// element at numVertices + element index, then one edge point per edge.
			PdVector vertices2[] = new PdVector[numVertices+numElements+geom.getNumEdges()];
			// first the face points.
			for (int iE=0; iE<numElements; iE++) {
				// Face point: centroid of the element's corners.
				vertices2[iE+numVertices] = PgGeometry.getCenterOfElement(null, geom.getVertices(), elems[iE].m_data);
			}
			// then the edge points
			int nV = numElements+numVertices;
			for (int iE=0; iE<numElements; iE++) {
				int numSize = elems[iE].getSize();
				for (int j=0; j<numSize; j++) {
					int n = neighs[iE].m_data[j];	// neighbouring element
					// Edges are visited in the same order quadrisection enumerates them, ascending
					// element and ascending edge, each at the element with the larger index or at
					// a boundary, so nV here equals the index quadrisection gives the same edge's
					// midpoint.
					if (n < iE) {					// then we have not yet computed the point associated
 						PdVector v1 = geom.getVertex(elems[iE].m_data[(j+1)%numSize]);
 						PdVector v2 = geom.getVertex(elems[iE].m_data[(j+2)%numSize]);
 						// Interior edge point: average of both endpoints and both adjacent face
 						// points, so endpoints (0,0) and (2,0) with face points (1,1) and (1,−3)
 						// give (1,−0.5). Boundary edge point: plain midpoint.
 						if (n > -1) {
 							vertices2[nV] = PdVector.blendNew(1./4, v1, 1./4, v2, 
 								1./4, vertices2[numVertices+iE], 1./4, vertices2[numVertices+n]);
 						} else {
							vertices2[nV] = PdVector.blendNew(1./2, v1, 1./2, v2);
						}
						nV++;
					}
				}
			}
			// With false, quadrisection builds quads and links but leaves new positions alone;
			// they come from vertices2 once setVertices runs below. Vertex colours and textures
			// are still interpolated there.
			quadrisection(geom, false);
			PiVector elems2[] = geom.getElements();
			// then we move the old points
			PgVertexStar vStar = new PgVertexStar();
			// precompute boundary vertices
			boolean isBndVert[] = new boolean[numVertices];
			// Only polygon end vertices are flagged; they keep their position.
			if (geom.hasBoundary() == true) {
				PgBndPolygon boundaries[] = geom.getBoundaries();
				int numBoundaries= boundaries.length;
				for (int i= 0; i<numBoundaries; i++) {
					int numSize = boundaries[i].getNumVertices();
					PiVector boundVert = boundaries[i].getVertexInd();
					isBndVert[boundVert.m_data[0]] = true;
					isBndVert[boundVert.m_data[numSize-1]] = true;
				}
			}
			// The star of each original vertex is built on the quad mesh, so the code reads link
			// entries as edge points and the quad corner opposite the vertex as a face point.
			PiVector valences = PgVertexStar.getElementPerVertex(geom);
			for (int iV=0; iV<numVertices; iV++) {
				vStar.makeVertexStar(geom, iV, valences.m_data[iV]);
				PiVector link = vStar.getLink();
				vertices2[iV] = geom.getVertex(iV);
				int vL = vStar.getSize();
				// Interior rule with valence n: v' = (1 − 3/n)·v + (1/n²)·Σ face points + (2/n²)·Σ
				// edge points; corner (local index + 2) mod 4 is the face point because
				// quadrisection puts the centre in slot 0 and the original corner in slot 2. For n
				// = 4 the weights are 1/4, 1/16 per face point and 1/8 per edge point, summing to
				// 1. Only face and edge points are read, so one vertex's update never feeds into
				// another.
				if (vStar.isClosed() == true) {
					double n = 2./vL;
					double n2 = 1./vL;
					PiVector element = vStar.getElement();
					PiVector vLocIdx = vStar.getVertexLocInd();
					vertices2[iV].multScalar(1-n-n2);
					for (int j=0; j<vL; j++) {
						vertices2[iV].blend(1, vertices2[iV], 
							n2/vL, vertices2[elems2[element.m_data[j]].m_data[(vLocIdx.m_data[j]+2)%4]],
							n/vL, vertices2[link.m_data[j]]);
					}
				} else if (isBndVert[iV] == false) {	// avoid boundary pushing towards the center.
					vertices2[iV].blend(0.5, vertices2[iV], 1./4, vertices2[link.m_data[0]],
						1./4, vertices2[link.m_data[vL]]);
				}
			}
			// Original, face and edge positions are installed at once.
			geom.setVertices(vertices2);
		}
		if (geom.hasVertexNormals() == true) {
			geom.makeVertexNormals();
		}
		if (geom.hasElementNormals() == true) {
			geom.makeElementNormals();
		}
		if (geom.isEnabledEdges() == true) {
			geom.makeEdgeStars();
		}

	}
	
	/**
	 * Split each element into quads by adding its centre and a midpoint
	 * of each edge. Positions of the new vertices are only computed if
	 * recomputeVertices is true.
	 */
	public static void quadrisection(PgElementSet geom, boolean recomputeVertices) {
								// Check neighbour info and create if not already there.
		if (geom.checkNeighbour (false) == false) {
			geom.makeNeighbour();
		}
		// Every element with s corners becomes s quads (centre, midpoint of the preceding edge,
		// corner, midpoint of the following edge), stored from associated[i] on. New vertices are
		// centres at numV + element index, then edge midpoints from numV + numE on in order of
		// first visit; with recomputeVertices false their positions are left to the caller.
		int numE = geom.getNumElements();
		int numV = geom.getNumVertices();
		int associated[] = new int[numE];						// reserve associated elements
		int numElements2 = 0;
		PiVector elems[] = geom.getElements();
		PiVector neighs[] = geom.getNeighbours();
		// Room for every centre and midpoint is allocated before any of them is written.
		geom.setNumVertices(numV+numE+geom.getNumEdges());		// allocate space for new vertices.
		for (int i=0; i<numE; i++) {
			int numSize = elems[i].getSize();
			associated[i] = numElements2;
			numElements2 += numSize;
			if (recomputeVertices == true) {
				geom.setVertex(numV+i, PgGeometry.getCenterOfElement(null, geom.getVertices(), elems[i].m_data));
			}
			// Colours, textures and vertex-based vectors of centres and midpoints are interpolated
			// whatever recomputeVertices says.
			if (geom.hasVertexColors()) {
				Color color = PdColor.blend(1./numSize, geom.getVertexColor(elems[i].m_data[0]), // sum up
									1./numSize, geom.getVertexColor(elems[i].m_data[1]));
				for (int j=2; j<numSize; j++) {
					color = PdColor.blend(1, color, 1./numSize, geom.getVertexColor(elems[i].m_data[j]));
				}
				geom.setVertexColor(numV+i, color);
			}
			if (geom.hasVertexTextures() == true) {
				PdVector vTex[] = geom.getVertexTextures();
				PdVector vt = PdVector.copyNew(vTex[elems[i].m_data[0]]);
				for (int j=1; j<numSize; j++) {
					vt.add(vTex[elems[i].m_data[j]]);
				}
				vt.multScalar(1./numSize);
				vTex[numV+i] = vt;
			}
			
			if (geom.getNumVectorFields() > 0) {
				int nVF = geom.getNumVectorFields();
				for (int j=0; j<nVF; j++) {
					PgVectorField vF = geom.getVectorField(j);
					if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
						vF.setNumVectors(numV+i+1);
						PdVector vect = PdVector.copyNew(vF.getVector(elems[i].m_data[0]));
						for (int k=1; k<numSize; k++) {
							vect.add(vF.getVector(elems[i].m_data[k]));
						}
						vect.multScalar(1./numSize);
						vF.setVector(numV+i, vect);
					}
				}
			}
		}
		PiVector elems2[] = new PiVector[numElements2];
		PiVector neighs2[] = new PiVector[numElements2];
		PdVector elemTexture[][] = {};
		// first add new vertices.
		int nV2 = numV + numE;
		// Same stretching as in refineBarycentric: originals to even slots, copied from the end,
		// and midpoints into odd slots as boundary edges are processed.
		if (geom.hasBoundary() == true) { // shift boundary vertices to accomodate new vertices.
			PgBndPolygon boundaries[] = geom.getBoundaries();
			int numBoundaries= boundaries.length;
			for (int i= 0; i<numBoundaries; i++) {
				int numSize = boundaries[i].getNumVertices();
				boundaries[i].setNumVertices(2*numSize-1);
				PiVector boundVert = boundaries[i].getVertexInd();
				// shift all vertices
				int k = 2*numSize-2;
				for (int j=numSize; j>0; j--) {
					boundVert.m_data[k] = boundVert.m_data[j-1];
					k -= 2;
				}
			}
		}
		if (geom.hasElementTextures() == true) {
			elemTexture = new PdVector[numElements2][];
		}
		for (int i=0; i<numE; i++) {
			int numSize = elems[i].getSize();
			for (int j=0; j<numSize; j++) {
				int nE = associated[i]+j;
				elems2[nE] = new PiVector(4);
				neighs2[nE] = new PiVector(4);
				// Inside the element, slot 2 faces the next corner's quad across centre–following
				// midpoint and slot 3 the previous corner's quad across centre–preceding midpoint;
				// slots 0 and 1 face outward and are set per edge.
				elems2[nE].m_data[0] = numV + i; 			// midpoint
				elems2[nE].m_data[2] = elems[i].m_data[j];	// vertex
				neighs2[nE].m_data[2] = associated[i]+(j+1)%numSize;
				neighs2[nE].m_data[3] = associated[i]+(j-1+numSize)%numSize;
			}
			for (int j=0; j<numSize; j++) {
				int n = neighs[i].m_data[j];
				// Each edge once, as in refineBarycentric. Edge j runs from corner j+1 to corner
				// j+2, so its midpoint is slot 3 of the quad at corner j+1 and slot 1 of the quad
				// at corner j+2; on a boundary the outer slots of those two quads become -1.
				if (n < i) { 				// This edge has not been processed yet
					if (recomputeVertices == true) {
						geom.setVertex(nV2, 
							PdVector.blendNew(0.5, geom.getVertex(elems[i].m_data[(j+1)%numSize]), 
								0.5, geom.getVertex(elems[i].m_data[(j+2)%numSize])));
					}
					if (geom.hasVertexColors()) {
						geom.setVertexColor(nV2,
							PdColor.blend(0.5, geom.getVertexColor(elems[i].m_data[(j+1)%numSize]),
								0.5, geom.getVertexColor(elems[i].m_data[(j+2)%numSize])));
					}
					if (geom.hasVertexTextures() == true) {
						PdVector vTex[] = geom.getVertexTextures(); 
						vTex[nV2] = PdVector.blendNew(0.5, vTex[elems[i].m_data[(j+1)%numSize]],
							0.5, vTex[elems[i].m_data[(j+2)%numSize]]);
					}
					if (geom.getNumVectorFields() > 0) {
						int nVF = geom.getNumVectorFields();
						for (int k=0; k<nVF; k++) {
							PgVectorField vF = geom.getVectorField(k);
							if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
								vF.setNumVectors(nV2+1);
								vF.setVector(nV2, 
									PdVector.blendNew(0.5, vF.getVector(elems[i].m_data[(j+1)%numSize]),
										0.5, vF.getVector(elems[i].m_data[(j+2)%numSize])));
							}
						}
					}
					elems2[associated[i]+(j+1)%numSize].m_data[3] = nV2;
					elems2[associated[i]+(j+2)%numSize].m_data[1] = nV2;
					if (neighs[i].m_data[j] == - 1) { // boundary - no adjacent element.
						neighs2[associated[i]+(j+1)%numSize].m_data[1] = -1;
						neighs2[associated[i]+(j+2)%numSize].m_data[0] = -1;
						if (geom.hasBoundary() == true) { // fix for boundaries.
							PgBndPolygon boundaries[] = geom.getBoundaries();
							int numBoundaries= boundaries.length;
							for (int i2= 0; i2<numBoundaries; i2++) {
								int numHalf = boundaries[i2].getNumVertices()/2;
								PiVector boundVert = boundaries[i2].getVertexInd();
								for (int k=0; k<numHalf; k++) {
									if (boundVert.m_data[2*k] == elems[i].m_data[(j+1)%numSize]
										&& boundVert.m_data[2*k+2] == elems[i].m_data[(j+2)%numSize]) {
										boundVert.m_data[2*k+1] = nV2;
									} else if (boundVert.m_data[2*k] == elems[i].m_data[(j+2)%numSize]
                                        && boundVert.m_data[2*k+2] == elems[i].m_data[(j+1)%numSize]) {
										boundVert.m_data[2*k+1] = nV2;
									}
								}
							}
						}
					} else { 					
						int numSize2 = elems[n].getSize();
						int k = geom.getOppVertexLocInd(i, j);
						// k is n's index for the shared edge, so n's quads at its two ends sit at
						// positions m = k+1 and m2 = k+2, and both get the same midpoint.
						int m = (k+1)%numSize2;
						int m2 = (k+2)%numSize2;
						elems2[associated[n]+m].m_data[3] = nV2;
						elems2[associated[n]+m2].m_data[1] = nV2;
						// In either branch, quads that contain the same original corner are
						// linked; the branch decides which outer slot of n's quads, 0 or 1, holds
						// the link, depending on whether the edge runs opposite ways in the two
						// elements.
						if (elems[i].m_data[(j+1)%numSize] == elems[n].m_data[m2]) {
							neighs2[associated[i]+(j+1)%numSize].m_data[1] = associated[n]+m2;
							neighs2[associated[n]+m2].m_data[0] = associated[i]+(j+1)%numSize;
							neighs2[associated[i]+(j+2)%numSize].m_data[0] = associated[n]+m;
							neighs2[associated[n]+m].m_data[1] = associated[i]+(j+2)%numSize;
						} else {
							neighs2[associated[i]+(j+1)%numSize].m_data[1] = associated[n]+m;
							neighs2[associated[n]+m].m_data[1] = associated[i]+(j+1)%numSize;
							neighs2[associated[i]+(j+2)%numSize].m_data[0] = associated[n]+m2;
							neighs2[associated[n]+m2].m_data[0] = associated[i]+(j+2)%numSize;
						}
					}
					nV2++;
				}
			}
			if (geom.hasElementTextures() == true) {
				PdVector vBaseTex[] = geom.getElementTexture(i);
				PdVector vBaseAvg = PdVector.copyNew(vBaseTex[0]);
				for (int j=1; j<numSize; j++) {
					vBaseAvg.add(vBaseTex[j]);
				}
				vBaseAvg.multScalar(1./numSize);
				for (int j=0; j<numSize; j++) {
					elemTexture[associated[i]+j] = new PdVector[4];
				}
				// Texture slots follow the quad layout: slot 0 the average, slot 2 the corner's
				// own coordinate, slot 3 the midpoint towards the next corner, and the same
				// midpoint goes into slot 1 of the next corner's quad.
				for (int j=0; j<numSize; j++) {
					PdVector vText[] = elemTexture[associated[i]+j];
					vText[0] = PdVector.copyNew(vBaseAvg);
					vText[2] = PdVector.copyNew(vBaseTex[j]);
					PdVector vTmp = PdVector.blendNew(0.5, vBaseTex[j], 0.5, 
							vBaseTex[(j+1)%numSize]);
					vText[3] = PdVector.copyNew(vTmp);
					vText = elemTexture[associated[i]+(j+1)%numSize];
					vText[1] = PdVector.copyNew(vTmp);
				}
			}
		}
		geom.setNumElements(numElements2);
		if (geom.hasElementColors()) {
			for (int i=numE-1; i>=0; i--) {
				int size = geom.getDimOfElement(i);
				for (int j=0; j<size; j++) {
					// Elements go from last to first and each element's targets from high to low
					// index, so element i's original colour is read before any write reaches index
					// i; each quad gets its own Color object.
					geom.setElementColor(associated[i]+size-1-j, 
						new Color(geom.getElementColor(i).getRGB()));
				}
			}
		}
		if (geom.hasElementBackColors()) {
			for (int i=numE-1; i>=0; i--) {
				int size = geom.getDimOfElement(i);
				for (int j=0; j<size; j++) {
					geom.setElementBackColor(associated[i]+size-1-j, 
						new Color(geom.getElementBackColor(i).getRGB()));
				}
			}
		}
		if (geom.getNumVectorFields() > 0) {
			int nVF = geom.getNumVectorFields();
			for (int k=0; k<nVF; k++) {
				PgVectorField vF = geom.getVectorField(k);
				if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
					vF.setNumVectors(numElements2);
					for (int i=numE-1; i>=0; i--) {
						int size = geom.getElement(i).getSize();
						for (int j=0; j<size; j++) {
							vF.setVector(associated[i]+size-1-j, PdVector.copyNew(vF.getVector(i)));
						}
					}
				}
			}
		}
		// All new elements are quads, so dimension 4 is set before they replace the old elements.
		geom.setDimOfElements(4);
		geom.setElements(elems2);
		geom.setNeighbours(neighs2);
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[] = geom.getBoundaries();
			PgBndPolygon boundary;
			for (int i=0; i<boundaries.length; i++) {
				boundary = boundaries[i];
				if (boundary.makeElementInd() == false) {
					geom.removeBoundaries();
					break;
				}
			}
		}
		if (geom.hasElementTextures() == true) {
			geom.setElementTextures(elemTexture);
		}
		if (geom.isEnabledEdges() == true) {
			geom.makeEdgeStars();
		}
	}
	
	/**
	 * Listen to control element set.
	 */
	public boolean update(Object event){
		// Edits to the control set replay the whole sequence on a fresh copy; the workshop then
		// passes itself on as the event instead of the control set.
		if (event == m_controlElementSet) {
			sequenceRefine();
			return super.update(this);
		}
		return super.update(event);
	}
	
	/**
	 * Refine geometry according to sequence of refinement ops.
	 */
	private void sequenceRefine() {
	
		// Save display parameters of the control geometry and give it those of the geometry.
		String controlName = m_controlElementSet.getName();
		// m_geom is overwritten below with a copy of the control set. The control set first takes
		// m_geom's name and display settings, so whatever the copy carries over matches m_geom's
		// current look, and gets its own settings back right after the copy.
		m_controlElementSet.setName(m_geom.getName());
		boolean controlShowingElements= m_controlElementSet.isShowingElements();
		m_controlElementSet.showElements(((PgElementSet)m_geom).isShowingElements());
		boolean controlShowingVertices= m_controlElementSet.isShowingVertices();
		m_controlElementSet.showVertices(((PgElementSet)m_geom).isShowingVertices());
		double controlGlobalVertexSize= m_controlElementSet.getGlobalVertexSize();
		m_controlElementSet.setGlobalVertexSize(((PgElementSet)m_geom).getGlobalVertexSize());
		Color controlGlobalVertexColor= m_controlElementSet.getGlobalVertexColor();
		m_controlElementSet.setGlobalVertexColor(((PgElementSet)m_geom).getGlobalVertexColor());
		boolean controlShowingVertexColors= m_controlElementSet.isShowingVertexColors();
		m_controlElementSet.showVertexColors(((PgElementSet)m_geom).isShowingVertexColors());
		boolean controlShowingEdges= m_controlElementSet.isShowingEdges();
		m_controlElementSet.showEdges(((PgElementSet)m_geom).isShowingEdges());
		double controlGlobalEdgeSize= m_controlElementSet.getGlobalEdgeSize();
		m_controlElementSet.setGlobalEdgeSize(((PgElementSet)m_geom).getGlobalEdgeSize());
		Color controlGlobalEdgeColor= m_controlElementSet.getGlobalEdgeColor();
		m_controlElementSet.setGlobalEdgeColor(((PgElementSet)m_geom).getGlobalEdgeColor());
		boolean controlShowingBoundaries= m_controlElementSet.isShowingBoundaries();		
		m_controlElementSet.showBoundaries(((PgElementSet)m_geom).isShowingBoundaries());
		boolean controlShowingTaggedElements= m_controlElementSet.isShowingTaggedElements();
		m_controlElementSet.showTaggedElements(((PgElementSet)m_geom).isShowingTaggedElements());
		boolean controlShowingTransparency= m_controlElementSet.isShowingTransparency();
		m_controlElementSet.showTransparency(((PgElementSet)m_geom).isShowingTransparency());
		double controlTransparency= m_controlElementSet.getTransparency();
		m_controlElementSet.setTransparency(((PgElementSet)m_geom).getTransparency());

		// Update geometry from control geometry.
		m_geom.copy(m_controlElementSet);

		m_controlElementSet.setName(controlName);
		m_controlElementSet.showElements(controlShowingElements);
		m_controlElementSet.showVertices(controlShowingVertices);
		m_controlElementSet.setGlobalVertexSize(controlGlobalVertexSize);
		m_controlElementSet.setGlobalVertexColor(controlGlobalVertexColor);
		m_controlElementSet.showVertexColors(controlShowingVertexColors);
		m_controlElementSet.showEdges(controlShowingEdges);
		m_controlElementSet.setGlobalEdgeSize(controlGlobalEdgeSize);
		m_controlElementSet.setGlobalEdgeColor(controlGlobalEdgeColor);
		m_controlElementSet.showBoundaries(controlShowingBoundaries);
		m_controlElementSet.showTaggedElements(controlShowingTaggedElements);
		m_controlElementSet.showTransparency(controlShowingTransparency);
		m_controlElementSet.setTransparency(controlTransparency);

		// Do the refinement operators

		int size= m_refineSequence.getSize();
		if (size == 0) {
			return;
		}
		// The sequence is cloned and then emptied because each instance refine method called below
		// appends its ID again; replaying without clearing would double every entry. Afterwards
		// the sequence holds the same IDs except unknown ones.
		PiVector refineSequence= (PiVector)m_refineSequence.clone();
		m_refineSequence.setSize(0);					// Clear refinement sequence.
		
		// Steps run in recorded order, each on the result of the previous one, starting from the
		// unrefined control copy.
		for (int i= 0; i<size; i++) {
			int op= refineSequence.getEntry(i);
			switch(op) {
			case REFINE_GLOBAL_INTO_FOUR : 
				refineGlobalIntoFour();
				break;
			case REFINE_RIVARA : 
				refineRivara();
				break;
			case REFINE_DOO_SABIN : 
				refineDooSabin();
				break;
			case REFINE_BUTTERFLY : 
				refineButterfly();
				break;
			case REFINE_QUADRISECTION : 
				refineQuadrisection();
				break;
			case REFINE_CATMULL_CLARK : 
				refineCatmullClark();
				break;
			case REFINE_LOOP : 
				refineLoop();
				break;
			case REFINE_SQRT3 :
				refineSqrt3();
				break;
			case REFINE_SQRT2 : 
				refineSqrt2();	
				break;
			case REFINE_BARYCENTRIC : 
				refineBarycentric();	
				break;
			case REFINE_SQRT2_QUAD : 
				refineQuadSqrt2();
				break;
			case REFINE_SQRT2_QUAD_FLAT :
				refineQuadSqrt2Flat();
				break;
			case REFINE_SPLIT_CENTRAL :
				refineSplitCentral();
				break;
			default :
				PsDebug.warning("unknown refinement ID = "+String.valueOf(op));
			}	
		}
	}

	/**
	 * split each element into triangular fans around its centre.
	 */
	public void refineSplitCentral() {
		m_refineSequence.addEntry(REFINE_SPLIT_CENTRAL);
		// Records the split-central ID and fans each element around its centre through
		// PwModel.stellate, called with 0.0.
		PwModel.stellate((PgElementSet)m_geom, 0.0);
	}
	
	
	/**
	 * split each element into triangular fans around its centre.
	 */
	public static void refineSplitCentral(PgElementSet geom) {
		PwModel.stellate(geom, 0.0);
	}

	/**
	 * Compute the new vertex of a boundary edge with the four-point scheme.
	 */
	private static PdVector schemeDlg(int e, int tri, PgElementSet geom) {
		// Four-point weights −1/16, 9/16, 9/16, −1/16 sum to 1. On four equally spaced collinear
		// points at x = 0, 1, 2, 3 the result is 1.5, the midpoint of the middle pair.
		double parWT= 0.5625;
		double parWT2=-0.0625;
		double par[]= {parWT2, parWT, parWT, parWT2 };
		int tV[]= new int[4];
		PiVector elm= geom.getElement(e);
		// tV[1] and tV[2] are the ends of edge tri, corners (tri+1)%3 and (tri+2)%3; tV[0] and
		// tV[3] become their outer neighbours along the boundary.
		tV[1]= elm.m_data[(tri+1)%3];
		tV[2]= elm.m_data[(tri+3-1)%3];
		boolean found= false;
		// First check geom.
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[]= geom.getBoundaries();
			int numBoundaries= boundaries.length;
			for (int i= 0; i<numBoundaries; i++) {
				PiVector vI= boundaries[i].getVertexInd();
				int num= boundaries[i].getNumVertices();
				for (int j= 0; j<num-1; j++) {
					if ((vI.m_data[j] == tV[1] && vI.m_data[j+1] == tV[2]) || (vI.m_data[j] == tV[2] && vI.m_data[j+1] == tV[1])) {
						found= true;
						// Along the polygon, the vertex before tV[1] and the one after tV[2] are
						// taken in the edge's direction; at a polygon end the end vertex itself is
						// repeated, so on a two-vertex polygon the result is the plain midpoint.
						if (vI.m_data[j] == tV[1]) {
							if (j>0) {
								tV[0]= vI.m_data[j-1];
							} else tV[0]= tV[1];
							if (j<num-2) {
								tV[3]= vI.m_data[j+2];
							} else tV[3]= tV[2];
						} else {
							if (j>0) {
								tV[3]= vI.m_data[j-1];
							} else tV[3]= tV[2];
							if (j<num-2) {
								tV[0]= vI.m_data[j+2];
							} else tV[0]= tV[1];
						}
					}
				}
			}
		}
		// Without a matching boundary polygon, the two open vertex stars supply the outer
		// neighbours: at each end, the link end that is not the other edge vertex.
		if (found == false) {
			PgVertexStar vStar= new PgVertexStar();
			vStar.makeVertexStar(geom, tV[1], e);
			PiVector presentUmbrella= vStar.getLink();
			int numNbs= vStar.getSize();
			if (presentUmbrella.m_data[0] == tV[2]) {
				tV[0]= presentUmbrella.m_data[numNbs];
			} else {
				tV[0]= presentUmbrella.m_data[0];
			}
			vStar.makeVertexStar(geom, tV[2], e);
			presentUmbrella= vStar.getLink();
			numNbs= vStar.getSize();
			if (presentUmbrella.m_data[0] == tV[1]) {
				tV[3]= presentUmbrella.m_data[numNbs];
			} else {
				tV[3]= presentUmbrella.m_data[0];
			}
		}
		// Weighted sum of the four stencil vertices, accumulated into a zero vector.
		PdVector result= new PdVector(geom.getDimOfVertices());	   
		for (int i= 0; i<4; i++) {
			result.blendBase(result, par[i], geom.getVertex(tV[i]));
		}
		return result;
	}

	/**
	 * This method is called before the shop is closed, to possibly remove
	 * all listeners or other dependencies.
	 * Override if necessary.
	 */
	public void close() {
		// Hides the control grid while the control set still exists, which removes this listener,
		// then drops the control set and the sequence.
		showControlGrid(false);
		m_controlElementSet= null;
		m_refineSequence.setSize(0);
		super.close();
	}

	/**
	 * Restore the saved geometry, clear the refinement sequence and
	 * reinitialize the control element set.
	 */
	public void reset() {
		// Restores m_geom from m_geomSave, makes the control set a fresh copy with the grid
		// styling, and clears the sequence; the sequence is cleared before the null check, so it
		// is empty even when there is no geometry.
		super.reset();				// Restore base geometry and transformation matrix.
		m_refineSequence.setSize(0);
		if (m_geom == null) {
			return;
		}
		m_geom.copy(m_geomSave);
		m_controlElementSet.copy(m_geom);
		m_controlElementSet.setName(PsConfig.getMessage(45042)+ " " + m_geom.getName());
		m_controlElementSet.showElements(false);
		m_controlElementSet.showVertices(true);
		m_controlElementSet.setGlobalVertexSize(3);
		m_controlElementSet.setGlobalVertexColor(Color.blue);
		m_controlElementSet.showVertexColors(false);
		m_controlElementSet.showEdges(true);
		m_controlElementSet.setGlobalEdgeSize(2);
		m_controlElementSet.setGlobalEdgeColor(Color.red);
		m_controlElementSet.showBoundaries(false);
		m_controlElementSet.showTaggedElements(true);
		m_controlElementSet.update(m_controlElementSet);
	}

	/**
	 * Constructor.
	 */
	public PwRefineElementSet() {
		super(PsConfig.getMessage(48011));
		if (getClass() == PwRefineElementSet.class) {	// If class equals this class ...
			init();								// ... initialize this class here,
		}										// else do it in super class.
	}

	/**
	 * Subdivide with the Loop scheme.
	 */
	public void refineLoop() {
		// Records the Loop ID and splits into four with Loop weights through refineIntoFour.
		m_refineSequence.addEntry(REFINE_LOOP);
		refineIntoFour((PgElementSet)m_geom, REFINE_LOOP);
	}

	/**
	 * Subdivide an element set according to the Sqrt(2) subdivision
	 * scheme. Paired triangles get a new vertex at their common centre,
	 * other elements are split around their barycenter.
	 */
	public void refineSqrt2() {
		m_refineSequence.addEntry(REFINE_SQRT2);
		refineSqrt2((PgElementSet)m_geom);
	}

	/**
	 * Subdivide an element set according to the Sqrt(2) subdivision
	 * scheme. Paired triangles get a new vertex at their common centre,
	 * other elements are split around their barycenter.
	 */
	public static void refineSqrt2(PgElementSet geom) {
				// Check neighbour info and create if not already there.
        if (geom.checkNeighbour(false) == false) {
            geom.makeNeighbour();
        }
        	// prepare
		geom.removeUnusedVertices();
		// Works in three passes: pair triangles and count, rewrite elements and links in the
		// enlarged arrays, then smooth the original vertices. A pair of triangles sharing their
		// slot-0 edge becomes four triangles around one new vertex, a triangle whose slot-0 edge
		// is on the boundary becomes two around that edge's midpoint, and any other element
		// becomes a fan around its barycentre; each case adds exactly one vertex.
		int numE= geom.getNumElements();
		int numV= geom.getNumVertices();
		PiVector elems[]= geom.getElements();
		PiVector neighs[]= geom.getNeighbours();
		PiVector paired= new PiVector(numE);
		paired.setConstant(-1);	// index of the paired element, -1 if not paired.
		// determine number of vertices & elements after refinement
		int numElements2= 0;			// final number of elements
		int numV2= numV;				// final number of vertices
		for (int iE= 0; iE<numE; iE++) {
			if (paired.m_data[iE] == -1) {
				int numSize= elems[iE].getSize();
				int nb= neighs[iE].m_data[0];
				// Two triangles pair only if each is the other's slot-0 neighbour, so both list
				// the shared edge in slot 0; pairing is greedy in index order.
				if (nb != -1 && numSize == 3 && elems[nb].getSize() == 3 // paired triangle
					&& neighs[nb].m_data[0] == iE) {
					paired.m_data[iE]= nb;
					paired.m_data[nb]= iE;
					numElements2 +=4;
				} else if (nb == -1 && numSize == 3){
					numElements2 +=2;
				} else {
					numElements2 += numSize;
				}
				numV2++;
			}
		}
			// prepare new vertex data.
		geom.markBoundary();			// Mark boundary vertices.
		// After the enlargement the code reads the original elements at their old indices in
		// elems2 and neighs2 and appends new ones from numE on.
		geom.setNumElements(numElements2);	// Allocate space for additional data structures.
		PiVector elems2[]= geom.getElements();
		PiVector neighs2[]= geom.getNeighbours();
		geom.setNumVertices(numV2);
		boolean hasTex= geom.hasElementTextures();
		// Element textures are collected in texElems, starting as copies of the originals, and
		// installed at the end after the dimension has changed to 3.
		PdVector texElems[][]= new PdVector[numElements2][];
		if (hasTex) {
			for (int i=0; i<numE; i++) {
				texElems[i]= PdVector.copyNew(geom.getElementTextures()[i]);
			}
		}
		if (geom.getNumVectorFields() > 0) {
			int nVF = geom.getNumVectorFields();
			for (int j=0; j<nVF; j++) {
				PgVectorField vF = geom.getVectorField(j);
				if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
					vF.setNumVectors(numV2);
				}
				if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
					vF.setNumVectors(numElements2);
				}
			}
		}
		
		int nE= numE;
		int nV= numV;
		// valence counts the edges summed into vertices2 per original vertex; both start at zero.
		PiVector valence= new PiVector(numV);	// number of edges counted per vertex
		boolean isBndVert[]= new boolean[numV];
		PdVector vertices2[]= PdVector.realloc(null, numV, geom.getDimOfVertices());
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[]= geom.getBoundaries();
			int numBoundaries= boundaries.length;
			for (int i= 0; i<numBoundaries; i++) {
				PiVector boundVert= boundaries[i].getVertexInd();
				int num= boundaries[i].getNumVertices();
				isBndVert[boundVert.m_data[0]]= true;
				isBndVert[boundVert.m_data[num-1]]= true;
			}
		}
		for (int iE= 0; iE<numE; iE++) {
			int iE2= paired.m_data[iE];
			// New vertex of a pair: the average of both apexes and the two shared edge ends; a
			// unit square split along a diagonal gives its centre (0.5, 0.5).
			if (iE2 > iE) { // We treat the paired element with smaller index.
				geom.setVertex(nV, 
					PdVector.blendNew(0.25, geom.getVertex(elems2[iE].m_data[0]),
						0.25, geom.getVertex(elems2[iE2].m_data[0]), 
						0.25, geom.getVertex(elems2[iE].m_data[1]), 
						0.25, geom.getVertex(elems2[iE].m_data[2])));
				if (geom.hasVertexColors()) {
					Color color= PdColor.blend(0.25, geom.getVertexColor(elems2[iE].m_data[0]),
								0.25, geom.getVertexColor(elems2[iE2].m_data[0]));
					color= PdColor.blend(1, color, 0.25, geom.getVertexColor(elems2[iE].m_data[1]));
					color= PdColor.blend(1, color, 0.25, geom.getVertexColor(elems2[iE].m_data[2]));
					geom.setVertexColor(nV,	color);
				}
				if (geom.hasVertexTextures() == true) {
					PdVector vTex[]= geom.getVertexTextures();
					vTex[nV]= 
						PdVector.blendNew(0.25, vTex[elems2[iE].m_data[0]],
							0.25, vTex[elems2[iE2].m_data[0]], 
							0.25, vTex[elems2[iE].m_data[1]], 
							0.25, vTex[elems2[iE].m_data[2]]);
				}
				if (geom.getNumVectorFields() > 0) {
					int nVF = geom.getNumVectorFields();
					for (int j=0; j<nVF; j++) {
						PgVectorField vF = geom.getVectorField(j);
						if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
							PdVector v = 
								PdVector.blendNew(0.25, vF.getVector(elems2[iE].m_data[0]),
									0.25, vF.getVector(elems2[iE2].m_data[0]), 
									0.25, vF.getVector(elems2[iE].m_data[1]), 
									0.25, vF.getVector(elems2[iE].m_data[2]));
							vF.setVector(nV, v);
						}
					}
				}
				// Each triangle is cut from its apex to the new vertex: (v0, v1, v2) becomes (c,
				// v2, v0) at iE and (c, v0, v1) at nE, likewise the partner at iE2 and nE+1, and
				// the shared edge disappears. Slot 0 of each piece keeps the original outer
				// neighbour.
				PiVector e1= new PiVector(nV, elems2[iE].m_data[2], elems2[iE].m_data[0]);
				PiVector e2= new PiVector(nV, elems2[iE].m_data[0], elems2[iE].m_data[1]);
				PiVector e3= new PiVector(nV, elems2[iE2].m_data[2], elems2[iE2].m_data[0]);
				PiVector e4= new PiVector(nV, elems2[iE2].m_data[0], elems2[iE2].m_data[1]);
				// The inner links assume the partner lists the shared edge in reverse, so iE's
				// piece containing v2 faces the partner piece at nE+1; when both triangles list
				// the edge in the same direction, the correction below swaps these links.
				PiVector n1= new PiVector(neighs2[iE].m_data[1], nE, nE+1);
				PiVector n2= new PiVector(neighs2[iE].m_data[2], iE2, iE);
				PiVector n3= new PiVector(neighs2[iE2].m_data[1], nE+1, nE);
				PiVector n4= new PiVector(neighs2[iE2].m_data[2], iE, iE2);
				if (geom.hasElementColors()) {
					geom.setElementColor(nE, geom.getElementColor(iE));
					geom.setElementColor(nE+1, geom.getElementColor(iE2));
				}
				if (geom.hasElementBackColors()) {
					geom.setElementBackColor(nE, geom.getElementBackColor(iE));
					geom.setElementBackColor(nE+1, geom.getElementBackColor(iE2));
				}
				if (geom.hasElementTextures()) { // shift texture
					PdVector vTmp= PdVector.blendNew(0.5, texElems[iE][1], 0.5, texElems[iE][2]);
					texElems[nE]= new PdVector[3];
					texElems[nE][0]= PdVector.copyNew(vTmp);
					texElems[nE][1]= PdVector.copyNew(texElems[iE][0]);
					texElems[nE][2]= texElems[iE][1];
					texElems[iE][1]= texElems[iE][2];
					texElems[iE][2]= texElems[iE][0];
					texElems[iE][0]= vTmp;
					
					vTmp= PdVector.blendNew(0.5, texElems[iE2][1], 0.5, texElems[iE2][2]);
					texElems[nE+1]= new PdVector[3];
					texElems[nE+1][0]= PdVector.copyNew(vTmp);
					texElems[nE+1][1]= PdVector.copyNew(texElems[iE2][0]);
					texElems[nE+1][2]= texElems[iE2][1];
					texElems[iE2][1]= texElems[iE2][2];
					texElems[iE2][2]= texElems[iE2][0];
					texElems[iE2][0]= vTmp;
				}
				if (geom.getNumVectorFields() > 0) {
					int nVF = geom.getNumVectorFields();
					for (int j=0; j<nVF; j++) {
						PgVectorField vF = geom.getVectorField(j);
						if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
							vF.setVector(nE, PdVector.copyNew(vF.getVector(iE)));
							vF.setVector(nE+1, PdVector.copyNew(vF.getVector(iE2)));
						}
					}
				}
				if (elems2[iE].m_data[1] == elems2[iE2].m_data[1]) { // link neighbours of paired element properly
						n1.m_data[2]= iE2;
						n2.m_data[1]= nE+1;	
						n3.m_data[2]= iE;
						n4.m_data[1]= nE;
				}
				// Outside neighbours across the edges that moved to nE and nE+1 are redirected;
				// edges that stay with iE and iE2 keep their links.
				if (n2.m_data[0] != -1) { // exchange neighbour info references.
					int numSize= neighs2[n2.m_data[0]].getSize();
					for (int j=0; j<numSize; j++) {
						if (neighs2[n2.m_data[0]].m_data[j] == iE) {
							neighs2[n2.m_data[0]].m_data[j]= nE;
						}
					}
				}
				if (n4.m_data[0] != -1) { // exchange neighbour info references.
					int numSize= neighs2[n4.m_data[0]].getSize();
					for (int j=0; j<numSize; j++) {
						if (neighs2[n4.m_data[0]].m_data[j] == iE2) {
							neighs2[n4.m_data[0]].m_data[j]= nE+1;
						}
					}
				}
												// plug in new elements
				elems2[iE]= e1;
				neighs2[iE]= n1;
				elems2[nE]= e2;
				neighs2[nE]= n2;
				elems2[iE2]= e3;
				neighs2[iE2]= n3;
				elems2[nE+1]= e4;
				neighs2[nE+1]= n4;
				nE +=2;
				nV++;
			} else if (paired.m_data[iE] == -1) { 
											// treat elements that are not paired, or non-triangle
				int numSize= elems2[iE].getSize();
				// A triangle whose slot-0 edge is a boundary edge is halved at that edge's
				// midpoint, which is also inserted into the boundary polygon after the matching
				// edge start.
				if (numSize == 3 && neighs2[iE].m_data[0] == -1) { // triangle on boundary
					geom.setVertex(nV, PdVector.blendNew(0.5, geom.getVertex(elems2[iE].m_data[1]),
										0.5, geom.getVertex(elems2[iE].m_data[2])));
					if (geom.hasVertexColors()) {
						geom.setVertexColor(nV, 
                        	PdColor.blend(0.5, geom.getVertexColor(elems2[iE].m_data[1]), 
                            	0.5, geom.getVertexColor(elems2[iE].m_data[2])));
					}
					if (geom.hasVertexTextures() == true) {
						PdVector vTex[]= geom.getVertexTextures();
						vTex[nV]= PdVector.blendNew(0.5, vTex[elems2[iE].m_data[1]],
                            0.5, vTex[elems2[iE].m_data[2]]);
					}
					if (geom.getNumVectorFields() > 0) {
						int nVF = geom.getNumVectorFields();
						for (int j=0; j<nVF; j++) {
							PgVectorField vF = geom.getVectorField(j);
							if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
								PdVector v = PdVector.blendNew(0.5, vF.getVector(elems2[iE].m_data[1]),
														0.5, vF.getVector(elems2[iE].m_data[2]));
								vF.setVector(nV, v);
							}
						}
					}
					// (c, v2, v0) stays at iE and (c, v0, v1) goes to nE; the halves face each
					// other across c–v0, and their edges along the boundary get -1.
					PiVector e1= new PiVector(nV, elems2[iE].m_data[2], elems2[iE].m_data[0]);
					PiVector e2= new PiVector(nV, elems2[iE].m_data[0], elems2[iE].m_data[1]);
					PiVector n1= new PiVector(neighs2[iE].m_data[1], nE, -1);
					PiVector n2= new PiVector(neighs2[iE].m_data[2], -1, iE);
					if (geom.hasElementColors()) {
						geom.setElementColor(nE, geom.getElementColor(iE));
					}
					if (geom.hasElementBackColors()) {
						geom.setElementBackColor(nE, geom.getElementBackColor(iE));
					}
					if (geom.hasElementTextures()) { // shift texture
						PdVector vTmp= PdVector.blendNew(0.5, texElems[iE][1], 0.5, texElems[iE][2]);
						texElems[nE]= new PdVector[3];
						texElems[nE][0]= PdVector.copyNew(vTmp);
						texElems[nE][1]= PdVector.copyNew(texElems[iE][0]);
						texElems[nE][2]= texElems[iE][1];
						texElems[iE][1]= texElems[iE][2];
						texElems[iE][2]= texElems[iE][0];
						texElems[iE][0]= vTmp;
					}
					if (geom.getNumVectorFields() > 0) {
						int nVF = geom.getNumVectorFields();
						for (int j=0; j<nVF; j++) {
							PgVectorField vF = geom.getVectorField(j);
							if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
								vF.setVector(nE, PdVector.copyNew(vF.getVector(iE)));
							}
						}
					}
					if (neighs2[iE].m_data[2] != -1) { // exchange neighbour info references.
						int ns= neighs2[neighs2[iE].m_data[2]].getSize();
						for (int j=0; j<ns; j++) {
							if (neighs2[neighs2[iE].m_data[2]].m_data[j] == iE) {
								neighs2[neighs2[iE].m_data[2]].m_data[j]= nE;
							}							
						}
					}
					if (geom.hasBoundary() == true) { // update boundaries
						PgBndPolygon boundaries[]= geom.getBoundaries();
						int numBoundaries= boundaries.length;
						for (int i= 0; i<numBoundaries; i++) {
							PiVector boundVert= boundaries[i].getVertexInd();
							int num= boundaries[i].getNumVertices();
							int pos= -1;
							for (int k= 0; k<num-1; k++) {
								if ((boundVert.m_data[k] == elems2[iE].m_data[1] && boundVert.m_data[k+1] == elems2[iE].m_data[2]) 
									|| (boundVert.m_data[k] == elems2[iE].m_data[2] && boundVert.m_data[k+1] == elems2[iE].m_data[1])) {
									pos= k+1;
								}
							}
							// The polygon grows by one and every entry after pos shifts up from
							// the end, so the midpoint lands between the two ends of the split
							// edge.
							if (pos != -1) {
								boundaries[i].setNumVertices(num+1);
								for (int k=num; k>pos; k--) {
									boundVert.m_data[k]= boundVert.m_data[k-1];
								}
								boundVert.m_data[pos]= nV;
							}
						}
					}
					elems2[iE]= e1;
					neighs2[iE]= n1;
					elems2[nE]= e2;
					neighs2[nE]= n2;
					nE++;
					nV++;
					
				} else {
					// Any other element becomes a fan around its barycentre; a unit square gets
					// the centre (0.5, 0.5) and four triangles (c, v_j, v_j+1).
					PdVector actVertex= PdVector.blendNew(1.0, geom.getVertex(elems2[iE].m_data[0]),
										1.0, geom.getVertex(elems2[iE].m_data[1]));
					for (int i=2; i<numSize; i++) { // barycenter of polygon
						actVertex.add(geom.getVertex(elems2[iE].m_data[i]));
					}
					actVertex.multScalar(1./numSize);
					if (geom.hasVertexColors()) {
						Color color = PdColor.blend(1./numSize, geom.getVertexColor(elems2[iE].m_data[0]), // sum up
											1./numSize, geom.getVertexColor(elems2[iE].m_data[1]));
						for (int j=2; j<numSize; j++) {
							color = PdColor.blend(1, color, 
								1./numSize, geom.getVertexColor(elems2[iE].m_data[j]));
						}
						geom.setVertexColor(nV, color);
					}
					if (geom.hasVertexTextures() == true) {
						PdVector vTex[]= geom.getVertexTextures();
						vTex[nV]= PdVector.blendNew(1.0, vTex[elems2[iE].m_data[0]],
										1.0, vTex[elems2[iE].m_data[1]]);
						for (int i=2; i<numSize; i++) { 
							vTex[nV].add(vTex[elems2[iE].m_data[i]]);
						}
						vTex[nV].multScalar(1./numSize);
					}
					if (geom.getNumVectorFields() > 0) {
						int nVF = geom.getNumVectorFields();
						for (int j=0; j<nVF; j++) {
							PgVectorField vF = geom.getVectorField(j);
							if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
								PdVector v = PdVector.blendNew(1.0, vF.getVector(elems2[iE].m_data[0]),
										1.0, vF.getVector(elems2[iE].m_data[1]));
								for (int i=2; i<numSize; i++) { 
									v.add(vF.getVector(elems2[iE].m_data[i]));
								}
								v.multScalar(1./numSize);
								vF.setVector(nV, v);
							}
						}
					}
					geom.setVertex(nV, actVertex);
					PiVector elemsTmp[]= new PiVector[numSize];
					PiVector neighsTmp[]= new PiVector[numSize];
					for (int j=0; j<numSize; j++) {
						// Fan triangle j takes original edge v_j–v_j+1, which is edge j−1 in the
						// original numbering, in slot 0; slot 1 faces the next fan triangle and
						// slot 2 the previous one. Triangle 0 stays at iE and triangle j ≥ 1 goes
						// to nE−1+j.
						elemsTmp[j]=new PiVector(nV, elems2[iE].m_data[j], elems2[iE].m_data[(j+1)%numSize]);
						neighsTmp[j]= new PiVector(neighs2[iE].m_data[(j+numSize-1)%numSize], 
							nE+j, nE+(numSize+j-2)%numSize);
					}
														// link neighbours (nE ...) to new elements
					for (int i=0; i<numSize-1; i++) {
						// Original edge i lies in fan triangle i+1, stored at nE+i, so its
						// neighbour is redirected there; edge numSize−1 lies in triangle 0 at iE
						// and needs no change.
						int nb= neighs2[iE].m_data[i];
						if (nb != -1) {	// this one still points to iE
							int ns= neighs2[nb].getSize();
							for (int j=0; j<ns; j++) {
								if (neighs2[nb].m_data[j] == iE) {
									neighs2[nb].m_data[j]= nE+i;
								}
							}
						}
					}
					// The index formula places every fan triangle from nE on; the two links that
					// reach triangle 0, which stays at iE, are corrected here.
					neighsTmp[1].m_data[2]= iE;
					neighsTmp[numSize-1].m_data[1]= iE;
					elems2[iE]= elemsTmp[0];
					neighs2[iE]= neighsTmp[0];
					for (int j=1; j<numSize; j++) {
						elems2[nE-1+j]= elemsTmp[j];
						neighs2[nE-1+j]= neighsTmp[j];
						if (geom.hasElementColors()) {
							geom.setElementColor(nE-1+j, geom.getElementColor(iE));
						}
						if (geom.hasElementBackColors()) {
							geom.setElementBackColor(nE-1+j, geom.getElementBackColor(iE));
						}
					}

					if (geom.hasElementTextures()) {
						PdVector actTex= PdVector.blendNew(1.0, texElems[iE][0], 
									1.0, texElems[iE][1]);
						for (int j=2; j<numSize; j++) { // barycenter for texture
							actTex.add(texElems[iE][j]);
						}
						actTex.multScalar(1./numSize);
						PdVector newTex[][]= new PdVector[numSize][];
						for (int j=0; j<numSize; j++) {
							newTex[j]= new PdVector[3];
							newTex[j][0]= PdVector.copyNew(actTex);
							newTex[j][1]= PdVector.copyNew(texElems[iE][j]);
							newTex[j][2]= PdVector.copyNew(texElems[iE][(j+1)%numSize]);
						}
						texElems[iE]= newTex[0];
						for (int j=1; j<numSize; j++) {
							texElems[nE-1+j]= newTex[j];
						}
					}
					if (geom.getNumVectorFields() > 0) {
						int nVF = geom.getNumVectorFields();
						for (int j=0; j<nVF; j++) {
							PgVectorField vF = geom.getVectorField(j);
							if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
								for (int k=1; k<numSize; k++) {
									vF.setVector(nE-1+k, PdVector.copyNew(vF.getVector(iE)));
								}
							}
						}
					}
					// The fan reuses iE and appends numSize−1 triangles.
					nE += numSize-1;
					nV++;					
				}
			}
		}
		geom.setDimOfElements(3);		// change dimension of elements to 3.
		if (hasTex == true) {
			geom.assureElementTextures();
			geom.setElementTextures(texElems);
		}
		// move all vertices towards centres
		for (int iE= 0; iE<numElements2; iE++) {
			// Every new element's slot-0 edge is an original edge, and taking it only when the
			// neighbour index is smaller, or -1, counts each such edge once. Both ends add the
			// other end's original position and raise their valence; boundary edges halved above
			// are not counted.
			PiVector elm= geom.getElement(iE);
			if (geom.getNeighbour(iE).m_data[0] < iE) {
				vertices2[elm.m_data[1]].add(geom.getVertex(elm.m_data[2]));
				valence.m_data[elm.m_data[1]]++;
				vertices2[elm.m_data[2]].add(geom.getVertex(elm.m_data[1]));
				valence.m_data[elm.m_data[2]]++;
			}
		}
		for (int iV= 0; iV<numV; iV++) {
			// tag 14 marks vertices on a boundary line
			if (geom.hasTagVertex(iV, 14) == false) {
				// Vertices not tagged 14 move halfway towards the average of their counted
				// neighbours: v at (1, 0) with neighbour average (0, 0) goes to (0.5, 0).
				vertices2[iV].multScalar(1./valence.m_data[iV]);
				vertices2[iV]= PdVector.blendNew(0.5, geom.getVertex(iV), 0.5, vertices2[iV]);
				geom.setVertex(iV, vertices2[iV]);
			}
		}		
		if (geom.hasBoundary() == true) 	{
			PgBndPolygon boundaries[]= geom.getBoundaries();
			PgBndPolygon boundary;
			for (int i=0; i<boundaries.length; i++) {
				boundary= boundaries[i];
				if (boundary.makeElementInd() == false) {
					geom.removeBoundaries();
					break;
				}
			}
		}
		if (geom.hasVertexNormals() == true) {
			geom.makeVertexNormals();
		}
		if (geom.hasElementNormals() == true) {
			geom.makeElementNormals();
		}
		if (geom.isEnabledEdges() == true) {
			geom.makeEdgeStars();
		}
	}

	/**
	 * Subdivide a quad element set according to the Sqrt(2) subdivision scheme.
	 */
	public void refineQuadSqrt2() {
		// Records the quad Sqrt(2) ID; unlike the flat variant, original vertices are smoothed.
		m_refineSequence.addEntry(REFINE_SQRT2_QUAD);
		refineQuadSqrt2((PgElementSet)m_geom);
	}

	/**
	 * Subdivide a quad element set according to the Sqrt(2) subdivision scheme.
	 */
	public static void refineQuadSqrt2(PgElementSet geom) {
		refineQuadSqrt2(geom, REFINE_SQRT2_QUAD);
	}
	
	/**
	 * Set specified element set. Create control element set for internal use.
	 */
	public void setGeometry(PgElementSet elemSet){
		// The control set is cloned from the new element set and styled as a grid; the sequence is
		// cleared since its steps were applied to the previous geometry.
		super.setGeometry(elemSet);
		m_controlElementSet= (PgElementSet)elemSet.clone();
		m_controlElementSet.setName(PsConfig.getMessage(45042)+ " " + elemSet.getName());
		m_controlElementSet.showElements(false);
		m_controlElementSet.showVertices(true);
		m_controlElementSet.setGlobalVertexSize(3);
		m_controlElementSet.setGlobalVertexColor(Color.blue);
		m_controlElementSet.showEdges(true);
		m_controlElementSet.setGlobalEdgeSize(2);
		m_controlElementSet.setGlobalEdgeColor(Color.red);
		m_controlElementSet.showBoundaries(false);
		m_controlElementSet.showTaggedElements(true);
		
		m_refineSequence.setSize(0);
	}

	/**
	 * Subdivide a triangular element set according to the Butterfly subdivision
	 * scheme. Boundary edges use the four-point scheme.
	 */
	public void refineButterfly() {
		// Records the Butterfly ID and splits into four, placing interior edge points with
		// schemeButterfly and boundary ones with schemeDlg.
		m_refineSequence.addEntry(REFINE_BUTTERFLY);
		refineIntoFour((PgElementSet)m_geom, REFINE_BUTTERFLY);
	}

	/**
	 * Compute the new vertex of an interior edge with the butterfly scheme.
	 */
	private static PdVector schemeButterfly(int iE, int iF, int iE2, int iF2,
											PgElementSet geom) {
		double parWT= 0.125;
		double parWT2=-0.0625;
		double parWT3= 0.5;
		// Eight-point stencil: 1/2 for each edge end, 1/8 for the apex on each side and −1/16 for
		// the four wing vertices, summing to 1 + 1/4 − 1/4 = 1. Edge iF of element iE runs between
		// its corners iF+1 and iF+2, and iF2 indexes the apex in the neighbour iE2 across that
		// edge.
		double par[]= {parWT2, parWT, parWT2, parWT3, parWT3, parWT2, parWT, parWT2};
		int tV[]= new int[8];
		PiVector elem= geom.getElement(iE);
		tV[1]= elem.m_data[iF];
		tV[0]= geom.getOppVertexInd(iE, (iF+3-1)%3);
		tV[2]= geom.getOppVertexInd(iE, (iF+1)%3);
		tV[3]= elem.m_data[(iF+1)%3];
		tV[4]= elem.m_data[(iF+3-1)%3];
		// A wing vertex reported as -1, at a boundary, is replaced by the apex on the same side,
		// so its −1/16 weight falls on that apex.
		if (tV[0] == -1) { 
			tV[0] = tV[1];
		}
		if (tV[2] == -1) { 
			tV[2] = tV[1];
		}
		tV[6]= geom.getElement(iE2).m_data[iF2];				
		tV[5]= geom.getOppVertexInd(iE2, (iF2+1)%3);
		tV[7]= geom.getOppVertexInd(iE2, (iF2+3-1)%3);
		if (tV[5] == -1) {
			tV[5]= tV[6];
		}
		if (tV[7] == -1) {
			tV[7]= tV[6];
		}
		PdVector result= new PdVector(geom.getDimOfVertices());	   
		for (int i= 0; i<8; i++) {
			result.blendBase(result, par[i], geom.getVertex(tV[i]));
		}
		return result;
	}

	/**
	 * Each element gets one new vertex, its barycentre, or for a triangle with exactly one
	 * boundary edge the midpoint of that edge; then every original edge produces one new element:
	 * a quad (centre, a, other centre, b) across an interior edge, a triangle (centre, a, b) on a
	 * boundary. The old elements are discarded and neighbours are rebuilt with makeNeighbour. In
	 * REFINE_SQRT2_QUAD mode original vertices then move halfway towards their neighbour average;
	 * the flat mode keeps them.
	 */
	public static void refineQuadSqrt2(PgElementSet geom, int mode) {
										// Check neighbour info and create if not already there.
        if (geom.checkNeighbour (false) == false) {
            geom.makeNeighbour();
        }
        	// prepare
		geom.removeUnusedVertices();
		int numE= geom.getNumElements();
		int numV= geom.getNumVertices();
		PiVector elems[]= geom.getElements();
		PiVector neighs[]= geom.getNeighbours();
		int numElements2= 0;			// final number of elements
		int numV2= numV + numE;
		boolean nonTri[]= new boolean[numE];	// true for triangles with exactly one boundary edge.
		for (int iE= 0; iE<numE; iE++) {
			nonTri[iE]= false;
			int numSize= elems[iE].getSize();
			int numB= 0;
			for (int j=0; j<numSize; j++) {
				// Counts one element per edge: interior edges at the element with the larger
				// index, boundary edges always. A triangle with one boundary edge uses that edge's
				// midpoint as its new vertex, so its boundary edge yields no element and one is
				// subtracted.
				if (neighs[iE].m_data[j] < iE) {
					numElements2++;
				}
				if (neighs[iE].m_data[j] < 0) {
					numB++;
				}
			}
			if (numSize == 3 && numB == 1) {
				nonTri[iE]= true;
				numElements2--;
			}
		}
			// prepare new vertex data.
		geom.markBoundary();			// Mark boundary vertices.
		geom.setNumElements(numElements2);	// Allocate space for additional data structures.
		PiVector elems2[]= geom.getElements();
		PiVector neighs2[]= geom.getNeighbours();
		geom.setNumVertices(numV2);
		// Element textures are removed since none are computed for the new elements.
		boolean hasTex= geom.hasElementTextures();
		if (hasTex == true) {
			geom.removeTexture();
		}
		int numVectorFields = geom.getNumVectorFields();
		// Element-based fields are rebuilt in separate copies sized to the new count, because the
		// original vectors must stay readable by old element index until all new elements exist;
		// the copies replace the fields at the end.
		PgVectorField vectorFieldDummies[] = new PgVectorField[numVectorFields];
		if (numVectorFields > 0) {
			for (int j=0; j<numVectorFields; j++) {
				PgVectorField vF = geom.getVectorField(j);
				if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
					vF.setNumVectors(numV2);
				} 
				if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
					vectorFieldDummies[j] = new PgVectorField(vF.getDimOfVectors());
					vectorFieldDummies[j].copy(vF);
					vectorFieldDummies[j].setGeometry(geom);
					vectorFieldDummies[j].setNumVectors(numElements2);
					vectorFieldDummies[j].setBasedOn(PgVectorField.ELEMENT_BASED);
				}
			}
		}
		int nE= 0;
		PiVector newElems[]= new PiVector[numElements2];
		PiVector valence= new PiVector(numV);	// number of edges counted per vertex
		boolean isBndVert[]= new boolean[numV];
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[]= geom.getBoundaries();
			int numBoundaries= boundaries.length;
			for (int i= 0; i<numBoundaries; i++) {
				PiVector boundVert= boundaries[i].getVertexInd();
				int num= boundaries[i].getNumVertices();
				isBndVert[boundVert.m_data[0]]= true;
				isBndVert[boundVert.m_data[num-1]]= true;
			}
		}
		Color cTmp[]= new Color[0];
		if (geom.hasElementColors()) {
			cTmp= new Color[numElements2];
		}
		Color cTmp2[]= new Color[0];
		if (geom.hasElementBackColors()) {
			cTmp2= new Color[numElements2];
		}
		// vertices2 and valence accumulate neighbour sums for the smoothing step, starting from
		// zero vectors.
		PdVector vertices2[]= PdVector.realloc(null, numV, geom.getDimOfVertices());
		for (int iE= 0; iE<numE; iE++) {
			int numSize= elems2[iE].getSize();
			if (nonTri[iE] == true) { // triangle with one boundary edge
				for (int iD=0; iD<numSize; iD++) {
					if (neighs2[iE].m_data[iD] < 0) {
						// midpoint of the boundary edge
						geom.setVertex(numV+iE, PdVector.blendNew(0.5, geom.getVertex(elems2[iE].m_data[(iD+1)%numSize]),
											0.5, geom.getVertex(elems2[iE].m_data[(iD+2)%numSize])));
						if (geom.hasVertexColors()) {
							geom.setVertexColor(numV+iE, 
                        		PdColor.blend(0.5, geom.getVertexColor(elems2[iE].m_data[(iD+1)%numSize]), 
                            	0.5, geom.getVertexColor(elems2[iE].m_data[(iD+2)%numSize])));
						}
						if (geom.hasVertexTextures() == true) {
							PdVector vTex[]= geom.getVertexTextures();
							vTex[numV+iE]= PdVector.blendNew(0.5, vTex[elems2[iE].m_data[(iD+1)%numSize]],
                            	0.5, vTex[elems2[iE].m_data[(iD+2)%numSize]]);
						}
						if (geom.getNumVectorFields() > 0) {
							for (int j=0; j<numVectorFields; j++) {
								PgVectorField vF = geom.getVectorField(j);
								if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
									vF.setVector(numV+iE, 
										PdVector.blendNew(0.5, vF.getVector(elems2[iE].m_data[(iD+1)%numSize]),
											0.5, vF.getVector(elems2[iE].m_data[(iD+2)%numSize])));
								}
							}
						}
						// The boundary-edge midpoint is inserted into the polygon between the
						// edge's ends, shifting later entries up by one.
						if (geom.hasBoundary() == true) {
							PgBndPolygon boundaries[]= geom.getBoundaries();
							int numBoundaries= boundaries.length;
							for (int i= 0; i<numBoundaries; i++) {
								PiVector boundVert= boundaries[i].getVertexInd();
								int num= boundaries[i].getNumVertices();
								int pos= -1;
								for (int k= 0; k<num-1; k++) {
									if ((boundVert.m_data[k] == elems2[iE].m_data[(iD+1)%numSize] 
										&& boundVert.m_data[k+1] == elems2[iE].m_data[(iD+2)%numSize]) 
										|| (boundVert.m_data[k] == elems2[iE].m_data[(iD+2)%numSize] 
        									&& boundVert.m_data[k+1] == elems2[iE].m_data[(iD+1)%numSize])) {
										pos= k+1;
									}
								}
								if (pos != -1) {
									boundaries[i].setNumVertices(num+1);
									for (int k=num; k>pos; k--) {
										boundVert.m_data[k]= boundVert.m_data[k-1];
									}
									boundVert.m_data[pos]= numV+iE;
								}
							}
						}
						break;
					}
				}
			} else {
				PdVector actVertex= 
					PdVector.blendNew(1.0, geom.getVertex(elems2[iE].m_data[0]),
						1.0, geom.getVertex(elems2[iE].m_data[1]));
				for (int i=2; i<numSize; i++) { // barycenter of polygon
					actVertex.add(geom.getVertex(elems2[iE].m_data[i]));
				}
				actVertex.multScalar(1./numSize);
				if (geom.hasVertexColors()) {
					Color color = PdColor.blend(1./numSize, geom.getVertexColor(elems2[iE].m_data[0]), // sum up
										1./numSize, geom.getVertexColor(elems2[iE].m_data[1]));
					for (int j=2; j<numSize; j++) {
						color = PdColor.blend(1, color, 
							1./numSize, geom.getVertexColor(elems2[iE].m_data[j]));
					}
					geom.setVertexColor(numV+iE, color);
				}
				if (geom.hasVertexTextures() == true) {
					PdVector vTex[]= geom.getVertexTextures();
					vTex[numV+iE]= PdVector.blendNew(1.0, vTex[elems2[iE].m_data[0]],
									1.0, vTex[elems2[iE].m_data[1]]);
					for (int i=2; i<numSize; i++) { 
						vTex[numV+iE].add(vTex[elems2[iE].m_data[i]]);
					}
					vTex[numV+iE].multScalar(1./numSize);
				}
				if (geom.getNumVectorFields() > 0) {
					for (int j=0; j<numVectorFields; j++) {
						PgVectorField vF = geom.getVectorField(j);
						if (vF.getBasedOn() == PgVectorField.VERTEX_BASED) {
							PdVector v = PdVector.blendNew(1.0, vF.getVector(elems2[iE].m_data[0]),
								1.0, vF.getVector(elems2[iE].m_data[1]));
							for (int i=2; i<numSize; i++) { 
								v.add(vF.getVector(elems2[iE].m_data[i]));
							}
							v.multScalar(1./numSize);
							vF.setVector(numV+iE, v);
						}
					}
				}
				geom.setVertex(numV+iE, actVertex);
			}
			for (int j=0; j<numSize; j++) {									// one new element per edge
				int nNb= neighs2[iE].m_data[j];
				// A boundary edge of an ordinary element gives the triangle (centre, a, b) with
				// the element's colours and vectors; an interior edge is handled from its
				// smaller-indexed side only and gives the quad (centre of iE, a, centre of the
				// neighbour, b) with averaged colours and vectors. The boundary edge of a
				// one-boundary triangle gives nothing.
				if (nNb < 0 && nonTri[iE] == false) {
					newElems[nE]= new PiVector(numV+iE, 
						elems2[iE].m_data[(j+1)%numSize], elems2[iE].m_data[(j+2)%numSize]);
					for (int i=0; i<numVectorFields; i++) {
						PgVectorField vF = geom.getVectorField(i);
						if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
							vectorFieldDummies[i].setVector(nE,  vF.getVector(iE));
						}
					}
					if (geom.hasElementColors()) {
						cTmp[nE]= geom.getElementColor(iE);
					}
					if (geom.hasElementBackColors()) {
						cTmp2[nE]= geom.getElementBackColor(iE);
					}
					nE++;
				} else {
					int nE2= nNb;
					if (nE2 > iE) {
						newElems[nE]= new PiVector(numV+iE, elems2[iE].m_data[(j+1)%numSize], 
							numV+nE2, elems2[iE].m_data[(j+2)%numSize]);
						for (int i=0; i<numVectorFields; i++) {
							PgVectorField vF = geom.getVectorField(i);
							if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
								vectorFieldDummies[i].setVector(nE,
									PdVector.blendNew(0.5, vF.getVector(iE), 0.5, vF.getVector(nE2)));
							}
						}
						if (geom.hasElementColors()) {
							cTmp[nE]= PdColor.blend(0.5, geom.getElementColor(iE), 0.5, geom.getElementColor(nE2));
						}
						if (geom.hasElementBackColors()) {
							cTmp2[nE]= PdColor.blend(0.5, geom.getElementBackColor(iE), 0.5, geom.getElementBackColor(nE2));
						}
						nE++;
					}
				}
				// Every edge of every element adds each end's original position to the other and
				// raises valence, so an interior edge counts twice, once from each side; for a
				// vertex whose edges are all interior every neighbour still has equal weight in
				// the average.
				vertices2[elems2[iE].m_data[(j+1)%numSize]].add(geom.getVertex(elems2[iE].m_data[(j+2)%numSize]));
				valence.m_data[elems2[iE].m_data[(j+1)%numSize]]++;
				vertices2[elems2[iE].m_data[(j+2)%numSize]].add(geom.getVertex(elems2[iE].m_data[(j+1)%numSize]));
				valence.m_data[elems2[iE].m_data[(j+2)%numSize]]++;
			}
		}
		geom.setElements(newElems);
		if (geom.hasElementColors()) {
			geom.setElementColors(cTmp);
		}
		if (geom.hasElementBackColors()) {
			geom.setElementBackColors(cTmp2);
		}
		for (int i=0; i<numVectorFields; i++) {
			PgVectorField vF = geom.getVectorField(i);
			if (vF.getBasedOn() == PgVectorField.ELEMENT_BASED) {
				vF.copy(vectorFieldDummies[i]);
			}
		}
		// Element dimension is adjusted to the mix of quads and triangles, and adjacency is
		// rebuilt from scratch because the loop above set no neighbour links.
		geom.assureDimOfElements();
		geom.makeNeighbour();
		if (mode == REFINE_SQRT2_QUAD) {
			for (int iV= 0; iV<numV; iV++) {						// move vertices towards centres
				// tag 14 marks vertices on a boundary line
				if (geom.hasTagVertex(iV, 14) == false) {
					// Same halfway move as in refineSqrt2, skipped for vertices tagged 14.
					vertices2[iV].multScalar(1./valence.m_data[iV]);
					vertices2[iV]= PdVector.blendNew(0.5, geom.getVertex(iV), 0.5, vertices2[iV]);
					geom.setVertex(iV, vertices2[iV]);
				}
			}
		}
		if (geom.hasBoundary() == true) {
			PgBndPolygon boundaries[]= geom.getBoundaries();
			PgBndPolygon boundary;
			for (int i=0; i<boundaries.length; i++) {
				boundary= boundaries[i];
				if (boundary.makeElementInd() == false) {
					geom.removeBoundaries();
					break;
				}
			}
		}
		if (geom.hasVertexNormals() == true) {
			geom.makeVertexNormals();
		}
		if (geom.hasElementNormals() == true) {
			geom.makeElementNormals();
		}
		if (geom.isEnabledEdges() == true) {
			geom.makeEdgeStars();
		}
	}

	/**
	 * Split each triangle into 4 smaller ones by adding a vertex
	 * on each edge. Non-triangular element sets are triangulated first.
	 * The mode parameter controls how the new edge vertices and the
	 * original vertices are computed.
	 */
	public static void refineIntoFour(PgElementSet geom, int mode) {
							// Make sure we have a triangular geometry.
        if (geom.getDimOfElements() != 3) {
            // Computes one new point per edge before the split, then lets
            // PgElementSet.refineGlobalIntoFour(false) build the four-triangle topology and writes
            // the points into the vertex slots from numV on. Loop mode also replaces original
            // positions and vertex textures; modes other than Butterfly and Loop use edge
            // midpoints and leave originals in place.
            PgElementSet.triangulate(geom);
        }
							// Check neighbour info and create if not already there.
        if (geom.checkNeighbour (false) == false) {
            geom.makeNeighbour();
        }
        if (mode == REFINE_LOOP) {
			geom.removeUnusedVertices();
        }
		// One new point per edge; i counts them in visit order.
		int numNewVertices= geom.getNumEdges();
		PdVector newVertices[]= new PdVector[numNewVertices];	
		PiVector neighbours[]= geom.getNeighbours();
		PiVector elements[]= geom.getElements();
		int numV= geom.getNumVertices();
		int numE= geom.getNumElements();
		int i= 0;
		
		boolean hasTex= geom.hasVertexTextures();
		PdVector[] texVertices2 = null;
		if (mode == REFINE_LOOP && hasTex == true) {
			texVertices2 = new PdVector[numV+numNewVertices];
		}
		// Visit order: elements from last to first, sides 0 to 2, each edge at the element whose
		// neighbour index is smaller or -1. The point computed i-th is written to vertex numV+i
		// after the split.
		for (int iE= numE-1; iE>=0; iE--) {	// run through elements
			int iF= 0;						// run through faces/sides
			do {
				if (neighbours[iE].m_data[iF] < iE) {
					if (mode == REFINE_BUTTERFLY) { 	// butterfly subdivision scheme
						// Butterfly: boundary edges use the four-point scheme, interior edges the
						// eight-point stencil with the neighbour and the neighbour's local index
						// of its opposite vertex.
						if (neighbours[iE].m_data[iF] == -1) {	// boundary edge: use four-point scheme.
							newVertices[i]= schemeDlg(iE, iF, geom); 
						} else {
    						newVertices[i]= schemeButterfly(iE, iF, 
    								neighbours[iE].m_data[iF], 
    								geom.getOppVertexLocInd(iE, iF), 
    								geom);
    					}
    				} else 
    				if (mode == REFINE_LOOP) {
						if (neighbours[iE].m_data[iF] != - 1) {
    						// Loop edge point: 3/8 of each edge end plus 1/8 of each opposite
    						// apex; ends at x = 0 and 8 with both apexes at 4 give 3 + 1 = 4.
    						newVertices[i]= PdVector.blendNew(3./8, geom.getVertex(elements[iE].m_data[(iF+1)%3]), 	
    								3./8, geom.getVertex(elements[iE].m_data[(iF+2)%3]),
     								1./8, geom.getVertex(elements[iE].m_data[iF]),
    								1./8, geom.getVertex(elements[neighbours[iE].m_data[iF]].m_data[geom.getOppVertexLocInd(iE, iF)]));
						} else {
							newVertices[i]= PdVector.blendNew(0.5, geom.getVertex(elements[iE].m_data[(iF+1)%3]), 	// if not use average
								0.5, geom.getVertex(elements[iE].m_data[(iF+2)%3]));
						}
						// Vertex textures get the same masks, stored in texVertices2 at the final
						// index numV+i.
						if (hasTex == true) {
							if (neighbours[iE].m_data[iF] != - 1) {
        						texVertices2[numV+i]= PdVector.blendNew(3./8, 
        								geom.getVertexTexture(elements[iE].m_data[(iF+1)%3]), 	
        								3./8, geom.getVertexTexture(elements[iE].m_data[(iF+2)%3]),
        								1./8, geom.getVertexTexture(elements[iE].m_data[iF]),
        								1./8, geom.getVertexTexture(elements[neighbours[iE].m_data[iF]].m_data[geom.getOppVertexLocInd(iE, iF)]));
							} else {
								texVertices2[numV+i]= PdVector.blendNew(0.5, geom.getVertexTexture(elements[iE].m_data[(iF+1)%3]), 
									0.5, geom.getVertexTexture(elements[iE].m_data[(iF+2)%3]));
							}
						}
    				} else {
						PiVector elem= elements[iE];
						// midpoint of the edge.
						newVertices[i]= PdVector.blendNew(0.5, geom.getVertex(elem.m_data[(iF+3-1)%3]), 	
							0.5, geom.getVertex(elem.m_data[(iF+1)%3]));
					}
					i++;
				}
				iF++;
			} while (iF<3);
		}
		if (mode == REFINE_LOOP) {
			PgVertexStar vStar= new PgVertexStar();
			PdVector vertices2[]= new PdVector[numV];
			// done ensures each vertex is smoothed once, although it is met through each of its
			// elements.
			boolean done[]= new boolean[numV];				 // avoid revisiting vertices.
			for (i=0; i<numE; i++) {
				int numSize= elements[i].getSize();
				for (int j=0; j<numSize; j++) {
					int iV= elements[i].m_data[j];
					if (done[iV] == false) {
						done[iV]= true;
						vStar.makeVertexStar(geom, iV, i);
						PiVector link= vStar.getLink();
						int vL= vStar.getSize();
						vertices2[iV]= (PdVector)geom.getVertex(iV).clone();
						if (vStar.isClosed() == true) {
							// Loop vertex rule: beta = 5/8 − (3/8 + 1/4·cos(2π/n))², v' = (1 −
							// beta)·v + (beta/n)·Σ neighbours. For n = 6, 3/8 + 1/8 = 1/2 squared
							// is 1/4, so beta = 3/8 and each neighbour weighs 1/16.
							double beta = -PuMath.sqr(0.375+0.25*Math.cos(2*Math.PI/vL))+0.625;
							vertices2[iV].multScalar(1-beta);
							double nActual = beta/vL;
							for (int k=0; k<vL; k++) {
								vertices2[iV].blendBase(vertices2[iV], nActual, geom.getVertex(link.m_data[k]));
							}
						} else {
							// Open star: unless the vertex is a polygon end, it becomes 3/4 of
							// itself plus 1/8 of each link end, its two neighbours along the
							// boundary; polygon ends keep their position.
							boolean isInBnd= false;
							if (geom.hasBoundary() == true) {
								PgBndPolygon boundaries[]= geom.getBoundaries();
								int numBoundaries= boundaries.length;
								for (int i2= 0; i2<numBoundaries; i2++) {
									PiVector boundVert= boundaries[i2].getVertexInd();
									int num= boundaries[i2].getNumVertices();
									if (boundVert.m_data[0] == iV 
										 || boundVert.m_data[num-1] == iV) {
										isInBnd= true;
									}
								}
							}
							if (isInBnd == false) { // apply cubic b-spline final mask.
								vertices2[iV].blend(0.75, vertices2[iV], 
									1./8, geom.getVertex(link.m_data[0]),
									1./8, geom.getVertex(link.m_data[vL]));
							}
						}
						// texture mask
						if (hasTex == true) {
							texVertices2[iV] = (PdVector)geom.getVertexTexture(iV).clone();
							if (vStar.isClosed() == true) {
								double beta = -PuMath.sqr(0.375+0.25*Math.cos(2*Math.PI/vL))+0.625;
								texVertices2[iV].multScalar(1-beta);
								double nActual = beta/vL;
								for (int k=0; k<vL; k++) {
									texVertices2[iV].blendBase(texVertices2[iV], nActual, 
										geom.getVertexTexture(link.m_data[k]));
								}
							} else {
								boolean isInBnd= false;
								if (geom.hasBoundary() == true) {
									PgBndPolygon boundaries[]= geom.getBoundaries();
									int numBoundaries= boundaries.length;
									for (int i2= 0; i2<numBoundaries; i2++) {
										PiVector boundVert= boundaries[i2].getVertexInd();
										int num= boundaries[i2].getNumVertices();
										if (boundVert.m_data[0] == iV 
											 || boundVert.m_data[num-1] == iV) {
											isInBnd = true;
										}
									}
								}
								if (isInBnd == false) { // apply cubic b-spline final mask.
									texVertices2[iV].blend(0.75, texVertices2[iV], 
										1./8, geom.getVertexTexture(link.m_data[0]),
										1./8, geom.getVertexTexture(link.m_data[vL]));
								}
							}
						}
					}
				}
			}
			// Original positions are replaced before the split; vertices2 holds exactly numV
			// entries, and the edge points are written after the split into the indices from numV
			// on.
			geom.setVertices(vertices2);
		}
		// Textures are installed after the split, so the array set holds both the smoothed
		// original and the new edge textures.
		geom.refineGlobalIntoFour(false);
		
		if (mode == REFINE_LOOP) {
			if (hasTex == true) {
				geom.setVertexTextures(texVertices2);
			}
		}
		for (i=0; i<numNewVertices; i++) {
			geom.setVertex(i+numV, newVertices[i]);
		}
		if (geom.hasVertexNormals() == true) {
			geom.makeVertexNormals();
		}
		if (geom.hasElementNormals() == true) {
			geom.makeElementNormals();
		}
		if (geom.isEnabledEdges() == true) {
			geom.makeEdgeStars();
		}
	}

	/**
	 * Subdivide with Doo-Sabin scheme.
	 * Here each mesh vertex is replaced by a new face.
	 */
	public void refineDooSabin() {
		// Records the ID, removes unused vertices, ensures neighbour data and splits non-manifold
		// vertices with PwCleanMesh before the static worker runs.
		m_refineSequence.addEntry(REFINE_DOO_SABIN);
		PgElementSet geom= (PgElementSet)m_geom;
		geom.removeUnusedVertices();
							// Check neighbour info and create if not already there.
        if (geom.checkNeighbour (false) == false) {
            geom.makeNeighbour();
        }
        PwCleanMesh.splitNonManifoldVertices(geom);
		refineDooSabin(geom);
	}
	
	/**
	 * Builds the refined mesh in new arrays: every original element keeps its index with its
	 * corners replaced by new corner vertices, each original vertex gets a face at numE + vertex
	 * index, and each original edge gets a quad appended after those. Edge records in originV
	 * connect the corner vertices at both ends of an edge and are completed while vertices are
	 * visited in ascending order. Corner positions come from weighted element corners, boundary
	 * corners are then projected onto their boundary edges, and boundary polygons are rebuilt from
	 * the records.
	 */
	public static void refineDooSabin(PgElementSet geom) {
		PgVertexStar vStar= new PgVertexStar();	// use local vertex star.
		int numE= geom.getNumElements();
		int numV= geom.getNumVertices();
		PiVector elems1[] = geom.getElements();
		PdVector verts1[] = geom.getVertices();
		boolean hasVc = geom.hasVertexColors();
		boolean hasVt = geom.hasVertexTextures();
		boolean hasEt = geom.hasElementTextures();
		boolean hasEc = geom.hasElementColors();
		boolean hasBc = geom.hasElementBackColors();
		boolean vBnd[]= new boolean[numV];
		if (geom.hasBoundary() == true) {
			PgBndPolygon[] bnd= geom.getBoundaries();
			for (int i=0; i<bnd.length; i++) {
				vBnd[bnd[i].getVertexInd().m_data[0]]= true;
				vBnd[bnd[i].getVertexInd().m_data[bnd[i].getNumVertices()-1]]= true;
			}
		}
		// per vertex: records of edges to neighbours with larger index
		PiVector originV[][]= new PiVector[numV][];
		// Vertex count: one new corner per element corner, two extra per boundary edge and one
		// more per polygon end; element count: originals plus one face per vertex plus one quad
		// per edge, interior edges counted once and boundary edges always.
		int numV2= 0;
		int numE2= numE+numV;
		for (int i=0; i<numV; i++) {
			if (vBnd[i] == true) numV2++;
		}
		for (int i=0; i<numE; i++) {
			PiVector neighs = geom.getNeighbour(i);
			int size = neighs.getSize();
			for (int j=0; j<size; j++) {
				if (neighs.m_data[j] < i) {
					numE2++;
				} 
				if (neighs.m_data[j] == -1) { 
					numV2+=2;
				}
			}
			numV2 += size;
		}

		PdVector verts2[]= new PdVector[numV2];
		PiVector elems2[]= new PiVector[numE2];
		Color elemColors[] = new Color[numE2];
		if (hasEc) {
			for (int i=0; i<numE; i++) {
				elemColors[i] = geom.getElementColor(i);
			}
		}
		Color elemBackColors[] = new Color[numE2];
		if (hasBc) {
			for (int i=0; i<numE; i++) {
				elemBackColors[i] = geom.getElementBackColor(i);
			}
		}
		int numVF = geom.getNumVectorFields();
		PdVector vectorFields2[][]= new PdVector[numVF][];
		PgVectorField vectorField;
		for (int i=0; i<numVF; i++) {
			vectorField = geom.getVectorField(i);
			if (vectorField.getBasedOn() == PgVectorField.ELEMENT_BASED) {
				vectorFields2[i] = new PdVector[numE2];
				for (int j=0; j<numE; j++) {
					vectorFields2[i][j] = PdVector.copyNew(vectorField.getVector(j));
				}
			} else {
				vectorFields2[i] = new PdVector[numV2];
			}
		}

		Color colorsV[] = new Color[numV2];
		PdVector textureV[] = new PdVector[numV2];
		for (int i=0; i<numE; i++) {
			elems2[i] = new PiVector(elems1[i].getSize());
		}
		int nV= numV;
		int nE= numE;
		PiVector valences= PgVertexStar.getElementPerVertex(geom);
		for (int iV=0; iV<numV; iV++) {
			vStar.makeVertexStar(geom, iV, valences.m_data[iV]);
			PiVector element= vStar.getElement();
			PiVector link= vStar.getLink();
			PiVector vLocIdx= vStar.getVertexLocInd();
			int vL= vStar.getSize();
			PiVector newVerts;
			// Closed star: the vertex becomes an n-gon face whose corners are the vertex's new
			// corner in each surrounding element; the first corner reuses index iV and the other
			// vL−1 get new indices.
			if (vStar.isClosed() == true) {
				newVerts= new PiVector(vL);
				newVerts.m_data[0]= iV;
				for (int i=1; i<vL; i++) {
					newVerts.m_data[i]= nV;
					nV++;
				}
				int nNbs= 0;
				for (int i= 0; i<vL; i++) {
					// Face corner i is written into element element[i] at the vertex's local
					// index, so that element and the vertex face share the corner.
					elems2[element.m_data[i]].m_data[vLocIdx.m_data[i]]= newVerts.m_data[i];
					if (link.m_data[i] > iV) {
						nNbs++;
					}
				}
				PiVector[] origV= new PiVector[nNbs];
				
				originV[iV]= origV;
				int nNbs1= 0;
				for (int i= 0; i<vL; i++) {
					int nNb = link.m_data[i];
					// Edge records: for a neighbour with larger index a record is created with [0]
					// the neighbour and [1]–[4] the corner and element before and after the edge
					// at this end; for a smaller neighbour the record it created earlier is
					// completed with [5]–[8] for this end. -1 in an element slot marks the open
					// side of a boundary edge.
					if (nNb <= iV) { // Neighbour already created the edge record.
						PiVector[] vNb= originV[nNb];
						int numEl= vNb.length;
						for (int k=0; k<numEl; k++) {
							if (vNb[k].m_data[0] == iV) {
								vNb[k].m_data[5]= newVerts.m_data[(vL+i-1)%vL];
								vNb[k].m_data[6]= element.m_data[(vL+i-1)%vL];
								vNb[k].m_data[7]= newVerts.m_data[i];
								vNb[k].m_data[8]= element.m_data[i];
							}
						}
					} else {
						origV[nNbs1]= new PiVector(9);
						origV[nNbs1].m_data[0]= link.m_data[i];
						origV[nNbs1].m_data[1]= newVerts.m_data[(vL+i-1)%vL];
						origV[nNbs1].m_data[2]= element.m_data[(vL+i-1)%vL];
						origV[nNbs1].m_data[3]= newVerts.m_data[i];
						origV[nNbs1].m_data[4]= element.m_data[i];
						nNbs1++;
					}
				}
			} else if (vBnd[iV]== true) {
				// Polygon end vertex: its face gets vL+3 corners; iV keeps its original position
				// as a fixed corner, corner 1 and the last corner are boundary corners, and
				// elements use corners 2 to vL+1. Its texture and vertex-based vectors are copied
				// unchanged.
				newVerts= new PiVector(vL+3);	// add outer corner
				newVerts.m_data[0]= iV;
				verts2[iV] = PdVector.copyNew(verts1[iV]); // copy
				for (int i=1; i<vL+3; i++) {
					newVerts.m_data[i]= nV;
					nV++;
				}
				for (int i= 0; i<vL; i++) {
					elems2[element.m_data[i]].m_data[vLocIdx.m_data[i]]= 
						newVerts.m_data[i+2];
				}
				int nNbs= 0;
				for (int i= 0; i<vL+1; i++) {
					if (link.m_data[i] > iV) {
						nNbs++;
					}
				}
				int nNbs1= 0;
				PiVector[] origV= new PiVector[nNbs];
				originV[iV]= origV;
				for (int i=0; i<vL+1; i++) {
					int nNb = link.m_data[i];
					if (nNb <= iV) { // Neighbour already created the edge record.
						PiVector[] vNb= originV[nNb];
						int numEl= vNb.length;
						for (int k=0; k<numEl; k++) {
							if (vNb[k].m_data[0] == iV) {
								vNb[k].m_data[5]= newVerts.m_data[i+1];
								if (i==0) {
									vNb[k].m_data[6]= -1;
								} else {
									vNb[k].m_data[6]= element.m_data[i-1];
								}
								vNb[k].m_data[7]= newVerts.m_data[i+2];
								if (i==vL) {
									vNb[k].m_data[8]= -1;
								} else {
									vNb[k].m_data[8]= element.m_data[i];
								}
							}
						}
					} else {
						origV[nNbs1]= new PiVector(9);
						origV[nNbs1].m_data[0] = link.m_data[i];
						origV[nNbs1].m_data[1] = newVerts.m_data[i+1];
						if (i==0) {
							origV[nNbs1].m_data[2] = -1;
						} else {
							origV[nNbs1].m_data[2] = element.m_data[i-1];
						}
						origV[nNbs1].m_data[3] = newVerts.m_data[i+2];
						if (i==vL) {
							origV[nNbs1].m_data[4] = -1;
						} else {
							origV[nNbs1].m_data[4] = element.m_data[i];
						}
						nNbs1++;
					}
				}
				if (hasVt) {
					textureV[iV] = geom.getVertexTexture(iV);	// copy texture
				}
				for (int i=0; i<numVF; i++) {
					vectorField = geom.getVectorField(i);
					if (vectorField.getBasedOn() == PgVectorField.VERTEX_BASED) {
						vectorFields2[i][iV] = PdVector.copyNew(vectorField.getVector(iV)); // copy
					}
				}
			} else {
				// Other open star: vL+2 corners; iV and the last corner are the two boundary
				// corners, which the edge pass later places on the boundary edges, and elements
				// use corners 1 to vL.
				newVerts= new PiVector(vL+2);
				newVerts.m_data[0]= iV;
				for (int i=1; i<vL+2; i++) {
					newVerts.m_data[i]= nV;
					nV++;
				}
				for (int i= 0; i<vL; i++) {
					elems2[element.m_data[i]].m_data[vLocIdx.m_data[i]]= 
						newVerts.m_data[i+1];
				}
				int nNbs= 0;
				for (int i= 0; i<vL+1; i++) {
					if (link.m_data[i] > iV) {
						nNbs++;
					}
				}
				int nNbs1= 0;
				PiVector[] origV= new PiVector[nNbs];
				originV[iV]= origV;
				for (int i=0; i<vL+1; i++) {
					int nNb = link.m_data[i];
					if (nNb <= iV) { // Neighbour already created the edge record.
						PiVector[] vNb= originV[nNb];
						int numEl= vNb.length;
						for (int k=0; k<numEl; k++) {
							if (vNb[k].m_data[0] == iV) {
								vNb[k].m_data[5]= newVerts.m_data[i];
								if (i==0) {
									vNb[k].m_data[6]= -1;
								} else {
									vNb[k].m_data[6]= element.m_data[i-1];
								}
								vNb[k].m_data[7]= newVerts.m_data[i+1];
								if (i==vL) {
									vNb[k].m_data[8]= -1;
								} else {
									vNb[k].m_data[8]= element.m_data[i];
								}
							}
						}
					} else {
						origV[nNbs1]= new PiVector(9);
						origV[nNbs1].m_data[0]= link.m_data[i];
						origV[nNbs1].m_data[1]= newVerts.m_data[i];
						if (i==0) {
							origV[nNbs1].m_data[2]= -1;
						} else {
							origV[nNbs1].m_data[2]= element.m_data[i-1];
						}
						origV[nNbs1].m_data[3]= newVerts.m_data[i+1];
						if (i==vL) {
							origV[nNbs1].m_data[4]= -1;
						} else {
							origV[nNbs1].m_data[4]= element.m_data[i];
						}
						nNbs1++;
					}
				}
			}
			// now newVerts contains sequence of new vertices and element contains sequence of old elements.
			elems2[nE] =  newVerts;
			// The vertex face takes the integer average of the colours of the elements around the
			// vertex.
			if (hasEc) {
				int iR = 0;
				int iG = 0;
				int iB = 0;
				for (int i=0; i<vL; i++) {
					Color elemC = geom.getElementColor(element.m_data[i]);
					iR += elemC.getRed();
					iG += elemC.getGreen();
					iB += elemC.getBlue();
				}
				iR /= vL;
				iG /= vL;
				iB /= vL;
				elemColors[nE] = new Color(iR, iG, iB);
			}
			if (hasBc) {
				int iR = 0;
				int iG = 0;
				int iB = 0;
				for (int i=0; i<vL; i++) {
					Color elemC = geom.getElementBackColor(element.m_data[i]);
					iR += elemC.getRed();
					iG += elemC.getGreen();
					iB += elemC.getBlue();
				}
				iR /= vL;
				iG /= vL;
				iB /= vL;
				elemBackColors[nE] = new Color(iR, iG, iB);
			}
			for (int i=0; i<numVF; i++) {
				vectorField = geom.getVectorField(i);
				if (vectorField.getBasedOn() == PgVectorField.ELEMENT_BASED) {
					PdVector average = PdVector.copyNew(vectorField.getVector(element.m_data[0]));
					for (int j=1; j<vL; j++) {
						average.add(vectorField.getVector(element.m_data[j]));
					}
					average.multScalar(1./vL);
					vectorFields2[i][nE] = average;
				}
			}
						
			nE++;
		}
		// compute the new corner vertices of each original element.
		for (int iE=0; iE<numE; iE++) {
			PiVector elem= elems1[iE];
			PiVector newElem= elems2[iE];
			int vL= elem.getSize();
			PdVector oldPos[]= new PdVector[vL];
			PdVector newPos[]= new PdVector[vL];
			PdVector weights= new PdVector(vL);
			// Corner weights for an n-gon: w0 = (n+5)/(4n) for the corner itself and w_i = (3 +
			// 2cos(2πi/n))/(4n) for the corner i steps ahead. A quad gives 9/16, 3/16, 1/16, 3/16,
			// summing to 1.
			weights.m_data[0]= (vL+5.)/(4.*vL);
			for (int i=0; i<vL; i++) {
				oldPos[i]= verts1[elem.m_data[i]];
				newPos[i]= PdVector.copyNew(oldPos[i]);
				newPos[i].multScalar(weights.m_data[0]);
				verts2[newElem.m_data[i]]= newPos[i];
			}
			for (int i=1; i<vL; i++) {
				weights.m_data[i]= (3.+2.*Math.cos(2*Math.PI*i/vL))/(4.*vL);
				for (int j=0; j<vL; j++) {
					newPos[j].blendBase(newPos[j], weights.m_data[i], oldPos[(j+i)%vL]);
				}
			}
			if (hasVc) {
				PdVector red= new PdVector(vL);
				PdVector green= new PdVector(vL);
				PdVector blue= new PdVector(vL);
				for (int i=0; i<vL; i++) {
					Color c= geom.getVertexColor(elem.m_data[i]);
					double r= c.getRed();
					double g= c.getGreen();
					double b= c.getBlue();
					for (int j=0; j<vL; j++) {
						// Colour channels use the same weights: red[j] collects w at (j − i) mod n
						// from corner i, which is w_i applied to corner j+i in the position rule.
						red.m_data[j] += r*weights.m_data[(j-i+vL)%vL];
						green.m_data[j] += g*weights.m_data[(j-i+vL)%vL];
						blue.m_data[j] += b*weights.m_data[(j-i+vL)%vL];
					}
				}
				for (int i=0; i<vL; i++) {
					colorsV[newElem.m_data[i]]= new Color((int)red.m_data[i], (int)green.m_data[i],
							(int)blue.m_data[i]);
				}
			}
			for (int t=0; t<numVF; t++) {
				vectorField = geom.getVectorField(t);
				if (vectorField.getBasedOn() == PgVectorField.VERTEX_BASED) {
					PdVector oldVec[]= new PdVector[vL];
					PdVector newVec[]= new PdVector[vL];
					for (int i=0; i<vL; i++) {
						oldVec[i]= vectorField.getVector(elem.m_data[i]);
						newVec[i]= PdVector.copyNew(oldVec[i]);
						newVec[i].multScalar(weights.m_data[0]);
						vectorFields2[t][newElem.m_data[i]]= newVec[i];
					}
					for (int i=1; i<vL; i++) {
						for (int j=0; j<vL; j++) {
							newVec[j].blendBase(newVec[j], weights.m_data[i], oldVec[(j+i)%vL]);
						}
					}
				}
			}
			if (hasVt) {
				PdVector oldTex[]= new PdVector[vL];
				for (int i=0; i<vL; i++) {
					oldTex[i]= geom.getVertexTextures()[elem.m_data[i]];
				}
				PdVector newTex[]= new PdVector[vL];
				for (int i=0; i<vL; i++) {
					newTex[i]= PdVector.copyNew(oldTex[i]);
					newTex[i].multScalar(weights.m_data[0]);
					textureV[newElem.m_data[i]]= newTex[i];
				}
				for (int i=1; i<vL; i++) {
					for (int j=0; j<vL; j++) {
						newTex[j].blendBase(newTex[j], weights.m_data[i], oldTex[(j+i)%vL]);
					}
				}
			}
			if (hasEt) {
				PdVector elemTex[]= geom.getElementTexture(iE);
				PdVector newTex[]= new PdVector[vL];
				for (int i=0; i<vL; i++) {
					newTex[i]= PdVector.copyNew(elemTex[i]);
					newTex[i].multScalar(weights.m_data[0]);
				}
				for (int i=1; i<vL; i++) {
					for (int j=0; j<vL; j++) {
						newTex[j].blendBase(newTex[j], weights.m_data[i], elemTex[(j+i)%vL]);
					}
				}
				geom.setElementTexture(iE, newTex);
			}
		}
		// now handle edges and boundary corner vertices.
		for (int iV=0; iV<numV; iV++) {
			// Edge pass: each record of vertex iV describes one edge iV–[0]; its quad is appended,
			// and for a boundary edge the corners on the open side are placed on the edge first.
			PiVector origV[]= originV[iV];
			int numO= origV.length;
			for (int i=0; i<numO; i++) {
				PiVector oV= origV[i];
				if (oV.m_data[2] == -1 || oV.m_data[4] == -1) {
					PiVector corner = new PiVector(2);
					if (oV.m_data[2] == -1) {
						// The boundary corner at this end starts as a copy of the inner corner
						// next to it, and likewise at the neighbour's end.
						verts2[oV.m_data[1]] = PdVector.copyNew(verts2[oV.m_data[3]]);
						corner.m_data[0] = oV.m_data[1];
					} else {
						verts2[oV.m_data[3]] = PdVector.copyNew(verts2[oV.m_data[1]]);
						corner.m_data[0] = oV.m_data[3];
					}
					if (oV.m_data[6] == -1) {
						verts2[oV.m_data[5]] = PdVector.copyNew(verts2[oV.m_data[7]]);
						corner.m_data[1] = oV.m_data[5];
					} else {
						verts2[oV.m_data[7]] = PdVector.copyNew(verts2[oV.m_data[5]]);
						corner.m_data[1] = oV.m_data[7];
					}
					// project the corners onto the boundary edge
					PdVector v1 = verts1[iV];
					PdVector v2 = verts1[oV.m_data[0]];
					PdVector normal = new PdVector(2);
					for (int t=0; t<2; t++) {
						// Each boundary corner is moved onto the original edge: a parameter t from
						// PdVector.dot over the corner and the two edge ends, divided by the
						// squared edge length, places it at (1 − t)·v1 + t·v2. Vertex colours,
						// vertex-based vectors and textures at these corners are interpolated with
						// the same t.
						normal.m_data[t] = PdVector.dot(v1, verts2[corner.m_data[t]], v2)/v1.sqrDist(v2);			
						verts2[corner.m_data[t]].blend(1-normal.m_data[t], v1, normal.m_data[t], v2);
					}
					if (hasVc) {
						Color c1 = geom.getVertexColor(iV); // interpolate colours
						Color c2 = geom.getVertexColor(oV.m_data[0]);
						for (int t=0; t<2; t++) {
							colorsV[corner.m_data[t]] = PdColor.blend(1-normal.m_data[t], c1, 
									normal.m_data[t],c2);
						}
						
					}
					for (int t2=0; t2<numVF; t2++) {
						vectorField = geom.getVectorField(t2);
						if (vectorField.getBasedOn() == PgVectorField.VERTEX_BASED) {
							// interpolate vectors
							PdVector v = vectorField.getVector(iV);
							PdVector v2B = vectorField.getVector(oV.m_data[0]);
							for (int t=0; t<2; t++) {
								vectorFields2[t2][corner.m_data[t]]= PdVector.blendNew(1-normal.m_data[t], v, 
										normal.m_data[t], v2B);
							}
						}
					}
					if (hasVt) {
						PdVector vt1 = geom.getVertexTextures()[iV];
						PdVector vt2 = geom.getVertexTextures()[oV.m_data[0]];
						for (int t=0; t<2; t++) {
							textureV[corner.m_data[t]]= PdVector.blendNew(1-normal.m_data[t], vt1, 
									normal.m_data[t], vt2);
						}
					}
				}
				// define quad of this edge
				PiVector p4 = new PiVector(4);
				p4.m_data[0] = oV.m_data[3];
				p4.m_data[1] = oV.m_data[1];
				// The quad takes the two corners at this end, then the two at the neighbour's end,
				// ordered by whether the element listed before the edge at this end is also the
				// one listed before it at the other end.
				if (oV.m_data[2] == oV.m_data[6]) {
					p4.m_data[2] = oV.m_data[5];
					p4.m_data[3] = oV.m_data[7];
				} else {
					p4.m_data[2] = oV.m_data[7];
					p4.m_data[3] = oV.m_data[5];
				}
				
				elems2[nE] = p4;
				// Edge quad colours average the one or two elements beside the edge, skipping the
				// -1 side of a boundary edge.
				if (hasEc) {
					int iR = 0;
					int iG = 0;
					int iB = 0;
					int numAdded = 0;
					for (int j=0; j<2; j++) {
						if (oV.m_data[2+2*j] != -1) {
							Color elemC = geom.getElementColor(oV.m_data[2+2*j]);
							iR += elemC.getRed();
							iG += elemC.getGreen();
							iB += elemC.getBlue();
							numAdded++;
						}
					}
					iR /= numAdded;
					iG /= numAdded;
					iB /= numAdded;
					elemColors[nE] = new Color(iR, iG, iB);
				}
				if (hasBc) {
					int iR = 0;
					int iG = 0;
					int iB = 0;
					int numAdded = 0;
					for (int j=0; j<2; j++) {
						if (oV.m_data[2+2*j] != -1) {
							Color elemC = geom.getElementBackColor(oV.m_data[2+2*j]);
							iR += elemC.getRed();
							iG += elemC.getGreen();
							iB += elemC.getBlue();
							numAdded++;
						}
					}
					iR /= numAdded;
					iG /= numAdded;
					iB /= numAdded;
					elemBackColors[nE] = new Color(iR, iG, iB);
				}
				for (int j=0; j<numVF; j++) {
					vectorField = geom.getVectorField(j);
					if (vectorField.getBasedOn() == PgVectorField.ELEMENT_BASED) {
						PdVector average = new PdVector(vectorField.getDimOfVectors());
						int numAdded = 0;
						for (int t=0; t<2; t++) {
							if (oV.m_data[2+2*t] != -1) {
								average.add(vectorField.getVector(oV.m_data[2+2*t]));
								numAdded++;
							}
						}
						average.multScalar(1./numAdded);
						vectorFields2[j][nE] = average;
					}
				}

								
				nE++;
			}
		}
		// All arrays are installed together; element textures of the new faces and quads are set
		// to zero, and vector fields take their rebuilt arrays at the new counts.
		geom.setNumVertices(numV2);
		geom.setVertices(verts2);
		geom.setNumElements(numE2);
		geom.setElements(elems2);
		if (hasEt) {
			geom.assureElementTextures();
			PdVector tex[][] = geom.getElementTextures();
			for (int i=numE; i<numE2; i++) {
				int vL = tex[i].length;
				for (int j=0; j<vL; j++) {
					tex[i][j].setConstant(0);
				}
			}
		}
		if (hasEc) {
			for (int i=0; i<numE2; i++) {
				geom.setElementColor(i, elemColors[i]);
			}
		}
		if (hasBc) {
			for (int i=0; i<numE2; i++) {
				geom.setElementBackColor(i, elemBackColors[i]);
			}
		}
		if (hasVc) {
			for (int i=0; i<numV2; i++) {
				geom.setVertexColor(i, colorsV[i]);
			}
		}
		if (hasVt) {
			geom.setVertexTextures(textureV);
		}
		for (int i=0; i<numVF; i++) {
			vectorField = geom.getVectorField(i);
			if (vectorField.getBasedOn() == PgVectorField.ELEMENT_BASED) {
				vectorField.setNumVectors(numE2);
			} else {
				vectorField.setNumVectors(numV2);
			}
			vectorField.setVectors(vectorFields2[i]);
		}		
		geom.makeNeighbour();
		// rebuild boundary polygons from the new corner vertices
		if (geom.hasBoundary()) {
			PgBndPolygon[] bnd= geom.getBoundaries();
			for (int i=0; i<bnd.length; i++) {
				PiVector oldPoly= bnd[i].getVertexInd();
				int num= bnd[i].getNumVertices();
				// Each original boundary edge n1–n2 is replaced by its two boundary corners, found
				// in the record stored at the smaller endpoint; the polygon's first and last
				// original vertices stay at both ends, giving 2·num entries.
				PiVector newBnd= new PiVector(2*num);
				newBnd.m_data[0]= oldPoly.m_data[0];
				newBnd.m_data[2*num-1]= oldPoly.m_data[num-1];
				for (int j=1; j<num; j++) {
					int i1= -1;
					int i2= -1;
					int n1= oldPoly.m_data[j-1];
					int n2= oldPoly.m_data[j];
					// Which of the record's corners belongs to which end depends on which endpoint
					// owns the record; i1 always ends at the n1 end and i2 at the n2 end.
					if (n1 < n2) {
						PiVector[] origV= originV[n1];
						int nOs= origV.length;
						for (int k=0; k<nOs; k++) {
							if (origV[k].m_data[0] == n2) {
								if (origV[k].m_data[2] == -1) {
									i1= origV[k].m_data[1];
								} else {
									i1= origV[k].m_data[3];
								}
								if (origV[k].m_data[6] == -1) {
									i2= origV[k].m_data[5];
								} else {
									i2= origV[k].m_data[7];
								}
							}
						}
					} else {
						PiVector[] origV= originV[n2];
						int nOs= origV.length;
						for (int k=0; k<nOs; k++) {
							if (origV[k].m_data[0] == n1) {
								if (origV[k].m_data[2] == -1) {
									i2= origV[k].m_data[1];
								} else {
									i2= origV[k].m_data[3];
								}
								if (origV[k].m_data[6] == -1) {
									i1= origV[k].m_data[5];
								} else {
									i1= origV[k].m_data[7];
								}
							}
						}
					}
					newBnd.m_data[2*j-1]= i1;
					newBnd.m_data[2*j]= i2;
				}
				bnd[i].setNumVertices(2*num);
				bnd[i].getVertexInd().copy(newBnd);
			}
			for (int i=0; i<bnd.length; i++) {
				if (bnd[i].makeElementInd() == false) {
					geom.removeBoundaries();
					break;
				}
			}
		}
		if (geom.hasElementNormals() == true) {
			geom.makeElementNormals();
		}
		if (geom.hasVertexNormals() == true) {
			geom.makeVertexNormals();
		}
		if (geom.isEnabledEdges() == true) {
			geom.makeEdgeStars();
		}
	}

	/** 
	 * Refine the selected elements with Rivara bisection and mark the new
	 * elements that belong to selected elements.
	 */
	public void refineRivara() {
		// Records the ID, then bisects the elements tagged 1 with PwRivaraBisection after
		// triangulating and ensuring neighbour data; with no tagged element only a warning is
		// issued.
		m_refineSequence.addEntry(REFINE_RIVARA);
							// Make sure we have a triangular geometry.
        PgElementSet geom= (PgElementSet)m_geom;
        if (geom.getDimOfElements() != 3) {
    		PgElementSet.triangulate(geom);
        }
							// Check neighbour info and create if not already there.
        if (geom.checkNeighbour (false) == false) {
            geom.makeNeighbour();
        }
        // Process selected elements, tag 1 marks selected elements
        PiVector elms[]= geom.getElements();
        int numE= geom.getNumElements();
        int numV= geom.getNumVertices();
        int numT= 0;			// number of tagged elements
        for (int i=0; i<numE; i++) {
        	if (elms[i].hasTag(1) == true) {
        		numT++;
        	}
        }
        if (numT != 0) {
			int sel[]= new int[numT];
			int k= 0;
			for (int i=0; i<numE; i++) {
				if (elms[i].hasTag(1) == true) {
					sel[k++]= i;
				}
			}
			PwRivaraBisection p= new PwRivaraBisection();
			p.rivaraRefinement(geom, sel);
		} else {
			PsDebug.warning("no elements marked for refinement.");
		}
		
			// Set tags for new elements, if they are associated to any.
		int numE2= geom.getNumElements();
		// New elements, from index numE on, inherit tag 1 from a related element: with exactly one
		// vertex from index numV on, from neighbour 1; else if corner 2 is an original vertex,
		// from neighbour 0 of neighbour 2; else if neighbour 1 is an original element, from it;
		// otherwise from neighbour 0.
		for (int iE=numE; iE<numE2; iE++) {
			PiVector element= geom.getElement(iE);
			PiVector el2= geom.getNeighbour(iE);
			int numOfNew= 0;		// Count new vertices
			for (int i=0; i<3; i++) {
				if (element.m_data[i] >= numV) {
					numOfNew++;
				}
			}
			
			if (numOfNew == 1) {
				if (geom.hasTagElement(el2.m_data[1], 1)) {
					geom.setTagElement(iE, 1);
				}
			} else if (element.m_data[2] < numV) {
				if (geom.hasTagElement(geom.getNeighbour(el2.m_data[2]).m_data[0], 1)) {
					geom.setTagElement(iE, 1);
				}
			} else if (el2.m_data[1] < numE) {
				if (geom.hasTagElement(el2.m_data[1], 1)) {
					geom.setTagElement(iE, 1);
				}
			} else if (geom.hasTagElement(el2.m_data[0], 1)) {
				geom.setTagElement(iE, 1);
			}
		}
	}
	
	/**
	 * Subdivide the mesh with the Catmull-Clark scheme.
	 */
	public void refineCatmullClark() {
		// Records the Catmull-Clark ID and runs the smoothing variant of quadrisection.
		m_refineSequence.addEntry(REFINE_CATMULL_CLARK);
		quadrisection((PgElementSet)m_geom, REFINE_CATMULL_CLARK);
	}
}
