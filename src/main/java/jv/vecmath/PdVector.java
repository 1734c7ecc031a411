package jv.vecmath;

import jv.object.PsDebug;

/**
 * Storage and operations for a vector with arbitrary number of doubles.
 */

public class PdVector extends P_Vector implements Cloneable {

	/** Entries of vector. */
	public double m_data[];
	/**
	 * Transform a point using a given affine map M = (A|t), i.e. set this vector
	 * to (A(v) + t). Intended for points.
	 * @param map affine map providing transformation.
	 * @param v vector to be transformed.
	 * @param translation if false only A(v) is calculated.
	 */
	public void leftMultAffin(PdMatrix map, PdVector v, boolean translation) {
		if(v == null || map == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// The result is accumulated in place entry by entry, so v aliased to this would be read
		// after being overwritten.
		if(this == v) {
			PsDebug.warning("this must be different from argument");
			return;
		}
		// Sizes come from this vector (m rows) and v (n columns); the map needs at least m rows
		// and exactly n+1 columns, the last column being the translation t.
		int m = m_data.length;
		int n = v.getSize();
		if(map.m_iSize<m || map.m_jSize-1 != n) {
			PsDebug.warning("argument matrix has incompatible sizes");
			return;
		}

		// First add translation
		if(translation)
			for(int i=0; i<m; i++)
				m_data[i]	= map.m_data[i][n];
		else
			setConstant(0);
		
		// perform multiplication with the linear part of the map
		for(int i=0; i<m; i++)
			for(int j=0; j<n; j++)
				m_data[i]	+= map.m_data[i][j] * v.m_data[j];
	}

	/**
	 * Compute Euclidean distance between this vector and w.
	 * @param w
	 * @return Euclidean distance
	 */
	public double dist(PdVector w) {
		// Assumes w has at least as many entries as this vector; there is no null or size check,
		// unlike the static sqrDist.
		double sqSum= 0, tmp;
		for(int i=0; i<m_data.length; i++) {
			tmp = m_data[i]-w.m_data[i];
			sqSum  += tmp*tmp;
		}
		return Math.sqrt(sqSum);
	}
	
	/**
	 * Compute Euclidean distance between vector v and w.
	 * @param v, w
	 * @return Euclidean distance
	 */
	public static double dist(PdVector v, PdVector w) {
		return Math.sqrt(sqrDist(v, w));
	}
	
	/**
     * Creates a vector that is normal to the given vector and normalized.
	 * Use normalToVector(...) with existing vector for greater efficiency.
     * @see normalToVector.
     * @param v vector.
     */
	public static PdVector normalToVectorNew(PdVector v) {
		if(v == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector result= new PdVector(v.getSize());
		result.normalToVector(v);
		return result;
	}

	/**
	 * Replicates this vector. All instance variables implemented in Java are
	 * cloned, i.e. the new vector is a new object containing the same elements
	 * as the current one.
	 * 
	 * @return Replication of this vector.
	 */
	public Object clone() {
		PdVector result= null;
		try {
			result= (PdVector)super.clone();
		} catch(CloneNotSupportedException e) {}
		if(result == null)
			return null;
		if(this.m_data != null)
			result.m_data= (double[])m_data.clone();
		return result;
	}
    
    /** 
     * Return index of the smallest entry not smaller than the input value
     * in a vector whose entries are ordered ascending. Basically implements
     * an interval search using Bisection. 
     * Return -1 if given value is below the smallest of the known values,
     * and the last index if given value is above the largest value.
     * @param value value to search for
     * @return index of the smallest entry not smaller than the input value
     */
    public int indexOfValueInOrdering(double value) {
		// Needs the entries sorted ascending. The result is -1 below the first entry and size-1
		// above the last. Example: for (1,3,5), value 3 gives 1, value 4 gives 2 and value 0 gives
		// -1.
		int result	= -1;
		int size	= m_data.length;
		// check that value is at all inside list
		if(size == 0 || value < m_data[0])
    		return result;
    	if( value > m_data[size-1] )
    		return size-1;
		// bisection interval search
    	int left	= 0;
		int right	= size - 1;
		// Invariant: m_data[left] < value <= m_data[right], except that m_data[left] may equal
		// value when left is 0. The loop stops once the two indices are adjacent.
		while (right-left > 1) {
			// Written as left + (right-left)/2 so the midpoint cannot overflow int for large
			// indices.
			int ih	= left + (right-left)/2;
			if(value > m_data[ih])
				left = ih;
			else
				right	= ih;
		}
		result		= right;
		// Only left = 0 can hold a value >= the search value, which happens when value equals the
		// first entry; then index 0 is returned in place of 1.
		if(m_data[left] >= value)	// in case search value is lowest entry in range
			result	= left;
    	return result;
	}

	/**
	 * Compute square of Euclidean distance between vector v and w.
	 * @param v, w
	 * @return squared Euclidean distance
	 */
	public static double sqrDist(PdVector v, PdVector w) {
		// On null or mismatched size this returns 0, which callers cannot tell apart from two
		// equal vectors.
		if(v == null || w == null){
			PsDebug.warning("missing argument");
			return 0;
		}
		if(v.m_data.length != w.m_data.length) {
			PsDebug.warning("vectors have incompatible size");
			return 0;
		}
		double sqSum= 0, tmp;
		for(int i=0; i<v.m_data.length; i++) {
			tmp = v.m_data[i]-w.m_data[i];
			sqSum  += tmp*tmp;
		}
		return sqSum;
	}

	/**
	 * Compute square of Euclidean distance between this vector and w.
	 * @param w
	 * @return squared Euclidean distance
	 */
	public double sqrDist(PdVector w) {
		double sqSum= 0, tmp;
		for(int i=0; i<m_data.length; i++) {
			tmp = m_data[i]-w.m_data[i];
			sqSum  += tmp*tmp;
		}
		return sqSum;
	}

	/**
	 * Compute sum of all vector values.
	 * @return sum of vector values.
	 */
	public double sum() {
		double sum	= 0;
		int i;
		int m	= getSize();
		for(i=0; i<m; i++) {
			sum	+= m_data[i];
		}
		return sum;
	}

	/**
	 * Calculates normal to vector 'w' and returns this vector. If any vector
	 * which is different from 'w' and normal to 'w' can be accepted, it is
	 * recommended to use orthonormalize() applied to a vector with all
	 * components equal to 1, but one equal to zero.
	 * <p>
	 * Intended for vectors of dimension 2 or 3, may also work in higher
	 * dimension as long as one component is zero.
	 * <p>
	 * @see orthonormalize
	 * @param w vector to which this vector becomes normal to.
	 */
	public void normalToVector(PdVector w) {
		if(w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// A w that is not unit length is normalized in place, so the caller's argument changes as
		// a side effect.
		if(Math.abs(w.sqrLength() - 1) > 1e-10) {
			PsDebug.warning("vector not normalized");
			w.normalize();
		}
		int m= w.getSize();
		setSize(m);

		// Starts from all ones with a zero at w's largest component, so this vector is not
		// parallel to w before it is orthonormalized. In 3d with w=(0,0,1) this gives (1,1,0),
		// which orthonormalizes to (1,1,0)/sqrt(2).
		setConstant(1);
		m_data[w.indexOfAbsMax()]= 0;

		// Compute normal.
		orthonormalize(w);
	}

	/**
	 * Remove successive duplicate entries.
	 */
	public void removeSuccessiveDuplicates() {
		// Compacts in place: front is the write index and back the read index. The first entry is
		// always kept, and an empty vector stays empty.
		int m= getSize();
		int front= Math.min(m, 1);
		for(int back= 1; back<m; back++) {
			// Only adjacent equal values collapse. Example: (1,1,2,1) becomes (1,2,1).
			if(m_data[back] != m_data[back-1]) {
				m_data[front++]= m_data[back];
			}
		}
		setSize(front);
	}

	/**
	 * Add entry at end of vector.
	 * @param v value to be appended
	 * @return total number of entries in vector.
	 */
	public int addEntry(double v) {
		// setSize returns the new size, so m-1 is the index of the appended slot.
		int m = setSize(getSize() + 1);
		m_data[m-1] = v;
		return m;
	}

	/**
	 * Adapt size of a PdVector array to given size.
	 * If possible the existing array is reused.
	 * 
	 * Usage:<br>
	 *    PdVector[] v= null;<br>
	 *    v= PdVector.realloc(v, 5);<br>
	 * @param v PdVector vector to be resized
	 * @param size wanted size of the vector
	 * @return new vector
	 */
	public static PdVector[] realloc(PdVector[] v, int size) {
		PdVector[] newArray= null;
		// When the length already matches, the same array is returned and only null entries are
		// filled with empty vectors.
		if(v != null && v.length == size) {
			for(int i= 0; i<v.length; i++){
				if(v[i] == null) {
					v[i]= new PdVector(0);
				}
			}
			return v;
		} else {
			// Existing vector objects are moved over by reference, not copied. New slots get empty
			// vectors, and entries beyond size are dropped.
			newArray= new PdVector[size];
			int min = 0;
			if(v != null) {	
				min= Math.min(v.length, size);
				System.arraycopy(v, 0, newArray, 0, min);
				for(int i= 0; i<min; i++){
					if(newArray[i] == null) {
						newArray[i]= new PdVector(0);
					}
				}
			}
			for(int i=min; i<size; i++) {
				newArray[i]= new PdVector(0);
			}
		}
		return newArray;
	}

	/**
	 * Allocate a mSize x nSize array of PdVector vectors, each of size vSize.
	 * @param mSize number of rows of the array
	 * @param nSize number of columns of the array
	 * @param vSize size of each vector
	 * @return new array of vectors
	 */
	public static PdVector[][] alloc(int mSize, int nSize, int vSize) {
		PdVector[][] v= new PdVector[mSize][nSize];
		
		for(int m=0; m< mSize; m++)
			for(int n=0; n< nSize; n++)
				v[m][n]	= new PdVector(vSize);

		return v;
	}

	/**
	 * Adapt size of a PdVector array to given size.
	 * If possible the existing array is reused.
	 * If an entry of the old vector was null it is created. If an entry
	 * of the old vector had a size different from vSize this size is
	 * changed.
	 * 
	 * Usage:<br>
	 *    PdVector[] v= null;<br>
	 *    v= PdVector.realloc(v, 5, 3);<br>
	 * @param v PdVector vector to be resized
	 * @param nSize wanted size of the vector
	 * @param vSize wanted size of each PdVector entry
	 * @return new vector
	 */
	public static PdVector[] realloc(PdVector[] v, int nSize, int vSize) {
		PdVector newArray[]	= null;
		// Same reuse rule as the two-argument realloc, but every entry is also resized to vSize.
		if(v != null && v.length == nSize) {
			for(int i= 0; i<v.length; i++)
				if(v[i] == null)
					v[i]= new PdVector(vSize);

				else if(v[i].m_data == null || v[i].m_data.length != vSize)
					v[i].setSize(vSize);

	    	return v;

		} else {
			newArray= new PdVector[nSize];
			int min		= 0;

			if(v != null) {	
				min	= Math.min(v.length, nSize);
				// Keeps the first min references. Any slot past the old length gets a fresh vector
				// of size vSize.
				System.arraycopy(v, 0, newArray, 0, min);

				for(int i= 0; i<min; i++)
					if(newArray[i] == null)
						newArray[i]= new PdVector(vSize);

					else if(newArray[i].m_data == null || newArray[i].m_data.length != vSize)
							newArray[i].setSize(vSize);
			}

			for(int i=min; i<nSize; i++)
				newArray[i]= new PdVector(vSize);
		}
		return newArray;
	}

	/**
	 * Calculate orientation of simplex in parameter space.
	 * @param v array of vectors with all vectors joined to the same end point.
	 * @return orientation
	 */
	public static double getOrientation(PdVector[] v) {
		return det(v);
	}

	/**
	 * Compute cross product of v with w and store it in this vector.
	 * Vectors of dimension two are treated as having a zero third component.
	 * @param v, w
	 * @return true if the cross product could be computed.
	 */
	public boolean cross(PdVector v, PdVector w) {
		if(v == null || w == null){
			PsDebug.warning("missing argument");
			return false;
		}
		
		// Check if the this array has exactly three entries.
		if(m_data.length != 3) {
			return false;
		}

		int vSize	= v.getSize();
		int wSize	= w.getSize();
		double x    = 0.0, y    = 0.0, z    = 0.0;

	    // Two-dimensional arguments count as having a zero third component. Example: v=(1,0),
	    // w=(0,1) gives (0,0,1).
	    if(vSize == 3 && wSize == 3) {
	    			x	=  v.m_data[1]*w.m_data[2] - v.m_data[2]*w.m_data[1];
	    			y	= -v.m_data[0]*w.m_data[2] + v.m_data[2]*w.m_data[0];
	    			z	=  v.m_data[0]*w.m_data[1] - v.m_data[1]*w.m_data[0];

	    } else
	    if(vSize == 2 && wSize == 3) {
	    			// Cross product with v[2]=0, which drops the terms that contain it.
	    			x	=  v.m_data[1]*w.m_data[2];
	    			y	= -v.m_data[0]*w.m_data[2];
	    			z	=  v.m_data[0]*w.m_data[1] - v.m_data[1]*w.m_data[0];

	    } else
	    if(vSize == 3 && wSize == 2) {
	    			// Cross product with w[2]=0.
	    			x    = -v.m_data[2]*w.m_data[1];
	    			y    =  v.m_data[2]*w.m_data[0];
	    			z    =  v.m_data[0]*w.m_data[1] - v.m_data[1]*w.m_data[0];

		} else
	    if(vSize == 2 && wSize == 2) {
	    			// Both arguments lie in the xy-plane, so only z is nonzero.
	    			z    =  v.m_data[0]*w.m_data[1] - v.m_data[1]*w.m_data[0];

		} else {
	        PsDebug.warning("wrong dimension of arguments: vSize = "+vSize+" wSize = "+wSize, this);
	        return false;
	    }

		// Written at the end so that this may alias v or w without corrupting the inputs halfway
		// through.
		m_data[0]= x;
		m_data[1]= y;
		m_data[2]= z;

		return true;
	}

	/**
	 * Compute scalar product of v with w of equal size.
	 * @param v, w
	 * @return result.
	 */
	public static double dot(PdVector v, PdVector w) {
		if(v == null || w == null) {
			PsDebug.warning("missing argument");
			return 0.0;
		}
		int size = v.m_data.length;
		if(size != w.m_data.length) {
			PsDebug.warning("vectors have different dimension");
			return 0.0;
		}
		double result= 0.0;
		for(int i = 0; i < size; i++) {
			result += v.m_data[i] * w.m_data[i];
		}
		return result;
	}

	/**
	 * Calculate scalar product of vectors (v-u) and (w-u).
	 * @param u base point.
	 * @param v direction 1.
	 * @param w direction 2.
	 * @return result.
	 */
	public static double dot(PdVector u, PdVector v, PdVector w) {
		if(u == null || v == null || w == null) {
			PsDebug.warning("missing argument");
			return 0.0;
		}
		int size = u.m_data.length;
		if(size != v.m_data.length || size != w.m_data.length) {
			PsDebug.warning("vectors have incompatible size");
			return 0.0;
		}
		double result= 0.0;
		for(int i = 0; i < size; i++) {
			result += (v.m_data[i] - u.m_data[i]) * (w.m_data[i] - u.m_data[i]);
		}
		return result;
	}

	/**
	 * Scalar product of this vector with vector v of equal size.
	 * @param v
	 */
	public double dot(PdVector v) {
		if(v == null) {
			PsDebug.warning("missing argument");
			return 0.0;
		}
		// A size mismatch is only warned about; the loop still runs over this vector's length and
		// fails if v is shorter.
		int m = m_data.length;
		if(m != v.m_data.length) {
			PsDebug.warning("different size of this and argument");
		}
		double sum = 0.0;
		for(int i = 0; i < m; i++)
			sum += m_data[i]*v.m_data[i];
		return sum;
	}

	/**
	 * Calculate the determinant of the square matrix whose rows are given
	 * by the leading entries of the vectors in the array.
	 * @param v array of vectors, each of size at least the array length.
	 * @return determinant.
	 */
	public static double det(PdVector[] v) {
		if(v == null || v.length == 0) {
			PsDebug.warning("missing argument vector array");
			return 0;
		}

		int  m		= v.length;

		// Row i of the m x m matrix holds the first m entries of v[i]; any further entries are
		// ignored.
		PdMatrix A	= new PdMatrix(m);

		for(int i= 0; i<m; i++) {
			if(v[i] == null || v[i].getSize() < m) {
				PsDebug.warning("missing or invalid vector v["+i+"]");
				return 0;
			}

			for(int j= 0; j<m; j++)
				A.m_data[i][j]= v[i].m_data[j];

		}
		return A.det();
	}

	/**
	 * Calculate the determinant of three vectors in R3, i.e. the triple
	 * product (v0 x v1) * v2.
	 * <p>
	 * All vectors must have dimension three.
	 * <p>
	 * @param v0, v1, v2 three vector in R3.
	 * @return signed volume.
	 */
	public static double det(PdVector v0, PdVector v1, PdVector v2) {
		if(v0 == null || v1 == null || v2 == null) {
			PsDebug.warning("missing argument vector");
			return 0;
		}
		if(v0.m_data.length != 3 || v1.m_data.length != 3 || v2.m_data.length != 3) {
			PsDebug.warning("all vectors must have dimesion==3.");
			return 0;
		}
		
		// Expands (v0 x v1) . v2 with the same component formulas as cross().
		return	(v0.m_data[1]*v1.m_data[2] - v0.m_data[2]*v1.m_data[1])*v2.m_data[0]
			   +(-v0.m_data[0]*v1.m_data[2] + v0.m_data[2]*v1.m_data[0])*v2.m_data[1]
			   +(v0.m_data[0]*v1.m_data[1] - v0.m_data[1]*v1.m_data[0])*v2.m_data[2];
	}

	/**
	 * Add given constant value to all entries of this vector.
	 * @param v constant to be added.
	 */
	public void add(double v) {
		if(m_data == null || m_data.length == 0)
			return;

		for(int i = 0; i < m_data.length; i++)
			m_data[i]		+= v;
	}

	/**
	 * Add w onto this vector, i.e. set this to (this+w ).
	 * @param w
	 */
	public void add(PdVector w) {
		if(w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// An empty vector takes w's size first, so adding into a fresh PdVector() works.
		if(m_data == null || m_data.length == 0)
			setSize(w.m_data.length);
		int m= m_data.length;
		if(m != w.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i = 0; i < m; i++)
			m_data[i] += w.m_data[i];
	}

	/**
	 * Add this vector with w, i.e. set this to (this) +scale*(w).
	 * @param scale for w.
	 * @param w vector added.
	 */
	public void add(double scale, PdVector w) {
		if(w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(w.m_data.length);
		int m= m_data.length;
		if(m != w.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i = 0; i < m; i++)
			m_data[i] += scale*w.m_data[i];
	}

	/**
	 * Add vector u with w, i.e. set this to (w+u).
	 * @param u,w vector to be added.
	 */
	public void add(PdVector u, PdVector w) {
		if(w == null || u == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// Only u's size is checked; w must be at least as long as u.
		if(m_data == null || m_data.length == 0)
			setSize(u.m_data.length);
		int m= m_data.length;
		if(m != u.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i = 0; i < m; i++)
			m_data[i] = u.m_data[i] + w.m_data[i];
	}

	/**
	 * Calculate variance of vector values.
	 */
	public double variance() {
		// Population variance: it divides by len, not len-1. Example: (1,3) gives mean 2 and
		// variance 1.
		int i, len= getSize();

		if(len == 0)
			return 0;

		double var= 0.;
		double avg= average();
		for(i= 0; i < len; i++) {
			var += PuMath.sqr(m_data[i] - avg);
		}
		return var / len;
	}

	/**
	 * Calculate scalar product of vector v0 and vector (v1-v2).
	 * @param v0 , v1, v2.
	 * @return result.
	 */
	public static double dotDir(PdVector v0, PdVector v1, PdVector v2) {
		if(v0 == null || v2 == null || v1 == null) {
			PsDebug.warning("missing argument");
			return 0.0;
		}
		int size = v0.m_data.length;
		if(size != v2.m_data.length || size != v1.m_data.length) {
			PsDebug.warning("vectors have incompatible size");
			return 0.0;
		}
		double result= 0.0;
		for(int i = 0; i < size; i++) {
			result += (v0.m_data[i] * (v1.m_data[i] - v2.m_data[i]));
		}
		return result;
	}

	/**
	 * Set this vector to the 'num' entries of the parameter vector
	 * starting at 'ind'.
	 * @param v vector to get the values from.
	 * @param ind starting index in the parameter vector.
	 * @param num number of indices set.
	 */
	public void set(PdVector v, int ind, int num) {
		if(v == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// ind+num beyond v's size is only warned about; this vector stays unchanged.
		if(v.getSize() < ind+num)
			PsDebug.warning("argument array too small.");
		else {
			// Resizes to exactly num entries, so any old entries past num are dropped.
			if(m_data == null || m_data.length != num)
				setSize(num);

			for(int i= 0; i<num; i++)
				m_data[i]	= v.m_data[ind+i];

		}
	}

	/**
	 * Set this vector to the 'num' entries of the parameter array
	 * starting at 'ind'.
	 * @param v array to get the values from.
	 * @param ind starting index in the parameter array.
	 * @param num number of indices set.
	 */
	public void set(double v[], int ind, int num) {
		if(v == null || v.length < ind+num) {
			PsDebug.warning("argument array too small.");
			return;
		}
		if(m_data == null || m_data.length != num)
			setSize(num);

		for(int i= 0; i<num; i++)
			m_data[i]	= v[ind+i];
	}

	/**
	 * Set this vector to the first num entries of parameter array.
	 * @param v array to get the values from.
	 */
	public void set(double v[], int num) {
		set(v, 0, num);
	}

	/**
	 * Set this vector to parameter array totally.
	 * @param v array to get the values from.
	 */
	public void set(double v[]) {
		if(v == null) {
			PsDebug.warning("missing argument array.");
			return;
		}
		set(v, 0, v.length);
	}

	/**
	 * Construction of a vector with zero elements.
	 */
	public PdVector() {
		this(0);
	}

	/**
	 * Construction of a vector with n elements.
	 * @param n number of entries.
	 */
	public PdVector(int n) {
		// Entries start at zero, as Java always initializes new arrays.
		m_data = new double[n];
	}

	/**
	 * Construction of a vector with one element.
	 */
	public PdVector(double val) {
		this(1);
		m_data[0]= val;
	}

	/**
	 * Construction of a vector with two elements.
	 * This is convenient for many purposes like a typical x-y-coordinate in 2d.
	 */
	public PdVector(double val0, double val1) {
		this(2);
		m_data[0]= val0;
		m_data[1]= val1;
	}

	/**
	 * Construction of a vector with three elements.
	 * This is convenient for many purposes like a typical x-y-z-coordinate
	 * in 3d space.
	 * @param val0 first entry
	 * @param val1 second entry
	 * @param val2 third entry
	 */
	public PdVector(double val0, double val1, double val2) {
		this(3);
		m_data[0]= val0;
		m_data[1]= val1;
		m_data[2]= val2;
	}

	/**
	 * Construction of a vector with four elements.
	 * This is convenient for many purposes like a typical x-y-z-coodinate
	 * in homogeneous 3d space or maybe a quaternion.
	 * @param v0 first entry
	 * @param v1 second entry
	 * @param v2 third entry
	 * @param v3 four entry
	 */
	public PdVector(double v0, double v1, double v2, double v3) {
		this(4);
		m_data[0]= v0;
		m_data[1]= v1;
		m_data[2]= v2;
		m_data[3]= v3;
	}

	/**
	 * Construction of a vector with values of coordinates.
	 * @param cord vector pointed to.
	 */
	public PdVector(double[] cord) {
		this();
		set(cord);
	}

	/**
	 * Set this vector to the 'num' entries of the parameter array
	 * starting at 'ind'.
	 * @param v array to get the values from.
	 * @param ind starting index in the parameter array.
	 * @param num number of indices set.
	 */
	public void set(int v[], int ind, int num) {
		if(v == null || v.length < ind+num) {
			PsDebug.warning("argument array too small.");
			return;
		}
		if(m_data == null || m_data.length != num)
			setSize(num);

		for(int i= 0; i<num; i++)
			m_data[i]	= v[ind+i];
	}

	/**
	 * Set this vector to the first num entries of parameter array.
	 * @param v array to get the values from.
	 */
	public void set(int v[], int num) {
		set(v, 0, num);
	}

	/**
	 * Set this vector to parameter array totally.
	 * @param v array to get the values from.
	 */
	public void set(int v[]) {
		if(v == null) {
			PsDebug.warning("missing argument array.");
			return;
		}
		set(v, 0, v.length);
	}

	/**
	 * Set first coordinate to given value.
	 * @param val new value.
	 */
	public void set(double val) {
		// Grows only when too short; entries past the first are left alone.
		if(m_data == null || m_data.length < 1)
			setSize(1);

		m_data[0]= val;
	}

	/**
	 * Set first two coordinates to given values.
	 * @param val0 new x-value.
	 * @param val1 new y-value.
	 */
	public void set(double val0, double val1) {
		if(m_data == null || m_data.length < 2)
			setSize(2);

		m_data[0]= val0;
		m_data[1]= val1;
	}

	/**
	 * Set first three coordinates to given values.
	 * @param v0 new x-value.
	 * @param v1 new y-value.
	 * @param v2 new z-value.
	 */
	public void set(double v0, double v1, double v2) {
		if(m_data == null || m_data.length < 3)
			setSize(3);

		m_data[0]= v0;
		m_data[1]= v1;
		m_data[2]= v2;
	}

	/**
	 * Set first four coordinates to given values.
	 * @param v0 new x-value.
	 * @param v1 new y-value.
	 * @param v2 new z-value.
	 * @param v3 new w-value.
	 */
	public void set(double v0, double v1, double v2,	 double v3) {
		if(m_data == null || m_data.length < 4)
			setSize(4);

		m_data[0]= v0;
		m_data[1]= v1;
		m_data[2]= v2;
		m_data[3]= v3;
	}

	/**
	 * Sort the entries using a heapsort algorithm. If small array use simple bubble sort.
	 * Accepts a vector where the result is stored, which avoids creation of a temporary
	 * and keeps the order of this vector. The result vector is resized if needed.
	 */
	public	PdVector	sort(PdVector result) {
		double[]    data;
		int m= getSize();
		if(result == null)
			result	= new PdVector(m);

		else if(result.getSize() != m)
			result.setSize(m);
		
		data= result.m_data;

		// Below ten entries an in-place bubble sort on the copy is used. Larger inputs go through
		// heapsort, which fills a permutation index without reordering m_data.
		if(m < 10) {
			//	Use simple and fast method for small array
			for(int i = 0; i < m; i++) {
				data[i]	= m_data[i];
			}
			for(int i = m - 1; i > 0; i--)
				for(int j = 0; j < i; j++)
					if(data[j] > data[j + 1]) {
						double tmp	= data[j + 1];
						data[j + 1]	= data[j];
						data[j]		= tmp;
					}

		} else {
			//	Otherwise we need the index
			int[] index=new int[m];
	
			// Sort the array with a Heapsort algorithm.
			PuMath.heapsort(m, m_data, index);
	
			// index[i] is the position in m_data of the i-th smallest value.
			for(int i = 0; i < m; i++)
				data[i]	= m_data[index[i]];
		}
		return result;
	}

	/**
	 * Sort the entries of this vector using a heapsort algorithm. If small array
	 * use simple bubble sort.
	 * In difference to the sort using external result array this simply sorts the
	 * this array.
	 */
	public	void	sort() {
		double[]    data;
		int m= getSize();
		
		if(m < 10) {
			//	Use simple and fast method for small array
			for(int i = m - 1; i > 0; i--)
				for(int j = 0; j < i; j++)
					if(m_data[j] > m_data[j + 1]) {
						double tmp	= m_data[j + 1];
						m_data[j + 1]	= m_data[j];
						m_data[j]		= tmp;
					}

		} else {
			//	Otherwise we need the index
			data= (double[])m_data.clone();
			int[] index=new int[m];
	
			// Sort the array with a Heapsort algorithm.
			PuMath.heapsort(m, data, index);
	
			for(int i = 0; i < m; i++)
				m_data[i]	= data[index[i]];
		}
	}

	/**
	 * Set to orthogonal part of this vector wrt w, i.e. the projection
	 * along w is removed.
	 * @param w base vector for orthogonalization.
	 */
	public void orthogonalize(PdVector w) {
		if(w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// Removes only the component dot(this,w)*w; w is assumed to be unit length for this to be
		// an exact projection.
		orthogonalPart(this, w);
	}

	/**
	 * Set to orthogonal part of this vector wrt w, i.e. the projection
	 * along w is removed, and normalize.
	 * @param w base vector for orthogonalization and normalization.
	 */
	public void orthonormalize(PdVector w) {
		if(w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		orthogonalize(w);
		// If the orthogonal part is near zero, normalize sets this to (0,..,0,1).
		normalize();
	}

	/**
	 * Inverse stereographic projection.
	 * Maps a point of the plane onto the unit sphere. Only applied if this
	 * vector has dimension 3.
	 *
	 * @param x1; x2	coordinates in the plane
	 */
	public void invStereoProj(double x1, double x2) {
		if(m_data.length != 3)
			return;

		// Inverse stereographic projection from the north pole. Example: (0,0) maps to (0,0,1) and
		// (1,0) maps to (1,0,0).
		double	s	= 1. + x1*x1 + x2*x2;

		m_data[0]= 2. * x1 / s;
		m_data[1]= 2. * x2 / s;
		m_data[2]= (2. - s) / s;
	}

	/**
	 * Calculate the part of this vector orthogonal to the plane spanned by u,v,
	 * where u,v is interpreted as an orthonormal basis (ONB).
	 * @param u first basis vector
	 * @param v second basis vector
	 * @return new vector with the orthogonal part
	 */
	public PdVector orthogonalPartWrtONB(PdVector u, PdVector v) {
		if(u == null || v == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector position=new PdVector(m_data.length);
	
		//	Project to u and v
		double iCompU	= dot(this, u);
		double iCompV	= dot(this, v);
	
		for(int i=0; i<m_data.length; i++)
			position.m_data[i]	= m_data[i] - iCompU * u.m_data[i] - iCompV * v.m_data[i];
	
		return position;
	}

	/**
	 * Calculate the projection of this vector onto the plane spanned by u,v,
	 * where u,v is interpreted as an orthonormal basis (ONB).
	 * @param u first basis vector
	 * @param v second basis vector
	 * @return new vector with the projection
	 */
	public PdVector projectOntoONB(PdVector u, PdVector v) {
		if(u == null || v == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector position=new PdVector(m_data.length);
	
		//	Project to u and v
		double iCompU	= dot(this, u);
		double iCompV	= dot(this, v);
	
		for(int i=0; i<m_data.length; i++)
			position.m_data[i]	= iCompU * u.m_data[i] + iCompV * v.m_data[i];
	
		return position;
	}

	/**
	 * Return index of largest absolute entry.
	 * @return index of largest absolute value.
	 */
	public int indexOfAbsMax() {
		double v;

		int	ind		= -1;
		// Starts below any absolute value, so the first entry always wins. Returns -1 only for an
		// empty vector.
		double max	= -1.;
		for(int i= 0; i<m_data.length; i++) {
			v= Math.abs(m_data[i]);
			if(v > max) {
				max= v;
				ind= i;
			}
		}
		return ind;
	}

	/**
	 * Copy all entries of vectors in array to a double Array and return the array.
	 * @return copy of vectors.
	 */
	public static double[][] getEntries(PdVector[] v) {
		if(v == null)
			return null;
	
		int i, len = v.length;

		double[][] result= new double[len][];
		for(i= 0; i<len; i++)
			result[i]	= v[i].getEntries();

		return result;
	}

	/**
	 * Copy all entries to a double Array and return array.
	 * @return copy of entries.
	 */
	public double[] getEntries() {
		return (double[])m_data.clone();
	}

	/**
	 * Return average of vector values.
	 * @return average of vector values.
	 */
	public double average() {
		double sum	= sum();

		// A zero sum short-circuits, which also covers the empty vector and avoids division by
		// zero.
		if(sum == 0)
			return 0;

		return sum/getSize();
	}

	/**
	 * Returns value of entry index, or zero with a warning if out of range.
	 * @param index entry to return.
	 * @return double-precision value at the given index.
	 */
	public double getEntry(int index) {
		if(index < 0 || m_data.length <= index) {
			PsDebug.warning("index out of range, index="+index);
			return 0.;
		}

		return m_data[index];
	}

	/**
	 * Set array entry, enlarging the vector if needed.
	 * @param index index to be set.
	 * @param value new entry value.
	 */
	public void setEntry(int index, double value) {
  		if(index < 0) {
  			PsDebug.warning("index out of range, index="+index);
    		return;
  		}

  		// The vector grows to index+1 entries; entries added in between take whatever values
  		// setSize gives them.
  		if(m_data.length <= index)
    		setSize(index+1);

		m_data[index]	= value;
	}

	/**
	 * Set array entry, enlarging the vector if needed.
	 * @param index index to be set.
	 * @param value new entry value.
	 */
	public void setEntry(int index, int value) {
		setEntry(index, (double)value);
	}

	/**
	 * Return last entry of vector.
	 * @return last value in vector.
	 */
	public double getLastEntry() {
		if(m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return 0;
		}
		return m_data[m_data.length-1];
	}

	/**
	 * Set last entry of vector.
	 * @param value new entry value.
	 */
	public void setLastEntry(double value) {
		if(m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return;
		}
		m_data[m_data.length-1]= value;
	}

	/**
	 * Return index of largest entry.
	 * @return index of largest value.
	 */
	public int indexOfMax() {
		int ind		= -1;
		// NaN entries never compare greater, so an all-NaN vector returns -1.
		double max	= Double.NEGATIVE_INFINITY;
		for(int i= 0; i<m_data.length; i++)
			if(m_data[i] > max) {
				max	= m_data[i];
				ind	= i;
			}

		return ind;
	}

	/**
	 * Compute orthogonal part of this vector to w, i.e. subtract projection
	 * along w. The result may be stored in an existing object in order to
	 * avoid creation of new objects.<br>
	 * Usage: <br>
	 *   u = v.orthogonalPart(u, w);      -> no new object created but old reused.
	 * User must ensure that result array has the same size as this vector.
	 * If result array is null build new one.
	 * @param result result of orthogonalization.
	 * @param w base for projection.
	 * @return orthogonalization.
	 */
	public PdVector orthogonalPart(PdVector result, PdVector w)	{
		if(w == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		
		if(result == null)
			result	= new PdVector(getSize());

		// Sets result to this - (this.w) w, which is the orthogonal part only when w is unit
		// length.
		result.blendBase(this, -dot(this,w), w);
		return result;
	}

	/**
	 * Calculate the signed angles between successive edges of a closed polygon
	 * at its vertices. The sign of an angle changes whenever the turning
	 * direction of the polygon changes. If the total sum is negative, all
	 * angles are negated.
	 * @param angles  array for the returned values.
	 * @param vertex vertices along the boundary
	 * @param matrixSize  number of vertices used
	 * @return absolute value of the sum of angles
	 */
	public static double angleWithOrientation(double[] angles, PdVector[] vertex, int matrixSize) {
		if(angles == null	|| vertex == null) {
			PsDebug.warning("missing angle or vertex array.");
			return 0;
		}
		if(angles.length < matrixSize || vertex.length < matrixSize) {
			PsDebug.warning("angle or vertex array too small.");
			return 0;
		}
		// The dimension comes from vertex[0]; all other vertices are assumed to match it.
		if(vertex.length < 1	|| vertex[0] == null) {
			PsDebug.warning("empty polygon, no vertex found.");
			return 0;
		}
		int dim= vertex[0].getSize();

		// Calculate direction and length of segments.
		PdVector[] tan	= new PdVector[matrixSize];
		
		PdVector orth	= new PdVector(dim);
		PdVector tana	= new PdVector(dim);
	
		for(int i= 0; i < matrixSize; i++) {
			// Edges wrap, so the last tangent closes the polygon back to vertex 0.
			tan[i] = subNew(vertex[(i+1)%matrixSize], vertex[i]);
			tan[i].normalize();
		}
	
		boolean sign= true;
		double angle= 0;
	
		for(int i= 0; i < matrixSize; i++) {
			int l= (i-1+matrixSize)%matrixSize;

			// Calculate angle.
			angles[i]= dot(tan[l], tan[i]);

			// Rounding can push the dot product of unit vectors slightly past ±1, which would make
			// acos return NaN.
			if(angles[i] < -1)		angles[i]= -1;

			else if(angles[i] > 1)	angles[i]= 1;

			angles[i]	= Math.acos(angles[i]);
			// The sign applied at vertex i was decided at the previous vertex, from the turning
			// direction there.
			if(!sign) 	angles[i]= -angles[i];

			angle += angles[i];
	
			// Calculate direction.
			int n		= (i+1)%matrixSize;
			// Compares the incoming edge l and the outgoing edge n, each with its tangent
			// component along edge i removed. A positive product means both lie on the same side,
			// and the sign flips.
			orth		= tan[l].orthogonalPart(orth, tan[i]);
			tana		= tan[n].orthogonalPart(tana, tan[i]);

			if(dot(tana, orth) > 1e-10)
				sign	= !sign;
		}
		// Normalizes the orientation so the returned total is non-negative.
		if(angle < 0) {
			for(int i= 0; i < matrixSize; i++) angles[i]= -angles[i];

			return -angle;
		}
		return angle;
	}

	/**
	 * Calculate the signed angle between the vectors v and u. In dimension three
	 * the sign is determined by the orientation of v, u, w. Otherwise the sign
	 * is determined by the planar orientation of v, u and the sign of the third
	 * component of w.
	 * @param v first vector.
	 * @param u second vector.
	 * @param w vector defining orientation.
	 * @return angle.
	 */
	public static double angleWithOrientation(PdVector v, PdVector u, PdVector w) {
		if(v == null	|| u == null	|| w == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		double vl= v.length();
		// wl is the length of u, not of w.
		double wl= u.length();
		double tmp;

		// Near-zero vectors have no defined angle, so 0 is returned.
		if(vl < 1e-10 || wl < 1e-10) {
			return 0;
		} else {
			tmp = dot(v, u)/vl/wl;
			if(tmp < -1) tmp = -1;
			else if(tmp > 1)	tmp = 1;
			tmp = Math.acos(tmp);
			if(v.getSize() == 3) {
				if(det(v, u, w) < 0) tmp = -tmp;
			} else {
				// Outside 3d the sign comes from the 2d cross product of v and u, flipped again
				// when w[2] is negative; w must therefore have at least three entries.
				if(v.m_data[0]*u.m_data[1] - v.m_data[1]*u.m_data[0] < 0) tmp = -tmp;
				if( w.m_data[2] < 0) tmp = -tmp;
			}
			return tmp;
		}
	}

	/**
	 * Construct a new Vector and copy an array to it.
	 * Generates new object array entries are copied.
	 * @param src old array to be copied.
	 * @return new array.
	 */
	public static PdVector[] copyNew(double[][] src) {
		if(src == null) {
			PsDebug.warning("missing argument");
			return null;
		}

		PdVector[] u= new PdVector[src.length];
		for(int i= 0; i<u.length; i++) 
			u[i]	= new PdVector(src[i]);

		return u;
	}

	/**
	 * Construct a new Vector and copy an array to it.
	 * Generates new object array entries are copied.
	 * @param src old array to be copied.
	 */
	public static PdVector[] copyNew(PdVector[] src) {
		if(src == null) {
			PsDebug.warning("missing argument");
			return null;
		}

		return copyNew(src, src.length);
	}

	/**
	 * Construct a new Vector and copy an array to it.
	 * Generates new object array entries are copied.
	 * @param src old array to be copied.
	 * @param len number of Vectors to copy.
	 */
	public static PdVector[] copyNew(PdVector[] src, int len) {
		if(src == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector[] u= new PdVector[len];

		for(int i= 0; i<len; i++) 
			u[i]= copyNew(src[i]);

		return u;
	}

	/**
	 * Construct a new Vector and copy the given vector to it.
	 * @param src old vector to be copied.
	 */
	public static PdVector copyNew(PdVector src) {
		if(src == null)
			return null;

		if(src.m_data == null) {
			PsDebug.warning("missing data of argument vector.");
			return null;
		}

		PdVector u= new PdVector(src.m_data.length);
		u.copy(src);
		return u;
	}

	/**
	 * Calculate cross product w of vector v and u.
	 * Intended for vectors of dimension three.
	 * @param v,u two vectors.
	 * @return cross product.
	 */
	public static PdVector crossNew(PdVector v, PdVector u) {
		if(v == null || u == null) {
			PsDebug.warning("missing argument");
			return null;
		}

		PdVector result= new PdVector(3);
		result.cross(v,u);
		return result;
	}

	/**
	 * Verify equality of this vector with vector v element by element.
	 * @param v vector to be compared with this vector.
	 * @return true if both vectors have the same values.
	 */
	public boolean equals(double[] v) {
		int m = getSize();
 	
		// A null array equals only an empty vector.
		if(v == null && m == 0) return true;
		if(v == null) return false;
		if(m != v.length) return false;

		// Exact comparison: NaN never equals itself, and 0.0 equals -0.0.
		for(int i= m-1; i>=0; i--) {
			if(m_data[i] != v[i])
				return false;
		}
		return true;
	}

	/**
	 * Verify equality of this vector with vector v element by element.
	 * @param v vector to be compared with this vector.
	 * @return true if both vectors have the same values.
	 */
	public boolean equals(Object v) {
		if(v instanceof PdVector)
			return equals((PdVector)v);

		if(v instanceof double[])
			return equals((double[])v);
		
		// Any other type falls back to Object identity.
		return super.equals(v);
	}

	/**
	 * Verify equality of this vector with vector v element by element.
	 * @param v vector to be compared with this vector.
	 * @return true if both vectors have the same values.
	 */
	public boolean equals(PdVector v) {
		if(v == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		return equals(v.m_data);
	}

	/**
	 * Verify equality of this vector with vector v
	 * with given accuracy eps.
	 * @param v vector to be compared with this vector.
	 * @param eps maximal accuracy of difference.
	 * @return true if both vectors have the same values.
	 */
	public boolean equals(PdVector v, double eps) {
		if(v == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		if(getSize() != v.getSize()) {
			return false;
		}
		// Compares squared distance with eps squared, which avoids a sqrt. The negated <= also
		// returns false when the distance is NaN.
		if(!(sqrDist(this, v) <= eps*eps)) {
			return false;
		}
		return true;
	}

	/**
	 * Size of all vectors, -1 if different.
	 * <br> Checks the first numberUsedEntries vectors of the array.
	 * @return size
	 */
	public static int getSameSize(PdVector[] v, int numberUsedEntries) {
		int size = -1;
		int len = 0;
		if(v == null || v.length == 0)
			return size;

		if(v[0] == null)
			return size;

		// A count larger than the array is warned about and clamped to the array length.
		if(v.length < numberUsedEntries) {
			PsDebug.warning("used vectors larger than array size.");
			len= v.length;

		} else
			len= numberUsedEntries;

		size= v[0] .getSize();
		// Assumes every entry up to len is non-null; only v[0] is checked.
		for(int i= 1; i < len; i++)
			if(size != v[i].getSize()) {
				size= -1;
				break;
			}

		return size;
	}

	/**
	 * Query the actual size of this array, i.e. the length of the data field.
	 * @return size of this.
	 */
	public int getSize() {
		return (m_data == null ? 0 : m_data.length);
	}

	/**
	 * Set the actual size of a vector to given fixed number. All elements with index
	 * beyond the requested number are removed.
	 * @param nSize new wanted size of this vector.
	 * @return new size
	 */
	  public int setSize(int nSize) {
		if(m_data == null) {	//	previously unallocated, set to new required size
			m_data = new double[nSize];
			
		} else {				//	previously allocated, resize if needed
			if(m_data.length != nSize)
				m_data	= PuData.realloc(m_data, nSize);
	    }
	    return nSize;
	}

	/**
	 * Set this vector to vw + beta*w.
	 * @param vw base vector of blending
	 * @param beta blending parameter for direction w
	 * @param w direction in blending
	 */
	public void blendBase(PdVector vw, double beta, PdVector w) {
		if( vw == null || w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// An empty target takes vw's size, so the result can be built into a new PdVector().
		if(m_data == null || m_data.length == 0)
			setSize(vw.m_data.length);

		if(m_data.length != vw.m_data.length || m_data.length != w.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i = 0; i < m_data.length; i++)
			m_data[i] = vw.m_data[i] + beta*w.m_data[i];

	}

	/**
	 * Set this vector to vw + beta*w + gam*u.
	 * @param vw base vector of blending
	 * @param beta blending parameter for direction w
	 * @param w direction of blending 1
	 * @param gam blending parameter for direction u
	 * @param u direction of blending 2
	 */
	public void blendBase(PdVector vw, double beta, PdVector w, double gam, PdVector u) {
		if(vw == null || w == null || u == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(vw.m_data.length);

		if(m_data.length != vw.m_data.length || m_data.length != w.m_data.length || m_data.length != u.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i = 0; i < m_data.length; i++)
			m_data[i] = vw.m_data[i] + beta*w.m_data[i] + gam*u.m_data[i];

	}

	/**
	 * Compute square of the length of this vector.
	 * @return squared length.
	 */
	public double sqrLength() {
		double sqrSum = 0;
		int size	  = m_data.length;

		for(int i=0; i<size; i++) {
			sqrSum += m_data[i] * m_data[i];
		}
		return sqrSum;
	}

	/**
	 * Compute length of this vector.
	 * @return length.
	 */
	public double length() {
		return length(m_data.length, m_data);
    }

    /**
	 * Compute norm of first size components of a vector v.
     */
    public static double length(int size, double[] v) {
		double sqrSum = 0;
		for(int i=0; i<size; i++) {
			sqrSum += v[i] * v[i];
		}
		return Math.sqrt(sqrSum);
    }

	/**
	 * Compute norm of this vector and scale vector by dividing all entries
	 * by that norm so that this vector has the given norm afterwards.
	 * If the length of this vector is almost zero the vector is set to
	 * [0,.., 0, len].
	 * @param len wanted length of vector.
	 * @return true if vector set to true length, false if set to [0,..0,len]
	 */
	public boolean setLength(double len) {
		int m= getSize();
		if(m ==0)
			return false;

		double norm = length();
		// Below 1e-10 the direction is treated as undefined; the result is (0,..,0,len) and false
		// is returned.
		if(norm < 1e-10) {
			setConstant(0);
			setEntry(m-1, len);
			return false;
		}
		// A scale factor, not the norm. Example: (3,4) with len 1 gives factor 0.2 and the result
		// (0.6,0.8).
		norm = len / norm;
		for(int i = 0; i < m; i++) {
			m_data[i] *= norm;
		}
		return true;
	}

	/**
	 * Change all occurrences of oldval to newval on the m indices
	 * starting at first entry and return number of replaced entries.
	 * @param m	number of entries to look at
	 * @param oldval value to be substituted.
	 * @param newval new values.
	 * @return number of replaced entries.
	 */
	public int changeValue(int m, double oldval, double newval) {
		int counter = 0;

		// m is not checked against the vector size.
		for(int i = 0; i < m; i++) {
			if (m_data[i] == oldval) {
				m_data[i] = newval;
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Change all occurrences of oldval to newval and return number
	 * of replaced entries.
	 * @param oldval value to be substituted.
	 * @param newval new values.
	 * @return number of replaced entries.
	 */
	public int changeValue(double oldval, double newval) {
		int counter = 0;

		for(int i = 0; i < m_data.length; i++) {
			if (m_data[i] == oldval) {
				m_data[i] = newval;
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Converts this array to a String.
	 * @return the generated String.
	 */
	  public String toString() {

	  // Prepare string output.
	  StringBuffer b = new StringBuffer("");

	  b.append(super.toString());
	  b.append("\t ******* PdVector ***********\n");
	  int size = getSize();
	  b.append("\t size\t = " + size + "\n");
	  if(size > 0) {
		b.append("\t m_data = (" + m_data[0]);

	    for(int i=1; i< size; i++)
	    	b.append(", " + m_data[i]);

	    b.append(")\n");

	  } else {
	      if(m_data != null)
	        b.append("\t m_data = {}\n");

	      else
	        b.append("\t m_data = null\n");

	  }
	  return b.toString();
	}

	/**
	 * Calculate this vector as normal to the plane spanned by the points
	 * u,v, and w. The normal is constructed from the cross product
	 * (u-v)x(u-w) of the two plane vectors and normalized.
	 * @param u,v,w Points defining plane
	 * @return result of normalization operation
	 */
	public boolean normalOfPlane(PdVector u, PdVector v, PdVector w) {
		if(u == null || v == null || w == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// The normal is (u-v)x(u-w), so the orientation follows the order u, v, w. The points must
		// be 2- or 3-dimensional for cross() to accept them.
		PdVector	v1	= subNew(u, v);
		PdVector	v2	= subNew(u, w);

		if(!this.cross(v1, v2))
			return false;

		return this.normalize();
	}

	/**
	 * Return in 'result' maximum values of coordinates of vector array.
	 * @param result resulting vector.
	 * @param v vector array to calculate maximum of.
	 * @param vSize number of used entries in v.
	 * @return false if arguments are invalid or vSize is zero.
	 */
	public final static boolean max(	PdVector result, PdVector[] v, int vSize)
	{
		if(v == null || v.length == 0 || v.length < vSize || v[0] == null){
			PsDebug.warning("null pointer argument or array too small");
			return false;
		}
		if(result == null || result.m_data == null) {
			PsDebug.warning("missing max argument");
			return false;
		}

		int m	= vSize;

		// With no used entries, result is zeroed and false is returned.
		if(m == 0) {
			result.setConstant(0);
			return false;
		}

		int mSize= result.getSize();

    	double[] maxData	= result.m_data;

		// Components that no vector reaches stay at negative infinity; vectors shorter than result
		// only update their leading components.
		result.setConstant(Double.NEGATIVE_INFINITY);
		for(int i= 0; i<m; i++) {
			// Null vectors inside the used range are skipped, not reported.
			if(v[i] == null || v[i].m_data == null)
		    	continue;

			double[] d	= v[i].m_data;

			int		len = d.length;
			if(len > mSize) len = mSize;
			for(int j=0; j<len; j++){
	    		if(maxData[j] < d[j])
	    	    	maxData[j]	= d[j];

			}
		}
		return true;
	}

	/**
	 * Return in this maximum coordinate values of this and vector limit.
	 * @param limit vector to be compared.
	 */
	public boolean max(PdVector limit)		{
		if(limit == null) {
			PsDebug.warning("missing argument vector");
			return false;
		}
		// Only the shared leading components are compared.
		int m= Math.min(this.getSize(), limit.getSize());
		double[] d= limit.m_data;
		for(int i=0; i<m; i++)
			if(this.m_data[i] < d[i])
				this.m_data[i]= d[i];

		return true;
	}

	/**
	 * Return maximum coordinate value of this vector, negative infinity if empty.
	 * @return maximum component value.
	 */
	public double max() {
		if(m_data.length == 0) return Double.NEGATIVE_INFINITY;

		double out= Double.NEGATIVE_INFINITY;
		for(int i=0; i<m_data.length; i++)
			if(m_data[i] > out)
				out= m_data[i];

		return out;
	}

	/**
	 * Area of triangle.
	 * @param u,v,w three points.
	 * @return area.
	 */
	public static double area(PdVector u, PdVector v, PdVector w) {
		if(u == null || v == null || w == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		int m= u.getSize();
		double a, b, c;
		a = b = c = 0;
		for(int i=0; i<m; i++) {
			// a=|v-u|^2, b=(v-u).(w-u), c=|w-u|^2. By Lagrange's identity a*c-b^2 is the squared
			// norm of the cross product in any dimension.
			a += (v.m_data[i]-u.m_data[i])*(v.m_data[i]-u.m_data[i]);
			b += (v.m_data[i]-u.m_data[i])*(w.m_data[i]-u.m_data[i]);
			c += (w.m_data[i]-u.m_data[i])*(w.m_data[i]-u.m_data[i]);
		}
		double d = a*c-b*b;
		// Rounding can make d slightly negative for degenerate triangles; this returns 0 in place
		// of NaN.
		if(d <= 0) return 0;
		return 0.5 * Math.sqrt(d);
	}

	/**
	 * Area of polygon.
	 * @param v vertices defining polygon.
	 * @return area.
	 */
	public static double area(PdVector[] v) {
		if(v == null) {
			PsDebug.warning("missing points");
			return 0;
		}
		if(v.length<3) {
			PsDebug.warning("array must have length >=3", v);
			return 0;
		}
		double sum= 0;
		// A fan triangulation from v[0]. Unsigned triangle areas add up to the polygon area only
		// for convex or star-shaped polygons seen from v[0].
		for( int i=2; i< v.length; i++)
			sum += area(v[0], v[i-1],v[i]);

		return sum;
	}

	/**
	 * Subtract w from this vector and store result in this vector.
	 * @param w
	 */
	public void sub(PdVector w) {
		if(w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(w.m_data.length);

		int m= m_data.length;

		if(m != w.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i = 0; i < m; i++)
			m_data[i] -= w.m_data[i];
	}

	/**
	 * Set this vector to the difference (u-v).
	 * @param u, v.
	 */
	public void sub(PdVector u, PdVector v) {
			if(u == null || v == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// Only u's size is checked; v must be at least as long.
		if(m_data == null || m_data.length == 0)
			setSize(u.m_data.length);

		int m= m_data.length;

		if(m != u.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i = 0; i < m; i++)
			m_data[i] = u.m_data[i] - v.m_data[i];
	}

	/**
	 * Return index of smallest absolute entry.
	 * @return index of smallest value.
	 */
	public int indexOfAbsMin() {
		double v;

		int	ind			= -1;
		double min	= Double.POSITIVE_INFINITY;
		for(int i= 0; i<m_data.length; i++) {
			v= Math.abs(m_data[i]);
			if(v < min) {
				min= v;
				ind= i;
			}
		}
		return ind;
	}

	/**
	 * Return first entry of vector.
	 * @return first value in vector.
	 */
	public double getFirstEntry() {
		if(m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return 0;
		}
		return m_data[0];
	}

	/**
	 * Copy 'size' vectors of one array to another array.
	 * @param target target array.
	 * @param targetIndex index of first target element.
	 * @param source source array.
	 * @param sourceIndex first source index.
	 * @param size number of vectors copied.
	 * @return true if result could be computed.
	 */
	public static boolean copy(PdVector[] target, int targetIndex, PdVector[] source, int sourceIndex, int size) {
		// A zero count succeeds before any array checks.
		if(size == 0)	return true;

		if(target == null || target.length < targetIndex+size) {
			PsDebug.warning("missing space in dataDest", target);
			return false;
		}
		if(source == null || source.length < sourceIndex+size) {
			PsDebug.warning("missing space in dataSrc", source);
			return false;
		}
		// Target entries must already exist; their values are copied in place of swapping
		// references.
		for(int i= 0; i<size; i++)
			target[targetIndex+i].copy(source[sourceIndex+i]);

		return true;
	}

	/**
	 * Set first entry of vector.
	 * @param value new entry value.
	 */
	public void setFirstEntry(double value) {
		if(m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return;
		}
		m_data[0]= value;
	}

	/**
	 * Remove entry at given index and reduce size of vector by one.
	 * @param index index of entry to be removed.
	 */
	public void removeEntry(int index) {
		int m= getSize();
		if(index < 0 || index >= m) {
			PsDebug.warning("Index out of range. Cannot delete vector index "+index);
			return;
		}
		// Shifts the tail left by one before truncating.
		for(int i= index+1; i<m; i++)
			m_data[i-1]= m_data[i];

		setSize(m-1);
	}

	/**
	 * Copy 'size' coordinates to this vector.
	 * @param indOwn first index.
	 * @param source vector copied from.
	 * @param indOther index of first element to be copied.
	 * @param size number of coordinates copied.
	 * @return true if result could be computed.
	 */
	public boolean copy(int indOwn, PdVector source, int indOther, int size) {
		// This check rejects any copy that needs to grow this vector, so the setSize below never
		// enlarges it.
		if(m_data.length < indOwn + size) {
			PsDebug.warning("missing space in this");
			return false;
		}
		if(m_data == null || m_data.length < indOwn + size)
			setSize(indOwn + size);

		System.arraycopy(source.m_data, indOther, m_data, indOwn, size);
		return true;
	}

	/**
	 * Copies passed Vector and replaces actual values.
	 * User must ensure that both vectors have equal size.
	 * @param v Vector to copy.
	 */
	public void copy(PdVector v) {
		if(v == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		if(v.m_data == null) {
			PsDebug.warning("missing data of argument vector");
			return;
		}
		// Copies the values first, then lets the superclass copy its own state.
		copyArray(v);
		super.copy(v);
	}

	/**
	 * Copy a double array into this vector. If this vector is empty it is
	 * allocated with the given size. Remaining entries of this vector beyond
	 * the given size are set to zero.
	 * 
	 * @param anArray array to be copied
	 * @param size number of entries of the array to be copied
	 */
	public void copy(double[] anArray, int size) {
		if(anArray == null) {
			PsDebug.warning("null vector 'anArray' passed");
			return;
		}
		
		int len= size;
		
		if(m_data == null || m_data.length == 0)
			setSize(len);

		// If this vector is longer, the tail past size is zeroed; if shorter, only as many entries
		// as fit are copied.
		if(m_data.length > len) {
			for( int i = len; i< m_data.length; i++)
				this.m_data[i]= 0;

		} else {
			len= m_data.length;
		}
        // Dimensions 1 to 3 are assigned by hand and fall through; larger sizes use arraycopy.
        switch (len){
            case 3: m_data[2]= anArray[2]; //fall through
            case 2: m_data[1]= anArray[1]; //fall through
            case 1: m_data[0]= anArray[0]; break;
            default: System.arraycopy(anArray, 0, m_data, 0, len);
        }
	}
	
	/**
	 * Copy vector array partially.
	 * Copy the 'size' entries of parameter array starting at 'ind' to
	 * this vector.
	 * @param source array with values.
	 * @param ind start index in array.
	 * @param size number of indices set.
	 */
	public void copy(double[] source, int ind, int size) {
		if(source == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(source.length < ind+size) {
			PsDebug.warning("ind+size is bigger than array");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(size);

		int m;
		// Copies at most this vector's length and zeroes what remains.
		m= Math.min(m_data.length, size);
		System.arraycopy(source, ind, m_data, 0, m);
		for(int l = m; l < m_data.length; l++)
			m_data[l] = 0;

	}

	/**
	 * Replace all entries of array of PdVector's with given constant.
	 * @param v PdVector array to be filled.
	 * @param val constant to be set.
	 */
	public static void setConstant(PdVector[] v, double val) {
		// Only v[0] is checked for null; later null entries would throw.
		if(v == null || v.length == 0 || v[0] == null)
			return;

		for(int i= 0; i<v.length; i++)
			v[i].setConstant(val);
	}

	/**
	 * Set all vectors of the array to the given coordinates.
	 * No Vectors are allocated.
	 * @param v PdVector array to be filled.
	 * @param val coordinates to be used in all vectors.
	 */
	public static void setConstant(PdVector[] v, double[] val) {
		if(v == null || v.length == 0 || v[0] == null)
			return;

		// The length of v[0] applies to all vectors; every other entry must be at least that long.
		int m= v[0].m_data.length;
		if(m != val.length) {
			PsDebug.warning("arrays have different length");
			return;
		}
		for(int i= 0; i<v.length; i++)
			for(int j = 0; j < m; j++)
				v[i].m_data[j] = val[j];
	}

	/**
	 * Set all vectors of the array to the coordinates of the given vector.
	 * No Vectors are allocated.
	 * @param v PdVector array to be filled.
	 * @param val vector to be used in all entries.
	 */
	public static void setConstant(PdVector[] v, PdVector val) {
		if(val == null || val.m_data == null)
			return;

		setConstant(v, val.m_data);
	}

	/**
	 * Replace all entries of a PdVector with given constant.
	 * @param v PdVector to be filled.
	 * @param val constant to be set.
	 */
	public static void setConstant(PdVector v, double val) {
		if(v == null || v.m_data == null)
			return;

		int m= v.getSize();
		for(int i= m-1; i>= 0; i--)
			v.m_data[i] = val;
	}

	/**
	 * Replace all entries of this vector with given constant.
	 * @param val constant to be set.
	 */
	public void setConstant(double val) {
		if(m_data == null || m_data.length == 0)
			return;

		for(int i= m_data.length-1; i>= 0; i--)
			m_data[i] = val;
	}

	/**
	 * Index of smallest value of this vector.
	 * @return index of smallest coordinate component.
	 */
	public int indexOfMin() {
		int ind	= -1;
		double min	= Double.POSITIVE_INFINITY;
		for(int i= 0; i<m_data.length; i++) {
			if(m_data[i] < min) {
				min = m_data[i];
				ind	= i;
			}
		}
		return ind;
	}

	/**
	 * Normalize this vector, i.e. set it to the unit vector proportional
	 * to this vector with length equal to one. Works in arbitrary dimension.
	 * @return wether length operation went well, false if problem occured, 
	 * 		eg. 0,0,0 length was 0. and set to 0,0,1<br>
	 * @see setLength
	 */
	public boolean normalize() {
		return setLength(1);
	}

	/**
	 * Copy, normalize vector v and store it in this vector.
	 * Returns false if there was a problem.
	 * @see normalize
	 * @param v argument to be normalized
	 * @return result
	 */
	public boolean normalize(PdVector v) {
    	if(v == null) {
       		PsDebug.warning("missing argument");
			return false;
		}
		copyArray(v);
		return normalize();
	}

	/**
	 * Converts this array to a short String.
	 * @return the generated String.
	 */
	  public String toShortString() {

	  // Prepare string output.
	  StringBuffer b = new StringBuffer("");
	  int size = getSize();

	  if(size > 0) {
		b.append("\t {" + m_data[0]);

	    for(int i=1; i< size; i++)
	    	b.append(", " + m_data[i]);

	    b.append("},");

	  } else {
	      if(m_data != null)
	        b.append("\t m_data = {},");

	      else
	        b.append("\t m_data = null,");

	  }
	  // m_bits comes from the superclass.
	  b.append("\t Attr = (" + m_bits + ")\n");
	  return b.toString();
	}

	/**
	 * Calculate angle in degrees at vertex v between u and w.
	 * @param v, u, w three vectors.
	 * @return angle.
	 */
	public static double angle(PdVector v, PdVector u, PdVector w) {
		if(v == null || u == null || w == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		
		double vl2= v.sqrDist(u);
		double wl2= v.sqrDist(w);

		// If u or w coincides with the vertex, 0 is returned.
		if(vl2 == 0 || wl2 == 0) {
			return 0;
		} else {
			// dot(v,u,w) is (u-v).(w-v), so this is the angle at v. Example: v=(0,0), u=(1,0),
			// w=(0,1) gives 90.
			double tmp = dot(v, u, w)/Math.sqrt(vl2*wl2);

			if(tmp < -1) tmp	= -1;
			else if(tmp > 1)	tmp	= 1;

			return Math.acos(tmp)*180/Math.PI;
		}
	}

	/**
	 * Calculate the interior angles of the triangle v0, v1, v2.
	 * @param fAngle array for the angles at the vertices
	 * @param v0 first vertex.
	 * @param v1 second vertex.
	 * @param v2 third vertex.
	 */
	public static void angle(double[] fAngle, PdVector v0, PdVector v1, PdVector v2){
		angle(fAngle, new PdVector[]{v0, v1, v2});
	}
	
	/**
	 * Calculate the interior angles of a closed polygon at its vertices.
	 * All vertices must have same dimension.
	 * @param fAngle angle between tangent vectors v[i+1]-v[i] and v[i]-v[i-1]
	 * @param v  vertices
	 */
	public static void  angle(double[] fAngle, PdVector[] v)	{
		// No null or size checks; fAngle must hold at least v.length entries.
		int matrixSize = v.length;
		
		PdVector Tan[] = new PdVector[matrixSize];
	
		//	Construct normalized tangent vectors along the edges
		for(int i=0; i< matrixSize; i++){
			Tan[i]		= subNew(v[(i+1)%matrixSize],v[i]);
			Tan[i].normalize();
		}
	
		//	Calculate angle from cosine
	  	for(int m=0; m< matrixSize; m++)	{
			fAngle[m]	= dot(Tan[(m-1+matrixSize)%matrixSize], Tan[m]);

			if( fAngle[m] < -1)		fAngle[m]	= -1;
	     	else if( fAngle[m] > 1)	fAngle[m]	= 1;

			// Tangents meet head to tail, so the interior angle is pi minus the turning angle.
			// Example: an equilateral triangle turns by 2pi/3 and gives pi/3 at each vertex.
			fAngle[m] = Math.PI - Math.acos( fAngle[m]);
	   }
	}

	/**
	 * Calculate angle in degrees between two vectors.
	 * <br> Intended for vectors of dimension two or three.
	 * @param v, w two vectors.
	 * @return angle.
	 */
	public static double angle(PdVector v, PdVector w) {
		if(v == null || w == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		double vl2= v.sqrLength();
		double wl2= w.sqrLength();

		if(vl2 == 0 || wl2 == 0) {
			return 0;
		} else {
			double tmp = dot(v, w)/Math.sqrt(vl2*wl2);

			if(tmp < -1) {
				tmp = -1;
			} else if(tmp > 1) {
				tmp = 1;
			}

			return Math.acos(tmp)*180/Math.PI;
		}
	}

	/**
	 * Replace all entries of this PdVector by the corresponding entries of an other PdVector.
	 * @param v PdVector to copy.
	 */
	public void copyArray(PdVector v) {
		if(v == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		if(v.m_data == null) {
			PsDebug.warning("missing data of argument vector");
			return;
		}
		int len= v.m_data.length;

		// Same length rules as copy(double[],int): an empty target takes v's size, a longer target
		// gets its tail zeroed.
		if(m_data == null || m_data.length == 0)
			setSize(len);

		if(m_data.length > len) {
			for( int i = len; i< m_data.length; i++)
				this.m_data[i]= 0;

		} else {
			len= m_data.length;
		}
        switch (len){
            // Assigns only when the values differ.
            case 3: if(m_data[2] != v.m_data[2]) m_data[2]= v.m_data[2]; //fall through
            case 2: if(m_data[1] != v.m_data[1]) m_data[1]= v.m_data[1]; //fall through
            case 1: if(m_data[0] != v.m_data[0]) m_data[0]= v.m_data[0]; break;
            default: System.arraycopy(v.m_data, 0, this.m_data, 0, len);
        }
	}

	/**
	 * Transform this vector by multipying it from the left with given
	 * matrix, i.e. set this to (m * this) where this is interpreted as a
	 * column vector, i.e. matrix of one column.
	 * @param m matrix for transformation.
	 */
	public void leftMultMatrix(PdMatrix m) {
		if(m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m.m_iSize != m.m_jSize || m.m_iSize != m_data.length) {
			PsDebug.warning("argument not square or incompatible sizes");
			return;
		}

		// perform  multiplication.
		int len= m_data.length;
		// The copy keeps the old entries, since each new entry reads all of them.
		double[] after= (double[])m_data.clone();

		for(int i=0; i<len; i++) {
			m_data[i]	= 0;

			for(int j=0; j<len; j++)
				m_data[i] += m.m_data[i][j] * after[j];
		}
	}

	/**
	 * Transform a vector by multiplying it from the left with a matrix,
	 * and store the result in this vector.
	 * @param m matrix used in transformation.
	 * @param v vector to be transformed.
	 */
	public void leftMultMatrix(PdMatrix m, PdVector v) {
		if(this == v) {
			PsDebug.warning("this vector must be different from argument vector");
			return;
		}
		// Resizes to the matrix row count; v must hold at least m_jSize entries, and its own
		// length sets the column sum.
		if(m_data.length != m.m_iSize)		setSize(m.m_iSize);

		int len= v.m_data.length;

		for(int i=0; i< m.m_iSize; i++){
			m_data[i]= 0;

			for(int j=0; j<len; j++)
				m_data[i]	+= m.m_data[i][j] * v.m_data[j];

		}
	}

	/**
	 * Invert the order of the first entries of this vector.
	 * @param size number of entries to invert.
	 */
	public void invert(int size) {
		// Reverses the first size entries in place. Example: size 3 on (1,2,3,4) gives (3,2,1,4).
		int mh = size / 2;
		for(int i = 0; i < mh; i++){
			double tmp     = m_data[i];
			m_data[i]        = m_data[size - 1 - i];
			m_data[size - 1 - i] = tmp;
		}
	}

	/**
	 * Invert this vector, i.e. exchange first and last entry,
	 * second and second last entry, and so on.
	 */
	public void invert() {
		
		int mh	= m_data.length / 2;
		
		for(int i	= 0; i<mh; i++) {
			double tmp	= m_data[i];
			
			m_data[i]						= m_data[m_data.length-1 - i];
			m_data[m_data.length - 1 - i]	= tmp;
		}
	}

	/**
	 *		Return in 'min' minimum values of coordinates of vector array v used up
	 *		to vSize, where vSize is normally the maximum size if the array.
	 */
	public final static boolean  min(	PdVector min, PdVector[] v, int vSize)	{
		if(v == null || v.length == 0 || v.length < vSize || v[0] == null){
			PsDebug.warning("null pointer argument or array too small");
			return false;
		}
		if(min == null || min.m_data == null) {
			PsDebug.warning("missing min argument");
			return false;
		}
		int m= vSize;
	
		int mSize=	min.getSize();
		double[] minData = min.m_data;
	
		min.setConstant(Double.POSITIVE_INFINITY);

		for(int i= 0; i<m; i++)	{
			if(v[i] == null || v[i].m_data == null) {
				continue;
			}
			double[] d= v[i].m_data;
			int	len		= d.length;
			if(len > mSize)	len	= mSize;
	
			for(int j=0; j<len; j++) {
				if(minData[j] > d[j])	minData[j]	= d[j];
			}
		}
		return true;
	}

	/**
	 * Return, in this vector, minimum coordinate values with limit.
	 * @param limit vector to be compared with.
	 */
	public boolean min(PdVector limit)		{
		if(limit == null) {
			PsDebug.warning("missing argument vector");
			return false;
		}
		int m= Math.min(this.getSize(), limit.getSize());
		double[] d= limit.m_data;
		for(int i= 0; i<m; i++)
			if(this.m_data[i] > d[i])
				this.m_data[i]= d[i];

		return true;
	}

	/**
	 * Return minimum coordinate value of this vector, positive infinity if empty.
	 * @return minimum component value.
	 */
	public double min() {
		if(m_data.length == 0) return Double.POSITIVE_INFINITY;

		double out= Double.POSITIVE_INFINITY;
		for(int i=0; i<m_data.length; i++)
			if(m_data[i] < out)
				out= m_data[i];

		return out;
	}

   /**
    * Return maximum absolute value of the vector, return zero if empty vector.
    * @return maximum of absolute component values.
    */
   public double maxAbs() {
     if(m_data.length == 0) return 0;

   	 // An all-NaN vector returns negative infinity.
   	 double max= Double.NEGATIVE_INFINITY;
     double v;
	 
     for(int i=0; i<m_data.length; i++) {
     	if((v= Math.abs(m_data[i])) > max) {
   	    	max= v;
       	}
    }
     return max;
   }

	/**
	 * Add two vectors u and v and return a newly created result vector.
	 * @param u,v vectors to be added.
	 * @return result vector.
	 */
	public static PdVector addNew(PdVector u, PdVector v)	{
		if(u == null || v == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		int m1= u.getSize();
		int m2= v.getSize();
		if(m1 != m2) {
			PsDebug.warning("different size of argument vectors");
			// For mismatched sizes the result has the shorter length; add(u,v) then checks u's
			// length against it and leaves zeros with a warning.
			m1= Math.min(m1, m2);
		}
		PdVector t	= new PdVector(m1);
		t.add(u,v);
		return t;
	}

	/**
	 * Blending, i.e. (u*alpha + v*beta) and return result as new vector.
	 * If blending operation shall be stored in this vector use blend instead.
	 * @param u,v two vectors to be blended.
	 * @param alpha,	weight for u
	 * @param beta,		weight for v.
	 * @return result vector.
	 */
	public static PdVector blendNew(double alpha, PdVector u, double beta, PdVector v)	{
		if(u == null || v == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector t	= new PdVector(u.getSize());
		t.blend(alpha, u, beta, v);
		return t;
	}

	/**
	 * Scale array 'v' of vectors to a new cartesian volume described by the
	 * bounding box 'bnd' and store result in 'v'.
	 * @param bnd bounding box as array, containing first min and then max values.
	 * @param v vector array to be scaled.
	 * @param vSize number of used vectors in v.
	 */
	public final static boolean scale(	PdVector[] bnd, PdVector[] v, int vSize)	{
		if(vSize == 0)	return true;

		if(v == null || v.length == 0 || v.length < vSize || v[0] == null){
			PsDebug.warning("null pointer argument or array too small");
			return false;
		}
		if(bnd == null || bnd.length == 0) {
			PsDebug.warning("missing bnd argument");
			return false;
		}
		int d= v[0].getSize();
		// Only bnd[0] is size-checked; bnd[1] is read as the max corner too.
		if(d != bnd[0].getSize()) {
			PsDebug.warning("first bnd and first vec have different size");
			return false;
		}
		PdVector	min	= new PdVector(d);
		PdVector	max	= new PdVector(d);

		//	Get bounding box of vector
		min(min, v, vSize);
		max(max, v, vSize);

		//	Calculate scale for all dimensions and check that not all points collapsed
		double[]	scale	= new double[d];
		for(int i= 0; i<d; i++) {
			double	range	= max.getEntry(i) - min.getEntry(i);

			// Every axis must have a positive spread; one flat axis aborts the whole scaling.
			if(range<1e-10) {
				PsDebug.warning("volume range of vectors is a single point, cannot scale.");
				return false;
			}
			scale[i]	= (bnd[1].getEntry(i)-bnd[0].getEntry(i)) / range;
		}

		//	Scale array.
		for(int j=0; j<vSize; j++){
			for(int k=0; k<d; k++){
	    		// Maps [min,max] onto [bnd0,bnd1] per axis. Example: min 0, max 2, box [10,20]
	    		// sends 1 to 15.
	    		v[j].m_data[k]= (v[j].m_data[k]-min.m_data[k])*scale[k] + bnd[0].m_data[k];
			}
		}
		return true;
	}

	/**
	 * Blend three vectors v,u,w and return as a new result vector.
	 * @param alpha,	weight for v.
	 * @param v,u,w vectors to be combined.
	 * @param beta,		weight for u.
	 * @param gam,		weight for w.
	 * @return result vector.
	 * @see blendNew(double alpha, PdVector v, double beta, PdVector u)
	 */
	public static PdVector blendNew(double alpha, PdVector v, double beta, PdVector u, double gam, PdVector w){
		if(v == null || u == null || w == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector t	= new PdVector(v.getSize());
		t.blend(alpha, v, beta, u, gam, w);
		return t;
	}

	/**
	 * Blend four vectors sw, f, v, u and return as a new result vector.
	 * @param alpha,	weight for sw.
	 * @param rho,		weight for f.
	 * @param beta,		weight for v.
	 * @param gam,		weight for u.
	 * @see blend(double alpha, PdVector v, double beta, PdVector u)
	 * @return result vector.
	 */
	public static PdVector blendNew(	double alpha, PdVector sw, double rho,
								PdVector f, double beta, PdVector v, double gam, PdVector u)
	{
		if(sw == null || f == null || v == null || u == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector t	= new PdVector(sw.getSize());
		t.blend(alpha, sw, rho, f, beta, v, gam, u);
		return t;
	}

	/**
	 * Multiply every entry with the value of the parameter.
	 * @param w value to be multiplied with values.
	 */
	public void multScalar(double w) {
		for(int i = 0; i<m_data.length; i++)
			m_data[i] *= w;
	}

	/**
	 * Set this vector to the vector w multiplied with a scalar.
	 * @param w vector to be multiplied.
	 * @param v scalar factor.
	 */
	public void multScalar(PdVector w, double v) {
		if(w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		int m= m_data.length;

		// A size mismatch is only warned about; the loop still runs over this vector's length.
		if(m != w.m_data.length) {
			PsDebug.warning("different size of this and argument");
		}
		for(int i = 0; i < m; i++)
			m_data[i] = v * w.m_data[i];
	}

	/**
	 * Subtract u from vector v and return as new result vector.
	 * @param v,u vectors to be combined.
	 * @return result vector.
	 */
	public static PdVector subNew(PdVector v, PdVector u) {
		if(v == null || u == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		int m1= v.getSize();
		int m2= u.getSize();
		if(m1 != m2) {
			PsDebug.warning("different size of argument vectors");
			m1= Math.min(m1, m2);
		}
		PdVector t	= new PdVector(m1);
		t.sub(v,u);
		return t;
	}

	/**
	 * Concatenates an array of vectors into a single vector.
	 * If the result vector shall be re-used use flatten(v, result).
	 */
    public static PdVector flatten(PdVector[] v)	{
    	return 	flatten(v, null);
    }
	
    /**
     * Concatenates an array of vectors into a single vector.
     * @param v
     * @param result
     * @return resulting vector
     */
    public static PdVector	flatten(PdVector[] v, PdVector result)	{
    	
		if(v == null)	{
      		PsDebug.warning("missing argument");
      		return result;
    	}
    	
    	
		int s	= v.length;
		
		int		size	= 0;
		for(int i=0; i< s; i++)
			size	+= v[i].m_data.length;

		if(result == null)	result	= new PdVector(size);
		else				result.setSize(size);
	
		// n is the running write position in the flattened result, continuing across vectors.
		for(int j=0, n=0; j< s; j++)	{
			int len	= v[j].m_data.length;
			
			for(int i=0; i< len; i++, n++){
				result.m_data[n]= v[j].m_data[i];
			}
    	}
    	return result;
    }
	
	/**
	 * Floating-point blend, i.e. (alpha*u + beta*v) and store
	 * result in this vector.
	 * @param alpha,	weight for u.
	 * @param u, v				vectors to be added.
	 * @param beta,		weight for v.
	 */
	public void blend(double alpha, PdVector u, double beta, PdVector v) {
		if(u == null || v == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(u.m_data.length);

		if(m_data.length != u.m_data.length || m_data.length != v.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i = 0; i < m_data.length; i++)
			m_data[i] = alpha*u.m_data[i] + beta*v.m_data[i];

	}

	/**
	 * Set this vector to alpha*v + beta*u + gam*w.
	 * @param alpha,beta,gam factor.
	 * @param v,u,w vector.
	 */
	public void blend(double alpha, PdVector v, double beta, PdVector u, double gam, PdVector w) {
		if(v == null || u == null || w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(v.m_data.length);

		if(m_data.length != v.m_data.length
			|| m_data.length != u.m_data.length
			|| m_data.length != w.m_data.length ) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i=0; i<m_data.length; i++)
			m_data[i] = alpha*v.m_data[i] + beta*u.m_data[i]+gam*w.m_data[i];

	}

	/**
	 * Set this vector to alpha*w + beta*v + gam*u + del*s.
	 * @param alpha,beta,gam,del factor.
	 * @param w,v,u,s vector.
	 */
	public void blend(	double alpha, PdVector w, double beta, PdVector v,	
						double gam, PdVector u, double del, PdVector s){

		if(w == null || v == null || u == null || s == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(w.m_data.length);

		if(m_data.length != w.m_data.length
			|| m_data.length != v.m_data.length
			|| m_data.length != u.m_data.length
			|| m_data.length != s.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for(int i=0; i<m_data.length; i++)
			m_data[i] = alpha*w.m_data[i] + beta*v.m_data[i]+gam*u.m_data[i] + del*s.m_data[i];

	}
	
	/**
	 * Shift all entries in this vector cyclically by the shift parameter.
	 * Entries moved beyond the end of the vector reappear at its beginning.<br>
	 * E.g. shift($(0,1,2,3)$,2) gives $(2,3,0,1)$.
	 * @param shift number of positions entries are moved towards the end
	 */
	public void shift(int shift) {
		int len	= m_data.length;
	    if (len < 2)	return;

		//	Shift larger than the size of the array
	    if     (shift > len - 1)	shift = shift % len;
	    else if(shift < 1 - len)	shift = -(Math.abs(shift) % len);
		//	If no shift needed, return
	    if (shift == 0)		return;

	    // Picks the shorter direction so the temporary buffer holds at most len/2 entries.
	    // Example: len 4, shift 3 becomes -1.
	    if     (shift > len / 2)	shift -= len;
	    else if(shift < -len / 2)	shift += len;

	    if (shift > 0) {
			double tmp[]	= new double[shift];

			for(int j = 0; j < shift; j++)
				tmp[j]= m_data[len - shift + j];

			// Runs backward so entries are moved before they are overwritten.
			for(int j = len - 1; j > shift - 1; j--)
				m_data[j] = m_data[j - shift];

			for(int j = shift - 1; j > -1; j--)
				m_data[j] = tmp[j];

	    } else {
			double tmp[]	= new double[-shift];

			for(int j = 0; j < -shift; j++)
				tmp[j] = m_data[j];

			// Runs forward for a left shift, for the same reason.
			for(int j = 0; j < len + shift; j++)
				m_data[j] = m_data[j - shift];

			for(int j = 0; j < -shift; j++)
				m_data[len + shift + j] = tmp[j];

	    }
	}

	/**
	 * Transform this vector by multipying it from the right with a given
	 * matrix, i.e. set vector * matrix.
	 * @param m matrix for transformation.
	 */
	public void rightMultMatrix(PdMatrix m)
	{
		if(m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m.m_iSize != m.m_jSize || m.m_iSize != m_data.length) {
			PsDebug.warning("argument not square or incompatible sizes");
			return;
		}

		// perform  multiplication.
		int len= m_data.length;

		// A snapshot is needed because each output entry reads every input entry.
		double[] after= (double[])m_data.clone();

		for(int i=0; i<len; i++) {
			m_data[i] = 0;
			for(int j=0; j<len; j++)
				m_data[i] += after[j]*m.m_data[j][i];
		}
	}

	/**
	 * Multiply vector v from the right with a matrix, i.e. v * m, and store
	 * the result in this vector.
	 * @param v vector transformed.
	 * @param m matrix used for the transformation.
	 */
	public void rightMultMatrix(PdVector v, PdMatrix m)
	{
		if(v == null || m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(this == v) {
			PsDebug.warning("this vector must be different from argument vector");
			return;
		}
		// The result has m_jSize entries; v must have at least m_iSize.
		if(m_data.length != m.m_jSize)		setSize(m.m_jSize);

		for(int i=0; i< m.m_jSize; i++){
			m_data[i]= 0;
			for(int j=0; j< m.m_iSize; j++)
				m_data[i] += v.m_data[j] * m.m_data[j][i];

		}
	}

	/** Extend this double vector adding given vector to its end. */
	public void concat(PdVector vec) {
		int nSize1 = getSize();
		int nSize2 = vec.getSize();
		// Grows first so that the bounds check in copy() passes.
		setSize(nSize1 + nSize2);
		copy(nSize1, vec, 0, nSize2);
	}
}
