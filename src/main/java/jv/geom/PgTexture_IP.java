/*
 * Builds an AWT inspector panel for a PgTexture and keeps the two in step in both directions. init
 * creates the controls and registers this panel as their listener. setParent then binds the
 * texture and adds its four range inspectors. Control events in itemStateChanged and
 * actionPerformed write a setting into the texture and call texture.update(texture). update(event)
 * copies the texture's state back into the controls when the event is the texture, and applies
 * tiling edits when the event comes from the repeat sub-panel.
 */
package jv.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.number.PiVector_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;
import jv.vecmath.PiVector;

/**
 * Panel to manage the texture of a geometry element.
 */
public class PgTexture_IP extends PsPanel implements ActionListener, ItemListener {

	protected PgTexture		m_texture;
	protected Panel			m_pSize;
	protected TextField		m_tImage;
	protected String		m_fileName;
	protected String		m_dirName;
	protected Button		m_bBrowse;
	protected PiVector_IP	m_pRepeat;
	protected jv.vecmath.PiVector	m_repeat;
	protected Checkbox 		m_cMove;
	protected Choice 		m_cPeriodic;
	protected Choice 		m_cSampling;
	protected Choice 		m_cBlending;
	protected Choice 		m_cSurfaceSide;
	
	protected Button		m_bReset;


	/**
	 * Constructor of texture panel.
	 */
	public PgTexture_IP() {
		// Only an exact PgTexture_IP builds its controls here; a subclass constructor returns
		// before init, so the subclass has to call init itself or every control field stays null.
		if (getClass() != PgTexture_IP.class) {
			return;
		}
		init();
	}


	/**
	 * Handle all item events
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if(source == m_cSurfaceSide) {
			// Texture side: 3 = both sides, 1 = frontside, 2 = backside.
			int m_mode = 3;
			// The Choice lists Both, Front, Back, so index 0 maps to mode 3 while indices 1 and 2
			// pass through; e.g. picking "Only Backside" (index 2) sets mode 2.
			if(m_cSurfaceSide.getSelectedIndex() == 1)
				m_mode = 1;
			else
			if(m_cSurfaceSide.getSelectedIndex() == 2)
				m_mode = 2;
			m_texture.setTextureSide(m_mode);
			m_texture.update(m_texture);
		} else
		if(source == m_cSampling) {
			// The Choice index is passed on as the filter type, so the item order in init must
			// match the texture's numbering; the same holds for blending and periodic below.
			m_texture.setFilterType(m_cSampling.getSelectedIndex());
			m_texture.update(m_texture);
		} else
		if(source == m_cBlending) {
			m_texture.setBlendingMode(m_cBlending.getSelectedIndex());
			m_texture.update(m_texture);
		} else
		if(source == m_cMove) {
			m_texture.setEnabledMove(m_cMove.getState());
			m_texture.update(m_texture);
		} else
		if(source == m_cPeriodic) {
			// Indices 0 to 3 go straight to setPeriodic; update maps 0, 1 and 2 back to the same
			// index and any other value to 3.
			m_texture.setPeriodic(m_cPeriodic.getSelectedIndex());
			m_texture.update(m_texture);
		}
			
	}

	//---------------------------------------------------------------------------//	

	/**
	 * Set parent of panel. Update interface.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_texture = (PgTexture)parent;
		// The texture's u/v minimum and maximum inspectors fill the four-row grid made in init, so
		// init must have run before setParent.
		m_pSize.add(m_texture.m_uMin.newInspector("_IP"));
		m_pSize.add(m_texture.m_vMin.newInspector("_IP"));
		m_pSize.add(m_texture.m_uMax.newInspector("_IP"));
		m_pSize.add(m_texture.m_vMax.newInspector("_IP"));		
		m_pSize.validate();
	}


	/**
	 * Update notification method. Update status panel.
	 */
	public boolean update(Object event) {
		// Without a bound texture the event is not handled and false is returned.
		if (m_texture == null) {
			PsDebug.warning("missing texture");
			return false;
		}
		if (event == m_texture) {

			// Update title.
			setTitle(m_texture.getName());

			// Update image name TextField.
			setText(m_tImage, m_texture.getImageName());
			
			// initialize surface selection.
			int m_side = 0;
			// Inverse of the side mapping in itemStateChanged: side 1 or 2 selects the same index,
			// any other value (including 3, both sides) selects index 0.
			if(m_texture.getTextureSide() == 1)
				m_side = 1;
			else
			if(m_texture.getTextureSide() == 2)
				m_side = 2;
			select(m_cSurfaceSide, m_side);
			
			// initialize periodic selection.
			m_side = 3;
			// Periodic values 0, 1 and 2 select the same index; anything else falls back to index
			// 3, "Doubly Periodic", which is also the default chosen in init.
			if(m_texture.getPeriodic() == 0)
				m_side = 0;
			else
			if(m_texture.getPeriodic() == 1)
				m_side = 1;
			else
			if(m_texture.getPeriodic() == 2)
				m_side = 2;
			select(m_cPeriodic, m_side);
			
			// initialize sampling selection.
			select(m_cSampling, m_texture.getFilterType());
			// initialize blending selection.
			select(m_cBlending, m_texture.getBlendingMode());
			// initialize move enable.
			setState(m_cMove, m_texture.isEnabledMove());
			
			// m_repeat is the vector shown by m_pRepeat, so it is filled with the texture's tiling
			// and the sub-panel is then told to redraw it.
			m_repeat.set(m_texture.getWidthTiling(), m_texture.getHeightTiling());
			m_pRepeat.update(m_repeat);
			

		} else if (event == m_pRepeat) {
			boolean repeatChanged=false;
			// Each tiling entry is clamped to at least 1; e.g. a width of 0 becomes 1, and only
			// then is the sub-panel refreshed so it shows the corrected value before entries 0 and
			// 1 reach setTiling.
			for (int i = 0; i<m_repeat.getSize(); i++)
				if (m_repeat.getEntry(i) < 1) {
					m_repeat.setEntry(i, 1);
					repeatChanged = true;
				}
			if (repeatChanged)
				m_pRepeat.update(m_repeat);
			m_texture.setTiling(m_repeat.getEntry(0), m_repeat.getEntry(1));
			m_texture.update(m_texture);

		} else
			return super.update(event);
		return true;
	}


