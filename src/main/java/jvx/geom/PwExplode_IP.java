package jvx.geom;

import java.awt.Component;
import java.awt.Dimension;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Workshop infopanel. 
 */

public class PwExplode_IP extends PjWorkshop_IP {

    public PwExplode_IP() {
	// Calls init only for this exact class; a subclass must call init itself after it is
	// constructed.
	addTitle(PsConfig.getMessage(48003));
	if (this.getClass() == PwExplode_IP.class) {
	    init();
	}
    }

    /**
     * Set parent workshop and add its animation panel.
     */
    public void setParent(PsUpdateIf parent) {
	super.setParent(parent);

	PwExplode workshop = (PwExplode)parent;
	// Runs init again once the parent is known, before the parent's animation panel is added; the
	// parent must be a PwExplode, or the cast fails.
	init();

	Component comp = workshop.getAnimation().getInfoPanel();
	add(comp); // small animation panel for the start workshop time.
	
    }

    /**
     * Return string giving information to actual panel settings.
     * Used for notice
     */
    public String getNotice() {
	return PsConfig.getMessage(58115);
    }
    
    /**
     * Return the preferred infopanel size.
     * Used when non modal dialog is started
     */
    public Dimension getDialogSize() {
	return new Dimension(400, 350);
    }

   /**
     * Initialize panel.
     */
    public void init() {
	super.init();
    }

} // PwExplode_IP
