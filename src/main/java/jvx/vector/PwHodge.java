package jvx.vector;

import java.awt.Color;
import java.awt.Frame;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.numeric.PnEnergyMinimizer;
import jvx.numeric.PnHodgeU;
import jvx.numeric.PnHodgeW;
import jvx.project.PjWorkshop;
import jvx.surface.PgSurfaceGraph;

/**
 * PwHodge performs the discrete Hodge decomposition of surface vector fields.
 * An element based vector field on a triangulated surface is decomposed into its
 * rotation free, divergence free and harmonic component.
 * <p>The potentials u and v are computed by two energy minimizers, the rotation free
 * component is the gradient of u, the divergence free component is the rotated
 * gradient of v, and the harmonic component is the remainder.
 * @see PnEnergyMinimizer, PnHodgeU, PnHodgeW
 */

public class PwHodge extends PjWorkshop {

	private static final int	M_NUM_LOOPS = 1;

	// Members implementing geometry operations.
	protected int 						m_dimOfDomain = 2;
	protected PgElementSet				m_domain;
	protected PgElementSet[]			m_decDomain;
	protected PgVectorField				m_vf;
	protected PnEnergyMinimizer			m_diriU;
	protected PgElementSet				m_u;
	protected PgSurfaceGraph			m_uGraph;
	protected PgVectorField				m_gradU;
	protected PnEnergyMinimizer			m_diriV;
	protected PgElementSet				m_v;
	protected PgSurfaceGraph			m_vGraph;
	protected PgVectorField				m_coGradV;
	protected PgVectorField				m_harmW;
	protected PuInteger 				m_selectedVF;
	protected int						m_numVF;
	protected boolean 					m_bZeroBoundsU = false;
	protected boolean 					m_bZeroBoundsV = false;
	protected PnHodgeU					m_hodgeUEnergy;
	protected PnHodgeW					m_hodgeVEnergy;
	protected boolean					m_bAutoDecompose = false;
	protected boolean					m_bAutoFit = true;

	// Run time variables.
	private boolean						m_bUComputed = false;
	private boolean						m_bVComputed = false;
	private boolean						m_bLock = false;
	private boolean						m_bMinimizing = false;
	private boolean						m_bFirstTime = true;
	protected PvDisplayIf[]				m_display;
	protected Frame[]					m_frames;

	protected PgPolygonSet				m_rotSing;
	protected PgPolygonSet				m_divSing;
	protected PgPolygonSet				m_rotIcon;
	protected PgPolygonSet				m_divIcon;
	protected PgVectorField 			m_rotDir1;
	protected PgVectorField 			m_divDir1;
	protected PgVectorField 			m_rotDir2;
	protected PgVectorField 			m_divDir2;

	// Members implementing properties.
	protected PuDouble 					m_offset;
	protected PuDouble					m_scale;
	protected PuDouble					m_scaleEmblem;

	// Flag to control what types of features are detected.
    private int	m_detectionFlag = 0;
    /** To be used to enable detection of source / sinks features. */
    public final static int	DETECT_SINKS_SOURCES = 0x01;
    /** To be used to enable detection of vortices features. */
    public final static int	DETECT_VORTICES      = 0x02;
    /** To be used to enable detection of saddles features. */
    public final static int	DETECT_SADDLES		 = 0x04;

