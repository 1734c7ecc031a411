package jv.vecmath;

import java.io.Serializable;

import jv.number.PuString;
import jv.object.PsDebug;

/**
* This class defines a real matrix.
*/

public class 	PdMatrix 
		implements Serializable, PdMatrixIf
{
	/** Size of matrix, set to the number of rows.
	*/
	private int m_size	= 0;
	/** Extension of size: length of corresponding rectangular matrix.
	*/
	protected int m_iSize	= 0;
	/** Extension of size: width of corresponding rectangular matrix.
	*/
	protected int m_jSize	= 0;
	/** The matrix entries.
	*/
	public double m_data[][];

/**
* Get the column vector for given column index.
* NOTE: index goes from 0,...,getJSize()-1.
*/

public PdVector getColumn(int i) {
	if   (i < 0 || i >= m_jSize) {
		PsDebug.warning("invalid column index");
		return null;
	}
	PdVector vec = new PdVector(m_iSize);
	for  (int j = 0; j < m_iSize; j++) {
		vec.m_data[j] = m_data[j][i];
	}
	return vec;
}

/**
* Set the column vector for given column index.
* NOTE: index goes from 0,...,getJSize()-1.
*/

public void setColumn(int i, PdVector vec) {
	if   (i < 0 || i >= m_jSize || vec.getSize() != m_iSize) {
		PsDebug.warning("invalid column index or vector size");
		return;
	}
	for  (int j = 0; j < m_iSize; j++) {
		m_data[j][i] = vec.m_data[j];
	}
}

/**
 * Set the row vectors for given row index. The rows correspond to the first 
 * m_iSize vectors in the list.
 */

public void setRows(PdVector[] vecList) {
	// Extra vectors beyond m_iSize are ignored. Each row must match m_jSize, or setRow warns and
	// skips it.
	if  (vecList == null || vecList.length < m_iSize) {
		PsDebug.warning("missing vector list, or invalid number of rows");
		return;
	}
	for  (int i = 0; i < m_iSize; i++) {
		setRow(i, vecList[i]);
	}
}

/**
* Return entries of this PdMatrix as a copied double array.
*/

public double[][] getEntries()	{
	double[][] data = new double[m_iSize][];
	for  (int i = 0; i < m_iSize; i++)  {
		// Rows are cloned so that changes to the returned array do not reach this matrix.
		data[i] = (double[])m_data[i].clone();
	}
	return data;
}

/**
* Perform the static left multiplication of the parameter matrix [size].
*/

public void leftMult(PdMatrix leftMatrix, int size) {
	if   (leftMatrix == null || 
		  leftMatrix.m_iSize < size || leftMatrix.m_jSize < size) {
		PsDebug.warning("size of parameter matrix too large");
		return;
	}
	// The column is built in a scratch buffer before being written back. Writing straight into
	// m_data would overwrite entries still needed for later rows of the same column.
	double[] col = new double[size];
	for  (int col_i = 0; col_i < size; col_i++)	{
		for  (int i = 0; i < size; i++)	{
			col[i] = 0.;
			for  (int i2 = 0; i2 < size; i2++) {
				col[i] += leftMatrix.m_data[i][i2]*m_data[i2][col_i];
			}
		}
		for  (int i = 0; i < size; i++)	{
			m_data[i][col_i] = col[i];
		}
	}
}

/**
* Premultiplication of matrix by leftMatrix.
*/

public void leftMult(PdMatrix leftMatrix) {
	if   (leftMatrix == null || leftMatrix.m_iSize != leftMatrix.m_jSize ||
		  leftMatrix.m_iSize != m_iSize) {
		PsDebug.warning("argument not square or incompatible sizes");
		return;
	}
	// The buffer holds one column and is indexed by row, so its length is m_iSize.
	double[] col = new double[m_iSize];
	for  (int col_i = 0; col_i < m_jSize; col_i++) {
		for  (int i = 0; i < m_iSize; i++) {
			col[i] = 0.;
			for  (int i2 = 0; i2 < m_iSize; i2++)  {
				col[i] += leftMatrix.m_data[i][i2]*m_data[i2][col_i];
			}
		}
		for  (int i = 0; i < m_iSize; i++)  {
			m_data[i][col_i] = col[i];
		}
	}
}

/**
* Perform the static right multiplication of the parameter matrix [size].
*/

public void rightMult(PdMatrix rightMatrix, int size)	{

	if  (rightMatrix == null || rightMatrix.m_iSize < size || 
		 rightMatrix.m_jSize < size) { 
		PsDebug.warning("size of parameter matrix too large");
		return;
	} 
	// As in leftMult, each row is buffered so the products still read the original row entries.
	double[] row = new double[size];
	for  (int row_i = 0; row_i < size; row_i++) {
		for  (int j = 0; j < size; j++) {
			row[j] = 0.;
			for  (int j2 = 0; j2 < size; j2++) {
				row[j] += m_data[row_i][j2]*rightMatrix.m_data[j2][j];
			}
		}
		for  (int j = 0; j < size; j++)  {
			m_data[row_i][j] = row[j];
		}
	}	
} 
 
/**
* Post-multiplication of matrix with rightMatrix.
*/

public void rightMult(PdMatrix rightMatrix)	{
 
	if   (rightMatrix == null || rightMatrix.m_iSize != rightMatrix.m_jSize ||
		  rightMatrix.m_iSize != m_jSize) {
		PsDebug.warning("argument not square or incompatible sizes");
		return;
	}
	// The square check makes jSizeRight equal to m_jSize, so the result keeps this matrix's shape.
	int jSizeRight = rightMatrix.m_jSize;
	double[] row = new double[jSizeRight];
	for  (int row_i = 0; row_i < m_iSize; row_i++) {
		for  (int j = 0; j < jSizeRight; j++) {
			row[j] = 0.;
			for  (int j2 = 0; j2 < m_jSize; j2++)  {
				row[j] += m_data[row_i][j2]*rightMatrix.m_data[j2][j];
			}
		}
		for  (int j = 0; j < jSizeRight; j++)  {
			m_data[row_i][j] = row[j];
		}
	}
}

/**
* Computes the matrix inverse of the top left matrix [size] of the matrix
* passed as argument.
*/

public boolean invertTopLeft(PdMatrix A, int size) {

	// Uses m_size, the row count, so a matrix needs at least size rows to pass. The copy(A) below
	// only fills entries within this matrix's own size.
	if  (m_size < size || A.m_size < size) {
	 	PsDebug.warning("method 'invertTopLeft' not applicable");
		return false;
	}
		
	// Allocate a submatrix of appropriate size.
	PdMatrix Asub	= new PdMatrix(size);
	// Copy from matrix A.
	for  (int i = 0; i < size; i++) {
		for  (int j = 0; j < size; j++) {
			Asub.m_data[i][j] = A.m_data[i][j];
		}
	}
	// Compute inverse of the upper square submatrix.
	if   (!Asub.invert()) {
	 	PsDebug.warning("matrix singular");
		// On failure this matrix is reset to the identity, and A is not copied in.
		setIdentity();
	  	return false;
	}
	// Copy from matrix A.
	copy(A);
	// Insert inverse of upper square submatrix.
	for  (int i = 0; i < size; i++)  {
		for  (int j = 0; j < size; j++) {
			m_data[i][j] = Asub.m_data[i][j];
		}
	}

	return true;
}

/**
* Returns the determinant of this matrix.
*/

public double det()	{
 
	double m[][] = m_data;
	switch (m_size) {
	case 1 :
		 return m[0][0];
	case 2 :
		 return m[0][0]*m[1][1] - m[0][1]*m[1][0];
	case 3 :
		 return	m[0][0]*(m[1][1]*m[2][2] - m[2][1]*m[1][2])
		 	-	m[0][1]*(m[1][0]*m[2][2] - m[2][0]*m[1][2])
			+	m[0][2]*(m[1][0]*m[2][1] - m[2][0]*m[1][1]); 
	case 4 :
		 return
		 m[0][0]*(m[1][1]*(m[2][2]*m[3][3] - m[3][2]*m[2][3])
		 	- m[1][2]*(m[2][1]*m[3][3] - m[3][1]*m[2][3])
			+ m[1][3]*(m[2][1]*m[3][2] - m[3][1]*m[2][2])) 
		 - m[0][1]*(m[1][0]*(m[2][2]*m[3][3] - m[3][2]*m[2][3])
			- m[1][2]*(m[2][0]*m[3][3] - m[3][0]*m[2][3])
			+ m[1][3]*(m[2][0]*m[3][2] - m[3][0]*m[2][2]))
		+ m[0][2]*(m[1][0]*(m[2][1]*m[3][3] - m[3][1]*m[2][3])
			- m[1][1]*(m[2][0]*m[3][3] - m[3][0]*m[2][3])
			+ m[1][3]*(m[2][0]*m[3][1] - m[3][0]*m[2][1]))
		- m[0][3]*(m[1][0]*(m[2][1]*m[3][2] - m[3][1]*m[2][2])
			-  m[1][1]*(m[2][0]*m[3][2] - m[3][0]*m[2][2])
			+  m[1][2]*(m[2][0]*m[3][1] - m[3][0]*m[2][1])); 
	// For sizes above 4, and also for size 0, the method returns 1 rather than a determinant.
	// Callers cannot tell this apart from a real determinant of 1.
	default :
		 PsDebug.warning("not implemented for m_size>4");
	 	return 1.;
	}
}

/**
* Get entry at row i, column j. If indices are out of range, 
* display error message.
* \param i	row index
* \param j	column index
*/

public double	getEntry( int i, int j) {
	if   (i < 0 || i >= m_iSize)  {
		PsDebug.warning("index i out of range, index="+i);
		return 0.;
	}
	if   (j < 0 || j >= m_jSize)  {
		PsDebug.warning("index j out of range, index="+j);
		return 0.;
	}
	return m_data[i][j];
}

/**
* Sets an individual entry in this matrix.
*
*/

public void setEntry(int i, int j, double value) {
	// Any index at or beyond the current size grows the matrix to include it. Neither dimension
	// shrinks, so existing entries are kept.
	if   (m_iSize <= i || m_jSize <= j) {
		setSize(Math.max(m_iSize, i + 1), Math.max(m_jSize, j + 1));
	}
	m_data[i][j] = value;
}

/**
 *  +=  [component-wise].
 */

public void add(PdMatrix vec) {
	for  (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++) {
			m_data[i][j] += vec.m_data[i][j];
		}
	}
}	
	
