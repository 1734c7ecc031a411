package voting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Draws the cells of a ranking table; the last row, the number of voters, stands out in bold on grey. */
public class FinalRowRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The renderer returns one component for every cell, and super sets the table's font on
		// each call.
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (row == table.getRowCount() - 1) {
			c.setFont(c.getFont().deriveFont(Font.BOLD));
			if (!isSelected) {
				c.setBackground(Color.lightGray);
			}
		} else if (!isSelected) {
			// Without this reset, the grey of the last row would carry over to the cells drawn
			// after it. Selected cells keep the selection colour.
			c.setBackground(table.getBackground());
		}
		return c;
	}
}