	public void stop()																	{
		m_diriU.stop();
		m_diriV.stop();
	m_bMinimizing = false;
	}
	protected void computeFeatures(boolean isDiv)										{
		if (isDiv) {
			computeFeatures(m_uGraph, m_decDomain[0],
							m_divSing, m_divIcon, m_divDir1, m_divDir2, 
							isDiv, m_detectionFlag);
		} else {
			computeFeatures(m_vGraph, m_decDomain[1],
							m_rotSing, m_rotIcon, m_rotDir1, m_rotDir2, 
							isDiv, m_detectionFlag);
		}
	}
	/**
	 * Builds the singularity markers, their two principal direction vectors and the ellipse icons
	 * from the graph surface of a potential; the last vertex coordinate of the graph is read as
	 * the height of the potential.
	 */
	private void computeFeatures(PgElementSet surface, PgElementSet decDomain, 
							PgPolygonSet singSet, PgPolygonSet iconSet, 
							PgVectorField dirField1, PgVectorField dirField2,
							boolean isDiv, int detectionFlags
	) {
		// The first flag picks sources and sinks for the u graph and vortices for the v graph;
		// saddles use one flag for both graphs.
		boolean detFlag1 = (isDiv && (detectionFlags & DETECT_SINKS_SOURCES) != 0 ||
							!isDiv && (detectionFlags & DETECT_VORTICES) != 0);
		boolean detFlag2 = ( (detectionFlags & DETECT_SADDLES) != 0);
		// With neither feature kind enabled the sets are left untouched, so markers from an
		// earlier run stay as they were.
		if (!detFlag1 && !detFlag2)
			return;			
		int			dimOfVertices;
		PdVector[]	vertices, vertices1;
		int			numInVertices;
		PdVector	dir, d;
		PdVector	gInt1, gInt2, gInt, laplV0, v;
		double		a, b, c, beta;
		PiVector	eigIndices;
		PgVertexStar	vertexStar;
		double	totalAngle, angleStart;
		PiVector triInd;
		int nextTri;
		PdBaryDir baryDir, baryDir2;
		int nextForward, prevBack, nextBack;
		int singularity, numSing;
		double lenEig0, lenEig1;
		PdVector[] vertexNormals;
		double mult, multiplier;

		dimOfVertices = decDomain.getDimOfVertices();
		vertices = surface.getVertices();
		vertices1= decDomain.getVertices();
		numInVertices = decDomain.getNumVertices();
		PdVector heights = new PdVector(numInVertices);
		// The height of each graph vertex is its coordinate just past the domain dimension; the
		// graph therefore needs at least one more coordinate than the domain.
		for (int i=0; i<numInVertices; i++) heights.m_data[i] = vertices[i].m_data[dimOfVertices];


		vertexStar = new PgVertexStar();
		a = 0.0;
		b = 0.0;
		c = 0.0;
		eigIndices = new PiVector();
		baryDir    = new PdBaryDir(3);
		baryDir2   = new PdBaryDir(3);
		dir = new PdVector(dimOfVertices);
		d = new PdVector(dimOfVertices+1);
		gInt = new PdVector(dimOfVertices+1);
		laplV0 = new PdVector(dimOfVertices+1);
		iconSet.setNumPolygons(0);
		iconSet.setNumVertices(0);
		iconSet.showVertices(false);
		iconSet.showPolygonColors(true);

		v = new PdVector(dimOfVertices+1);
		gInt1 = new PdVector(dimOfVertices+1);
		gInt2 = new PdVector(dimOfVertices+1);

		// Find singular points.
		PiVector [] singularities = computeSingularities(surface, singSet, d, detFlag1, detFlag2);
		numSing = singularities[0].getSize();

		// Init fields.
		singSet.removeAllVectorFields();
		surface.removeAllVectorFields();
		dirField1.setGeometry(singSet);
		dirField2.setGeometry(singSet);
		int numV = dirField1.getNumVectors();
		d.setConstant(0.0);
		// Both direction fields are cleared first, so markers that get no direction keep zero
		// vectors.
		for (int is=0; is<numV; is++){
			dirField1.setVector(is, d);	
			dirField2.setVector(is, d);	
		}
		PgVectorField dirField = new PgVectorField(3);

        // Fill PgVectorField.
		laplV0.setName("laplacian discrete");
		// This adds a hidden vertex based field of unit normals to the surface; vertices whose
		// star is not closed keep the default vector.
		computeLaplacianNormalDiscrete(surface, dirField, vertexStar, d, gInt, v, gInt1, gInt2);
		PdVector eigVec1 = new PdVector(2);
		PdVector eigVec2 = new PdVector(2);
		PdVector vec2 = new PdVector(2);
		PdBaryDir[][] baryDirs = new PdBaryDir[2][numSing];
		int[][] indexSing = new int[2][numSing];
		vertexNormals = surface.getVertexNormals();
		// Heights are copied here and written back after the loop, so the scaling by multVec never
		// outlasts this call.
		PdVector[] verticesCopy = PdVector.copyNew(vertices, numInVertices);
		double multVec = 1.0;
		for (int i=0; i<numInVertices; i++) vertices[i].m_data[dimOfVertices] *= multVec;
		for (int is=0; is<numSing; is++)	{
			int sInd = singularities[0].m_data[is];
			// A singular vertex comes from getZExtrema, which only returns vertices with a closed
			// star, so the link is a full cycle.
			vertexStar.makeVertexStar(decDomain, sInd, -1);
			PiVector link1 = vertexStar.getLink();
			int linkSize1 = link1.getSize();
			a = 0.0;
			b = 0.0;
			c = 0.0;
			PdVector pwAngles = new PdVector(vertexStar.getSize());
			totalAngle = PwBary.getVertexAngles(vertexStar, surface, pwAngles);
			angleStart = Math.PI/2.0;
			laplV0.setConstant(0.0);
			nextBack = 1;
			prevBack = linkSize1-1;
			// The sum of the averaged rotated edge vectors around the star gives a discrete normal
			// direction, which is used below to orient each term.
			for (int iLink=0; iLink<linkSize1; iLink++)	{  // Rotate all vectors on the boundary, and sum up:
				rotate90(vertices[sInd],                // the origin of the vectors.
	                vertices[link1.m_data[iLink]],
					vertices[link1.m_data[nextBack]], gInt1, d, gInt);
				rotate90(vertices[sInd],
					vertices[link1.m_data[iLink]],
					vertices[link1.m_data[prevBack]], gInt2, d, gInt);
				gInt.add(gInt1, gInt2);
				gInt.multScalar(0.5);
				laplV0.add(gInt);
				// The neighbour indices wrap around the link, so the last entry is paired with the
				// first one.
				prevBack = (++prevBack==linkSize1 ? 0 : prevBack);
				nextBack = (++nextBack==linkSize1 ? 0 : nextBack);
			}
			nextForward = 1;
			nextBack = linkSize1-1;
			for (int l=0; l<linkSize1; l++) { // Accumulate the tensor entries, weighted by the vertex angles.
				rotate90(vertices[sInd],
					vertices[link1.m_data[l]],
					vertices[link1.m_data[nextForward]], gInt1, d, gInt);
				rotate90(vertices[sInd],
					vertices[link1.m_data[l]],
					vertices[link1.m_data[nextBack]], gInt2, d, gInt);
				gInt.add(gInt1, gInt2);
				gInt.multScalar(0.5);
				double arg = gInt.length();
				gInt.normalize();
				d.copyArray(laplV0);
				d.normalize();
				// On a graph over a planar domain the normal is flipped when it points away from
				// the vertex normal, so the tensor entries keep a consistent sign.
				if (dimOfVertices==2 && vertexNormals!=null && PdVector.dot(d, vertexNormals[sInd])<0.0)
					d.multScalar(-1.0);
				arg = arg*PdVector.dot(gInt, d);
				mult = Math.cos(angleStart);
				a += mult*mult*arg;
				mult = Math.sin(angleStart);
				b += mult*Math.cos(angleStart)*arg;
				c += mult*mult*arg;
				// The angle moves on by each triangle angle scaled to a full turn, so a star whose
				// angles add up to less or more than 2*pi is spread over exactly 2*pi.
				angleStart = angleStart + pwAngles.m_data[l]/totalAngle*2.0*Math.PI;
				nextForward = (++nextForward==linkSize1 ? 0 : nextForward);
				nextBack = (++nextBack==linkSize1 ? 0 : nextBack);
			}

			// Eigenvectors of matrix & result.
			compute2DEV(a, b, c, dir, eigVec1, eigVec2);
			lenEig0 = eigVec1.length();
			lenEig1 = eigVec2.length();
			singularity = singularities[1].m_data[is];
			// For rotation features of saddle type both axes are replaced by the diagonals eigVec1
			// +- s*eigVec2, with s = sqrt(|lenEig1/lenEig0|); lenEig0 of zero gives an infinite or
			// NaN s.
			if (!isDiv && singularity > 1)	{
				eigVec1.normalize();
				eigVec2.normalize();
				vec2.copy(eigVec1);
				multiplier = Math.sqrt(Math.abs(lenEig1/lenEig0));
				eigVec1.blend(multiplier, vec2, 1.0, eigVec2);
				eigVec2.blend(-multiplier, vec2, 1.0, PdVector.copyNew(eigVec2));
			}
			eigVec1.normalize();
			eigVec2.normalize();
			// The acos argument is checked only against 1, so any value at or below 1 goes into
			// acos.
			if (eigVec1.m_data[0]<=1.0) beta = Math.acos(eigVec1.m_data[0]);
			else beta = 0.0;
			if (eigVec1.m_data[1]<0.0)
				beta = -beta+2.0*Math.PI;
		
			// Transform the angle beta into a polar coordinate i.e. Barycentric frame.
			// Run around singular point in counterclockwise sense.
			baryDir.copyArray(PdBaryDir.TRIANGLE_EDGE[(vertexStar.getVertexLocInd().m_data[0] + 2)%3]);
			nextTri = PwBary.rotateAtVertex(surface, vertexStar.getElement().m_data[0],
			vertexStar.getVertexLocInd().m_data[0],
			baryDir, baryDir2, new PdBary(3), beta);
			triInd = surface.getElement(nextTri);
			PdBaryDir.getVector(dir, baryDir2, vertices1[triInd.m_data[0]],
			vertices1[triInd.m_data[1]],
			vertices1[triInd.m_data[2]]);
			d.copy(dir);
			// The arrow length is sqrt(|eigenvalue| * icon scale); a scale of 0 gives a zero
			// arrow, and an arrow d of length zero gives NaN.
			d.multScalar(Math.sqrt(Math.abs(lenEig0)*m_scaleEmblem.getValue())/d.length());
			// Only the odd vertices 2*is+1 get a direction, but computeSingularities packs
			// singularity k at vertices 2k and 2k+1, so the index is that of the marker only when
			// is and k match.
			dirField1.setVector(2*is+1, d);
			baryDirs[0][is] = PdBaryDir.copyNew(baryDir2);
			indexSing[0][is] = nextTri;
			if (eigVec2.m_data[0]<=1.0) beta = Math.acos(eigVec2.m_data[0]);
			else beta = 0.0;
			if (eigVec2.m_data[1]<0.0)
				beta = -beta+2.0*Math.PI;
		
			// Transform the angle beta into a polar coordinate i.e. Barycentric frame.
			// Run around singular point in counterclockwise sense.
			baryDir.copyArray(PdBaryDir.TRIANGLE_EDGE[(vertexStar.getVertexLocInd().m_data[0] + 2)%3]);
			nextTri = PwBary.rotateAtVertex(surface, vertexStar.getElement().m_data[0],
										vertexStar.getVertexLocInd().m_data[0],
										baryDir, baryDir2, new PdBary(3), beta);
			triInd = surface.getElement(nextTri);
			PdBaryDir.getVector(dir, baryDir2, vertices1[triInd.m_data[0]],
								vertices1[triInd.m_data[1]],
								vertices1[triInd.m_data[2]]);
			d.copy(dir);
			d.multScalar(Math.sqrt(Math.abs(lenEig1)*m_scaleEmblem.getValue())/d.length());
			dirField2.setVector(2*is+1, d);
			baryDirs[1][is] = PdBaryDir.copyNew(baryDir2);
			indexSing[1][is] = nextTri;
			// Draw the ellipse icon.
			if (dimOfVertices<3 && singularity<=1) {
				dir.copyArray(vertices1[sInd]);
				eigVec1.copy(dirField1.getVector(2*is+1));
				eigVec2.copy(dirField2.getVector(2*is+1));
				lenEig0 = eigVec1.length();
				lenEig1 = eigVec2.length();
				if (lenEig0>1.0E-10 && lenEig1>1.0E-10) {
					// The shorter axis is scaled by the squared ratio of the lengths; with lengths
					// 2 and 1 it gets a factor of 4.
					if (lenEig0>lenEig1) eigVec2.multScalar(lenEig0*lenEig0/lenEig1/lenEig1);
					else eigVec1.multScalar(lenEig1*lenEig1/lenEig0/lenEig0);
				}
				addEllipse(iconSet, eigIndices, vertices1[sInd], eigVec1, eigVec2, vec2, singularity);
			}
		}
		PdVector.copy(vertices, 0, verticesCopy, 0, numInVertices);
		singSet.addVectorField(dirField1);
		singSet.addVectorField(dirField2);
		singSet.setGlobalVectorColor(Color.red);
		singSet.setGlobalVectorSize(3.0);
		singSet.showVectorArrows(true);
	}
	public PgElementSet getPotentialU()													{
	return m_u;
	}
	/**
	 * Eigenvalues of [[a, b], [b, c]]: each eigenvector is returned scaled by its eigenvalue, the
	 * one of the larger absolute eigenvalue first.
	 */
	private static void  compute2DEV(double a, double b, double c,
									 PdVector dir, PdVector eigVec1,
									 PdVector eigVec2)										{
		// A nearly diagonal matrix gives the coordinate axes directly, scaled by a and c, with the
		// larger absolute value first.
		if (Math.abs(b)<1.0E-10)                               	{
			if (Math.abs(a)>=Math.abs(c))	{
				eigVec1.set(a, 0.0);
				eigVec2.set(0.0, c);
			} else	{
				eigVec1.set(0.0, c);
				eigVec2.set(a, 0.0);
			}
		} else 	{		  
			double alpha = (a + c) / 2;
			double beta;
			// The discriminant ((a-c)/2)^2 + b^2 cannot be negative in exact arithmetic; rounding
			// below zero is clamped to 0.
			double arg = alpha*alpha - a*c + b*b;
			if (arg<0.0) beta = 0.0;
			else beta = Math.sqrt(arg);          
			double eigen0 = alpha + beta;
			double eigen1 = alpha - beta; 
			if (Math.abs(eigen0) < Math.abs(eigen1)) {
				double t = eigen0;
				eigen0 = eigen1;
				eigen1 = t;
			}         
			// Both vectors are built by dividing by b, so this branch needs |b| of at least 1e-10.
			eigVec1.set(-(c-eigen0)/b, 1.0);
			eigVec2.set(1.0,  -(a-eigen1)/b);
			eigVec1.normalize();
			eigVec1.multScalar(eigen0);
			eigVec2.normalize();
			eigVec2.multScalar(eigen1);
			
		}
	}

