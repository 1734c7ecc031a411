/*
 * Opens built-in data-set presets by calling custom on a new TelbeRix_2 and answering the choice
 * prompt with the set's name. It then waits for a display window of the expected class and title.
 * After checking the last data frame's title, and the Step item for randomization windows, the
 * helper closes all windows so the next preset starts clean.
 */
package Spreadsheet;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import Spreadsheet.Graph.GeneralPlotFrame;
import Spreadsheet.Graph.SPPFrame;
import Stat.RandomizationPanel;
import TelbeRix.Gui;
import TelbeRix.TelbeRix_2;

/** The data-set presets of CPMPTools 33-37, 64, 68 and 126: choose a built-in set, then its display. */
public class PresetsTest {

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	/**
	 * type and k pass unchanged to TelbeRix_2 and custom. One set name can serve several k values,
	 * as Long Jumps and Hill do.
	 */
	private void preset(final int type, final int k, String set, Class<?> display, String title) throws Exception {
		Gui.later(new Runnable() {
			public void run() {
				new TelbeRix_2(type, 4, null).custom(k);
			}
		});
		Gui.answer(set);
		java.awt.Window w = Gui.until(display, title);
		assertEquals(set, Gui.lastDataFrame().getDSM().getTitle());
		// the Run menu ticks Step, the speed a randomization window starts with
		if (w instanceof RandomizationPanel) assertTrue(Gui.item(((RandomizationPanel) w).getJMenuBar(), "Step").isSelected());
		Gui.closeAll();
	}

	@Test
	public void eachPresetOpensItsDisplay() throws Exception {
		preset(1, 19, "Cooling Water", SPPFrame.class, null);
		preset(1, 38, "Reaction Times", GeneralPlotFrame.class, "Estimate Center");
		preset(1, 39, "Long Jumps", GeneralPlotFrame.class, "Estimate Center and Spread");
		preset(1, 37, "Heart Rates", RandomizationPanel.class, null);
		preset(1, 64, "Long Jumps", RandomizationPanel.class, null);
		preset(1, 68, "Bottle Fill", GeneralPlotFrame.class, "Control Chart");
		preset(0, 72, "Hill", GeneralPlotFrame.class, "Contour");
		preset(0, 37, "Hill", RandomizationPanel.class, null);
	}
}
