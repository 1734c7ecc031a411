package jv.object;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Base class of dialogs. A dialog has a row of bottom buttons, selected by a sum of button ids:
 * 1 Cancel, 2 Close, 4 OK, 8 Reset, 16 Close, 32 Apply, 64 Default, 128 Load.
 * Pressing a button stores its id as user action and sends an action event whose id is the
 * button id to all action listeners of the dialog. The buttons Cancel, Close and OK then close
 * the dialog and inform its parent.
 */
public class PsDialog extends Dialog implements PsUpdateIf, ActionListener, WindowListener {
	/** Ids of the bottom buttons, in the order in which they are shown. */
	protected static final int []	BUTTON_ID = {4, 32, 8, 64, 128, 1, 2, 16};
	/** Bottom buttons, null if not shown. */
	protected Button			m_bOk, m_bCancel, m_bReset, m_bClose;
	/** Further bottom buttons. */
	protected Button			m_bApply, m_bDefault, m_bLoad;
	/** Id of the close button, 2 or 16. */
	protected int				m_closeId = 16;
	/** Id of the button pressed last, 0 if none. */
	protected int				m_userAction;
	/** Parent which is informed when the dialog closes. */
	protected PsUpdateIf		m_parent;
	/** Inset around the content in pixels. */
	protected int				m_insetSize;
	protected PsActionSupport	m_actionSupport = new PsActionSupport();

	public PsDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		addWindowListener(this);
		// Only a plain PsDialog initializes here. An overriding init() called from this
		// constructor would run before the subclass fields are initialized.
		if (getClass() == PsDialog.class)
			init();
	}
	public PsDialog(Frame frame, boolean modal) {
		this(frame, "", modal);
	}

	/** Initialize the dialog, its content is laid out from top to bottom. */
	public void init() {
		setLayout(new PsStackLayout(1));
		m_userAction = 0;
	}

	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}
	public PsUpdateIf getFather() {
		return m_parent;
	}
	/**
	 * Update the dialog. An event of the parent is taken as handled, an event of the
	 * dialog itself is passed on to the parent.
	 */
	public boolean update(Object event) {
		// An event from the parent is not sent back to it, which keeps parent and dialog from
		// calling each other in a loop.
		if (event == m_parent)
			return true;
		// Events of other sources are left unhandled.
		if (event != this && event != null)
			return false;
		if (m_parent != null)
			return m_parent.update(this);
		return true;
	}

	/** Get the id of the button which the user pressed last, 0 if none. */
	public int getUserAction() {
		return m_userAction;
	}

	/** Set the inset around the content of the dialog. */
	public void setInsetSize(int size) {
		m_insetSize = size;
	}
	public Insets getInsets() {
		Insets in = super.getInsets();
		// The inset is added on every side, e.g. size 5 with a frame top inset of 25 gives 30.
		return new Insets(in.top+m_insetSize, in.left+m_insetSize, in.bottom+m_insetSize, in.right+m_insetSize);
	}

	/**
	 * Get a panel with the bottom buttons whose ids sum up to the given flag.
	 * @return panel, or null if no button is selected.
	 */
	public Panel getBottomButtons(int buttons) {
		Panel panel = null;
		// Looping over BUTTON_ID fixes the order on screen whatever the flag: 1+4 shows OK before
		// Cancel.
		for (int i=0; i<BUTTON_ID.length; i++) {
			int id = BUTTON_ID[i];
			// Each call makes new buttons and replaces the stored ones.
			if ((buttons & id) == 0)
				continue;
			if (panel == null)
				panel = new Panel(new FlowLayout(FlowLayout.CENTER));
			Button button = new Button(getButtonLabel(id));
			button.addActionListener(this);
			switch (id) {
			case 1:		m_bCancel = button; break;
			case 2:
			// If both 2 and 16 are set, 16 comes later and stays in m_bClose and m_closeId.
			case 16:	m_bClose = button; m_closeId = id; break;
			case 4:		m_bOk = button; break;
			case 8:		m_bReset = button; break;
			case 32:	m_bApply = button; break;
			case 64:	m_bDefault = button; break;
			case 128:	m_bLoad = button; break;
			}
			panel.add(button);
		}
		return panel;
	}
	/** Get label of the button with given id. */
	protected static String getButtonLabel(int id) {
		switch (id) {
		case 1:		return PsConfig.getMessage(24138);
		case 2:
		case 16:	return PsConfig.getMessage(24140);
		case 4:		return PsConfig.getMessage(24137);
		case 8:		return "Reset";
		case 32:	return "Apply";
		case 64:	return "Default";
		// Covers 128 and any other id.
		default:	return "Load";
		}
	}
	/** Get id of a bottom button, 0 if the object is none. */
	protected int getButtonId(Object source) {
		if (source == null) return 0;
		if (source == m_bCancel) return 1;
		// Close may have id 2 or 16, so the id stored when the button was made is returned.
		if (source == m_bClose) return m_closeId;
		if (source == m_bOk) return 4;
		if (source == m_bReset) return 8;
		if (source == m_bApply) return 32;
		if (source == m_bDefault) return 64;
		if (source == m_bLoad) return 128;
		return 0;
	}

	public void addActionListener(ActionListener listener) {
		m_actionSupport.addActionListener(listener);
	}
	public void removeActionListener(ActionListener listener) {
		m_actionSupport.removeActionListener(listener);
	}

	/**
	 * Handle a bottom button: store its id, send it to the action listeners,
	 * and close the dialog for Cancel, Close and OK.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		int id = getButtonId(source);
		if (id == 0)
			return;
		// Stored before firing, so listeners can read getUserAction().
		m_userAction = id;
		// The event id is the button id and the command is the button label.
		m_actionSupport.fireAction(new ActionEvent(this, id, ((Button)source).getLabel()));
		// Listeners run while the dialog is still shown; the parent is informed only after
		// dispose, and can read getUserAction().
		if (id == 1 || id == 2 || id == 4 || id == 16) {
			setVisible(false);
			dispose();
			if (m_parent != null)
				m_parent.update(this);
		}
	}

	/** Closing the window counts as Cancel without sending an action event. */
	public void windowClosing(WindowEvent event) {
		// Unlike the buttons, this neither fires an action event nor informs the parent.
		m_userAction = 1;
		setVisible(false);
		dispose();
	}
	public void windowClosed(WindowEvent event) {}
	public void windowOpened(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	public void windowActivated(WindowEvent event) {}
	public void windowDeactivated(WindowEvent event) {}
}
