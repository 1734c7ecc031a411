package jvx.geom;

import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

 /**
 * A PnPolygon offers additional methods dealing with polygons.
 */
public class PnPolygon {
	/**
	 * Compute curvature vectors for polygon.
	 * @param pg PgPolygon reference to polygon.
	 * @param vc PdVector[] vector for vertex curvatures.
	 * @return PdVector[] reference to vertex curvature vectors.
	 */
	public static PdVector[] computeCurvatureVectors(PgPolygon pg, PdVector vc[]){
		// Returns a curvature vector per vertex: the sum of the incoming and outgoing unit edge
		// directions scaled by 2/(l0+l1).
		if(pg == null) {
			PsDebug.warning("missing polygon");
			return null;
		}

		// Adjust sizes.
		int dim = pg.getDimOfVertices();
		int nv  = pg.getNumVertices();
		if(vc == null || vc.length < nv)
			vc = PdVector.realloc(vc, nv, dim);
	
		// Degenerated case (less than three vertices).
		if( nv < 3) {
			PdVector.setConstant(vc, 0.0);
			return vc;
		}

		// Estimate (discrete) curvature at vertex by change of
		// edge direction at each vertex.
		PdVector vs[] = pg.getVertices();
		PdVector v0 = new PdVector(dim);
		PdVector v1 = new PdVector(dim);
		int i1, i  = 0;
		int i2 = 2;
		double l0, l1;

		// Handle open and closed polygons differently.
		boolean isClosed = pg.isClosed();
		int ilow, iup;
		// A closed polygon starts with the edge from the last vertex to vertex 0; an open one
		// skips both end vertices and sets them to zero.
		if(isClosed) {
			ilow = 0;
			iup  = nv;
			i  = nv-1;
			i2 = 1;
		} else {
			ilow = 1;
			iup  = nv-1;
			vc[0].setConstant(0.0);
			vc[nv-1].setConstant(0.0);
		}
		v0.sub(vs[ilow], vs[i]);
		l0 = pg.getLengthOfEdge(i);
		// A near-zero edge would divide by zero, so computation stops and later vertices keep
		// their old values.
		if(l0 < 1e-10) {
			PsDebug.warning("degenerated edges");
			return vc;
		}
		for (i1=ilow; i1<iup; i1++) {
			v1.sub(vs[i1], vs[i2]);
			l1 = pg.getLengthOfEdge(i1);		
			if(l1 < 1e-10) {
				PsDebug.warning("degenerated edges");
				return vc;
			}
			// Sum of unit edge directions at the vertex.
			int c;
			for(c=0; c<dim; c++) {
				vc[i1].m_data[c] = 
					-v0.m_data[c]/l0 - v1.m_data[c]/l1;
				// The outgoing edge of this vertex becomes the incoming edge of the next, so each
				// edge is subtracted only once.
				v0.m_data[c] = -v1.m_data[c];
			}
			vc[i1].multScalar(2.0/(l0+l1));
			l0 = l1;
			i2++;
			// Wraps the next-vertex index, e.g. with nv 5 index 5 becomes 0.
			if(i2 >= nv)
				i2 %= nv;
		}
		return vc;
	}
	/**
	 * Transport of frame. For initialization use a unit frame @
	 * (base=(0,0,0), E1=(1,0,0), E2=(0,1,0), E3=(0,0,1)).
	 */
	private static void frameTranslate(
	PgFrame f0, PgFrame f1, PdVector base, PdVector e1) {
		double a;
		f1.setBase(base);
		a = PdVector.angle(f0.getE1(), e1);
		// Near 0 or 180 degrees the cross product has no usable axis, so the frame is copied
		// unrotated.
		if(Math.abs(a) < 179.999 && Math.abs(a) > 0.001) {
			// Degrees to radians.
			a *= 0.017453292519943295;
			PdVector e3 = new PdVector(3);
			e3.cross(f0.getE1(), e1);
			e3.normalize();
			PdMatrix mt = new PdMatrix(3);
			if(!PuReflect.makeRotation(mt, e3, a))
				return;
			f1.leftMultMatrix(mt, f0);
		} else {
			f1.copyVectors(f0);
		}
		// f0 is advanced to the new frame so consecutive calls chain the transport.
		f0.copy(f1);
	}

