/*
 * AWT control panel that edits one PgAxes object. The axes is taken from the parent passed to
 * setParent. init builds the widgets. setParent fills the mode choice for the axes' dimension and
 * embeds the axes' own parameter panels for tick units, bounds, color and size. Widget events
 * write into the axes and then call m_axes.update(m_axes). update(event) copies the axes state
 * back into the widgets when the event is the axes itself. init has to run before setParent,
 * because setParent fills the choice and the sub-panels that init creates.
 */
package jv.thirdParty.ruler;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * Panel to control class PgAxes.
 */
public class PgAxes_CP extends PsPanel implements  ActionListener, ItemListener {

	/** Axes which have to be controled.*/
	protected PgAxes m_axes;

	protected Checkbox m_cShowAxes;
	protected Choice   m_cMode;

	protected Checkbox m_cShowXYGrid;
	protected Checkbox m_cShowYZGrid;
	protected Checkbox m_cShowZXGrid;

	protected CheckboxGroup	m_gCoord;
	/**
	 * Radio buttons for the coordinate system: index 0 is adjust, 1 is scene, 2 is model. update
	 * indexes this array directly with getCoordSystem().
	 */
	protected Checkbox[] m_cCoord;

	protected CheckboxGroup m_cbg;
	/**
	 * Tick-mode radio buttons: index 0 selects fixed hashing and index 1 partitioned hashing.
	 * update indexes this array directly with getHashMode(), so the hash mode has to be 0 or 1.
	 */
	protected Checkbox[] m_cTickMode;

	protected Checkbox	m_cName;
	protected Checkbox	m_cBoundary;
	protected Checkbox	m_cArrows;
	protected Checkbox	m_cMajorTicks;
	protected Checkbox	m_cMinorTicks;
	protected Checkbox	m_cNumbers;

	protected Checkbox m_cAutoBounds;
	protected Checkbox m_cAutoLayout;
	protected Checkbox m_cAutoTicks;
	/**
	 * Holds the two tick sliders; showTickSlider swaps its contents when the tick mode changes.
	 */
	protected PsPanel m_pTick;
	protected PsPanel m_pBounds;
	protected PsPanel	m_pColor;
	protected PsPanel	m_pBottomButtons;

	protected Button	m_bReset;

	
	/**
	 * Switch between ticks and numbers of ticks parameters
	 */
	protected void showTickSlider(int mode) {
		// Clearing first keeps repeated mode switches from stacking panels; mode 0 shows the tick
		// unit sliders and any other value shows the tick count sliders, then validate lays the
		// panel out again.
		m_pTick.removeAll();
		if(mode == 0) {
			m_pTick.add(m_axes.m_majorHashUnits.getInfoPanel());
			m_pTick.add(m_axes.m_minorHashUnits.getInfoPanel());
		}
		else {
			m_pTick.add(m_axes.m_numMajorHashings.getInfoPanel());
			m_pTick.add(m_axes.m_numMinorHashings.getInfoPanel());
		}
		validate();
	}

	/**
	 * Constructor: create panel, components are built only if not subclassed.
	 */
	public PgAxes_CP() {
		// Only a plain PgAxes_CP builds its widgets here; a subclass instance skips this, so
		// something in the subclass has to call init before setParent uses the widgets.
		if(this.getClass() == PgAxes_CP.class) 
		init();
	}

