package jv.number;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * Info panel showing a color swatch and three integer text fields for its components; clicking the
 * swatch opens a PdColor_Dialog.
 */
public class PdColor_IP  extends PsPanel implements ActionListener, MouseListener {

// Instance variables
	/**
	* The color the information panel is assigned to.
	*/
	protected PdColor	m_color;

	/**
	* Old color values. 
	*/
	protected int[] m_rgbOld= new int[3];;

	/**
	* New color values. 
	*/
	protected int[] m_rgbNew= new int[3];;

	/**
	 * Number of editable components, read from entries 0 to 2 of the color.
	 */
	protected static final int LENGTH= 3;

	/**
	* Range of accepted color component values.
	*/
	protected int		m_min= 0;
	/**
	 * Typed values outside 0 to 255 are rejected, which also keeps getColor within the range
	 * accepted by java.awt.Color.
	 */
	protected int		m_max= 255;

	/**
	* Reference to a color object selection GUI.
	*/
	protected PdColor_Dialog m_dialog;


// Internal UI components
	/**
	* The sub-panel showing the current color.
	*/
	protected PsPanel	 m_pColor;

	/** 
	* Text fields for defining color components.
	*/
	protected TextField[] m_text;

//______________________________________________________________________________
	// Constructors

	/**
	* Create a horizontal row to display type behavior.
	*/
	public PdColor_IP() {
		super();

		// Use Slot Layout.
		setLayout(new PsSlotLayout(6));

		// Add entry components.
		m_lTitle= new Label();
		add("2", m_lTitle);

		// add color panel
		m_pColor= new PsPanel(new BorderLayout());
		m_pColor.setBorderType(PsPanel.BORDER_SUNK);
		m_pColor.addMouseListener(this);
		m_pColor.setBackColor(Color.red);
		add("1", m_pColor);

		// add Input fields
		PsPanel pInput= new PsPanel(new GridLayout(1,LENGTH));
		add("3", pInput);
		m_text= new TextField[LENGTH];
		for(int i= 0; i<LENGTH; i++) {
			m_text[i]= new TextField("0");
			m_text[i].addActionListener(this);
			pInput.add(m_text[i]);
		}
	}

//______________________________________________________________________________
	/**
	* Create a dialog upon mouse release.
	* @param event MouseEvent The mouse event causing this method call.
	*/
	public void mouseReleased(MouseEvent event)  {
		// Open dialog only if there is not one in use already.
		if(m_dialog != null)
			return;
		// Create a dialog to this type and open it.
		m_dialog= new PdColor_Dialog(m_color);
		// The dialog reports its close through actionPerformed, which clears m_dialog so a new one
		// can be opened.
		m_dialog.addActionListener(this);
		m_dialog.setVisible(true);
	}

	/**
	* Not used.
	* @param event MouseEvent The mouse event causing this method call.
	*/
	public void mousePressed(MouseEvent event) {	}
	
	/**
	* Set the parent of the info panel and its color.
	* @param parent PsObject The parent (color) of the info panel. 
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PdColor; getEntry is read immediately, so a null parent throws
		// here.
		m_color= (PdColor)parent;
		for(int i= 0; i<LENGTH; i++)
			m_rgbOld[i]= m_color.getEntry(i);
	}

//______________________________________________________________________________
	/**
	* Get information about the current color setting.
	*/
	public Color getColor() {
		// Builds the color from the values last shown or typed, not from the color object.
		return new Color(m_rgbNew[0], m_rgbNew[1], m_rgbNew[2]);
	}

//______________________________________________________________________________
	// Interactive methods.
	/**
	* Update contents of gui on change of PdColor.
	*/
	public boolean update(Object event) {
		if(m_color == null) {
			PsDebug.warning("missing color");
			return true;
		}
		else
		if(event == m_color) {
			setEnabled(m_color.isEnabled());

			setTitle(m_color.getName());
			for(int i=0; i<LENGTH; i++) {
				// m_rgbNew mirrors the color's entries so that a rejected input can restore the
				// last valid value.
				m_rgbNew[i]= m_color.getEntry(i);	
				PsPanel.setText(m_text[i], String.valueOf(m_rgbNew[i]));
			}
			m_pColor.setBackColor(m_color.getColor());
			m_pColor.repaint();
			return true;
		} else
			return false;
	}

//______________________________________________________________________________
	/**
	* Not used.
	* @param event MouseEvent The mouse event causing this method call.
	*/
	public void mouseClicked(MouseEvent event) {}

	/**
	* Not used.
	* @param event MouseEvent The mouse event causing this method call.
	*/
	public void mouseEntered(MouseEvent event) {}

	/**
	* Not used.
	* @param event MouseEvent The mouse event causing this method call.
	*/
	public void mouseExited(MouseEvent event) {}

	/**
	* Check what kind of action took place and then call actions depending on
	* this.
	* @param event ActionEvent The event causing this method call.
	*
	*/
	public void actionPerformed(ActionEvent event) {
		int i;
		int rgb;
		String tmp;

		// Test if a color object is assigned.
		if(m_color == null) {
			PsDebug.warning("no color assigned, return");
			return;
		}

		Object source= event.getSource();
		if(source == m_dialog) {
			// The dialog has closed; forgetting it lets the next mouse release open a fresh one.
			m_dialog= null;
			return;
		}

		for(i= 0; i<LENGTH; i++) {
			if(source == m_text[i]) {
				tmp= m_text[i].getText();
				// An empty field is ignored and keeps its text unchanged.
				if(tmp == null || tmp.equals(""))
					return;
				try{
					rgb= Integer.parseInt(tmp);
					if(rgb < m_min || m_max < rgb) {
						PsDebug.warning("wrong format");
						// An out-of-range number restores the last accepted value, for example 300
						// reverts to the value shown before.
						PsPanel.setText(m_text[i], String.valueOf(m_rgbNew[i]));
						return;
					}
					m_rgbNew[i]= rgb;
					m_color.setEntry(i, m_rgbNew[i]);
					m_pColor.setBackColor(m_color.getColor());
					m_pColor.repaint();
					// A null event is passed to the color, which differs from the event this panel
					// handles in update.
					m_color.update(null);
					return;
				}
				catch(NumberFormatException e){
					PsDebug.warning("wrong format = " + tmp);
					PsPanel.setText(m_text[i], String.valueOf(m_color.getEntry(i)));
					return;
				}
			}	
		}
	}

	/**
	* Enable or disable the panel components.
	* @param enable boolean Flag for enabling or disabling.
	*/
	public void setEnabled(boolean enable){
		// Skipping unchanged states avoids touching every child component on each update.
		if(isEnabled() == enable)
			return;
		super.setEnabled(enable);
		// Disable/enable all gui components.
		PsPanel.setEnabled(m_lTitle, enable);
		PsPanel.setEnabled(m_pColor, enable);
		for(int i= 0; i<LENGTH; i++)
			PsPanel.setEnabled(m_text[i], enable);
	}
}