	/**
	 * Computes curvature for vertices in a polygon.
	 * The curvature is approximates at a vertex vj by
	 * \kappa(v_j) = \frac{2 \cdot length(b)}{l_1+l_2}
	 * with
	 * b = \frac{v_{j+1} - v_j}{norm(v_{j+1} - v_j)} + 
	 *     \frac{v_{j-1} - v_j}{norm(v_{j-1} - v_j)} 
	 * l1 = |(v_j - v_{j-1})
	 * l2 = |(v_{j+1} - v_j|
	 * @param pg polygon.
	 * @param k  optional vector to store curvatures. If null,
	 *           the vector is newly allocated.
	 * @param bUnit If true, unit intervals ares used for computing 
	 *        edge differences, i.e. Delta s0 = Delta s1 = 1.
	 * @return vector with vertex curvatures.
	 */
	public static PdVector computeCurvature(
		PgPolygon pg, PdVector k, boolean bUnit) {
		return computeCurvature(pg, null, k, bUnit);
	}

	/**
	 * Computes curvature for vertices in a polygon.
	 * The curvature is approximates at a vertex vj by
	 * \kappa(v_j) = \frac{2 \cdot length(b)}{l_1+l_2}
	 * with
	 * b = \frac{v_{j+1} - v_j}{norm(v_{j+1} - v_j)} + 
	 *     \frac{v_{j-1} - v_j}{norm(v_{j-1} - v_j)} 
	 * l1 = |(v_j - v_{j-1})
	 * l2 = |(v_{j+1} - v_j|
	 * @param pg polygon.
	 * @param es optional vector with edge lengths.
	 *           If null, edge lengths are computed.
	 * @param k  optional vector to store curvatures. If null,
	 *           the vector is newly allocated.
	 * @param bUnit If true, unit intervals ares used for computing 
	 *        edge differences, i.e. Delta s0 = Delta s1 = 1.
	 * @return vector with vertex curvatures.
	 */
	private static PdVector computeCurvature(
		PgPolygon pg, PdVector es, PdVector k, boolean bUnit) {

		if(pg == null) {
			PsDebug.warning("missing polygon");
			return null;
		}
		int nv  = pg.getNumVertices();
		if(k == null)
			k = new PdVector(nv);
		else if(k.getSize() < nv)
			k.setSize(nv);

		// Degenerated case (less than three vertices).
		if( nv < 3) {
			k.setConstant(0.0);
			return k;
		}

		// Check for compatibility of geometry.
		int dim = pg.getDimOfVertices();
		// Signed curvature in 2D needs vertex normals to choose the sign.
		if(dim == 2 && !pg.hasVertexNormals()) {
			PsDebug.warning("missing vertex normals");
			return null;
		}

		// Compute edge lengths if not already provided.
		if(es == null) {
			es = new PdVector(nv);
			computeEdgeLengths(pg, es);
		}
		PdVector[] ns = pg.getVertexNormals();

		PdVector vs[] = pg.getVertices();
		PdVector v0 = new PdVector(dim);
		PdVector v1 = new PdVector(dim);
		PdVector b  = new PdVector(dim);
		int i;
		int j;
		int j1;

		// Handle open and closed polygons differently.
		boolean isClosed = pg.isClosed();
		int ilow, iup;
		if(isClosed) {
			ilow = 0;
			iup  = nv;
		} else {
			k.m_data[0]  = 0.0;
			k.m_data[nv-1] = 0.0;
			ilow = 1;
			iup  = nv-1;
		}
		// i is the previous vertex, j1 the next; for a closed polygon i wraps to nv-1 at j=0.
		i = (ilow-1+nv)%nv;
		j1  = (ilow+1)%nv;
		double ds0;
		for (j=ilow; j<iup; j++) {

			if(es.m_data[j]<1e-10) {
				PsDebug.warning("degenerated edge after vertex "+j+". stopping.");
				return k;
			}
			if(es.m_data[i]<1e-10) {
				PsDebug.warning("degenerated edge after vertex "+i+". stopping.");
				return k;
			}
			v0.sub(vs[j], vs[i]);
			v1.sub(vs[j], vs[j1]);

			// Sum of unit edge directions at the vertex.
			v0.multScalar(1.0/es.m_data[i]);
			v1.multScalar(1.0/es.m_data[j]);
			b.add(v0, v1);

			// Edge (j-1) has length es[(j+nv-1)%nv], which equals es[i] here; with bUnit the
			// denominator is 2, two unit intervals.
			ds0 = bUnit ? 2. : es.m_data[(j+nv-1)%nv]+es.m_data[j];
			if(dim == 2) {
				k.m_data[j] = PdVector.dot(b, ns[j]);
				// The sign follows whether b points against the normal, giving +1 there and -1
				// otherwise.
				if(k.m_data[j]<0.0)
					k.m_data[j] = 1.0;
				else
					k.m_data[j] = -1.0;

				// Compute "curvature vector".
				// Signed length of "curvature vector" is curvature.
				k.m_data[j] *= 2.0*b.length()/ds0;
			} else {
				k.m_data[j] = 2.0 * b.length()/ds0;
			}

			j1++;
			if(j1 >= nv)
				j1 %= nv;
			i = j;
		}
		return k;
	}



