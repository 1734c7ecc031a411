/*
 * Drives the data-analysis window as a user would. Each test starts from a fresh frame holding two
 * typed columns and fires a menu action through go on the event thread. It answers any column
 * dialog with Gui, then reads numbers or pixels out of the window that opens. Text results are
 * read from that window's first text pane, regression results from the static Stat_2.lastRegCalc,
 * and chart marks by painting a plot into an image and scanning its colours. Every window is
 * disposed after each test, so Gui.lastDataFrame finds only the frame the current test opened.
 */
package TelbeRix;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Spreadsheet.DataFrame;
import Spreadsheet.DataSheetModel;
import Spreadsheet.Graph.GeneralPlotFrame;
import Spreadsheet.Graph.SPPFrame;
import Spreadsheet.Graph.TimeSeriesPlotPanel;
import Stat.AnalysisPane;
import Stat.ChiSqAnalysis;
import Stat.DescriptiveStatistics;
import Stat.HistogramPanel;
import Stat.RandomizationPanel;
import Stat.ResidualBox;
import Stat.Stat_2;

/** The data-analysis window (CPMPTools 7) driven the way a user does. */
public class TelbeRix_2Test {

	DataFrame df;
	DataSheetModel dsm;

	@Before
	public void open() throws Exception {
		// Built with invokeAndWait so the frame is already showing when lastDataFrame looks for
		// it.
		Gui.now(new Runnable() {
			public void run() {
				new TelbeRix_2(TelbeRix_2.DATA, 4, null);
			}
		});
		df = Gui.lastDataFrame();
		dsm = df.getDSM();
		// two columns typed in: x = 1..8, y = x^2 - 2x + 3
		for (int i = 0; i < 8; i++) {
			// Values go in as strings, as if typed; for i = 2 the row holds x = 3 and y = 9 - 6 +
			// 3 = 6, so the columns read 1..8 and 2, 3, 6, 11, 18, 27, 38, 51.
			dsm.setValueAt("" + (i + 1), i, 0);
			dsm.setValueAt("" + ((i + 1) * (i + 1) - 2 * (i + 1) + 3), i, 1);
		}
	}

	@After
	public void close() throws Exception {
		// Disposing every window keeps a later test's lastDataFrame from picking up this test's
		// frame or plots.
		Gui.closeAll();
	}

	private void go(final int act) {
		// Queued with invokeLater rather than invokeAndWait: an action that opens a modal dialog
		// would block invokeAndWait until the dialog closed, and the test thread could never reach
		// Gui.answer.
		Gui.later(new Runnable() {
			public void run() {
				df.go(act, null);
			}
		});
	}

	private String text(Window w) {
		// Reads the first JTextPane found depth-first; get(0) throws if the window has none.
		return Gui.all((java.awt.Container) w, JTextPane.class).get(0).getText();
	}

	@Test
	public void descriptiveStatistics() throws Exception {
		go(15);
		String s = text(Gui.waitFor(DescriptiveStatistics.class, null));
		// Worked on x = 1..8: the mean is 36/8 = 4.5, q1 sits at position 0.25 · 7 = 1.75, between
		// 2 and 3, giving 2.75, and the squared deviations sum to 42, so the sample deviation is
		// sqrt(42/7) = sqrt 6 ≈ 2.449.
		assertTrue(s, s.contains("n = 8"));
		assertTrue(s, s.contains("mean = 4.5"));
		assertTrue(s, s.contains("median = 4.5"));
		assertTrue(s, s.contains("q1 = 2.75"));
		assertTrue(s, s.contains("q3 = 6.25"));
		assertTrue(s, s.contains("sample standard deviation = 2.45"));
	}

	@Test
	public void plotsOpen() throws Exception {
		// Each of these actions opens a dialog; answer() with no items keeps its default choices
		// and presses OK, then the plot window is awaited by title.
		go(7);
		Gui.answer();
		Gui.waitFor(GeneralPlotFrame.class, "Histogram");
		go(9);
		Gui.answer();
		Gui.waitFor(GeneralPlotFrame.class, "Box Plot");
		go(8);
		Gui.answer();
		final SPPFrame sp = (SPPFrame) Gui.waitFor(SPPFrame.class, null);
		Gui.now(new Runnable() {
			public void run() {
				// The item is found by the prefix Close and clicked on the event thread, so the
				// frame is already closed when now returns and the next assertion runs.
				Gui.item(sp.getJMenuBar(), "Close").doClick();
			}
		});
		assertFalse(sp.isShowing());
		go(13);
		Gui.answer();
		Gui.waitFor(GeneralPlotFrame.class, "Normal Plot");
	}

