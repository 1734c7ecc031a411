/*
 * Shows a modal OK/Cancel dialog with two side-by-side lists of the same items, one under the
 * horizontal title and one under the vertical title, and keeps the chosen indices. All the work
 * happens inside the constructor: it builds both lists, blocks on JOptionPane.showConfirmDialog,
 * and on OK copies the selections into fields. Callers then check isSelectionOK and read
 * single-selection results from getSelectedIndices or multi-selection results from
 * getMultipleSelectedIndices; the form not used keeps its -1 defaults.
 */
package Spreadsheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DualColumnDialog {
	private JFrame frame;
	private Container pane;
	private String[] item;
	private JList itemList;
	private JButton okButton;
	private Box box;

	private DefaultListSelectionModel mh, mv;
	private EtchedBorder eb;
	private TitledBorder tbh, tbv;
	private JList listHorizontal, listVertical;
	private JScrollPane horizontalPane, verticalPane;
	private int selectedHorizontalIndex = -1,
		selectedVerticalIndex = -1;

	/**
	 * Delegates with the dialog title "Choose Columns" and all set to false, so nothing is
	 * preselected in bulk.
	 */
	public DualColumnDialog(JFrame parentFrame, String horizontalTitle, String verticalTitle,
		String item[], boolean doMultiSel) {
		this(parentFrame,
			horizontalTitle, verticalTitle,
			item, doMultiSel, "Choose Columns", false);
	}

	public DualColumnDialog(JFrame parentFrame, String horizontalTitle, String verticalTitle,
		String item[], boolean doMultiSel, String title, boolean all) {
		ok = -1;
		this.title = title;
		frame = parentFrame;
		this.item = item;
		mh = new DefaultListSelectionModel();
		mv = new DefaultListSelectionModel();
		if (doMultiSel) {
			mh.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			mv.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			mh.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			mv.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		}
		eb = new EtchedBorder(EtchedBorder.RAISED);
		tbh = new TitledBorder(eb, horizontalTitle);
		tbh.setTitleColor(Color.blue);
		tbv = new TitledBorder(eb, verticalTitle);
		tbv.setTitleColor(Color.blue);
		listHorizontal = new JList(item);
		listHorizontal.setSelectionModel(mh);
		// The horizontal list starts on the first item; with multi-select and all, the interval
		// below adds every item to that selection.
		listHorizontal.setSelectedIndex(0);
		listHorizontal.setBorder(tbh);
		listHorizontal.setFixedCellWidth(80);
		listHorizontal.setVisibleRowCount(8);
		if (doMultiSel && all) {
			listHorizontal.addSelectionInterval(0, item.length - 1);
		}
		horizontalPane = new JScrollPane(listHorizontal);

		listVertical = new JList(item);
		listVertical.setSelectionModel(mv);
		// With all false and at least two items, the vertical list starts on the second item so
		// the default pair differs, e.g. items {x, y, z} start as x and y; otherwise it starts on
		// the first.
		if (item.length > 1 && !all) { // pick second one..
			listVertical.setSelectedIndex(1);
		} else {
			listVertical.setSelectedIndex(0);
		}
		listVertical.setBorder(tbv);
		listVertical.setFixedCellWidth(80);
		listVertical.setVisibleRowCount(8);
		verticalPane = new JScrollPane(listVertical);

		box = Box.createHorizontalBox();
		box.add(horizontalPane);
		box.add(verticalPane);
		JPanel boxWithMessage = new JPanel(new BorderLayout());
		boxWithMessage.add(box, BorderLayout.CENTER);
		if (doMultiSel)
			boxWithMessage.add(new JLabel("Use shift/cmd/opt to select mult. columns."), BorderLayout.SOUTH);
		// Blocks until the dialog closes; on Cancel or close the selection fields are left at
		// their -1 defaults.
		ok = JOptionPane.showConfirmDialog(frame, boxWithMessage, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
		if (ok == JOptionPane.OK_OPTION) {
			if (doMultiSel) {
				selectedHorizontalIndices = listHorizontal.getSelectedIndices();
				selectedVerticalIndices = listVertical.getSelectedIndices();
			} else {
				selectedHorizontalIndex = listHorizontal.getSelectedIndex();
				selectedVerticalIndex = listVertical.getSelectedIndex();
			}
		}

	}

	/**
	 * Returns {horizontal, vertical}; both stay -1 after Cancel or when the dialog ran in
	 * multi-select mode.
	 */
	public int[] getSelectedIndices() {
		int i[] = new int[2];
		i[0] = selectedHorizontalIndex;
		i[1] = selectedVerticalIndex;
		return i;
	}

	/**
	 * Returns the horizontal and vertical index arrays; each stays {-1} unless OK was pressed in
	 * multi-select mode.
	 */
	public int[][] getMultipleSelectedIndices() {
		int i[][] = new int[2][];
		i[0] = selectedHorizontalIndices;
		i[1] = selectedVerticalIndices;
		return i;
	}

	public boolean isSelectionOK() {
		return ok == JOptionPane.OK_OPTION;
	}

	private int[] selectedHorizontalIndices = {
		-1
	}, selectedVerticalIndices = {
		-1
	};
	private int ok;
	private String title;
}