/**
*  =  vec1 + vec2 [component-wise].
*/

public void add(PdMatrix vec1, PdMatrix vec2)	{

	for  (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++) {
			m_data[i][j] = vec1.m_data[i][j] + vec2.m_data[i][j];
		}
	}
}

/**
* Generates short string representation of the entries of this PdMatrix.
*/

public String toShortString() {
	StringBuffer buffer = new StringBuffer("");
	if (m_iSize > 0) {
		for  (int i = 0; i < m_iSize; i++) {
			buffer.append("\t ["+PuString.intToString(i,4)+"] = ");
			if  (m_jSize > 0) {
				// Rows are printed using the shared column count m_jSize, not each row's own
				// length.
				buffer.append("{ "+String.valueOf(m_data[i][0]));
				for  (int j = 1; j < m_jSize; j++)  {
					buffer.append(", "+String.valueOf(m_data[i][j]));
				}
				buffer.append("}\n");
			}
			else if (m_data[i] != null) {
				buffer.append("{}\n");
			}
			else {
				buffer.append("null\n");
			}
		}
	}
	else if  (m_data != null) {
		buffer.append("\t m_data = {}\n");
	}
	else {
		buffer.append("\t m_data = null\n");
	}
	return buffer.toString();
}

/**
* Sets this matrix to the adjoint/outer product v*v^(T) of the vector 
* argument.
*/

