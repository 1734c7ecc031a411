/*
 * Opens the spreadsheet window through TelbeRix_2 and works it through the DataFrame and its
 * DataSheetModel: formulas with fill-down, column references and deletion, pasting, the contents
 * stream, closing sheets and the LP solver. Table and window actions run in Gui blocks, and after
 * each test Gui.closeAll closes every window so the next test opens a fresh one. The regression
 * test needs no window and builds its scatter plot directly.
 */
package Spreadsheet;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import TelbeRix.Gui;
import TelbeRix.TelbeRix_2;
import Utilities.Custom;

/** The spreadsheet window (CPMPTools 9): formulas with fill-down, and the LP solver. */
public class SpreadsheetTest {

	DataFrame df;
	DataSheetModel dsm;

	/**
	 * Must be called before df or dsm is used; it takes the frame most recently created through
	 * Gui.
	 */
	private void open() throws Exception {
		Gui.now(new Runnable() {
			public void run() {
				new TelbeRix_2(TelbeRix_2.SPREADSHEET, 4, null);
			}
		});
		df = Gui.lastDataFrame();
		dsm = df.getDSM();
	}

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	@Test
	public void formulaFillsDownWithRelativeReferences() throws Exception {
		open();
		// Column A gets 3, 4, 5 and 6 in rows 0 to 3, and B1 gets =A1*2, which reads 6.
		for (int i = 0; i < 4; i++) dsm.setValueAt("" + (i + 3), i, 0);
		dsm.setValueAt("=A1*2", 0, 1);
		assertEquals(6.0, Double.parseDouble(dsm.getValueAt(0, 1).toString()), 1e-9);
		// Running FillDown with rows 0 to 3 of column B selected copies the formula with relative
		// references, so row i shows 2*(i+3): 6, 8, 10, 12.
		Gui.now(new Runnable() {
			public void run() {
				JTable t = df.getDataSheetTabbedPane().getDataTable().getTable();
				t.setRowSelectionInterval(0, 3);
				t.setColumnSelectionInterval(1, 1);
				df.go(36, "FillDown");
			}
		});
		for (int i = 0; i < 4; i++)
			assertEquals(2.0 * (i + 3), Double.parseDouble(dsm.getValueAt(i, 1).toString()), 1e-9);
		// Changing A4 to 10 makes B4 read 20, so the filled cells hold formulas, not copied
		// values.
		dsm.setValueAt("10", 3, 0);
		assertEquals(20.0, Double.parseDouble(dsm.getValueAt(3, 1).toString()), 1e-9);
	}

	@Test
	public void columnAAIsReferencedAndDeletedColumnsShiftTheirNames() throws Exception {
		open();
		// column names A and AA share a prefix; AA1 is still read as a cell
		Gui.now(new Runnable() {
			public void run() {
				// Column index 26 is the 27th column, AA; =AA1*2 reads 14 only if AA1 is taken
				// whole and not as column A.
				dsm.setValueAt("7", 0, 26);
				dsm.setValueAt("=AA1*2", 0, 1);
			}
		});
		assertEquals(14.0, Double.parseDouble(dsm.getValueAt(0, 1).toString()), 1e-9);
		// deleting column A moves the named columns B, C, D one to the left
		String[] names = { "w", "x", "y", "z" };
		// Custom names are written straight into columnName; after column A is deleted they shift
		// left, and index 3 falls back to its default name D.
		for (int i = 0; i < names.length; i++) dsm.columnName[i] = names[i];
		Gui.now(new Runnable() {
			public void run() {
				JTable t = df.getDataSheetTabbedPane().getDataTable().getTable();
				t.setRowSelectionInterval(0, 0);
				t.setColumnSelectionInterval(0, 0);
				df.go(61, null);
			}
		});
		assertEquals("x", dsm.getColumnName(0));
		assertEquals("y", dsm.getColumnName(1));
		assertEquals("z", dsm.getColumnName(2));
		assertEquals("D", dsm.getColumnName(3));
	}

