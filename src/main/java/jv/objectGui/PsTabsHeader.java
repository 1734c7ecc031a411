package jv.objectGui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;

/**
*  Class handling the tab presentation in a PsTabPanel. The currently
*  displayed tab is shown in bold, the other tabs are shown in plain style.
*/
class PsTabsHeader extends Panel {
    // variables
    /** Font used to display un-selected tabs. */    
    protected Font			normalFont;
    /** Font used to display selected tab. */    
    protected Font			boldFont;
    /** fontMetrics implementation for the boldFont */
    protected FontMetrics	fmBoldFont;
    /** inset size for selected tab at upper border. */    
    protected static int	selUpper	= 2;
    /** line width to determine the inset size. */    
    protected static int	lineWidth	= 1;
    /** horizontal corner radius. */    
    protected static int	horRound	= 1;
    /** vertical corner radius. */    
    protected static int	verRound	= 1;
    /** title offset, in horizontal direction. */    
    protected static int	XTitle		= 4;
    /** title offset, in vertical direction. */    
    protected static int	YTitle		= 2;
    /** width of the panel. */    
    protected int			X;
    /** height of the panel. */    
    protected int			Y;
    /** height of the tab row. */    
    protected int			Z;
    /** array of tab strings. */    
    protected String		arrName[];
    /** array of ends of tab positions. */    
    protected int			arrEnd[];
    /** array of begins of tab positions. */    
    protected int			arrBeg[];
    /** array of flags for enabled tabs. */    
    protected boolean       arrEnabled[];
    /** index of current tab. */    
    protected int			selected		= 0;
    /** reference values for computations. */    
    protected int			m_oldWidth		= 0;
    /**
     * These hold the last painted size, so tab geometry is recomputed only on a resize or when
     * m_modified is set.
     */
    protected int			m_oldHeight		= 0;
    /** number of tabs in the panel. */    
    protected int			m_numTabs;
    /** maximum number of tabs constrained by the arrays arrName, arrBeg and arrEnd. */
    protected int			m_maxNumTabs	= 9;
    /** parent tabPanel. */    
    protected PsTabPanel	m_tabPanel;
    /** flag to indicate whether panel has been modified. */    
    protected boolean		m_modified		= false;

    /**
    * Construct an empty tabsHeader.
    */
    PsTabsHeader(PsTabPanel tp) {
        addMouseListener(new PsTabsHeader_MA(this));
        m_tabPanel		= tp;

        normalFont		= PsConfig.getFont(PsConfig.FONT_TEXT);
        boldFont		= PsConfig.getFont(PsConfig.FONT_HEADER2);
        fmBoldFont		= super.getFontMetrics(boldFont);
        // The tab row height is taken from the bold font so the selected tab fits. The 9 px adds
        // room for the raised frame lines.
        Z				= fmBoldFont.getHeight() + 9;

        arrName			= new String [m_maxNumTabs];
        arrEnd			= new int [m_maxNumTabs];
        arrBeg			= new int [m_maxNumTabs];
        arrEnabled      = new boolean [m_maxNumTabs];
        super.setLayout(null);
    }

    /**
    * Returns the minimum size of this component.
    * @return size of the component.
    */
    public Dimension minimumLayoutSize() {
        return getPreferredSize();
    }

    /**
    * Returns the status of the enable flag of the tab panel.
    * @param i Index of the tab, counted from 0.
    * @return enable flag.
    */
    public boolean isEnabled (int i) {
        return arrEnabled[i];
    }
    
    /**
    * Add Tab to the panel.
    */
    protected void addPanel(String name, Panel p) {
        int		i;

        if (m_numTabs >= m_maxNumTabs) {
            PsDebug.warning("too many tabs, numTabs = " + m_numTabs);
            return;
        }
        // check for duplication
        for (i = 0; i < m_numTabs; i++) {
            // A duplicate name is ignored silently here. PsTabPanel filters duplicates before
            // calling.
            if (arrName[i].equals(name) == true) {
                return;
            }
        }
        
        // add tab
        arrName[m_numTabs] = name;
        arrEnabled[m_numTabs] = true;
        m_numTabs++;
        m_modified = true;
    }