	/**
	 * Computes curvature for vertices in a polygon with smoothing.
	 * The curvature is approximates at a vertex vj by \kappa(v_j) sum
	 * of curvatures approximates at vertex vj and all vertices within a 
	 * circle of radius rad around vj.
	 * @param pg polygon.
	 * @param k  optional vector to store curvatures. If null,
	 *           the vector is newly allocated.
	 * @param rad radius of circle for curvatures to be added.
	 * @return PdVector vector with vertex curvatues.
	 */
	public static PdVector computeCurvature(PgPolygon pg, PdVector k, double rad) {
		// Uses unit edge intervals, so the smoothed sum adds raw direction sums rather than
		// length-scaled ones.
		PdVector curv = computeCurvature(pg, k, true);
		if(curv == null)
			return null;
		int nv  = pg.getNumVertices();
		PdVector ks = new PdVector(nv);
		for (int i=0; i<nv; i++) {
			ks.m_data[i] += curv.m_data[i];
			double r = 0.0;
			int  j = i;
			// Walks forward adding curvatures of vertices whose arc distance stays below rad; an
			// open polygon stops at the last vertex.
			while(r < rad) {
				if(j == nv-1) {
					if(!pg.isClosed())
						break;
				}
				r += pg.getLengthOfEdge(j);
				j++;
				if(j >= nv)
					j %= nv;
				if(r < rad)
					ks.m_data[i] += curv.m_data[j];
			}
			r = 0.0;
			j = i;
			// Same walk backward; the edge before vertex j has index j after the decrement.
			while(r < rad) {
				j--;
				if(j == -1) {
					if(!pg.isClosed())
						break;
					j = nv-1;
				}
				r += pg.getLengthOfEdge(j);
				if(r < rad)
					ks.m_data[i] += curv.m_data[j];
			}
		}
		return ks;
	}

	/**
	 * Computes edge lengths for polygon
	 * @param pg polygon.
	 * @param es vector with edge lengths.
	 */
	public static void computeEdgeLengths(PgPolygon pg, PdVector es) {

		if(pg == null) {
			PsDebug.warning("missing polygon");
			return;
		}
		if(es == null) {
			PsDebug.warning("es must not be null");
			return;
		}

		int ne  = pg.getNumEdges();
		if(es.getSize() < ne)
			es.setSize(ne);
		for (int i=0; i<ne; i++) {
			es.m_data[i] = pg.getLengthOfEdge(i);
		}
	}