	@Test
	public void linearAndQuadraticRegression() throws Exception {
		go(45);
		Gui.answer();
		GeneralPlotFrame f = (GeneralPlotFrame) Gui.waitFor(GeneralPlotFrame.class, "Regression");
		// A line fitted to y = x^2 - 2x + 3 on 1..8 has slope 9 - 2 = 7, because x^2 over points
		// symmetric about 4.5 fits with slope 2 · 4.5. The intercept is 19.5 - 7 · 4.5 = -12,
		// where 19.5 = 156/8 is the mean of y.
		assertEquals(7.0, Stat_2.lastRegCalc.getSlope(), 1e-9);
		assertEquals(-12.0, Stat_2.lastRegCalc.getIntercept(), 1e-9);
		assertFalse(Gui.all(f.getContentPane(), AnalysisPane.class).isEmpty());
		assertFalse(Gui.all(f.getContentPane(), ResidualBox.class).isEmpty());
		// all eight residuals stand in the time-series plot, the first one too
		assertEquals(8, stems(Gui.all(f.getContentPane(), TimeSeriesPlotPanel.class).get(0)));
		go(49);
		Gui.answer();
		// The action runs later on the event thread, so this polls up to 100 × 50 ms until
		// lastRegCalc reports the same model number passed to go; reading earlier would still see
		// the linear fit.
		for (int t = 0; t < 100 && Stat_2.lastRegCalc.model != 49; t++) Thread.sleep(50);
		assertEquals("y=1x^2-2x+3", Stat_2.lastRegCalc.getModelEq(null, false).replace("*", ""));
		double[] r = Stat_2.lastRegCalc.getResiduals()[1];
		// The data are exactly quadratic, so each residual of the quadratic fit is zero within
		// rounding.
		for (int i = 0; i < r.length; i++) assertEquals(0, r[i], 1e-9);
	}

	@Test
	public void randomizationTestRunsTrials() throws Exception {
		go(37);
		Gui.answer();
		final RandomizationPanel p = (RandomizationPanel) Gui.waitFor(RandomizationPanel.class, null);
		Gui.now(new Runnable() {
			public void run() {
				// Clicked inside invokeAndWait; the histogram is read only after that click has
				// returned.
				for (JButton b : Gui.all(p.getContentPane(), JButton.class))
					if ("Conduct".equals(b.getText())) b.doClick();
			}
		});
		HistogramPanel hp = Gui.all(p.getContentPane(), HistogramPanel.class).get(0);
		assertEquals(10, hp.getModel().getDataCount());
		int total = 0;
		// The bin counts must add up to the data count, so no trial falls outside the bins.
		for (int c : hp.getModel().getBinCount()) total += c;
		assertEquals(10, total);
		Gui.now(new Runnable() {
			public void run() {
				for (JButton b : Gui.all(p.getContentPane(), JButton.class))
					if ("Reset".equals(b.getAction() == null ? null : b.getAction().getValue(Action.NAME))) b.doClick();
			}
		});
		assertEquals(0, hp.getModel().getDataCount());
	}

	@Test
	public void controlChartFlagsWhatItsTestsMenuShows() throws Exception {
		go(68);
		Gui.answer();
		final GeneralPlotFrame f = (GeneralPlotFrame) Gui.waitFor(GeneralPlotFrame.class, "Control Chart");
		// Looked up before the chart changes, so this same item is clicked further down.
		final JMenuItem test1 = Gui.item(f.getJMenuBar(), "Test 1");
		Gui.now(new Runnable() {
			public void run() {
				List<JTextField> ms = Gui.all(f.getContentPane(), JTextField.class);
				// The first two text fields take the mean and the standard deviation; posting the
				// action event on the second applies them.
				ms.get(0).setText("4.5");
				ms.get(1).setText("1");
				ms.get(1).postActionEvent();
			}
		});
		// x = 1..8 against mean 4.5, sd 1: the points 1 and 8 lie beyond 3 sd
		assertEquals(test1.isSelected(), flagged(Gui.all(f.getContentPane(), TimeSeriesPlotPanel.class).get(0)));
		Gui.now(new Runnable() {
			public void run() {
				// A click toggles the item; the assertions after it require it to end up selected
				// with the band painted.
				test1.doClick();
			}
		});
		assertTrue(test1.isSelected());
		assertTrue(flagged(Gui.all(f.getContentPane(), TimeSeriesPlotPanel.class).get(0)));
	}

	/** The plot as it paints. */
	private BufferedImage picture(final TimeSeriesPlotPanel p) throws Exception {
		// Painted at the panel's current size; BufferedImage rejects a zero width or height, so
		// the panel must already be laid out.
		final BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
		Gui.now(new Runnable() {
			public void run() {
				p.paint(img.getGraphics());
			}
		});
		return img;
	}