public boolean adjoint(PdVector vec) {
	return adjoint(vec, vec);
}

/**
* Sets this matrix to the adjoint/outer product v*w^(T) 
* of the vector arguments, resizing it if necessary.
*/

public boolean adjoint(PdVector vec1, PdVector vec2) {
	// The matrix is resized to vec1.length x vec2.length before filling, so its old shape does not
	// matter.
	if (m_iSize != vec1.m_data.length || m_jSize != vec2.m_data.length) {
		setSize(vec1.m_data.length, vec2.m_data.length);
	}

	for (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++){
			m_data[i][j] = vec1.m_data[i]*vec2.m_data[j];
		}
	}
	return true;
}

/**
* Sets the diagonal elements of this matrix to vec components.
*/

public void setDiagonal(PdVector vec) {

	if  (vec == null) {
		PsDebug.warning("missing argument vector");
		return;
    }
	// A vector longer than m_size is accepted and its extra components are ignored.
	if  (vec.getSize() < m_size) {
		PsDebug.warning("vector too small");
		return;
    }
	for   (int i = 0; i < m_size; i++) {
      m_data[i][i] = vec.m_data[i];
	}
}

/**
* Returns array of double matrices as new allocated array of cloned matrices.
* \param matrixArray is array of double-matrices.
*/

public static PdMatrix[] copyNew(PdMatrix[] matrixArray) {

	if  (matrixArray == null) {
		PsDebug.warning("missing argument");
		return null;
	}

	return copyNew(matrixArray, matrixArray.length);
}

/**
* Returns array of double matrices as new allocated array of cloned matrices.
* \param matList is array of PdMatrix elements.
* \param size is length of allocated PdMatrix array.
*/

public static PdMatrix[] copyNew(PdMatrix[] matList, int size) {

	if   (matList == null)	{
		PsDebug.warning("missing argument");
		return null;
	}

	PdMatrix[] destList = new PdMatrix[size];
	for  (int i = 0; i < size; i++){
	  destList[i] = new PdMatrix(matList[i].m_iSize, matList[i].m_jSize);
        // The copy has the source's own size, so matrices of different shapes are copied in full.
        // size must not exceed matList.length.
        destList[i].copy(matList[i]);
    }
	return destList;
}

/**
* Returns a new allocated copy of the given matrix.
* \param matrix is double matrix.
*/

public static PdMatrix copyNew(PdMatrix matrix) {

	if  (matrix == null) {
		PsDebug.warning("missing argument");
		return null;
    }

	PdMatrix matCopy = new PdMatrix(matrix.m_iSize, matrix.m_jSize);
	matCopy.copy(matrix);
	return matCopy;
}
/**
* Multiply the input vector by this matrix.  If input is the null object, a null will be returned.
* If output is null, a new PdVector is instantiated.
*/

