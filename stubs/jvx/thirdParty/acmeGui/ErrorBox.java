// Stand-in for the outside ACME GUI widgets (Acme.GuiUtils and message boxes, shipped with the
// original viewer library as jvx.thirdParty.acmeGui, not in this tree): plain AWT dialogs.
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

/** Modal error message with an OK button. */
public class ErrorBox extends MessageDialog {
	public ErrorBox(Frame frame, String message) {
		this(frame, "Error", message);
	}
	public ErrorBox(Frame frame, String title, String message) {
		super(frame, title, GuiUtils.errorIcon(frame), message, new String[] {"OK"}, true);
	}
}
