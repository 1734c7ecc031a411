// Stand-in for the outside ACME GUI widgets (Acme.GuiUtils and message boxes, shipped with the
// original viewer library as jvx.thirdParty.acmeGui, not in this tree): plain AWT dialogs.
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

/** Modal question with Yes and No buttons. */
public class YesNoBox extends MessageDialog {
	public YesNoBox(Frame frame, String title, String message) {
		super(frame, title, GuiUtils.questionIcon(frame), message, new String[] {"Yes", "No"}, true);
	}
	/** 1 if Yes was pressed, 0 if No, -1 if the dialog was closed without answer. */
	public int getAnswer() {
		if (m_answer == 0)
			return 1;
		if (m_answer == 1)
			return 0;
		return -1;
	}
}
