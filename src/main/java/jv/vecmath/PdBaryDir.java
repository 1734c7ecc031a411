package jv.vecmath;

import jv.object.PsDebug;

/**
 * Barycentric direction vector.
 * 
 * A PdBaryDir vector usually relates to an element (edge, triangle, tetrahedra, etc) in geo.data
 * through the index m_elementInd stored together with the vector. Its entries relate to the
 * vertices of the attached element.
 * 
 * The entries of a direction may be negative, typically in a way that their sum is zero.
 */
public class PdBaryDir extends P_Vector 
{
///////////////////////////////////////////////////////////////////////
//	public member 
///////////////////////////////////////////////////////////////////////

	/**	Vertex components.	*/
	public double		m_data[];

	/**	Barycentric directions of the three edges of a triangle. */
	public static final PdBaryDir TRIANGLE_EDGE[]  = 	{ new PdBaryDir(0.,-1.,1.),
												  new PdBaryDir(1.,0.,-1.),
												  new PdBaryDir(-1.,1.,0.)
	                                             };

///////////////////////////////////////////////////////////////////////
//	protected member 
///////////////////////////////////////////////////////////////////////

	/**	Index of the element in geo.data this vector relates to.*/					  
	protected int m_elementInd = -1;					  


///////////////////////////////////////////////////////////////////////
//	static methods
///////////////////////////////////////////////////////////////////////

	/** 
	 * Compute the linear combination of the vertices v0, v1, v2 weighted by the
	 * components of dir. If res is null a new vector is created.
	 */
	public static PdVector getVector( PdVector res, PdBaryDir dir, 
		PdVector v0, PdVector v1, PdVector v2 ) 
	{
		int size = v0.getSize();
		if(res == null) res = new PdVector(size);
		double data[] = dir.m_data;
		int i;
		// Each output coordinate is the dir-weighted sum of the matching vertex coordinates, so
		// v1, v2 and res must have at least v0's size. Only the first three entries of dir are
		// read.
		for(i = 0; i < size; i++)
			res.m_data[i] = data[0]*v0.m_data[i] + data[1]*v1.m_data[i] + data[2]*v2.m_data[i];
		return res;
	}

	/** 
	 * Compute the barycentric direction of vector dir relative to triangle 
	 * points p0, p1, p2.  
	 */
	public static PdBaryDir getBaryDir( PdBaryDir res, PdVector dir, 
		PdVector p0, PdVector p1, PdVector p2 ) 
	{
		return getBaryDir(res, dir, p0, p1, p2, null);
	}
	 
	/** 
	 * Compute the barycentric direction of vector dir relative to triangle 
	 * points p0, p1, p2, using point as auxiliary storage if given.
	 */
	public static PdBaryDir getBaryDir( PdBaryDir res, PdVector dir, 
		PdVector p0, PdVector p1, PdVector p2, PdVector point ) 
	{
		int size = p0.getSize();
		if(point == null) point = new PdVector(size);
		else if(point.m_data.length != size) point.setSize(size);
		// The direction is turned into a point by placing it at p0. The barycentric coordinates of
		// that point then differ from those of p0, which are (1,0,0), by exactly the direction.
		point.add(dir, p0);
		// A new PdBary is allocated on every call; only point can be reused by passing it in.
		PdBary pres = new PdBary(3);
		PdBary.getBary(pres, point, p0, p1, p2);
		if(res == null) res = new PdBaryDir(3);
		// Subtracting p0's weight of 1 from the first entry gives a direction whose entries sum to
		// zero when pres sums to one. For example, pres (0.5,0.25,0.25) gives (-0.5,0.25,0.25).
		res.m_data[0] = pres.m_data[0]-1.;
		res.m_data[1] = pres.m_data[1];
		res.m_data[2] = pres.m_data[2];
		return res;
	}
	  
///////////////////////////////////////////////////////////////////////
//	constructors  
///////////////////////////////////////////////////////////////////////

	/**
	 * Construct empty vector.
	 */
	public PdBaryDir() 
	{
		this(0);
	}
	
	/**
	 * Construct vector of given size. 
	 */
	public PdBaryDir(int size)
	{
		super();
		m_data = new double[size];
		// A direction starts with no element attached; -1 marks that state.
		m_elementInd = -1;
	}

	/** 
	 * Construct 2D vector with given entries. 
	 */
	public PdBaryDir(double a, double b) 
	{
		this(2);
		m_data[0] = a;
		m_data[1] = b;
	}

	/** 
	 * Construct 3D vector with given coordinates. 
	 */
	public PdBaryDir(double a, double b, double c) 
	{
		this(3);
		m_data[0] = a;
		m_data[1] = b;
		m_data[2] = c;
	}

