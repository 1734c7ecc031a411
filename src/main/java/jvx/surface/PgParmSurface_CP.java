package jvx.surface;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

/**
* Control panel for parametric surface.
*/

public class PgParmSurface_CP extends PsPanel implements ActionListener {

	/**
	 * parametric surface
	 */
	protected PgParmSurface m_parmSurface;

	/**
	 * tabbed panel
	 */
	protected PsTabPanel m_tabPanel;

	/**
	 * reset button
	 */
	protected Button m_bReset;

	/**
	 * bottom button panel
	 */
	protected Panel m_pBottomButtons; 


	/**
	 * Constructor.
	 */
	public PgParmSurface_CP() {
		// The class-equality guard below defers init() to the most derived class, so subclass
		// fields exist before init() runs.
		if (getClass() == PgParmSurface_CP.class) {
			init();
		}
	}
	/**
	 * Set the parent module of this panel.
	 * At the same time extract some important references.
	 */
	public void setParent(PsUpdateIf updateIf) {
		super.setParent(updateIf); 
		// The parent must be a PgParmSurface; the cast fails for any other update interface.
		// init() must already have created m_tabPanel and m_pBottomButtons.
		m_parmSurface = (PgParmSurface) updateIf;
		PsObject domainPanel = m_parmSurface.m_domainDescr;
		PsObject functionPanel = m_parmSurface.m_function;
		if (domainPanel == null || m_parmSurface.m_function == null) {
			PsDebug.warning("missing instance variable in parmSurface.");
			return;
		}
		setTitle(PsConfig.getMessage(51054) + " " +m_parmSurface.getName());
		m_tabPanel.init();

		// Add domain inspector panel.
		PsPanel inspectorPanel1 = domainPanel.newInspector("_IP"); 
		m_tabPanel.addPanel(PsConfig.getMessage(51073), inspectorPanel1);

		// Add function class panel.
		PsPanel inspectorPanel2 = functionPanel.newInspector("_IP"); 
		
		// Add panel for parameters.
		Enumeration e = m_parmSurface.m_function.getParameters();
		// A null enumeration means the function has no parameters, and the subtitle is then
		// omitted.
		if (e != null) { 
			inspectorPanel2.addSubTitle("Global Parameter");
			while (e.hasMoreElements()) {
				PsObject obj = (PsObject) e.nextElement();
				PsPanel objPanel = obj.newInspector("_IP");
				inspectorPanel2.add(objPanel);
			}
		}
		// The reset button sits under the function inspector, not in its own tab.
		inspectorPanel2.add(m_pBottomButtons);
		inspectorPanel2.validate();
		m_tabPanel.addPanel(PsConfig.getMessage(51075), inspectorPanel2);
		// The function tab is shown first.
		m_tabPanel.setVisible(PsConfig.getMessage(51075));
		m_tabPanel.validate();
	}
	/**
	 * Set the visible panel of the control panel
	 * e.g. "Function".
	 */
	public boolean setVisible(String cp) {

		// Set panel of Tab panel.
		m_tabPanel.setVisible(cp);
	
		return true;
	}
	/**
	 * update method callback.
	 * Updates the title if the parent of this object did send the update.
	 */
	public boolean update(Object event) {
		if (m_parmSurface == null) {
			PsDebug.warning("missing parmSurface");
			return true;
		}
		// Only a notification from the surface itself refreshes the title, which may have changed
		// with its name; other events go to the base panel.
		if (event == m_parmSurface) {
			setTitle(PsConfig.getMessage(51054) + " " +m_parmSurface.getName());
			return true;
		} else {
			return super.update(event);
		}
	}
	/**
	* Event callback method.
	* Check which source caused the event and invoke methods
	* in referring classes.
	*/
	public void actionPerformed(ActionEvent event) {
		if (m_parmSurface == null) {
			return;
		}
		Object source = event.getSource();
		if (source == m_bReset){
			// Reset restores the defaults and then recomputes via update, so the geometry and
			// panels reflect them.
			m_parmSurface.init();
			m_parmSurface.update(m_parmSurface);
			return;
		}
	}

	/**
	 * Initialize object.
	 */
	public void init() {
		super.init();
		setInsetSize(4);
		setBorderType(BORDER_LINE);

		// Set a title for the panel.
		addTitle("");

		// Add tabbed panel.
		m_tabPanel = new PsTabPanel();
		add(m_tabPanel);

		// Construct a panel of additional buttons.
		m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}
}
