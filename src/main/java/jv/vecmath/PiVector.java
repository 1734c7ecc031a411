package jv.vecmath;

import jv.object.PsDebug;

/**
* Class PiVector implements integer vectors. It provides set functionality with
* operations including vector addition, subtraction, dot product,
* and matrix-vector multiplications.
*/

public class PiVector extends P_Vector implements Cloneable
{
	/** Dynamic array of integers to hold vector data. **/
	public int m_data[];

	/** Constructor allocates vector with zero length as default. **/
	public PiVector()
	{
		this(0);
	}
	/** Constructor with arguments. **/
	public PiVector(int size) {
		m_data	= new int[size];
	}
	/** Constructor with double entry. **/
	public PiVector(int x, int y) {
		this(2);
		m_data[0] = x;
		m_data[1] = y;
	}
	/** Constructor with triple entry. **/
	public PiVector(int x, int y, int z) {
		this(3);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}
	/** Constructor with quadruple entry. **/
	public PiVector(int x, int y, int z, int w) {
		this(4);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
		m_data[3] = w;
	}
	/** Constructor from vector. **/
	public PiVector(int[] vec) {
		// set copies the entries from vec rather than sharing the caller's array.
		this();
		set(vec);
	}

	/** Get all vector entries. **/
	public int[] getEntries(){
		// The clone keeps callers from changing this vector's data.
		return m_data.clone();
	}
	/** Get all vector entries. **/
	public static int[][] getEntries(PiVector vecs[]){
		if(vecs == null) return null;
		int	num = vecs.length;
		int	entries[][] = new int[num][];
		for(int i = 0; i<num; i++)
			entries[i] = vecs[i].getEntries();
		return entries;
	}