	/**
	 * Use this method to show or hide a decomposition component.
     * @param component index of component to be turned on / off.
     * @param status true to show, false to hide component.
	 */
	public void setVisibleComponent(int component, boolean status)	{
		// The component index must be 0, 1 or 2 for the u, v and harmonic domains.
		m_decDomain[component].setVisible(status);
		// The sender flag stops the update from coming back into this workshop through
		// update(Object).
		setUpdateSender(true);
			m_decDomain[component].update(null);
		setUpdateSender(false);
	}
	/**
	 * Use this method to obtain the visible status of a component.
     * @param component index of component.
     * @return status true if visible, false if hidden.
	 */
	public boolean getVisibleComponent(int component)									{
	return m_decDomain[component].isVisible();
	}
	protected void computeGradient()													{
		PdVector[][]	gradFi;
		int		numElements;
		int		i, k, l;
		PiVector		elements[];
		PdVector		vertices[];
		PdVector	vector[];

		// The gradients of the linear basis functions per element and corner come from the u
		// energy; before they exist nothing is computed.
		gradFi = ((PnHodgeU)m_diriU.getEnergy()).getGradFi();
		if(gradFi==null) return;
		// Compute grad u
		// element based vectors
		numElements = m_domain.getNumElements();
		elements    = m_domain.getElements();
		vertices    = m_u.getVertices();

		m_gradU.setNumVectors(numElements);
		vector = m_gradU.getVectors();
		try	{
			// grad u on element i is the sum over its three corners of u(corner) * grad
			// phi_corner, where u is held in coordinate 0 of m_u.
			for (i=0; i<numElements; i++)	{
				vector[i].setConstant(0.0);
				for (k=0; k<3; k++)		{
					l = elements[i].m_data[k];
					for (int c=0; c<m_dimOfDomain; c++)
					vector[i].m_data[c] += vertices[l].m_data[0] * gradFi[i][k].m_data[c];
				}
			}
		}	catch (NullPointerException e) {
			PsDebug.warning("Calculation aborted "+e.toString());
		}
	}
	protected void computeJGradient()													{
		PdVector[][]		jGradFi;
		int			numElements;
		int			i, k, l;
		PiVector			elements[];
		PdVector			vertices[];
		PdVector 		vector[];

		jGradFi = ((PnHodgeW)m_diriV.getEnergy()).getJGradFi();
		if(jGradFi==null) return;
		// Compute j grad v
		// element based vectors
		numElements = m_domain.getNumElements();
		elements    = m_domain.getElements();
		vertices    = m_v.getVertices();

		m_coGradV.setNumVectors(numElements);
		vector = m_coGradV.getVectors();
		// Every vector is reset before the sum, so an aborted loop leaves zeros instead of stale
		// values.
		PdVector.setConstant(vector, 0.0);
		try	{
			for (i=0; i<numElements; i++)	{
				for (k=0; k<3; k++)
				{
				l = elements[i].m_data[k];
				for (int c=0; c<m_dimOfDomain; c++)
					vector[i].m_data[c] += vertices[l].m_data[0] * jGradFi[i][k].m_data[c];
				}
			}
		} catch (NullPointerException e) {
			PsDebug.warning("Calculation aborted "+e.toString());
		}
	}
	/**
	 * Compute the harmonic component via a pointwise vector subtraction.
	 */
	protected void computeHarmonic()													{
		int numElements = m_domain.getNumElements();
		m_harmW.setNumVectors(numElements);
		PdVector[] vectors = m_harmW.getVectors();
		try	{
			for (int i=0; i<numElements; i++) {
				// Harmonic part w = vf - grad u - J grad v, per element; both gradient fields must
				// have as many vectors as the domain has elements.
				vectors[i].sub(m_vf.getVector(i), m_gradU.getVector(i));
				vectors[i].sub(m_coGradV.getVector(i));
			}
		}	catch (NullPointerException e)	{
			PsDebug.warning("Calculation aborted "+e.toString());
		}
	}


