/*
 * Hosts the cobweb iteration window. It compiles the command box expression into a function, a
 * NOW/NEXT rule or a recursive sequence, and hands it to a CobWeb graph. The graph's runCount is
 * the shared progress value: start sets it directly for step and show-all speeds, while slower
 * speeds start a thread whose run loop adds fractions to it and calls setMessage to describe each
 * stage. go dispatches menu and toolbar actions such as form, speed, play, pause and reset, and
 * passes graph and zoom actions to the CobWeb. The other methods rely on init having created the
 * graph, labels and split pane.
 */
package CAS;

import CASTools.CASTools_2;

import Utilities.ActionInterface;
import Utilities.MenuTool;
import Utilities.PrintUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import parser.CompilationException;
import parser.CompiledFunction;
import parser.GeneralParameter;

/**
 * Cobweb iteration data frame, including the
 * underlying controls, animation and menu handling.
 */
public class CobWebFrame extends CASFrame implements ActionInterface, ActionListener, Runnable {
    DefinedFunction function;
    CobWeb w;
    /**
     * Pieces for the three forms: FI/FA/FD give the default function f(x):=a*x+b, NN/NA/ND the
     * NOW/NEXT rule, and SI/SD the sequence u(n).
     */
    private static final String FI = "f(x)";
    private static final String FA = ":=";
    private static final String FD = "a*x+b";
    private static final String NN = "NEXT";
    private static final String NA = "=";
    private static final String ND = "a*NOW+b";
    private static final String SI = "u(n)";
    private static final String SD = "a*u(n-1)+b*n";
    private static final String SPACE = "   ";

    /**
     * The current left-hand side and assignment operator, which updateFunction joins to the
     * command box text; go actions 141–143 change them together with f_type.
     */
    protected String FS = FI;
    protected String AS = FA;
    /**
     * Form selector read by updateFunction: 0 is a function, 1 a NOW/NEXT rule, 2 a sequence
     * recurrence.
     */
    private int f_type = 0;

