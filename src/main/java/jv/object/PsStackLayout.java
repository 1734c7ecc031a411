package jv.object;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Layout manager which stacks all components either vertically or horizontally,
 * separated by a fixed gap.
 */
public final class PsStackLayout  implements LayoutManager, Serializable {

	/** Indicates majority in vertical direction.*/
	public static final boolean VERTICAL    = true;

	/** Indicates majority in horizontal direction.*/
	public static final boolean HORIZONTAL  = false;

	/**
	 * Gap in pixels between neighbouring components, added only between them and never before the
	 * first or after the last.
	 */
	private int	m_gap;

	/**
	 * True stacks top to bottom; false places components left to right. The constructor sets it to
	 * true.
	 */
	protected boolean m_bVertical;
/**
 *  Computes the minimum size dimensions for the specified panel 
 *	given the components in the specified target container.
 *  @param parent are the components to be laid out
 */
public Dimension minimumLayoutSize(Container parent) {
	// In vertical mode the minimum size equals the preferred size, because the vertical branch
	// ignores prefSize.
	return computeLayoutSize(parent, false);
}
public PsStackLayout(int gap) {
	m_gap = gap;
	m_bVertical = true;
}
/**
 * Sums the extents along the stacking axis plus one gap per neighbour pair, and takes the largest
 * extent across it, then adds the insets. For example, three vertical components of heights 10, 20
 * and 30 with gap 5 give 10+20+30+2*5 = 70 plus the top and bottom insets. An empty container
 * yields just the insets.
 */
private Dimension computeLayoutSize(Container parent, boolean prefSize) {
	int ncomponents = parent.getComponentCount();
	
	if (m_bVertical) {
		int xmax = 0;
		int ymax = 0;

		// Vertical stacking always uses the preferred sizes.
		for (int i = 0; i < ncomponents; i++) {
			Dimension compDim = parent.getComponent(i).getPreferredSize();
			xmax = Math.max(xmax, compDim.width);
			// The gap is skipped for i == 0, so n components add n-1 gaps.
			ymax += compDim.height;
			if (i != 0)
				ymax += m_gap;
		}
		Insets insets = parent.getInsets();
		return new Dimension(	insets.left + insets.right + xmax , 
								insets.top + insets.bottom + ymax );

	} else {
		int xmax = 0;
		int ymax = 0;

		for (int i = 0; i < ncomponents; i++) {
			Component comp = parent.getComponent(i);
			// Only the horizontal mode honours the minimum size for minimumLayoutSize.
			Dimension d = prefSize ? comp.getPreferredSize() : comp.getMinimumSize();
			ymax = Math.max(ymax, d.height);
			xmax += d.width;
			if (i != 0)
				xmax += m_gap;
		}
		Insets insets = parent.getInsets();
		return new Dimension( insets.left + insets.right + xmax , 
							  insets.top + insets.bottom + ymax);
	}
}
/**
 *  Does nothing, this layout keeps no per-component state.
 */
public void removeLayoutComponent(Component comp) {
}
/**
 *  Computes the preferred size dimensions for the specified panel 
 *	given the components in the specified target container.
 *  @param parent are the components to be laid out
 */
public Dimension preferredLayoutSize(Container parent) {
	return computeLayoutSize(parent, true);
}
public void setType(boolean bVertical) {
	m_bVertical = bVertical;
}
/**
 *  Lays out the container in the specified panel. 
 */
public void layoutContainer(Container parent) {
	Insets insets = parent.getInsets();
	int ncomponents = parent.getComponentCount();

	// Returning early is required, since the horizontal branch reads component ncomponents-1
	// unconditionally.
	if (ncomponents == 0)
		return;

	if (m_bVertical) {
		// Stack all components, each stretched over the full parents width.
		int wstretch = parent.getSize().width - (insets.left + insets.right);
		// Heights come from the preferred sizes, and widths are forced to the inner width of the
		// parent. Components below the parent's bottom edge are still placed, so they are clipped
		// rather than shrunk.
		int ypos = insets.top;

		for (int i = 0; i < ncomponents; i++) {
			Component comp = parent.getComponent(i);
			Dimension d = comp.getPreferredSize();
			comp.setBounds(insets.left, ypos, wstretch, d.height);
			// Advancing after the last component is harmless, because ypos is not read again.
			ypos += d.height + m_gap;
		}
	} else {
		// Center components vertically, the last one fills the remaining width.
		int hstretch = parent.getSize().height - (insets.top + insets.bottom);
		int wstretch = parent.getSize().width - (insets.left + insets.right);
		// xpos starts at the left inset and grows by each preferred width plus the gap.
		int xpos = insets.left;

		// The last component is excluded here so that it can take all the remaining width below.
		for (int i = 0; i < ncomponents - 1; i++) {
			Component comp = parent.getComponent(i);
			Dimension d = comp.getPreferredSize();
			// Centres vertically in the inner height. For example, an inner height of 40 and a
			// component height of 20 give insets.top + 10. A component taller than the inner
			// height gets a negative offset and overhangs evenly.
			comp.setBounds(	xpos, insets.top + ((hstretch - d.height) >> 1), 
							d.width, d.height);
			xpos += d.width + m_gap;
		}
		Component comp = parent.getComponent(ncomponents-1);
		Dimension d = comp.getPreferredSize();
		// Width is wstretch - xpos, and it can become zero or negative when the preceding
		// components already exceed the parent's width.
		comp.setBounds(	xpos, insets.top + ((hstretch - d.height) >> 1), 
						wstretch - xpos, d.height);
	}
}
/**
 * Adds the specified component with the specified name to the layout.
 * @param name the component name
 * @param comp the component to be added
 */
public void addLayoutComponent(String name, Component comp) {
}
}
