package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnJacobi;
import jvx.numeric.PnMassMatrix;

/**
 * Class providing a set of tools used to get and manipulate the 
 * curvature of element sets.
 */
public class PwCurvature extends PsObject 
{
	/** Extract the principal directions of an element set together with the corresponding
	 * principal curvatures.
	 * @param geom: element set containing the element set
	 * @param pcurvs: principal curvatures, if null, they are just not returned
	 * @param vectors: vectors pointing in the principal directions
	 */ 
	public static void getPrincipalCurvatures(PgElementSet geom, PdVector[] pcurvs,
								   PdVector[][] vectors)
	{
		getPrincipalCurvatures( geom, null, pcurvs, vectors);
	}

	/** Extract the principal directions of an element set together
	 * with the corresponding principal curvatures. The method stores 
	 * the Max and Min principal curvature directions into a vector 
	 * fields called "Max Principal Curvature Direction" and
	 * "Min Principal Curvature Direction".
	 * @param geom element set containing the element set
	 */
	public static void  getPrincipalCurvatures(PgElementSet geom) {
		
		getPrincipalCurvatures(geom, false);
	}
	
	
	public static void getPrincipalCurvatures(PgElementSet geom, boolean massWeighted) {
		if(geom==null) {
			PsDebug.warning("Cannot compute principal curvatures. Given geometry is null.");
			return;
		}
		
		int dimV = geom.getDimOfVertices();
		int numV = geom.getNumVertices();
		PdVector[] pcurvs = PdVector.realloc(null, 2, numV);
		PdVector[][] vectors = PdVector.alloc(2, numV, dimV);
		
		getPrincipalCurvatures(geom, pcurvs, vectors);
		
		// scale with inverse of mass matrix
		if(massWeighted) {
			// When massWeighted is set, the curvatures are scaled before they are used as vector
			// lengths below, so the vector lengths reflect the weighted values.
			PnMassMatrix.multInvMassMatrix(geom, pcurvs[0], true);
			PnMassMatrix.multInvMassMatrix(geom, pcurvs[1], true);
		}
		
		for(int i = 0; i < 2; i++) {
			for(int j=0; j<numV; j++) {
				// The direction vectors are scaled to the absolute value of their curvature, so
				// the sign appears only in the pcurvs values.
				vectors[i][j].setLength(Math.abs(pcurvs[i].m_data[j]));
			}
		}
		PgVectorField[] vField = new PgVectorField[2];
		for(int i = 0; i < 2; i++) {
			vField[i] = new PgVectorField(dimV, 0);
			vField[i].setGeometry(geom);
			vField[i].setVectors(vectors[i]);
			geom.addVectorField(vField[i]);
		}
		
		vField[0].setName("Max Principal Curvature Direction");
		vField[1].setName("Min Principal Curvature Direction");
		
		// store the negated directions in a second pair of vector fields
		PgVectorField[] vField2 = new PgVectorField[2];
		for(int i = 0; i < 2; i++) {
			vField2[i] = new PgVectorField(dimV, 0);
			vField2[i].setGeometry(geom);
			// This passes the same vectors array that vField already uses. Whether the negation
			// below also changes the first pair of fields depends on whether setVectors copies the
			// array.
			vField2[i].setVectors(vectors[i]);
			
			PdVector[] curVec = vField2[i].getVectors(); 
			for(int j=0; j<numV; j++) {
				curVec[j].multScalar(-1);
			}
			
			geom.addVectorField(vField2[i]);
		}
		// These fields reuse the names of the first pair, so two fields on geom share each name.
		vField2[0].setName("Max Principal Curvature Direction");
		vField2[1].setName("Min Principal Curvature Direction");
	}
	
