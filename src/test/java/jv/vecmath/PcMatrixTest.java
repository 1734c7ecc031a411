package jv.vecmath;

import static org.junit.Assert.*;

import jv.number.PuComplex;

import org.junit.Test;

public class PcMatrixTest {
	/** Setting an entry just outside a filled 2x2 matrix grows it and keeps the stored entries. */
	@Test
	public void setEntryOutsideKeepsEntries() {
		PcMatrix m = new PcMatrix(2);
		m.setEntry(0, 1, new PuComplex(3., 4.));
		m.setEntry(2, 0, new PuComplex(5., 0.));
		assertEquals(3, m.getISize());
		assertEquals(2, m.getJSize());
		assertEquals(3., m.getEntry(0, 1).re(), 0.);
		assertEquals(4., m.getEntry(0, 1).im(), 0.);
		assertEquals(5., m.getEntry(2, 0).re(), 0.);
	}
}
