package Utilities;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
	ToolBar - Provide methods to set a variety of components with
	the same type of settings, which can be configured through
	Resources
*/
public class ToolBar {
	private Primitives primitives;
	
	public ToolBar(Primitives primitives) {
		this.primitives = primitives;
	}
	/**
		Returns a JToolBar with ToolBar named toolBarName.
		The property toolBarNameNames must be defined to be seq
		of space separated button name strings e.g. Browse Clean ...
		and the property toolBarNameActions defined to be seq of space
		separated integer- the corresponding action ids (view Actions.java)
		The property toolBarNameFolder is the dir where the image files are, default: /resources/images/
		as a resource property the get the tooltip string for Button xxx used: xxxTooltip
	*/
	public final JToolBar getToolBar(ActionInterface target, String toolBarName, String [] defaultButtonNames) {
		String [] toolBarButtonNames = primitives.getResourceStringArray(toolBarName+"Names", defaultButtonNames);
		if(toolBarButtonNames==null) return null;
		JToolBar toolbar = new JToolBar();
		int[] acts   = primitives.getResourceIntArray(toolBarName+"Actions",null);
		String toolBarFolder = primitives.getResourceString(toolBarName+"Folder","/resources/images/");

		JButton[] toolBarButton = new JButton[toolBarButtonNames.length];
		for(int i = 0; i < toolBarButtonNames.length; i++){
			if(toolBarButtonNames[i]==null) continue;
			String name = toolBarButtonNames[i];
			boolean act = true;
			// A leading '-' marks a button that is added but disabled.
			if (name.charAt(0)=='-'){
    				name = name.substring(1);
    				act = false;
    			}

			ImageIcon   imageicon = getIcon(target,toolBarFolder,name);
			// Without an Actions property the id is looked up by name; with it, acts must have at
			// least as many entries as names.
			toolBarButton[i] = toolbar.add(new Actions(target, (acts==null?primitives.lookup(name):acts[i]) , name, imageicon));
			toolBarButton[i].setToolTipText(primitives.getResourceString(name + "Tooltip",name));
			if(!act) toolBarButton[i].setEnabled(false);
		}
		return toolbar;
	}

	public final ImageIcon getIcon(ActionInterface target, String toolBarFolder, String name) {
		if(name == null) return null;
		String fname = toolBarFolder+primitives.getResourceString(name + "Image",name+".gif");
		URL url = target.getClass().getResource(fname);
		// A button is still created with a null icon when the image is missing.
		if (url==null) return null; // Graphic image not found for name : fname
		return new ImageIcon(url);
	}

	public final Image getImage(ActionInterface target, String name) {
		try {
			URL url = target.getClass().getResource(primitives.getResourceString(name,name+".gif"));
			ImageIcon   imageicon = new ImageIcon(url);
			return imageicon.getImage();
		} catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Leaves every toolbar unchanged.
	 */
	public static final void setEnabled(JToolBar t[], int k, boolean e) {
	}

	
	public static final void setEnabled(JToolBar t, int k, boolean e) {
		int i = 0;
		// Walks components until getComponentAtIndex returns null past the end; components that
		// are not Actions buttons are printed.
		while(i != -1) {
			Object c = t.getComponentAtIndex(i++);
			if(c == null) i = -1;
			else {
				if(c instanceof JButton && ((JButton)c).getAction() instanceof Actions) {
					Actions a = (Actions)((JButton)c).getAction();
					if(a.getKey()==k) ((JButton)c).setEnabled(e);
				}
				else System.out.println(c);
			}
		}
	}

}
