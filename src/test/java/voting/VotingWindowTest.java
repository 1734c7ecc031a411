/*
 * Drives VotingWindow through its go codes, buttons, combo box and menu bar. It checks
 * ranked-table winners, the surplus panel opened from the menu, and a weighted game's coalitions
 * and Banzhaf indices. Clicks run on the Swing event thread through invokeAndWait, so the fields
 * are read only after the click returns. Input and warning dialogs are answered by a daemon thread
 * started before the click.
 */
package voting;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class VotingWindowTest {
	@Test
	public void rankedTableWinners() throws Exception {
		final VotingWindow w = new VotingWindow();
		try {
			w.setVisible(true);
			w.go(1, null);
			SwingUtilities.invokeAndWait(() -> {
				w.jComboBoxSelectTable.setSelectedIndex(3); // Athletic Shoe Brands
				w.jButtonVoteAnalysis.doClick();
			});
			// For table 3 the methods disagree: plurality, runoff and pairwise give three
			// different brands, and majority finds none.
			assertEquals("Adidas", w.jTextFieldPlurality.getText());
			assertEquals("no winner", w.jTextFieldMajority.getText());
			assertEquals("Reebok", w.jTextFieldRunoff.getText());
			assertEquals("Nike", w.jTextFieldPairwise.getText());
			assertEquals("Nike", w.jTextFieldPointsForPref.getText());
			assertEquals("Reebok", w.jTextFieldInstantRunoff.getText());
		} finally {
			w.dispose();
		}
	}

	@Test
	public void surplusProcedureOpensFromTheMenuBar() throws Exception {
		final VotingWindow w = new VotingWindow();
		try {
			w.setVisible(true);
			w.go(1, null);
			SwingUtilities.invokeAndWait(() -> w.getJMenuBar().getMenu(2).getItem(0).doClick());
			assertEquals("Surplus Procedure", w.getJMenuBar().getMenu(2).getItem(0).getText());
			assertTrue(w.jPanelSurplus.isVisible());
			assertFalse(w.jPanelRanked.isVisible());
		} finally {
			w.dispose();
		}
	}

	/** Answers each weight dialog with the next weight. */
	private static Thread answer(final String... weights) {
		// The thread polls every 50 ms and moves to the next weight only when a showing
		// option-pane dialog was found and answered. It stops on any exception. As a daemon, it
		// cannot hold the JVM open if fewer dialogs appear than weights.
		Thread t = new Thread(() -> {
			int k = 0;
			while (k < weights.length) {
				try {
					Thread.sleep(50);
					final int i = k;
					final boolean[] done = { false };
					SwingUtilities.invokeAndWait(() -> {
						for (Window d : Window.getWindows())
							if (d instanceof JDialog && d.isShowing()
									&& ((JDialog) d).getContentPane().getComponent(0) instanceof JOptionPane) {
								JOptionPane p = (JOptionPane) ((JDialog) d).getContentPane().getComponent(0);
								// The input value is set before the value because JOptionPane's
								// dialog hides as soon as its value property changes, and the
								// typed input must already be in place then.
								p.setInputValue(weights[i]);
								p.setValue(JOptionPane.OK_OPTION);
								done[0] = true;
							}
					});
					if (done[0]) k++;
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void weightedGameBanzhafIndices() throws Exception {
		final VotingWindow w = new VotingWindow();
		try {
			w.setVisible(true);
			w.go(2, null);
			w.jTextFieldQuota.setText("6");
			w.jTextFieldVoters.setText("3");
			answer("4", "3", "2");
			SwingUtilities.invokeAndWait(() -> w.jButtonWeightsGo.doClick());
			// Quota 6 with weights 4, 3, 2 gives three winning coalitions: AB (7), AC (6) and ABC
			// (9), while BC (5) loses. A is critical in all three, B only in AB, and C only in AC.
			// That makes 5 critical cases in total, so the indices are 3/5, 1/5 and 1/5.
			assertEquals("[6: 4, 3, 2]", w.jTextFieldSituation.getText());
			assertEquals(3, w.jTableCoalitions.getRowCount());
			assertEquals("[4, 3]", w.jTableCoalitions.getValueAt(0, 0));
			assertEquals("A, B", w.jTableCoalitions.getValueAt(0, 1));
			assertEquals("[4, 3, 2]", w.jTableCoalitions.getValueAt(2, 0));
			assertEquals("A", w.jTableCoalitions.getValueAt(2, 1));
			String[] bpi = { "For A: 3/5", "For B: 1/5", "For C: 1/5" };
			for (int i = 0; i < 3; i++)
				assertEquals(bpi[i], w.jTableBPIDetails.getValueAt(i, 1));
		} finally {
			w.dispose();
		}
	}

	@Test
	public void zeroVotersIsWarnedNotThrown() throws Exception {
		final VotingWindow w = new VotingWindow();
		try {
			w.setVisible(true);
			w.go(2, null);
			w.jTextFieldQuota.setText("6");
			w.jTextFieldVoters.setText("0");
			// A single empty answer only closes the warning; the situation field must stay empty
			// afterwards.
			answer("");	// closes the warning
			SwingUtilities.invokeAndWait(() -> w.jButtonWeightsGo.doClick());
			assertEquals("", w.jTextFieldSituation.getText());
		} finally {
			w.dispose();
		}
	}
}
