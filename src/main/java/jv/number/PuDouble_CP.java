/*
 * Dialog that edits the bounds of a PuDouble and, in application mode, also drives an animation
 * that steps the number and exports one file per step. The OK button parses the text fields and
 * writes the bounds back to the number. The Run button toggles start and stop. start checks the
 * settings, sets the initial value and launches a thread on run, which loops over the steps: it
 * exports, advances the value and checks m_bStopped. Static fields keep the animation settings
 * from one dialog instance to the next. init with the bounds must be called once before the dialog
 * is shown.
 */
package jv.number;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsViewerIf;
import jv.objectGui.PsMultiLineLabel;
import jv.rsrc.PsJavaView;

/******************************************************************************/
final class PuDouble_CP extends PsDialog implements Runnable	{

	protected PuDouble m_number = null;
	/**
	 * Set by the bounds init so that a second call does not add the widgets again.
	 */
	protected boolean m_bInitialized = false;

	protected Checkbox m_cGif, m_cPpm, m_cJvx;
	/**
	 * These are static, so the chosen export formats carry over to every later dialog.
	 */
	protected static boolean m_bSaveGif = false,
								m_bSavePpm = true,
								m_bSaveJvx = false;
	protected TextField
		m_tMin, m_tMax, m_tLineIncr, m_tPageIncr, m_tAccuracy,
		m_tFile, m_tSteps, m_tInitialVal, m_tSliderIncr, m_tInitialStep,
		m_tCurrStep, m_tWidth, m_tHeight;

		// Save some variables for when dialog is restarted.
	private static double m_initVal; 
	/**
	 * Zero means not yet set, so the constructor takes the number's line increment instead.
	 */
	private static double m_sliderIncr= 0;
	private static int m_initStep = 1;
	private static int m_numSteps = 10;
	private static int m_width = 320;
	private static int m_height = 256;

		// Global variable to save the last used filename.
	private static String m_defName;
	
	protected Label m_lCurrFile;	
	protected Button m_bRun;
	/**
	 * m_bStopped asks the loop in run to end, while m_bIsRunning stays true until run returns;
	 * start needs both states to be idle.
	 */
	protected boolean m_bStopped = true;
	protected boolean m_bIsRunning = false;
	protected Thread m_thread;
	/**
	 * Holds the Run button's colour from before start turned it red, so stop can restore it.
	 */
	protected Color m_backCol=null;

	/**
	 * Only requests the end of a run: the loop checks the flag after a step finishes. run also
	 * calls this when it ends, to reset the buttons.
	 */
	public void stop()
	{ m_bStopped = true;
		m_bRun.setBackground(m_backCol);
		m_bRun.setLabel(PsConfig.getMessage(24329));
		m_bOk.setEnabled(true);
		m_bCancel.setEnabled(true);
	}

	public void reset()
	{ if (m_number!=null)
			m_number.init();
	}