	/**
	 * Compute Frenet frames for polygon.
	 * The Frenet frame is defined by
	 * e1 = v_{i+1} - v_i,
	 * e2 = n_i
	 * e3 = e1 x e2,
	 * where e1 is projected orthogonal to e2 and normalized,
	 * and v_i, n_i are the i-th vertex and vertex normal.
	 * @param pg PgPolygon polygon.
	 * @param f  PgFrame[] frames, may be a null frame.
	 * @return PgFrame[] computed frames.
	 */
	public static PgFrame[] computeFrenetFrame(PgPolygon pg, PgFrame[] f){
		int nv   = pg.getNumVertices();
		if(f == null || f.length < nv)
			f = PgFrame.realloc(f, nv, 3);
		pg.makeVertexNormals();

		// Compute Frenet frames.
		PdVector vs[] = pg.getVertices();
		int i;
		for (i=0; i<nv; i++) {
			f[i].getE2().copy(pg.getVertexNormal(i));
			// The last vertex has no following edge, so it reuses the direction of the last edge.
			if(i==(nv)-1)
				f[i].getE1().sub(vs[nv-1], vs[nv-2]);
			else
				f[i].getE1().sub(vs[i+1], vs[i]);
			// Project e1 onto the plane orthogonal to e2.
			f[i].getE1().blendBase(
				f[i].getE1(), -PdVector.dot(f[i].getE1(), f[i].getE2()),
				f[i].getE2());
			f[i].getE1().normalize();
			f[i].getE3().cross(f[i].getE1(), f[i].getE2());
		}
		return f;
	}

	/**
	 * Compute a Frenet frame for in 3D embedded polygon and
	 * add computed vectors as vector fields to the polygon.
	 * @param pg PgPolygon polygon.
	 */
	public static void computeFrenetFrame(PgPolygon pg) {
		int nd = pg.getDimOfVertices();
		if(nd != 3) {
			PsDebug.warning("wrong polygon dimension != 3");
			return;
		}
		int nv = pg.getNumVertices();
		if(nv < 3) {
			PsDebug.warning("too few vertices < 3");
			return;
		}
		PgVectorField vf0 = new PgVectorField(nd);
		PgVectorField vf1 = new PgVectorField(nd);
		PgVectorField vf2 = new PgVectorField(nd);
		vf0.setGeometry(pg);
		vf1.setGeometry(pg);
		vf2.setGeometry(pg);
		vf0.setName("frenet tangent");
		vf1.setName("frenet normal1");
		vf2.setName("frenet normal2");

		PgFrame f[] = computeFrenetFrame(pg, null);
		for (int i=0; i<nv; i++) {
			vf0.setVector(i, f[i].getE1());
			vf1.setVector(i, f[i].getE2());
			vf2.setVector(i, f[i].getE3());
		}
		pg.addVectorField(vf0);
		pg.addVectorField(vf1);
		pg.addVectorField(vf2);
	}
	/**
	 * Reverse orientation of a polygon.
	 * Note: this methods does not change the sign of vertex normals.
	 * To revertse orienation keeping the normals oriented independent of polygon
	 * orientation use makeVertexNormals().
	 */
	public static void reverse( PgPolygon pg) {
		int nv    = pg.getNumVertices();
		int halve = nv/2;

		int nd = pg.getDimOfVertices();
		PdVector dummy = new PdVector( nd);
		// Swaps vertex k with its mirror; with odd nv the middle vertex stays in place.
		for (int k=0; k<halve; k++) {
			dummy.copy( pg.getVertex( k));
			pg.setVertex( k, pg.getVertex( nv-k-1));
			pg.setVertex( nv-k-1, dummy);
		}
	}

