package jv.objectGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

import jv.object.PsDebug;

/**
* Special layout similar to a FlowLayout but with more flexibility in 
* determination of the components width.<P>
* Each component requests a certain number of width-slots.
* This version is not intended to run in vertical direction.<BR>
* The current application is the button panels, where each row contains
* a certain number of buttons which should occupy the full panel width.
*/
public final class PsSlotLayout implements LayoutManager, Serializable {

    /** Total number of slots.*/
    private int			m_maxNumSlots;
    /** Current number of slots: number of requested slots so far.*/
    private int			m_currNumSlots;
    /** Current number of components: number of added components so far.*/
    private int			m_numComp;
    /** Components allocated according to slots: consist of the components.*/
    private Component	m_comp[];
    /** List of slots.*/
    private int			m_slot[];
    
    /**
    * Creates a new slot layout manager with the indicated number of slots.
    * @param maxNumSlots	Maximum number of slots.
    */
    public PsSlotLayout(int maxNumSlots) {

        // One entry per slot bounds the component count, because every component takes at least
        // one slot.
        m_maxNumSlots	= maxNumSlots;
        m_currNumSlots	= 0;
        m_comp			= new Component[m_maxNumSlots];
        m_slot			= new int[m_maxNumSlots];
        m_numComp		= 0;
    }
    
    /**
    * Determines the minimum size of the <code>target</code> container
    * using this layout manager. <BR>
    * This method is called when a container calls its
    * minimumSize method.Called by the toolkit method.
    * @param target the container in which to do the layout
    * @return the minimum dimensions to lay out the subcomponents of
    * the specified container
    */
    public Dimension minimumLayoutSize(Container target) {

        return computeLayoutSize(target, false);
    }
    
    /**
    * Computes the overall layout size.
    */
    private Dimension computeLayoutSize(Container target, boolean preferred) {

        int w = 0;
        int h = 0;
        // The tracked components match m_slot entry by entry. A mismatch with the container is
        // only reported.
        if (target.getComponentCount() != m_numComp)
            PsDebug.warning("number of components differ");
        for (int i = 0; i < m_numComp; i++)  {
            Component comp = m_comp[i];
            Dimension d = (preferred) ? comp.getPreferredSize() : comp.getMinimumSize();
            // Width per slot is the widest requirement. For example, 120 px over 2 slots needs 60
            // px per slot, and the total is that times m_maxNumSlots, not the used slots.
            w = Math.max(w, d.width / m_slot[i]);
            h = Math.max(h, d.height);
        }
        Insets insets = target.getInsets();
        w = w * m_maxNumSlots;
        return new Dimension(insets.left + insets.right + w, insets.top + insets.bottom + h);
    }
    
    /**
    * Removes the specified component from the layout.<BR>
    * Not used by this class.<BR>
    * Called by a Toolkit method.
    * @param comp	the component to remove
    */
    public void removeLayoutComponent(Component comp) {

    }
    
    /**
    * Returns the preferred dimensions for this layout given the components
    * in the target container. 
    * Computed from the maximal width per slot times the number of slots and
    * the maximum height of the components.<BR>
    * This method is called when a container calls its
    * preferredSize method.
    * @param target	the container that needs to be laid out
    * @return the preferred dimensions to lay out the
    * subcomponents of the specified container
    */
    public Dimension preferredLayoutSize(Container target) {

        return computeLayoutSize (target, true);
    }
    
    /**
    * Performs the layout for this container. The height of each component
    * is taken as the full height of the parent container. The width of the
    * components is proportional to their number of slots.<BR>
    * This method is called when a container calls its
    * layout method.
    */
    public void layoutContainer(Container target) {

        Insets insets	= target.getInsets();
        int    w		= target.getSize().width  - (insets.left + insets.right);
        int    h		= target.getSize().height - (insets.top + insets.bottom);
        int	   left		= 0;

        if (m_numComp == 0 || m_currNumSlots == 0)
            return;
        // The width is divided by the slots actually requested, so the occupied slots fill the
        // full row. The integer remainder is left empty at the right.
        int w0			= w / m_currNumSlots;
        int n			= target.getComponentCount();
        int nDebug		= n;
        if (nDebug != m_numComp)
            PsDebug.warning("number of components differ");
        if (n == 0)
            return;
        left = insets.left;
        // This loops over the tracked components, which match m_slot entry by entry.
        for (int i = 0; i < m_numComp; i++)    {
            m_comp[i].setBounds(left, insets.top, 
                w0 * m_slot[i], h);
            left += w0 * m_slot[i];
        }
    }
    
    /**
    * Adds the specified component with the specified name to
    * the layout.<BR>
    * The component name contains the number of slots.
    * @param name the component name
    * @param comp the component be added
    */
    public void addLayoutComponent(String name, Component comp) {

        // The constraint string must be a decimal slot count. A non-numeric name leaves the
        // component out of the slot lists, though the container still holds it.
        int slots = 1;
        try {
            slots = Integer.parseInt(name);
        } catch (NumberFormatException e) {
            PsDebug.warning("wrong number of slots, name = " + name);
            return;
        }
        // Once the budget is exhausted the component is rejected with only a warning.
        if (m_currNumSlots + slots > m_maxNumSlots) {
            PsDebug.warning("too many slots required");
            return;
        }
        m_comp[m_numComp] = comp;
        m_slot[m_numComp] = slots;
        m_numComp++;
        m_currNumSlots	   += slots;
    }
}
