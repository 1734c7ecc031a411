package jv.object;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Main frame of applications and of windows of the viewer. A frame may host an applet,
 * which is stopped and destroyed when the frame is closed, or a display canvas.
 * Closing the frame disposes it.
 */
public class PsMainFrame extends Frame {
	/** Short title, the frame title is the short title followed by the program name. */
	protected String		m_shortTitle;
	/** Component shown in the frame, may be null. */
	protected Component	m_component;
	/** Command line arguments, may be null. */
	protected String []	m_args;

	/** Create an empty frame with given title. */
	public PsMainFrame(String title, String [] args) {
		// Frame gets "" instead of a null title.
		super(title == null ? "" : title);
		m_args = args;
		setLayout(new BorderLayout());
		// An AWT Frame ignores the close box unless a listener acts on it.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				close();
			}
		});
	}
	/**
	 * Create a frame which hosts the given component, usually an applet run as application.
	 * The title is the name of the program.
	 */
	public PsMainFrame(Component comp, String [] args) {
		// The title starts as the program name; setShortTitle() changes it later.
		this(PsConfig.getProgram(), args);
		if (comp != null) {
			m_component = comp;
			add(comp, BorderLayout.CENTER);
		}
	}
	/** Create a frame with given title which hosts the given canvas, e.g. a display. */
	public PsMainFrame(Canvas canvas, String title, String [] args) {
		this(title, args);
		if (canvas != null) {
			m_component = canvas;
			add(canvas, BorderLayout.CENTER);
		}
	}

	/**
	 * Set the short title of the frame, e.g. the name of its display, and show it with the
	 * name of the program as frame title.
	 */
	public void setShortTitle(String title) {
		m_shortTitle = title;
		String program = PsConfig.getProgram();
		// The program name is left out if it is empty or equals the title. For example "Display"
		// with program "Viewer" gives "Display - Viewer".
		setTitle(program == null || program.length() == 0 || program.equals(title) ? title : title+" - "+program);
	}

	/** Set location and size of the frame such that its inner area has the given size. */
	public void setInnerBounds(int x, int y, int width, int height) {
		// Insets are only known once the frame is displayable. With inner 400x300, top inset 30
		// and other insets 8, the frame becomes 416x346.
		if (!isDisplayable())
			addNotify();
		Insets in = getInsets();
		setBounds(x, y, width+in.left+in.right, height+in.top+in.bottom);
	}

	/** Close the frame, a hosted applet is stopped and destroyed first. */
	protected void close() {
		// The applet is stopped and then destroyed before the frame goes away.
		if (m_component instanceof Applet) {
			((Applet)m_component).stop();
			((Applet)m_component).destroy();
		}
		setVisible(false);
		dispose();
	}
}