	/**
	 * Checks whether a decomposition has already been completed.
	 */
	protected boolean alreadyGotSomething()												{
		// The flag is cleared only when both minimizers have finished, and selectVectorField sets
		// it again.
		if (m_bFirstTime) return false;
	else return true;
	}
	/**
	 * Use this method to determine if the decomposition is executed automatically whenever an important property is changed.
     * @return true if the auto decomposition is enabled.
	 */
	public boolean isEnabledAutoDecompose()												{
	return m_bAutoDecompose;
	}
	private void completeDecomposition()												{
		computeHarmonic();
		// Called once both potentials are done; it clears the running flag so decompose() can
		// start again.
		m_bMinimizing = false;
		m_bFirstTime = false;
	}
	private boolean allocateDisplays()													{
		// Displays are made once and then reused until close() removes them.
		if(m_display!=null) return true;
		PvViewerIf   viewer= getViewer();
		if(viewer==null)	{
			PsDebug.warning("missing viewer to open displays (use setViewer)");
			return false;
		}
		m_display = new PvDisplayIf[3];
	m_display[0] = viewer.newDisplay(PsConfig.getMessage(54079), true);
	m_display[1] = viewer.newDisplay(PsConfig.getMessage(54080), true);
	m_display[2] = viewer.newDisplay(PsConfig.getMessage(54081), true);
    m_display[0].addGeometry(m_uGraph);
    m_display[1].addGeometry(m_vGraph);
    m_display[0].addGeometry(m_divSing);
    m_display[0].addGeometry(m_divIcon);
    m_display[1].addGeometry(m_rotSing);
    m_display[1].addGeometry(m_rotIcon);
    for (int i=0; i<3; i++) {
    	m_display[i].addGeometry(m_decDomain[i]);
        m_display[i].fit();
	}
	int sizeX = 350;
	int sizeY = 270;
	m_frames = new Frame[3];
	for (int i=0; i<3; i++) {
		m_frames[i] = m_display[i].getFrame();
		// i/3 is always 0 for i < 3, so the frames stack in one column, 270 pixels apart.
		m_frames[i].setBounds(i/3*sizeX+10, (i%3)*sizeY+10, sizeX, sizeY);
	m_frames[i].setVisible(false);
	}
    return true;
	}
	/**
	 * Reacts on changes undertaken in the PuPropertyList.
	 */
	public synchronized boolean update(Object event)
	{
		// Updates caused by this workshop's own calls come back here and are ignored, which stops
		// the loop.
		if(isUpdateSender())
				return true;
		if(event==null)
			return super.update(null);
		// event == this is the refresh request: gradients are recomputed and all result geometries
		// are updated.
		if(event==this)
		{
			setUpdateSender(true);
			if(m_uGraph!= null)
			{
				computeGradient();
				m_uGraph.update(m_u);
			}
			if(m_vGraph!= null)
			{
				computeJGradient();
				m_vGraph.update(m_v);
			}
			for (int i = 0; i < 3; i++)
				if (m_decDomain[i] != null)
					m_decDomain[i].update(null);
			if (m_divSing != null)
				m_divSing.update(null);
			if (m_divIcon != null)
				m_divIcon.update(null);
			if (m_rotSing != null)
				m_rotSing.update(null);
			if (m_rotIcon != null)
				m_rotIcon.update(null);
			setUpdateSender(false);
		}
		else if(event==m_diriU)
		{
			// The minimizers report here while they run; work is done only after a stop, and the
			// harmonic part waits until both u and v are finished.
			if(m_diriU.isStopped())
			{
				computeGradient();
				computeFeatures(true);
				m_bUComputed = true;
				// Whichever minimizer finishes second completes the decomposition.
				if(m_bVComputed)
				{
					completeDecomposition();
					update(this);
				}
			}
			return true;
		}
		else if(event==m_diriV)
		{
			if(m_diriV.isStopped())
			{
			computeJGradient();
			computeFeatures(false);
			m_bVComputed = true;
			if(m_bUComputed)
			{
				completeDecomposition();
				update(this);
			}
			}
			return true;
		}
		else if(event==m_selectedVF)
	    	{
			selectVectorField(m_selectedVF.getValue());
			// A decomposition already running is not restarted by a new selection.
			if(isEnabledAutoDecompose() && !m_bMinimizing)
			{
				decompose();
			}
			setUpdateSender(true);
			m_domain.update(m_domain);
			setUpdateSender(false);	
			return super.update(null);
	    	}
		else if(event==m_offset)
		{
			if(m_uGraph!= null)
			{
				m_uGraph.setOffset(m_offset.getValue());
				m_uGraph.update(m_uGraph);
			}
			if(m_vGraph!= null)
			{
				m_vGraph.setOffset(m_offset.getValue());
				m_vGraph.update(m_vGraph);
			}
			return super.update(null);
		}
		else if(event==m_scale)	   {
			if(m_uGraph!= null)	  {
				m_uGraph.setScalingFactor(m_scale.getValue());
				m_uGraph.update(m_uGraph);
			}
			if(m_vGraph!= null) {
				m_vGraph.setScalingFactor(m_scale.getValue());
				m_vGraph.update(m_vGraph);
			}
			return super.update(null);
	   } else if(event==m_uGraph) {
		   // Features are recomputed only after a full decomposition, since before that the graph
		   // heights come from no result.
		   if(alreadyGotSomething()) {
				computeFeatures(true);
				setUpdateSender(true);
				m_divSing.update(null);	   
				m_divIcon.update(null);   
				m_decDomain[0].update(null);   
				setUpdateSender(false);
		   }
	   if (m_bAutoFit && m_display!=null) 
		m_display[0].fit();	
		return super.update(null);  	
	   } else if(event==m_vGraph) {
		   if(alreadyGotSomething()) {
				computeFeatures(false);
				setUpdateSender(true);
				m_rotSing.update(null);	   
				m_rotIcon.update(null);   
				m_decDomain[1].update(null);   
				setUpdateSender(false);
		   }
	   if (m_bAutoFit && m_display!=null)
		m_display[1].fit();	
		return super.update(null);  	
	   } else if(event==m_scaleEmblem) {
		   if(alreadyGotSomething()) {
				computeFeatures(true);
				computeFeatures(false);
				setUpdateSender(true);
				m_divSing.update(null);	   
				m_divIcon.update(null);   
				m_rotSing.update(null);
				m_rotIcon.update(null);   
				m_decDomain[0].update(null);
				m_decDomain[1].update(null);   
				setUpdateSender(false);
		   }
		return super.update(null);  	
	   }
	   return super.update(event);
	}

	/**
	 * Return the rotation free component.
	 * @return element vectors of components.
	 */
	public PgVectorField getRotationFree()												{
	return m_gradU;
	}
	/**
	 * Return the divergence free component.
	 * @return element vectors of components.
	 */
	public PgVectorField getDivergenceFree()												{
	return m_coGradV;
	}
	/**
	 * Return the graph of the potential v.
	 * @return graph of v.
	 */
	public PgSurfaceGraph getWGraph()													{
	return m_vGraph;
	}
	/**
	 * Use this method to show or hide the features.
     * @param component index of feature set to be turned on / off.
     * @param status true to show, false to hide.
	 */
	public void setVisibleFeat(int component, boolean status)							{
		if (component == 0) {
			m_divSing.setVisible(status);	
			m_divIcon.setVisible(status);	
			setUpdateSender(true);
			m_divSing.update(null);	
			m_divIcon.update(null);	
			setUpdateSender(false);
		} else if (component == 1) {
			m_rotSing.setVisible(status);	
			m_rotIcon.setVisible(status);
			setUpdateSender(true);
			m_rotSing.update(null);	
			m_rotIcon.update(null);
			setUpdateSender(false);
		}
	}
	/**
	 * Use this method to obtain the visible status of a feature.
     * @param component index of feature set.
     * @return status true if visible, false if hidden.
	 */
	public boolean getVisibleFeat(int component)										{
	if (component==0)
		return m_divSing.isVisible();
	else if (component==1)
		return m_rotSing.isVisible();
	return false;
	}



	/**
	 * Sums the cotangent weighted edges cot(alpha)*(v0-v1) + cot(beta)*(v1-ref) for the triangle
	 * (ref, v0, v1) and returns it in vR; vtmp0 and vtmp1 are scratch.
	 */
	private PdVector	rotate90(PdVector ref, PdVector v0, PdVector v1, PdVector vR, 
												 PdVector vtmp0, PdVector vtmp1)		{
		int 		dimension = ref.getSize();
		double		alpha, beta;
		 
		if( vR==null)
			vR = new PdVector(dimension);
		if( vtmp0==null)
			vtmp0 = new PdVector(dimension);
		if( vtmp1==null)
			vtmp1 = new PdVector(dimension);
		 
		vtmp0.sub(v1, v0);
		vtmp1.sub(v1, ref);
		vR.sub(v0, ref);
		// Angles are returned in degrees.
		alpha = PdVector.angle(vtmp1, vR)*Math.PI/180;
		vR.multScalar(-1.0);
		beta = PdVector.angle(vtmp0, vR)*Math.PI/180;
		// A flat triangle has a sine of zero, which gives an infinite or NaN cotangent.
		vtmp0.multScalar(Math.cos(alpha)/Math.sin(alpha));
		vtmp1.multScalar(Math.cos(beta)/Math.sin(beta));
		vR.add(vtmp0, vtmp1);					   
		return vR;
	}