	/**
	 * Create parallel frame for polygon.
	 * Computes a parallel frame field for a 3D polygon by
	 * rotation minimizing the twist.
	 * The polygon needs not be planar.
	 * @param pg PgPolygon polygon.
	 * @param f  optional PgFrame[] frames. May be null.
	 *           If not null, must have size at least as large as number
	 *           of points.
	 * @return PgFrame[] computed frames.
	 */
	public static PgFrame[] computeParallelFrame(PgPolygon pg, PgFrame[] f) {

		if(pg == null) {
			PsDebug.warning("missing polygon");
			return null;
		}
		int np = pg.getNumVertices();
		boolean isClosed = pg.isClosed();
		if(f == null || f.length < np)
			f = PgFrame.realloc(f, np, 3);
		PdVector p[] = pg.getVertices();
		PdVector t = new PdVector(3);
		PdVector t2 = new PdVector(3);
		PgFrame  fs = new PgFrame(3);

		// Setup initial frame (fs).
		fs.setBase(p[0]);
		// Needs at least two vertices; a zero first edge only prints a message and continues.
		t.sub(p[1], p[0]);
		if(!t.normalize())
			System.err.println("degenerate 1");
		if(!isClosed)
			fs.setE1(t);
		else {
			// Align first normal to previous edge.
			t2.sub(p[0], p[np-1]);
			t2.normalize();
			t2.add(t);
			t2.normalize();
			fs.setE1(t2);
		}
		t2.normalToVector(fs.getE1());
		fs.setE2(t2);
		t2.cross(fs.getE1(), fs.getE2());
		fs.setE3(t2);
		f[0].copyVectors(fs);

		// Transport frame along polygon.
		for(int i=1; i<np; i++) {
			// The last vertex of an open polygon has no next edge, so its tangent is the last edge
			// direction.
			if( !isClosed && i >= np-1)
				t2.copy( t);
			else {
				t2.copy( t);
				t.sub( p[(i+1)%np], p[i]);
				t.normalize();
				t2.add( t);
				t2.normalize();
			}
			frameTranslate( fs, f[i], p[i], t2);
		}

		// Transports the frame once more around the closure to measure the leftover twist between
		// start and end.
		if(pg.isClosed()) {
			PgFrame f0 = new PgFrame(3);
			frameTranslate( fs, f[0], p[0], f[0].getE1());
			frameTranslate( fs, f0  , p[1], f[1].getE1());
			double a = PdVector.angle( f0.getE2(), f[1].getE2());

			// Distribute the remaining twist along the polygon.
			if(Math.abs(a) > 0.01) {
				// Spreads the negated twist evenly in radians, vertex i%np rotated by a growing
				// multiple of a/np about its tangent.
				double     step  = a*-0.017453292519943295/np;
				a = step;
				PdMatrix mat = new PdMatrix(3);
				for (int i=2; i<np+1; i++) {
					PuReflect.makeRotation( mat, f[i%np].getE1(), a);
					f[i%np].leftMultMatrix( mat);
					a += step;
				}
			}
		}

		return f;
	}

	/**
	 * Computes a vector field normal to the polygon
	 * @param pg polygon with added vector field.
	 */
	public static void computeParallelFrame(PgPolygon pg) {

		// Create a frame at each vertex for 3D case.
		int nd = pg.getDimOfVertices();
		if(nd != 3) {
			PsDebug.warning("wrong polygon dimension != 3");
			return;
		}
		int nv = pg.getNumVertices();
		if(nv < 3) {
			PsDebug.warning("too few vertices < 3");
			return;
		}
		PgFrame f[] = computeParallelFrame(pg, null);
		PgVectorField vf0 = new PgVectorField(nd);
		PgVectorField vf1 = new PgVectorField(nd);
		vf0.setGeometry(pg);
		vf1.setGeometry(pg);
		vf0.setName("parallel normal1");
		vf1.setName("parallel normal2");
		for(int i=0; i<f.length; i++) {
			vf0.setVector(i, f[i].getE2());
			vf1.setVector(i, f[i].getE3());
		}
		pg.addVectorField(vf0);
		pg.addVectorField(vf1);
	}

	/**
	 * Identifies vertices of a polygon within tolerance 1e-10.
	 * and removes duplicate vertices.
	 * @param pg polygon.
	 */
	public static void identifyVertices(PgPolygon pg) {
		identifyVertices(pg, 1e-10);
	}

	/**
	 * Identifies vertices of a polygon within given tolerance.
	 * and removes duplicate vertices.
	 * @param pg polygon.
	 * @param tol tolerance for vertex closing.
	 */
	public static void identifyVertices(PgPolygon pg, double tol) {
		int nv = pg.getNumVertices();
		PdVector vs[] = pg.getVertices();
		for(int i=0; i<nv; i++) {
			// Marks vertex i if it coincides with its successor; the last vertex is compared with
			// vertex 0.
			if(PdVector.dist(vs[(i+1)%nv], vs[i]) < tol)
				vs[i].setTag(2);
		}
		// A last vertex equal to the first means the polygon was meant to be closed.
		if(vs[nv-1].hasTag(2))
			pg.setClosed(true);
		pg.removeMarkedVertices();
	}
}
