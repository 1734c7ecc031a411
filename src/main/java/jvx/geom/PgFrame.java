package jvx.geom;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/** Support for a frame.
 */

public class PgFrame extends PsObject {
	public PdVector base;
	public PdVector e1;
	public PdVector e2;
	public PdVector e3;
	
	/** Construct a Frame.
	 * @param dim dimension of space in which frame lives
	 */
	public PgFrame(int dim) {
		// The base and the three vectors are allocated in init(), and only for this exact class;
		// dim is not used, so vectors always have size 3.
		if ( getClass() == PgFrame.class){
			init();
		}
	}
	
	/** Linear combination of two frames. The vectors e1, e2 and e3 of the result are normalized.
	 * @param w1 weight of first frame
	 * @param f1 first frame
	 * @param w2 weight of second frame
	 * @param f2 second frame
	 * @return true upon success, false else
	 */
	public boolean blend( double w1, PgFrame f1, double w2, PgFrame f2) {
		if( (f1 == null) || (f2 == null)) {
			PsDebug.warning("missing arg");
			return false;
		}
		// Weights below 1e-10 in magnitude are snapped to zero, so near-zero noise drops out of
		// the blend.
		if( Math.abs(w1) < 1.0E-10)
			w1 =0;
		if( Math.abs(w2) < 1.0E-10)
			w2 =0;
		base.blend( w1, f1.base, w2, f2.base);
		e1.blend( w1, f1.e1, w2, f2.e1);
		e2.blend( w1, f1.e2, w2, f2.e2);
		e3.blend( w1, f1.e3, w2, f2.e3);
		// The blended axes are normalized but not made orthogonal, so the result may not be an
		// orthonormal frame.
		e1.normalize();
		e2.normalize();
		e3.normalize();
		return true;
	}
	
	/**
	 * Parallel translates a input frame from startPoint to endPoint.
	 * The input frame is not modified.
	 */
	public void parallelTranslate(PgFrame inputFrame, PgFrame outputFrame, PdVector startPoint, PdVector endPoint) {

		PdVector vector1 = new PdVector(3);
	
		// Both base points are copies of startPoint:
		outputFrame.base.copy( startPoint);
		// The base of this frame is set as well, since this frame is used below as working storage
		// for the half rotation.
		base.copy( startPoint);
	
		double angle = PdVector.angle(inputFrame.e1, endPoint);
	
		// Angles are in degrees. When e1 is parallel or antiparallel to endPoint, the cross
		// product gives no axis, so the vectors are copied unchanged.
		if( Math.abs(angle) >= 179.999 || Math.abs(angle) <= 0.001) {
			outputFrame.copyVectors( inputFrame);
			copyVectors( inputFrame);
			return;
		} 
		angle *= Math.PI / 180.0;
		vector1.cross(inputFrame.e1, endPoint);
		vector1.normalize();
	
		// e1.cross(e2) = e3.
		// Compute the medial frame by rotating a by half of angle.
		PdMatrix matrix =  new PdMatrix(3);
		// If no rotation can be built, outputFrame keeps its old vectors and only its base has
		// been reset.
		if( !PuReflect.makeRotation(matrix, vector1, angle / 2)) {
			return;
		}
		outputFrame.leftMultMatrix( matrix, inputFrame);
		// This frame receives the input rotated twice by the half angle, which is the full
		// rotation.
		leftMultMatrix( matrix, outputFrame);
	
		// Stretch outputFrame by 1/cos(angle/2) along the third axis
		// of the basis {e1, vector1, vector1 x e1}.
		matrix = new PdMatrix( 3);
		PdMatrix matrix1 = new PdMatrix( 3);
		matrix.setIdentity();
		// Scaling by 1/cos(angle/2) stretches along the third basis axis. At 90 degrees the factor
		// is 1/cos(45 degrees), about 1.414.
		matrix.m_data[2][2] = 1.0 / Math.cos(angle / 2.0);
		// Transform from standard [x, y, z] to the basis above.
		matrix1.setRow( 0, outputFrame.e1);
		matrix1.setRow( 1, vector1);
		PdVector vector2 = new PdVector(3);
		vector2.cross(vector1, outputFrame.e1);
		matrix1.setRow( 2, vector2);
		// The matrix is built as B^T S B, where the rows of B are the basis {e1, vector1, vector1
		// x e1}. This assumes that basis is orthonormal.
		matrix.rightMult( matrix1);
		// Transform back E^3.
		matrix1.transpose();
		matrix.leftMult( matrix1);
		outputFrame.leftMultMatrix( matrix);
	}

