package jvx.numeric;

import jv.object.PsDebug;

/**
 * Dense matrix operations on plain arrays. The inversion is handed on to the LU decomposition of
 * the Jama package.
 */
public final class PnMatrix {

	private PnMatrix() {}

	/**
	 * Invert the top-left size x size block of src and write the result into dest. dest and src
	 * may be the same array.
	 * @return false if the matrix is singular, dest is then unchanged.
	 */
	public static boolean invert(double[][] dest, double[][] src, int size) {
		if (dest == null || src == null || size <= 0) {
			PsDebug.warning("missing matrix or wrong size");
			return false;
		}
		// src is read completely before dest is written, which is why dest and src may be the same
		// array.
		Jama.Matrix a = new Jama.Matrix(size, size);
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++)
				a.set(i, j, src[i][j]);
		Jama.LUDecomposition lu = new Jama.LUDecomposition(a);
		if (!lu.isNonsingular()) {
			PsDebug.warning("matrix is singular, cannot invert");
			return false;
		}
		double[][] inv = lu.solve(Jama.Matrix.identity(size, size)).getArray();
		for (int i = 0; i < size; i++)
			System.arraycopy(inv[i], 0, dest[i], 0, size);
		return true;
	}
}
