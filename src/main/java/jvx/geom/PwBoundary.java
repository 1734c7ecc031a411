package jvx.geom;

import jv.geom.PgBndConstraint;
import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop to find boundary of polygon mesh.
 * The boundary is found by identifying all open edges and then joining
 * polygons to polygonal paths. In order to allow an easy assignment of face index
 * to boundary a boundary constraint is identified for each boundary 
 * which allows extrapolation of each boundary plane to intersection 
 * lines with other boundary planes. 
 */
public class PwBoundary extends PjWorkshop {

  // Workshop parameters.
	protected PuDouble m_cornerAngle;
	protected double m_defCornerAngle; 
	protected PuDouble m_lineTol; // Allowed relative deviation of a boundary from a straight line.
	protected PuDouble m_planeTol; // Allowed error to define a vertex being in a plane.
	protected double m_defLineTol = 0.001; 
	protected double m_defPlaneTol = 0.001; 
  protected PgElementSet m_elemSet;
  protected boolean m_bMakeBoundaryConstraints;

  /**
   * Constructor
   */
  public PwBoundary()	{
		super(PsConfig.getMessage(51065));
		m_lineTol	= new PuDouble(PsConfig.getMessage(54045), this);
		m_planeTol = new PuDouble(PsConfig.getMessage(54046), this);
		m_cornerAngle = new PuDouble(PsConfig.getMessage(54047), this);
		m_defCornerAngle = 120.;
    if (getClass() == PwBoundary.class) init();
  }

  /** 
   * Close this workshop, do necessary cleanup. 
	 * Overwrites close method from PjWorkshop.
   */
  public void close() {
		// ensure that applied changes are visible.
		PwIdentify.removeMarks(m_geom);
		update(this);
		super.close();
	}
  
	/**
	 * Reset this workshop.
	 * Restores the initial state in which the workshop was opened.
	 */
	public void reset() {
		super.reset();
		m_geom.copy(m_geomSave);
		update(this);
	}

	/**
	 * Get the tolerance for the deviation to be in a plane.
	 * @return plane tolerance.
	 */
	public double getPlaneTol()	{
		return m_planeTol.getValue();
	}

	/**
	 * Set the tolerance for the deviation to be in a plane.
	 * @param tol new plane tolerance.
	 */
	public void setPlaneTol(double tol)	{
		m_planeTol.setValue(tol);
	}