    /**
     *  Update as a consequence of the item events from checkboxes and choice.
     */
	public void itemStateChanged(ItemEvent e) {
		// Events that arrive before setParent has bound an axes are ignored.
		if(m_axes == null) return;
		Object source = e.getSource();
		if(source == m_cShowAxes) {
			m_axes.setShowing(m_cShowAxes.getState());
		}
		else if(source == m_cShowXYGrid) {
			m_axes.showXYGrid(m_cShowXYGrid.getState());
		}
		else if(source == m_cShowYZGrid) {
			m_axes.showYZGrid(m_cShowYZGrid.getState());
		}
		else if(source == m_cShowZXGrid) {
			m_axes.showZXGrid(m_cShowZXGrid.getState());
		}
		else if(source == m_cMajorTicks) {
			m_axes.showMajorHashings(m_cMajorTicks.getState());
		}
		else if(source == m_cMinorTicks) {
			m_axes.showMinorHashings(m_cMinorTicks.getState());
		}
		else if(source == m_cNumbers) {
			m_axes.showLabels(m_cNumbers.getState());
		}
		else if(source == m_cName) {
			m_axes.showNames(m_cName.getState());
		}
		else if(source == m_cTickMode[0]) {
			showTickSlider(0);
			m_axes.setHashMode(PgRuler.MODE_FIXED);
		}
		else if(source == m_cTickMode[1]) {
			showTickSlider(1);
			m_axes.setHashMode(PgRuler.MODE_PARTITIONED);
		}
		else if(source == m_cMode) {
			int mode = m_cMode.getSelectedIndex();
			// in 2D the choice holds only two entries mapped to modes 3 and 6
			if(m_axes.getDimOfVertices() == 2) {
				if (mode==0) m_axes.setMode(PgAxes.AXES_2DXY_CENTER);
				else m_axes.setMode(PgAxes.AXES_2DXY_CORNER);
			}
			else m_axes.setMode(mode);
			selectGridBoxes(mode);
		}
		else if(source == m_cAutoBounds) {
			m_axes.setEnabledAutoBounds(m_cAutoBounds.getState());
            if (m_cAutoBounds.getState()) {
                m_axes.constructAxes();
                m_axes.configure(null, null);
            }
		}
		else if(source == m_cAutoTicks) {
			m_axes.setEnabledAutoHashing(m_cAutoTicks.getState());
            if (m_cAutoTicks.getState()) {
                m_axes.constructAxes();
                m_axes.configure(null, null);
            }
		}
		else if(source == m_cAutoLayout) {
			m_axes.setEnabledAutoLayout(m_cAutoLayout.getState());
            if (m_cAutoLayout.getState()) {
                m_axes.constructAxes();
                m_axes.configure(null, null);
            }
		}
		else if(source == m_cCoord[0]) {
			m_axes.setCoordSystem(PgAxes.COORD_ADJUST);
		}
		else if(source == m_cCoord[1]) {
			m_axes.setCoordSystem(PgAxes.COORD_SCENE);
		}
		else if(source == m_cCoord[2]) {
			m_axes.setCoordSystem(PgAxes.COORD_MODEL);
		}
		else return;	

		m_axes.update(m_axes);
    }