	/** Extract the principal directions of an element set together with
	 * the corresponding principal curvatures.
	 * @param geom: element set containing the element set
	 * @param matrices: storage for the shape operator of the element set (see 
	 * {@link jvx.geom.PwCurvature#getShapeOperator(PgElementSet, PdMatrix[]) getShapeOperator} method), 
	 * reallocated if null or of wrong size.
	 * @param pcurvs: principal curvatures, if null, they are just not returned
	 * @param vectors: vectors pointing in the principal directions
	 */
	public static void getPrincipalCurvatures(PgElementSet geom, PdMatrix[] matrices, 
		PdVector[] pcurvs, PdVector[][] vectors)
	{
		getPrincipalCurvatures(geom, matrices, pcurvs, vectors, false);
	}
	
		
	/**
	 * Extract the principal directions of an element set together with
	 * the corresponding principal curvatures. 
	 * @param geom element set containing the element set
	 * @param matrices storage for the shape operator of the element set (see 
	 * {@link jvx.geom.PwCurvature#getShapeOperator(PgElementSet, PdMatrix[]) getShapeOperator} method), 
	 * reallocated if null or of wrong size.
	 * @param pcurvs principal curvatures, if null, they are just not returned
	 * @param vectors vectors pointing in the principal directions
	 * @param unsorted if true, curvatures are ordered by absolute value only
	 */	
	public static void getPrincipalCurvatures(PgElementSet geom, PdMatrix[] matrices, 
		PdVector[] pcurvs, PdVector[][] vectors, boolean unsorted)
	{
		if(geom==null) {
			PsDebug.warning("Cannot compute principal curvatures. Given geometry is null.");
			return;
		}

		int dimV = geom.getDimOfVertices();
		int numV = geom.getNumVertices();

		matrices = getShapeOperator(geom, matrices, true);
		PdVector w = new PdVector(dimV);
		PdVector wAbs = new PdVector(dimV);
		// These work buffers are sized by the vertex dimension, and at least two eigenvalues are
		// needed. This means dimV must be at least 2.
		PdVector[] v = PdVector.realloc(null, dimV, dimV);
		int inds[] = new int[dimV];

		for (int i = 0; i < numV; i++)
		{
			PnJacobi.computeEigenvectors(matrices[i], dimV, w, v);
			for (int j = 0; j < dimV; j++)
				wAbs.m_data[j] = Math.abs(w.m_data[j]);
				// sort eigenvalues w by absolute value
			PuMath.heapsort(dimV, wAbs.m_data, inds);
			// take the two eigenvalues of largest absolute value in descending order of absolute value
			if (unsorted == true || !(w.m_data[inds[dimV - 1]] < w.m_data[inds[dimV - 2]]))
			{
				for (int j = 0; j < 2; j++)
				{
					if (vectors != null)
						vectors[j][i].copyArray(v[inds[dimV - 1 - j]]);
					if (pcurvs != null)
						pcurvs[j].m_data[i] = w.m_data[inds[dimV - 1 - j]];
				}
			}
			// otherwise swap them so that the first one is the larger signed value
			else
			{
					if (vectors!=null)
						vectors[0][i].copyArray(v[inds[dimV-2]]);
					if (pcurvs!=null)
						pcurvs[0].m_data[i] = w.m_data[inds[dimV-2]];
					if (vectors!=null)
						vectors[1][i].copyArray(v[inds[dimV-1]]);
					if (pcurvs!=null)
						pcurvs[1].m_data[i] = w.m_data[inds[dimV-1]];
			}
		}
	}