	/**
	 * Point in polygon test by ray crossing parity in the x, y plane; an open polygon never
	 * contains a point.
	 */
	protected static boolean inside2D(PgPolygonSet ellipsis, int numOfIcon, PdVector p) {
	if (!ellipsis.isClosed(numOfIcon)) return false;
	int 	h, t0, t1;
	int		crossings;

	int dimension = ellipsis.getDimOfVertices();
	PdVector vertices[] = ellipsis.getVertices();
	PiVector ellipsisPolygons;
	PdVector v0, v1;

	// Count the edge crossings of a ray from p in positive x direction.
	crossings = 0;
	ellipsisPolygons=ellipsis.getPolygon(numOfIcon);
	h = 0;
	t0 = ellipsisPolygons.getSize()-1;
	v0 = new PdVector(dimension);
	v1 = new PdVector(dimension);
	while (h<t0) {
			t1 = h+1;  
			// The polygon is taken as closed with its last vertex equal to its first, as
			// addEllipse builds it, so the wrap goes to index 0.
			if (t1>=t0) t1-=t0;
		v0.copyArray(vertices[ellipsisPolygons.m_data[h]]);
		v1.copyArray(vertices[ellipsisPolygons.m_data[t1]]);
		// An edge counts as crossed unless it lies wholly left of p, wholly above or below it, or
		// meets the line y = p.y left of p.
		if (!((v0.m_data[0]<p.m_data[0] && v1.m_data[0]<p.m_data[0]) ||
				(v0.m_data[1]<p.m_data[1] && v1.m_data[1]<p.m_data[1]) ||
				(v0.m_data[1]>p.m_data[1] && v1.m_data[1]>p.m_data[1]) ||
				(v1.m_data[0]-(v1.m_data[1]-p.m_data[1])/(v1.m_data[1]-v0.m_data[1])*(v1.m_data[0]-v0.m_data[0])
					<p.m_data[0]))) {
					crossings++;
		}
		h++;
	}
	if (crossings%2==0) return false;
	else return true;
	}