	/**
	 * Set the observed adapter as well as the all the components
	 * belonging to this panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent has to be a PgAxes; any other type throws ClassCastException here.
		m_axes = (PgAxes)parent;

		// fill choice with names
		if(m_axes.getDimOfVertices() == 2) {
			m_cMode.addItem(PsConfig.getMessage(24208));
			m_cMode.addItem(PsConfig.getMessage(24211));
		}
		else {
			m_cMode.addItem(PsConfig.getMessage(24205));
			m_cMode.addItem(PsConfig.getMessage(24206));
			m_cMode.addItem(PsConfig.getMessage(24207));
			m_cMode.addItem(PsConfig.getMessage(24208));
			m_cMode.addItem(PsConfig.getMessage(24209));
			m_cMode.addItem(PsConfig.getMessage(24210));
			m_cMode.addItem(PsConfig.getMessage(24211));
			m_cMode.addItem(PsConfig.getMessage(24212));
			m_cMode.addItem(PsConfig.getMessage(24213));
		}
		int dim = m_axes.getDimOfVertices();
		if(dim == 2) {
			int mode = m_axes.getMode();
			if (mode==PgAxes.AXES_2DXY_CENTER) m_cMode.select(0);
			else m_cMode.select(1);
		}
		else m_cMode.select(m_axes.getMode());
		// Grid boxes follow the axes mode, not the choice index. For example, a 2D axes in mode 3
		// shows only the XY grid box, and YZ and ZX are unchecked and hidden.
		selectGridBoxes(m_axes.getMode());

		int hashMode = m_axes.getHashMode();
		showTickSlider(hashMode);

		m_pBounds.removeAll();
		// One min and one max bound panel per dimension, so 2D axes show four panels and 3D axes
		// show six.
		for(int i = 0; i < dim; ++i) {
			m_pBounds.add(m_axes.m_bndMin[i].getInfoPanel());
			m_pBounds.add(m_axes.m_bndMax[i].getInfoPanel());
		}

		m_pColor.add(m_axes.m_axesColor.getInfoPanel());
		m_pColor.add(m_axes.m_axesSize.getInfoPanel());
		
		validate();
	}
/**
 * Configure the control panel with the specified grid parameters
 * according to the current mode.
 */
private void selectGridBoxes(int mode) {
	// Modes 0 to 2 allow all three grids, 3 and 6 only XY, 4 and 7 only YZ, 5 and 8 only ZX. Any
	// other value leaves the boxes unchanged.
	switch(mode){
		case 0:
		setGridCheckBoxesVisible(true,true,true);
		break;
		case 1:
		setGridCheckBoxesVisible(true,true,true);
		break;
		case 2:
		setGridCheckBoxesVisible(true,true,true);
		break;
		case 3:
		setGridCheckBoxesVisible(true,false,false);
		break;
		case 4:
		setGridCheckBoxesVisible(false,true,false);
		break;
		case 5:
		setGridCheckBoxesVisible(false,false,true);
		break;
		case 6:
		setGridCheckBoxesVisible(true,false,false);
		break;
		case 7:
		setGridCheckBoxesVisible(false,true,false);
		break;
		case 8:
		setGridCheckBoxesVisible(false,false,true);
		break;
	}
}

	/**
	 * This method updates the panel after changes from the adapter.
	 */
	public boolean update(Object event) {
		// Without an axes the panel only warns and still reports the event as handled.
		if (m_axes==null){
			PsDebug.warning("missing axes");
			return true;
		}
		// Only events from the bound axes refresh the widgets; every other event goes to PsPanel's
		// own handling.
		if (m_axes==event) {
			setTitle(
				PsConfig.getMessage(24195)+": "+
				m_axes.m_display.getName());

			// The choice index is compared with the raw mode. In 2D, index 0 or 1 never equals
			// modes 3 or 6, so this reselection runs on every update there.
			if(m_cMode.getSelectedIndex()!=m_axes.getMode()) {
				int dim = m_axes.getDimOfVertices();
				if(dim == 2) {
					int mode = m_axes.getMode();
					if (mode==PgAxes.AXES_2DXY_CENTER) m_cMode.select(0);
					else m_cMode.select(1);
				}
				else m_cMode.select(m_axes.getMode());
				selectGridBoxes(m_axes.getMode());
			}

			PsPanel.setState(m_cShowAxes, m_axes.isShowing());
			PsPanel.setState(m_cShowXYGrid, m_axes.isShowingXYGrid());
			PsPanel.setState(m_cShowYZGrid, m_axes.isShowingYZGrid());
			PsPanel.setState(m_cShowZXGrid, m_axes.isShowingZXGrid());
			PsPanel.setState(m_cMajorTicks, m_axes.isShowingMajorHashings());
			PsPanel.setState(m_cMinorTicks, m_axes.isShowingMinorHashings());
			PsPanel.setState(m_cNumbers, m_axes.isShowingLabels());
			PsPanel.setState(m_cName, m_axes.isShowingNames());
			PsPanel.setState(m_cAutoBounds, m_axes.isEnabledAutoBounds());
			PsPanel.setState(m_cAutoTicks, m_axes.isEnabledAutoHashing());
			PsPanel.setState(m_cAutoLayout, m_axes.isEnabledAutoLayout());
	
			int hashMode = m_axes.getHashMode();
			// The tick sliders are rebuilt only when the radio group disagrees with the axes, so
			// an unchanged hash mode does not clear and refill m_pTick.
			if(m_cbg.getSelectedCheckbox() != m_cTickMode[hashMode]) {
				m_cbg.setSelectedCheckbox(m_cTickMode[hashMode]);
				showTickSlider(hashMode);
			}

			int coord = m_axes.getCoordSystem();
			if(m_gCoord.getSelectedCheckbox() != m_cCoord[coord]) 
				m_gCoord.setSelectedCheckbox(m_cCoord[coord]);
		}
		else return super.update(event);
		return true;
	}

