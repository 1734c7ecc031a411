package Geo;

import Utilities.Actions;
import Utilities.MenuTool;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

//--------------------------------------------------------------------------------------------------
/**
 A button created by Geo-Scripting or by similar actions.
 */
public class GeoButton extends JButton {
	private Matrix view;

	private GeoFrame gf;

	public final static String show = "Show";

	public final static String hide = "Hide";

	//--------------------------------------------------------------------------------------------------
	/**
	 Construct a button; set its initial position, and install action listeners.

	 @param geo main GeoFrame
	 @param name button label
	 @param com command to execute
	 @param p_view view information
	 */
	public GeoButton(final GeoFrame geo, String name, String com, Matrix p_view) {
		super(name);
		view = p_view;
		gf = geo;
		// The width estimate allows 20 pixels per label character; updateView may resize the
		// button later.
		setSize(20 * name.length(), 20);
		setFont(Shape.defaultFont);

		// Show/Hide buttons get a second listener that flips the label prefix on each click.
		if (name.startsWith(GeoButton.show) || name.startsWith(GeoButton.hide)) {
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					toggleLabel();
				}
			});
		}
		// The sub name is the label with spaces removed, so "Show Grid" and "ShowGrid" share one
		// program.
		String name2 = MenuTool.deleteChar(name, ' ');
		addActionListener(new Actions(gf, 121, name2));
		setOpaque(false);
		CSub buttonPgm = gf.it.st.findSub(name2);
		if (buttonPgm == null) {
			buttonPgm = new CSub(name2, com);
			gf.it.st.setObject(buttonPgm);

		} else {
			// When a sub of that name already exists, its code is replaced and the first
			// glass-pane button with the same label is removed, so the new button takes its place.
			buttonPgm.setValue(com);
			JPanel ct = (JPanel) gf.getGlassPane();
			int cn = ct.getComponentCount();
			if (cn > 0) {
				for (int i = 0; i < cn; i++) {
					JButton b = (JButton) ct.getComponent(i);
					if (b.getLabel().equals(name)) {
						ct.remove(i);
						// Setting i to cn ends the loop after one removal, before indexes shift.
						i = cn;
					}
				}
			}
		}

		updateView();

		// When the tabbed pane changes size, the glass pane does not, so update the button view point
		gf.tg.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				updateView();
			}
		});
	}

	public void toggleLabel() {
		String s = getLabel();
		if (s.startsWith(show)) {
			setLabel(hide + s.substring(show.length()));
		} else {
			setLabel(show + s.substring(hide.length()));
		}
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 Update the view point for the button, based on the current GeoFrame window.
	 */
	public void updateView() {
		JPanel ct = (JPanel) gf.getGlassPane();
		Point loc;
		if (gf.split != null) {
			loc = gf.split.getLocation();
		} else if (gf.split2 != null) {
			loc = gf.split2.getLocation();
		} else {
			loc = gf.tgPane.getLocation();
		}
		Rectangle rect = gf.tg.getBounds();
		if (view != null && view.npairs() > 0) {
			// The view is in world units with its origin at the centre of the tabbed pane and y
			// pointing up; with unit 20 and x(0)=1, the button sits 20 pixels right of centre.
			setLocation(new Point(loc.x + (int) (rect.width / 2 + view.x(0) * gf.unit), loc.y + (int) (rect.height / 2 - view.y(0) * gf.unit)));
			if (view.npairs() == 2) {
				setSize((int) ((view.x(1) - view.x(0)) * gf.unit), (int) ((view.y(0) - view.y(1)) * gf.unit));
			} else {
				setSize(100, 20);
			}
		} else {
			int cn = ct.getComponentZOrder(this);
			if (cn < 0) {
				cn = ct.getComponentCount();
			}
			// Buttons with no view are laid out in columns of 20, working upward from the bottom,
			// with each column a fifth of the width.
			int i = cn / 20;
			int j = cn % 20;
			setLocation(new Point(rect.width * i / 5, rect.height * (20 - j) / 20));
		}
	}
}
