package jvx.loader;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PvViewerIf;
import jv.viewer.PvDisplay;

/**
* Property editor for PsJvzConfig.
*/
public class PsJvzConfig_IP extends PsPanel implements ActionListener{

	/**
	* The PsJvzConfig object.
	*/
	protected PsJvzConfig	m_jvzConfig;

	/**
	* JVZ selection of resolution for quantizing doubles.
	*/
	protected Choice		m_cResolution;

	/**
	* JVZ checkbox for vertex indices.
	*/
	protected Checkbox		m_cVertexIndices;

	/**
	* JVZ checkbox for element indices.
	*/
	protected Checkbox		m_cElementIndices;

	/**
	* Button to open a preview viewer where compression effects are shown.
	*/
	protected Button		m_bPreview;

	/**
	* Button to close and finish editing.
	*/
	protected Button		m_bClose;

	/**
	* PvDisplay for rendering preview viewer.
	*/
	protected PvDisplay		m_display;

	/**
	* Frame containing the preview viewer.
	*/
	protected Frame			m_frame;

	/**
	* Specification of dialog buttons.
	* @return int button specification.
	*/
	public int getDialogButtons() {
		// This value is passed to the dialog framework to choose which dialog buttons are shown.
		return 5;
	}

	/**
	* Construct object.
	*/
	public  PsJvzConfig_IP () {
	// If ONLY the current class is instantiated, then call the init() method.
	// init() serves the derivation by subclasses:
	// If a subclass constructor is called, it in turn will call the
	// corresponding init() method.
		if ( this.getClass() == PsJvzConfig_IP.class ) {
			init();
		}
	}

	/**
	* Set parent updateable.
	* This must be a PsJvzConfig to function correctly.
	* @param parent PsUpdateIf.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException if the parent is not a PsJvzConfig.
		m_jvzConfig= (PsJvzConfig)parent;
	}

	/**
	* The notice string to appear below the parameters.
	* @return String.
	*/
	public String getNotice() {
		return "Configure the JavaView JVZ compression algorithm.";
	}

	/**
	* Specification of dialog size.
	* @return Dimension.
	*/
	public Dimension getDialogSize() {
		return new Dimension(420,340);
	}

	/**
	* Update method.
	* This will show the current parameters.
	* @param event Object.
	* @return boolean.
	*/
	public boolean update(Object event) {
		if (m_jvzConfig == null)
			return true;
		if (event == m_jvzConfig) {
			// This maps a resolution value to its index in the choice. LOSSLESS has index 7
			// because it was added to the list last, after DOUBLE.
			switch (m_jvzConfig.getDoubleResolution()) {
				case PsJvzConfig.RESOLUTION_AUTOMATIC : {
					m_cResolution.select(0);
					break;
				}
				case PsJvzConfig.RESOLUTION_LOSSLESS : {
					m_cResolution.select(7);
					break;
				}
				case PsJvzConfig.RESOLUTION_MEDIUM : {
					m_cResolution.select(1);
					break;
				}
				case PsJvzConfig.RESOLUTION_HIGH : {
					m_cResolution.select(2);
					break;
				}
				case PsJvzConfig.RESOLUTION_INVISIBLE : {
					m_cResolution.select(3);
					break;
				}
				case PsJvzConfig.RESOLUTION_FLOAT : {
					m_cResolution.select(4);
					break;
				}
				case PsJvzConfig.RESOLUTION_OVERKILL : {
					m_cResolution.select(5);
					break;
				}
				case PsJvzConfig.RESOLUTION_DOUBLE : {
					m_cResolution.select(6);
					break;
				}
			}
			setState(m_cVertexIndices, m_jvzConfig.getStoreVertexIndices());
			setState(m_cElementIndices, m_jvzConfig.getStoreElementIndices());

			return true;
		}
		return super.update(event);
	}