	/**
	 * Handle all action events
	 */
	public void actionPerformed(ActionEvent ae) {
		if (m_texture == null)
			return;
		Object source = ae.getSource();
		if(source == m_tImage) {
			m_fileName = m_tImage.getText();
			m_fileName = m_fileName.trim();
			m_texture.setImageName(m_fileName);
			// If loading fails, the image name is cleared again and no update is sent, so the
			// texture keeps no name for an image it could not load.
			if(m_texture.loadImage(this) == null) {
				m_texture.setImageName(null);
				return;
			}
			m_texture.update(m_texture);
		} else
		if(source == m_bBrowse) {
			// When not running as an application no file dialog is opened, and the name typed into
			// the text field is used instead.
			if(!PsConfig.isApplication()) {
				m_fileName = m_tImage.getText();
				m_fileName = m_fileName.trim();
			} else {
				PgFileDialog dial = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24105), 0);
				// The first dialog opens in "images" under the code base; afterwards the directory
				// last chosen is remembered.
				if(m_dirName == null)
					m_dirName = PsConfig.getCodeBase() + "images";
				dial.setDirectory(m_dirName);
				dial.setVisible(true);
				String file = dial.getFile();
				// A cancelled dialog returns null and nothing changes.
				if(file == null)
					return;
				m_dirName = dial.getDirectory();
				// Directory and file name are joined with no separator added.
				m_fileName = m_dirName + file;
				m_fileName = m_fileName.trim();
				setText(m_tImage, m_fileName);
			}
			m_texture.setImageName(m_fileName);
			if(m_texture.loadImage(this) == null)
				return;
			m_texture.update(m_texture);
		} else
		if(source == m_bReset) {
			// Reset reinitialises the texture and then notifies it.
			m_texture.init();
			m_texture.update(m_texture);
		}
	}
	
	
	/**
	 * Initialize panel.
	 */
	public void init() {
		super.init();
		addSubTitle(PsConfig.getMessage(24088));

		// Two-by-two grid: the image label and Browse button, the file-name field, the
		// continuation label and the periodic Choice.
		Panel pImage = new PsPanel(new GridLayout(2, 2));
			Panel pRight = new Panel(new PsSlotLayout(3));
				pRight.add("2", new Label(PsConfig.getMessage(24093)));
				m_bBrowse = new Button(PsConfig.getMessage(24094));			//"Browse"
					m_bBrowse.addActionListener(this);
					pRight.add("1", m_bBrowse);
				pImage.add(pRight);
			m_tImage = new TextField();
			m_tImage.addActionListener(this);
			pImage.add(m_tImage);

			pImage.add(new Label(PsConfig.getMessage(true, 24000, "Continuation")));
			m_cPeriodic = new Choice();
			m_cPeriodic.addItemListener(this);
			m_cPeriodic.addItem(PsConfig.getMessage(true, 24000, "None"));	// none
			m_cPeriodic.addItem(PsConfig.getMessage(true, 24000, "Along Width"));	// Hor
			m_cPeriodic.addItem(PsConfig.getMessage(true, 24000, "Along Height"));	// Vert
			m_cPeriodic.addItem(PsConfig.getMessage(true, 24000, "Doubly Periodic"));	// both
			m_cPeriodic.select(3);
			pImage.add(m_cPeriodic);
		add(pImage);

		m_pRepeat = new PiVector_IP();
		m_pRepeat.setTitle(PsConfig.getMessage(24089));
		// With this panel as parent, edits in the repeat sub-panel come back to update with
		// m_pRepeat as the event.
		m_pRepeat.setParent(this);
		// m_repeat starts at one tile in each direction and is the same object the sub-panel
		// edits.
		m_repeat = new PiVector(1, 1);
		m_pRepeat.setVector(m_repeat);
		add(m_pRepeat);

		addSubTitle(PsConfig.getMessage(24095));
		Panel pSamling = new PsPanel(new GridLayout(3, 2));
			pSamling.add(new Label(PsConfig.getMessage(true, 24000, "Surface Side")));
			m_cSurfaceSide = new Choice();
			m_cSurfaceSide.addItemListener(this);
			m_cSurfaceSide.addItem(PsConfig.getMessage(true, 24000, "Both Sides"));	// both
			m_cSurfaceSide.addItem(PsConfig.getMessage(true, 24000, "Only Frontside"));	// Frontside
			m_cSurfaceSide.addItem(PsConfig.getMessage(true, 24000, "Only Backside"));	// Backside
			pSamling.add(m_cSurfaceSide);
			pSamling.add(new Label(PsConfig.getMessage(24096)));
			m_cSampling = new Choice();
			m_cSampling.addItemListener(this);
			m_cSampling.addItem(PsConfig.getMessage(24097));
			m_cSampling.addItem(PsConfig.getMessage(24098));
			m_cSampling.addItem(PsConfig.getMessage(24099));
			pSamling.add(m_cSampling);
			pSamling.add(new Label(PsConfig.getMessage(24100)));
			m_cBlending = new Choice();
			m_cBlending.addItemListener(this);
			m_cBlending.addItem(PsConfig.getMessage(24101));
			m_cBlending.addItem(PsConfig.getMessage(24350));
			m_cBlending.addItem(PsConfig.getMessage(true, 24000, "Transparency from Grey"));	// Transparent Grey
			pSamling.add(m_cBlending);
		add(pSamling);

		PsPanel pCrop = new PsPanel(new GridLayout(1, 2));
		pCrop.addSubTitle(PsConfig.getMessage(true, 24000, "Cropping"));
		m_cMove = new Checkbox(PsConfig.getMessage(24351));
		m_cMove.addItemListener(this);
		pCrop.add(m_cMove);
		add(pCrop);

		// Left empty here; setParent fills its four rows with the texture's range inspectors.
		m_pSize = new Panel(new GridLayout(4, 1));
		add(m_pSize);

		
		Panel pAdmin = new Panel(new FlowLayout());
			add(pAdmin);
			m_bReset = new Button(PsConfig.getMessage(24104));	// reset
				m_bReset.addActionListener(this);
				pAdmin.add(m_bReset);
	}


}