    private JLabel f_Label;
    private JLabel message;
    private static final String title = "Function Iteration";
    private Thread runner;
    private boolean running = false;
    /**
     * Ranges from STEP (0) to FASTEST (4); run handles speeds 1 to 3.
     */
    private int speed;
    private static final int STEP = 0;
    private static final int SLOW = 1;
    private static final int FASTEST = 4;
    /**
     * Construct the the simulation frame
     * @param provider The CAS 2 provider
     * @param courseNumber The initial course
     */
    public CobWebFrame(CASTools_2 provider, int courseNumber) {
        super(provider, courseNumber);
        setTitle(title);
        // Starts in show-all mode, so init does not reset runCount.
        speed = FASTEST;
        runner = null;
        running = false;
        setSize(new Dimension(650, 650));
    }
    public void init() {
        // Set up the menu and tool bar
        initCAS(this, "CobWebMenuBar", "GraphToolBar", false);
        setTitle(title);

        // Define the function or sequence
        try { // since creation should NEVER fail...
            parameters.reset();
            // Compiles the default source "f(x):=a*x+b"; the definition kept for display uses "="
            // instead of ":=".
            CompiledFunction cf = Parser.compileFunction(FS + FA + FD);
            cf.setUndefinedParameters(parameters.getElements());
            cf.setDefinition(FS + NA + FD);
            cf.setType(f_type);
            function = new DefinedFunction(this, null, cf);
        } catch (Exception e) {
            function = null;
        }
        // Create the graph, start controls and message
        w = new CobWeb(CAS_2.menuTool, course, function);
        if (speed != FASTEST) {w.runCount = 0;};
        // Links the function back to its graph before the first updateGraph draws it.
        function.graph = w;
        w.updateGraph();
        splitPanels = new JSplitPane(JSplitPane.VERTICAL_SPLIT, w, w.settings);
        // The settings panel starts hidden and the divider sits at 1.0, so the graph gets the
        // whole height until SETTINGS is toggled.
        w.settings.setVisible(false);
        splitPanels.setDividerSize(6);
        splitPanels.setContinuousLayout(true);
        splitPanels.setResizeWeight(0.5);
        splitPanels.setDividerLocation(1.0);
        contentPane.add(splitPanels, BorderLayout.CENTER);
        JToolBar wtb = CAS_2.toolBar.getToolBar(
                this, "CobWebToolBar", null);
        // Move the expression panel around to fit onto the toolbar
        JPanel temp = new JPanel(new FlowLayout(FlowLayout.LEFT));
        temp.add(toolBar);
        if (wtb != null) temp.add(wtb, BorderLayout.NORTH);
        leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(temp, BorderLayout.NORTH);
        f_Label = new JLabel(SPACE +FS+NA);
        leftPanel.add(f_Label, BorderLayout.WEST);
        commandBox.setText(FD);
        leftPanel.add(commandBox, BorderLayout.CENTER);
        leftPanel.add(w.initPanel, BorderLayout.EAST);
        contentPane.add(leftPanel, BorderLayout.NORTH);

        message = new JLabel("Press play, change the initial value or the sliders, or enter a new expression.",
                SwingConstants.CENTER);
        message.setForeground(Color.red);
        message.setFont(new Font(message.getFont().getName(), Font.PLAIN, 14));
        contentPane.add(message, BorderLayout.SOUTH);

        w.setSize(660, 640);
        setLocation(20,20);
        setSize(660, 640);
        validate();
        setVisible(true);
        show();
        // Pressing Enter and leaving the box both recompile the expression.
        commandBox.addActionListener(this);
        commandBox.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                updateFunction();
            }});
        w.recompute();
    }
    /**
     * Updates the function when the expression box fires
     * @param e The event
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == commandBox)
            updateFunction();
    }

    /**
     * Rebuilds the compiled rule from the command box for the current f_type and swaps it into the
     * shared DefinedFunction. It then rebuilds the split pane so the redrawn graph appears. A
     * CompilationException is only printed, and function.cf keeps the previous rule.
     */
    private void updateFunction() {
        try {
            parameters.reset();
            CompiledFunction cf;
            if (f_type == 0) {
                cf = Parser.compileFunction(FS + AS +commandBox.getText());
                cf.setUndefinedParameters(parameters.getElements());
                cf.setType(f_type);
            } else if (f_type == 1){
                // Form 1 compiles as a one-argument function of NOW, for example
                // NEXT(NOW):=a*NOW+b.
                cf = Parser.compileFunction(FS + "(NOW)" + ":=" +commandBox.getText());
                cf.setUndefinedParameters(parameters.getElements());
                cf.setType(f_type);
            } else if (f_type == 2) {
                // Form 2 wraps the recurrence in a base case, for example u(n):= if n <= 0 then
                // initial else a*u(n-1)+b*n, so any n at or below 0 yields initial; it is then
                // typed as form 0.
                cf = Parser.compileFunction(FS+
                        ":= if n <= 0 then initial else " +commandBox.getText());
                parameters.reset("initial");
                cf.setUndefinedParameters(parameters.getElements());
                cf.setType(0);
                cf.setUserCreated();
            } else {
                cf = null;
            } 
            cf.setDefinition(FS + NA +commandBox.getText());
            function.cf = cf;
            if (speed != FASTEST) {// Restart the web unless everything is shown at once
                // A completed web (MAX_RUN) stays complete; a partial run restarts from 0 so it
                // replays with the new rule.
                w.runCount = (w.runCount != CobWeb.MAX_RUN) ? 0 : w.runCount;}
            w.updateGraph();
            contentPane.remove(splitPanels);
            splitPanels = new JSplitPane(JSplitPane.VERTICAL_SPLIT, w, w.settings);
            splitPanels.setDividerSize(1);
            splitPanels.setContinuousLayout(true);
            splitPanels.setResizeWeight(0.5);
            // The divider is 0.5 when the SETTINGS menu item is on and 1.0 otherwise.
            splitPanels.setDividerLocation(CAS_2.menuTool.getState(CAS_2.SETTINGS) ? 
                    0.5 : 1.0);
            contentPane.add(splitPanels, BorderLayout.CENTER);
            validate();
        } catch (CompilationException e) {
            e.printStackTrace();
        }
    }
    /**
     * Start the iteration at the current speed
     */
    public void start() {
        if (speed == STEP) {
            // Single step
            w.runCount = Math.floor(w.runCount) + 1;
            w.repaint();
            setMessage();
        } else if (speed == FASTEST) {
            // Show everything at once
            w.runCount = CobWeb.MAX_RUN;
            w.repaint();
            setMessage();
        } else if (runner == null) {
            running = true;
            runner = new Thread(this);
            runner.start();
        }
    }
    /** 
     * Wait the specified ammount of time
     * @param t The time to wait in ms
     */    
    public void sleep(int t) {
        try {Thread.sleep(t);}
        catch (InterruptedException e) {};
    }
    /**
     * Pause running
     */
    public void pause() {
        // Clearing runner makes run's loop test fail on its next pass without interrupting the
        // thread; runCount is kept so play resumes from here.
        runner = null;
        running = false;
    }
    /**
     * Stop running
     */
    public void stop() {
        runner = null;
        running = false;
        message.setText(" ");
    }
    /**
     * Set the speed for show-all
     * @param i The speed 0=step ... FASTEST=no animation
     */
    public void setSpeed(int i) {
        speed = i;
    }
    /**
     * Animate the iteration
     */
    public void run() {
        // Loops only while this thread is still the registered runner, so pause, stop or a newer
        // thread ends it.
        while (running && runner == Thread.currentThread()) {
            setMessage();
            // The wait below uses integer division: (4-1)/2*100+200 = 300 ms at speed 1, 300 ms at
            // speed 2 and 200 ms at speed 3. Each pass then adds 0.1000001, 0.2000001 or 0.500001;
            // the extra millionths make ten steps of 0.1000001 exceed 1.0 rather than fall just
            // short, so floor in setMessage reaches whole stages.
            repaint();
            // Wait
            if (speed < FASTEST) sleep((FASTEST - speed)/2*100 + 200);
            // Continue
            if (running && runner == Thread.currentThread()) w.runCount += (speed==SLOW+2 ? 0.500001 : 
                (speed==SLOW+1 ? 0.2000001 :
                (speed==SLOW ? 0.1000001 :
                    1.0
                    )));
            // Stop
            if (w.runCount >= w.maxCount)
                stop();
        }
        // Clears runner only if no newer thread has replaced it.
        if (runner == Thread.currentThread()) runner = null;
    }
    /**
     * k is the whole stage and on means runCount is within 0.1 of it. In web mode even stages lie
     * on y = x and odd ones on the function, with two segments per iteration, so k = 3 reports
     * (3+1)/2 = 2 iterations. In time mode each stage reports k.
     */
    private void setMessage() {
            int k = (int) Math.floor(w.runCount);
            boolean on = Math.abs(w.runCount-k) < 0.1;
            boolean even = ((k & 1) == 0);
            if (w.runCount == 0) {
                if (w.time)
                    message.setText("Start with the initial value of "+w.start.getText());
                else message.setText("Start on the x-axis at the initial value of "+
                        w.start.getText() + ".");
                repaint();
                // Holds the start message before drawing goes on: 500 ms in time mode, otherwise
                // 1000*(4-speed) ms, for example 3000 ms at speed 1 and 0 ms in show-all mode.
                if (speed != STEP) {sleep(w.time ? 500 : 1000*(FASTEST - speed));};
            } else if ((w.runCount == CobWeb.MAX_RUN)||(w.runCount >= w.maxCount)) {
                message.setText(" ");
            } else  if (on || w.time) {
                if ((!w.time)&&even) {message.setText("The x and y values are the same here.");} else 
                    message.setText("After " + (w.time ? k : (k+1)/2) + 
                        (k > 1 ? " iterations" : " iteration") +
                        "...");
                repaint();
                if (speed != STEP && !w.time) {sleep(1000*(FASTEST - speed));};
            } else if (!w.time) {
                if (even) message.setText("Move vertically to the function (value of the expression).");
                else message.setText("Move horizontally to y = x.");
            }
    }
    
    /**
     * Joins every non-null entry of the graph's fp arrays with ", " and cuts off the trailing
     * separator. While an animation runs it returns at once, leaving the running message in place.
     */
    protected void showFixed() {
        if (running) return;
        String s = "";
        if (w.fp != null)
        for (int i = 0; i < w.fp.length; i++) {
            if (w.fp[i] != null)
            for (int j = 0; j < w.fp[i].length; j++) { 
                if (w.fp[i][j] != null)
                s = s + w.fp[i][j] + ", ";
            }
        }
        if (s.length() > 0) {
            message.setText("Fixed point(s) found at: " +
                s.substring(0,s.length()-2));
        } else
            message.setText("Fixed points could not be determined.");
    }
    /**
     * Process menu/tool/button actions
     * @param act action key
     * @param name command from CAS
     */
    public void go(int act, String name) { 
        switch (act) {
        case CAS_2.SAVE:
        case CAS_2.ZOOMBOX:
        case CAS_2.ZOOMIN:
        case CAS_2.ZOOMOUT:
        case CAS_2.ZOOMSQR:
        case CAS_2.ZOOMSTD:
        case CAS_2.ZOOMTRIG:
        case CAS_2.TITLE:
        case CAS_2.AXES:
        case CAS_2.GRID:
        case 109:
        case CAS_2.TOGGLE_SLIDERS:
        case CAS_2.SLIDERSNAPTO:
        case CAS_2.POLARGRID:
        case CAS_2.WEB:
        case CAS_2.SPLITTABLE:
            // Handled by the graph
            w.go(act, name);
            break;
        case CAS_2.PRINT: {
            PrintUtilities pUtil = new PrintUtilities(new Component[] {w});
            pUtil.doPrint();
            break;
        }
        case CAS_2.HELP:
            CAS_2.fileIO.help(course, MenuTool.deleteChar(title, ' '));
            break;
        case CAS_2.COPY:
            PrintUtilities.copy(this, w);
            break;
        case CAS_2.SETTINGS:
            w.settings.setVisible(CAS_2.menuTool.getState(CAS_2.SETTINGS));
            // Showing settings moves the divider to 0.7; hiding them returns it to 1.0.
            splitPanels.setDividerLocation(CAS_2.menuTool.getState(CAS_2.SETTINGS) ? 0.7 : 1.0);
            validate();
            break;
        case 139:
            w.repaint();
            break;
        // Flips menu state 12 and then falls through to case 12 with the new state.
        case 138:
            // Toggle the state, then act as the menu item itself
            CAS_2.menuTool.setState(12,
                    !CAS_2.menuTool.getState(12));
        case 12:
            w.go(12, null);
            w.recompute();
            break;
        case 136:
            // Toggle the state, then act as the menu item itself
            CAS_2.menuTool.setState(CAS_2.FIXEDPTS, !CAS_2.menuTool.getState(CAS_2.FIXEDPTS));
        case CAS_2.FIXEDPTS:
            if (CAS_2.menuTool.getState(CAS_2.FIXEDPTS)) {
                w.recompute();
                showFixed();
            } else {
                message.setText(" ");
            }
            repaint();
            break;
        case 127:
        case 128:
        case 129:
        case 130:
        case 131:
            // Actions 127–131 work as a radio group. speed = act - 127, so 127 is STEP, 128 SLOW
            // and 131 FASTEST.
            for (int i = 127; i < 132; i++) {
                CAS_2.menuTool.setState(i, false);
            }
            CAS_2.menuTool.setState(act, true);
            speed = act - 127;
            // Picking show-all stops a running animation. start then single-steps, shows the full
            // web or starts a thread, depending on the new speed.
            if (speed == FASTEST && running) stop();
            if (!running) start();
            break;
        case 132:
            // Play while a thread exists acts as pause.
            if (runner != null) {
                go(133, null);
                break;
            }
            if (w.runCount == CobWeb.MAX_RUN || w.runCount >= w.maxCount)
                w.runCount = 0;
            // From show-all, play switches to speed 128 (SLOW) from zero. go(128) already starts
            // the thread, so the start call below finds a runner and does nothing.
            if (speed == FASTEST) {w.runCount = 0;
                go(128, null);}
            start();
            break;
        case 133:
            if (running)
                message.setText("Paused.");
            pause();
            break;
        case 134:
            stop();
            w.runCount = 0;
            w.repaint();
            message.setText(" ");
            break;
        case 135:
            // Raises the speed by one level, capped at FASTEST, and reselects the matching speed
            // item, which stops or starts the run as in cases 127–131.
            if (speed < FASTEST) speed++;
            go(speed + 127, null);
            if (runner == null) start();
            break;
        case 137:
            CAS_2.menuTool.setState(CAS_2.WEB,
                    !CAS_2.menuTool.getState(CAS_2.WEB));
            w.go(CAS_2.WEB, null);
            break;
        case 69:
            go(141, null);
            // Keeps the text after the first '=', so "f(x)=x^2" gives "x^2"; with no '=', indexOf
            // returns -1 and the whole name is kept.
            commandBox.setText(name.substring(name.indexOf('=')+1));
            updateFunction();
            break;
        case 70:
            go(142, null);
            commandBox.setText(name.substring(name.indexOf('=')+1));
            updateFunction();
            break;
        case 141: // Function
            // Each form case checks its own menu item and clears the other two. Through action 138
            // it sets menu state 12 off for functions and on for both sequence forms, then reloads
            // the form's default expression and recompiles.
            if (CAS_2.menuTool.getState(12)) go(138, null);
            CAS_2.menuTool.setState(act, true);
            CAS_2.menuTool.setState(142, false);
            CAS_2.menuTool.setState(143, false);
            f_type = 0;
            w.form = CobWeb.FUNCTION;
            FS = FI;
            AS = FA;
            f_Label.setText(SPACE +FS+NA);
            commandBox.setText(FD);
            updateFunction();
            break;
        case 142: // Sequence
            if (!CAS_2.menuTool.getState(12)) go(138, null);
            CAS_2.menuTool.setState(141, false);
            CAS_2.menuTool.setState(act, true);
            CAS_2.menuTool.setState(143, false);
            f_type = 1;
            w.form = CobWeb.NOW_NEXT;
            FS = NN;
            AS = NA;
            f_Label.setText(SPACE +FS+NA);
            commandBox.setText(ND);
            updateFunction();
            break;
        case 143: // Sequence Recurrence
            if (!CAS_2.menuTool.getState(12)) go(138, null);
            CAS_2.menuTool.setState(141, false);
            CAS_2.menuTool.setState(142, false);
            CAS_2.menuTool.setState(act, true);
            f_type = 2;
            w.form = CobWeb.SEQUENCE;
            FS = SI;
            AS = FA;
            f_Label.setText(SPACE +FS+NA);
            commandBox.setText(SD);
            updateFunction();
            break;
        case 200:
        case 201:
        case 202:
        case 203:
        case 204:
        case 205:
        case 206:
        case 207:
            super.go(act, name);
            if (w != null) {
                // Sets act - 200 fraction digits, so 203 gives 3, then recomputes; w is null until
                // init has run.
                CobWeb.numberformat.setMaximumFractionDigits(act-200);
                w.recompute();
            }
            break;
        default:
            super.go(act, name);
            break;
        }
    }


}