	/** 
	 * Construct 4D vector with given coordinates. 
	 */
	public PdBaryDir(double a, double b, double c, double d) 
	{
		this(4);
		m_data[0] = a;
		m_data[1] = b;
		m_data[2] = c;
		m_data[3] = d;
	}
	

///////////////////////////////////////////////////////////////////////
//	get/set methods  
///////////////////////////////////////////////////////////////////////

	/**
	 * Returns index of the element the vector belongs to.  
	 */
	public int getElementInd()
	{
		return m_elementInd;
	}
	
	/**
	 * Sets index of the element the vector belongs to.  
	 */
	public void setElementInd( int ind )
	{
		m_elementInd = ind;
	}

	/**
	 * Get number of components, zero if no data exists.
	 */
	public int getSize()
	{
		if(m_data == null) return 0;
		return m_data.length;
	}

	/**
	 * Set number of components, keeping existing entries up to the new size.
	 */
	public int setSize(int size)
	{
		// The array is only reallocated when the length changes. PuData.realloc keeps the leading
		// entries and zero-fills any new ones.
		if(m_data == null || m_data.length != size)
			m_data = PuData.realloc(m_data, size);
		return size;
	}

///////////////////////////////////////////////////////////////////////
//	output methods  
///////////////////////////////////////////////////////////////////////

	/**
	 * Print vector to a string. 
	 * @return vector to string
	 */
	public String toShortString()
	{
		StringBuffer sbuf = new StringBuffer("");

		int size = getSize();

		// Put forth the vector components.
		if(size > 0) {
			sbuf.append("\t {").append(String.valueOf(m_data[0]));
			for(int i = 1; i < size; i++)
				sbuf.append(", ").append(String.valueOf(m_data[i]));
			sbuf.append("},");
		}
		else if(m_data != null)
			sbuf.append("\t m_data = {},");
		else
			sbuf.append("\t m_data = null,");

		// Put forth element index.
		sbuf.append("\t m_elementInd = ").append(String.valueOf(m_elementInd)).append(",");

		// Put forth attributes.
		sbuf.append("\t Attr = (").append(String.valueOf(m_bits)).append(")\n");
		
		return sbuf.toString();
	}

	/**
	 * Print vector to string. 
	 * @return vector to string
	 */
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer(super.toString());
		sbuf.append("\t ******* PdBaryDir *********\n");

		int size = getSize();

		// Put forth element index.
		sbuf.append("\t m_elementInd = ").append(String.valueOf(m_elementInd)).append("\n");

		// Put forth size.
		sbuf.append("\t m_size = ").append(String.valueOf(size)).append("\n");
		
		// Put forth the vector components.
		if(size > 0) {
			sbuf.append("\t m_data = (").append(String.valueOf(m_data[0]));
			for(int i = 1; i < size; i++)
				sbuf.append(", ").append(String.valueOf(m_data[i]));
			sbuf.append(")\n");
		}
		else if(m_data != null)
			sbuf.append("\t m_data = {}\n");
		else
			sbuf.append("\t m_data = null\n");

		return sbuf.toString();
	}

