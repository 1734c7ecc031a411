/*
 * Builds a panel of application buttons from resource entries under "Apps". Each column named in
 * <name>Apps gets a title and a grid of app panels, and each app panel has an optional title, an
 * icon or text button and an optional description. Column buttons send their action code to the
 * supplied ActionInterface. Footer buttons send theirs to this panel, whose go rebuilds the
 * contents for another prefix or for "Main". Colors, HTML wrappers and the icon folder are read in
 * the constructor before initMenuApp, which depends on them.
 */
package Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Menu app panel.
 * @see MenuTool
 */
public class MenuAppPanel extends JPanel implements ActionInterface {
private ActionInterface ai;
private Primitives prims;
/**
 * bg fills the columns and buttons. div is the panel's own background and shows through the
 * one-pixel layout gaps as divider lines.
 */
private Color bg,div;
private String colPre,colPost;
private String appPre,appPost;
private String DescPre,DescPost;
private String folder;
private static final String htmlPre = "<html>";
private static final String htmlPost = "</html>";

public MenuAppPanel(ActionInterface ai,String name) {
	this.ai = ai;
	prims = new Primitives("Apps");
	setLayout(new BorderLayout(1,1));
	colPre = prims.getResourceString(name+"Pre",null);
	colPost = prims.getResourceString(name+"Post",null);
	appPre = prims.getResourceString("AppPre",null);
	appPost = prims.getResourceString("AppPost",null);
	DescPre = prims.getResourceString("DescPre",null);
	DescPost = prims.getResourceString("DescPost",null);
	folder = prims.getResourceString(name+"Folder","/resources/images/");
	// Color.decode reads "#RRGGBB" text; a value it cannot parse throws NumberFormatException.
	bg = Color.decode(prims.getResourceString(name+"Color","#FF00FF"));
	div = Color.decode(prims.getResourceString(name+"Div","#000000"));
	setBackground(div);
	initMenuApp(name);
	}
/**
 * Init menu app.
 * @param name String prefix of resource entries
 */
public void initMenuApp(String name) {
	String[] cols = prims.getResourceStringArray(name+"Apps",null);
	// With no column list the panel stays empty.
	if (cols == null) return;
	// One row with one cell per column and one-pixel gaps between them.
	JPanel colPanel = new JPanel(new GridLayout(1,cols.length,1,0));
	colPanel.setBackground(div);
	for (int i = 0; i < cols.length; i++) {
		JPanel temp = new JPanel(new BorderLayout(0,5));
		temp.setBackground(bg);
		temp.add(new JLabel(htmlPre+colPre+prims.getResourceString(cols[i]+"Title",cols[i])+colPost+htmlPost,SwingConstants.CENTER),BorderLayout.NORTH);
		String[] apps = prims.getResourceStringArray(cols[i]+"Apps",null);
		// A column without apps or actions is skipped entirely; its panel is never added.
		if (apps == null) continue;
		int[] acts = prims.getResourceIntArray(cols[i]+"Actions",null);
		if (acts == null) continue;
		// A mismatch is only printed, but acts[j] is read for every app, so Actions needs at least
		// as many entries as Apps.
		if (acts.length != apps.length) System.out.println(cols[i]+" Apps and Actions different lengths.");
		// Set panel
		JPanel buttons = new JPanel();
		// Layout holds rows then columns; without it, apps stack in one column with a row each.
		int[] lay = prims.getResourceIntArray(cols[i]+"Layout",null);
		if (lay == null) buttons.setLayout(new GridLayout(apps.length,1,0,0));
		else buttons.setLayout(new GridLayout(lay[0],lay[1],0,0));
		buttons.setBackground(bg);
		for (int j = 0; j < apps.length; j++) {
			JPanel ap = makeAppPanel(false,ai,acts[j],apps[j]);
			JPanel wrapApp = new JPanel(new BorderLayout(0,0));
			wrapApp.setBackground(bg);
			wrapApp.add(ap,"North");
			buttons.add(wrapApp);
			}
		// && binds tighter than ||, so this scrolls a default layout with more than four apps or a
		// configured layout with more than four rows.
		if ((apps.length > 4) && (lay == null) || (lay != null) && (lay[0] > 4)) {
			JScrollPane sp = new JScrollPane(buttons,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			sp.setBackground(bg);
			sp.setBorder(BorderFactory.createEmptyBorder());
			temp.add(sp,BorderLayout.CENTER);
			}
		else temp.add(buttons,BorderLayout.CENTER);
		colPanel.add(temp);
		}
	add(colPanel,BorderLayout.CENTER);
	String[] apps = prims.getResourceStringArray(name+"Footer",null);
	if (apps == null) return;
	int[] acts = prims.getResourceIntArray(name+"FooterActions",null);
	if (acts == null) return; 
	// Footer apps sit in one row with 10-pixel gaps and are wired to this panel, so their codes
	// reach go.
	JPanel buttons = new JPanel(new GridLayout(1,apps.length,10,1));
	buttons.setBackground(bg);
	for (int j = 0; j < apps.length; j++) {
		JPanel ap = makeAppPanel(true,this,acts[j],apps[j]);
		buttons.add(ap);
		}
	JPanel wrap = new JPanel(new BorderLayout(5,5));
	wrap.setBackground(bg);
	// Empty labels plus the 5-pixel layout gaps pad the footer on the left, right and bottom.
	wrap.add(new JLabel(""),BorderLayout.WEST);
	wrap.add(new JLabel(""),BorderLayout.EAST);
	wrap.add(new JLabel(""),BorderLayout.SOUTH);
	wrap.add(buttons,BorderLayout.CENTER);
	add(wrap,BorderLayout.SOUTH);
	}
/**
 * Make app panel.
 * @param footer if true put label on side
 * @param ai ActionInterface
 * @param act int action command to execute
 * @param name String of resource entry for app
 */
public JPanel makeAppPanel(boolean footer,ActionInterface ai,int act,String name) {
	JPanel ap = new JPanel(new BorderLayout(0,0));
	ap.setBackground(bg);
	JLabel label = null;
	String altName = MenuTool.deleteChar(name,' ',false);
	// Title and description are looked up under name first, then under altName from
	// MenuTool.deleteChar.
	String txt = prims.getResourceString(name+"Title",null);
	if (txt == null) txt = prims.getResourceString(altName+"Title",null);
	if (txt != null) {
		label = new JLabel(htmlPre+appPre+txt+appPost+htmlPost,(footer) ? SwingConstants.LEFT : SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);
		ap.add(label,(footer) ? BorderLayout.WEST : BorderLayout.NORTH);
		}
	// Icons are <name>_plain, _down and _over. A resource key can override each file name, which
	// defaults to the key plus ".png" in folder.
	ImageIcon ic = getIcon(ai,folder,name+"_plain");
	JButton bt = null;
	// An action of -1 gives a display-only entry: title and description, no button.
	if (act != -1) {
		if (ic != null) {
			bt = new JButton(ic);
			ic = getIcon(ai,folder,name+"_down");
			if (ic != null) bt.setPressedIcon(ic);
			ic = getIcon(ai,folder,name+"_over");
			if (ic != null) bt.setRolloverIcon(ic);
			else bt.setRolloverEnabled(true);
			}
		else bt = new JButton(name);
		bt.setBorder(new EmptyBorder(0,0,0,0));
		bt.setBorderPainted(false);
		bt.setIconTextGap(0);
		bt.setBackground(bg);
		bt.setAlignmentX((footer) ? 2.0F : CENTER_ALIGNMENT);
		bt.addActionListener(new Actions(ai,act,name));
		JPanel centerTemp = new JPanel(new FlowLayout((footer) ? FlowLayout.LEFT : FlowLayout.CENTER,0,0));
		centerTemp.add(bt);
		centerTemp.setBackground(bg);
		ap.add(centerTemp,BorderLayout.CENTER);
		}
	txt = prims.getResourceString(name+"Desc",null);
	if (txt == null) txt = prims.getResourceString(altName+"Desc",null);
	if (txt != null){
		// Non-footer descriptions are centered with a center tag; footer ones stay left-aligned.
		label = new JLabel(htmlPre+((footer) ? "" : "<center>")+DescPre+txt+DescPost+((footer) ? "" : "</center>")+htmlPost,(footer) ? SwingConstants.LEFT : SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.TOP);
		ap.add(label,BorderLayout.SOUTH);
		}
	return ap;
	}
/**
 * Get Icon.
 * @param target Component containing the icon
 * @param folder String folder for the icon
 * @param name the String filename for the icon
 * @return ImageIcon
 */
public final ImageIcon getIcon(ActionInterface target,String folder,String name) {
	if (name == null) return null;
	String fname = folder + prims.getResourceString(name,name + ".png");
	// Class.getResource resolves the path against the target's class; a missing file yields null,
	// so callers fall back to text buttons or skip alternate icons.
	URL url = target.getClass().getResource(fname);
	if (url == null) return null;
	return new ImageIcon(url);
	}
/**
 * Command to execute
 * @param act integer of command to execute
 * @param name String prefix of resource entries to show
 */
public void go(int act, String name) {
  // Code 1 rebuilds using name as the prefix and code 2 returns to "Main". removeAll and validate
  // clear the old components and lay out the new ones; other codes do nothing.
  switch (act) {
	case 1: case 2:
				removeAll();
				initMenuApp((act == 1) ? name : "Main");
				validate();
	}
  }

}
