// Stand-in for the outside ACME GUI widgets (Acme.GuiUtils and message boxes, shipped with the
// original viewer library as jvx.thirdParty.acmeGui, not in this tree): plain AWT dialogs.
package jvx.thirdParty.acmeGui;

import java.awt.Frame;
import java.awt.Image;

/** Modal message with an icon and an OK button. */
public class OkDialog extends MessageDialog {
	public OkDialog(Frame frame, Image icon, String message) {
		super(frame, "", icon, message, new String[] {"OK"}, true);
	}
	public OkDialog(Frame frame, String title, String message) {
		super(frame, title, GuiUtils.noticeIcon(frame), message, new String[] {"OK"}, true);
	}
}
