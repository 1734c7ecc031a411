/*
 * Builds an AWT customizer panel for a PgRuler. init lays out checkboxes, a name field, two
 * hash-mode radio buttons and empty sub-panels. setParent must then bind the ruler and fill those
 * sub-panels with the ruler's own inspector and slider panels. User actions go through
 * itemStateChanged and actionPerformed into setter calls on the ruler, each followed by
 * m_ruler.update(m_ruler). The update method copies the ruler's state back into the widgets. Both
 * listeners return at once until setParent has set m_ruler.
 */
package jv.thirdParty.ruler;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsSlotLayout;

/** Customizer panel for Ruler package.
*/
public class PgRuler_CP extends PsPanel implements ActionListener, ItemListener	{

	/**
	 * Ruler being edited, set only by setParent; it stays null until then, and every handler
	 * checks for that.
	 */
	protected		PgRuler		m_ruler;
	/* GUI elements */
	protected Checkbox		m_cShowRuler;
	protected TextField		m_tName;
	protected CheckboxGroup	m_cbg;
	/**
	 * Radio buttons of m_cbg, indexed by hash mode: index 0 shows the unit sliders and selects
	 * MODE_FIXED, index 1 shows the count sliders and selects MODE_PARTITIONED.
	 */
	protected Checkbox[]	m_cTickMode;
	protected Checkbox		m_cName;
	protected Checkbox		m_cBoundary;
	protected Checkbox		m_cArrows;
	protected Checkbox		m_cMajorTicks;
	protected Checkbox		m_cMinorTicks;
	protected Checkbox		m_cNumbers;
	protected Checkbox		m_cAutoBounds;
	protected Checkbox		m_cAutoTicks;
	protected PsPanel				m_pTick;
	protected PsPanel				m_pBounds;
	protected PsPanel				m_pColor;
	protected PsPanel				m_pBottomButtons;
	protected Button	m_bReset;

	/**
	 * Cached Class of this exact type, loaded on first construction and compared with getClass()
	 * so init runs only for this class itself.
	 */
	private static Class ownClass;

	/** Shows the tick sliders belonging to the given hash mode.
	*/
	protected void showTickSlider(int mode) {
		// Remove old sliders before adding the sliders of the given mode.
		m_pTick.removeAll();
		// Mode 0 shows the major and minor unit sliders; any other value shows the major and minor
		// hashing-count sliders, two panels either way to fill the 2x1 grid of m_pTick.
		if(mode == 0)	{
			m_pTick.add(m_ruler.m_majorHashUnits.getInfoPanel());
			m_pTick.add(m_ruler.m_minorHashUnits.getInfoPanel());
		} else	{
			m_pTick.add(m_ruler.m_numMajorHashings.getInfoPanel());
			m_pTick.add(m_ruler.m_numMinorHashings.getInfoPanel());
		}
		// Lays the panel out again, since children were removed and added after it was first
		// shown.
		validate();
	}

	/**
	* Constructor of the customizer panel.
	*/
	public PgRuler_CP() {
		// A subclass instance fails this test and skips init here, so the subclass has to call
		// init itself once its own fields are ready.
		if(getClass() == (ownClass != null ? ownClass : (ownClass = loadClass("jv.thirdParty.ruler.PgRuler_CP")))) {
			init();
		}
	}

	/**
	* Handle checkbox events.
	*/
	public void itemStateChanged(ItemEvent e) {
		// Events can arrive before setParent binds a ruler; ignoring them avoids a null
		// dereference.
		if(m_ruler == null) return;
		Object evt = e.getSource();
		if(evt == m_cShowRuler)	{
			m_ruler.setVisible(m_cShowRuler.getState());
		} else if(evt == m_cMajorTicks)	{
			m_ruler.showMajorHashings(m_cMajorTicks.getState());
		} else if(evt == m_cMinorTicks)	{
			m_ruler.showMinorHashings(m_cMinorTicks.getState());
		} else if(evt == m_cNumbers)	{
			m_ruler.showLabels(m_cNumbers.getState());
		} else if(evt == m_cName)	{
			m_ruler.showRulerName(m_cName.getState());
		} else if(evt == m_cTickMode[0] )	{
			showTickSlider(0);
			m_ruler.setHashMode(PgRuler.MODE_FIXED);
		} else if(evt == m_cTickMode[1] )	{
			showTickSlider(1);
			m_ruler.setHashMode(PgRuler.MODE_PARTITIONED);
		} else if(evt == m_cAutoBounds )	{
			m_ruler.setEnabledAutoBounds(m_cAutoBounds.getState());
		} else if(evt == m_cAutoTicks )	{
			m_ruler.setEnabledAutoHashing(m_cAutoTicks.getState());
		} else	{
			// Events from checkboxes without a handler, such as the disabled boundary and arrow
			// boxes, leave here so the ruler is not updated for nothing.
			return;
		}
		// Update visible parameters and components of ruler.
		m_ruler.update(m_ruler);
	}