  /**
   * The main method to make boundary constraints for 
   * a polygon mesh without geometric boundary constraints.
   * bndIndex is the index of one of the Polygons of the Boundary 
   * which receives the constraint. lineTol defines the relative amount 
   * by which the sum of two distances may exceed the third distance
   * to be considered nearly straight.
   * planeTol defines the allowed distance of vertices from the plane
   * to be considered as planar.
   */
  public static void makeBoundaryConstraint(PgElementSet elemSet, int bndIndex, double lineTol, double planeTol)	{
		if( !elemSet.hasBoundary()) {
			PsDebug.warning("Missing Boundary");
		}
		PgBndPolygon[] bnds = elemSet.getBoundaries();
		if( bnds.length -1 < bndIndex) {
			PsDebug.warning("bndIndex to high");
		}

		PiVector vInd = bnds[bndIndex].getVertexInd();
		int vertCount = bnds[bndIndex].getNumVertices();
		PdVector[] vertices = elemSet.getVertices();

		// Ensure minimal number of two vertices.
		if(vertCount < 2) return;

		// A first and last vertex that coincide (closed loop) give dist near zero, which would
		// make the ratios below divide by almost nothing, so such a boundary is never a line.
		double dist = PdVector.dist(vertices[vInd.m_data[0]], vertices[vInd.m_data[vertCount-1]]);
		boolean bCornerBased = true;
		if( dist > 1.e-10) {
			// Whichever of the three distances is largest is used as the base; e.g. dist 10 with
			// distStart 6 and distEnd 4.01 gives 10.01/10, above 1.001 with the default tolerance,
			// so the boundary is not straight.
			for(int i = 1; i < vertCount-1; i++) {
				double distStart = PdVector.dist(vertices[vInd.m_data[0]], vertices[vInd.m_data[i]]);
				double distEnd = PdVector.dist(vertices[vInd.m_data[vertCount-1]], vertices[vInd.m_data[i]]);
				if(distStart > dist)	{
					if((dist+distEnd)/distStart > 1.+lineTol) {
						bCornerBased = false;
					}
				}
				else if(distEnd > dist)	{
					if((dist+distStart)/distEnd > 1.+lineTol)	{
						bCornerBased = false;
					}
				} 
				else {
					if((distStart+distEnd)/dist > 1.+lineTol) {
						bCornerBased = false;
					}
				}
			}
		}
		else {
			bCornerBased = false;
		}

		// If polygon is nearly straight as verified above set up and add new line constraint.
		if(bCornerBased == true) {
			PgBndConstraint bndCon = new PgBndConstraint(elemSet.getDimOfVertices());
			bndCon.setShape(PgBndConstraint.LINE); 
			bndCon.m_start.copy(vertices[vInd.m_data[0]]);
			bndCon.m_end.copy(vertices[vInd.m_data[vertCount-1]]);
			bndCon.m_dir.sub(vertices[vInd.m_data[vertCount-1]], vertices[vInd.m_data[0]]);
			bndCon.m_dir.normalize();
			bnds[bndIndex].setBndConstraint(bndCon);
			return;
		}

		// A plane needs three vertices; a two-vertex boundary that failed the line test keeps no
		// constraint.
		if(vertCount < 3) return;

		// Try to find plane constraint by using normal deduced by non-collinear vertices. 
		PdVector nor = new PdVector(3);
		PdVector center = new PdVector(3);
		boolean bPlane = false;
		PdVector eb1 = new PdVector(3);
		PdVector eb2 = new PdVector(3);
		PdVector ebc = new PdVector(3);
		PdVector ec1 = new PdVector(3);
		PdVector ec2 = new PdVector(3);
		PdVector ec3 = new PdVector(3);
		// The search stops at the first triple whose edge vectors have a nonzero cross product, so
		// collinear triples are skipped by decrementing k.
		for(int i = 0; i < vertCount-2; i++) {
			for(int j = i+1; j < vertCount-1; j++) {
				int k = vertCount-1;
				while(k > j) {
					eb1.sub(vertices[vInd.m_data[j]], vertices[vInd.m_data[i]]);
					eb2.sub(vertices[vInd.m_data[k]], vertices[vInd.m_data[i]]);
					nor.cross(eb1, eb2);
					if(nor.normalize() == false) {
						k--;
						continue;
					}
					ebc.cross(nor, eb1);
					ebc.normalize();
					ec1.copy(eb2);
					ec1.normalize();
					ec2.blend(0.5, vertices[vInd.m_data[j]], 0.5, vertices[vInd.m_data[i]]);
					ec3.blend(0.5, vertices[vInd.m_data[k]], 0.5, vertices[vInd.m_data[i]]);
					// The centre lies on the perpendicular bisector of edge i-j, shifted along ebc
					// until it also meets the bisector of edge i-k; center is computed but not
					// stored in the constraint.
					double fac = PdVector.dotDir(ec1, ec3, ec2)/PdVector.dot(ebc, ec1);
					ebc.multScalar(fac);
					center.add(ec2, ebc);
					bPlane = true;
					break;
				}
				if(bPlane == true) break;
			}
			if(bPlane == true) break;
		}

		boolean isPlane = false;
		if(bPlane == true) {
			isPlane = true;
			double testTol = planeTol;
			for(int i = 1; i < vertCount; i++) {
				PdVector testLine = PdVector.subNew(vertices[vInd.m_data[i]], vertices[vInd.m_data[0]]);
				// The signed distance from the plane through vertex 0 with unit normal nor; any
				// vertex farther than planeTol rejects the plane.
				double lineLength = PdVector.dot(testLine, nor);
				if(Math.abs(lineLength) > testTol) {
					isPlane = false;
					break;
				}
			}
		}

		// If the vertices are not planar, add constraint without geometric data.
		if(isPlane == false) {
			PgBndConstraint bndCon = new PgBndConstraint(elemSet.getDimOfVertices());
			bndCon.setShape(PgBndConstraint.FIXED); 
			bnds[bndIndex].setBndConstraint(bndCon);
			return;
		}


		// Otherwise make plane constraint with the normal as direction.
		PgBndConstraint bndCon = new PgBndConstraint(elemSet.getDimOfVertices());
		bndCon.setShape(PgBndConstraint.PLANE); 
		bndCon.m_start.copy(vertices[vInd.m_data[0]]);
		bndCon.m_end.copy(vertices[vInd.m_data[vertCount-1]]);
		bndCon.m_dir.copy(nor);
		bnds[bndIndex].setBndConstraint(bndCon);
  }