	@Test
	public void pasteTakesCrLfLikeLfAndValuesStartingWithADot() throws Exception {
		open();
		Gui.now(new Runnable() {
			public void run() {
				// The clipboard text mixes CRLF and LF line ends, has ".5" and a lone "." after a
				// tab; each line fills one row of column A, ".5" reads as 0.5 and the "." leaves
				// B3 null.
				java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection("1\r\n2\n.5\t.\r\n4"), null);
				DataTable dt = df.getDataSheetTabbedPane().getDataTable();
				dt.getTable().changeSelection(0, 0, false, false);
				dt.paste();
			}
		});
		assertEquals("1", dsm.getValueAt(0, 0).toString());
		assertEquals("2", dsm.getValueAt(1, 0).toString());
		assertEquals(0.5, Double.parseDouble(dsm.getValueAt(2, 0).toString()), 1e-9);
		assertEquals("4", dsm.getValueAt(3, 0).toString());
		assertNull(dsm.getValueAt(2, 1));
	}

	@Test
	public void contentsStreamKeepsCharactersOutsideLatin1() throws Exception {
		open();
		dsm.setValueAt("\u03c0r", 0, 0);
		assertTrue(Utilities.FileIO.convertStreamToString(dsm.getContentsStream()).indexOf("\u03c0r") >= 0);
	}

	@Test
	public void residualsAreObservedMinusPredicted() {
		// the least-squares line through (0,0), (1,2), (2,2) is y = x + 1/3
		Spreadsheet.Graph.ScatterPlotPanel spp = new Spreadsheet.Graph.ScatterPlotPanel(new java.awt.geom.Point2D[] {
			new java.awt.geom.Point2D.Double(0, 0), new java.awt.geom.Point2D.Double(1, 2), new java.awt.geom.Point2D.Double(2, 2) });
		// For (0,0), (1,2) and (2,2) the fit gives 4/3 at x=1, so observed minus predicted is
		// 2-4/3 = 2/3; the reverse order would give -2/3.
		spp.doRegression();
		assertEquals(2. / 3, spp.getResiduals()[1].getY(), 1e-9);
	}

	@Test
	public void closingTheLastSheetOpensABlankOne() throws Exception {
		open();
		Gui.now(new Runnable() {
			public void run() {
				// Closing the only sheet must leave one tab holding a new model, so the old dsm is
				// no longer df's model.
				df.go(5, null);
			}
		});
		assertEquals(1, df.getDataSheetTabbedPane().getTabCount());
		assertNotSame(dsm, df.getDSM());
	}

	@Test
	public void solverMaximizesTwoVariables() throws Exception {
		open();
		// maximize 3x + 5y with x <= 4, 2y <= 12, 3x + 2y <= 18: optimum (2, 6), value 36
		String[][] cells = { { "0", "0" }, { "3", "5" }, null, { "1", "0", "<=", "4" }, { "0", "2", "<=", "12" }, { "3", "2", "<=", "18" } };
		for (int i = 0; i < cells.length; i++)
			if (cells[i] != null)
				for (int j = 0; j < cells[i].length; j++) dsm.setValueAt(cells[i][j], i + 2, j + 1);
		// The solver window is opened with Gui.later and then found by its class through
		// Gui.waitFor.
		Gui.later(new Runnable() {
			public void run() {
				df.go(74, null);
			}
		});
		final LPSolverGUI lp = (LPSolverGUI) Gui.waitFor(LPSolverGUI.class, null);
		Gui.now(new Runnable() {
			public void run() {
				Gui.all(lp.getContentPane(), JComboBox.class).get(0).setSelectedIndex(3);
				// The constraint range is narrowed from B6:F8 to B6:E8, where the cells were
				// written, and each range field posts its action event before Solve is clicked.
				for (JTextField f : Gui.all(lp.getContentPane(), JTextField.class)) {
					if (f.getText().equals("B6:F8")) f.setText("B6:E8");
					if (f.getText().indexOf(':') > 0) f.postActionEvent();
				}
				for (JButton b : Gui.all(lp.getContentPane(), JButton.class))
					if ("Solve".equals(b.getText())) b.doClick();
			}
		});
		// Check: 3*2+5*6 = 36, 2*6 = 12 and 3*2+2*6 = 18 meet their bounds; the solution is
		// written into the variable cells of row 2.
		assertEquals(2.0, Double.parseDouble(dsm.getValueAt(2, 1).toString()), 1e-9);
		assertEquals(6.0, Double.parseDouble(dsm.getValueAt(2, 2).toString()), 1e-9);
		// the row above the variables is empty: the explorer names them x1, x2
		Gui.now(new Runnable() {
			public void run() {
				for (JButton b : Gui.all(lp.getContentPane(), JButton.class))
					if ("Explore Graphically".equals(b.getText())) b.doClick();
			}
		});
		// Explore Graphically must open a Custom window.
		Gui.waitFor(Custom.class, null);
	}
}
