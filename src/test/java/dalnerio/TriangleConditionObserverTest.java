/*
 * Opens the triangle tool in similarity or congruence mode, picks a condition observer from the
 * control panel's combo, types values into its fields and checks how many triangles the observer
 * counts. Choosing and typing happen together inside invokeAndWait, so counts are read only after
 * the typed values have been handled.
 */
package dalnerio;

import static org.junit.Assert.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import Utilities.Custom;
import base.TriangleApplet;
import base.TriangleControlPanel;

public class TriangleConditionObserverTest {
	/** Opens the triangle tool, selects the condition of the given class and types the values into its fields. */
	private static TriangleConditionObserver choose(Custom frame, final Class<?> type, final String... typed) throws Exception {
		final TriangleControlPanel control = ((TriangleApplet) frame.getComponent()).getControl();
		// The combo is a private field and is read through reflection.
		java.lang.reflect.Field f = TriangleControlPanel.class.getDeclaredField("combo");
		f.setAccessible(true);
		final JComboBox combo = (JComboBox) f.get(control);
		final TriangleConditionObserver[] chosen = new TriangleConditionObserver[1];
		// The selected combo item is the observer itself; each value is handed over by calling
		// focusLost on the field's listeners, as leaving the field would.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i).getClass() == type) combo.setSelectedIndex(i);
			chosen[0] = (TriangleConditionObserver) combo.getSelectedItem();
			for (int i = 0; i < typed.length; i++) {
				JTextField tf = control.getInitialChoices()[i].getTextField(control);
				tf.setText(typed[i]);
				for (FocusListener l : tf.getFocusListeners()) l.focusLost(new FocusEvent(tf, FocusEvent.FOCUS_LOST));
			}
		});
		return chosen[0];
	}

	private static Custom open(boolean similar) {
		TriangleApplet t = new TriangleApplet(similar);
		Custom frame = new Custom(t, similar ? "similarity" : "congruence");
		t.parent = frame;
		return frame;
	}

	@Test
	public void sideSideCountsATriangleWhateverTheSeedForTheFreeSide() throws Exception {
		Custom frame = open(true);
		try {
			// AB - BC = 55 is longer than any seed for AC, but AC is free to close the triangle
			assertEquals(1, choose(frame, SSObserver.class, "60", "5").getMaxNumTriangles());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void sideSideAngleDropsTheSolutionsOfEarlierInputs() throws Exception {
		Custom frame = open(false);
		try {
			// AB 10, BC 8, A 30: two triangles; then BC 4 is shorter than the height 5: none
			TriangleConditionObserver ssa = choose(frame, SSAObserver.class, "10", "8", "30");
			assertEquals(2, ssa.getMaxNumTriangles());
			choose(frame, SSAObserver.class, "10", "4", "30");
			assertEquals(0, ssa.getMaxNumTriangles());
			// The same observer is reused, so no solved triangle may keep angle B or side AC from
			// the first input.
			for (HashMap solved : ssa.getSolvedTriangles()) {
				assertNull(solved.get(TriangleControlPanel.extractKey("Angle B")));
				assertNull(solved.get(TriangleControlPanel.extractKey("Side AC")));
			}
		} finally {
			frame.dispose();
		}
	}
}
