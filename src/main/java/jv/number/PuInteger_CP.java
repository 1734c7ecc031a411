/*
 * Modal dialog that edits a PuInteger's bounds and increments and, in application mode, animates
 * its value while exporting one set of numbered files per step through the viewer. Ok parses the
 * text fields and passes the bounds to setBounds; Run toggles between start, which applies the
 * initial value and launches a thread running run, and stop. The event side and the animation
 * thread share m_bStopped and m_bIsRunning, and static fields carry the animation settings from
 * one dialog to the next. The init overload with four ints must build the components before
 * actionPerformed or start reads them.
 */
package jv.number;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Frame;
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

/**
 * The <code>PuInteger_CP</code> class opens the <b>Configuration Panel</b>
 * for an <code>PuInteger</code> object.
 */
final class PuInteger_CP extends PsDialog implements Runnable {
	//////////////////////////////////////////////////////////////////////////
	/*				PROTECTED VARIABLES															*/
	//////////////////////////////////////////////////////////////////////////

	protected PuInteger m_number	= null;
	/**
	 * Guards the init overload so components are built once; a later call returns false.
	 */
	protected boolean	m_bInitialized	= false;
	/** Checkboxes for GIF, PPM and JVX export format. */
	protected Checkbox	m_cGif, m_cPpm, m_cJvx;
	/**
	 * Static, so every dialog shares these; Ok stores the checkbox states here and init seeds new
	 * checkboxes from them.
	 */
	protected static boolean	m_bSaveGif = false;
	protected static boolean	m_bSavePpm = true;
	protected static boolean	m_bSaveJvx = false;
	// TextFields for number specification.
	protected TextField m_tMin, m_tMax, m_tLineIncr, m_tPageIncr;
	/**
	 * Created only when PsConfig.isApplication() holds; otherwise they stay null, which is why
	 * actionPerformed tests m_tFile first.
	 */
	protected TextField m_tFile, m_tSteps, m_tInitialVal, m_tSliderIncr;
	protected TextField m_tInitialStep, m_tCurrStep, m_tWidth, m_tHeight;
	/** Static variables to be kept. */
	private static int		m_initVal, m_sliderIncr = 0;
	private static int		m_initStep = 1, m_numSteps = 10;
	private static int		m_width = 320, m_height = 256;
	private static String	m_defName;
	// Label to show current file name to be saved to.
	protected Label	m_lCurrFile;
	// Button to run or stop the animation
	protected Button	m_bRun;
	// Boolean for stopRequest
	protected boolean	m_bStopped = true;
	/**
	 * m_bStopped is the request flag that run checks after each step; m_bIsRunning is set by the
	 * animation thread itself for as long as run executes.
	 */
	protected boolean	m_bIsRunning = false;
	protected Thread    m_thread;
	/**
	 * Holds the Run button's colour while it is shown red, so stop can restore it.
	 */
	protected Color		m_backCol = null;

	/** Stop the animation. */
	public void stop() {
		// Only raises the flag; run finishes its current step, including the 5 s pause, before
		// leaving the loop.
		m_bStopped = true;
		m_bRun.setBackground(m_backCol);
		m_bRun.setLabel(PsConfig.getMessage(24329));
		m_bOk.setEnabled(true);
		m_bCancel.setEnabled(true);
	}

	/** Force reset of number. */
	public void reset() {
		if(m_number != null)
			m_number.init();
	}

	/**
	 * Constructor.
   */
	public PuInteger_CP(PuInteger number) {
		// A new Frame serves as owner; the title is the number's name and true makes the dialog
		// modal.
		super(new Frame(), number.getName(), true);
		m_number = number;
		m_initVal = m_number.getValue();
		// The int is compared with 0. after widening, so the slider increment is taken from the
		// line increment only while no value is kept yet.
		if (m_sliderIncr == 0.)
			m_sliderIncr = m_number.getLineIncr();
		m_defName = PsJavaView.getFullFileName(7);
		if (m_defName == null)
			m_defName = PsJavaView.getDirectory(PsJavaView.FILE_WORKING)+"geomAnim";
		// Set insets.
		setInsetSize(10);
		// Only an exact PuInteger_CP calls init here, leaving a subclass to call it when its own
		// constructor is done.
		if(getClass() == PuInteger_CP.class) init();
	}