	/**
	 * True when only the vertex at index h of the polygon lies inside the icon and all its other
	 * vertices lie outside.
	 */
	protected static boolean isOk2D(PgPolygonSet ellipsis, int numOfIcon, PgElementSet surface,
											 PiVector polygonIndices, int h)			{
	if (!inside2D(ellipsis, numOfIcon, surface.getVertex(polygonIndices.m_data[h]))) {
		return false;
	}
	int j, t;
	t = polygonIndices.getSize();
	for (j=0; j<t; j++) {
		if (j==h) continue;
		if (inside2D(ellipsis, numOfIcon, surface.getVertex(polygonIndices.m_data[j]))) {
			return false;
		}
	}
	return true;
	}
	/**
	 * Removes the geometry and the displays, then closes the workshop.
	 */
	public void close()	{
		removeGeometry();
	 	if(m_display!=null)	{
	 		PvViewerIf	viewer= getViewer();
	 		for (int i=0; i<3; i++) {
				if(m_display[i]!=null)		{
				if(viewer!=null)                {
					viewer.removeDisplay(m_display[i]);
				}
			m_display[i]=null;
			}
			}
		}
		super.close();
	}
	/**
	 * This method selects a vector field to be decomposed.
	 * @param index is the index of the selected vector field.
	 */
	public void selectVectorField(int index)		{
		if (m_domain==null)	{
			PsDebug.warning("missing surface.");
			return;
		}
	int vfNumber = m_domain.getNumVectorFields();
	if (vfNumber == 0) {
		if (index!=0) {
			PsDebug.warning("missing vector field, index="+index+".");
		}
		return;
	}
	if (index>=0 && vfNumber > index) {
		// 1 means element based.
		if (m_domain.getVectorField(index).getBasedOn()!=PgVectorField.ELEMENT_BASED){
			PsDebug.warning("selected vector field is not element based.");
			return;
		}
			// The running minimization is stopped, and m_bLock keeps decompose() from starting
			// while the energies are rewired.
			stop();
			m_bLock = true;
			m_bFirstTime = true;
			// This setValue can send an update back to update(Object) for m_selectedVF, which
			// calls this method again.
			m_selectedVF.setValue(index);
			m_vf = m_domain.getVectorField(index);
			m_domain.selectVectorField(m_vf);
			m_hodgeUEnergy.setVectorField(m_vf);	
			m_hodgeVEnergy.setVectorField(m_vf);
			m_bLock = false;
			return;
	} else {
		PsDebug.warning("vector field index out of range, index="+index+".");
		return;
	}
	}
	/**
	 * Use this method to get the index of the selected vector field.
	 */
	public int getVectorFieldIndex()													{
		if(m_vf!=null && m_domain!=null)	{
			return m_domain.getIndexOfVectorField(m_vf);
		}
		return -1;
	}
	/**
	 * The user can choose to make the decomposition with fixed boundary condition for function U.
	 * @param status true to enable the boundary condition.
	 */
	public void setZeroBoundsU(boolean status)											{
		// The u values are always reset, and the minimizer is handed the domain and the energy
		// again so the new condition takes effect.
		m_bZeroBoundsU = status;
		m_hodgeUEnergy.setZeroGradientAtBounds(m_bZeroBoundsU);
		int num = m_u.getNumVertices();
		for (int i=0; i<num; i++) 
			m_u.setVertex(i, 0.0);
		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);
	}
	/**
	 * Use this method to determine if the decomposition is done with vanishing boundary conditions for function U.
	 */
	public boolean getZeroBoundsU()														{
		return m_bZeroBoundsU;
	}
	/**
	 * Use this method to query the status of one of the 3 displays.
     * @param component index of display.
	 * @return true if display is opened, false if closed.
	 */
	public boolean isShowingDisplay(int component){
		return m_frames[component].isVisible();
	}

	// Constructors and initializers.
	// Default constructor.
    public PwHodge()																				{
	super(PsConfig.getMessage(51021));
	int dimOfDomain = m_dimOfDomain;

	// Vector fields, element based.
	m_gradU = new PgVectorField(dimOfDomain);
	m_gradU.setBasedOn(PgVectorField.ELEMENT_BASED);
	m_gradU.setName(PsConfig.getMessage(45011)+" u");

	m_coGradV = new PgVectorField(dimOfDomain);
	m_coGradV.setBasedOn(PgVectorField.ELEMENT_BASED);
	m_coGradV.setName(PsConfig.getMessage(45013)+" v");

	m_harmW = new PgVectorField(dimOfDomain);
	m_harmW.setBasedOn(PgVectorField.ELEMENT_BASED);
	m_harmW.setName(PsConfig.getMessage(45014)+" w");

	// Scalar functions.
	m_u = new PgElementSet(1);
	m_u.setName("u");
	m_v = new PgElementSet(1);
	m_v.setName("v");

	// Decomposition domains.
	m_decDomain = new PgElementSet[3];
	for(int i=0; i<3; i++)
	{
		m_decDomain[i]= new PgElementSet(dimOfDomain);
	    m_decDomain[i].setName(
	    PsConfig.getMessage(45015)+" "+i);
	    m_decDomain[i].showElements(false);
	    m_decDomain[i].showEdges(false);
	    m_decDomain[i].showVectorArrows(true);
	m_decDomain[i].setGlobalVectorColor(Color.black);
	m_decDomain[i].setVisible(false);
	}
	m_decDomain[0].addVectorField(m_gradU);
	m_gradU.setGeometry(m_decDomain[0]);
	m_decDomain[1].addVectorField(m_coGradV);
	m_coGradV.setGeometry(m_decDomain[1]);
	m_decDomain[2].addVectorField(m_harmW);
	m_harmW.setGeometry(m_decDomain[2]);

	// Graphs.
	m_uGraph = new PgSurfaceGraph((dimOfDomain+1));
	m_uGraph.setName(
	PsConfig.getMessage(45012)+" u");
	m_uGraph.setSurfaces(m_decDomain[0], m_u);
	if(dimOfDomain > 2) m_uGraph.showAsNormalVariation(true);
	else m_uGraph.setOffset(4.0);
	m_uGraph.showTransparency(true);
	m_uGraph.setVisible(false);
	m_vGraph = new PgSurfaceGraph((dimOfDomain+1));
	m_vGraph.setName(
	PsConfig.getMessage(45012)+" v");
	m_vGraph.setSurfaces(m_decDomain[1], m_v);
	if(dimOfDomain > 2) m_vGraph.showAsNormalVariation(true);
    else m_vGraph.setOffset(4.0);
	m_vGraph.showTransparency(true);
	m_vGraph.setVisible(false);

	// Energies.
	m_hodgeUEnergy = new PnHodgeU();
	m_hodgeUEnergy.setZeroGradientAtBounds(m_bZeroBoundsU);
	m_hodgeVEnergy = new PnHodgeW();
	m_hodgeVEnergy.setZeroGradientAtBounds(m_bZeroBoundsV);

	// Minimizers.
	m_diriU = new PnEnergyMinimizer();
	m_diriU.setName("u "+
					PsConfig.getMessage(45010));
	m_diriU.setParent(this);
	m_diriU.setEnergy(m_hodgeUEnergy);
	m_diriU.enableUpdateDomain(false);
	m_diriU.setNumLoops(M_NUM_LOOPS);

	m_diriV = new PnEnergyMinimizer();
	m_diriV.setName("v "+
					PsConfig.getMessage(45010));
	m_diriV.setParent(this);
	m_diriV.setEnergy(m_hodgeVEnergy);
	m_diriV.enableUpdateDomain(false);
	m_diriV.setNumLoops(M_NUM_LOOPS);

	// Singularities and their directions, vertex based.
	m_rotSing = new PgPolygonSet(dimOfDomain+1);
	m_rotSing.setName(PsConfig.getMessage(45060));
	m_rotSing.setVisible(false);
	m_divSing = new PgPolygonSet(dimOfDomain+1);
	m_divSing.setName(PsConfig.getMessage(45061));
	m_divSing.setVisible(false);
	m_rotDir1 = new PgVectorField(dimOfDomain+1);
	m_rotDir1.setName(PsConfig.getMessage(45062));
	m_rotDir1.setBasedOn(PgVectorField.VERTEX_BASED);
	m_divDir1 = new PgVectorField(dimOfDomain+1);
	m_divDir1.setName(PsConfig.getMessage(45063));
	m_divDir1.setBasedOn(PgVectorField.VERTEX_BASED);
	m_rotDir2 = new PgVectorField(dimOfDomain+1);
	m_rotDir2.setName(PsConfig.getMessage(45064));
	m_rotDir2.setBasedOn(PgVectorField.VERTEX_BASED);
	m_divDir2 = new PgVectorField(dimOfDomain+1);
	m_divDir2.setName(PsConfig.getMessage(45065));
	m_divDir2.setBasedOn(PgVectorField.VERTEX_BASED);
	m_rotIcon = new PgPolygonSet(dimOfDomain);
	m_rotIcon.setName(PsConfig.getMessage(45066));
	m_rotIcon.setVisible(false);
	m_divIcon = new PgPolygonSet(dimOfDomain);
	m_divIcon.setName(PsConfig.getMessage(45067));
	m_divIcon.setVisible(false);

	// User interface properties.
	m_selectedVF = new PuInteger(PsConfig.getMessage(54078), this);

	m_offset  = new PuDouble(PsConfig.getMessage(54419), this);
	m_scale   = new PuDouble(PsConfig.getMessage(54420), this);
	m_scaleEmblem = new PuDouble(PsConfig.getMessage(54421), this);

	// Perform initialization only if this class is not subclassed.
	// Otherwise init call is done in derived class.
	if (getClass() == PwHodge.class)
		init();
	}
	public void setVisibleGraph(int component, boolean status)							{
	if (component == 0) {
		m_uGraph.setVisible(status);	
		setUpdateSender(true);
		m_uGraph.update(null);	
		setUpdateSender(false);
	} else if (component == 1) {
		m_vGraph.setVisible(status);	
		setUpdateSender(true);
		m_vGraph.update(null);	
		setUpdateSender(false);
	}
	}
	public boolean getVisibleGraph(int component)										{
	if (component==0)
		return m_uGraph.isVisible();
	else if (component==1)
		return m_vGraph.isVisible();
	return false;
	}


	public void reset() {}

	public PgElementSet getPotentialW()													{
	return m_v;
	}
	/**
	 * The user can choose to make the decomposition with fixed boundary condition for function V.
	 * @param status true to enable the boundary condition.
	 */
	public void setZeroBoundsV(boolean status)											{
	m_bZeroBoundsV = status;
	m_hodgeVEnergy.setZeroGradientAtBounds(m_bZeroBoundsV);
	int num;
	// The v values are reset only when the condition is turned on, while setZeroBoundsU always
	// resets u.
	if (m_bZeroBoundsV) {
		num = m_v.getNumVertices();
		for (int i=0; i<num; i++) 
		m_v.setVertex(i, 0.0);
	}
	m_diriV.setSurface(m_domain, m_v);
	m_diriV.setEnergy(m_hodgeVEnergy);
	}
	/**
	 * Use this method to determine if the decomposition is done with vanishing boundary conditions for function V.
	 */
	public boolean getZeroBoundsV()														{
	return m_bZeroBoundsV;
	}
	/**
	 * Returns only vertices with a closed star: entry 0 holds the vertex indices and entry 1 their
	 * type, where 1 means no neighbour rises above z-tol, -1 means none falls below z+tol, and any
	 * other value is the count of sign changes, at least 3.
	 */
	protected static PiVector[] getZExtrema(PgElementSet surface, double tol) {
		// Find local extrema and saddles of the last coordinate at interior vertices,
		// using the tolerance band [z-tol, z+tol] around the height of the vertex.
		if (surface.getDimOfVertices()<3) return null;
		int fwd, i, h;
		PdVector[] vertices;
		int numInVertices;
		double zMax, zMin;
		PiVector zMinIndices, zMinMax;
		PgVertexStar vertexStar;

		PiVector link;
		int size0, size1;
		double zEllipsis, baryMult;
		int sign, firstSign, signChanges;
		boolean areaMin, areaMax;
		vertices = surface.getVertices();
		zMinIndices = new PiVector();
		zMinMax = new PiVector();
		vertexStar = new PgVertexStar();

		// Find extremas of heights.
		int  dimVertex = surface.getDimOfVertices();
		numInVertices = surface.getNumVertices();
		int numExtrema = 0;
		int noElement = -1;
		PiVector[] elements = surface.getElements();
		int numElements = surface.getNumElements();
		int[] vElem = new int[numInVertices];
		for (i=0; i<vElem.length; i++) vElem[i] = noElement;
		// Each vertex gets the last element that holds it, as a seed for its vertex star; a vertex
		// in no element keeps -1.
		for (i=0; i<numElements; i++) {
			size0 = elements[i].getSize();
			for (h=0; h<size0; h++)
				vElem[elements[i].m_data[h]] = i;
		}
		for (h=0; h<numInVertices; h++) {
			vertexStar.makeVertexStar(surface, h, vElem[h]);
			link = vertexStar.getLink();
			if (vertexStar.isClosed()==true) {
				zEllipsis = (vertices[h].getEntry(dimVertex-1));
				zMin = zEllipsis - tol;
				zMax = zEllipsis + tol;
				size1 = link.getSize();
				// areaMin: no neighbour above zMin, areaMax: no neighbour below zMax.
				areaMin = true;
				areaMax = true;
				signChanges = 0;
				sign = 0;
				firstSign = 0;
				for (fwd=0; fwd<size1; fwd++) {
					baryMult =  vertices[link.getEntry(fwd)].getEntry(dimVertex-1);
					if (baryMult>zMin) areaMin = false;
					if (baryMult<zMax) areaMax = false;
					// Neighbours inside the band around z do not change the sign, so noise within
					// tol adds no sign changes.
					if (baryMult>zMax && sign<0) {
						signChanges++;
						sign = 1;
					} else if (baryMult<zMin && sign>0) {
						signChanges++;
						sign = -1;
					} else if (sign == 0) {
						if (baryMult>zMax) sign = 1;
						else if (baryMult<zMin) sign = -1;
						firstSign = sign;
					}
				}
				int minSignChanges = 3;
				// When the first and last signs differ, the wrap from the last neighbour back to
				// the first adds one more change.
				if (firstSign != sign) signChanges++;
				// A regular vertex has 2 changes (one up, one down); 3 or more mark a saddle. On a
				// flat star areaMin wins, so the type is 1.
				if (areaMin || areaMax || signChanges>=minSignChanges) {
					zMinIndices.addEntry(h);
					if (areaMin) {
						zMinMax.addEntry(1);
					} else	{
						if (areaMax) {
							zMinMax.addEntry(-1);
						}	else zMinMax.addEntry(signChanges);
					}
					numExtrema++;
				}
			}
		}
		return new PiVector[]{zMinIndices, zMinMax};
	}

	/**
	 * Puts every extremum and saddle found by getZExtrema into a coloured point set labelled with
	 * its type; returns null below three vertex coordinates.
	 */
	public static PgPointSet getZExtrema(PgElementSet surface, Color minExtCol, Color saddleCol, 
													 Color maxExtCol, double toleranceEpsilon)	{
		// Find local extrema and saddles within the tolerance band
		// [z-toleranceEpsilon, z+toleranceEpsilon].
		if (surface.getDimOfVertices()<3) return null;
		PdVector vector;
	  	PiVector[] zExtrema;
		PdVector[] vertices;
		PgPointSet zXYZ;
		zXYZ = new PgPointSet(surface.getDimOfVertices());
		zXYZ.setModelMatrix(surface.getModelMatrix());
		zXYZ.assureVertexColors();
		zXYZ.showVertexColors(true);
		zXYZ.setName(PsConfig.getMessage(45016)+" "+surface.getName());
		vertices = surface.getVertices();
		vector = new PdVector(surface.getDimOfVertices());

		// Find extremas of heights.
		zExtrema = getZExtrema(surface, toleranceEpsilon);
	  	int  numInVertices = zExtrema[0].getSize();
		for (int i=0; i<numInVertices; i++) {
			vector.copy(vertices[zExtrema[0].m_data[i]]);
			if (zExtrema[1].m_data[i]==1) {
				vector.setName(" +");
				zXYZ.addVertex(vector);
				zXYZ.setVertexColor(i, maxExtCol);
	   		} else if (zExtrema[1].m_data[i]==-1) {
				vector.setName(" -");
				zXYZ.addVertex(vector);
				zXYZ.setVertexColor(i, minExtCol);
	   		} else {
				vector.setName(" "+zExtrema[1].m_data[i]);
				zXYZ.addVertex(vector);
				zXYZ.setVertexColor(i, saddleCol);
	   		}
	  		}
	 	return zXYZ;
	}
	private void addEllipse(PgPolygonSet ellipsis, PiVector polygonIndices,
											 PdVector center, PdVector a,
											 PdVector b, PdVector point, int type)		{
		int		polVNum;
		polVNum = ellipsis.getNumVertices(); 
	 	// 41 points at steps of pi/20 close the ellipse; point 40 lies on point 0.
	 	polygonIndices.setSize(41);
		for (int i=0; i<41; i++) {
			polygonIndices.m_data[i] = polVNum; 
			polVNum++;
			double angle = Math.PI*i/20.0;
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			point.m_data[0] = center.m_data[0]+ cos*a.m_data[0] + sin*b.m_data[0];
			point.m_data[1] = center.m_data[1]+ cos*a.m_data[1] + sin*b.m_data[1];
			ellipsis.addVertex(point);
		}
		ellipsis.addPolygon(polygonIndices);
		// Two axes of the ellipse.
		polygonIndices.setSize(2);
		// With the last index n, points n and n-20 are the ends of axis a, and n-10 and n-30 are
		// the ends of axis b.
		polygonIndices.m_data[0] = polVNum-1;
		polygonIndices.m_data[1] = polVNum-1-20;
		ellipsis.addPolygon(polygonIndices);
		polygonIndices.m_data[0] = polVNum-1-10;
		polygonIndices.m_data[1] = polVNum-1-30;
		ellipsis.addPolygon(polygonIndices);
		Color minTypeColor = Color.black;
       	if (type==-1) minTypeColor = Color.red;
		else if (type==1) minTypeColor = Color.green;
		int twoIndices = ellipsis.getNumPolygons();
		ellipsis.setPolygonColor(twoIndices-3, minTypeColor);
		ellipsis.setPolygonColor(twoIndices-2, minTypeColor);
		ellipsis.setPolygonColor(twoIndices-1, minTypeColor);

	}
	 /**
      *  @return graph for u.
      */
	public PgSurfaceGraph getUGraph()													{
	return m_uGraph;
	}

    public void init() {
		// -1 is the value for no selection, so the lower bound begins at -1 until a geometry is
		// set.
		m_selectedVF.setDefBounds(-1, Math.max(0, m_numVF-1), 1, 2);
		m_selectedVF.setDefValue(Math.max(0, m_numVF-1));
		m_selectedVF.init();
		m_selectedVF.setValue(-1);
		m_selectedVF.setEnabled((m_numVF>0));

		m_offset.setDefBounds(-50.0, 50.0, 1.0, 5.0);
		m_offset.setDefValue(4.0);
		m_offset.init();
		m_scale.setDefBounds(0.0, 10.0, 0.001, 0.5);
		m_scale.setDefValue(1.0);
		m_scale.init();
		m_scaleEmblem.setDefBounds(0.0, 10.0, 0.1, 0.5);
		m_scaleEmblem.setDefValue(1.0);
		m_scaleEmblem.init();
		super.init();
    }
	/**
	 * Use this method to unlink the input data from the application.
	 * The domain m_domain is reset.
	 */
	public void removeGeometry()																	{
	m_domain=null;
	super.removeGeometry();
	}

	/**
	 * Flags controlling which type of features are detected.
     * @param flags composed of DETECT_SINKS_SOURCES, DETECT_VORTICES and / or DETECT_SADDLES.
	 */
	public void setDetectionFlags(int flags)											{
		m_detectionFlag = flags;
	}
	/**
	 * Flags controlling which type of features are detected.
     * @return flags composed of DETECT_SINKS_SOURCES, DETECT_VORTICES and / or DETECT_SADDLES.
	 */
	public int getDetectionFlags()														{
		return m_detectionFlag;
	}
	public void setEnabledAutoDecompose(boolean status)									{
	m_bAutoDecompose = status;
	}
	private void computeLaplacianNormalDiscrete(PgElementSet surface, PgVectorField dirField, PgVertexStar vertexStar,
									   PdVector d, PdVector gInt, PdVector stepVector, PdVector gInt1, PdVector gInt2)
	{		
		PiVector link;
		int linkSize;
		int nextForward, prevBack;
		int h, i;
		double multiplier;

		PdVector[] vertices = surface.getVertices();
		int numInVertices = surface.getNumVertices();
		dirField.setBasedOn(PgVectorField.VERTEX_BASED);
		dirField.setGeometry(surface);
		for (h=0; h<numInVertices; h++) {
			vertexStar.makeVertexStar(surface, h, -1);
			if (vertexStar.isClosed()) {
				link = vertexStar.getLink();
				linkSize = link.getSize();
				nextForward = 1;
				prevBack = linkSize - 1;
				stepVector.setConstant(0.0);
				for (i=0; i<linkSize; i++) {  // Rotate all vectors.
					rotate90(vertices[h],   // The origin of the vectors.
						vertices[link.m_data[i]],
						vertices[link.m_data[nextForward]], gInt1, d, gInt);
					rotate90(vertices[h],
						vertices[link.m_data[i]],
						vertices[link.m_data[prevBack]], gInt2, d, gInt);
					gInt.add(gInt1, gInt2);
					gInt.multScalar(0.5);
					stepVector.add(gInt);
					nextForward++;
					prevBack++;
					if (nextForward==linkSize) nextForward = 0;
					if (prevBack==linkSize) prevBack = 0;
				}
				// Stars whose sum is shorter than 1e-10 keep the unnormalized sum.
				multiplier = stepVector.length();
				if (multiplier>1.0E-10) stepVector.multScalar(1.0/multiplier);
				dirField.setVector(h, stepVector);
			}
		}
		dirField.setGeometry(surface);
		surface.addVectorField(dirField);
		dirField.setVisible(false);
		surface.setGlobalVectorSize(3.0);
		surface.showVectorArrows(true);
	}


	/**
	 * Use this method to show or hide the displays of the decomposition.
     * The display with index 0 shows the results for u, index 1 for v and index 2 for the harmonic component.
     * @param component index of display.
     * @param flag true to show, false to hide.
	 */																			
	public void showDisplay(int component, boolean flag)								{
	 	if(!allocateDisplays())
	 	{
			PsDebug.warning("allocation of displays failed");
			return;
	 	}
	// Once the frame is visible the method returns, so the refresh and fit below are reached only
	// when flag is false, where the if(flag) block is skipped.
	m_frames[component].setVisible(flag);
     	if (m_frames[component].isVisible()) return;
	if(flag)	{
	    m_display[component].update(m_display[component]);
	    m_display[component].fit();
		m_frames[component].toFront();
	}
	}
	/**
	 * Access to display.
     * The display with index 0 shows the results for u, index 1 for v and index 2 for the harmonic component.
     * @param component index of display.
     * @return the display or null if the displays are not allocated.
	 */
	public PvDisplayIf getDisplay(int component)				{
	if (m_display==null) return null;
	else return m_display[component];
	}
	/**
	 * Use this method to adjust the scale of the vector icons.
     * @param scale scaling factor in the range [0, 10].
	 */
	public void setIconScale(double scale)												{
	m_scaleEmblem.setValue(scale);
	}
	/**
	 * Use this method to start the decomposition.
	 */
	public void decompose()																{
	if(m_domain==null || m_vf==null)
	{
		PsDebug.warning("missing domain or vector field.");
		return;
	}
	// No start while selectVectorField is rewiring the energies or while a decomposition runs.
	if (m_bLock)  return;
	if (m_bMinimizing) return;
	m_bMinimizing = true;
	m_bUComputed = false;
	m_bVComputed = false;
	// Both minimizers run on their own, and their results come back through update(Object).
	if (!m_diriU.isRunning()) m_diriU.minimize();
	if (!m_diriV.isRunning()) m_diriV.minimize();
	}
	private PiVector[] computeSingularities(PgElementSet surface, PgPolygonSet singSet, PdVector d,
		boolean detFlag1, boolean detFlag2){
		PiVector[] zExtrema;
		PdVector[] vertices;
		int numOfIndices;
		int k, i;

		vertices = surface.getVertices();
		// The tolerance 1e-10 counts every neighbour that is not equal in height as strictly above
		// or below.
		zExtrema = getZExtrema(surface, 1.0E-10);
		numOfIndices = zExtrema[0].getSize();


		// Fill singularities.
		PiVector [] res = new PiVector [2];
		res[0] = new PiVector (numOfIndices);
		res[1] = new PiVector (numOfIndices);
		k = 0;
		// The sets are sized for every extremum first and then cut to the k entries the detection
		// flags keep.
		singSet.setNumVertices(numOfIndices*2);
		singSet.setNumPolygons(numOfIndices);
		singSet.assurePolygonColors();
		singSet.assureVertexColors();
		singSet.setGlobalVertexSize(3.0);
		singSet.showVertexColors(true);
		singSet.showPolygonColors(true);
		singSet.showVertexLabels(true);
		for (i=0; i<numOfIndices ; i++) {
			Color singularityColor;
			String singularityInfo;
			if (zExtrema[1].m_data[i]==-1) {
				if (!detFlag1) continue;
				singularityColor = Color.red;
				singularityInfo = " -";
			}	else if (zExtrema[1].m_data[i]==1) {
				if (!detFlag1) continue;
				singularityColor = Color.green;
				singularityInfo = " +";
			} else {
				if (!detFlag2) continue;
				singularityColor = Color.blue;
				singularityInfo = " "+zExtrema[1].m_data[i];
			}
			singSet.setPolygonColor(k, singularityColor);
			singSet.setVertexColor(2*k, singularityColor);
			singSet.setVertexColor(2*k+1, singularityColor);
			d.copyArray(vertices[zExtrema[0].m_data[i]]);
			d.setName(singularityInfo);
			singSet.setVertex(2*k,   d); 
			// Each marker is a line from the graph point down to height zero.
			d.setEntry(d.getSize()-1, 0);   // Second point lies at height zero.
			singSet.setVertex(2*k+1, d);
			singSet.setPolygon(k, new PiVector(2*k,2*k+1));
			res[0].m_data[k] = zExtrema[0].m_data[i];
			res[1].m_data[k] = zExtrema[1].m_data[i];
			k++;
		}
		singSet.setNumPolygons(k);
		singSet.setNumVertices(2*k);
		res[0].setSize(k);
		res[1].setSize(k);
		return res;
	}	
	public void	setZeroBounds(boolean status)									{
		m_bZeroBoundsU = status;
		m_bZeroBoundsV = status;
		m_hodgeUEnergy.setZeroGradientAtBounds(m_bZeroBoundsU);
		// Both energies get the U flag; since both flags are set to status here, they are equal.
		m_hodgeVEnergy.setZeroGradientAtBounds(m_bZeroBoundsU);
		int num;
		num = m_u.getNumVertices();
		for (int i=0; i<num; i++) 
			m_u.setVertex(i, 0.0);
		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);
		num = m_v.getNumVertices();
		for (int i=0; i<num; i++) 
			m_v.setVertex(i, 0.0);
		m_diriV.setSurface(m_domain, m_v);
		m_diriV.setEnergy(m_hodgeVEnergy);
	}
	public PgVectorField getHarmonic()												{
	return m_harmW;
	}
	protected boolean	isMinimizing()												{
	return m_bMinimizing;
	}

	/**
	 * setGeometry is called by app after construction
	 * or after linking the target domain.
	 */ 
	public void setGeometry(PgGeometry geom)											{

		int vf;
		if(geom!=null && geom instanceof PgElementSet) {
			int vfNumber;
			PgElementSet surf =(PgElementSet)geom;
			vfNumber = surf.getNumVectorFields();
			vf = -1;
			if(vfNumber<=0)	{
				PsDebug.warning("argument geom has no vector field");
				m_selectedVF.setBounds(-1, 0,  1, 2);
				m_selectedVF.setEnabled(false);
				return;
			}
			// Prefer the selected vector field if it is element based.
			PgVectorField vf0 = surf.getSelectedVectorField();
			if (vf0 != null) {
			// The selected field is taken only if it is element based (basedOn 1); otherwise the
			// first element based field wins.
			if(vf0.getBasedOn()==PgVectorField.ELEMENT_BASED)
				vf = surf.getIndexOfVectorField(vf0);
			}
			if (vf==-1) {
			for (int i=0; i<vfNumber; i++) {
				vf0 = surf.getVectorField(i);
				if(vf0.getBasedOn()==PgVectorField.ELEMENT_BASED)	{
				vf = i;
				break;
				}
			}
			}
			if( vf==-1 ) {
				PsDebug.warning("missing element based vector field in geometry");
				m_selectedVF.setBounds(-1, 0,  1, 2);
				m_selectedVF.setEnabled(false);
				return;
			}
			m_numVF = vfNumber;
			super.setGeometry(geom);
			// Elements are split into triangles in place on the given geometry, since the
			// gradients use exactly three corners.
			if (surf.getDimOfElements() != 3) {
				PsDebug.warning("Geometry not triangulated. Triangulating.");
				PgElementSet.triangulate(surf);
			}
			m_domain=(PgElementSet)geom;
			m_dimOfDomain=m_domain.getDimOfVertices();
			// The potentials share the connectivity of the domain and hold one scalar per vertex.
			m_u.setNumVertices(m_domain.getNumVertices());
			m_u.copyElementSet(m_domain);
			m_diriU.setSurface(m_domain, m_u);
			m_v.setNumVertices(m_domain.getNumVertices());
			m_v.copyElementSet(m_domain);
			m_diriV.setSurface(m_domain, m_v);
			m_harmW.setDimOfVectors(m_dimOfDomain);

			// Each component gets its own copy of the domain, so their vector fields and
			// visibility stay apart from the input.
			for(int i=0; i<3; i++) {
	    		m_decDomain[i].copy(m_domain);
	    		m_decDomain[i].removeAllVectorFields();
			}
			m_gradU.setGeometry(m_decDomain[0]);
			m_decDomain[0].addVectorField(m_gradU);
			m_coGradV.setGeometry(m_decDomain[1]);
			m_decDomain[1].addVectorField(m_coGradV);
			m_harmW.setGeometry(m_decDomain[2]);
			m_decDomain[2].addVectorField(m_harmW);

			// A field that is already selected on this domain is not reselected, which keeps an
			// ongoing minimization from being stopped.
			if(vf!=m_selectedVF.getValue() || m_vf!=m_domain.getVectorField(vf))
			{ 
				selectVectorField(vf); 
			}
			m_selectedVF.setBounds(0, Math.max(0, m_numVF-1),  1, 2);
			m_selectedVF.setEnabled(true);
			if (m_bAutoFit && m_display!=null) {
				m_display[0].fit();
				m_display[1].fit();
				m_display[2].fit();
			}
			if(isEnabledAutoDecompose() && !m_bMinimizing)		{
				decompose();
			}
			return;
		}
		PsDebug.warning("geometry is no instance of PgElementSet");
	}

}
