package jv.vecmath;

import java.io.Serializable;

import jv.number.PuComplex;
import jv.number.PuString;
import jv.object.PsDebug;

/**
* This class implements an NxM matrix containing components of type PuComplex.
*/

public class PcMatrix	implements Serializable 
{
    /** Number of rows and columns of matrix.*/
	protected int m_iSize = 0, m_jSize = 0;

	/** Data array.*/	
	public PuComplex[][] m_data;

	/**
	* Multiply this matrix from the left side with given square matrix.
	* This matrix becomes <b> this = mat*this </b>.
	* @param  mat	matrix to be multiplied from left side.
	* @return modified this matrix.
	*/
	public PcMatrix leftMult(PcMatrix mat){
		if(mat == null || !mat.isSquare() || mat.m_iSize != m_iSize){
			PsDebug.warning("argument not square or incompatible sizes");
			return null;
		}
		int size	= mat.m_iSize;
		// The product goes into a scratch array first because every entry of this matrix is still
		// read while later entries are computed; writing in place would mix new and old values.
		PuComplex[][] dat = new PuComplex[size][m_jSize];
		int i,j,k;
		for (i=0; i<size; i++){
			for (j=0; j<m_jSize; j++) {
				dat[i][j] = new PuComplex(0.,0.);
				for (k=0; k<m_iSize; k++){		
					dat[i][j].add(PuComplex.mult(mat.m_data[i][k], m_data[k][j]));
				}	
			}
		}
		// Only references are swapped in, so after this call the entries are the fresh PuComplex
		// objects built above, not the ones this matrix held before.
		for (i=0; i<size; i++) {
			for (j=0; j<m_jSize; j++) m_data[i][j] = dat[i][j];
		}				
		return this;
	}

	/**
	 * Inverse by cofactor expansion; cost grows factorially with size, and a zero determinant is
	 * divided by without a check.
	 */
	public PcMatrix inverse()	
	{
		if(!isSquare()){
			PsDebug.warning("Matrix must be square");
			return null;
		}
		PcMatrix inverse = new PcMatrix(m_iSize);	
		PuComplex det = determinant();
		double signum;
		for (int i = 0; i < m_iSize; ++i) {
			for (int j = 0; j < m_jSize; ++j) {
				// The cofactor sign (-1)^(i+j); using minor(j,i) with swapped indices builds the
				// transpose of the cofactor matrix, so inverse = adjugate / det.
				signum= Math.pow(-1., (i + j));
				inverse.m_data[i][j] 
					= minor(j,i).mult(signum).div(det);
			}
		}
		return inverse;
	}

	/**
	* Get entry at indices i,j.
	* @param  i	row number of element.
	* @param  j	col number of element.
	* @return element.
	*/
	public PuComplex getEntry(int i, int j){
		if(i < 0 || m_iSize <= i) {
			PsDebug.warning("index i out of range, index=" + i);
			return PuComplex.ZERO;
		}
		else if(j < 0 || m_jSize <= j) {
			PsDebug.warning("index j out of range, index=" + j);
			return PuComplex.ZERO;
		}
		return m_data[i][j];
	}

	/**
	* Set entry at indices i,j.
	* @param  i		row number of entry.
	* @param  j		col number of entry.
	* @param  value	value for entry.
	*/
	public void setEntry(int i, int j, PuComplex value){
		// Growing the matrix through setSize allocates a fresh zero-filled array, so the existing
		// entries are copied back into it; neither dimension shrinks.
		if(m_iSize <= i || m_jSize <= j) {
			PuComplex[][] old = m_data;
			int iOld = m_iSize, jOld = m_jSize;
			setSize(Math.max(m_iSize, i+1), Math.max(m_jSize, j+1));
			for (int k=0; k<iOld; k++) System.arraycopy(old[k], 0, m_data[k], 0, jOld);
		}
		m_data[i][j] = value;
	}

	/**
	* Add given matrix.
	* @param  mat	matrix to be added.
	* @return modified this matrix.
	*/
	public PcMatrix add(PcMatrix mat){
		for(int i=0; i<m_iSize; i++){
			for (int j=0; j<m_jSize; j++) {
				m_data[i][j].add(mat.m_data[i][j]);
			}
		}
		return this;
	}