	/**
	 * Same as parallelTranslate but without the stretch step, so vector lengths are kept.
	 */
	public void parallelTranslateConstantLength(PgFrame inputFrame, PgFrame outputFrame, PdVector startPoint, PdVector endPoint) {
		PdVector vector1;
	
		// Both base points are copies of startPoint:
		outputFrame.base.copy( startPoint);
		base.copy( startPoint);
	
		double angle = PdVector.angle(inputFrame.e1, endPoint);
	
		if( Math.abs(angle) >= 179.999 || Math.abs(angle) <= 0.001) {
			outputFrame.copyVectors( inputFrame);
			copyVectors( inputFrame);
			return;
		}
		else {
			angle *= Math.PI / 180.0;
			vector1 = new PdVector(3);
			vector1.cross(inputFrame.e1, endPoint);
			vector1.normalize();
		}
		// e1.cross(e2) = e3.
		// Compute the medial frame by rotating a by half of angle.
		PdMatrix matrix =  new PdMatrix(3);
		if( !PuReflect.makeRotation(matrix, vector1, angle / 2)) {
			return;
		}
		outputFrame.leftMultMatrix( matrix, inputFrame);
		leftMultMatrix( matrix, outputFrame);
	}

	public PdVector getBase() {
		return base;
	}
	public PdVector getE1() {
		return e1;
	}
	public PdVector getE2() {
		return e2;
	}
	public PdVector getE3() {
		return e3;
	}
	/** Adopt the data from source frame.
	 * @param source frame to be copied.
	 */
	public void copy( PgFrame source) {
		if( source == null) {
			PsDebug.warning("missing argument");
			return;
		}
		base.copy( source.base);
		e1.copy( source.e1);
		e2.copy( source.e2);
		e3.copy( source.e3);
	}
	

	/** Adopt the e1, e2, and e3 vectors from source frame.
	 * @param source frame to copied. The translational part 'base'
	 *	is left unchanged.
	 */
	public void copyVectors( PgFrame source) {
		if( source == null) {
			PsDebug.warning("missing argument");
			return;
		}
		e1.copy( source.e1);
		e2.copy( source.e2);
		e3.copy( source.e3);
	}
	
	/** Apply a rotation matrix to all the vectors 
	 * of the frames.
	 * @param matrix the rotation matrix
	 */
	public void leftMultMatrix( PdMatrix matrix) {
		if( matrix == null) {
			PsDebug.warning("missing arg");
			return;
		}
		e1.leftMultMatrix( matrix);
		e2.leftMultMatrix( matrix);
		e3.leftMultMatrix( matrix);
	}
	
	/** Rotate the vectors of the source frame and store them in the vectors 
	 * of this frame.
	 * @param matrix the rotation matrix
	 * @param source frame.
	 */
	public void leftMultMatrix( PdMatrix matrix, PgFrame source) {
		if( matrix == null || source == null) {
			PsDebug.warning("missing arg");
			return;
		}
		e1.leftMultMatrix( matrix, source.e1);
		e2.leftMultMatrix( matrix, source.e2);
		e3.leftMultMatrix( matrix, source.e3);
	}
	
	/** Reallocate size of array shrinking or enlarging the array. Keep as many elements
	 * as possible of the original array.
	 * @param array original array of frames.
	 * @param size requested size of array, may be zero to clear the array
	 * @param dim dimension passed to newly created frames.
	 *	dim is used in case of enlarging the array.
	 */
	public static PgFrame[] realloc( PgFrame[] array, int size, int dim) {
		// The same array is returned when its size already matches. Otherwise existing frames are
		// kept by reference, and new slots get fresh frames.
		if( array != null && array.length == size)
			return array;
		PgFrame[] reallocated = new PgFrame[ size];
		int lenOrig;
		if( array == null)
			lenOrig =0;
		else
			lenOrig = Math.min( array.length, size);
		for( int i=0; i<lenOrig; i++) {
			reallocated[ i] = array[ i];
		}
		for( int i=lenOrig; i<size; i++) {
			reallocated[ i] = new PgFrame( dim);
		}
		return reallocated;
	}
	
	/** Set vector e1 of the frame with another vector.
	 * @param e1 new vector e1
	 */
	public void setE1( PdVector e1) {
		if( e1 != null)
			this.e1.copy( e1);
	}
	/** Set vector e2 of the frame with another vector.
	 * @param e2 new vector e2
	 */
	public void setE2( PdVector e2) {
		if( e2 != null)
			this.e2.copy( e2);
	}
	/** Set vector e3 of the frame with another vector.
	 * @param e3 new vector e3
	 */
	public void setE3( PdVector e3) {
		if( e3 != null)
			this.e3.copy( e3);
	}
	/** Set vertex base of the frame with another vector.
	 * @param base new base vertex
	 */
	public void setBase( PdVector base) {
		if( base != null)
			this.base.copy( base);
	}

	public void init() {
		super.init();
		base = new PdVector(3);
		e1 = new PdVector(3);
		e2 = new PdVector(3);
		e3 = new PdVector(3);
	}
}