	public PuDouble_CP(PuDouble number)
	{ super(PsConfig.getFrame(), number.getName(), true);
		m_number = number;
		m_initVal = m_number.getValue();
	// Only the first dialog copies the line increment; later dialogs keep the last slider
	// increment that was used.
	if (m_sliderIncr==0)
		m_sliderIncr = m_number.getLineIncr();
		m_defName = PsJavaView.getFullFileName(7);
		// Falls back to a file named geomAnim in the working directory when no file name was
		// stored under key 7.
		if (m_defName==null) {
			m_defName = PsJavaView.getDirectory(PsJavaView.FILE_WORKING)+"geomAnim";
		}
		setInsetSize(10);
		// Subclasses call init themselves, so the no-argument init runs only for this exact class.
		if (getClass() == PuDouble_CP.class)
			init();
	}

	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();		
		if (source == m_bOk)
		{ 
			try
			{ double minimum = (new Double(m_tMin.getText())).doubleValue();
				double maximum = (new Double(m_tMax.getText())).doubleValue();
				double lineIncr = (new Double(m_tLineIncr.getText())).doubleValue();
				double pageIncr = (new Double(m_tPageIncr.getText())).doubleValue();
				
				// Swaps reversed bounds, e.g. a minimum of 5 and a maximum of 1 become the range
				// 1..5.
				if (maximum< minimum)
				{ double interchange = minimum;
					minimum = maximum;
					maximum = interchange;
				}
				// Increments as large as the range are shrunk. For the range 0..10, a line
				// increment of 12 becomes 0.1 and a page increment of 10 becomes 1.
				if (lineIncr >= (maximum-minimum))
					lineIncr = (maximum-minimum)/100.0;
				if (pageIncr >= (maximum-minimum))
					pageIncr = (maximum-minimum)/10.0;
				m_number.m_shownAccuracy = (new Double(m_tAccuracy.getText())).doubleValue();
				m_number.setBounds(minimum, maximum, lineIncr, pageIncr);
				// The file field exists only in application mode, so the animation settings are
				// saved only then.
				if (m_tFile!=null) {
					m_defName = m_tFile.getText();
					m_initVal = (new Double(m_tInitialVal.getText())).doubleValue();
					m_sliderIncr = (new Double(m_tSliderIncr.getText())).doubleValue();
					m_initStep = Integer.parseInt(m_tInitialStep.getText());
					m_numSteps = Integer.parseInt(m_tSteps.getText());
					m_width = Integer.parseInt(m_tWidth.getText());
					m_height = Integer.parseInt(m_tHeight.getText());
					m_bSaveGif = m_cGif.getState();
					m_bSavePpm = m_cPpm.getState();
					m_bSaveJvx = m_cJvx.getState();
				}
				
			}
			catch (NumberFormatException ex)
			{ PsDebug.warning("error parsing number, ex = "+ex.toString());
				// Returning skips the superclass handler, so the dialog stays open after bad
				// input.
				return;
			}		
		}
		else if (source == m_bRun)
		{ if (m_bIsRunning) stop();
			else start();
			// The Run button is handled entirely here and is never passed on to the dialog's own
			// handler.
			return;
		}
		else if (m_tFile != null && (source == m_tFile || source == m_tInitialStep))
		{ m_lCurrFile.setText(m_tFile.getText()+"."+m_tInitialStep.getText()+".*");
		}
		super.actionPerformed(event);
	}		

	public void start() {
		if (m_bStopped && !m_bIsRunning) {
			// Without at least one format the loop would export nothing, so the run is refused.
			if (!m_cGif.getState() && !m_cPpm.getState() && !m_cJvx.getState()) {
				PsDebug.warning("no export format selected");
				return;
			}
			m_number.setValue(
				(new Double(m_tInitialVal.getText())).doubleValue());
			m_number.update(m_number);	
			// Blocks the calling thread for five seconds after the number is updated.
			try {Thread.sleep(5000);} catch (InterruptedException ie) {};	
			m_sliderIncr = (new Double(m_tSliderIncr.getText())).doubleValue();				
			m_initStep = Integer.parseInt(m_tInitialStep.getText());
			m_bStopped = false;
			// The colour is saved before the button turns red; stop puts it back.
			m_backCol = m_bRun.getBackground();
			m_bRun.setBackground(Color.red);
			m_bRun.setLabel(PsConfig.getMessage(24004));
			m_bOk.setEnabled(false);
			m_bCancel.setEnabled(false);		
			m_thread = new Thread(this, "JavaView Animator");
			m_thread.start();
		}
	}
	
	public void run()
	{ m_bIsRunning = true;
		// The base name is read once, so later edits to the field do not affect a running loop.
		String defFile = m_tFile.getText();
		try {
			m_initStep = Integer.parseInt(m_tInitialStep.getText());
			m_numSteps = Integer.parseInt(m_tSteps.getText());
			m_width = Integer.parseInt(m_tWidth.getText());
			m_height = Integer.parseInt(m_tHeight.getText());
		} catch (NumberFormatException ex) {
			PsDebug.warning("error parsing number, ex = "+ex.toString());
			m_bIsRunning = false;
			stop();
			return;
		}
		
		PsViewerIf viewer = PsConfig.getViewer();
		String sTmp, fileName = null;
		String currFileName=null;
		// The value starts from what start set from the initial-value field.
		double interVal = m_number.getValue();
		int currStep = m_initStep;
		for (int i=0; i<m_numSteps; i++) {
			sTmp = String.valueOf(currStep);
			// Pads the step number to four digits: 7 becomes 0007 and 42 becomes 0042. Numbers of
			// 1000 and above are left unchanged.
			if (currStep<10)
				sTmp = "000"+sTmp;
			else if (currStep<100)
				sTmp = "00"+sTmp;
			else if (currStep<1000)
				sTmp = "0"+sTmp;
			// Keeps the first step's padded number for the stored file name.
			if (currFileName==null) currFileName = sTmp; 
			// Each selected format writes defFile.NNNN plus its extension. The PPM and GIF exports
			// also pass the image size and wait one second first.
			if (m_cJvx.getState()) {
				fileName = defFile+"."+sTmp+".jvx";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fileName);
				viewer.export(47, fileName);
			}
			if (m_cPpm.getState()) {
				try {Thread.sleep(1000);} catch (InterruptedException ie) {};			
				fileName = defFile+"."+sTmp+".ppm";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fileName);
				viewer.export(63, 
					  fileName, m_width, m_height);
			}
			if (m_cGif.getState()) {
				try {Thread.sleep(1000);} catch (InterruptedException ie) {};			
				fileName = defFile+"."+sTmp+".gif";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fileName);
				viewer.export(59, 
					  fileName, m_width, m_height);
			}
			currStep ++;
			// The value grows by the slider increment each step. Starting at 0 with 0.1 and three
			// steps, files are exported at 0, 0.1 and 0.2, and the number ends at 0.3.
			interVal += m_sliderIncr;
			m_number.setValueFromPanel(interVal, m_number);
			m_number.update(m_number);	
			try {Thread.sleep(5000);} catch (InterruptedException ie) {};
			// The flag is checked only after a full step and its five-second pause, so a step that
			// has begun always completes.
			if (m_bStopped) break;
		}
		m_defName = defFile;
		// The stored name includes the first step, e.g. geomAnim.0001.
		if (currFileName!=null)
			defFile += "."+currFileName;
		PsJavaView.setFullFileName(7, defFile);

		// The next run continues the numbering: starting at step 1 with 10 steps leaves 11 here.
		m_initStep = currStep;
		m_tInitialStep.setText(String.valueOf(currStep));
		m_tInitialVal.setText(String.valueOf(m_number.getValue()));
		m_bIsRunning = false;
		stop();
	}	

	/**
	 * Builds the widgets from the given bounds and returns false if they were already built.
	 */
	public boolean init(double minimum, double maximum, 
		double lineIncr, double pageIncr, double accuracy)
	{	if (m_bInitialized)
			return false;

		int dialogHeight = 250;
		// Application mode needs the taller dialog for the animation section.
		if (PsConfig.isApplication())
			dialogHeight = 620;
		setSize(500, dialogHeight);	
		Component subTitle = new Label(PsConfig.getMessage(24126)+" "+m_number.getName());
		subTitle.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		add(subTitle);
		Container content = new Panel(new GridLayout(4,2));
		add(content);

		content.add(new Label(PsConfig.getMessage(24127), Label.LEFT));
		m_tMin = new TextField(String.valueOf(minimum));
		content.add(m_tMin);
		content.add(new Label(PsConfig.getMessage(24128), Label.LEFT));
		m_tMax = new TextField(String.valueOf(maximum));
		content.add(m_tMax);
		content.add(new Label(PsConfig.getMessage(24129), Label.LEFT));
		m_tLineIncr = new TextField(String.valueOf(lineIncr));
		content.add(m_tLineIncr);
		content.add(new Label(PsConfig.getMessage(24130), Label.LEFT));
		m_tPageIncr = new TextField(String.valueOf(pageIncr));
		content.add(m_tPageIncr);
		// The accuracy field is not shown in the panel.
		m_tAccuracy = new TextField(String.valueOf(accuracy));
		
		// The export controls, the animation fields and the Run button exist only in application
		// mode; elsewhere these fields stay null.
		if (PsConfig.isApplication()) {
			PsPanel sPanel = new PsPanel();
			sPanel.addLine(2);
			add(sPanel);
			String aMsg = PsConfig.getMessage(24362);
			PsMultiLineLabel msg = new PsMultiLineLabel(aMsg);
			add(msg);		
			content = new Panel(new GridLayout(10, 2));
			add(content);			
			Label subLabel = new Label(PsConfig.getMessage(24329));
			subLabel.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
			content.add(subLabel);
			Container containerX = new Panel(new GridLayout(1,3));
			m_cGif = new Checkbox("GIF",m_bSaveGif);
			containerX.add(m_cGif);
			m_cPpm = new Checkbox("PPM",m_bSavePpm);
			containerX.add(m_cPpm);
			m_cJvx = new Checkbox("JVX",m_bSaveJvx);
			containerX.add(m_cJvx);
			content.add(containerX);
			content.add(new Label(PsConfig.getMessage(24325), Label.LEFT));
			m_tFile = new TextField(m_defName);
			m_tFile.addActionListener(this);
			content.add(m_tFile);		
			content.add(new Label(PsConfig.getMessage(24363), Label.LEFT));
			m_tInitialVal = new TextField(String.valueOf(m_initVal));
			content.add(m_tInitialVal);	
			content.add(new Label(PsConfig.getMessage(24364), Label.LEFT));
			m_tSliderIncr = new TextField(String.valueOf(m_sliderIncr));
			content.add(m_tSliderIncr);		
			content.add(new Label(PsConfig.getMessage(24326), Label.LEFT));
			m_tInitialStep = new TextField(String.valueOf(m_initStep));
			m_tInitialStep.addActionListener(this);
			content.add(m_tInitialStep);		
			content.add(new Label(PsConfig.getMessage(24327), Label.LEFT));
			m_tSteps = new TextField(String.valueOf(m_numSteps));
			content.add(m_tSteps);
			content.add(new Label(PsConfig.getMessage(24328), Label.LEFT));
			m_tCurrStep = new TextField("-");
			content.add(m_tCurrStep);
			content.add(new Label(PsConfig.getMessage(24256), Label.LEFT));
			m_tWidth = new TextField(String.valueOf(m_width));
			content.add(m_tWidth);
			content.add(new Label(PsConfig.getMessage(24255), Label.LEFT));
			m_tHeight = new TextField(String.valueOf(m_height));
			content.add(m_tHeight);	
			m_bRun = new Button(PsConfig.getMessage(24329));
			m_bRun.addActionListener(this);
			content.add(m_bRun);
			m_lCurrFile = new Label(m_defName+"."+String.valueOf(m_initStep)+".*", Label.LEFT);
			content.add(m_lCurrFile);	
		}

		// Bottom buttons are added last, after which init is marked as done.
		add(getBottomButtons(5), "South");
		m_bInitialized = true;
		return true;
	}

}