public PdVector leftMultMatrix(PdVector output, PdVector input)    {

	if   (input == null)  {
		PsDebug.warning("missing input vector.");
		return null;
    }
	int size = getNumRows();
	if  (output == null) {
		output   = new PdVector(size);
	}
	else if  (output.getSize() != size) {
		output.setSize(size);
	}	
	output.leftMultMatrix(this, input);
	return output;
}

/**
* Multiply left and right matrix and store result in this matrix.
*/

public void mult(PdMatrix left, PdMatrix right)	{

	// Results are added into this matrix after it is zeroed, so an argument that is this same
	// object would be overwritten while it is still being read.
	if   (this == left || this == right) {
		PsDebug.warning("'this' must be different from argument");
		return;
    }	
	int lMax = left.m_iSize;
	int rMax = right.m_jSize;
	int mMax = left.m_jSize;
	if   (m_iSize != lMax || m_jSize != rMax) {
		setSize(lMax, rMax);
    }
	// The result is built by adding into each entry, so every entry must start at zero.
	setConstant(0.);
	for  (int i = 0; i < lMax; i++) {
		for  (int m = 0; m < mMax; m++) {
			// Zero entries of left are skipped, which saves work on sparse matrices without
			// changing the result.
			if   (left.m_data[i][m] == 0) {
				continue; // No update to result.
            }
			for  (int j = 0; j < rMax; j++) {
				m_data[i][j] += left.m_data[i][m]*right.m_data[m][j];
			}
		}
	}
}

/**
* Computes the matrix inverse of this matrix.
*/

public boolean invert()	{

	PdMatrix mat = new PdMatrix(m_size);
	mat.copy(this);
	return invert(mat);
}
 
/**
* Computes the matrix inverse of a given matrix and stores it in this matrix.
*/

public boolean invert(PdMatrix X)	{

	// This test uses m_size, the row count, so a non-square matrix with the same number of rows is
	// not rejected here.
	if   (this.m_size != X.m_size) {
		PsDebug.warning("different size of this matrix and argument matrix.");
		return false;	
	}
	// Only sizes 1 to 4 have an explicit formula or elimination below; larger matrices are refused
	// rather than inverted approximately.
	if  (m_size < 1 || m_size > 4) {
		PsDebug.warning("cannot invert matrix of size = "+String.valueOf(m_size));
		return false;
	}
	double det = X.det();
	// Near-singular input leaves this matrix as the identity and returns false, so callers always
	// get a defined matrix back. For example det = 1e-12 fails the test, while det = 1e-9 is
	// inverted.
	if   (Math.abs(det) < 1e-10) {
		setIdentity();
		return false;
	}		

	int i;
	int j;
	switch (m_size)   {
	case  1 :
	    m_data[0][0] =  1./det;
		break;
		
	case 2 :
		m_data[0][0] =  X.m_data[1][1]/det;
		m_data[0][1] = -X.m_data[0][1]/det;
		m_data[1][0] = -X.m_data[1][0]/det;
		m_data[1][1] =  X.m_data[0][0]/det;
		break;

	case 3 :
		m_data[0][0] =  (X.m_data[1][1]*X.m_data[2][2] - X.m_data[2][1]*X.m_data[1][2])/det;
		m_data[0][1] =  (X.m_data[0][2]*X.m_data[2][1] - X.m_data[0][1]*X.m_data[2][2])/det;
		m_data[0][2] =  (X.m_data[0][1]*X.m_data[1][2] - X.m_data[0][2]*X.m_data[1][1])/det;
		m_data[1][0] =  (X.m_data[1][2]*X.m_data[2][0] - X.m_data[1][0]*X.m_data[2][2])/det;
		m_data[1][1] =  (X.m_data[0][0]*X.m_data[2][2] - X.m_data[0][2]*X.m_data[2][0])/det;
		m_data[1][2] =  (X.m_data[0][2]*X.m_data[1][0] - X.m_data[0][0]*X.m_data[1][2])/det;
		m_data[2][0] =  (X.m_data[1][0]*X.m_data[2][1] - X.m_data[1][1]*X.m_data[2][0])/det;
		m_data[2][1] =  (X.m_data[0][1]*X.m_data[2][0] - X.m_data[0][0]*X.m_data[2][1])/det;
		m_data[2][2] =  (X.m_data[0][0]*X.m_data[1][1] - X.m_data[0][1]*X.m_data[1][0])/det;
		break;

	case 4 :
		// The size 4 case uses Gauss-Jordan elimination with partial pivoting instead of the
		// cofactor formula, applying each row operation both to the copy of X and to this matrix,
		// which starts as the identity.
		double b[]	= new double[4]; // Row workspace.
		
		// Workspace to make sure that the passed Matrix is not changed.
		double[][] wspace = new double[4][];
		for (j = 0; j < 4; j++) {
			// X is copied row by row so the elimination never writes into the argument. This
			// matters when X is this matrix's own copy made in invert().
			wspace[j] = (double[])X.m_data[j].clone();
		}
		
		// Init this Matrix with identity matrix.
		setIdentity();

		// Perform elimination, if possible            
		for (i = 0; i < 4; i++) {
			int mr = i;
			// Find row with largest pivot in column i.
			for (j = i + 1; j < 4; j++) {
				if   (Math.abs(wspace[j][i]) > Math.abs(wspace[mr][i]))  {
					mr = j;                  
				}
			}
			// If largest pivot is 0, then the matrix
			// is singular.
			if (wspace[mr][i] == 0.) {
				// This exit leaves this matrix partly eliminated rather than reset to the
				// identity.
				return false;
			}
			// If largest pivot is not in row i,
			// exchange row i with row mr.
			if (mr != i) {
				for (j = 0; j < 4; j++) {
					b[j] = wspace[mr][j];
					wspace[mr][j] = wspace[i][j];
					wspace[i][j] = b[j];
				}
				for (j = 0; j < 4; j++) {
					b[j] = m_data[mr][j];
					m_data[mr][j] = m_data[i][j];
					m_data[i][j] = b[j];
				}   
			}

			// Compute the scaling factors, for this
			// column, in the remaining rows.
			for (j = 0; j < 4; j++) {
				// The factor for the pivot row itself becomes 1, but that row is skipped by both
				// loops below, so it is never changed.
				b[j] = wspace[j][i]/wspace[i][i];   
			}

			// Compute the above pivot rows to become 0.
			for (j = 0; j < i; j++) {
				for (int k = 0; k < 4; k++) {
				  wspace[j][k] -= b[j]*wspace[i][k];
				}
				for (int k = 0; k < 4; k++) {
				  m_data[j][k] -= b[j]*m_data[i][k];
                }
			}

			// Compute the below pivot rows to become 0.
			for (j = i+1; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
                  wspace[j][k] -= b[j]*wspace[i][k];
				}
				for (int k = 0; k < 4; k++) {
                  m_data[j][k] -= b[j]*m_data[i][k];
                }
			}   
    	}
		// Divide each row of the result by the remaining diagonal pivot.
		for (j = 0; j < 4; j++) {
            for (int k = 0; k < 4; k++) {
                // After elimination the working copy is diagonal, so dividing row j by
                // wspace[j][j] turns it into the identity and leaves the inverse in this matrix.
                m_data[j][k] /= wspace[j][j];
    		}   
		}
		break;
	}    
	return true;
}