  /**
   * Make boundary constraints.
   * Find line and plane constraints for each boundary component and make
	 * trihedral corners where two plane constraints touch each other. 
   */
  public void makeBoundaryConstraints()	{
		PgElementSet elemSet = (PgElementSet) m_geom;
		if( !elemSet.hasBoundary()) {
			PsDebug.warning("Missing Boundary");
		}
		PgBndPolygon[] bnds = elemSet.getBoundaries();

		// Loop through boundary components and find the base constraint. 
		for(int i = 0; i < bnds.length; i++) {
			// Each call replaces that boundary's constraint, so all base constraints exist before
			// corner directions are matched below.
			makeBoundaryConstraint(elemSet, i, m_lineTol.getValue(), m_planeTol.getValue());
		}

		// Now make trihedral corners. We do this only for plane constraints. 
		for(int i = 0; i < bnds.length; i++) {
			PgBndConstraint bndConI = bnds[i].getBndConstraint();
			if(bndConI == null) {
				continue;
			}
			if(!bndConI.hasShape(PgBndConstraint.PLANE)) {
				continue;
			}
			int sizeI = bnds[i].getNumVertices();
			PiVector vIndI = bnds[i].getVertexInd();
			int startI = vIndI.getEntry(0);
			int endI = vIndI.getEntry(sizeI-1); 

			// For open sections find a section ending at the same 
			// point in order to make trihedral corners.
			if(startI == endI) { 
				bndConI.m_startDir = null;
				bndConI.m_endDir = null;
				continue;
			}

			// Try to find a corner Dir through other plane constraint.
			for(int j = 0; j < bnds.length; j++) {
				if(i == j) continue;
				PgBndConstraint bndConJ = bnds[j].getBndConstraint();
				if(bndConJ == null) {
					continue;
				}
				if(bndConJ.hasShape(PgBndConstraint.PLANE) == false) continue;
				int sizeJ = bnds[j].getNumVertices();
				PiVector vIndJ = bnds[j].getVertexInd();
				// The corner direction is the intersection line of both planes; for parallel
				// planes the cross product is zero and cannot be normalized.
				PdVector newDir = PdVector.crossNew(bndConI.m_dir, bndConJ.m_dir);
				newDir.normalize();

				// Case: IStart == JStart.
				if(startI == vIndJ.getEntry(0)) {
					bndConI.m_startDir = (PdVector)(newDir.clone());
					bndConJ.m_startDir = (PdVector)(newDir.clone());
				}
				// Case: IStart == JEnd.
				else if(startI == vIndJ.getEntry(sizeJ-1))	{
					bndConI.m_startDir = (PdVector)(newDir.clone());
					bndConJ.m_endDir = (PdVector)(newDir.clone());
				}
				// Case: IEnd == JStart.
				else if(endI == vIndJ.getEntry(0))	{
					bndConI.m_endDir = (PdVector)(newDir.clone());
					bndConJ.m_startDir = (PdVector)(newDir.clone());
				}
				// Case: IEnd == JEnd.
				else if(endI == vIndJ.getEntry(sizeJ-1))	{
					bndConI.m_endDir = (PdVector)(newDir.clone());
					bndConJ.m_endDir = (PdVector)(newDir.clone());
				}
			}
		}
   }

