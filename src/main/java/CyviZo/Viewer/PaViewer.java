package CyviZo.Viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;

import jv.object.PsConfig;
import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

public class PaViewer extends Applet
{
	/** Store frame when applet is started in frame.*/
	public Frame m_frame = null;

	/** Viewer which contains the project and display and panel. */
	protected PvViewer	m_viewer;


//	Info
//////////////////////////////////////////////////////////////////////////////////
/**	Get some information on this applet.
 */
public String getAppletInfo()
{	return "Name: "		+ getClass().getName()	+ "\r\n"
		+ "Author: "	+ "Sam Example" + "\r\n"
		+ "Version: "	+ "1.0.020105" + "\r\n"
		+ "Applet displays parametrized surfaces in JavaView" + "\r\n";
}




//	Creation
//////////////////////////////////////////////////////////////////////////////////
/** Initialize applet.*/
public void init()
{	m_viewer = new PvViewer(this, m_frame);

	// Create project and load geometries.
	PjViewer project = new PjViewer();
	// The project must be added before it can be selected; selecting makes it the one the display
	// and panel show.
	m_viewer.addProject(project);
    m_viewer.selectProject(project);	

    // Layout is set before adding, so the "Center" and "East" constraints go to a BorderLayout.
    setLayout(new BorderLayout());
	m_viewer.getDisplay();
	add((Component) m_viewer.getDisplay(), "Center");
	add(m_viewer.getPanel(10), "East");
}

/** Create main frame for this viewer if run from commandline.
 *	@param args command line parameters.
 */
public static void main(String args[])
{	// Create applet instance.
	// Run from the command line there is no browser, so main plays its part: build the frame, then
	// init, then start.
	PaViewer va = new PaViewer();
	
	// Setup main frame to show some about info text.
	Frame frame = new PsMainFrame(va, args);
	frame.pack();
	frame.setBounds(new Rectangle(420, 5, 640, 550));
	// m_frame must be set before init(), because init() hands it to the PvViewer constructor; in a
	// browser it stays null.
	va.m_frame = frame;

	// Initialize viewer after frame generation.
	va.init();
	va.start();
	// The frame is shown only after start() so the first paint already has the project loaded.
	frame.setVisible(true);

}

/** Show some about info when starting in instable mode.
 */
public void paint(Graphics g) 
{	g.setColor(Color.blue);
	// Painted only until the display component added in init() covers the applet area.
	g.drawString("Geometry Browser, Version "+PsConfig.getVersion(), 20, 40);
	g.drawString("Loading Projects .....", 20, 60);
}


//	Actions
//////////////////////////////////////////////////////////////////////////////////
/** Close the viewer window by freeing any allocated ressouces.
 */
public void destroy()
{	m_viewer.destroy();
}

/** Show the geometries on the screen (i.e. start render thread).
 */
public void start() 
{	m_viewer.start(); 
}

/** Hide the geometries on screen (i.e. stop render thread).
 */
public void stop() 
{	m_viewer.stop();
}



}