/**
* Get number of columns for this PdMatrix.
*/

public int getJSize(){
	return m_jSize;
}

/**
* Get number of rows and columns for this square PdMatrix.
*/

public int getSize() {
	// Returns -1 for non-square matrices, so callers that need one square dimension can detect the
	// mismatch.
	if   (m_iSize != m_jSize) {
		return -1;
    }
	else {
		return m_iSize;
	}
}

/**
* Set square size for this PdMatrix.
* \param size length and width of the matrix
*/

public void setSize(int size) {
	setSize(size, size);
}

/**
* Set size for this PdMatrix. NOTE: the existing entries are retained, and 
* the new entries are set to 0 by default.
* \param iSize number of rows of the matrix
* \param jSize number of columns of the matrix
*/

public void setSize(int iSize, int jSize) {
	if   (m_iSize == iSize && m_jSize == jSize) {
		return;
    }
	double[][]	tmpData	= new double[iSize][];
	// Existing rows up to the smaller row count keep their entries. Each one is resized to the new
	// column count, and any added rows start as zeros.
	int nrow = Math.min(m_iSize, iSize);
	for  (int i = nrow-1; i >= 0; i--)
	  tmpData[i] = PuData.realloc(m_data[i], jSize);
	// Reallocate the rest of the matrix.
	for (int i = nrow; i < iSize; i++)
		tmpData[i] = new double[jSize];
	// Change the size of this matrix.
	m_size	= iSize;
	m_iSize	= iSize;
	m_jSize	= jSize;
	m_data	= tmpData;
}

/**
* Sets the column vectors for given column index to the first 
* m_jSize vectors in the list.
*/

public void setColumns(PdVector[] vecList) {
	// Extra vectors beyond m_jSize are ignored.
	if  (vecList == null || vecList.length < m_jSize) {
		PsDebug.warning("missing vector list, or invalid number of columns");
		return;
	}
	for  (int j = 0; j < m_jSize; j++) {
		setColumn(j, vecList[j]);
	}
}

/**
* Clones this Object.
*/

public Object	clone() {
	return PdMatrix.copyNew(this);
}

/**
* Set matrix to identity.
*/

public void setIdentity() {
	int i;
	int j;
	for  (i = 0; i < m_size; i++) {
		for  (j = 0; j < m_size; j++) {
			m_data[i][j] = 0.;
		}
	}
	for  (i = 0; i < m_size; i++)  {
		m_data[i][i] = 1.;
	}
} 
 
/**
* Returns the determinant of the top left 3x3 submatrix of this matrix.
*/

