/*
 * Builds the control panel for a PwUnfold operator and passes user input on to it. Checkboxes and
 * text fields write into the operator's fields or call its setters. Buttons move its animation
 * time, start or stop energy minimization, clear the edge selection and store the unfolding.
 * setParent must run before any event is handled, because it caches the operator, records the
 * default button color and embeds the animation's own panel. update(Object) copies state back from
 * the operator into the widgets and shows the optimization panel only while more than one part
 * exists.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;

import jv.anim.PsAnimation_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_IP;

/** 
* Information Panel subclass for class PwUnfold.
*/

public class PwUnfold_IP extends PjWorkshop_IP
implements ActionListener, ItemListener, TextListener {

	/**
	 * The parent modeling operator for the panel.
	 */
	protected PwUnfold 			m_pwUnfold;
	/**
	 * Click this button to start the animation.
	 */
	protected Button			m_bUnfold;
	/**
	 * Click this button to summon back to initial geometry.
	 */
	protected Button			m_bRefold;
	/**
	 * Click this button to start Energy minimization algorithm.
	 */
	protected Button			m_bImprove;
	/**
	 * The Panel and Information Panel for the animator.
	 */
	protected PsPanel 			m_animPanel;
	/**
	 * Panel taken from the operator's animation in setParent and placed inside m_animPanel.
	 */
	protected PsAnimation_IP 	m_psAnimation_IP;
	/**
	 * Check whether to show paper parts on geometry.
	 */
	protected Checkbox			m_cSplices;
	/**
	 * Chek button to turn on/off AutoFit, when paper hits the framestop.
	 */
	protected Checkbox 			m_cAutoFit;
	/**
	 * Display number of parts in a title of button.
	 */
	protected int 				m_numOfParts = 1;
	/**
	 * Multi-line label whose text update rebuilds from the operator's part count.
	 */
	protected PsMultiLineLabel 	m_lNumOfParts;
	/**
	 * Default background of m_bUnfold, recorded in setParent and used to restore buttons that were
	 * painted red while busy.
	 */
	protected Color 			m_colorOfButtons;
	/**
	 * Panel with button for optimization.
	 */
	protected PsPanel 			m_pImprove;
	/**
	 * Check whether to fix element while running embed optimization.
	 */
	protected Checkbox 			m_cFixElement;
	/**
	 * Text field with element id, which will be fixed.
	 */
	protected TextField 		m_tFixElement;
	/**
	 * Text fields with diameter of 3D bounding box in first and last frame.
	 */
	protected TextField 		m_tDiamFirstFrame;
	protected TextField 		m_tDiamLastFrame;
	/**
	 * Display number of parts for Energy Optimization under button "Energy Optimize".
	 */
	protected Label 			m_lParts;
	/**
	 * Turn on/off the edge selection mode.
	 */
	protected Checkbox 			m_cShowControl;
	/**
	 * Buttons to deselect all edges and to save the unfolding in jvx format.
	 */
	protected Button			m_bDeselectAll, m_bStoreEdges;
	/**
	 * Whether to show the splice controls.
	 */
	private static final boolean m_bShowSpliceControl = true;
	/**
	 * Splice size fields start from PwUnfold's static SPLICES_* values and write back to them in
	 * textValueChanged.
	 */
	protected TextField			m_tSpliceFirst;
	protected TextField			m_tSpliceSecond;
	protected TextField			m_tSpliceThird;


	/**
	 * Constructs information panel 
	 */
	public PwUnfold_IP() {
		super();
		setTitle(PsConfig.getMessage(48015));
		PsPanel textPanel, flowPanel;
		// Column width shared by both diameter fields and the fixed element field.
		int prefTextFieldSize = 8;

		// Panel plus the check box.
		PsPanel bbPanel =  new PsPanel(new GridLayout(3,2));
		add(bbPanel);

		m_cAutoFit	= new Checkbox(PsConfig.getMessage(54476));
		m_cAutoFit.addItemListener(this);
		bbPanel.add(m_cAutoFit);

		textPanel = new PsPanel(new GridLayout(1,2));
		textPanel.add(new Label(PsConfig.getMessage(54477)));
		m_tDiamFirstFrame = new TextField(prefTextFieldSize);
		// The diameter fields use action events, so a value is applied only when Enter is pressed,
		// not on every keystroke.
		m_tDiamFirstFrame.addActionListener(this);
		textPanel.add(m_tDiamFirstFrame);
		bbPanel.add(textPanel);

		// Empty label fills the left cell of the second row, so the last-frame diameter lines up
		// under the first-frame diameter.
		bbPanel.add(new Label(""));

		textPanel = new PsPanel(new GridLayout(1,2));
		textPanel.add(new Label(PsConfig.getMessage(54478)));
		m_tDiamLastFrame = new TextField(prefTextFieldSize);
		m_tDiamLastFrame.addActionListener(this);
		textPanel.add(m_tDiamLastFrame);
		bbPanel.add(textPanel);
		
		// Fix element
		m_cFixElement = new Checkbox(PsConfig.getMessage(54479));
		m_cFixElement.addItemListener(this);
		bbPanel.add(m_cFixElement);
		m_tFixElement = new TextField(prefTextFieldSize);
		m_tFixElement.addActionListener(this);
		bbPanel.add(m_tFixElement);

		PsPanel splicePanel = new PsPanel(new GridLayout(1, 2));
		add(splicePanel);
		// Splice panel
		m_cSplices = new Checkbox(PsConfig.getMessage(58048));
		m_cSplices.addItemListener(this);
		splicePanel.add(m_cSplices);

		PsPanel sizeOfSplicePanel = new PsPanel(new GridLayout(1, 4));
		sizeOfSplicePanel.add(new Label("Size of Splices"));
		m_tSpliceFirst = new TextField(8);
		m_tSpliceFirst.setText(String.valueOf(PwUnfold.SPLICES_FIRST));
		// Text listeners fire on every edit, so a half-typed number produces a format warning
		// until it parses.
		m_tSpliceFirst.addTextListener(this);
		sizeOfSplicePanel.add(m_tSpliceFirst);
		m_tSpliceSecond = new TextField(8);
		m_tSpliceSecond.setText(String.valueOf(PwUnfold.SPLICES_SECOND));
		m_tSpliceSecond.addTextListener(this);
		sizeOfSplicePanel.add(m_tSpliceSecond);
		m_tSpliceThird = new TextField(8);
		m_tSpliceThird.setText(String.valueOf(PwUnfold.SPLICES_THIRD));
		m_tSpliceThird.addTextListener(this);
		sizeOfSplicePanel.add(m_tSpliceThird);
		add(sizeOfSplicePanel);

		// Control panel
		PsPanel cPanel = new PsPanel(new FlowLayout(FlowLayout.CENTER));

		m_cShowControl = new Checkbox(PsConfig.getMessage(true, 54000, "Select Edges"), false);
		m_cShowControl.addItemListener(this);
		cPanel.add(m_cShowControl);

		m_bDeselectAll = new Button(PsConfig.getMessage(true, 54000, "Deselect all"));
		// Stays disabled until edge selection mode is switched on in itemStateChanged.
		m_bDeselectAll.setEnabled(false);
		m_bDeselectAll.addActionListener(this);
		cPanel.add(m_bDeselectAll);

		m_bStoreEdges = new Button(PsConfig.getMessage(true, 54000, "Save unfolding (jvx)"));
		m_bStoreEdges.addActionListener(this);
		cPanel.add(m_bStoreEdges);

		add(cPanel);
		
		// Left empty here; setParent fills it with the animation panel.
		m_animPanel = new PsPanel(new BorderLayout());
		add(m_animPanel);
		

		flowPanel = new PsPanel(new GridLayout(1, 2, 8, 2));
		// Button to start animation.
		m_bUnfold = new Button(PsConfig.getMessage(54208));
		m_bUnfold.addActionListener(this);
		flowPanel.add(m_bUnfold);
		// Button to return to the initial geometry.
		m_bRefold = new Button(PsConfig.getMessage(54209));
		m_bRefold.addActionListener(this);
		flowPanel.add(m_bRefold);
	    add(flowPanel);

		m_pImprove = new PsPanel();
		// Add parts information.
		m_lNumOfParts = new PsMultiLineLabel("");
		m_lParts = new Label("");
		m_pImprove.add(m_lParts);
		flowPanel = new PsPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		// Panel for latter manipulation with Energy minimization.
		m_bImprove = new Button(PsConfig.getMessage(54393));
		m_bImprove.addActionListener(this);
		flowPanel.add(m_bImprove);
		m_pImprove.add(flowPanel);
		// Hidden until update finds more than one part.
		m_pImprove.setVisible(false);
		add(m_pImprove);

		// Calls init only when the instance is exactly this class, so a subclass can finish its
		// own construction before init runs.
		if (getClass() == PwUnfold_IP.class) {
			init();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();	
		if (source == m_cSplices) {
			// The flag is stored even while the animation runs, but the splices are only redrawn
			// when it is idle.
			m_pwUnfold.m_showSplice = m_cSplices.getState();
			if (m_pwUnfold.m_anim.isRunning())
				return;
			m_pwUnfold.showSplices(m_cSplices.getState());
		} else if (source == m_cShowControl) {
			m_pwUnfold.showPolygonSet(m_cShowControl.getState());
			m_bDeselectAll.setEnabled(m_cShowControl.getState());
			// Edge selection mode weights edges by selection; leaving it returns to edge-length
			// weights. Either way the unfolding is recomputed.
			if (m_cShowControl.getState())
				m_pwUnfold.setWeight(PwUnfold.WEIGHT_BY_SELECTION);
			else
				m_pwUnfold.setWeight(PwUnfold.WEIGHT_EDGELENGTH);
			
			m_pwUnfold.recompute();
		} else if (source == m_cAutoFit) {
			m_pwUnfold.m_bAutoFit = m_cAutoFit.getState();
		} else if(source == m_cFixElement) {
			m_pwUnfold.setEnabledFixingElement(m_cFixElement.getState());
			// Re-evaluates the current animation time so the fixing change is visible in the shown
			// frame at once.
			m_pwUnfold.timestep(m_pwUnfold.m_anim.getTime());
		}
	}
	
	/** 
	 * Set parent modeling operator.
	 * @param parent parent modeling operator.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwUnfold; any other type fails on this cast.
		m_pwUnfold = (PwUnfold)parent;

		m_colorOfButtons = m_bUnfold.getBackground();

		// Clearing first keeps repeated setParent calls from stacking several animation panels.
		m_animPanel.removeAll();
		m_psAnimation_IP = (PsAnimation_IP)m_pwUnfold.m_anim.getInfoPanel();
		m_animPanel.add(m_psAnimation_IP, BorderLayout.CENTER);
		
		validate();
	}
	
	/**
	 * Returns the dialog size.
	 * @return Dimension of dialog.
	 */
	public Dimension getDialogSize() {
		return new Dimension(350, 600);
	}

	/**
	 * Returns an informative notice.
	 * @return informative notice.
	 */
	public String getNotice(){
		// Joins a stored message with a message that has an inline fallback text.
		return PsConfig.getMessage(58049)+" "+
			   PsConfig.getMessage(true, 58000, "To flip splices select the splices geometry and klick splices while holding the 'n' key pressed. Select Edges mode: click edges while holding the 'n' key pressed; all not selected edges will be cut.");
	}

	/**
	 * Handles only events whose object is a PwUnfold; all others go to the superclass.
	 */
	public boolean update(Object event) {
		if (event instanceof PwUnfold) {
			PsPanel.setState(m_cSplices, m_pwUnfold.isShowingSplices());
			PsPanel.setState(m_cAutoFit, m_pwUnfold.m_bAutoFit);
			PsPanel.setState(m_cFixElement, m_pwUnfold.isEnabledFixingElement());
			
			PsPanel.setText(m_tDiamFirstFrame, String.valueOf(m_pwUnfold.m_diamBB[0]));
			PsPanel.setText(m_tDiamLastFrame, String.valueOf(m_pwUnfold.m_diamBB[1]));
			PsPanel.setText(m_tFixElement, String.valueOf(m_pwUnfold.getFixedElement()));
			
			// Labels are rebuilt only when the count changes and is nonzero, so a zero count keeps
			// the old text. Example: cached 1, operator reports 3, so both labels show 3 and the
			// block below makes m_pImprove visible.
			if (m_pwUnfold.m_numOfParts != m_numOfParts && m_pwUnfold.m_numOfParts != 0) {
				m_numOfParts = m_pwUnfold.m_numOfParts;
				String strLabel, strParts =  PsConfig.getMessage(54484);

				strLabel = PsConfig.getMessage(58050)+" "+m_numOfParts+" "+PsConfig.getMessage(58051)+" "+PsConfig.getMessage(54483);
				m_lNumOfParts.setText(strLabel);

				strLabel = PsConfig.getMessage(58050)+" "+m_numOfParts+" "+PsConfig.getMessage(58051)+" "+strParts;
				m_lParts.setText(strLabel);

				m_lNumOfParts.validate();
				m_pImprove.validate();

				validate();
			}

			// Re-enables the unfold button that actionPerformed disabled and painted red.
			if (!m_bUnfold.isEnabled()) {
				m_bUnfold.setEnabled(true);
		    	m_bUnfold.setBackground(m_colorOfButtons);
			}

			// Resets the improve button to its start label once the operator reports that it has
			// stopped, which undoes the stopping state set in actionPerformed.
			if (!m_bImprove.getLabel().equals(PsConfig.getMessage(54393)) && m_pwUnfold.m_bStopped) {
				m_bImprove.setLabel(PsConfig.getMessage(54393));
				m_bImprove.setBackground(m_colorOfButtons);
				m_bImprove.setEnabled(true);
			}

			// Panel visibility follows the cached part count, and the layout is validated only
			// when visibility actually changes.
			if (m_numOfParts>1 && !m_pImprove.isVisible()) {
				m_pImprove.setVisible(true);
				validate();
			} else if (m_numOfParts<=1 && m_pImprove.isVisible()) {
				m_pImprove.setVisible(false);
				validate();
			}

			return true;
		}
		return super.update(event);
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bUnfold) {
			m_pwUnfold.stopAnimation();
			// The button is disabled and red only if the animation still has to move; update
			// enables it again.
			if (m_pwUnfold.m_anim.getTime() != m_pwUnfold.m_anim.getMaxTime()) {
				m_bUnfold.setEnabled(false);
				m_bUnfold.setBackground(Color.red);
			}
			// Already at max time but not unfolded: setting the same time would change nothing, so
			// timestep is called directly. Otherwise the animation jumps to max time.
			if (m_pwUnfold.m_isUnfold == false && m_pwUnfold.m_anim.getTime() == m_pwUnfold.m_anim.getMaxTime())
				m_pwUnfold.timestep(m_pwUnfold.m_anim.getMaxTime());
			else
				m_pwUnfold.m_anim.setTime(m_pwUnfold.m_anim.getMaxTime());
			// Refits every display of the geometry to the unfolded shape.
			Enumeration enumDisplays = m_pwUnfold.m_geom.getDisplays();
			while (enumDisplays.hasMoreElements()) {
				PvDisplayIf aDisplay = (PvDisplayIf)enumDisplays.nextElement();
				aDisplay.fit();
			}
			return;
		} else if (source == m_bRefold) {
			m_pwUnfold.stopAnimation();
			// Refolding jumps straight to the animation's minimum time.
			m_pwUnfold.m_anim.setTime(m_pwUnfold.m_anim.getMinTime());
			Enumeration enumDisplays = m_pwUnfold.m_geom.getDisplays();
			while (enumDisplays.hasMoreElements()) {
				PvDisplayIf aDisplay = (PvDisplayIf)enumDisplays.nextElement();
				aDisplay.fit();
			}
			return;
		} else if (source == m_bImprove) {
			// The button's label holds the toggle state: the start label begins minimization, and
			// any other label stops it and disables the button until update sees m_bStopped.
			if (m_bImprove.getLabel().equals(PsConfig.getMessage(54393))) {
				m_bImprove.setLabel(PsConfig.getMessage(54394));
				m_bImprove.setBackground(Color.red);				
				m_pwUnfold.start();
			} else {
				m_bImprove.setLabel(PsConfig.getMessage(54485));
				m_bImprove.setEnabled(false);
				m_pwUnfold.stop();
			}
			return;
		} else if (source == m_tDiamFirstFrame) {
			// The -1 default makes a failed parse fall through to the range check and return. The
			// first diameter must be strictly positive, and NaN fails the test too.
			double diamFirstFrame = -1.0;
			try {
				diamFirstFrame = Double.valueOf(m_tDiamFirstFrame.getText());
			} catch (NumberFormatException Ev) {
				PsDebug.warning("wrong format = "+m_tDiamFirstFrame.getText());
			}
			
			if (!(diamFirstFrame > 0.0))
				return;

			m_pwUnfold.m_diamBB[0] = diamFirstFrame;
			return;
		} else if (source == m_tDiamLastFrame) {
			double diamLastFrame = -1.0;
			try {
				diamLastFrame = Double.valueOf(m_tDiamLastFrame.getText());
			} catch (NumberFormatException Ev) {
				PsDebug.warning("wrong format = "+m_tDiamLastFrame.getText());
			}
			
			// Unlike the first frame, a last-frame diameter of zero is accepted.
			if (!(diamLastFrame >= 0.0))
				return;
			m_pwUnfold.m_diamBB[1] = diamLastFrame;
			return;
		} else if (source == m_tFixElement) {
			// Check outer boundary of fixed element.
			int elementId = -1;
			try {
				elementId = Integer.parseInt(m_tFixElement.getText());
			} catch (NumberFormatException Ev) {
				PsDebug.warning("wrong format = "+m_tFixElement.getText());
				// Unparsable ids return before any timestep.
				return;
			}

			// Out-of-range ids are ignored, but the frame is still recomputed. Example: with 100
			// elements, 99 is taken and 100 leaves the old fixed element.
			if (elementId >= 0 && elementId < m_pwUnfold.m_geom.getNumElements())
				m_pwUnfold.m_fixedElement = elementId;
			
			m_pwUnfold.timestep(m_pwUnfold.m_anim.getTime());
			return;
	    } else if (source == m_bDeselectAll) {
			m_pwUnfold.unselectAllEdges();
			// Recomputes so the unfolding reflects the cleared selection, as in itemStateChanged.
			m_pwUnfold.recompute();
			return;
		} else if (source == m_bStoreEdges) {
			m_pwUnfold.storeEdges();
			return;
		}
		
		// Events from other sources go to the superclass.
		super.actionPerformed(event);
	}

	public void init() {
		// Only delegates; the constructor calls it for exact instances of this class.
		super.init();
	}

    @Override
    public void textValueChanged(TextEvent ev) {
        Object source = ev.getSource();
		// All three sizes are parsed again whenever any one field changes.
		if (source == m_tSpliceFirst || source == m_tSpliceSecond
                || source == m_tSpliceThird) {
            try {
                // Values are assigned in order, so if the second field fails, SPLICES_FIRST
                // already holds the new value and the rest keep their old ones.
                PwUnfold.SPLICES_FIRST = Double.valueOf(m_tSpliceFirst.getText());
                PwUnfold.SPLICES_SECOND = Double.valueOf(m_tSpliceSecond.getText());
                PwUnfold.SPLICES_THIRD = Double.valueOf(m_tSpliceThird.getText());
            } catch (NumberFormatException Ev) {
                // The warning shows the text of the field that fired the event, which is not
                // always the field that failed to parse.
                PsDebug.warning("wrong format = "+((TextField)source).getText());
                return;
            }
            m_pwUnfold.showSplices();

			// m_splice may be null, so its update is guarded.
			if (m_pwUnfold.m_splice != null)
				m_pwUnfold.m_splice.update(null);
        }
    }

}