	/** Retrieve new vector as difference of both arguments. **/
	public static PiVector subNew(PiVector pos1, PiVector pos2) {
		if(pos1 == null || pos2 == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		int size1 = pos1.getSize();
		int size2 = pos2.getSize();
		if(size1 != size2){
			PsDebug.warning("different size of argument vectors");
			size1 = Math.min(size1,size2);
		}
		// On a size mismatch the shorter size is used for the result. sub then compares this size
		// only against pos1, so a shorter pos1 leaves the result all zeros.
		PiVector result = new PiVector(size1);
		result.sub(pos1, pos2);
		return result;
	}
	/** Subtract vector from this vector. **/
	public void sub(PiVector pos) {
		// A size mismatch leaves this vector unchanged apart from a warning.
		if(m_data == null)
			setSize(pos.m_data.length);
		if (m_data.length != pos.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i=0; i<m_data.length; i++)
				m_data[i] -= pos.m_data[i];
	}
	/** Subtract vectors and store result in this vector. **/
	public void sub(PiVector pos1, PiVector pos2) {
		if(m_data == null)
			setSize(pos1.m_data.length);
		if (m_data.length != pos1.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i=0; i<m_data.length; i++)
				m_data[i] = pos1.m_data[i] - pos2.m_data[i];
	}

	/**
	 * Compute arithmetic average of all vector entries.
	 * @return	arithmetic average of all coordinates.
	 */
	public double average() {
		// Compute sum of vector entries.		
		double mean = sum();
		// A zero sum returns early, which also avoids dividing by zero for an empty vector.
		if(mean == 0.)
			return 0.;
		// Divide by number of vector entries.
		mean /= getSize();
		return mean;
	}

    /**
	 * Shift vector periodically so that array starts with given index.
	 * @param offset offset to shift.
	 *			positive value will shift up, negative down.
	 */
    public void shift(int offset) {
		// Do not shift empty or singlural vectors.
        int dim = m_data.length;
        if (dim < 2)
            return;
		// Bring shift offset down to range of element number.
		if (offset > dim-1)
			offset %= dim;
		else if (offset < 1-dim)
			offset = -(Math.abs(offset) % dim);

		// Do nothing, if no shift offset remains.
        if (offset == 0)
            return;

		// Make shift from one directon only.
        if (offset > dim/2)
            offset -= dim;
        else if (offset < -dim/2)
            offset += dim;

		int tmp[];
		// Shift up coordinates:
        if (offset > 0) {
			tmp = new int[offset];
            for (int i=0; i<offset; i++)
                  tmp[i] = m_data[dim-offset+i];
            // Copies run from the top index down so that each source entry is read before it is
            // overwritten; the last offset entries were saved in tmp beforehand.
            for (int i=dim-1; i>offset-1; i--)
                  m_data[i] = m_data[i-offset];
            for (int i=offset-1; i>-1; i--)
                  m_data[i] = tmp[i];
		// Shift down coordinates:
        } else {
			tmp = new int[-offset];
            for (int i=0; i<-offset; i++)
                  tmp[i] = m_data[i];
            // Copies run upward because each source index i-offset lies above the target i; the
            // first -offset entries were saved in tmp beforehand.
            for (int i=0; i<dim+offset; i++)
                  m_data[i] = m_data[i-offset];
            for (int i=0; i<-offset; i++)
                  m_data[dim+offset+i] = tmp[i];
        }
    }

	/** Check, if this one and argument are equal. **/
	public boolean equals(Object o)
	{
		// Comparison with an int array goes by entries, so such equals results are not symmetric.
		if(o instanceof PiVector)
			return equals((PiVector)o);
		else if(o instanceof int[])
			return equals((int[])o);
		else return super.equals(o);
	}

	/**
	 * Check, if entries of this vector and argument array are equal.
	 */

	public boolean equals(int v[]) {

		int size = getSize();
		// A null array equals only an empty vector.
		if(v == null && size == 0) return true;

		if(v == null) return false;
		else if(size != v.length) return false;

		for(int i = size-1; i>=0; i--)
		{
			if(m_data[i] != v[i])
				return false;
		}
		return true;
	}

	/** Check, if entries of this vector and argument vector are equal. **/
	public boolean equals(PiVector vec) {
		if(vec == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		return equals(vec.m_data);
	}

	/**
	 * Return vector whose single entries are the maxima of the corresponding
	 * entries in vec[] and this. The number of maxima is specified by 'num'.
	 * @param max		some vector to store max vector in.
	 * @param vec[]		array of vectors to determine maximum vector.
	 * @param num		number of vectors in vec[].
	 */
	public static final boolean max(PiVector max, PiVector vec[], int num) {

		if(vec == null || vec.length == 0 || vec.length < num || vec[0] == null) {
			PsDebug.warning("null pointer argument or array too small");
			return false;
		}
		if(max == null || max.m_data == null) {
			PsDebug.warning("missing max argument");
			return false;
		}
		// Every entry is reset to the smallest int first, so any vector entry replaces it. Entries
		// beyond the shortest vector in the first num keep that sentinel value.
		max.setConstant(Integer.MIN_VALUE);
		for(int j = 0; j<num; j++)
		{
			for(int i = Math.min(max.m_data.length,vec[j].m_data.length)-1; i>=0; i--)
				if(max.m_data[i] < vec[j].m_data[i])
					max.m_data[i] = vec[j].m_data[i];
		}
		return true;
	}
	/**
	 * Return vector whose single entries are the minima of the corresponding
	 * entries in vec[] and this. The number of minima is specified by 'num'.
	 * @param min		some vector to store min vector in.
	 * @param vec[]		array of vectors to determine minimum vector.
	 * @param num		number of vectors in vec[].
	 */
	public static final boolean min(PiVector min, PiVector vec[], int num) {

		if(vec == null || vec.length == 0 || vec.length < num || vec[0] == null) {
			PsDebug.warning("null pointer argument or array too small");
			return false;
		}
		if(min == null || min.m_data == null) {
			PsDebug.warning("missing min argument");
			return false;
		}
		// Every entry is reset to the largest int first, so any vector entry lowers it. Entries
		// beyond the shortest vector in the first num keep that sentinel value.
		min.setConstant(Integer.MAX_VALUE);
		for(int j = 0; j<num; j++)
		{
			for(int i = Math.min(min.m_data.length,vec[j].m_data.length)-1; i>=0; i--)
				if(min.m_data[i] > vec[j].m_data[i])
					min.m_data[i] = vec[j].m_data[i];
		}
		return true;
	}

	/**
	 * Determine the length of this integer vector.
	 * @return the length.
	 */
	public int length() {
		return (int)getLength();
	}
	public double getLength() {
		double len = 0.;
		for(int i = 0; i<m_data.length; i++)
			len += (double)(m_data[i]*m_data[i]);
		return Math.sqrt(len);
	}
	
	/**
	 * Scales the vector to have a length of newLen. If actual length
	 * is zero vector remains unchanged.
	 * @param newLen the new length.
	 */
	public void setLength(int newLen) {
		// The length is truncated to an integer, so a vector such as (1,1) with true length 1.41
		// scales as if its length were 1.
		int oldLen = length();
		if(oldLen != 0) {
			for(int i = 0; i<m_data.length; i++) {
				// Multiplying before dividing keeps precision in integer arithmetic. Example:
				// entry 3 with newLen 10 and oldLen 5 gives 30/5 = 6. The product can overflow for
				// large entries.
				m_data[i] = m_data[i]*newLen/oldLen;
			}
		}
	}
	
	/**
	 * Search for index i in size dimensional ordering with
	 * 0 <= i < size and ordering[i] <= value < ordering[i+1].
	 * Return i in this case and -1 otherwise.
	 * This is most efficient for sorted ordering arrays.
	 */
	public int indexOfValueInOrdering(int value)  {
		
		int size = m_data.length;
		// The result is -1 only for an empty vector or a value below the first entry. A value
		// above the last entry returns the last index rather than -1.
		if(size == 0 || value < m_data[0])
			return -1;
		int i1 = 0;
		int i2 = size-1;
		if(value > m_data[i2])
			return i2;

		// Bisection keeps m_data[i1] < value <= m_data[i2] for sorted data, so the loop ends with
		// i2 = i1+1. Example with {0,5,10}: value 7 narrows to i1=1, i2=2 and returns 1.
		while(i2 - i1 > 1) {
			int iMiddle = i1+(i2-i1)/2;
			if(value > m_data[iMiddle]) i1 = iMiddle;
			else i2 = iMiddle;
		}
		
		// This is reached only when value is not above the last entry. A value equal to
		// m_data[i2] returns i2; in every other case i1 is returned, the lower neighbour.
		if(m_data[i2] == value) return i2;
		return i1;		
	}
	
	/**
	 * Return index of maximum entry.
	 * @return index of maximum entry.
	 */
	public int indexOfMax() {
		int i,idx_max = 0;
		// Index 0 is returned for an empty vector, and when several entries share the extreme
		// value the first of them wins.
		int max = Integer.MIN_VALUE;
		for(i = 0; i < m_data.length; i++)
			if(m_data[i] > max) {
				max = m_data[i];
				idx_max = i;
			}
		return idx_max;
	}
	/** Return index of minimum entry. **/
	public int indexOfMin() {
		int i,idx_min = 0;
		int min = Integer.MAX_VALUE;
		for(i = 0; i < m_data.length; i++)
			if(m_data[i] < min) {
				min = m_data[i];
				idx_min = i;
			}
		return idx_min;
	}

	/** Return index of minimum entry considering absolute values only. **/
	public int indexOfAbsMin() {
		int i,idx_min = 0;
		int min = Integer.MAX_VALUE;
		for(i = 0; i < m_data.length; i++) {
			int A = Math.abs(m_data[i]);
			if(A < min) {
				min = A;
				idx_min = i;
			}
		}
		return idx_min;
	}

	/** Return index of maximum entry considering absolute values only. **/
	public int indexOfAbsMax() {
		int i,idx_max = 0;
		// The maximum starts at 0, so a vector of all zeros, or an empty one, returns index 0.
		int max = 0;
		for(i = 0; i < m_data.length; i++) {
			int A = Math.abs(m_data[i]);
			if(A > max) {
				max = A;
				idx_max = i;
			}
		}
		return idx_max;
	}
	/**
	 * Replacing all old values with the new value.
	 * @param size the number of values to be treated.
	 * @param oldV the value to be replaced.
	 * @param newV the value to be inserted.
	 */
	public int changeValue(int size, int oldV, int newV) {
		int number = 0;
		for(int i = 0; i < size; i++)
			if(m_data[i] == oldV) {
				m_data[i] = newV;
				number++;
			}
		return number;
	}
	/**
	 * Replacing all old values with the new value.
	 * @param oldV the value to be replaced.
	 * @param newV the value to be inserted.
	 */
	public int changeValue(int oldV, int newV) {
		int number = 0;
		for(int i = 0; i < m_data.length; i++)
			if(m_data[i] == oldV) {
				m_data[i] = newV;
				number++;
			}
		return number;
	}
	/**
	 * Retrieve string containing all information on this vector.
	 * @return result string.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer("");
		buff.append(super.toString()+"\n");
		buff.append("\t ******* PiVector ***********\n");
		int size = getSize();
		buff.append("\t size\t = "+size+"\n");
		if(size > 0) {
			buff.append("\t m_data = ("+m_data[0]);
			for(int i = 1; i < size; i++)
				buff.append(", "+String.valueOf(m_data[i]));
			buff.append(")\n");
		} else if(m_data != null)
			buff.append("\t m_data = {}\n");
		else buff.append("\t m_data = null\n");
		return buff.toString();
	}

	/** Create array of vectors from integer arrays. **/
	public static PiVector[] copyNew(int[][] data) {
		if(data == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		int size = data.length;
		PiVector newVectors[] = new PiVector[size];
		for(int i = 0; i < size; i++)
			newVectors[i] = new PiVector(data[i]);

		return newVectors;
	}

	/**
	 * Retrieve array with copies of all vectors.
	 * @param vectors to be copied.
	 */
	public static PiVector[] copyNew(PiVector vectors[]) {
		if(vectors == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		int size = vectors.length;
		PiVector newVectors[] = new PiVector[size];
		for(int i = 0; i < size; i++)
			newVectors[i] = copyNew(vectors[i]);

		return newVectors;
	}
	
	/**
	 * Retrieve array with copies of the first vectors.
	 * @param vectors to be copied.
	 * @param size the number of vectors to be treated.
	 */
	public static PiVector[] copyNew(PiVector vectors[], int size) {
		if(vectors == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PiVector newVectors[] = new PiVector[size];
		for(int i = 0; i < size; i++)
			newVectors[i] = copyNew(vectors[i]);

		return newVectors;
	}

	/** Retrieve copy of this vector. **/
	public static PiVector copyNew(PiVector vec) {
		if(vec == null)
			return null;
		if(vec.m_data == null) {
			PsDebug.warning("missing data of argument vector.");
			return null;
		}
		PiVector cpyVec = new PiVector(vec.m_data.length);
		cpyVec.copy(vec);
		return cpyVec;
	}

	/**
	 * Check if vectors of this array are all of the same size.
	 * size must not exceed the array length.
	 */
	public static int getSameSize(PiVector vec[], int size) {
		// Check sparse array for minimal size 1.
		if(vec == null || vec.length == 0)
			return -1;
		if(vec[0] == null)
			return -1;
		if(vec.length < size) {
			 PsDebug.warning("used vectors larger than array size.");
			 size = vec.length;
		}
		int size0 = vec[0].getSize();
		for(int i = 1; i < size; i++)
			if(size0 != vec[i].getSize())
				return -1;
		return size0;
	}
	/** Allocate two dimensional array of vectors with given size. **/
	public static PiVector[][] alloc(int dim0, int dim1, int size) {
		PiVector vec[][] = new PiVector[dim0][dim1];;
		for(int i = 0; i<dim0; i++)
			for(int j = 0; j<dim1; j++)
				vec[i][j] = new PiVector(size);
		return vec;
	}
	
	/** Enlarge array with given entries to 'enlarged'. **/
	public static final PiVector[] realloc(PiVector vec[], int enlarged, int size) {
		PiVector vecRe[] = null;
		if(vec == null || vec.length != enlarged) {
			vecRe = new PiVector[enlarged];
			int diff = 0;
			if(vec == null)
				diff = 0;
			else {
				// Kept vectors are resized to size, which keeps their entries. Null slots and new
				// tail slots get fresh zero vectors of that size.
				diff = Math.min(vec.length,enlarged);
				System.arraycopy(vec, 0, vecRe, 0, diff);
			}
			for(int i = 0; i < diff; i++) {
				if(vecRe[i] == null)
					vecRe[i] = new PiVector(size);
				else if(vecRe[i].m_data == null || vecRe[i].m_data.length != size)
					vecRe[i].setSize(size);	
			}
			for(int i = diff; i < enlarged; i++)
				vecRe[i] = new PiVector(size);
		} else {
			// When the length already matches, the same array is returned and repaired in place.
			vecRe = vec;
			for(int i = 0; i < vecRe.length; i++) {
				if(vecRe[i] == null)
					vecRe[i] = new PiVector(size);
				else if(vecRe[i].m_data == null || vecRe[i].m_data.length != size)
					vecRe[i].setSize(size);
			}
		}
		return vecRe;
	}
	
	/** Enlarge array with given entries to 'enlarged'. **/
	public static final PiVector[] realloc(PiVector vec[], int enlarged) {
		PiVector vecRe[] = null;
		if(vec == null || vec.length != enlarged) {
			vecRe = new PiVector[enlarged];
			int diff = 0;
			if(vec != null) {
				diff = Math.min(vec.length,enlarged);
				System.arraycopy(vec, 0, vecRe, 0, diff);
				for(int i = 0; i < diff; i++)
					if(vecRe[i] == null)
						vecRe[i] = new PiVector(0);
			}
			for(int i = diff; i < enlarged; i++)
				vecRe[i] = new PiVector(0);
		} else {
			vecRe = vec;
			for(int i = 0; i < vecRe.length; i++)
				if(vecRe[i] == null)
					vecRe[i] = new PiVector(0);
		}
		return vecRe;
	}

	/** Returns t dot product of arguments. **/
	public static int dot(PiVector v1, PiVector v2) {

		int length = 0;
		for (int i=0; i<v1.m_data.length; i++)
				length += v1.m_data[i] * v2.m_data[i];
		return length;
	}

	/** Returns dot product of this vector and argument. **/
	public int dot(PiVector vec) {

		int length = 0;
		for (int i=0; i<m_data.length; i++)
				length += m_data[i] * vec.m_data[i];
		return length;
	}
	
	/** Normalize vector. **/
	public boolean normalize() {
		// Divide by vector length.
		int len = length();
		if(len == 0)
			return false;
		for (int i=0; i<m_data.length; i++) {
 			m_data[i] /= len;
		}
		return true;
	}

	/**
	 * Retrieve normalized vector of argument one.
	 * @param vec argument vector.
	 */
	public void normalize(PiVector vec) {
		// Divide by vector length.
		int len = vec.length();
		// When the truncated length is zero, the argument is copied unchanged instead of being
		// divided.
		if(len == 0) {
			copyArray(vec);
			return;
		}
		for (int i=0; i<m_data.length; i++) {
 			m_data[i] = vec.m_data[i] / len;
		}
	}

	/** Add value to all entries of this vector. **/
	public void add(int value) {
		
		if(m_data == null)
			return;
		for (int i = 0; i < m_data.length; i++)
			m_data[i] += value;
			
	}
	
	/** Add given vector to this one. **/
	public void add(PiVector pos) {
		if(m_data == null)
			setSize(pos.m_data.length);
		if (m_data.length != pos.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i=0; i<m_data.length; i++)
				m_data[i] += pos.m_data[i];
	}
	/** Add given vector times factor to this one. **/
	public void add(int factor, PiVector vec) {
		if(vec == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(vec.m_data.length);
		if (m_data.length != vec.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i=0; i<m_data.length; i++){
				m_data[i] += factor*vec.m_data[i];
		}
	}
	/** Add two vectors and store result in this vector. **/
	public void add(PiVector vec1, PiVector vec2) {
		if(m_data == null)
			setSize(vec1.m_data.length);
		if (m_data.length != vec1.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i=0; i<m_data.length; i++)
				m_data[i] = vec1.m_data[i] + vec2.m_data[i];
	}
	
	/** Retrieve summed up vector over argument vector entries. **/
	public int sum() {
		int size = getSize();
		int sum = 0;
		for(int i = 0; i<size; i++)
			sum +=m_data[i];
		return sum;
	}

	/** Retrieve norm of square value. **/
	public int sqrLength() {
		int len = 0;
		for (int i=0; i<m_data.length; i++)
			len += m_data[i]*m_data[i];
		return len;
	}
	
	/** Calculate square distance beween this vector and given vector. **/
	public int sqrDist(PiVector vec) {
		
		int sqrDist = 0;
		for (int i=0; i<m_data.length; i++) {
			int dist = m_data[i]-vec.m_data[i];
 			sqrDist += dist*dist;
		}
		return sqrDist;
	}

	/** Calculate norm of distance beween this vector and given vector. **/
	public int dist(PiVector vec) {
		
		int dist = 0;
		for (int i=0; i<m_data.length; i++) {
			int dt = m_data[i]-vec.m_data[i];
 			dist += dt*dt;
		}
		return (int)Math.sqrt(dist);
	}

	/** Retrieve maximum entry. **/
	public int max() {
		// This returns -Integer.MAX_VALUE for an empty vector, and min() returns
		// Integer.MAX_VALUE.
		int max = -Integer.MAX_VALUE;
		for (int i=0; i<m_data.length; i++) 
			if(m_data[i] > max)
				max = m_data[i];
		return max;
	}
	public int min() {
		int min = Integer.MAX_VALUE;
		for (int i=0; i<m_data.length; i++) 
			if(m_data[i] < min)
				min = m_data[i];
		return min;
	}
	public double maxAbs() {
		int abs;
		double max = -Integer.MAX_VALUE;
		for (int i=0; i<m_data.length; i++) {
			abs = Math.abs(m_data[i]);
			if(abs > max)
				max = abs;
		}
		return max;
	}
	
	/** Check if vector entries are all different. **/
	public boolean hasUniqueEntries() {
		int size;
		// Duplicates are found by sorting a clone and comparing neighbours, so this vector keeps
		// its order.
		if(this == null || m_data == null || (size = getSize()) <= 1)
			return true;
		PiVector vecCpy = (PiVector) clone();
		vecCpy.sort();
		for(int i = 1; i < size; i++)
			if(vecCpy.m_data[i-1] == vecCpy.m_data[i])
				return false;
		return true;
	}

	/** Blends two vectors into new one. **/
	public static PiVector blendNew(int alpha, PiVector vec0, int beta, PiVector vec1) {
		// The result is sized by vec0; vec1 must have at least that many entries.
		PiVector result = new PiVector(vec0.getSize());
		result.blend(alpha, vec0, beta, vec1);
		return result;
	}

	/** Multiply all entries with given value. **/
	public void multScalar(int value) {
		
		for (int i=0; i<m_data.length; i++)
				m_data[i] *=value;
	}
	/** Multiply all entries with given value of argument vector pos. **/
	public void multScalar(PiVector pos, int value) {
		
		for (int i=0; i<m_data.length; i++)
				m_data[i] = pos.m_data[i]*value;
	}

	/** Set entries of this vector selected from argument vector. **/
	public void set(PiVector vec, int first, int num) {
		// The source must hold first+num entries. This vector is resized to exactly num.
		if(vec == null || vec.getSize() < first+num) {
			PsDebug.warning("argument array too small.");
			return;
		}
		if(m_data == null || m_data.length != num) {
			setSize(num);
		}
		for(int i = 0; i<num;i++)
			m_data[i] = vec.m_data[i+first];
	}
	/** Set entries of this vector selected from integer array. **/
	public void set(int[] idata, int first, int num) {
		if(idata == null || idata.length < first+num) {
			PsDebug.warning("argument array too small.");
			return;
		}
		if(m_data == null || m_data.length != num)
			setSize(num);
		for(int i = 0; i<num; i++)
			m_data[i] = idata[i+first];
	}
	/** Set entries of this vector selected from integer array. **/
	public void set(int[] idata, int num) {
		set(idata,0,num);
	}
	/** Set entries of this vector selected from integer array. **/
	public void set(int[] idata) {
		if(idata == null) {
			PsDebug.warning("missing argument array.");
			return;
		}
		set(idata,0,idata.length);
	}

	/** Concatenates two vectors into a newly created one. **/
	public static PiVector concatNew(PiVector vec0, PiVector vec1) {
		
		int size0 = vec0.getSize();
		int size1 = vec1.getSize();
		PiVector result = new PiVector(size0+size1);
		result.copy(vec0);
		// The first copy fills the first size0 entries and zeros the rest; the second copy places
		// vec1 directly after them.
		result.copy(size0, vec1, 0, size1);
		return result;
	}
	
	/** Set entries of this vector equal to integers. **/
	public void set(int x) {
		// The vector grows when it is too short, but larger vectors keep their extra entries.
		if(m_data == null || m_data.length < 1)
			setSize(1);
		m_data[0] = x;
	}
	/** Set entries of this vector equal to integers. **/
	public void set(int x, int y) {
		if(m_data == null || m_data.length < 2)
			setSize(2);
		m_data[0] = x;
		m_data[1] = y;
	}
	/** Set entries of this vector equal to integers. **/
	public void set(int x, int y, int z) {
		if(m_data == null || m_data.length < 3)
			setSize(3);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}
	/** Set entries of this vector equal to integers. **/
	public void set(int x, int y, int z, int w) {
		if(m_data == null || m_data.length < 4)
			setSize(4);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
		m_data[3] = w;
	}

	/** Retrieve clone of this vector. **/
	public Object clone()
	{
		PiVector clone = null;
		try
		{
			// Cloning is shallow at first, so the data array is duplicated below to stop the clone
			// from sharing it.
			clone = (PiVector) super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
		}
		if (clone == null)
			return null;

		if (m_data != null)
			clone.m_data = m_data.clone();

		return clone;
	}

	/** Store linear combination of two vectors in this vector. **/
	public void blend(int alpha, PiVector vec0, int beta, PiVector vec1)
	{
		if(vec0 == null || vec1 == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(vec0.m_data.length);
		if (m_data.length != vec0.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i=0; i<m_data.length; i++)
				m_data[i] = alpha*vec0.m_data[i]+beta*vec1.m_data[i];
	}
	/** Store linear combination of two vectors with real factors in this vector. **/
	
	public void blend(double alpha, PiVector vec0, double beta, PiVector vec1) {
		
		if(vec0 == null || vec1 == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(vec0.m_data.length);
		if (m_data.length != vec0.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i=0; i<m_data.length; i++)
				m_data[i] = (int)(alpha*vec0.m_data[i]+beta*vec1.m_data[i]);
	}

	/** Store base vector plus factor times direction vector in this vector. **/
	public void blendBase(PiVector base, int factor, PiVector dir) {
		if(base == null || dir == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		if(m_data == null || m_data.length == 0)
			setSize(base.m_data.length);
		if (m_data.length != base.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i=0; i<m_data.length; i++)
				m_data[i] = base.m_data[i]+factor*dir.m_data[i];
	}

	/**
	 * Return vector with sorted entries in this vector m_data, starting with smallest entry.
	 * @param v integer vector to return sorted entries,
	 *			starting with smallest entry.
	 */
	public void sort(PiVector v) {
		
		int size = getSize();
		if(v == null || v.m_data == null)
			v = new PiVector(size);
		else if(v.getSize() != size)
			v.setSize(size);
			
		// Fewer than 10 entries use an in-place bubble sort. Larger vectors use a permutation from
		// PuMath.heapsort, and entries are read back through list.
		if(size < 10) {
			//Use simple bubble sort here:
			int v_sort[] = v.m_data;
			int i,j;
			
			for(i = 0; i<size; i++)
				v_sort[i] = m_data[i];
			for(i = size-1; i>0; i--) {
				for(j=0; j<i; j++) {
					if(v_sort[j] > v_sort[j+1]) {
						int help = v_sort[j+1];
						v_sort[j+1] = v_sort[j];
						v_sort[j] = help;
					}
				}
			}
		} else {
			//Use heap sort here:
			int list[] = new int[size];
			// heapsort fills list with the index permutation, so v.m_data[i] is the i-th smallest
			// entry of this vector.
			PuMath.heapsort(size,m_data,list);
			for(int i = 0; i<size; i++)
				v.m_data[i] = m_data[list[i]];
		}
	}
	/** Sort entries in this vector, starting with smallest entry. **/
	public void sort() {
		
		int size = getSize();
		if(size < 10) {
			for(int i = size-1; i>0; i--)
				for(int j=0; j<i; j++)
					if(m_data[j] > m_data[j+1]) {
						int help = m_data[j+1];
						m_data[j+1] = m_data[j];
						m_data[j] = help;
					}
		} else {
			// A copy of the entries is passed to heapsort, and the results are read from that copy
			// through list, so reading never overlaps the writes into m_data.
			int list[] = new int[size];
			int coords[] = new int[size];
			for(int i = 0; i<size; i++)
				coords[i] = m_data[i];
			PuMath.heapsort(size,coords,list);
			for(int i = 0; i<size; i++)
				m_data[i] = coords[list[i]];
		}
	}

	/** Transform this vector by left matrix product, store result in this vector. **/
	public void leftMultMatrix(PdMatrix m) {

		if(m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m.m_iSize != m.m_jSize || m.m_iSize != m_data.length) {
			PsDebug.warning("argument not square or incompatible sizes");
			return;
		}
		int size = m_data.length;
		// The old entries are saved first because every output entry needs all inputs. Writing in
		// place without this copy would read already transformed values.
		int[] old = m_data.clone();
		int i,j;
		for(i = 0; i<size; i++) {
			m_data[i] = 0;
			for(j = 0; j<size; j++)
				m_data[i] += m.m_data[i][j]*old[j];
		}
	}
	
	/** Transform argument vector by left matrix product, store result in this vector. **/
	public void leftMultMatrix(PdMatrix m, PiVector v) {
		// Check this vector for good size.
		if(this == v) {
			// Aliasing is refused because m_data is rewritten entry by entry while v is still
			// being read.
			PsDebug.warning("'this' must be different from argument");
			return;
		}
		if(m_data.length != m.m_iSize)
			setSize(m.m_iSize);
		int i,j;
		for(i = 0; i<m_data.length; i++) {
			m_data[i] = 0;
			for(j = 0; j<m_data.length; j++)
				m_data[i] += m.m_data[i][j]*v.m_data[j];
		}
	}

	/** Transform this vector by right matrix multiplication. **/
	public void rightMultMatrix(PdMatrix m) {
		
		//Transform this vector by right hand side matrix product.
		if(m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(m.m_iSize != m.m_jSize || m.m_iSize != m_data.length) {
			PsDebug.warning("argument not square or incompatible sizes");
			return;
		}
		int size = m_data.length;
		// The old entries are saved first because every output entry needs all inputs.
		int[] old = m_data.clone();
		int i,j;
		for(i = 0; i<size; i++) {
			m_data[i] = 0;
			for(j = 0; j<size; j++)
				m_data[i] += old[j]*m.m_data[j][i];
		}
	}
	
	/** Transform argument vector by right matrix product, store result in this vector. **/
	public void rightMultMatrix(PiVector v, PdMatrix m) {
		
		// Check this vector for good size.
		if(this == v) {
			PsDebug.warning("'this' must be different from argument");
			return;
		}
		// The result has m_jSize entries, one per matrix column. The input v must provide at least
		// m_iSize entries.
		if(m_data.length != m.m_jSize)
			setSize(m.m_jSize);
		for(int i = 0; i<m.m_jSize; i++) {
			m_data[i] = 0;
			for(int j = 0; j<m.m_iSize; j++)
				m_data[i] += v.m_data[j]*m.m_data[j][i];
		}
	}
	
	/** Return first entry. **/
	public int getFirstEntry() {
		if(m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return 0;
		}
		return m_data[0];
	}
	/** Return last entry. **/
	public int getLastEntry() {
		if(m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return 0;
		}
		return m_data[m_data.length-1];
	}
	/** Set entry of first index. **/
	public void setFirstEntry(int axel) {
		if(m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return;
		}
		m_data[0] = axel;
	}
	/** Set entry of last index. **/
	public void setLastEntry(int axel) {
		if(m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return;
		}
		m_data[m_data.length-1] = axel;
	}
	/**
	 * Remove entry with given index and shift remaining entries to smaller indices.
	 * @param n index if the entry to remove.
	 */
    public void removeEntry(int n) {
 
    	int size = getSize();
		if(n < 0 || n >= size) {
			PsDebug.warning("Index out of range. Cannot delete vector index "+n);
			return;
		}
		for(int i = n+1; i < size; i++)
			m_data[i-1] = m_data[i];
		// The shifted entries leave a stale last entry, which setSize then drops.
		setSize(size-1);
   }

	/** Remove successive entries with equal values, keeping one of each. **/
	public void removeSuccessiveDuplicates() {
		int size = getSize();
		// newSize starts at 1 to keep the first entry, or at 0 for an empty vector. Example:
		// {1,1,2,2,2,3} is compacted to {1,2,3} with size 3.
		int newSize = Math.min(size, 1);
		for(int i = 1; i < size; i++)
			if(m_data[i] != m_data[i-1]) {
				m_data[newSize] = m_data[i];
				newSize++;
			}
		setSize(newSize);
	}

	/** Return entry with given index. **/
	public int getEntry(int index) {
		if(index >= 0 && m_data.length > index)
			return m_data[index];
		else {
			PsDebug.warning("index out of range, index="+index);
			return 0;
		}
	}
	/** Set entry with given index, enlarge vector if index is out of range. **/
	public void setEntry(int index, int value) {
		// Out-of-range indices grow the vector to index+1. setSize keeps the existing entries and
		// fills new ones with zero.
		if(m_data == null || m_data.length <= index || index < 0)
			setSize(index+1);
		m_data[index] = value;
	}
	/** 
	 * Add new entry to data at last position.
	 * @param s new added entry value.
	 */
	public int addEntry(int s) {
		// Returns the new size, which is the index of the appended entry plus one.
		int origSize = getSize();
		setSize(origSize+1);
		m_data[origSize] = s;
		return origSize+1;
	}
	/** Return number of entries. **/
	public int getSize() {
		if(m_data == null)
			return 0;
		return m_data.length;
	}
	/**
	 * Reallocate array to enlarged size with zero filled new m_data.
	 * @param size requested new size.
	 * @return new size.
	 */
	public int setSize(int size) {
		// A null array is allocated; otherwise the array is reallocated only when the length
		// changes, so an unchanged size keeps the same array.
		if(m_data == null)
			m_data = new int[size];
		else if(m_data.length != size)
			m_data = PuData.realloc(m_data, size);
		return size;
	}

	/** Generate short string for cout and clog output. **/
	public String toShortString() {
		StringBuffer buff = new StringBuffer("");
		int size = getSize();
		if(size > 0) {
			buff.append("\t {"+String.valueOf(m_data[0]));
			for(int i = 1; i < size; i++)
				buff.append(", "+String.valueOf(m_data[i]));
			buff.append("},");
		} else if(m_data != null)
			buff.append("\t m_data = {},");
		else buff.append("\t m_data = null,");
		buff.append("\t Attr = ("+m_bits+")\n");
		return buff.toString();
	}

	/** Adjust sizes of destination vectors to sizes of source vectors. **/
	static public boolean adjustSizes( PiVector dest[], int destOffset,
						PiVector src[], int srcOffset, int num) {
						
		if(num == 0)
			return true;
		if(dest == null || dest.length < destOffset+num) {
			PsDebug.warning("missing space in dataDest",src);
			return false;
		}
		for(int i = 0; i<num; i++) {
			// The sizes are made equal without copying any entries.
			dest[destOffset+i].setSize(src[srcOffset+i].getSize());
		}
		return true;
	}
	/** Copy over all resources from other vector. **/
	public void copy( PiVector src) {
		
		if(src == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		if(src.m_data == null) {
			PsDebug.warning("missing data of argument vector");
			return;
		}
		// First copy entry data.
		copyArray(src);
		// Then copy AttributeBits.
		super.copy(src);
	}
	/**
	 * Copy over all resources from other vectors.
	 * @param src	int array of all entries.
	 * @func		use method int[]getEntries() to create src.
	 */
	public void copy(int src[], int size) {

		if(src == null) {
			PsDebug.warning("null vector 'm' passed");
			return;
		}
		// The vector is resized only when it is empty. Otherwise it keeps its length; entries
		// beyond size are zeroed, and only min(length, size) entries are read from src.
		if(m_data == null || m_data.length == 0)
			setSize(size);

		int diff = Math.min(m_data.length, size);
		System.arraycopy(src, 0, m_data, 0, diff);
		for(int i = diff; i < m_data.length; i++)
			m_data[i] = 0;
	}

	/** Copy contents of source vectors into destination vectors. **/
	static public boolean copy( PiVector dest[], int destOffset,
						PiVector src[], int srcOffset, int num) {
						
		if(num == 0)
			return true;
		if(dest == null || dest.length < destOffset+num) {
			PsDebug.warning("missing space in dataDest",dest);
			return false;
		}
		if(src == null || src.length < srcOffset+num) {
			PsDebug.warning("missing space in dataSrc",src);
			return false;
		}
		for(int i = 0; i<num; i++) {
			// Each destination slot must already hold a vector, because the copy is made into it.
			dest[destOffset+i].copy(src[srcOffset+i]);
		}
		return true;
	}
	/** 
	 * Copy entries from argument vector 'src' into this vector.
	 * @param destOfs	first index in this vector.
	 * @param src		vector to copy.
	 * @param srcOfs	first index in src.
	 * @param num		number of entries to copy.
	 */
	public boolean copy(int destOfs, PiVector src, int srcOfs, int num) {

		// Insufficient space returns false before the resize below can run, so this method never
		// grows the vector.
		if(m_data.length < destOfs+num) {
			PsDebug.warning("missing space in this",this);
			return false;
		}
		if(m_data == null || m_data.length < destOfs+num)
				setSize(destOfs+num);
		// Entries are copied with System.arraycopy, so copying within the same vector handles
		// overlapping ranges.
		System.arraycopy(src.m_data, srcOfs, m_data, destOfs, num);
		return true;
	}
	/** 
	 * Copy over entries from argument array 'src' to this one.
	 * An empty vector is resized to the size of 'src', otherwise
	 * surplus entries of this vector are set to zero.
	 * @param src	vector whose entries shall be copied.
	 */
	public void copyArray(PiVector src) {

		if(src == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		if(src.m_data == null) {
			PsDebug.warning("missing data of argument vector");
			return;
		}	
		int size = src.m_data.length;	
		if(m_data == null || m_data.length == 0)
			setSize(size);
		// When this vector is longer than src, only src.length entries are copied and the surplus
		// entries are set to zero. When it is shorter, only its own length is copied from src.
		if(m_data.length > size) {
			for(int i = size; i < m_data.length; i++)
				m_data[i] = 0;
		} else
			size = m_data.length;

		// Explicitly unroll short arrays for better performance.
		switch(size) {
			// The cases deliberately fall through, so case 4 copies indices 3, 2, 1 and 0. Each
			// entry is written only when it differs from the source. Size 0 and sizes above 4 go
			// to the default arraycopy.
			case 4:
				if (m_data[3] != src.m_data[3])
					m_data[3] = src.m_data[3];
			case 3:			
				if (m_data[2] != src.m_data[2])
					m_data[2] = src.m_data[2];
			case 2:			
				if (m_data[1] != src.m_data[1])
					m_data[1] = src.m_data[1];
			case 1:			
				if (m_data[0] != src.m_data[0])
					m_data[0] = src.m_data[0];
				break;
			default:
				System.arraycopy(src.m_data, 0, m_data, 0, size);
				break;
		}
	}

	/** Set same entry value to all entries of array. **/
	public void setConstant( int value) {
		if(m_data == null || m_data.length == 0)
			return;
		for(int i = m_data.length-1; i>=0; i--)
			m_data[i] = value;
	}
	/** Set same entry value to all entries of array. **/
	static public void setConstant( PiVector vec, int x) {
		if(vec == null || vec.m_data == null)
			return;
		for(int i = vec.getSize()-1; i>=0; i--)
			vec.m_data[i] = x;
	}
	/** Set given entry value to all entries of array. **/
	static public void setConstant( PiVector vec[], int x) {

		if(vec == null || vec.length == 0 || vec[0] == null)
			return;
		for(int i = 0; i<vec.length; i++)
			vec[i].setConstant(x);
	}
	/** Set given entry value to all entries of array. **/
	static public void setConstant(PiVector vec[], PiVector vec0) {

		if(vec0 == null || vec0.m_data == null)
			return;
		setConstant(vec,vec0.m_data);
	}
	/** Set given entry value to all entries of array. **/
	static public void setConstant( PiVector vec[], int data[]) {

		if(vec == null || vec.length == 0 || vec[0] == null)
			return;
		// The size is taken from the first vector only. The other vectors must have at least that
		// many entries.
		int length = vec[0].m_data.length;
		if(length != data.length) {
			PsDebug.warning("arrays have different length");
			return;
		}
		int i,j;
		for(i = 0; i<vec.length; i++)
			for(j = 0; j<length; j++)
				vec[i].m_data[j] = data[j];
	}

	/** Find index of first entry with given 'value' in entry m_data[]. **/
	public int getIndexOf(int value) {

		for(int i = 0; i < m_data.length; i++)
			if (m_data[i] == value) return i;
		return -1;
	}
	
	/** Invert vector entries from back to front. **/
	public void invert( int nbr ) {


		// Only the first nbr entries are reversed; nbr must not exceed the size.
		int nbr2 = nbr/2;
		for(int i=0; i<nbr2; i++) {
			int dummy = m_data[i];
			m_data[i] = m_data[nbr-1-i];
			m_data[nbr-1-i] = dummy;
		}
	}
	/** Invert vector entries from back to front. **/
	public void invert() {

		int nbr = m_data.length;
		int nbr2 = nbr/2;
		for(int i=0; i<nbr2; i++) {
			int dummy = m_data[i];
			m_data[i] = m_data[nbr-1-i];
			m_data[nbr-1-i] = dummy;
		}
	}

	/** Append entries of argument vector to this vector. **/
	public void concat(PiVector vec) {
		
		int size0 = getSize();
		int size1 = vec.getSize();
		setSize(size0+size1);
		// setSize has already made room, so the copy cannot fail.
		copy(size0,vec,0,size1);
	}

}