public double det33() {
	double m[][] = m_data;
	if   (m_size >= 3) {
		return			 m[0][0]*(m[1][1]*m[2][2] - m[2][1]*m[1][2])
		 			-	m[0][1]*(m[1][0]*m[2][2] - m[2][0]*m[1][2])
					+	m[0][2]*(m[1][0]*m[2][1] - m[2][0]*m[1][1]); 
    }
	else {
		PsDebug.warning("not implemented for m_size<3");
		// Same fallback value as det() for sizes it does not handle.
		return 1.;
    }
}

/**
 *  *= d[component-wise].
 */

public void multScalar(double d) {
	for  (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++)  {
			m_data[i][j] *= d;
        }
	}
}

/**
*  = vec * d [component-wise].
*/

public void multScalar(PdMatrix vec, double d) {
	for  (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++) {
			m_data[i][j] = vec.m_data[i][j]*d;
        }
    }
}
/**
* Sets this PdMatrix from corresponding double array.
*/

public void set(double[][] data) {
	// A null or empty array gives a 0x0 matrix rather than a warning.
	if  (data == null || data.length == 0) {
		setSize(0,0);
		return;
	} 
	if  (data[0] == null) {
		setSize(data.length, 0);
		return;
	}
	setSize(data.length, data[0].length);
	for (int j = 0; j < data.length; j++) {
		// A ragged or null row stops the copy partway. Earlier rows are already set and the size
		// stays at the first row's length.
		if  (data[j] == null || data[j].length != data[0].length) {
				PsDebug.warning("non-matrix double array");
				return;
		}
		for  (int k = 0; k < data[0].length; k++) {
			m_data[j][k] = data[j][k];
		}
	}
}

/**
* Generates multi-line string representation of this PdMatrix.
*/

public String toString()	{
	StringBuffer buffer = new StringBuffer("");
	buffer.append("PdMatrix\n");
	buffer.append("\t m_iSize = "+m_iSize+", m_jSize = "+m_jSize+
				  ", m_size  = "+m_size+"\n");
	buffer.append(toShortString());
	return buffer.toString();
}

/**
* Constructor for PdMatrix. Defaults to zero size.
*/

public PdMatrix() {
	this(0);
}

/**
* Constructor for PdMatrix. Required number of rows and columns.
* \param size	number of rows and columns of the matrix
*/

public PdMatrix(int size) {
	setSize(size, size);
}

/**
* Constructor for PdMatrix. Required number of rows and columns.
* \param iSize	number of rows of the matrix
* \param jSize	number of columns of the matrix
*/

public PdMatrix(int iSize, int jSize) {
	setSize(iSize, jSize);
}

/**
* Constructor for PdMatrix. Sets values.
* \param data	array with entries of a matrix
*/

public PdMatrix(double[][] data) {
	this();
	set(data);
}

/**
* Compute linear combination of three matrices.
* this = mat1*f1 + mat2*f2 + mat3*f3
* \param f1		scaling factor for first matrix
* \param mat1		first matrix
* \param f2		scaling factor for second matrix
* \param mat2		second matrix
* \param f3		scaling factor for third matrix
* \param mat3		third matrix.
*/

public void blend(double f1, PdMatrix mat1, double f2, PdMatrix mat2,
				   double f3, PdMatrix mat3)
{
	if   (mat1 == null || mat2 == null || mat3 == null) {
		PsDebug.warning("missing argument");
		return;
    }
	// An empty target takes its size from mat1. Otherwise the arguments may be larger than this
	// matrix but never smaller, and only the first row's length is checked for the column count.
	if   (m_data == null || getISize() == 0 || getJSize() == 0) {
		setSize(mat1.getISize(), mat1.getJSize());
    }
	int isize = getISize();
	int jsize = getJSize();
	if   (mat1.m_data.length < isize || mat2.m_data.length < isize ||			 	   mat3.m_data.length < isize ||
		   mat1.m_data[0].length < jsize || 
		   mat2.m_data[0].length < jsize ||	 
		   mat3.m_data[0].length < jsize)
	{
		PsDebug.warning("different size of this and argument");
		return;
	}
	for (int i = 0; i < isize; i++)	{
		for (int j = 0; j < jsize; j++)	{
			m_data[i][j] = f1*mat1.m_data[i][j] + f2*mat2.m_data[i][j]
							+ f3*mat3.m_data[i][j];
		}
	}
}

/**
* Compute barycentric combination of three matrices.
* this = mat1*bary[0] + mat2*bary[1] + mat3*bary[2]
* \param bary	vector of weight to sum up matrices
* \param mat1, mat2, mat3 list of matrices to sum
*/

public void blend( PdBary bary, PdMatrix mat1, PdMatrix mat2, PdMatrix mat3) {
	if  (bary.m_data == null || bary.m_data.length < 3) {
		PsDebug.warning("argument bary has wrong size");
		return;
	}
	blend(bary.m_data[0], mat1, bary.m_data[1], mat2, bary.m_data[2], mat3);
}