    /**
     *	Update as a consequence of the action event
     * 	from the button.
    */
	public void actionPerformed(ActionEvent e) {
		if(m_axes == null)
			return;
		// Reset order matters: init restores the axes defaults, configure then rebuilds them for
		// the current bounding box and view vector, and update spreads the result.
		if(e.getSource() == m_bReset) {
			m_axes.init();
			m_axes.configure(m_axes.m_bndbox, m_axes.m_viewVect);
			m_axes.update(m_axes);
		}
	}
	
	/**
	 * Uncheck grid checkboxes not applicable to the mode, then hide them in 2D
	 * or disable them otherwise.
	 */
	private void setGridCheckBoxesVisible(boolean state1, boolean state2, boolean state3) {
		// A false flag unchecks its box, while a true flag leaves the current check state as it
		// is. AWT's setState fires no ItemEvent, so these calls do not reach itemStateChanged.
		if (!state1) m_cShowXYGrid.setState(state1);
		if (!state2) m_cShowYZGrid.setState(state2);
		if (!state3) m_cShowZXGrid.setState(state3);
		// In 2D the boxes that do not apply are hidden; in 3D they stay visible but are disabled.
		if(m_axes.getDimOfVertices() == 2) {
			m_cShowXYGrid.setVisible(state1);
			m_cShowYZGrid.setVisible(state2);
			m_cShowZXGrid.setVisible(state3);
		}
		else {
			m_cShowXYGrid.setEnabled(state1);
			m_cShowYZGrid.setEnabled(state2);
			m_cShowZXGrid.setEnabled(state3);
		}		
	}