  /** update method
   * @param event Update event sent by sender.
   */
  public boolean update(Object event)	{
    // informs that this workshop is about to change the geometry
    if (event == this) {
			// The sender flag makes the echo from m_elemSet.update return early instead of
			// re-registering the geometry.
			setUpdateSender(true);
			// ensure to apply changes
			PwIdentify.removeMarks(m_elemSet);
			PwCleanMesh.markCornerVertices(m_elemSet, m_cornerAngle.getValue());
			m_elemSet.update(m_elemSet);
			setUpdateSender(false);
			return super.update(null);
		}
    else if(event == m_elemSet) {
			if( isUpdateSender()) {
				return true;
			}
			// In modal mode geometry changes from outside are ignored.
			if(isModal() == true)	{
				return true;
			}

			// Register changed geometry with the workshop.
			setGeometry(m_elemSet);
			return true;
    }
		// tolerances are only read when constraints are made
		else if(event == m_lineTol) {
			return true;
		}			
		else if(event == m_planeTol) {
			return true;
		}			
		else if(event == m_cornerAngle) {
			return update(this);
		}			
		// pass update to super class
		return super.update(event);
  }

  /**
   * Set geometry for modification.
	 * Overwrites setGeometry method from PjWorkshop.
   * @param geomF the PgGeometry object to be used for this workshop.
   *        It must be an instance of PgElementSet.
   */

  public void setGeometry (PgGeometry geomF) {
    if (!(geomF instanceof PgElementSet))	{
      PsDebug.warning("workshop requires instance of PgElementSet.");
      return;
    }
    super.setGeometry(geomF);
    m_elemSet = (PgElementSet) geomF;
		// ensure to mark corner vertices
		update(this);
  }

  /**
   * Enable or disable making of boundary constraints.
   * @param bEnabledMake boolean indicating whether constraints should be made.
   */
  public void setEnabledMakeConstraints(boolean bEnabledMake)	{
		m_bMakeBoundaryConstraints = bEnabledMake;
  }

  /**
   * Is enabled to find boundary constraints for identified boundaries.
   */
  public boolean isEnabledMakeConstraints()	{
		return m_bMakeBoundaryConstraints;
  }

	/**
	 * Get the tolerance for the deviation from a straight line to 
	 * find a line constraint for a boundary component.
	 * @return line tolerance.
	 */
	public double getLineTol()	{
		return m_lineTol.getValue();
	}

	/**
	 * Set the tolerance for the deviation from a straight line to 
	 * find a line constraint for a boundary component.
	 * @param tol new line tolerance.
	 */
	public void setLineTol(double tol)	{
		m_lineTol.setValue(tol);
	}

  /**
   * Remove boundary from geometry.
   */
  public void removeBoundary()	{
		if(m_elemSet == null) return;
		if(m_elemSet.hasBoundary() == true) m_elemSet.removeBoundaries();
  }

  /**
   * Compute a Boundary for the geometry of this workshop.
	 * Uses static make construction routine.
	 */
  public void makeBoundary()	{
		if(m_elemSet == null) return;
		makeBoundary(m_elemSet);
	}

