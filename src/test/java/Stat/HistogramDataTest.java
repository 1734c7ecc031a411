/*
 * Checks HistogramData's automatic scale and binning on fixed data, and that adding data widens
 * the range only when a value falls outside it.
 */
package Stat;

import static org.junit.Assert.*;

import org.junit.Test;

public class HistogramDataTest {

	@Test
	public void binsCountEveryValueOnAPrettyScale() {
		HistogramData h = new HistogramData(new double[] { 3, 12, 23, 45, 56, 67, 88, 99, 100 });
		assertEquals(0, h.getMin(), 0);
		assertEquals(100, h.getMax(), 0);
		assertEquals(10, h.getBinWidth(), 0);
		// A range of 0 to 100 with width 10 gives ten bins. 99 and 100 both count in the last bin,
		// so the top bin includes its upper end.
		assertArrayEquals(new int[] { 1, 1, 1, 0, 1, 1, 1, 0, 1, 2 }, h.getBinCount());
		assertEquals(2, h.maxBinValue());
		h.setNumberBins(4);
		// Four bins of width 25 hold 3, 12, 23, then 45, then 56, 67, then 88, 99, 100.
		assertArrayEquals(new int[] { 3, 1, 2, 3 }, h.getBinCount());
		assertEquals("25", h.getClassMarkLabels()[1]);
		h.setBinWidth(30);
		// Width 30 keeps four bins, so max becomes 0 + 4·30 = 120.
		assertEquals(4, h.getNumberBins());
		assertEquals(120, h.getMax(), 1e-9);
	}

	@Test
	public void scaleGrowsOnlyWhenNewDataFallOutside() {
		HistogramData h = new HistogramData();
		h.setData(new double[] { 1, 2, 3, 4 }, 4);
		double max = h.getMax();
		h.setData(new double[] { 1, 2, 3, 4, 2.5 }, 5);
		assertEquals(max, h.getMax(), 0);
		h.setData(new double[] { 1, 2, 3, 4, 2.5, 40 }, 6);
		assertTrue(h.getMax() >= 40);
		int n = 0;
		for (int c : h.getBinCount()) n += c;
		assertEquals(6, n);
		assertEquals(6, h.getDAL().size());
	}
}