	/**
	* Add given matrices and store result to this matrix. 
	* This matrix might equal one of the two given matrices.<br>
	* <b> this = mat1 + mat2 </b>
	* @param  mat1	first matrix to be added
	* @param  mat2	second matrix to be added
	* @return added matrix.
	*/
	public PcMatrix add(PcMatrix mat1, PcMatrix mat2){
		// Each sum is formed before it is stored, so this matrix may be mat1 itself; it may also
		// be mat2 because both entries are read before being written.
		for(int i=0; i<m_iSize; i++){
			for (int j=0; j<m_jSize; j++) {
				m_data[i][j].copy(PuComplex.add(mat1.m_data[i][j], mat2.m_data[i][j]));
			}
		}
		return this;
	}

	/**
	* Get abbreviated description.
	* @return short description of object.
	*/

	public String toShortString()	{
		StringBuffer buf = new StringBuffer("");
		if (m_data != null){
			for (int i=0; i<m_iSize; i++)	{
				buf.append("\t ["+PuString.intToString(i,3)+"] = {");
				for (int j=0; j<m_jSize; j++) {
					buf.append(" "+ m_data[i][j].toString());
				}
				buf.append("\n");
			}
			buf.append("}\n");
		}
		else {
			buf.append("\t m_data = null\n");
		}
		return buf.toString();
	}

	/**
	* Calculate the determinant of this matrix.
	* @return determinant.
	*/
	public PuComplex determinant()	{
		if(!isSquare()){
			PsDebug.warning("Matrix must be square");
			return null;
		}
		// The 1x1 case ends the recursion; minorMatrix refuses matrices smaller than 2x2.
		if (m_iSize == 1) {
			// A new object is returned so that callers which change the determinant in place do
			// not alter this matrix.
			return new PuComplex(m_data[0][0]);
		}
		int sign = 1;
		PuComplex det = new PuComplex(0.,0.);
		// Laplace expansion along the first row; each minor recurses down to the 1x1 case, so the
		// cost grows factorially with size.
		for (int j = 0; j < m_iSize; j++) {
			det.add(minor(0,j).mult(sign).mult(m_data[0][j]));
			sign *= -1;
		}
		return det;
	}