	/**
	 * Action listener for buttons.
   */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		// Ok.
		if (o == m_bOk) {
			// Any unparsable field returns early, skipping super.actionPerformed; the bounds are
			// already applied if only an animation field fails.
			try {
				int min = Integer.parseInt(m_tMin.getText());
				int max = Integer.parseInt(m_tMax.getText());
				int li  = Integer.parseInt(m_tLineIncr.getText());
				int pi  = Integer.parseInt(m_tPageIncr.getText());
				// Swaps reversed input, so min 20 and max 5 become 5 and 20.
				if(max < min) {
					int t = min;
					min = max;
					max = t;
				}
				// With min 0, max 50 and li 50, li becomes max(0, 1) = 1; a pi of 60 becomes 50/10
				// = 5.
				if( li >= max - min )
					li = Math.max((int)((max - min)/100.), 1);
				if( pi >= max - min )
					pi = Math.max((int)((max - min)/10.), 1);
				m_number.setBounds(min, max, li, pi);

				// Get animation values.
				if(m_tFile != null) {
					// Stored in statics so the next dialog opens with these settings.
					m_defName = m_tFile.getText();
					m_initVal = Integer.parseInt(m_tInitialVal.getText());
					m_sliderIncr = Integer.parseInt(m_tSliderIncr.getText());
					m_initStep = Integer.parseInt(m_tInitialStep.getText());
					m_numSteps = Integer.parseInt(m_tSteps.getText());
					m_width = Integer.parseInt(m_tWidth.getText());
					m_height = Integer.parseInt(m_tHeight.getText());
					m_bSaveGif = m_cGif.getState();
					m_bSavePpm = m_cPpm.getState();
					m_bSaveJvx = m_cJvx.getState();
				}
			} catch(NumberFormatException ee) {
				PsDebug.warning("error parsing number, ex = "+ee.toString());
				return;
			}
		// Run or stop animation.
		} else if(o == m_bRun) {
			// Stop already running thread
			if (m_bIsRunning) {
				stop();
			} else {
				// Initialize to slider value/step.
				start();
			}
			// Returning here keeps Run clicks from reaching super.actionPerformed.
			return;

		// If file or startignStep to be changed.
		} else if(m_tFile != null && (o == m_tFile || o == m_tInitialStep)) {
			// Pressing Enter in the file or initial step field previews the names as base.step.*.
			m_lCurrFile.setText( m_tFile.getText()+"."+m_tInitialStep.getText()+".*" );
		}