  /**
   * Compute a Boundary for the given element set.
	 */
  public static void makeBoundary(PgElementSet elemSet)	{
		if(elemSet.hasBoundary() == true) {
			elemSet.removeBoundaries();
		}
		int vertexCount = elemSet.getNumVertices();
		if(vertexCount < 1) return;
		PiVector[] elements = elemSet.getElements();
		PiVector[] neighbours = elemSet.getNeighbours();
		int size = elemSet.getNumElements();

		// First find out How many edges are open.
		int openCount = 0; 
		// An edge is open when its neighbour entry is -1; the first pass only counts so the
		// polygon set can be sized exactly.
		for(int i = 0; i < size; i++) {
			int elemType = elements[i].getSize(); 
			int[] nbrs = neighbours[i].m_data;
			for(int j = 0; j < elemType; j++) {
				if(nbrs[j] == -1) openCount++;
			}
		}

		// If no open edge exist do nothing and return.
		if(openCount == 0) return;
		
		int spaceDim = elemSet.getDimOfVertices();

		// Create a polygonal mesh from the boundary edges to allow easy joining of polygon paths.
		PgPolygonSet polyMesh = new PgPolygonSet(spaceDim);
		polyMesh.setNumVertices(vertexCount);
		polyMesh.setVertices(elemSet.getVertices());
		polyMesh.setNumPolygons(openCount);
		int runIndex = 0;
		for(int i = 0; i < size; i++) {
			int elemType = elements[i].getSize(); 
			int[] nbrs = neighbours[i].m_data;
			int[] curElemDat = elements[i].m_data; 
			for(int j = 0; j < elemType; j++) {		
				if(nbrs[j] == -1) {
					// Edge j of an element lies opposite vertex j, so its end points are vertices
					// j+1 and j+2; e.g. edge 0 of a triangle joins vertices 1 and 2.
					polyMesh.setPolygon(runIndex++, curElemDat[(j+1)%elemType], curElemDat[(j+2)%elemType]);
				}
			}
		}
		
		// Joining merges the two-vertex edges into longer paths, so the polygon count afterwards
		// equals the number of boundary components.
		PwCleanMesh.joinPolygons(polyMesh);

		int nbBnds = polyMesh.getNumPolygons();
		PgBndPolygon[] bnds = new PgBndPolygon[nbBnds];
		for(int i = 0; i < nbBnds; i++) {
			bnds[i] = new PgBndPolygon(spaceDim);
			bnds[i].setName(PsConfig.getMessage(true, 45000, "Boundary") + " " + String.valueOf(i));
			PiVector poly = polyMesh.getPolygon(i);
			bnds[i].setNumVertices(poly.getSize());
			// Let boundaries know their geometry.
			bnds[i].setGeometry(elemSet);
			// Copy information on vertex indices.
			bnds[i].getVertexInd().copy(poly);
			bnds[i].makeElementInd();
			// Set loop boundaries to closed.
			bnds[i].setClosed(polyMesh.isClosed(i));
		}
		// Let geometry know of new boundaries.
		elemSet.setBoundary(bnds);
	}

  /**
   * Get angle criterion by which corner vertices are identified. 
   * @return current corner threshold angle in degrees.
   */
	public double getCornerAngle()	{
		return m_cornerAngle.getValue();
	}

  /**
   * Set angle criterion by which corner vertices are identified. 
   * @param newAngle new corner threshold angle in degrees.
   */
	public void setCornerAngle(double newAngle)	{
		m_cornerAngle.setValue(newAngle);
	}

	/**
	 * OK button pressed
	 * Overwrites ok() method of superclass.
	 */
	public void ok()	{
		// ensure that eventual changes are applied.
		makeBoundary();
		if( isEnabledMakeConstraints()) {
			makeBoundaryConstraints();
		}
		close();
	}

  /**
   * Initialize workshop and its parameters.
   */
  public void init()	{
    super.init();
		setEnabledMakeConstraints(true);

		// Initialize tolerance parameters.
		m_lineTol.setDefBounds(0.,100.*m_defLineTol,1.*m_defLineTol,10.*m_defLineTol);
		m_lineTol.setDefValue(m_defLineTol);
		m_lineTol.init();
		m_planeTol.setDefBounds(0.,100.*m_defPlaneTol,1.*m_defPlaneTol,10.*m_defPlaneTol);
		m_planeTol.setDefValue(m_defPlaneTol);
		m_planeTol.init();
		m_cornerAngle.setDefBounds(0.,200.,1.,10.);
		m_cornerAngle.setDefValue(m_defCornerAngle);
		m_cornerAngle.init();
  }
}