	/** Set the Object (parent) of this customizer panel.
	* Overwrite setParent such that your own Inspector objects are set up properly.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgRuler, or this cast throws ClassCastException.
		m_ruler = (PgRuler) parent;
		this.setTitle(PsConfig.getMessage(true,24000,"Ruler"));
		// Fills the tick panel to match the ruler's current mode before update syncs the radio
		// buttons.
		showTickSlider(m_ruler.getHashMode());
		// Bounds inspectors are replaced rather than appended, so binding the panel again does not
		// stack duplicates.
		m_pBounds.removeAll();
		m_pBounds.add(m_ruler.m_bndMin.newInspector("_IP"));
		m_pBounds.add(m_ruler.m_bndMax.newInspector("_IP"));
		m_pColor.add(m_ruler.m_edgeColor.newInspector("_IP"));
		m_pColor.add(m_ruler.m_edgeSize.newInspector("_IP"));
		validate();
	}

	/** Update information on this customizer panel.
	* This function is called by the notifier of this instance (Parent).
	* Overwrite update such that your elements are updated properly.
	*/
	public boolean update(Object event) {
		// Returns true after the warning rather than passing the event on, since no ruler fields
		// exist to read.
		if(m_ruler == null) {
			PsDebug.warning("missing ruler");
			return true;
		}
		// Only an event whose source is the bound ruler refreshes the widgets; any other object
		// goes to PsPanel.update.
		if(event == m_ruler) {
			PsPanel.setText(m_tName,m_ruler.getRulerName());
			PsPanel.setState(m_cShowRuler,		m_ruler.isVisible());
			PsPanel.setState(m_cMajorTicks,		m_ruler.isShowingMajorHashings());
			PsPanel.setState(m_cMinorTicks,		m_ruler.isShowingMinorHashings());
			PsPanel.setState(m_cNumbers,			m_ruler.isShowingLabels());
			PsPanel.setState(m_cName,			m_ruler.isShowingRulerName());
			PsPanel.setState(m_cAutoBounds,		m_ruler.isEnabledAutoBounds());
			PsPanel.setState(m_cAutoTicks,		m_ruler.isEnabledAutoHashing());
			int hashMode = m_ruler.getHashMode();
			// The mode indexes m_cTickMode, so it must be 0 or 1. Sliders are rebuilt only when
			// the selection really changes: for example, a mode of 1 while box 0 is selected
			// selects box 1 and shows the count sliders.
			if(m_cbg.getSelectedCheckbox() != m_cTickMode[hashMode])	{
				m_cbg.setSelectedCheckbox(m_cTickMode[hashMode]);
				showTickSlider(hashMode);
			}
		} else	{
			return super.update(event);
		}
		return true;
	}

	/**
	* Handle Button events.
	*/
	public void actionPerformed(ActionEvent e) {
		if(m_ruler == null) return;
		Object evt = e.getSource();
		if(evt == m_bReset)	{
			// Reset restores the ruler's defaults through its own init, and the following update
			// spreads them to the ruler's views.
			m_ruler.init();
			m_ruler.update(m_ruler);
		} else if(evt == m_tName)	{
			// A TextField fires an action event when Enter is pressed, so the name is committed
			// only then and not on every keystroke.
			m_ruler.setRulerName(m_tName.getText());
			m_ruler.update(m_ruler);
		}
	}

	/**
	 * Auxiliary method for using class information as early as possible.
	 */
	private static Class loadClass(String className){
		// A missing class is turned into NoClassDefFoundError, an Error, so the constructor needs
		// no checked-exception handling.
		try			{ return Class.forName(className);	}
		catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
	}

