/*
 * A non-modal dialog for moving the center of a PnExplodePolytope through three number controls,
 * one per coordinate, shown above an animation panel. The center vector, polytope, animation panel
 * and explode flag must all be set before init, because init reads the flag and the center's
 * coordinates. Each control change writes into the shared center vector and then passes the
 * animation's current time back to the polytope.
 */
package jvx.geom;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import jv.anim.PsAnimation_IP;
import jv.anim.PsTimeEvent;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.vecmath.PdVector;

public class PnExplode_Dialog extends PsDialog {

	/**
	 * Held by reference, so update writes straight into the caller's vector.
	 */
	protected PdVector m_center;
	
	protected boolean m_bExplodePolytope;
	
	protected PuDouble m_centerX;
	protected PuDouble m_centerY;
	protected PuDouble m_centerZ;

public 	PnExplode_Dialog(String strTitle) {
		super(PsConfig.getFrame(), strTitle, false);

		setSize(350, 300);
    }

	protected PnExplodePolytope m_expPolytope;


	public void setExpPolytope(PnExplodePolytope expPolytope)
	{
		m_expPolytope = expPolytope;
	}

	public void explodePolytope(boolean bExplodePolytope)
	{
		m_bExplodePolytope = bExplodePolytope;
	}

	public void setCenter(PdVector center)
	{
		m_center = center;
	}
/**
 * Each center control sets one coordinate, and any other event goes to the superclass. After a
 * change, setTime is called with the unchanged current time.
 */
public boolean update(Object event) {

		if (event == m_centerX)
		{
			m_center.m_data[0] = m_centerX.getValue();
		}

		else if (event == m_centerY)
		{
			m_center.m_data[1] = m_centerY.getValue();
		}

		else if (event == m_centerZ)
		{
			m_center.m_data[2] = m_centerZ.getValue();
		}

		else
			return super.update(event);

		// Update Polytope.
		m_expPolytope.setTime(new PsTimeEvent(m_expPolytope.getAnimation().getTime()));

		return true;
	}

	protected PsAnimation_IP m_animPanel;

	public void setAnimPanel(PsAnimation_IP animPanel)
	{
		m_animPanel = animPanel;
	}


	/**
	 * With the explode flag false this returns early, so the animation is not stopped and
	 * super.dispose is not called.
	 */
	public void dispose() {

		if (!m_bExplodePolytope)
			return;

		m_expPolytope.getAnimation().stop();
		m_expPolytope.getAnimation().setTime(0.);
		super.dispose();
	}

	/**
	 * Half-width of each coordinate's range: a center x of 2.0 gives bounds 1.0 to 3.0.
	 */
	protected double m_diam = 1.;

	public void init() {

		super.init();

		// On this path the center controls stay null, so update never matches them.
		if (!m_bExplodePolytope)
		{
			// Add animation panel.
			add(m_animPanel);
			validate();
			return;
		}


		// ------- Explode object --------------------------------
		// Create new panel.
		Container trPanel = new Panel(new GridLayout(4, 1));

		// Add a label.
		Label label = new Label(PsConfig.getMessage(54037));
		trPanel.add(label);

		// Create PuDouble to alter x coordinate of center.
		m_centerX = new PuDouble(PsConfig.getMessage(54038), this);
		m_centerX.setBounds(m_center.m_data[0]-m_diam, m_center.m_data[0]+m_diam);
		m_centerX.setDefValue(m_center.m_data[0]);
		m_centerX.init();
		trPanel.add(m_centerX.getInfoPanel());

		// Add y coordinate option to panel.
		m_centerY = new PuDouble(PsConfig.getMessage(54039), this);
		m_centerY.setBounds(m_center.m_data[1]-m_diam, m_center.m_data[1]+m_diam);
		m_centerY.setDefValue(m_center.m_data[1]);
		m_centerY.init();
		trPanel.add(m_centerY.getInfoPanel());

		// Add z coordinate option to panel.
		m_centerZ = new PuDouble(PsConfig.getMessage(54040), this);
		m_centerZ.setBounds(m_center.m_data[2]-m_diam, m_center.m_data[2]+m_diam);
		m_centerZ.setDefValue(m_center.m_data[2]);
		m_centerZ.init();
		trPanel.add(m_centerZ.getInfoPanel());

		// Add explode panel.
		add(trPanel);

		// Add animation panel.
		add(m_animPanel);
		validate();
	}
}