    /**
    * Handle update of panel.
    */
    public void paint(Graphics g) {
        Dimension	d = getSize();
        
        if (d.width == 0 || d.height == 0)
            return;
        if (m_numTabs == 0)
            return;
        // check for recomputation
        if (d.width != m_oldWidth || d.height != m_oldHeight || m_modified == true) {
            m_modified	= false;
            m_oldWidth	= d.width;
            m_oldHeight	= d.height;
            X			= d.width;
            Y			= d.height;
            
            int width = d.width;
            int wx[] = new int[m_numTabs];
          
            // Compute desired width of all tabs based on the string width:
            for (int i = 0; i < m_numTabs; i++) {
                wx[i] = fmBoldFont.stringWidth(arrName[i]);
                width -= wx[i];
            }
            for (int i = 1; i < m_numTabs; i++) {
                // Tab 0 gets no share of the leftover width, because its extent is set separately
                // from wwx below.
                wx[i] += width / m_numTabs;
            }
            // Compute the current width of all tabs based on the panel's width:
            int wwx = d.width / m_numTabs;
            int j = 0;
            
            // Compute the positions of all tabs:
            arrBeg[j]	= 0;
            // The first tab gets an even share of the panel plus 2 px. For example, 300 px and 3
            // tabs give arrEnd[0]=102. The following tabs get their text width plus an equal part
            // of the remaining space.
            arrEnd[j]	= wwx + 2;
            for (j = 1; j < m_numTabs; j++) {
                arrBeg[j]	= arrEnd[j - 1];
                arrEnd[j]	= arrBeg[j] +wx[j];
            }
        }
        g.setColor(super.getBackground());
        g.fillRect(0, 0, X, Z + 1);
        for (int i = 0, yOff; i < m_numTabs; i++) {
            if (i == selected) {
                yOff = 0;
                g.setFont(boldFont);
            } else {
                yOff = 2;
                g.setFont(normalFont);
            }
            g.setColor(Color.darkGray);
            g.drawLine(arrEnd[i] - 2, yOff + 2, arrEnd[i] - 2, Z - 2);
            g.setColor(Color.black);
            g.drawLine(arrEnd[i] - 1, yOff + 2, arrEnd[i] - 1, Z - 2);
            g.setColor((isEnabled(i)) ? Color.black : Color.gray);
            g.drawString(arrName[i], arrBeg[i] + 6, yOff + 4 + fmBoldFont.getAscent());
            g.setColor(Color.white);
            g.drawLine(arrBeg[i], yOff + 2, arrBeg[i], Z);
            g.drawLine(arrBeg[i] + 1, yOff + 1, arrEnd[i] - 3, yOff + 1);
            g.setColor(Color.lightGray);
            g.drawLine(arrBeg[i] + 1, yOff + 2, arrBeg[i] + 1, Z);
            g.drawLine(arrBeg[i] + 2, yOff + 2, arrEnd[i] - 3, yOff + 2);
        }
        g.setColor(Color.darkGray);
        for (int i = 0; i < 2; i++) {
            // Two passes draw a dark and then a white baseline, leaving a gap under the selected
            // tab so it looks joined to the card below.
            if (selected != 0) g.drawLine(0, Z - 2 + i, arrBeg[selected], Z - 2 + i);
            if (selected != m_numTabs - 1) {
                g.drawLine(arrEnd[selected], Z - 2 + i, X, Z - 2 + i);
            }
            g.setColor(Color.white);
        }
    }

    /**
    * Provides the name of the currently displayed tab.
    * @return the currently displayed tab.
    */
    public String getCurrentPanel() {
        return arrName[selected];
    }