/**
* Returns a new square matrix where each entry of the square argument matrix
* is expanded into a diagonal block of size compCount.
*/

public static PdMatrix expandComponents(PdMatrix matSrc, int compCount) {
	if (matSrc == null) {
		PsDebug.warning("missing argument matrix");
		return null;
	}
	if (matSrc.m_iSize != matSrc.m_jSize) {
		PsDebug.warning("argument matrix not square");
		return null;
	}
	int size = matSrc.getSize();
	// Each source entry (i,j) fills the diagonal of its compCount x compCount block. For example,
	// size 2 with compCount 3 gives a 6x6 matrix, and entry (1,0) goes to (3,0), (4,1) and (5,2).
	PdMatrix matTrg = new PdMatrix(size*compCount);

	for (int i = 0; i < size; i++) {
		int i2 = i*compCount; 
		for (int j = 0; j < size; j++) {
			int j2 = j*compCount;
			for (int k = 0; k < compCount; k++) {
				matTrg.m_data[i2+k][j2+k]=matSrc.m_data[i][j];
			}
		}
	}

	return matTrg;
}

/**
* Transpose this square matrix in place.
*/

public void transpose() {
	if (!isSquare()) {
		PsDebug.warning("matrix is not square.");
		return;
	}

	double buf;
	int i;
	int j;
	for (i = 0; i < m_size; i++) {
		for (j = i+1; j < m_size; j++) {
			buf = m_data[i][j];
			m_data[i][j] = m_data[j][i];
			m_data[j][i] = buf;
		}
    }
}  

/**
 * Transpose mat and store result in this matrix.
 */
public void transpose(PdMatrix mat) {
	// The target must already have the transposed shape; it is never resized here. Passing this
	// same matrix would overwrite entries before they are read.
	if  (m_iSize != mat.m_jSize || m_jSize != mat.m_iSize)	{
		PsDebug.warning("sizes of this matrix and argument matrix do not match.");
		return;
	}

	for  (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++) {
			m_data[i][j] = mat.m_data[j][i];
        }
	}
}

/**
*  -= mat [component-wise].
*/

public void sub(PdMatrix mat) {
	for  (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++) {
			m_data[i][j] -= mat.m_data[i][j];
		}
    }
}

/**
* this = vec1 - vec2 [component-wise].
*/

public void sub(PdMatrix vec1, PdMatrix vec2)	{

	for  (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++) {
			m_data[i][j] = vec1.m_data[i][j] - vec2.m_data[i][j];
	    }
    }
}

/**
* Copies an array of matrix entries starting at specified location.
* \param dataDest	is array of truely destination
* \param pos		specifies position in matrix array
* \param data		array with matrices as source
* \param row		specifies row of source array
* \param num		number of rows to copy starting at row in data
*/

public static boolean copy( PdMatrix[] dataDest, int pos, PdMatrix[] data, int row, int num)	{
	// Only the destination length is checked. Destination elements must already exist, and source
	// entries are copied into their current sizes.
	if   (dataDest == null || dataDest.length < pos+num) {
		PsDebug.warning("missing space in dataDest");
		return false;
	}
	for  (int j = 0; j < num; j++) {
		dataDest[pos+j].copy(data[row+j]);
	}
	return true;
}

/**
* Copy a matrix into this matrix.
*
* NOTE: sizes must be the same.
*/

public void copy(PdMatrix mat)	{

	// Copies only this matrix's extent, so mat must be at least as large in both dimensions.
	for  (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++) {
			m_data[i][j] = mat.m_data[i][j];
		}
	}
}


/**
* Get number of rows for this PdMatrix.
*/

public int getNumRows()	{
	return getISize();
}

/**
* The input vector is right multiplied by this matrix.  If input or output is null modifies input or output
* accordingly.
*/	

public PdVector rightMultMatrix(PdVector output, PdVector input) {

	if   (input == null)    {
		PsDebug.warning("missing input vector.");
		return null; 
	}
	int size = getNumCols();
	if   (output == null) {
		output = new PdVector(size);
	}
	else if  (output.getSize() != size) {
	  output.setSize(size);
    }
	output.rightMultMatrix(input, this);
	return output;
}

/**
* Get number of rows for this PdMatrix.
*/

public int getISize(){
	return m_iSize;
}

/**
* Get the row vector for given row index.
* NOTE: index goes from 0,...,getISize()-1.
*/

public PdVector getRow(int i) {
	if   (i < 0 || i >= m_iSize)  {
		PsDebug.warning("invalid row index");
		return null;
    }
	PdVector vec = new PdVector(m_jSize);
	for  (int j = 0; j < m_jSize; j++)  {
		vec.m_data[j] = m_data[i][j];
	}
	return vec;
}

/**
* Set the row vector for given row index.
* NOTE: index goes from 0,...,getISize()-1.
*/

public void setRow(int i, PdVector vec) {
	if   (i < 0 || i >= m_iSize || vec.getSize() != m_jSize) {
		PsDebug.warning("invalid row index or vector size");
		return;
	}
	for  (int j = 0; j < m_jSize; j++)  {
		m_data[i][j] = vec.m_data[j];
    }
}