	public void init() {
		// Builds the panel from top to bottom: a header with the show toggle, a 3x3 grid of
		// display toggles, layout mode and coordinate system, bounds, ticks, style, and a reset
		// button. Each widget registers this panel as its listener.
		super.init();

		setInsetSize(4);
		setBorderType(PsPanel.BORDER_LINE);

		PsPanel p1;
		Container p2;

		p1 = new PsPanel(new GridLayout(1,2));
		add(p1);
		p1.add(getTitle("", PsConfig.getFont(PsConfig.FONT_HEADER2)));
		m_cShowAxes = new Checkbox(PsConfig.getMessage(24399));
		m_cShowAxes.addItemListener(this);
		p1.add(m_cShowAxes);

		p1 = new PsPanel(new GridLayout(3,3));
		p1.setInsetSizeHorizontal(4);
		add(p1);
		m_cName = new Checkbox(PsConfig.getMessage(24052));
		m_cName.addItemListener(this);
		p1.add(m_cName);
		m_cBoundary = new Checkbox(PsConfig.getMessage(24026));
		m_cBoundary.addItemListener(this);
        // The boundary and arrow boxes are created disabled, and itemStateChanged has no branch
        // for them.
        m_cBoundary.setEnabled(false);
		p1.add(m_cBoundary);
		m_cArrows = new Checkbox(PsConfig.getMessage(24400));
		m_cArrows.addItemListener(this);
        m_cArrows.setEnabled(false);
		p1.add(m_cArrows);
		m_cNumbers = new Checkbox(PsConfig.getMessage(24401));
		m_cNumbers.addItemListener(this);
		p1.add(m_cNumbers);
		m_cMajorTicks = new Checkbox(PsConfig.getMessage(24402));
		m_cMajorTicks.addItemListener(this);
		p1.add(m_cMajorTicks);
		m_cMinorTicks = new Checkbox(PsConfig.getMessage(24403));
		m_cMinorTicks.addItemListener(this);
		p1.add(m_cMinorTicks);
		m_cShowXYGrid = new Checkbox(PsConfig.getMessage(24196));
		m_cShowXYGrid.addItemListener(this);
		p1.add(m_cShowXYGrid);
		m_cShowYZGrid = new Checkbox(PsConfig.getMessage(24197));
		m_cShowYZGrid.addItemListener(this);
		p1.add(m_cShowYZGrid);
		m_cShowZXGrid = new Checkbox(PsConfig.getMessage(24198));
		m_cShowZXGrid.addItemListener(this);
		p1.add(m_cShowZXGrid);
		
		addLine(1);	

		p1 = new PsPanel(new GridLayout(3,2));
		add(p1);
		p1.addSubTitle(PsConfig.getMessage(24404));
		m_cAutoLayout = new Checkbox(PsConfig.getMessage(24405));
		m_cAutoLayout.addItemListener(this);
		p1.add(m_cAutoLayout);
		p1.add(new Label(PsConfig.getMessage(24406)));
		m_cMode = new Choice();
		m_cMode.addItemListener(this);
		p1.add(m_cMode);
		p1.add(new Label(PsConfig.getMessage(24407)));
		p2 = new PsPanel(new GridLayout(1,2));
		p1.add(p2);
        m_gCoord = new CheckboxGroup();
        m_cCoord = new Checkbox[3];
        // Coordinate and tick-mode radios start on their first entries; update later moves them to
        // match the axes.
        m_cCoord[0] = new Checkbox(PsConfig.getMessage(24408), m_gCoord, true); 	
		m_cCoord[0].addItemListener(this);
		p2.add(m_cCoord[0]);
        m_cCoord[1] = new Checkbox(PsConfig.getMessage(24231), m_gCoord, false); 	
		m_cCoord[1].addItemListener(this);
		p2.add(m_cCoord[1]);
        m_cCoord[2] = new Checkbox(PsConfig.getMessage(24117), m_gCoord, false); 	
		m_cCoord[2].addItemListener(this);
		addLine(1);	

		p1 = new PsPanel(new GridLayout(1,2));
		add(p1);
		p1.addSubTitle(PsConfig.getMessage(24340));
		m_cAutoBounds = new Checkbox(PsConfig.getMessage(24409));
		m_cAutoBounds.addItemListener(this);
		p1.add(m_cAutoBounds);
		// Left empty here; setParent fills it with the axes' bound panels once the dimension is
		// known.
		m_pBounds = new PsPanel();
		add(m_pBounds);

		addLine(1);

		p1 = new PsPanel(new GridLayout(1,2));
		add(p1);
		p1.addSubTitle(PsConfig.getMessage(24410));
		m_cAutoTicks = new Checkbox(PsConfig.getMessage(24411));
		m_cAutoTicks.addItemListener(this);
		p1.add(m_cAutoTicks);
		p1 = new PsPanel(new PsSlotLayout(4));
		add(p1);
		p1.add("2", new Label(PsConfig.getMessage(24412)));
		m_cbg = new CheckboxGroup();
		m_cTickMode = new Checkbox[2];
		m_cTickMode[0] = new Checkbox(PsConfig.getMessage(24200),m_cbg,true);
		m_cTickMode[0].addItemListener(this);
		p1.add("1", m_cTickMode[0]);
		m_cTickMode[1] = new Checkbox(PsConfig.getMessage(24201),m_cbg,false);
		m_cTickMode[1].addItemListener(this);
		p1.add("1", m_cTickMode[1]);
		// Two rows hold the major and minor tick panels that showTickSlider inserts.
		m_pTick = new PsPanel(new GridLayout(2,1));
		add(m_pTick);

		// Receives the axes color and size panels in setParent, under the style subtitle.
		m_pColor = new PsPanel();
		m_pColor.addSubTitle(PsConfig.getMessage(true, 24000, "Style"));
		add(m_pColor);

		m_pBottomButtons = new PsPanel(new FlowLayout(FlowLayout.CENTER));
		// The reset button is handled in actionPerformed.
		m_bReset = new Button(PsConfig.getMessage(24104));
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
		add(m_pBottomButtons);
	}
}
