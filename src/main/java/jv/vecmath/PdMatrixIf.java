package jv.vecmath;

/**
 * Interface of a generic matrix, suitable also for sparse matrices.
 * 
 *	@see PdMatrix
 *  @see PdVector
 */
public interface PdMatrixIf 
{

/** 
 * Set a matrix entry. 
 */
 void setEntry( int row, int col, double val );

/** 
 * Add to a matrix entry. 
 */
 void addEntry(int row, int col, double val);

/** 
 * Get a matrix entry. 
 */
 double getEntry(int row, int col);

/** 
 * Get number of columns. 
 */
 int getNumCols();

/** 
 * Get number of rows. 
 */
 int getNumRows();
 
/** 
 * Test whether matrix is square.
 */
 boolean isSquare();
 
/** 
 * Left multiply a PdMatrix with a vector. 
 */
 PdVector leftMultMatrix( PdVector arg, PdVector result );

/** 
 * Right multiply a PdMatrix with a vector. 
 */
 PdVector rightMultMatrix( PdVector arg, PdVector result );

/** 
 * Multiply the matrix entries by a scalar.
 */
 void multScalar(double val);
 
/** 
 * Transpose the matrix. 
 */
 void transpose();

 
} // PdMatrixIf