	/**
	* Action Listener to catch Button and Choice actions.
	* @param event ActionEvent.
	*/
	public void actionPerformed(ActionEvent event) {
		if (m_jvzConfig == null)
			return;
		Object obj = event.getSource();
		// The ID 4 is compared to the event ID to mark a change of the choice; on that event every
		// setting is read back from the widgets.
		if (event.getID() == 4) {
			switch (m_cResolution.getSelectedIndex()) {
				case 0 : {
					m_jvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_AUTOMATIC);
					break;
				}
				case 1 : {
					m_jvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_MEDIUM);
					break;
				}
				case 2 : {
					m_jvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_HIGH);
					break;
				}
				case 3 : {
					m_jvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_INVISIBLE);
					break;
				}
				case 4 : {
					m_jvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_FLOAT);
					break;
				}
				case 5 : {
					m_jvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_OVERKILL);
					break;
				}
				case 6 : {
					m_jvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_DOUBLE);
					break;
				}
				case 7 : {
					m_jvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_LOSSLESS);
					break;
				}
			}
			m_jvzConfig.setStoreElementIndices(m_cElementIndices.getState());
			// The local index flag is tied to the element ordering checkbox; there is no separate
			// widget for it.
			m_jvzConfig.setStoreLocalIndex(m_cElementIndices.getState());
			m_jvzConfig.setStoreVertexIndices(m_cVertexIndices.getState());
		}
		else if (obj == m_bPreview) {
			// create frame window to show preview in viewer
			// get viewer
			PvViewerIf viewer= (PvViewerIf)PsConfig.getViewer();
			// Each press of Preview opens a new display and frame; only the latest frame is kept
			// in m_frame, so Close disposes of that one only.
			m_display= (PvDisplay)viewer.newDisplay("Preview", true, false);
			((PvDisplay)viewer.getDisplay()).configure(m_display);
			m_display.addKeyListener(viewer);
			m_frame= m_display.getFrame();
			m_frame.setMenuBar(null);
			String text= PsConfig.getMessage(24015);
			PsPanel panel= new PsPanel();
			panel.setInsetSize(10);
			panel.setBorderType(PsPanel.BORDER_GROOVE);
			panel.add(new PsMultiLineLabel(text));
			m_frame.add(panel, BorderLayout.NORTH);
			Container p= new Panel(new FlowLayout());
			m_bClose= new Button(PsConfig.getMessage(24140));
			m_bClose.addActionListener(this);
			p.add(m_bClose);
			m_frame.add(p, BorderLayout.SOUTH);
			m_frame.validate();
			m_frame.setVisible(true);
		}
		else if (obj == m_bClose) {
			// Close is reached only after Preview has created the button, so m_frame is set at
			// that point.
			m_frame.dispose();
			m_display= null;
		}
	}

	/**
	* Initialization.
	*/
	public void init() {
		super.init();
		Panel p1= new Panel(new GridLayout(1,2));
		m_cResolution= new Choice();
		m_cResolution.add("Automatic");
		m_cResolution.add(PsJvzConfig.RESOLUTION_MEDIUM   +" (medium)");
		m_cResolution.add(PsJvzConfig.RESOLUTION_HIGH     +" (high)");
		m_cResolution.add(PsJvzConfig.RESOLUTION_INVISIBLE+" (invisible)");
		m_cResolution.add(PsJvzConfig.RESOLUTION_FLOAT    +" (float)");
		m_cResolution.add(PsJvzConfig.RESOLUTION_OVERKILL +" (overkill)");
		m_cResolution.add(PsJvzConfig.RESOLUTION_DOUBLE   +" (double)");
		// Lossless is listed last, so choice index 7 maps to RESOLUTION_LOSSLESS; update and
		// actionPerformed depend on this order.
		m_cResolution.add(PsJvzConfig.RESOLUTION_DOUBLE+"+ (Lossless)");
		m_cResolution.select(0);
		p1.add(new Label("Quantization bits: "));
		p1.add(m_cResolution);
		this.add(p1);

		Panel p2= new Panel(new GridLayout(1,2));
		m_cVertexIndices= new Checkbox("Keep Vertex Ordering", false);
		p2.add(m_cVertexIndices);
		m_cElementIndices= new Checkbox("Keep Element Ordering", false);
		p2.add(m_cElementIndices);
		this.add(p2);

		Panel p3= new Panel(new FlowLayout());
		m_bPreview= new Button("Preview");
		m_bPreview.addActionListener(this);
		p3.add(m_bPreview);
		this.add(p3);
	}

	/**
	* Returns the Dialog title to be shown on top of the application window.
	* This method may be overwritten in derived classes.
	* @return String Title of the dialog.
	*/
	public String getDialogTitle() {
		return "JVZ Compression Parameters";
	}
}