///////////////////////////////////////////////////////////////////////
//	Operations like add, sub, scale
///////////////////////////////////////////////////////////////////////

	/** 
	 * Compute linear combination of vectors v0, v1 multiplied by w0, w1, respectively, and store it in this.
	 * All vectors must have the same size.
	 * Note that m_elementInd is set to the element index of v0 if w0 >= w1 or to the element index of v1 if w1 > w0. 
	 */
	 public void blend( double w0, PdBaryDir v0, double w1, PdBaryDir v1 )
	 {
	 	// Test argument
	 	if(v0 == null || v1 == null) {
	 		PsDebug.warning("missing argument");
	 		return;
	 	}
	 	// Copy sizes and data
	 	if(m_data.length != v0.m_data.length || m_data.length != v1.m_data.length) {
	 		PsDebug.warning("different size of this and argument");
	 		return;
	 	}
	 	if(m_data == null) setSize(v0.m_data.length);
	 	for(int i = 0; i < m_data.length; i++) 
	 		m_data[i] = w0*v0.m_data[i] + w1*v1.m_data[i];
	 	// The element index comes from the vector with the larger weight; on equal weights v0
	 	// wins.
	 	m_elementInd = ((w0 >= w1) ? v0.m_elementInd : v1.m_elementInd); 
	 }

	 /** 
	  * Compute this = v0 + w*dir.
	  * If this has no components then it is resized to the size of v0.
	  */
	 public void blendBase( PdBaryDir v0, double w, PdBaryDir dir )
	 {
	 	// Test argument
	 	if(v0 == null || dir == null) {
	 		PsDebug.warning("missing argument");
	 		return;
	 	}
	 	// Copy sizes and data
	 	if(m_data == null || m_data.length == 0) setSize(v0.m_data.length);
	 	if(m_data.length != v0.m_data.length || m_data.length != dir.m_data.length) {
	 		PsDebug.warning("different size of this and argument");
	 		return;
	 	}
	 	for(int i = 0; i < m_data.length; i++)
	 		m_data[i] = v0.m_data[i] + w*dir.m_data[i];
	 	// The element index switches from v0 to dir once the step weight reaches 0.5.
	 	m_elementInd = ((w < 0.5) ? v0.m_elementInd : dir.m_elementInd);
	 }

	/** 
	 * Copies an input array to this vector. The size is taken from arg.
	 */
	public void copyArray(PdBaryDir arg) 
	{
		// Test argument.
		if(arg == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// A source without data leaves this without data too, and the element index is left
		// unchanged.
		if(arg.m_data == null) {
			m_data = null;
			return;
		}
		// This must already hold an array, since its length is read before any resize.
		if(m_data.length != arg.getSize()) setSize(arg.getSize());
		System.arraycopy(arg.m_data, 0, m_data, 0, m_data.length);
		m_elementInd = arg.m_elementInd;
	}
	 
	/** 
	 * Copies member of argument to this, this must be already allocated, but may have different size..
	 */
	public void copy(PdBaryDir arg) 
	{
		// Copying onto itself is skipped so super.copy does not run with this as its own source.
		if(this == arg) return;
		
		// Test argument.
		if(arg == null) {
			PsDebug.warning("missing argument");
			return;
		}

		// Copy base vector attributes
		super.copy(arg);
		
		// Copy data.
		if(arg.m_data == null) {
			m_data = null;
			return;
		}
		// This resize reuses the array when lengths match and otherwise gets a new one of arg's
		// size, so arraycopy always fills the whole target.
		if(m_data.length != arg.getSize()) setSize(arg.getSize());
		System.arraycopy(arg.m_data, 0, m_data, 0, m_data.length);
		m_elementInd = arg.m_elementInd;
	}
	 
	/** 
	 * Creates a new copy of arg.
	 */
	public static PdBaryDir copyNew(PdBaryDir arg) 
	{
		if(arg == null) {
			PsDebug.warning("missing argument vector");
			return null;
		}
		if(arg.m_data == null) {
			PsDebug.warning("missing data of argument vector.");
			return null;
		}
		// The size is matched up front so copy() can write into the array without reallocating it.
		PdBaryDir res = new PdBaryDir(arg.getSize());
		res.copy(arg);
		return res;
	}
	 
	/** 
	 * Add argument vector to this. 
	 * This must be already allocated and also argument vector. Both must have same size.
	 */
	public void add(PdBaryDir arg) 
	{
		// No checks are done here; a null argument or a shorter argument array throws.
		for(int i = 0; i<m_data.length; i++) 
			m_data[i] += arg.m_data[i];	
	}
	
	/** 
	 * Compute difference u1 - u2 of two barycentric points on the same element.
	 */
	public void sub( PdBary u1, PdBary u2 )
	{
		// Test argument.
		if(u1.m_elementInd != u2.m_elementInd) {
			PsDebug.warning( "Cannot substract points on different triangles." );
			return;
		}
		for(int i = 0; i < m_data.length; i++) 
			m_data[i] = u1.m_data[i] - u2.m_data[i];
		m_elementInd = u1.m_elementInd;
	}  
	  
	 /**
	  * Sets entries smaller 1.e-10 in absolute value to zero and then shifts all
	  * components so that their sum is 0.
	  */
	 public void validate()
	 {
		 double sum = 0;
		 for(int i= 0; i < m_data.length; i++) {
			 // Tiny entries are snapped to zero before summing, so rounding noise does not shift
			 // the mean.
			 if(Math.abs(m_data[i]) < 1.e-10) m_data[i] = 0.;
			 sum += m_data[i];
		 }
		 // Subtracting the mean makes the entries sum to zero. For example, (1,1,1) becomes
		 // (0,0,0), and (2,-1,0) becomes (5/3,-4/3,-1/3). An empty array divides by zero here, but
		 // then no entries are adjusted.
		 sum /= m_data.length;
		 for(int i= 0; i < m_data.length; i++)
			 m_data[i] -= sum;
	 }
	  
	 /** 
	  * Multiplication with matrix a from the left: this = a * this. 
	  */
	 public void leftMultMatrix(PdMatrix a) 
	 {
		 int n = m_data.length;
		 // The old entries are cloned because each new entry needs all of them; updating in place
		 // would mix old and new values. The matrix is read as n by n, where n is this vector's
		 // size.
		 double arg[] = (double[])m_data.clone();
		 	for(int i = 0; i < n; i++) {
		 		m_data[i] = 0.;
		 		for(int j = 0; j < n; j++) 
		 			m_data[i] += a.m_data[i][j]*arg[j];
		 	}
		 }

	  /**
	  * Multiplication of matrix with vector: this = a * arg. 
	  * This vector will be adjusted to the size of the matrix.
	  */
	 public void leftMultMatrix( PdMatrix a, PdBaryDir arg ) 
	 {
	 	// Aliasing is refused because m_data is zeroed row by row while arg is still being read.
	 	if(this == arg) {
	 		PsDebug.warning("this vector must be different from argument vector");
	 		return;
	 	}
	 	// The result has one entry per matrix row, and the inner loop runs over arg's length, so
	 	// the matrix needs at least that many columns.
	 	if(m_data.length != a.m_iSize) setSize(a.m_iSize);
	 	for(int i = 0; i < a.m_iSize; i++) {
	 		m_data[i] = 0.;
	 		for(int j = 0; j < arg.m_data.length; j++) 
	 			m_data[i] += a.m_data[i][j]*arg.m_data[j];
	 	}
	 }
	
	/**
	 * Multiply vector coordinates by given scalar. 
	 * @param a scalar multiplier
	 */
	public void multScalar(double a) 
	{
		// Multiply scalar.
		for(int i=0; i< m_data.length; i++) 
			m_data[i] *= a;
	}

	/**
	 * Multiply vector coordinates by given scalar. This already must have result size.
	 */
	public void multScalar(PdBaryDir in, double a) 
	{
		if(in == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// Only this vector's length is used, so in must have at least as many entries.
		for(int i=0; i< m_data.length; i++) 
			m_data[i] = in.m_data[i]*a;
	}

	/**
	 * Set coordinates to zero. 
	 */
	 public void setZero()
	 {
		 if(m_data == null || m_data.length == 0) return;
		 for(int i=m_data.length -1; i >= 0; i--) 
			 m_data[i] = 0.;
	 }

	/** 
	 * Clone this vector including a copy of its components.
 	 */
	public Object clone()
	{ 
		// Create new object.
		PdBaryDir vec = null;
		try {
			vec = (PdBaryDir)super.clone();
		} catch (CloneNotSupportedException e) {
		}
		// A failed super.clone leaves vec null, and null is returned in that case.
		if(vec == null) return null;
		
		// Copy components vector.
		if(m_data != null) vec.m_data = (double[])m_data.clone();
		return vec;   	
	}

//////////////////////////////////////////////////////////////////////////////
//	static utilities
//////////////////////////////////////////////////////////////////////////////
     
	/** 
	 * Get a two-dimensional array of class PdBaryDir filled with its objects. 
	 * All elements have the given size.
	 */
	public static PdBaryDir[][] alloc( int dim1, int dim2, int size) 
	{
		PdBaryDir res[][] = new PdBaryDir[dim1][dim2];
		for(int i = 0; i < dim1; i++)
			for(int j = 0; j < dim2; j++)
				res[i][j] = new PdBaryDir(size);
		return res;
	}
            
	/** 
	 * Reallocate an array of PdBaryDir objects to the given size and fill all entries
	 * with objects having dim components.
	 */
	public static PdBaryDir[] realloc( PdBaryDir dirs[], int size, int dim ) 
	{
		// Check whether only the entries must be adjusted.
		if((dirs != null) && (dirs.length == size)) {
			for(int i = 0; i < dirs.length; i++) {
				if(dirs[i] == null) dirs[i] = new PdBaryDir(dim);
				else if(dirs[i].m_data == null || dirs[i].m_data.length != dim)
					dirs[i].setSize(dim);
			}
			return dirs;
		}
		
		// Compare old and new size.
		PdBaryDir res[] = new PdBaryDir[size];
		int oldSize = 0;
		if(dirs != null) {
			oldSize = Math.min(dirs.length, size);
			System.arraycopy(dirs, 0, res, 0, oldSize);
		}
		// Entries kept from the old array are the same objects, now resized to dim, so callers
		// still holding them see the change.
		for(int i = 0; i < oldSize; i++) {
			if(res[i] == null) res[i] = new PdBaryDir(dim);
			else if(res[i].m_data == null || res[i].m_data.length != dim)
				res[i].setSize(dim);
		}
		for(int i = oldSize; i < size; i++)
			res[i] = new PdBaryDir(dim);
				 
		return res;
	}


} // Class PdBaryDir
