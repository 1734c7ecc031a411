/*
 * Tests a simulation window built as SimFrame(4, 40) inside each test, with commands going through
 * go. Runs are started by clicking every button labelled Conduct, and results are read from the
 * first SimTable, from SimGraph histograms and from the last data frame. Menu items are clicked by
 * text through Gui.item, and Gui.closeAll after each test removes the windows.
 */
package Sim;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import Spreadsheet.DataSheetModel;
import TelbeRix.Gui;

/** The simulator (CPMPTools 40): coin and dice models, table, graph and analysis in a data window. */
public class SimFrameTest {

	/**
	 * Set inside each test rather than in a setup method, and read by go and conduct, so it must
	 * be built before either is called.
	 */
	SimFrame sf;

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	private void go(final int act, final String name) throws Exception {
		Gui.now(new Runnable() {
			public void run() {
				sf.go(act, name);
			}
		});
	}

	private SimTable conduct() throws Exception {
		// Clicks every button labelled Conduct in the content pane, then returns the first
		// SimTable found there.
		Gui.now(new Runnable() {
			public void run() {
				for (JButton b : Gui.all(sf.getContentPane(), JButton.class))
					if ("Conduct".equals(b.getText())) b.doClick();
			}
		});
		return Gui.all(sf.getContentPane(), SimTable.class).get(0);
	}

	@Test
	public void coinModelRunsAndGoesToDataWindow() throws Exception {
		Gui.now(new Runnable() {
			public void run() {
				sf = new SimFrame(4, 40);
			}
		});
		go(101, null);
		// Each Conduct run gives ten rows, here and in every run below.
		assertEquals(10, conduct().getRowCount());
		assertFalse(Gui.all(sf.getContentPane(), SimGraph.class).isEmpty());
		go(36, null);
		DataSheetModel dsm = Gui.lastDataFrame().getDSM();
		int n = 0;
		// Column 1 must hold exactly ten outcomes, each H or T. Null or empty cells are skipped
		// because the sheet can have more rows than data.
		for (int i = 0; i < dsm.getRowCount(); i++) {
			Object v = dsm.getValueAt(i, 1);
			if (v == null || v.toString().length() == 0) continue;
			assertTrue(v.toString(), v.toString().equals("H") || v.toString().equals("T"));
			n++;
		}
		assertEquals(10, n);
	}

	@Test
	public void diceSampleModelSumsTwoDice() throws Exception {
		Gui.now(new Runnable() {
			public void run() {
				sf = new SimFrame(4, 40);
			}
		});
		Gui.later(new Runnable() {
			public void run() {
				Gui.item(sf.getJMenuBar(), "Two Dice").doClick();
			}
		});
		SimTable t = conduct();
		assertEquals(10, t.getRowCount());
		for (int r = 0; r < 10; r++) {
			// Each row holds die a in column 1, die b in column 2 and their sum in column 3.
			int a = Integer.parseInt(t.getValueAt(r, 1).toString()), b = Integer.parseInt(t.getValueAt(r, 2).toString());
			int s = Integer.parseInt(t.getValueAt(r, 3).toString());
			assertTrue(a >= 1 && a <= 6 && b >= 1 && b <= 6);
			assertEquals(a + b, s);
		}
		// each sample model runs, named in the model tree as in the menu
		for (final String m : new String[] { "Coin Toss", "Two Coins", "Card Draw", "Two Dice" }) {
			Gui.later(new Runnable() { public void run() { Gui.item(sf.getJMenuBar(), m).doClick(); } });
			assertEquals(10, conduct().getRowCount());
			// The model tree's root text must equal the menu item's name.
			assertEquals(m, Gui.all(sf.getContentPane(), javax.swing.JTree.class).get(0).getModel().getRoot().toString());
		}
	}

	@Test
	public void decimalHistogramKeepsItsBinsWhenTheBinBoxOpens() throws Exception {
		Gui.now(new Runnable() {
			public void run() {
				sf = new SimFrame(4, 40);
			}
		});
		go(110, null);
		conduct();
		final SimGraph.SimHistogram h = Gui.all(sf.getContentPane(), SimGraph.SimHistogram.class).get(0);
		Gui.now(new Runnable() {
			public void run() {
				// recompute, showBox and recomputeBins run in this order. The class marks must
				// then rise strictly, the bin counts must sum to the ten values, and the last bin
				// must not hold all of them.
				h.recompute();
				h.showBox();
				h.recomputeBins();
			}
		});
		double[] m = h.getClassMarks();
		int[] c = h.getBinCount();
		for (int i = 1; i < m.length; i++) assertTrue(m[i - 1] < m[i]);
		int total = 0;
		for (int k : c) total += k;
		assertEquals(10, total);
		assertTrue(c[c.length - 1] < 10);
	}

	@Test
	public void functionEventFromTheMenuRuns() throws Exception {
		Gui.now(new Runnable() {
			public void run() {
				sf = new SimFrame(4, 40);
			}
		});
		// go(103, null) runs twice before the Function item is clicked. waitFor then returns the
		// FunctionEvent window, whose first text field gets 2*a and fires its action before a run.
		go(103, null);
		go(103, null);
		Gui.now(new Runnable() {
			public void run() {
				Gui.item(sf.getJMenuBar(), "Function").doClick();
			}
		});
		final FunctionEvent fe = (FunctionEvent) Gui.waitFor(FunctionEvent.class, null);
		Gui.now(new Runnable() {
			public void run() {
				JTextField f = Gui.all(fe.getContentPane(), JTextField.class).get(0);
				f.setText("2*a");
				f.postActionEvent();
			}
		});
		SimTable t = conduct();
		assertEquals(10, t.getRowCount());
	}
}