	/** Whether the chart marks a point: its half-transparent cyan band shows. */
	private boolean flagged(TimeSeriesPlotPanel p) throws Exception {
		BufferedImage img = picture(p);
		// Scans every pixel; the alpha byte is masked off so only the RGB value is compared.
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xFFFFFF) == 0x7FFFFF) return true;
		return false;
	}

	/** How many points a time-series plot draws: runs of columns with a red stem or dot below its title. */
	private int stems(TimeSeriesPlotPanel p) throws Exception {
		BufferedImage img = picture(p);
		// red counts the red pixels in the current column, and was holds the count from the column
		// before it.
		int runs = 0, red = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			int was = red;
			red = 0;
			// Rows above y = 30 are skipped so red in the title is not counted.
			for (int y = 30; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) red++;
			// A run starts only where a column with more than four red pixels follows one with
			// four or fewer, so a stem several columns wide counts once.
			if (red > 4 && was <= 4) runs++;
		}
		return runs;
	}

	@Test
	public void boxPlotOfTableSummary() throws Exception {
		// Writes a labelled table into rows 0..3, columns 3..5; the empty corner cell is stored as
		// null rather than as an empty string.
		String[][] t = { { "", "Yes", "No" }, { "A", "20", "30" }, { "B", "30", "20" }, { "C", "10", "40" } };
		for (int i = 0; i < t.length; i++)
			for (int j = 0; j < 3; j++)
				dsm.setValueAt(t[i][j].length() == 0 ? null : t[i][j], i, 3 + j);
		Gui.now(new Runnable() {
			public void run() {
				JTable table = df.getDataSheetTabbedPane().getDataTable().getTable();
				// The whole table, labels included, is selected before the action; no dialog is
				// answered afterwards, as the box plot window is awaited directly.
				table.setRowSelectionInterval(0, 3);
				table.setColumnSelectionInterval(3, 5);
			}
		});
		go(209);
		final GeneralPlotFrame f = (GeneralPlotFrame) Gui.waitFor(GeneralPlotFrame.class, "Box Plot");
		Gui.now(new Runnable() {
			public void run() {
				// The plot frame's own go runs on the event thread; the column labels Yes and No
				// must appear in the statistics window it opens.
				f.go(15, null);
			}
		});
		String s = text(Gui.waitFor(DescriptiveStatistics.class, null));
		assertTrue(s, s.contains("Yes") && s.contains("No"));
	}

	@Test
	public void chiSquareOfTwoByTwo() throws Exception {
		// The 2 × 2 counts land in E2:F3, with labels in row 0 and column 3; that range is typed
		// into the analysis window below.
		String[][] t = { { "", "Yes", "No" }, { "A", "20", "30" }, { "B", "30", "20" } };
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				dsm.setValueAt(t[i][j].length() == 0 ? null : t[i][j], i, 3 + j);
		Gui.later(new Runnable() {
			public void run() {
				// This action takes the extra argument Independence and is followed by no column
				// dialog.
				df.go(75, "Independence");
			}
		});
		final ChiSqAnalysis c = (ChiSqAnalysis) Gui.waitFor(ChiSqAnalysis.class, null);
		Gui.now(new Runnable() {
			public void run() {
				javax.swing.JTextField f = Gui.all(c.getContentPane(), javax.swing.JTextField.class).get(0);
				f.setText("E2:F3");
				// Posting the action event applies the typed range as pressing Enter would.
				f.postActionEvent();
			}
		});
		// expected counts 25 each: chi-square = 4 * 25/25 = 4
		String s = text(c);
		// Tags are stripped because the pane holds HTML.
		assertTrue(s, s.replaceAll("<[^>]*>", "").contains("is: 4."));
		// extended output: the critical value for 1 degree of freedom and p of the chi-square
		Gui.now(new Runnable() {
			public void run() {
				// Menu 1, item 3 is reached by position, so reordering that menu changes what this
				// clicks.
				c.getJMenuBar().getMenu(1).getItem(3).doClick();
			}
		});
		s = text(c).replaceAll("<[^>]*>", "");
		assertTrue(s, s.contains("is: 3.84.") && s.contains("0.0455"));
	}

	@Test
	public void saveAndReopenRestoresData() throws Exception {
		dsm.setCommentLines(new String[] { "squares" });
		// getContents writes out the sheet, comment lines included, as text that the reload below
		// reads.
		String saved = dsm.getContents();
		assertTrue(saved.startsWith("# Data Analysis"));
		final String[] text = { saved };
		Gui.now(new Runnable() {
			public void run() {
				// CreateDataTable replaces the frame's model with one built from the saved text,
				// so getDSM then returns a different object.
				df.CreateDataTable("copy", text[0], true);
			}
		});
		DataSheetModel again = df.getDSM();
		assertNotSame(dsm, again);
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 2; j++)
				assertEquals(dsm.getValueAt(i, j).toString(), again.getValueAt(i, j).toString());
		assertTrue(java.util.Arrays.asList(again.getCommentLines()).contains("squares"));
	}
}