		// Call super class.
		super.actionPerformed(e);
	}

	/**
	 * Start the animation process. If already running, nothing is done.
	 */
	public void start() {
		// A second start while running or not yet stopped does nothing.
		if (!m_bStopped || m_bIsRunning) return;
		// Export format specified?
		if (!m_cGif.getState() &&
			!m_cPpm.getState() &&
			!m_cJvx.getState() ) {
			PsDebug.warning("no export format selected");
			return;
		}
		// Apply animation start values.
		m_number.setValue(Integer.parseInt(m_tInitialVal.getText()));
		// setValue clamps into the bounds and may enlarge them; update then propagates the new
		// value.
		m_number.update(m_number);

		// Pauses 5 s on the caller's thread before the export thread starts.
		try { Thread.sleep(5000); } catch(InterruptedException ee) { }
		m_sliderIncr = Integer.parseInt(m_tSliderIncr.getText());
		m_initStep   = Integer.parseInt(m_tInitialStep.getText());

		// Mark as running.
		m_bStopped = false;
		// Saved so stop can restore the button's colour after it turns red.
		m_backCol = m_bRun.getBackground();
		m_bRun.setBackground(Color.red);
		m_bRun.setLabel(PsConfig.getMessage(24004));
		m_bOk.setEnabled(false);
		m_bCancel.setEnabled(false);
		// Start the thread.
		m_thread = new Thread(this, "JavaView Animator");
		m_thread.start();
	}

	/**
	 * Code of Thread to run the animation.
   */
	public void run() {
		// Cleared again on every exit path before stop is called.
		m_bIsRunning = true;
		String file = m_tFile.getText();
		try {
			// Fields are reread here; a parse failure resets the flags and UI and exports nothing.
			m_initStep = Integer.parseInt(m_tInitialStep.getText());
			m_numSteps = Integer.parseInt(m_tSteps.getText());
			m_width    = Integer.parseInt(m_tWidth.getText());
			m_height   = Integer.parseInt(m_tHeight.getText());
		} catch (NumberFormatException ex) {
			PsDebug.warning("error parsing number, ex = "+ex.toString());
			m_bIsRunning = false;
			stop();
			return;
		}

		// Export animation to files.
		PsViewerIf viewer = PsConfig.getViewer();
		// The per-frame increase is read from the slider increment field.
		int slideInc = m_sliderIncr;
		// Starts from the value start applied from the initial value field, clamped to the bounds.
		int slideVal = m_number.getValue();
		// File numbering starts at the initial step.
		int step = m_initStep;
		// lastStep is set only in the first pass, so it holds the first exported step.
		String stepString, lastStep = null;
		for (int i=0; i<m_numSteps; i++) {
			// Set new slider value.
			stepString = String.valueOf(step);
			// Zero-pads to four digits: 7 gives "0007", 42 gives "0042", 1234 stays as is.
			if (step<10) stepString = "000"+stepString;
			else if (step<100) stepString = "00"+stepString;
			else if (step<1000) stepString = "0"+stepString;
			if (lastStep==null) lastStep = stepString;
		
			// Each checked format writes base.step.ext; the image exports also take the width and
			// height fields.
			if (m_cJvx.getState()) {
				String fileMod = file+"."+stepString+".jvx";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fileMod);
				viewer.export(47, fileMod);
			}

			if (m_cPpm.getState()) {
				// One second pause before each image export.
				try { Thread.sleep(1000); } catch(InterruptedException ee) { }
				String fileMod = file+"."+stepString+".ppm";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fileMod);
				viewer.export(63, fileMod, m_width, m_height);
			}

			if (m_cGif.getState()) {
				try { Thread.sleep(1000); } catch(InterruptedException ee) { }
				String fileMod = file+"."+stepString+".gif";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fileMod);
				viewer.export(59, fileMod, m_width, m_height);
			}

			// Set new values.
			step++;
			// slideVal grows without limit while setValueFromPanel clamps: value 8, step 3, max 10
			// gives 11, stored as 10, and later steps stay at 10.
			slideVal += slideInc;
			m_number.setValueFromPanel(slideVal, m_number);
			m_number.update(m_number);
			
			// Sleep for a reaction.
			try { Thread.sleep(5000); } catch(InterruptedException ee) { }
			// The stop flag is checked only here, after the step's pause.
			if (m_bStopped) break;
		}
	
		// Save default arguments.
		m_defName = file;
		// Stores the base with the first step appended, for example geomAnim.0005.
		if(lastStep != null)
			file += "."+lastStep;
		PsJavaView.setFullFileName(7, file);
		// step is now one past the last exported step, so a later run continues the numbering from
		// the current value.
		m_initStep = step;
		m_tInitialStep.setText(String.valueOf(step));
		m_tInitialVal.setText(String.valueOf(m_number.getValue()));
		m_bIsRunning = false;
		stop();
	}

	/**
	 * Initialize the panel with the interface components.
   */
	public boolean init(int min, int max, int li, int pi) {
		// Returns false without changes if the components already exist.
		if (m_bInitialized) return false;

		// initialise frame
		int height = 250;
		// Application mode needs the taller window for the animation section.
		if (PsConfig.isApplication()) height = 620;
		setSize(500, height);

		Label l;

		l = new Label(PsConfig.getMessage(24126)+" "+m_number.getName());
		l.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		add (l);

		// Configuration panel
		Panel config1 = new Panel(new GridLayout(4,2));
		add (config1);

		// Minimum value
		config1.add(new Label(PsConfig.getMessage(24127), Label.LEFT));
		m_tMin = new TextField(String.valueOf(min));
		config1.add(m_tMin);

		// Maximum value
		config1.add(new Label(PsConfig.getMessage(24128), Label.LEFT));
		m_tMax = new TextField(String.valueOf(max));
		config1.add(m_tMax);

		// Line increment
		config1.add(new Label(PsConfig.getMessage(24129), Label.LEFT));
		m_tLineIncr = new TextField(String.valueOf(li));
		config1.add(m_tLineIncr);

		// Page increment
		config1.add(new Label(PsConfig.getMessage(24130), Label.LEFT));
		m_tPageIncr = new TextField(String.valueOf(pi));
		config1.add(m_tPageIncr);

		// The help text, export settings and Run button exist only in application mode.
		if (PsConfig.isApplication()) {
			PsPanel panel = new PsPanel();
			panel.addLine(2);
			add( panel);
			String text = PsConfig.getMessage(24362);
			PsMultiLineLabel help = new PsMultiLineLabel(text);
			add( help);
			Panel config3 = new Panel(new GridLayout(10, 2));
			add(config3);

			// Text label.
			l = new Label(PsConfig.getMessage(24329));
			l.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
			config3.add(l);
			Panel cbs = new Panel(new GridLayout(1, 3));
			// Checkbox states come from the statics, so the last confirmed choice reappears.
			m_cGif = new Checkbox("GIF", m_bSaveGif);
			cbs.add(m_cGif);
			m_cPpm = new Checkbox("PPM", m_bSavePpm);
			cbs.add(m_cPpm);
			m_cJvx = new Checkbox("JVX", m_bSaveJvx);
			cbs.add(m_cJvx);		
			config3.add(cbs);
		
			config3.add(new Label(PsConfig.getMessage(24325), Label.LEFT));
			m_tFile = new TextField(m_defName);
			// Listened to so Enter refreshes the preview label in actionPerformed.
			m_tFile.addActionListener(this);
			config3.add(m_tFile);

			config3.add(new Label(PsConfig.getMessage(24363), Label.LEFT));
			m_tInitialVal = new TextField(String.valueOf(m_initVal));
			config3.add(m_tInitialVal);

			config3.add(new Label(PsConfig.getMessage(24364), Label.LEFT));
			m_tSliderIncr = new TextField(String.valueOf(m_sliderIncr));
			config3.add(m_tSliderIncr);

			// Starting Step, Number Steps, current step, width, height.
			config3.add(new Label(PsConfig.getMessage(24326), Label.LEFT));
			m_tInitialStep = new TextField(String.valueOf(m_initStep));
			m_tInitialStep.addActionListener(this);
			config3.add(m_tInitialStep);

			config3.add(new Label(PsConfig.getMessage(24327), Label.LEFT));
			m_tSteps = new TextField(String.valueOf(m_numSteps));
			config3.add(m_tSteps);

			config3.add(new Label(PsConfig.getMessage(24328), Label.LEFT));
			// run writes the number of the step being exported here; "-" means no run yet.
			m_tCurrStep = new TextField("-");
			config3.add(m_tCurrStep);

			config3.add(new Label(PsConfig.getMessage(24256), Label.LEFT));
			m_tWidth = new TextField(String.valueOf(m_width));
			config3.add(m_tWidth);

			config3.add(new Label(PsConfig.getMessage(24255), Label.LEFT));
			m_tHeight = new TextField(String.valueOf(m_height));
			config3.add(m_tHeight);

			m_bRun = new Button(PsConfig.getMessage(24329));
			m_bRun.addActionListener(this);
			config3.add(m_bRun);

			// Uses the unpadded step, so the preview shows geomAnim.1.* while files are named with
			// four digits.
			m_lCurrFile = new Label(m_defName+"."+String.valueOf(m_initStep)+".*", Label.LEFT);
			config3.add(m_lCurrFile);
		}

		add(getBottomButtons(5), "South");

		m_bInitialized	= true;
		return true;
	}
}