    /**
    * Select the tab identified by name.
    * @param name Name of the tab to be selected.
    */
    protected void show(String name) {
        int index = -1;

        for (int i = 0; i < m_numTabs; i++) {
            if (arrName[i].equals(name)) {
                index = i;
                break;
            }
        }
        // The old selection is shrunk back by 2 px on each side and the new one widened by 2 px.
        // The ±2 adjustments must stay paired, or the tab edges drift.
        if (index >= 0 && index <= m_numTabs) {
            // This adjustment is not applied if the panel has not been painted yet, because paint
            // overwrites arrBeg and arrEnd on the first layout.
            arrBeg[selected] += 2;
            arrEnd[selected] -= 2;
            selected = index;
            arrBeg[selected] -= 2;
            arrEnd[selected] += 2;
            Graphics g = super.getGraphics();
            if (g != null)
                paint(g);
        } else {
            PsDebug.warning("panel not found = " + name);
        }
    }

    /**
    * Returns the size of the component.
    * @return size of the component.
    */
    public Dimension getPreferredSize() {
        // This requires the header to already be added to a parent, or getParent returns null.
        Insets insets = getParent().getInsets();
        int w = 100;
        int h = Z;
        return new Dimension(insets.left + insets.right + w, insets.top + insets.bottom + h);
    }

    /**
    * Initialize (empty) tabsHeader.
    */
    public void init () {
        m_numTabs = 0;
    }

    /**
    * Enable/disable tab specified by name.
    * @param name	name of tab to modify.
    * @param state	desired new state.
    */
    public void setEnabled(String name, boolean state) {
        for (int i = 0; i < m_numTabs; i++) {
            if (arrName[i].equals(name))
                setEnabled(i, state);
        }
    }
    
    /**
    * Enable/disable a numbered tab.
    * @param num	number of tab to modify.
    * @param state	desired new state.
    */
    public void setEnabled(int num, boolean state) {
        if (arrEnabled[num] == state)
            return;
        arrEnabled[num] = state;
        repaint();
    }

    /**
    * Delete panel referred to by name
    * @param name name of the panel to delete.
    */
    protected void removePanel(String name) {
        int index = -1;
        int		i;

        for (i = 0; i < m_numTabs; i++) {
            if (arrName[i].equals(name)) {
                index = i;
                break;
            }
        }
        if (index == -1)
            return;
        // Only names and flags shift down. Positions are rebuilt on the next paint through
        // m_modified, and selected is kept within the remaining tabs.
        for (i = index; i < m_numTabs-1; i++) {
            arrName[i] = arrName[i+1];
            arrEnabled[i] = arrEnabled[i+1];
        }
        m_numTabs--;
        if (selected >= m_numTabs && selected > 0)
            selected = m_numTabs - 1;
        m_modified = true;
    }

    /**
    * MouseAdapter for PsTabsHeader; 
    * - used to handle mouse action on the tabs.
    */
    static class PsTabsHeader_MA extends MouseAdapter {
        // variables
        /** parent PsTabsHeader. */
        final PsTabsHeader	header;


        /**
        * Handle mouse press event.
        */
        public void mousePressed(MouseEvent evt) {
            // Clicks below the tab row are ignored.
            if (evt.getY() >= header.Z)
                return;

            for (int i = 0; i < header.m_numTabs; i++) {
                // Both bounds are strict, so a click on a shared border pixel selects nothing.
                if (header.arrBeg[i] < evt.getX() && evt.getX() < header.arrEnd[i]) {
                    if ((i != header.selected) && header.isEnabled(i)) {
                        header.arrBeg[header.selected] += 2;
                        header.arrEnd[header.selected] -= 2;
                        header.selected = i;

                        // The new index is stored first, because showFromHeader does not touch the
                        // header's selection state.
                        header.m_tabPanel.showFromHeader(header.arrName[header.selected]);

                        header.arrBeg[header.selected] -= 2;
                        header.arrEnd[header.selected] += 2;
                        // getGraphics may return null when the header is not displayable. Unlike
                        // show, this path does not check for it.
                        header.paint(header.getGraphics());
                    }
                    break;
                }
            }
        }

        /**
        * Consructor for PsTabsHeader_MA. 
        * @param inHeader Parent PsTabsHeader.
        */
        PsTabsHeader_MA(PsTabsHeader inHeader) {
            header = inHeader;
        }
    }
}
