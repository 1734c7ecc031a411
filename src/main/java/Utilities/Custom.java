/*
 * Hosts a tool panel in a frame whose title, menu bar and toolbars are all looked up through
 * Primitives resources keyed by a short name. go handles the commands that belong to the frame:
 * close, copy, help, links and printing. Every other command code goes to the tool when it
 * implements ActionInterface, which is how open, save and undo reach a panel such as Tess_2.
 * Closing the window leads to go(EXIT), which hides the frame and forwards EXIT to the tool.
 */
package Utilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import drarovik.PaDraroVik;

import pdp.PaPoly;

public class Custom extends JFrame implements ActionInterface {

	/**
	 * Command codes shared by Actions, the menus and the tools' go methods.
	 */
	public static final int RESTART = 0;

	public static final int OPEN = 1;

	public static final int SAVE = 2;

	public static final int COPY = 3;

	public static final int PRINT = 4;

	public static final int CLOSE = 5;

	public static final int EXIT = 6;

	public static final int HELP = 7;

	public static final int LINK = 8;

	public static final int HIDE = 9;

	public static final int UNDO = 10;

	public static final int DELETE = 11;

	public static final int CLEAR = 12;

	public static final int TRIANGLE = 13;

	public static final int QUAD = 14;

	public static final int SQUARE = 15;

	public static final int RECT = 16;

	public static final int PARALLELOGRAM = 17;

	public static final int HEXAGON = 18;

	public static final int DOTS = 19;

	public static final int ARCS = 20;

	public static final int POINT = 21;

	public static final int LINE = 22;

	public static final int DRAW = 23;

	public static final int REPEAT = 24;

	public static final int PATTERN = 25;

	public static final int MODIFY = 26;

	public static final int COPYPATTERN = 27;

	public static final int CLEARCOPIES = 28;

	public static final int ROTATE = 29;

	public static final int REFLECT = 30;

	public static final int STYLE = 31;

	public static final int SOUND = 33;

	public static final int ANIMATE = 34;

	public static final int IDEAL = 35;

	public static final int PRINTINSTR = 36;

	JPanel tool;

	String shortName;

	public Primitives primitives;

	public MenuTool menuTool;

	public ToolBar toolBar;

	public JMenuBar menuBar;

	public JPanel tools;

	public FileIO fileIO;

	public Custom(JPanel applet, String name) {
		super();
		this.addWindowListener(CPMP.windowWatcher);
		primitives = new Primitives("CustomTools");
		menuTool = new MenuTool(primitives);
		toolBar = new ToolBar(primitives);
		fileIO = new FileIO(primitives);
		// The name is used as the default, so a missing resource leaves shortName equal to name.
		shortName = primitives.getResourceString(name, name);
		tool = applet;
		if (tool instanceof PaDraroVik) {
			((PaDraroVik) tool).setMenuTool(this);
		} else if (tool instanceof PaPoly) {
			((PaPoly) tool).setMenuTool(menuTool);
		}
		// Each frame side is 90% of the screen, capped at 640. A 1920x1080 screen gives 1728 and
		// 972, so the frame is 640x640.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		if (tool != null) {
			setSize(Math.min(d.width * 9 / 10, 640), Math.min(d.height * 9 / 10,
					640));
		}
		setTitle(primitives.getResourceString(shortName + "Title", name));
		menuBar = menuTool.setUpMenu(this, shortName + "MenuBar");
		if (menuBar != null) {
			setJMenuBar(menuBar);
		}
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		// Each listed toolbar name gets "Bar" appended before it is looked up. Toolbars that
		// return null are left out.
		String toolbars[] = primitives.getResourceStringArray(shortName
				+ "ToolBarNames", null);
		JToolBar toolbar;
		if (toolbars != null && toolbars.length > 0) {
			tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
			for (int i = 0; i < toolbars.length; ++i) {
				toolbar = toolBar
						.getToolBar(this, toolbars[i] + "Bar", null);
				if (toolbar != null) {
					tools.add(toolbar);
				}
			}
			contentPane.add(tools, BorderLayout.NORTH);
		}
		if (tool != null) {
			// The tool's preferred size is 90% of the screen width and 50% of its height.
			tool.setPreferredSize(new Dimension(d.width * 9 / 10, d.height * 5 / 10));
			if (tool != null) {
				contentPane.add(tool, BorderLayout.CENTER);
			}
		}
		if (tool != null) {
			this.doLayout();
			this.validate();
		}
		setResizable(true);
		setVisible(true);
		addWindowListener(new WindowAdapter() { // Connect to a WindowListener
					public void windowClosed(WindowEvent e) {
						go(EXIT, null);
					}

					// Closing the window goes through windowClosed, so both events end in
					// go(EXIT).
					public void windowClosing(WindowEvent e) {
						windowClosed(e);
					}
				});
	}

	public Component getComponent() {
		return tool;
	}

	public void go(int act, String name) {
		switch (act) {
			case CLOSE:
			// The frame is hidden before the tool receives the close or exit code.
			case EXIT:
				setVisible(false);
				if (tool instanceof ActionInterface) {
					((ActionInterface) tool).go(act, name);
				}
				break;
			case COPY:
				PrintUtilities.copy(this, tool);
				break;
			case HELP:
				String altName = shortName;
				// A specific help file is used only when the name is not "help" and a
				// name+"HelpFile" resource exists. Otherwise the help shown is keyed by shortName.
				if (name != null
						&& !name.equalsIgnoreCase("help")
						&& primitives.getResourceString(name + "HelpFile",
								null) != null) {
					altName = name;
				}
				fileIO.help(altName);
				break;
			case LINK:
				// The name is looked up as a resource key, and the name itself is used when no
				// resource exists.
				FileIO.showURL(primitives.getResourceString(name, name));
				break;
			case PRINT: {
				PrintUtilities pUtil = new PrintUtilities(tool);
				pUtil.doPrint();
				break;
			}
			case HIDE:
			// Both codes are consumed here and never reach the tool.
			case PRINTINSTR:
				break;
			default:
				if (tool instanceof ActionInterface) {
					((ActionInterface) tool).go(act, name);
				}
				break;
		}
	}
}