	/**
	* Create a deep copy of this object.
	* @return copy of this matrix.
	*/
	public static PcMatrix copyNew(PcMatrix mat){
		if(mat == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		if(mat.m_data == null) {
			PsDebug.warning("missing argument data"+" mat.m_data",mat);
			return null;
		}
		// The copy is sized from the source so copy() fills every entry.
		PcMatrix copyMat = new PcMatrix(mat.m_iSize, mat.m_jSize);
		copyMat.copy(mat);
		return copyMat;
	}

	/**
	* Multiply two given matrices.
	* @param  mat1 first matrix to be multiplied.
	* @param  mat2 second matrix to be multiplied.
	* @return product of two given matrices.
	*/
	public static PcMatrix multNew(PcMatrix mat1, PcMatrix mat2){
		return new PcMatrix().mult(mat1,mat2);
	}

	/**
	* Calculate the minor obtained when row and col is deleted.
	*/
	public PcMatrix minorMatrix(int row, int col) {
		if ((row < 0) 
			|| (row >= m_iSize) 
			|| (col < 0) 
			|| (col >= m_jSize) 
			|| (m_iSize < 2) 
			|| (m_jSize < 2)) {
			PsDebug.warning("Illegal minor, row=" + row + "," + "col=" + col);
			return null;
		}
		
		PcMatrix result = new PcMatrix( m_iSize - 1, m_jSize - 1);

		int resX = 0;
		for (int x = 0; x < m_iSize; x++) {
			if (x == row)
				continue;
			int resY = 0;
			for (int y = 0; y < m_jSize; y++) {
				if (y == col)
					continue;
				// resX and resY advance only for kept rows and columns, so deleting row 1 of a 3x3
				// maps source rows 0 and 2 to result rows 0 and 1.
				result.m_data[resX][resY].copy(m_data[x][y]);
				++resY;
			}
			++resX;
		}

		return result;
	}
	/**
	* Compute minor when rol and col position are cancelled.
	*/
	public PuComplex minor(int row, int col) {
	if (m_iSize == 1 && m_jSize == 1 && row == 0 && col == 0)
		return new PuComplex(1., 0.);
	return minorMatrix(row, col).determinant();
}

/**
* 2D subroutine. Finds an eigenvector of a 2x2 matrix.
* It is not checked whether the matrix really has an eigenvector for 
* the given eigenvalue. The routine just computes the null space
* of (A - lambda*I).
* Thus, it is rather an eigenspace-from-eigenvalue routine.
*/
public PuComplex[] aEigenvector(PuComplex eigenvalue)	{

	PuComplex aEigenvector[] = new PuComplex[2];
	PcMatrix a = new PcMatrix(2);
	a.m_data[0][0].copy(PuComplex.sub(m_data[0][0], eigenvalue));
	a.m_data[0][1].copy(m_data[0][1]); 
	a.m_data[1][0].copy(m_data[1][0]);
	a.m_data[1][1].copy(PuComplex.sub(m_data[1][1], eigenvalue));
	boolean allZero = true;
	boolean[][] zeroInA = new boolean[2][2];
	for (int i=0; i<2; i++) {
		for (int j=0; j<2; j++) {
			if (a.m_data[i][j].abs() < 1.e-10) {
				zeroInA[i][j] = true;
			} else {
				allZero = false;
				zeroInA[i][j] = false;
			}
		}
	}
	// the eigenspace is all of CxC
	if (allZero) {
		PsDebug.warning("eigenspace=CxC, eigenvalue=" + eigenvalue.toString());
		aEigenvector[0] = new PuComplex(1.,0.);
		aEigenvector[1] = new PuComplex(0.,0.);
		return aEigenvector;
	}
	// the eigenspace is Cx{0}
	if (zeroInA[0][0] && zeroInA[1][0]) {
		PsDebug.warning("eigenspace=Cx{0}, eigenvalue=" + eigenvalue.toString());
		aEigenvector[0] = new PuComplex(1.,0.);
		aEigenvector[1] = new PuComplex(0.,0.);
		return aEigenvector;
	}
	// exchange rows if a[0][0] is zero and I cannot pivot
	if (zeroInA[0][0]) {
		a.m_data[0][0].copy(a.m_data[1][0]);
		a.m_data[1][0].set(0., 0.);
		PuComplex tmp = new PuComplex(a.m_data[0][1]);
		a.m_data[0][1].copy(a.m_data[1][1]);
		a.m_data[1][1].copy(tmp);
	}
	// gaussian elimination using pivot from 1st row, if necessary
	PuComplex botrig = new PuComplex();
	botrig.copy(a.m_data[0][1]);
	// botrig = a11 - a01*a10/a00 is the bottom-right entry after one elimination step; it must
	// vanish for a 2x2 matrix to have a one-dimensional null space.
	botrig.mult(a.m_data[1][0]);
	botrig.div(a.m_data[0][0]);
	botrig.mult(-1.);
	botrig.add(a.m_data[1][1]);
	// The tolerance here is 1.e-3, much looser than the 1.e-10 used to classify zero entries, so
	// small round-off in the eigenvalue is still accepted.
	if (botrig.abs() > 1.e-3) {
		PsDebug.warning("eigenspace degenerated, eigenvalue=" + eigenvalue.toString() + 
		"; botrig=" + botrig.toString() + "\n\t" + a.toShortString());
		return null;
	}
	// the eigenspace is the null space of the first row
	aEigenvector[0] = new PuComplex(1.,0.);
	// The vector (1, -a00/a01) solves a00*x + a01*y = 0, for example a00=2, a01=4 gives (1, -0.5);
	// a01 is not checked for zero.
	aEigenvector[1] = PuComplex.div(a.m_data[0][0], a.m_data[0][1]);
	aEigenvector[1].mult(-1.);
	return aEigenvector;
}

/**
* Multiply a pair of given matrices and store result to this matrix. 
* This matrix must differ from the two given matrices.
*/
public PcMatrix mult(PcMatrix a, PcMatrix b){	
	// The result is written entry by entry while a and b are still being read, so this matrix must
	// not be either operand.
	if(this == a || this == b){
		PsDebug.warning("'this' must be different from argument");
		return null;
	}
	int aiSize = a.m_iSize;
	int bjSize = b.m_jSize;
	int ajSize = a.m_jSize;
	int size = aiSize;
	// Resizing only when needed keeps the entry objects; they are overwritten below, so old values
	// never survive.
	if((m_iSize != aiSize) || (m_jSize != bjSize)) {
		setSize(aiSize,bjSize);
	}
	for (int i=0; i<size; i++) {
		for (int j=0; j<bjSize; j++) {
			m_data[i][j].set(0., 0.);
			for (int k=0; k<ajSize; k++) {
				m_data[i][j].add(PuComplex.mult(a.m_data[i][k], b.m_data[k][j]));
			}
		}
	}			
	return this;
}

/**
* Get size of the j-dimension.
* @return  size of the j-dimension.
*/
public int getJSize(){
	return m_jSize;
}

/**
 * Returns -1 for non-square matrices so callers can tell a shape mismatch from a real size.
 */
public int getSize() {
	if (isSquare()) {
		return m_iSize;
	} else {
		return -1;
	}
}

/**
* Set number of arrays and lengh of arrays to given values.
* @param  size Desired length of arrays.
*/
public void setSize(int size) {
	setSize(size, size); 
}

/**
* Set number of arrays and lengh of arrays to given values.
* @param  isize Desired number of arrays.
* @param  jsize Desired length of arrays.
*/
public void setSize(int isize, int jsize){	
	// Keeping the size unchanged keeps the existing entries; any change replaces them all with new
	// zeros.
	if(m_iSize == isize && m_jSize == jsize) return;
	m_iSize = isize;
	m_jSize = jsize;
	m_data = new PuComplex[m_iSize][m_jSize];	
	for(int i=0; i<m_iSize; i++){
		for(int j=0; j<m_jSize; j++){
			m_data[i][j] = new PuComplex(0., 0.);
		}
	}
}

public Object clone() {
	return copyNew(this);
}

/**
* Set zeros for all entries and set diagonal entries to unity.
* This creates an identity matrix for square matrices.
* @return modified this matrix.
*/
public PcMatrix setIdentity() {
	for (int i=0; i<m_iSize; i++) {
		for (int j=0; j<m_jSize; j++) m_data[i][j].set(0., 0.);
	}
	int size = Math.min(m_iSize,m_jSize);
	for (int i=0;i<size;i++) m_data[i][i].set(1., 0.);
	return this;
}

/**
* Multiply this matrix by given scalar value.
* This matrix becomes <b> this *= s </b>.
* @param  s scalar value to be multiplied.
* @return modified this matrix.
*/
public PcMatrix multScalar(PuComplex s){
	for(int i=0; i<m_iSize; i++){
		for(int j=0; j<m_jSize; j++){
			m_data[i][j].mult(s);
		}
	}
	return this;
}

/**
* This matrix will be set equal to given matrix and then be multiplied by 
* given scalar arguement value. This results in <b> this = mat*s </b>.
* @param  mat	given matrix.
* @param  s		given scalar value for multiplication.
* @return modified this matrix.
*/
public PcMatrix multScalar(PcMatrix mat, PuComplex s){
	for(int i=0; i<m_iSize; i++){
		for(int j=0; j<m_jSize; j++){
			m_data[i][j].copy(mat.m_data[i][j]);
			m_data[i][j].mult(s);
		}
	}
	return this;
}

/**
* Get a string representation of this object.
* @return string representation of this object.
*/
public String toString(){
	int isize = getISize();
	int jsize = getJSize();
	String cs = "PcMatrix" + "(" + isize + "," + jsize + "){";
	for (int i=0; i<isize; i++)	{
		cs += "\n";
		for (int j=0; j<jsize; j++) {
			cs += " " + m_data[i][j].toString();
		}
	}
	cs += "\n}\n";
	return cs;
}

/* constructors */

public PcMatrix() {
	this(0);
}

public PcMatrix(int size) {
	setSize(size, size);
}

public PcMatrix(int isize, int jsize) {
	setSize(isize, jsize);
}

/**
* Compute eigenvalues of a 2x2 PcMatrix.
* We need care to keep the eigenvalues separate, even if
* the eigenvalue is mutliple.
*/
public PuComplex[] eigenvalues()	{
	if(!isSquare() || m_iSize != 2) {
		PsDebug.warning("only implemented for 2x2");
		return null;
	}
	PuComplex eigenvalue[] = new PuComplex[2];
	// tmp = sqrt(((a00 - a11)/2)^2 + a10*a01), the square root of the discriminant; for
	// [[1,2],[2,1]] this gives sqrt(0 + 4) = 2.
	PuComplex tmp = new PuComplex(m_data[0][0]);
	tmp.sqr();
	tmp.add(PuComplex.sqr(m_data[1][1]));
	tmp.sub(PuComplex.mult(PuComplex.mult(m_data[0][0], m_data[1][1]), 2.));
	tmp.div(4.);
	tmp.add(PuComplex.mult(m_data[1][0], m_data[0][1]));
	tmp.sqrt();
	// The mean of the diagonal, half the trace; the eigenvalues are this mean plus and minus tmp,
	// for the example 1 +- 2, giving 3 and -1.
	PuComplex bohrscherWert = new PuComplex();
	bohrscherWert.copy(m_data[0][0]);
	bohrscherWert.add(m_data[1][1]);
	bohrscherWert.div(2.);
	// Both entries are separate objects even when tmp is zero, so a double eigenvalue still yields
	// two independent values.
	eigenvalue[0] = PuComplex.add(bohrscherWert, tmp);
	eigenvalue[1] = PuComplex.sub(bohrscherWert, tmp);	
	return eigenvalue;
}

/**
* Transpose this matrix.
* @return transposed matrix.
*/
public PcMatrix transpose() {
	// The swap runs over the upper triangle only, so it transposes square matrices; for non-square
	// ones the shape stays unchanged.
	PuComplex tmp = new PuComplex();
	for (int i=0; i<m_iSize; i++) {
		for (int j=i+1; j<Math.min(m_iSize, m_jSize); j++) {
			tmp.copy(m_data[i][j]);
			m_data[i][j].copy(m_data[j][i]);
			m_data[j][i].copy(tmp);
		}
	}
	return this;
}

/**
* Subtract given matrix.
* This matrix gets <b> this -= mat </b>.
* @param  mat	matrix to be subtracted.
* @return modified this matrix.
*/
public PcMatrix sub(PcMatrix mat){
	for(int i=0; i<m_iSize; i++){
		for (int j=0; j<m_jSize; j++) {
			m_data[i][j].sub(mat.m_data[i][j]);
		}
	}
	return this;
}

/**
* Subtract given matrices and store result to this matrix. 
* This matrix might equal one of the two given matrices.<br>
* <b> this = mat1 - mat2 </b>
* @param  mat1	matrix to subtract from
* @param  mat2	matrix to be subtracted
* @return subtracted matrix.
*/
public PcMatrix sub(PcMatrix mat1, PcMatrix mat2){
	for(int i=0; i<m_iSize; i++){
		for (int j=0; j<m_jSize; j++) {
			m_data[i][j].copy(PuComplex.sub(mat1.m_data[i][j], mat2.m_data[i][j]));
		}
	}
	return this;
}

/**
* Copy values from given matrix.
* @param  mat given matrix to be copied.
* @return modified this matrix.
*/
public PcMatrix copy(PcMatrix mat){
	for(int i=0; i<m_iSize; i++){
		for (int j=0; j<m_jSize; j++) {	
			m_data[i][j].copy(mat.m_data[i][j]);
		}
	}
	return this;
}

/**
* Get size of the i-dimension.
* @return  size of the i-dimension.
*/
public int getISize(){
	return m_iSize;
}

/**
* Set all entries of this matrix to given value.
* @param  value	value to be used for each element of this matrix.
* @return modified this matrix.
*/
public PcMatrix setConstant(PuComplex value){
	for(int i=0; i<m_iSize; i++){
		for (int j=0; j<m_jSize; j++) {
			m_data[i][j].copy(value);
		}
	}
	return this;
}

/**
* Verify if matrix is square.
* @return boolean value which indicates whether or not matrix is square.
*/
public boolean isSquare(){
	if(m_iSize != m_jSize) return false;
	return true;
}


/**
* Multiply this matrix from the right side with given square matrix.
* This matrix becomes <b> this = this*mat </b>.
* @param  mat	matrix to be multiplied to right side.
* @return modified this matrix.
*/
public PcMatrix rightMult(PcMatrix mat){
	if(mat == null || !mat.isSquare() || mat.m_iSize != m_jSize) {
		PsDebug.warning("argument not square or incompatible sizes");
		return null;
	}	
	int size	= mat.m_jSize;
	PuComplex[][] dat = new PuComplex[m_iSize][size];
	int i;
	int j; 
	int k;
	for (i=0; i<m_iSize; i++){
		for (j=0; j<size; j++) {
			dat[i][j] = new PuComplex(0.,0.);
			for (k=0; k<m_jSize; k++){		
				dat[i][j].add(PuComplex.mult(m_data[i][k], mat.m_data[k][j]));
			}	
		}
	}
	for (i=0; i<m_iSize; i++) {
		for (j=0; j<size; j++) m_data[i][j] = dat[i][j];
	}		
	return this;
}
}