	/** Mean curvature vector at every vertex computed with the cotangent formula.
	 */ 
	public static PdVector[] getMeanCurvature(PgElementSet Ts, PdVector[] vMeanCurvature) {
		if(Ts.getDimOfElements()!=3) {
			PsDebug.warning("elements must be triangular, no action");
			return vMeanCurvature;
		}		// endif
		int m=Ts.getDimOfVertices();
		int n=Ts.getNumElements();
		int N=Ts.getNumVertices();
		PiVector[] iV=Ts.getElements();
		PdVector[] fV=Ts.getVertices();

		vMeanCurvature=PdVector.realloc(vMeanCurvature,N,m);
		PdVector.setConstant(vMeanCurvature,0.0);
		double[] dotvec=new double[3];
		PdVector[] edgevec=new PdVector[3];
		PdVector temp=new PdVector(m);
		PdVector[] normal;
		double[] area=new double[N];

		Ts.makeNeighbour();
		PiVector[] assocElts=Ts.getNeighbours();

		int i,j,k,l;
		for(i=0;i<3;i++) edgevec[i]=new PdVector(m);
		// Tag 0 marks vertices used by at least one triangle. Callers read this tag to zero the
		// result at isolated vertices.
		for(i=0;i<N;i++) fV[i].clearTag(0);
		
		for(i=0;i<n;i++) {
			normal=Ts.getElementVertices(i);
			double fact = PdVector.area(normal);
			PuVectorGeom.ctg(dotvec,normal[0],normal[1],normal[2]);
			for(j=0;j<3;j++)
				edgevec[j].sub(normal[(j-1+3)%3], normal[(j+1+3)%3]);
			for(j=0;j<3;j++) {
				k=(j-1+3)%3;
				l=(j+1+3)%3;
				// The m_data[k] and m_data[l] entries are the neighbours across the two edges that
				// meet at corner j. When one of them is a boundary edge, the formula is built from
				// different edge terms. When both are boundary edges, the corner adds nothing.
				if(assocElts[i].m_data[k]==-1) {  // no or single adjacent triangle
					if(assocElts[i].m_data[l]==-1) {
						temp.setConstant(0);
					} else 
						temp.blend(-dotvec[k],edgevec[k],dotvec[j],edgevec[j]);
				} else {  
					if(assocElts[i].m_data[l]==-1)
						temp.blend(-dotvec[j],edgevec[j],dotvec[l],edgevec[l]);
					else
						temp.blend(-dotvec[k],edgevec[k],dotvec[l],edgevec[l]);
				}
				vMeanCurvature[iV[i].m_data[j]].add(temp); // cotangent * edge or sum thereof
				fV[iV[i].m_data[j]].setTag(0);
				// The area is summed here but is not used in the result returned below.
				area[iV[i].m_data[j]]+=fact;
			} // endfor j
		}		// endfor i 0..n-1

		// The factor 0.5 is part of the cotangent formula, and the result is not divided by area,
		// so the vector scales with the size of the one-ring.
		for(i=0;i<N;i++) 
			vMeanCurvature[i].multScalar(0.5);

		return vMeanCurvature;
	}

	/**
	 * Mean curvature.
	 * It computes the mean curvature at every vertex of the given element set 
	 * and stores the result in the vertex normals of the element set. 
	 * @param geom element set with triangular elements 
	 * @return <code>true</code> if method was successful <code>false</code> otherwise
	 */
	public static boolean getMeanCurvature(PgElementSet geom)
	{
		if (geom.getDimOfElements() != 3)
		{
			PsDebug.warning("elements must be triangular, no action");
			return false;
		}

		int N = geom.getNumVertices();
		PdVector[] fV = geom.getVertices();
		geom.assureVertexNormals();
		// This call sets tag 0 on every vertex touched by a triangle, which the loop below relies
		// on.
		PdVector[] vMeanCurvature = getMeanCurvature(geom, (PdVector[]) null);
		PdVector[] vVertexNormals = geom.getVertexNormals();

		for (int i = 0; i < N; i++)
		{
			if(fV[i].hasTag(0)) 
				vVertexNormals[i].copy(vMeanCurvature[i]);
			else vVertexNormals[i].setConstant(0.0);
		} // endfor i
		return true;
	}
	
	public static PdVector getMeanCurvature(PgElementSet geom, PdVector curv) {
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("elements must be triangular, no action");
			return curv;
		}
		int N = geom.getNumVertices();
		PdVector[] fV = geom.getVertices();
		if(!geom.hasVertexNormals()) {
			geom.makeVertexNormals();
		}
		PdVector[] vVertexNormals = geom.getVertexNormals();
		// An existing vector is only grown, never shrunk, and entries beyond N are left unchanged.
		if(curv==null) curv = new PdVector(N);
		else if(curv.getSize()<N) curv.setSize(N);

		PdVector[] vMeanCurvature = getMeanCurvature(geom, (PdVector[]) null);
		
