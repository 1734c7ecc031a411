// Stand-in for the outside ACME GUI widgets (Acme.GuiUtils and message boxes, shipped with the
// original viewer library as jvx.thirdParty.acmeGui, not in this tree): plain AWT dialogs.
package jvx.thirdParty.acmeGui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog with an optional icon, a message and a row of buttons. Pressing a button stores
 * its index as answer and closes the dialog.
 */
public class MessageDialog extends Dialog implements ActionListener {
	/** Index of the pressed button, -1 if the dialog was closed otherwise. */
	protected int		m_answer	= -1;
	protected Button[]	m_button;

	protected MessageDialog(Frame frame, String title, Image icon, String message, String[] buttons, boolean bModal) {
		super(frame == null ? new Frame() : frame, title == null ? "" : title, bModal);
		setLayout(new BorderLayout(8, 8));
		if (icon != null) {
			final Image img = icon;
			Canvas c = new Canvas() {
				public void paint(Graphics g) { g.drawImage(img, 4, 4, this); }
				public Dimension getPreferredSize() { return new Dimension(40, 40); }
			};
			add(c, BorderLayout.WEST);
		}
		String text = message == null ? "" : message;
		int rows = 1, cols = 10;
		String[] lines = text.split("\n");
		rows = Math.min(10, Math.max(1, lines.length));
		for (int i=0; i<lines.length; i++)
			cols = Math.max(cols, Math.min(60, lines[i].length()));
		TextArea area = new TextArea(text, rows, cols, TextArea.SCROLLBARS_NONE);
		area.setEditable(false);
		add(area, BorderLayout.CENTER);
		Panel p = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_button = new Button[buttons.length];
		for (int i=0; i<buttons.length; i++) {
			m_button[i] = new Button(buttons[i]);
			m_button[i].addActionListener(this);
			p.add(m_button[i]);
		}
		add(p, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { dispose(); }
		});
		pack();
		if (frame != null && frame.isShowing())
			setLocationRelativeTo(frame);
	}
	public void actionPerformed(ActionEvent event) {
		for (int i=0; i<m_button.length; i++)
			if (event.getSource() == m_button[i])
				m_answer = i;
		dispose();
	}
}
