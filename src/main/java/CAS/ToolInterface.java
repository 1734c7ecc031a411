package CAS;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/** 
 * This interface provides capabilities needed by a tab panel so
 * that panels can be tabbed into the viewing areas of the CAS window
 *
 * @see CASFrame
 * @see CanvasPanel
 */

public interface ToolInterface
{
    public JToolBar getToolBar();
    public JMenuBar getMenuBar();
    public String getName();
    public String getAbout();
    /**
     * Called with a graph when a function window becomes active. Panels with no graph view can
     * leave this empty.
     */
    public void updateTab(Graph graph);     //  intended for canvas panel
    public void tabActivated();      //  called when a given panel comes to focus
}