		for (int i = 0; i < N; i++) {
			curv.m_data[i] = 0;
			if(fV[i].hasTag(0)) {
				// sign taken from the orientation relative to the vertex normal
				if(PdVector.dot(vMeanCurvature[i], vVertexNormals[i])>0) 
					curv.m_data[i] = vMeanCurvature[i].length();
				else
					curv.m_data[i] = -vMeanCurvature[i].length();
			}
		}
		return curv;
	}	
	
	protected static PdVector getEdgeCurv(PdVector p0, PdVector p1, PdVector p2, PdVector p3,
							PdVector curv, double[] dotvec) {
		int m;
		m=p0.m_data.length;
		if(curv==null || curv.m_data.length<m) curv=new PdVector(m);
		if(dotvec==null || dotvec.length<3) dotvec=new double[3];
		// The first ctg call handles triangle p0 p1 p2. The second handles the triangle through p3
		// on the other side of edge p1 p2, with its corners listed so that the same edge vectors
		// line up.
		PuVectorGeom.ctg(dotvec,p0,p1,p2);
		for(int i=0;i<m;i++)
			curv.m_data[i]=dotvec[1]*(p2.m_data[i]-p0.m_data[i])
							+dotvec[2]*(p1.m_data[i]-p0.m_data[i]);
		PuVectorGeom.ctg(dotvec,p3,p2,p1);
		for(int i=0;i<m;i++)
			curv.m_data[i]+=dotvec[2]*(p2.m_data[i]-p3.m_data[i])
							+dotvec[1]*(p1.m_data[i]-p3.m_data[i]);
		return curv;
	} 
	public static void makeColorFromGaussCurvature(PgElementSet Ts) {
	// choose a hue for every vertex according to its Gauss curvature

		Ts.assureElementColors();
		Ts.assureVertexColors();
		PdVector curv=new PdVector(Ts.getNumVertices());
		PwCurvature.getGaussCurvature(Ts, curv);
			
		double gmax,gmin;
		gmax=curv.max();
		gmin=curv.min();
		// If all curvatures are equal to within 1e-10, the fixed factor 255 is used instead of
		// dividing by a near-zero range, so every vertex gets the same hue.
		double fact=255;
		if(gmax-gmin>1.e-10)
			fact=255/(gmax-gmin);
		double[] data=curv.m_data;
		for(int i=Ts.getNumVertices()-1;i>=0;i--) {
			// just a scaling
			Ts.setVertexColor(i,PdColor.hsv2rgb((int)((data[i]-gmin)*fact),255,255));
		}		
		Ts.makeElementFromVertexColors();
	} 


	/** Get shape operator. The space dimension has arbitrary dimension */
	public static PdMatrix[] getShapeOperator(PgElementSet geom, PdMatrix[] matrices)
	{
		return getShapeOperator(geom, matrices, true);
	}
	
	/** Get shape operator.
	 * @param geom element set for which the shape operator is computed.
	 * @param sOperator old entries of this array are overwritten and if <code>null</code>
	 * or of wrong format this array is reallocated
	 * @param proj if <code>true</code> the edge direction is projected onto the tangent
	 * plane of each vertex normal and weighted by the normal component.<BR> If <code>false</code>
	 * the unprojected edge direction is used.
	 */	
	public static PdMatrix[] getShapeOperator(PgElementSet geom, PdMatrix[] sOperator, boolean proj)
	{
		if(geom==null) {
			PsDebug.warning("Cannot compute shape operator. Given geometry is null.");
			return sOperator;
		}

		int numV=geom.getNumVertices();	
		int dim=geom.getDimOfVertices();

		// A caller's array is reused only if it has at least numV entries. Each entry is then
		// zeroed or replaced by a new matrix when missing or not dim by dim, because the loop
		// below only adds into it.
		if (sOperator == null || sOperator.length<numV)
			sOperator = PdMatrix.realloc(null, numV, dim, dim);
		else {
			for(int i = 0; i < numV; i++) {
				if(sOperator[i]!=null && 
					sOperator[i].getISize()==dim && sOperator[i].getJSize()==dim)
					sOperator[i].setConstant(0.0);
				else 
					sOperator[i]=new PdMatrix(dim, dim);
			}
		}
		
		PiVector[] iV = geom.getElements();
		PiVector[] iVN = geom.getNeighbours();
		PdVector[] fV = geom.getVertices();
		int n = geom.getNumElements();
		double[] dots=new double[3];
		PdVector factor=new PdVector(dim);
		PdVector t_diff=new PdVector(dim);
		PdVector vA=new PdVector(dim);
		PdVector vB=new PdVector(dim);
		PdMatrix t_MatA=new PdMatrix(dim,dim);
		PdVector normal=new PdVector(3);

		geom.assureVertexNormals();
		PdVector[] vN=geom.getVertexNormals();
		geom.assureElementNormals();
		double fact;
		int dimE;

		for (int i = 0; i < n; i++)
		{
			dimE=iV[i].getSize();
			for (int j = 0; j < dimE; j++)
			{
				// work on each side separately
				if (iVN[i].m_data[j] >= i)
				{
					PdVector A=fV[iV[i].m_data[j]];
					PdVector B=fV[iV[i].m_data[(j + 1) % dimE]];
					PdVector C=fV[iV[i].m_data[(j + 2) % dimE]];
					PuVectorGeom.ctg(dots,A,B,C);
					for(int k=0;k<dim;k++)
						vA.m_data[k]=dots[1]*(C.m_data[k]-A.m_data[k]) +
							dots[2]*(B.m_data[k]-A.m_data[k]);
					// A is replaced by the vertex opposite the same edge B-C in the neighbouring
					// triangle, so vB is the cotangent-weighted edge term from the other side.
					A=fV[geom.getOppVertexInd(i,j)];
					PuVectorGeom.ctg(dots,A,B,C);
					for(int k=0;k<dim;k++)
						vB.m_data[k]=dots[1]*(C.m_data[k]-A.m_data[k]) +
							dots[2]*(B.m_data[k]-A.m_data[k]);			
					factor.add(vA,vB); // sum of the cotangent weighted edge vectors of both adjacent triangles
					fact=factor.length();
					// Edges where the two sides cancel, as on flat regions, are skipped. This also
					// keeps normalize() below away from a zero vector.
					if(fact<1.E-10) continue;

					// The sign of the edge curvature comes from comparing its direction with the
					// vertex normal at B. Convex and concave bends thus give opposite signs in the
					// operator.
					if(PdVector.dot(factor, vN[iV[i].m_data[(j+1)%dimE]])<0.) fact*=-1.;
					factor.normalize();
					t_diff.sub(vA,vB);
					t_diff.normalize();
					if(proj) { 
						// direction of max change in plane of element normal and normal at vertex
						normal.copyArray(vN[iV[i].m_data[(j + 1)%dimE]]);
						// This removes the component of t_diff along the vertex normal, leaving
						// only its tangential part. Each endpoint uses its own normal, so this
						// step is repeated for C.
						normal.multScalar(-PdVector.dot(t_diff, normal));
						normal.add(t_diff);
						normal.normalize();

						t_MatA.adjoint(normal);
						
						// Half the edge weight goes to each endpoint of the edge. It is scaled
						// again by how closely the edge curvature direction lines up with that
						// vertex's normal.
						t_MatA.multScalar((fact/2.)*Math.abs(PdVector.dot(factor, vN[iV[i].m_data[(j+1)%dimE]])));
						sOperator[iV[i].m_data[(j + 1) % dimE]].add(t_MatA);
						
						normal.copyArray(vN[iV[i].m_data[(j + 2)%dimE]]);
						normal.multScalar(-PdVector.dot(t_diff, normal));
						normal.add(t_diff);
						normal.normalize();

						t_MatA.adjoint(normal);
						
						t_MatA.multScalar((fact/2.)*Math.abs(PdVector.dot(factor, vN[iV[i].m_data[(j+2)%dimE]])));
						sOperator[iV[i].m_data[(j + 2) % dimE]].add(t_MatA);
					} else {
						t_MatA.adjoint(t_diff);
						t_MatA.multScalar((fact/2.));
						sOperator[iV[i].m_data[(j + 1) % dimE]].add(t_MatA);
						t_MatA.adjoint(t_diff);
						t_MatA.multScalar((fact/2.));
						sOperator[iV[i].m_data[(j + 2) % dimE]].add(t_MatA);
					}
				}
			} // endfor side
		} // endfor element
		return sOperator;
	}

	/** Shape operator averaged, weighted by area, over all vertices within distance r
	 * that are reachable from the vertex through edges. */	 
	public static PdMatrix[] getShapeOperator(PgElementSet geom, double r) {
		// r: radius of the vertex neighbourhood
		
		int j,k;
		PdMatrix[] flocal=getShapeOperator(geom,null,false);
		int npoints = geom.getNumVertices();
		int n = geom.getNumElements();
		int dim = geom.getDimOfVertices();

		PiVector[] iV = geom.getElements();
		PdVector[] fV = geom.getVertices();
		int l;
		
		// Slot 0 doubles as "unset", so an element index of 0 gets overwritten by a later element.
		// The stored element only seeds makeVertexStar, which needs some element touching the
		// vertex; a vertex in no element keeps 0.
		int[] starfind = new int[npoints];
		// find entry ind in element array for vertex at entry ind in vertex array
		for(int i = 0; i < n; i++) {
			l=iV[i].m_data.length;
			for(j=0; j<l; j++) {
				if(starfind[iV[i].m_data[j]]==0) starfind[iV[i].m_data[j]]=i;
			}
		}
		double[] totareaK = new double[npoints];
		for(int i = 0; i < n; i++) {
			l = iV[i].m_data.length;
			double area = geom.getAreaOfElement(i);
			for(j=0; j<l; j++) {
				totareaK[iV[i].m_data[j]] += area;
			}
		}
		PdMatrix[] Af=PdMatrix.realloc(null,npoints,dim,dim);
		PgVertexStar pStar=new PgVertexStar();
		boolean[] found = new boolean[npoints];
		PiVector ledge = new PiVector(25);

		for(int i = 0; i < npoints; i++) {
			int stdedge=0;
			int oldlength=1;
			ledge.m_data[0]=i;
			found[i]=true;
			int llength=oldlength;
			double totarea=0.;
			while(stdedge<llength) {
				j=ledge.m_data[stdedge++];
				Af[i].add(flocal[j]);  
				totarea += totareaK[j];
				pStar.makeVertexStar(geom,j,starfind[j]);
				int[] plink = pStar.getLink().m_data;
				for(k = 0; k < plink.length; k++) {
					// Membership uses straight-line distance to vertex i, not path length, yet a
					// vertex is reached only through a chain of edges whose vertices all lie
					// within r. A close vertex behind a farther one is therefore never collected.
					if(!found[plink[k]] && !(PdVector.dist(fV[i],fV[plink[k]])>r)) {
						found[plink[k]]=true;
						// The breadth-first queue starts with room for 25 entries and doubles when
						// full, so neighbourhoods of any size fit.
						if(ledge.m_data.length==llength)
							ledge.setSize(2*llength);
						ledge.m_data[llength++]=plink[k];
					}
				}				
			}
			// The summed operators are divided by the total one-ring area of all collected
			// vertices. If every collected vertex belongs to no element, totarea is 0 and the
			// entries become infinite or NaN.
			Af[i].multScalar(1./totarea); 
			// Only the flags set for this vertex are cleared, so found is all false again before
			// the next vertex without a full reset.
			for(j = 0; j < llength; j++) {
				found[ledge.m_data[j]]=false;
			}
		}	
		return Af;
	}
 
	/**
	 * Estimates the Gaussian curvature at each vertex of the given
	 * vertex. This method uses the angle defect method.
	 * The curvature values are stored in the argument vector
	 *@param geom Element set with the geometry
	 *@param curv Vector where the gaussian curvatures are stored
	 *@return Total gaussian curvature over the manifold
	 */
	public static double getGaussCurvature(PgElementSet geom, PdVector curv)
	{
		if (geom == null)
		{
			PsDebug.warning("missing element set.");
			return 0;
		}
		int numE = geom.getNumElements();
		int numV = geom.getNumVertices();
		PiVector[] elem = geom.getElements();
		PiVector[] eNei = geom.getNeighbours();
		PdVector[] vert = geom.getVertices();

		if (curv == null) 
			curv = new PdVector(numV);
		else {
			// A reused vector is resized to exactly numV and cleared, because the angles are added
			// into it.
			if(curv.getSize()!=numV) curv.setSize(numV);
			curv.setConstant(0);
		}
		double[] data = curv.m_data;
	
		// use tag to distinguish between interior and boundary points i.e. closed and non closed stars
		for (int i=0; i<numV; i++) 
			vert[i].clearTag(0);		

		// Get angular sums by tiling up 1-ring for each vertex with the
		// corresponding corners of all elements sharing the vertex
		double []angle=new double[3];
		for (int i=0; i<numE; i++) {
			int size = elem[i].getSize();
			for (int j=0; j<size; j++)
				vert[elem[i].m_data[j]].setTag(0); // interior points
			PdVector[] vVertices = geom.getElementVertices(i);
			// Polygons are split into size-2 triangles, and each corner angle is added to the
			// polygon vertex it belongs to. Elements with fewer than three corners add nothing.
			if(size>3 ) {
				PiVector[] trianglation=jv.geom.PgUtil.triangulate(vVertices,size);	
				for(int m=0;m<size-2;m++) {
					PdVector.angle(angle,vVertices[trianglation[m].m_data[0]],vVertices[trianglation[m].m_data[1]],vVertices[trianglation[m].m_data[2]]);
					for(int l=0;l<3;l++)
						data[elem[i].m_data[trianglation[m].m_data[l]]] += angle[l];
				}
			} else if(size==3 ) {
				PdVector.angle(angle,vVertices);
				for(int l=0;l<3;l++)
					data[elem[i].m_data[l]] +=angle[l];
			}
		} // endfor i: triangles
		// drop info all vertices lying on the boundary
		for(int i=0; i<numE; i++) {
			int size = elem[i].m_data.length;
			for(int j=0; j<size; j++) {
				// Neighbour -1 at index j marks the side opposite corner j, which joins corners
				// j+1 and j+2. Both of these corners become boundary vertices and get curvature 0.
				if(eNei[i].m_data[j]==-1) {
					vert[elem[i].m_data[(j+1)%size]].clearTag(0); 
					vert[elem[i].m_data[(j+2)%size]].clearTag(0); 
				}
			}
		}
		
		double totalK = 0;
		// Set curvature 2*PI - angularsum
		for (int i=0; i<numV; i++) 
			if(vert[i].hasTag(0)) {
				// This is the angle defect, 2π minus the angle sum. For example, a flat interior
				// vertex with six 60° corners has a sum of 2π and so a defect of 0.
				data[i] = 2*Math.PI-data[i] ;
				totalK += data[i];
			}
			else 
				data[i]=0.;
		return totalK;
	}

	/**
	 * Estimates the Gaussian curvature at a given vertex of the element set.
	 * Therefore the method takes the entire umbrella of the given vertex with
	 * the element <code>elementInd</code> at its center, and computed the Gaussian
	 * curvature at this vertex using the angle defect method.
	 * @param psElements Element set for which the Gaussian curvature is computed.
	 * @param vertInd Index of vertex for which the curvature is to be computed.
	 * @param elementInd An element having a corner at <code>vertInd</code>. Use
	 * index -1 to let the method select an arbitrary elementfor this vertex.
	 * @return Gaussian curvature at the given vertex.
	 */
	public static double getGaussCurvature (PgElementSet psElements, int vertInd, int elementInd)
	{
		int i, numE;
		boolean closed;
		if (psElements == null)
			PsDebug.warning ("Missing element set.");
		else if (vertInd < 0 || vertInd >= psElements.getNumVertices())
			PsDebug.warning ("Vertex index out of range.");
		else {
			// An out-of-range element index is not an error here. It falls back to -1, which lets
			// the vertex star choose an element itself.
			if (elementInd < -1 || elementInd >= psElements.getNumElements())
				{PsDebug.message ("Element index out of range, using -1.");
				elementInd = -1;}
			PgVertexStar ring = new PgVertexStar();
			ring.makeVertexStar(psElements, vertInd, elementInd);
			closed = ring.isClosed();
			if (!closed) { // boundary vertex
				return 0;
			} else {
				// Sum all angles and subtract from 2pi
				numE = ring. getSize();
				double gSum = 0.0;
				for (i=0; i<numE; i++)
				{
					// find the angle at psElements.m_data[vertInd] spanned by
					// all link vertices m_link[i] m_link[i+1] with elements i i+1
					elementInd = ring.getElement().getEntry(i);
					int plen = psElements.getDimOfElement(elementInd);
					if (plen == 3) {											
						gSum += PdVector.angle(	psElements.getVertex(vertInd),
													psElements.getVertex(ring.getLink().getEntry(i)),
													psElements.getVertex(ring.getLink().getEntry((i+1)%ring.getSize())))
									*Math.PI/180.0;
					} 
					if(plen>3) { // triangulate
						PdVector[] fV = psElements.getElementVertices(elementInd);
						PiVector[] trianglation=jv.geom.PgUtil.triangulate(fV,plen);
						for(int m=0;m<plen-2;m++) {
							// Only the sub-triangles that contain the centre vertex add their
							// angle at that vertex, so each polygon adds its full corner once.
							int n = trianglation[m].getIndexOf(ring.getVertexLocInd().getEntry(i));
							if(n>=0) {
								gSum	+= PdVector.angle(fV[trianglation[m].m_data[n]],
											fV[trianglation[m].m_data[(n+1)%3]],
											fV[trianglation[m].m_data[(n+2)%3]])*Math.PI/180.0;
							}
						}
					}
				}
				gSum = 2*Math.PI - gSum;
				return gSum;
			}
		} // endif
		// A null set or an out-of-range vertex returns 0 after the warning, the same as a boundary
		// vertex.
		return 0;
	}



}