/**
* Sets each entry of the present values of this PdMatrix to a given value.
* \param value	initial double value for matrix entries
*/

public void setConstant(double value) {
	for  (int i = 0; i < m_iSize; i++) {
		for  (int j = 0; j < m_jSize; j++) {
			m_data[i][j] = value;
		}
	}
}

/**
* Adds (+=) the given value to entry (i,j) in this matrix, enlarging it if necessary.
* \param i	row index
* \param j	column index
* \param value is double value to add to entry at (i,j)
*/

public void addEntry(int i, int j, double value) {
	// Grows the matrix just as setEntry does, so neither dimension shrinks.
	if  (m_iSize <= i || m_jSize <= j) {
		setSize(Math.max(m_iSize, i + 1), Math.max(m_jSize, j + 1));
	}
	m_data[i][j] += value;
}

/**
* Get number of columns for this PdMatrix.
*/

public int getNumCols(){
	return getJSize();
}

/**
* Computes the matrix inverse of a given matrix and stores it in this matrix.
* Note that it is only the top-left 3x3 matrix that is inverted
*/

public boolean invert34(PdMatrix X) {

	// invertTopLeft also copies X, so rows and columns beyond the 3x3 block keep the values of X.
	// This assumes both matrices are at least 4x4.
	if   (!invertTopLeft(X,3)) {
		PsDebug.warning("matrix singular");
		setIdentity();
	  	return false;
	}

	for  (int i = 0; i < 3; i++)  {
		m_data[i][3] = 0.;
		for  (int k = 0; k < 3; k++)  {
			 // The rotation block must be inverted first: the new translation column is -R^-1 * t,
			 // read from column 3 of X. For example, R = identity and t = (1,2,3) gives
			 // (-1,-2,-3).
			 m_data[i][3] -= m_data[i][k]*X.m_data[k][3];
		}
	}
	return true;
}

/**
* Reallocates matrix array to defined new size.
* \param array	is PdMatrix array to be reallocated
* \param size	is new size of array
* \param nRows	row size for new PdMatrix array entries
* \param nCols	column size for new PdMatrix elements
*/

public static PdMatrix[] realloc( PdMatrix[] array, int size, int nRows, int nCols)	{

	// A row count of 0 falls back to creating empty 0x0 matrices, whatever nCols is.
	if   (nRows == 0) {
		return realloc(array, size);
	}
	// First check, if array has proper size.
	if  (array == null || array.length != size)	{
		// Reallocate array to proper size.
		PdMatrix[] tmp = new PdMatrix[size];
		int min = 0;
		if  (array != null)	{
			min = Math.min(array.length, size);
			System.arraycopy(array, 0, tmp, 0, min);
			for (int i = 0; i < min; i++) {
				if   (tmp[i] == null) {
					tmp[i] = new PdMatrix(nRows, nCols);
                }
				else if  ( tmp[i].m_data == null || tmp[i].m_data.length != nRows ||
						tmp[i].m_data[0].length != nCols)
	            {
					// Reallocate sub matrix array elements to proper size.
					tmp[i].setSize(nRows, nCols);
				}
			}
		}
		for  (int i = min; i < size; i++) {
			tmp[i] = new PdMatrix(nRows, nCols);
		}
		return tmp;
	}
	else  {
		for (int i = 0; i < array.length; i++) {
			if   (array[i] == null) {
				array[i] = new PdMatrix( nRows, nCols);
            }
			else if  (array[i].m_data == null || array[i].m_data.length != nRows || array[i].m_data[0].length != nCols) {
				// Reallocate sub matrix array elements to proper size.
				array[i].setSize( nRows, nCols);
			}
		}
	}
	return array;
}

/**
* Tells, whether matrix is square or not.
*/

public boolean isSquare() {
    // Compares only the row and column counts, so a 0x0 matrix counts as square.
    return (m_iSize == m_jSize);
}

/**
* Reallocates matrix array to defined new size.
* \param array	is PdMatrix array to be reallocated. The elements are empty 
*				matrices of size (0,0).
* \param size	is new size of array
*/

public static PdMatrix[] realloc( PdMatrix[] array, int size)	{

	// First check, if array has proper size.
	if  (array == null || array.length != size)	{
		// Reallocate array to proper size.
		PdMatrix[]	tmp	= new PdMatrix[size];
		int min = 0;
		if  (array != null)	{
			min = Math.min(array.length, size);
    		// Existing matrices are kept by reference, not copied, and only null slots get new
    		// empty matrices.
    		System.arraycopy(array, 0, tmp, 0, min);
			for (int i = 0; i < min; i++) {
				if   (tmp[i] == null) {
				    tmp[i]	= new PdMatrix();
                }
			}
		}
		for   (int i = min; i < size; i++) {
			tmp[i] = new PdMatrix();
		}
		return tmp;
	}
	return array;
}
}
