// Stand-in for the outside ACME GUI widgets (Acme.GuiUtils and message boxes, shipped with the
// original viewer library as jvx.thirdParty.acmeGui, not in this tree): plain AWT dialogs.
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

/** Modal notice with an OK button. */
public class NoticeBox extends MessageDialog {
	public NoticeBox(Frame frame, String message) {
		this(frame, "Notice", message);
	}
	public NoticeBox(Frame frame, String title, String message) {
		super(frame, title, GuiUtils.noticeIcon(frame), message, new String[] {"OK"}, true);
	}
}