	/**
	* Initialize panel with GUI elements.
	*/
	public void init() {
		super.init();
		setInsetSize(4);
		setBorderType(PsPanel.BORDER_LINE);
		String info = PsConfig.getMessage(true,24000,
							"By default, all axis rulers are controlled by "
							+"the axes panel <ctrl-x>. "
							+"Individual control of a ruler property is enabled "
							+"if auto-computation of that property is switched off "
							+"in the global axes panel.");
		this.add( new PsMultiLineLabel(info) );

		// One row of three cells holds the title label, the show checkbox and the name field.
		Container pTop	= new PsPanel(new GridLayout(1,3));
		this.add(pTop);
		pTop.add(this.getTitle("", PsConfig.getFont(PsConfig.FONT_HEADER2)));
		m_cShowRuler	= new Checkbox(PsConfig.getMessage(true,24000,"Show Ruler"));
		m_cShowRuler.addItemListener(this);
		pTop.add(m_cShowRuler);
		m_tName	= new TextField("", 7);
		m_tName.addActionListener(this);
		pTop.add(m_tName);

		// Two rows of three cells hold the six display checkboxes in the order they are added.
		PsPanel pHash	= new PsPanel(new GridLayout(2,3));
		pHash.setInsetSizeHorizontal(4);
		this.add(pHash);
		m_cName	= new Checkbox(PsConfig.getMessage(24052));
		m_cName.addItemListener(this);
		pHash.add(m_cName);
		m_cBoundary	= new Checkbox(PsConfig.getMessage(24026));
		m_cBoundary.addItemListener(this);
		// Boundary and arrow boxes are shown but disabled, and itemStateChanged has no branch for
		// them.
		m_cBoundary.setEnabled(false);
		pHash.add(m_cBoundary);
		m_cArrows	= new Checkbox(PsConfig.getMessage(24400));
		m_cArrows.addItemListener(this);
		m_cArrows.setEnabled(false);
		pHash.add(m_cArrows);

		m_cNumbers	= new Checkbox(PsConfig.getMessage(24401));
		m_cNumbers.addItemListener(this);
		pHash.add(m_cNumbers);
		m_cMajorTicks	= new Checkbox(PsConfig.getMessage(24402));
		m_cMajorTicks.addItemListener(this);
		pHash.add(m_cMajorTicks);
		m_cMinorTicks	= new Checkbox(PsConfig.getMessage(24403));
		m_cMinorTicks.addItemListener(this);
		pHash.add(m_cMinorTicks);

		// Bounds.
		this.addLine(1);
		PsPanel pSlider	= new PsPanel(new GridLayout(1,2));
		this.add(pSlider);
		pSlider.addSubTitle(PsConfig.getMessage(true,24000,"Slider Bounds"));
		m_cAutoBounds	= new Checkbox(PsConfig.getMessage(24409));
		m_cAutoBounds.addItemListener(this);
		m_pBounds	= new PsPanel();
		this.add(m_pBounds);

		// Sliders.
		this.addLine(1);
		PsPanel pBound	= new PsPanel(new GridLayout(1,2));
		this.add(pBound);
		pBound.addSubTitle(PsConfig.getMessage(24410));
		m_cAutoTicks	= new Checkbox(PsConfig.getMessage(24411));
		m_cAutoTicks.addItemListener(this);
		PsPanel pLayout	= new PsPanel(new PsSlotLayout(4));
		this.add(pLayout);
		// The slot strings 2, 1 and 1 add up to the 4 given to PsSlotLayout, giving the label two
		// slots and each radio button one.
		pLayout.add("2",new Label( PsConfig.getMessage(24412) ));
		m_cbg = new CheckboxGroup();
		m_cTickMode		= new Checkbox[2];
		// Equal spacing.
		m_cTickMode[0]	= new Checkbox( PsConfig.getMessage(24200),m_cbg,true);
		m_cTickMode[0].addItemListener(this);
		pLayout.add("1",m_cTickMode[0]);
		// Tick marks.
		m_cTickMode[1]	= new Checkbox( PsConfig.getMessage(24201),m_cbg,false);
		m_cTickMode[1].addItemListener(this);
		pLayout.add("1",m_cTickMode[1]);
		// Panel containing tick slider.
		m_pTick	= new PsPanel(new GridLayout(2,1));
		this.add(m_pTick);

		// Color and size.
		m_pColor = new PsPanel();
		m_pColor.addSubTitle(PsConfig.getMessage(true,24000,"Style"));
		this.add(m_pColor);

		// Reset button sits centred in its own flow panel.
		m_pBottomButtons = new PsPanel(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage(24104));
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}
}
