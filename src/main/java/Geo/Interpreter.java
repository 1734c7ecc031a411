/*
 * Runs a small command language for a geometry and turtle-graphics window, on its own thread, by
 * pulling command strings off a queue and executing them one by one. execute splits a command line
 * into a CList of tokens and calls executeSub repeatedly. Each executeSub call pops one token and
 * treats it as a bracketed group, a string literal, a user subroutine, an expression or a
 * primitive code from Geo_2.primitives, which a large switch dispatches. Shapes live in the table
 * sht, numeric variables in vc and subroutines in st. A dependent shape keeps the command that
 * built it, and recalc re-executes those commands to refresh its matrix. The pop helpers consume
 * arguments from the token list, and popMatrix can recurse into executeSub, so a nested command
 * eats its own arguments.
 */
package Geo;

import Utilities.MyNumber;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Other threads add work through queue() while run() takes commands from the head of the same
 * Vector. Drawing is passed to the GraphicsPanel tg, and dialogs, menus and settings go to the
 * GeoFrame gf.
 */
public class Interpreter extends Thread {

    /**
     * Maps an image name, as typed in the load-image command, to its SuperImage, so each image is
     * loaded only once. drawImages paints every entry, and reset empties the table.
     */
    public Hashtable images;
    public VarContext vc;               // the variable context.
    public SubTable st;			// The subroutine table.
    public ShapeTable sht;              // The shape table.
    public Expression e;                // The expression evaluator.

    public Vector queue = new Vector(); // The Queue of commands to execute.

    public boolean recalculate = false; // Set while dependent shapes are recalculated.
    public boolean running = true;      // The interpreter only runs when this is true.
    /**
     * Zero means no interruption. executeSub throws and clears the flag when it is HARD. The
     * condition loop stops while it is nonzero, recalc stops on SOFT, and run() discards a value
     * left over once the queue is empty.
     */
    private int GeoBreak = 0;              // Can be set to HARD or SOFT to interrupt commands.
    public static final int HARD = 1;
    public static final int SOFT = 2;
    /**
     * Subroutine names given to the editor buffers for the batch and dump commands.
     */
    public static final String r_BATCH = "_Batch_";
    public static final String r_DUMP = "_Dump_";

    /**
     * Only overwritten by non-null results, so it can outlive the command that produced it.
     * execute returns it, and one primitive hands it back as its own result.
     */
    public Object lastresult = null;    // The last result produced by the interpreter.
    /**
     * Quoted in the error message for a wrong number of points, so the user sees the whole line
     * that failed.
     */
    public String lastCommand = null;   // The last command string handed to execute.
    public Random rand;
    /**
     * Counts the points made by createPoint and is passed to alpha() to choose the next point
     * name; reset sets it back to zero.
     */
    public int ptn;	              // Used for temporary point naming.
    /**
     * Incremented to build unique temporary names: subroutine parameter proxies, drawn matrices
     * and lines made by performCommand. reset zeroes it.
     */
    public int rn;                      // Used for temporary names.
    GraphicsPanel tg;
    GeoFrame gf;
    boolean track;

    /**
     * The SubTable must exist before reset() runs, because reset calls st.reset(), and images must
     * exist because reset clears it. vc and sht are only created inside reset.
     */
    public Interpreter(GraphicsPanel t, GeoFrame controlPanel) {
        tg = t;
        gf = controlPanel;
        e = new Expression(this);
        st = new SubTable();
        images = new Hashtable();
        rand = new Random();
        reset();
    }

    /**
     * Commands are appended at the tail and run() executes them from the head, so they run in the
     * order they were queued.
     */
    public void queue(String command) {
        queue.addElement(command);
    }

    public void clearQueue() {
        queue.removeAllElements();
    }

    /**
     * The head command stays in the queue while it runs and is removed only afterwards, which lets
     * the generic error message read it back with firstElement(). Any exception is turned into a
     * message in the command window instead of ending the thread. The thread sleeps only when the
     * queue is empty, so queued commands run back to back.
     */
    public void run() {
        while (running) {
            if (!queue.isEmpty()) {
                try {
                    execute((String) queue.firstElement());
                } catch (GeoBreakException x) {
                    // Catch any GeoBreaks still floating about.
                    wrapString(x.getMessage());
                    // After an interruption the commands queued behind it are dropped as well, so
                    // a break stops a whole loaded script rather than just one line.
                    queue.removeAllElements();
                } catch (GeoException x) {
                    wrapString(x.getMessage());
                } catch (Exception e) {
                    wrapString("Error in " + ((String) queue.firstElement()) + ".  " + e.toString());
                }
                // Guard needed because the GeoBreak handler above may already have emptied the
                // queue.
                if (!queue.isEmpty()) {
                    queue.removeElementAt(0);
                }
            } else if (GeoBreak != 0) {
                GeoBreak = 0;
            }
            if (queue.isEmpty()) {
                try {
                    // Polls every 100 ms while idle.
                    sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * HARD is only checked at the start of executeSub, so the interruption takes effect at the
     * next command token, including tokens inside nested loops and subroutines, not in the middle
     * of a primitive.
     */
    public void Break() {
        // Normal ^C break.
        GeoBreak = HARD;
    }

    /**
     * SOFT is never thrown as an exception: it only ends the recalc pass and the condition loop,
     * both of which check the flag themselves. HARD also makes the next executeSub call throw.
     */
    public void Break(int severity) {
        GeoBreak = severity;
    }

    /**
     * Newline tokens are skipped. A ">" token makes the rest of that line a comment. Every other
     * token starts a command whose arguments executeSub consumes. The return value is lastresult,
     * not the local result, so a command that yields null returns whatever earlier command last
     * produced a value.
     */
    public Object execute(String command) throws GeoException {
        lastCommand=command;
        CList l = new CList(command);
        Object result = null;
        while (!l.empty()) {
            if (l.peek().equals("\n")) {
                l.pop();
            } else if (l.peek().equals(">")) {
                // Discards tokens up to, but not including, the newline; the next pass of the
                // outer loop pops the newline itself.
                while (!l.peek().equals("\n")) {
                    l.pop();
                }
            } else {
                // executeSub may call execute recursively for brackets, loops and subroutines, and
                // those nested calls update lastresult too.
                result = executeSub(l);
                if (result != null) {
                    lastresult = result;
                }
            }
        }
        return (lastresult);
    }

    /**
     * Set by the primitive that finds the first selected shape. replaceSelected writes this
     * shape's name in place of "[selected]" whenever a command is stored on a shape, so
     * recalculation later does not depend on what is selected at that time.
     */
    private Shape curSelected = null;
    /**
     * Bit flags that are ORed together into the rule argument of selectMatrix; for example
     * SET_SELECT | SHIFT_SELECT toggles the selection of every shape hit.
     */
    public static final int FIRST_MATCH = 1;
    public static final int LAST_MATCH = 2;
    public static final int SELECT_MATCH = 4;
    public static final int SET_SELECT = 8;
    public static final int SHIFT_SELECT = 16;
    public static final int TARGET = 32;

    /**
     * Consumes exactly one command and its arguments from l and returns a Double, String, Matrix,
     * Shape or null. Transformations return a new Shape named Geo_2.result and marked dependent;
     * the let and draw commands later rename and store such temporaries.
     */
    public Object executeSub(CList l) throws GeoException {
        Object result = null;

        // The flag is cleared before throwing, so one break produces exactly one exception.
        if (GeoBreak == HARD) {
            GeoBreak = 0;
            throw new GeoBreakException("interrupted");
        }

        String nextCommand = popString(l);
        // The brackets are stripped and the contents executed as a full command line, which may
        // hold several commands.
        if (nextCommand.startsWith("[")) // indicates a matrix
        {
            result = execute(nextCommand.substring(1, nextCommand.length() - 1));
        } else if (nextCommand.startsWith("\"") && nextCommand.length() > 0) // indicates a string literal
        {
            // Returns at once with the quotes removed, so a quoted token never reaches the
            // primitive lookup.
            return result = nextCommand.substring(1, nextCommand.length() - 1);
        } else {
            // lookup returns -1 for any word that is not a primitive; user subroutines and
            // expressions are handled in that case.
            int thisCommand = Geo_2.primitives.lookup(nextCommand);
            String cmdString;
            String cmd;
            Object target;
            Object p1;
            Object p2;
            Matrix mat;
            Matrix mat1;
            Shape sel;
            Color c;
            boolean toSet;
            switch (thisCommand) {
                // A user subroutine takes priority over evaluating the word as an expression.
                case -1://not a primitive?
                    CSub subroutine = st.findSub(nextCommand);
                    if (subroutine != null) {
                        cmdString = subroutine.getValue();
                        // Each parameter gets a fresh proxy name, Geo_2.result plus the next rn.
                        // The argument value is bound under the proxy, and the parameter names in
                        // the body are replaced by the proxies before the body runs. For example,
                        // with parameter side and body "fd side", the call "sq 20" with rn at 4
                        // stores 20.0 under Geo_2.result + "5" and executes "fd " followed by that
                        // name.
                        int param = subroutine.paramCount();
                        if (param > 0) {
                            String[] pms = new String[param];	// These are the parameter names.
                            String[] rs = new String[param];	// These are the proxy for the parameters

                            for (int i = 0; i < param; i++) {
                                pms[i] = subroutine.getParam(i);
                                rs[i] = Geo_2.result + (++rn);	// Give it a temp name.
                                // With fewer arguments than parameters, the later proxies are
                                // substituted into the body but never bound.
                                if (!l.empty()) {
                                    String s = popString(l);
                                    result = e.evaluate(s, vc, sht);
                                    // We assign the value of this param to the result
                                    if (result instanceof Double || result instanceof String) {
                                        double pd = 0.0;
                                        if (result instanceof Double) {
                                            pd = ((Double) result).doubleValue();
                                        } else {
                                            pd = Double.parseDouble((String) result);
                                        }
                                        vc.setValue(rs[i], pd);

                                    } else if (result instanceof Shape && ((Shape) result).name.startsWith(Geo_2.result)) {
                                        // We need to create a copy of the dependent matrix.
                                        Shape copied = ((Shape) result).copy();
                                        copied.dependent = true;
                                        // A temporary shape built from the argument text is stored
                                        // as a dependent copy with that text as its command, so
                                        // recalc can rebuild it; "[selected]" is fixed to the
                                        // current selection first.
                                        s = replaceSelected(s, curSelected);
                                        copied.command = s; // The new command is the old command without [Selected]
                                        sht.setValue(rs[i], copied);
                                    } else if (result instanceof Shape) {
                                        // A named shape is passed by name rather than copied, and
                                        // the unused counter value is given back.
                                        rs[i] = ((Shape) result).name;
                                        rn -= 1;
                                    } else if (result instanceof Matrix) {
                                        // A bare matrix is wrapped in a SHAPE stored under the
                                        // proxy name, with the argument text as its command.
                                        Shape copied = new Shape(Shape.SHAPE, rs[i], (Matrix) result);
                                        s = replaceSelected(s, curSelected);
                                        copied.command = s;
                                        sht.setValue(rs[i], copied);
                                    }
                                }
                            }

                            // Now lets replace each token of the command string with either a number
                            // or the dummy param Shape

                            String token;
                            String newCmdString = "";
                            // With returnDelims set to true the operators, brackets and whitespace
                            // come back as tokens, so concatenating the tokens rebuilds the body
                            // exactly. Only whole identifiers are matched: a parameter named side
                            // leaves side2 untouched.
                            StringTokenizer st = new StringTokenizer(cmdString, "+-*/^!=|[](){}<> \t\n\r\f", true);
                            while (st.hasMoreTokens()) {
                                token = st.nextToken();
                                // See if this token matches any of the param names
                                int i;
                                boolean found = false;
                                // break exits before the i++ step, so after a match i still
                                // indexes the matching parameter.
                                for (i = 0; i < param && !found; i++) {
                                    if (token.equals(pms[i])) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    // Replace with parameter of ith param
                                    newCmdString += rs[i];
                                } else {
                                    newCmdString += token;
                                }
                            }

                            // Here we call execute with the complete command string
                            // which is the main body of the subroutine.
                            result = execute(newCmdString);
                        } else {
                            // A subroutine without parameters runs its body text unchanged.
                            cmdString = subroutine.getValue();
                            result = execute(cmdString);
                        }
                    } else {
                        // A word that is neither a primitive nor a subroutine is evaluated as an
                        // expression.
                        result = e.evaluate(nextCommand, vc, sht);
                        if (result instanceof String) {
                            // Uh, oh.  the result is not the name of a matrix.
                            // It is probably just garbage, but it might be something 
                            // like a number out of range, so lets try to eval it.

                            try {
                                // A numeric String becomes a Double; any other String is reported
                                // and still returned as the result.
                                result = new Double((String) result);
                            } catch (Exception ex) {
                                wrapString("I don't know how to '" + (String) result + "'");
                            }
                        }
                    }
                    break;
                // Evaluates each token up to the end of the line and joins the values: strings as
                // is, numbers through Double.toString, and matrices and shapes through
                // toString(true). The newline is left for execute to pop.
                case 1: {
                    // Print the values of the rest of the line.
                    String outString = "";
                    while (!l.empty() && !l.peek().equals("\n")) {
                        result = e.evaluate(popString(l), vc, sht);
                        if (result instanceof String) {
                            outString += (String) result;
                        } else if (result instanceof Double) {
                            outString += ((Double) result).toString();
                        } else if (result != null) {
                            if (getMatrix(result) != null) {
                                outString += getMatrix(result).toString(true);
                            } else {
                                outString += "Unknown_result_type";
                            }
                        } else {
                            outString += "null";
                        }
                    }
                    // The output path depends on the type of the last item evaluated, not on the
                    // whole line.
                    if (!outString.equals("")) {
                        if (result instanceof String) {
                            gf.commandBox.outString(outString);
                        } else {
                            wrapString(outString);
                        }
                        gf.CommandWindow(true);
                    }
                    break;
                }
                // The argument is expected to be a bracketed group, whose brackets are stripped
                // before it is executed.
                case 2:
                    cmdString = popString(l);
                    result = execute(cmdString.substring(1, cmdString.length() - 1));
                    break;
                // The count is evaluated once and truncated, so 2.9 repeats twice and zero or a
                // negative count runs nothing. The body keeps its brackets; execute then meets a
                // single bracketed token and runs its contents.
                case 3: {
                    int count = popInt(l);
                    cmdString = popString(l);
                    for (int i = 0; i < count; i++) {
                        result = execute(cmdString);
                    }
                    break;
                }
                // Both the condition and the body are single tokens, usually bracketed.
                case 4: {
                    // Repeat the command while the condition is not zero.
                    String condString = popString(l);
                    cmdString = popString(l);
                    boolean cont = true;
                    // The condition is re-evaluated before every pass. The loop ends on zero,
                    // null, any result that is not a number, or a pending break of either kind.
                    while (cont && GeoBreak == 0) {
                        result = e.evaluate(condString, vc, sht);
                        if (result == null) {
                            cont = false;
                        } else if (result instanceof Double) {
                            cont = ((Double) result).doubleValue() != 0.0;
                        } else if (result instanceof String) {
                            cont = new Double((String) result).doubleValue() != 0.0;
                        } else {
                            cont = false;
                        }
                        if (cont) {
                            // A break raised inside the body ends only this loop. executeSub
                            // already cleared the flag before throwing, so the commands after the
                            // loop still run.
                            try {
                                result = execute(cmdString);
                            } catch (GeoBreakException x) {
                                cont = false;
                            }
                        }
                    }
                    break;
                }
                // The condition is truncated to an int, so 0.7 counts as false and runs the else
                // branch. Both branches must be present.
                case 5: {  //ifelse cond {command} else
                    int condition = popInt(l);
                    cmdString = popString(l);
                    String elseCmdString = popString(l);
                    if (condition == 0) {
                        result = execute(elseCmdString);
                    } else {
                        result = execute(cmdString);
                    }
                    break;
                }
                // Expects "let name = expression". A numeric value becomes a variable, and a
                // matrix or shape becomes or updates a named shape.
                case 6: {	// let variable expression
                    String var = popString(l);
                    cmd = popString(l);
                    // The first token of the expression is peeked before popMatrix consumes the
                    // expression; it is the text stored as the shape's command.
                    if (cmd.equals("=") && !l.empty()) {
                        cmd = l.peek();

                        // second argument can be a value or
                        // the name of a matrix or even an operation on matrices

                        target = popMatrix(l);
                        // 1 means the name is new, 2 means an existing shape is being redefined.
                        int verb;	// A flag to tell if it is time to create a new variable
                        if (target instanceof Double) {
                            vc.setValue(var, ((Double) target).doubleValue());
                            result = target;
                        } else if (target instanceof String) {
                            wrapString("String variables not yet implemented.");
                            result = target;
                        } else if ((target instanceof Matrix) || (target instanceof Shape)) {
                            Shape matrix = sht.findShape(var);
                            verb = ((matrix == null) ? (1) : (2));
                            // Clearing the old command makes the store step further down record
                            // the new expression for this existing shape.
                            if (matrix != null) {
                                // Then this is a redefinition.  Any command that we
                                // might find is probably obsolete by the fact we are
                                // giving this a completely new matrix.
                                matrix.command = null;
                            }
                            mat = getMatrix(target);
                            if (mat == null) {
                                wrapString("Error creating matrix " + var);
                                break;
                            }
                            // On the first definition the name is linked to its vertices when
                            // every vertex lies on an existing named point and the variable name
                            // ends with their names joined together. For vertices at points A, B
                            // and C, "let triABC = ..." links pts to A, B and C, while "let t =
                            // ..." does not.
                            if (verb == 1) {	// The first time the user typed "let".
                                sht.setValue(var, target);
                                // If all points of the shape are named points, remember them.
                                String name = "";
                                boolean naming = true;
                                Shape[] ptnames = null;
                                if (target instanceof Shape) {
                                    define(var);
                                    int n = ((Shape) target).matrix.npairs();
                                    ptnames = new Shape[n];
                                    for (int i = 0; i < n; i++) {
                                        Shape pt = sht.findPoint(((Shape) target).matrix.x(i),
                                                ((Shape) target).matrix.y(i));
                                        if (pt != null) {
                                            ptnames[i] = pt;
                                            name += pt.name;
                                        } else {
                                            naming = false;
                                        }
                                    }
                                } else {
                                    naming = false;
                                }
                                // target may be a bare Matrix, so the Shape actually stored in the
                                // table is fetched again by name.
                                matrix = sht.findShape(var);// Find the shape we just created.
                                if (naming && var.endsWith(name)) {
                                    matrix.pts = ptnames;
                                }
                                // New shapes start hidden, taking their label and coordinate
                                // display from the current defaults; draw makes them visible.
                                matrix.visible = false;
                                // We ask our enclosing parent what rules should apply
                                // to the appearence of the newly created shape.
                                matrix.label = showLabel();
                                matrix.coord = showCoord();
                            } else {			// Second, third, etc. time the user typed "let", so 
                                // update existing shape
                                matrix.setValue(target);
                            }
                            // Fires for a new shape and for a redefinition whose command was
                            // cleared above, recording the expression so recalc can rebuild the
                            // shape.
                            if (matrix.command == null) {
                                cmd = replaceSelected(cmd, curSelected);
                                matrix.command = cmd;
                            }
                            matrix.update();
                            result = matrix;
                        } else {
                            wrapString("Syntax error: Can't assign variable " + var + " the value " + target);
                            result = target;
                        }
                    } else {
                        wrapString("Syntax error: let variable = expression");
                    }
                    break;
                }
                // Opens the editor on the named subroutine and creates an empty one first if the
                // name is unknown; primitive names are refused.
                case 7:
                    cmd = popString(l);
                    if (cmd.length() > 0) {
                        if (Geo_2.primitives.lookup(cmd) == -1) {
                            // Do not allow redefinition of primitives.
                            CSub sub = st.findSub(cmd);
                            if (sub == null) {
                                sub = new CSub(cmd, "");
                                st.setObject(sub);
                            }
                            edit(sub);
                        } else {
                            wrapString("Error: Can't redefine primitives");
                        }
                    } else {
                        wrapString("('to' must be followed by a name)");		 
                    }
                    break;
                // ****************** Picture stuff *******************   
                case 8:
                    // Each turtle primitive returns the turtle's position, which becomes
                    // lastresult.
                    forward(popDouble(l));
                    result = turtle().position();
                    break;
                case 9:
                    backward(popDouble(l));
                    result = turtle().position();
                    break;
                case 10:
                    turnRight(popDouble(l));
                    result = turtle().position();
                    break;
                case 11:
                    turnLeft(popDouble(l));
                    result = turtle().position();
                    break;
                case 12:
                    penUp();
                    result = turtle().position();
                    break;
                case 13:
                    penDown();
                    result = turtle().position();
                    break;
                case 14:
                    showTurtle();
                    result = turtle().position();
                    break;
                case 15:
                    hideTurtle();
                    result = turtle().position();
                    break;
                case 16:
                    clearScreen();
                    result = turtle().position();
                    break;
                case 17:
                    // Turning repainting off with the next primitive lets a long script draw
                    // without updates; turning it back on repaints once.
                    setRepaint(true);
                    paint();
                    break;
                case 18:
                    setRepaint(false);
                    break;
                case 19:				// recalculate all dependent stuff.
                    recalc();
                    break;
                case 20:
                    home();
                    result = turtle().position();
                    break;
                case 21:
                    // Java evaluates the arguments left to right, so the three tokens give red,
                    // green and blue in order. A component outside 0 to 255 makes the Color
                    // constructor throw IllegalArgumentException.
                    c = new Color(popInt(l), popInt(l), popInt(l));
                    setColor(c);
                    break;
                case 22:
                    Color c1 = new Color(popInt(l), popInt(l), popInt(l));
                    setBackColor(c1);
                    break;
                case 23:
                    drawString((String) e.evaluate(popString(l), vc, sht));
                    break;
                case 24:
                    try {
                        // Pauses this interpreter thread for the given number of milliseconds;
                        // queued commands wait meanwhile.
                        sleep(popInt(l));
                    } catch (InterruptedException x) {
                    }
                    break;
                case 25:
                    // Consumes one token and ignores it.
                    popString(l);
                    break;
                case 26: {
                    // Opens the editor on a fresh, empty buffer named r_BATCH.
                    CSub batch = new CSub(r_BATCH, "");
                    edit(batch);
                    break;
                }
                // Opens the editor on a buffer prefilled with the dump() script of the current
                // state.
                case 27: {
                    CSub dump = new CSub(r_DUMP, "");
                    dump.setValue(dump());
                    edit(dump);
                    break;
                }
                // Does nothing and consumes no arguments.
                case 28:
                    break;
                case 29:
                    if (l.empty()) {
                        getHelp("");
                    } else {
                        getHelp(popString(l));
                    }
                    break;
                // The first three codes also act as menu switches: with no argument they toggle
                // the menu state, and with the on/off words (105 on, 106 off) they set it. The
                // other three always take a shape.
                case 30:
                case 64:
                case 70:
                case 63:
                case 97:
                case 104: {
                    boolean menuState = thisCommand == 30 || thisCommand == 64 || thisCommand == 70;
                    if (menuState && l.empty()) {
                        gf.menuTool.toggleState(thisCommand);
                        result = null;
                    } else {
                        // For the shape-only codes onOff is -1, so a shape is always popped.
                        int onOff = menuState ? Geo_2.primitives.lookup(l.peek()) : -1;
                        if (onOff == 105 || onOff == 106) {
                            popString(l);
                            gf.menuTool.setState(thisCommand, onOff == 105);
                            result = null;
                        } else {
                            target = popMatrix(l);
                            if (target != null && (target instanceof Shape)) {
                                // 63 toggles visibility, 70 toggles coordinates, 104 hides, 97
                                // selects, and the remaining codes set or toggle the label.
                                if (thisCommand == 63) {
                                    ((Shape) target).visible = !((Shape) target).visible;
                                } else if (thisCommand == 70) {
                                    ((Shape) target).coord = !((Shape) target).coord;
                                } else if (thisCommand == 104) {
                                    ((Shape) target).visible = false;
                                } else if (thisCommand == 97) {
                                    ((Shape) target).selected = true;
                                } else {
                                    // An optional label text follows. Quotes are stripped and the
                                    // label is switched on; with no text the existing label is
                                    // only toggled.
                                    if (!l.empty() && !l.peek().equals("\n")) {
                                        cmdString = popString(l);
                                        if (cmdString.charAt(0) == '\"') {
                                            cmdString = cmdString.substring(1, cmdString.length() - 1);
                                        }
                                        ((Shape) target).showName = cmdString;
                                        ((Shape) target).label = true;
                                    } else {
                                        // If there is no name to place, then we just
                                        // show or hide the currently established name
                                        ((Shape) target).label = !((Shape) target).label;
                                    }
                                }
                                result = target;
                                // Force Geo to repaint the matrix
                                ((Shape) target).update();
                                paint();
                            }
                        }
                    }
                    break;
                }
                // The command word itself is passed to the frame, and no argument tokens are
                // consumed here.
                case 31:
                case 94:
                case 95:
                case 99:
                case 102:
                case 103:
                    gf.go(thisCommand, nextCommand);
                    break;
                // *************** Math stuff *****************//
                case 32: {
                    // Takes a label, an expression token and an object, and hands them to
                    // Calculation.newCalc. The label loses its quotes if it is quoted.
                    String label = popString(l);
                    if (label.charAt(0) == '"') {
                        label = label.substring(1, label.length() - 1);
                    }
                    String expr = popString(l);
                    mat = getMatrix(popMatrix(l));
                    Calculation.newCalc(gf, expr, label, mat);
                    break;
                }
                // A Shape uses its own area(); a plain matrix uses Matrix.area().
                case 33:
                    target = popMatrix(l);		// May be the name of a primitive
                    mat = getMatrix(target);
                    if (target instanceof Shape) {
                        result = new Double(((Shape) target).area());
                    } else {
                        result = new Double(mat.area());
                    }
                    break;
                case 34:
                    target = popMatrix(l);
                    mat = getMatrix(target);
                    if (target instanceof Shape) {
                        result = new Double(((Shape) target).perimeter());
                    } else {
                        result = new Double(mat.perimeter());
                    }
                    break;
                // Augments the first matrix with each following item. Every remaining token is
                // consumed as a further matrix, not just the ones on the current line.
                case 35:
                    mat = getMatrix(popMatrix(l));
                    while (!l.empty()) {
                        result = getMatrix(popMatrix(l));
                        mat.augment(result);
                    }
                    result = mat;
                    break;
                // A source Shape passes its type and colors to the reflected copy; a plain matrix
                // becomes a SHAPE. Either way the result is a dependent temporary named
                // Geo_2.result.
                case 36: {
                    target = popMatrix(l);		// May be the name of a primitive
                    mat1 = getMatrix(target);
                    Matrix line = getMatrix(popMatrix(l));
                    if (target instanceof Shape) {
                        sel = new Shape(((Shape) target).type, Geo_2.result,
                                mat1.reflect(line), ((Shape) target).color,
                                ((Shape) target).fillColor);
                    } else {
                        sel = new Shape(Shape.SHAPE, Geo_2.result, mat1.reflect(line));
                    }
                    sel.dependent = true;
                    result = sel;
                    break;
                }
                case 37: {
                    target = popMatrix(l);
                    mat1 = getMatrix(target);
                    Matrix vector = getMatrix(popMatrix(l));
                    if (target instanceof Shape) {
                        sel = new Shape(((Shape) target).type, Geo_2.result,
                                mat1.translate(vector), ((Shape) target).color,
                                ((Shape) target).fillColor);
                    } else {
                        sel = new Shape(Shape.SHAPE, Geo_2.result, mat1.translate(vector));
                    }
                    sel.dependent = true;
                    result = sel;
                    break;
                }
                // Same pattern as reflect, with the second argument as the angle of rotation.
                case 38: {
                    target = popMatrix(l);		// May be the name of a primitive
                    mat1 = getMatrix(target);
                    if (mat1 == null) {
                        wrapString("Error: First object after ROTATE comand was not a matrix.");
                        break;
                    }

                    Object dOrS = popMatrix(l);

                    double angle = 0.0;
                    // A number is read as degrees and converted to radians, so 90 becomes about
                    // 1.5708. A Shape argument is passed to rotate unchanged.
                    if (dOrS instanceof Double) {
                        angle = MyNumber.toRadians(((Double) dOrS).doubleValue());
                        mat1 = mat1.rotate(angle);
                    } else if (dOrS instanceof Shape) {
                        mat1 = mat1.rotate((Shape) dOrS);
                    } else {
                        wrapString("Error second object is not an angle.");
                        break;
                    }
                    if (target instanceof Shape) {
                        result = new Shape(((Shape) target).type, Geo_2.result, mat1,
                                ((Shape) target).color, ((Shape) target).fillColor);
                    } else {
                        result = new Shape(Shape.SHAPE, Geo_2.result, mat1);
                    }
                    ((Shape) result).dependent = true;
                    break;
                }
                // Side lengths between successive points, including the closing side when the
                // object is closed. For a straight object the single length is returned as a
                // Double instead of a 1-column matrix.
                case 39:
                    target = popMatrix(l);
                    mat1 = getMatrix(target);
                    if (target instanceof Shape) {
                        result = mat1.distances(((Shape) target).isClosed());
                    } else {
                        result = mat1.distances(mat1.isClosed());
                    }
                    // The same reduction to a Double is used for slopes below.
                    if (Shape.isStraight(target)) {
                        result = new Double(((Matrix) result).entry(0, 0));
                    }
                    break;
                case 40:
                    target = popMatrix(l);
                    mat1 = getMatrix(target);
                    if (target instanceof Shape) {
                        result = mat1.slopes(((Shape) target).isClosed());
                    } else {
                        result = mat1.slopes(mat1.isClosed());
                    }
                    if (Shape.isStraight(target)) {
                        result = new Double(((Matrix) result).entry(0, 0));
                    }
                    break;
                // A number sets the grid size and turns the grid on. With on or off the grid is
                // toggled only if its state differs, so "grid on" while the grid is already on
                // does nothing. With no argument grid(0) toggles it.
                case 41: {
                    int gridSize = 0;
                    if (!l.empty()) {
                        int onOff = Geo_2.primitives.lookup(l.peek());
                        if (onOff != 105 && onOff != 106) {
                            gridSize = popInt(l);
                        } else {
                            popString(l);
                            if (gf.gridOn == (onOff == 105)) {
                                // Already in the requested state.
                                break;
                            }
                        }
                    }
                    grid(gridSize);
                    break;
                }
                // With on or off, axes() runs only if the state must change; otherwise it toggles
                // the axes.
                case 42: {
                    if (!l.empty()) {
                        int onOff = Geo_2.primitives.lookup(l.peek());
                        if (onOff == 105 || onOff == 106) {
                            popString(l);
                            if (gf.axesOn == (onOff == 105)) {
                                // Already in the requested state.
                                break;
                            }
                        }
                    }
                    axes();
                    break;
                }
                // Shows a prompt, strips the quotes from it, and stores the answer in the optional
                // variable. When that variable exists, its current value is offered as the default
                // answer.
                case 43: {
                    String prompt = popString(l);
                    String varName = null;
                    String def = " ";
                    if (!l.empty()) {
                        varName = popString(l);
                        CVar cv = vc.findVar(varName);
                        if (cv != null) {
                            def = Double.toString(cv.getValue());
                        }
                    }
                    String inString = input(prompt.substring(1, prompt.length() - 1), def);
                    // A cancelled or invalid answer sets a HARD break, so the next command token
                    // throws and run() drops the rest of the queue.
                    if (!inputIsValid()) {
                        Break();
                        break;
                    }
                    // An answer that cannot be evaluated leaves the variable unchanged; without a
                    // variable name the raw text becomes the result.
                    if (varName != null) {
                        try {
                            result = e.evaluate(inString, vc, sht);
                            if (result instanceof Double) {
                                vc.setValue(varName, ((Double) result).doubleValue());
                            } else if (result instanceof String) {
                                vc.setValue(varName, new Double((String) result).doubleValue());
                            } else if (result instanceof Matrix) {
                                sht.setValue(varName, result);
                            }
                        } catch (Exception ex) {
                            // An unusable answer leaves the variable as it was.
                        }
                    } else {
                        result = inString;
                    }
                    break;
                }
                // The scale factor is read through executeSub, so it can be a number, an
                // expression or another command. A null factor gives no result.
                case 44:
                    target = popMatrix(l);		// May be the name of a primitive
                    mat1 = getMatrix(target);

                    result = executeSub(l);
                    if (result != null) {
                        if (target instanceof Shape) {
                            result = new Shape(((Shape) target).type, Geo_2.result, mat1.scale(result), ((Shape) target).color, ((Shape) target).fillColor);
                        } else {
                            result = new Shape(Shape.SHAPE, Geo_2.result, mat1.scale(result));
                        }
                        ((Shape) result).dependent = true;
                    }
                    break;
                // Only 2 x 2 matrices are accepted; one code returns the inverse and the other
                // prints and returns the determinant.
                case 45:
                case 47:
                    mat1 = getMatrix(popMatrix(l));
                    if (mat1.rows != 2 || mat1.cols != 2) {
                        wrapString("Matrix " + mat1.toString(true) + " is not a 2 x 2 matrix.");
                        break;
                    } else if (thisCommand == 45) {
                        result = mat1.inverse();
                    } else {
                        result = new Double(mat1.det());
                        wrapString("The determinant of " + mat1.toString(true) + " is " + result + ".");
                    }
                    break;
                // The dimension is truncated to an int; the off-diagonal entries are whatever a
                // new Matrix holds.
                case 46: {
                    // Identity matrix of the given dimension.
                    int dim = popInt(l);
                    mat1 = new Matrix(dim, dim);
                    for (int i = 0; i < dim; i++) {
                        mat1.set(i, i, 1.0);
                    }
                    result = mat1;
                    break;
                }
                case 48:
                    target = popMatrix(l);
                    mat1 = getMatrix(target);
                    // The closing angle is left out for ANGLE shapes even when their matrix is
                    // closed.
                    if (target instanceof Shape) {
                        result = ((Shape) target).angles(((Shape) target).isClosed() && ((Shape) target).type != Shape.ANGLE);
                    } else {
                        result = mat1.angles(mat1.isClosed());
                    }
                    break;
                // Converts an object into a subroutine of forward and right-turn steps and stores
                // it as "logo" plus the name.
                case 49: {
                    // Build a turtle program that draws the given shape.
                    String matrixName = popString(l);
                    Shape m = sht.findShape(matrixName);
                    Matrix dist;
                    Matrix angl;
                    // When the token is not a shape name it is pushed back and read as an
                    // expression or command, and the subroutine is then named "logomatrix".
                    if (m == null) {
                        pushString(l, matrixName);
                        target = popMatrix(l);
                        mat1 = getMatrix(target);
                        matrixName = "matrix";
                        dist = mat1.distances(mat1.isClosed());
                        if (target instanceof Shape) {
                            angl = ((Shape) target).angles(((Shape) target).isClosed());
                        } else {
                            angl = mat1.angles(mat1.isClosed());
                        }
                    } else {
                        mat = m.getValue();
                        dist = mat.distances(m.isClosed());
                        angl = m.angles(m.isClosed());
                    }
                    String cs = new String("");
                    // Each side is scaled by gf.unit, and the turn is 180 minus the interior
                    // angle. For a square of side 2 at unit 10 with all angles 90, each line reads
                    // " fd 20.0 rt 90.0".
                    for (int i = 0; i < dist.cols; i++) {
                        cs += " fd " + dist.entry(0, i) * gf.unit;
                        // When there are as many angles as sides the figure is closed, and the
                        // turn after side i uses the angle at the vertex where that side ends,
                        // index (i + 1) mod the count.
                        if (angl.cols == dist.cols) {
                            cs += " rt " + (180.0 - angl.entry(0, (i + 1) % angl.cols));
                        } else if (i < angl.cols) {
                            cs += " rt " + (180.0 - angl.entry(0, i));
                        }
                        cs += "\n";
                    }
                    st.setValue("logo" + matrixName, cs);
                    result = cs;
                    break;
                }
                // Each following name is removed from the variables, else from the shapes, else
                // from the subroutines, up to the end of the line. With nothing after the word,
                // clear(null) resets the whole frame.
                case 50:
                    if (!l.empty()) {
                        while (!l.empty() && !(l.peek().equals("\n"))) {
                            String item = popString(l);
                            Object ob;
                            if ((ob = vc.findVar(item)) != null) {
                                vc.remove((CVar) ob);
                            } else if ((sel = sht.findShape(item)) != null) {
                                clear(sel);
                            } else if ((ob = st.findSub(item)) != null) {
                                st.remove((CSub) ob);
                            }
                            result = null;
                        }
                    } else {
                        clear(null);
                        result = null;
                    }
                    break;
                // Shape.intersect accepts either argument type, and the result is marked dependent
                // so it can be recomputed.
                case 51:
                    p1 = popMatrix(l);
                    p2 = popMatrix(l);
                    sel = Shape.intersect(p1, p2);
                    sel.dependent = true;
                    result = sel;
                    break;
                // A single point followed by a second argument is joined with it first, on a copy,
                // so the midpoint of two points can be requested directly.
                case 52:
                    target = popMatrix(l);		// May be the name of a primitive
                    mat = getMatrix(target);
                    if (mat.npairs() == 1 && !l.empty()) {
                        mat = mat.copy();
                        mat.augment(getMatrix(popMatrix(l)));
                    }
                    if (target instanceof Shape) {
                        mat = mat.midpoints(((Shape) target).isClosed());
                    } else {
                        mat = mat.midpoints(mat.isClosed());
                    }
                    // A one-point result is wrapped as a dependent POINT; longer results stay a
                    // plain matrix.
                    if (mat.npairs() == 1) {
                        result = new Shape(Shape.POINT, Geo_2.result, mat);
                        ((Shape) result).dependent = true;
                    } else {
                        result = mat;
                    }
                    break;
                case 53:
                    p1 = popMatrix(l);
                    p2 = popMatrix(l);
                    result = Shape.parallel(p1, p2);
                    break;
                case 54:
                    p1 = popMatrix(l);
                    p2 = popMatrix(l);
                    result = Shape.perpendicular(p1, p2);
                    break;
                // Returns lastresult without consuming tokens.
                case 55:
                    result = lastresult;
                    break;
                case 56: {
                    // Maps each point through the x and y expressions.
                    target = popMatrix(l);
                    mat = getMatrix(target);
                    Matrix tp = null;
                    // For each point the variables x and y are set to its coordinates and the two
                    // expression tokens are evaluated. Only String results are parsed; anything
                    // else prints a message and leaves that entry at its initial value. x and y
                    // keep the values of the last point afterwards.
                    if (mat != null) {
                        tp = new Matrix(2, mat.npairs());
                        String sx = popString(l);
                        String sy = popString(l);
                        for (int i = 0; i < mat.npairs(); i++) {
                            vc.setValue("x", mat.x(i));
                            vc.setValue("y", mat.y(i));
                            result = e.evaluate(sx, vc, sht);
                            if (result instanceof String) {
                                tp.set(0, i, Double.parseDouble((String) result));
                            } else {
                                wrapString("Map did not evaluate to a MyNumber.");
                            }
                            result = e.evaluate(sy, vc, sht);
                            if (result instanceof String) {
                                tp.set(1, i, Double.parseDouble((String) result));
                            } else {
                                wrapString("Map did not evaluate to a MyNumber.");
                            }
                        }
                    }
                    if (target instanceof Shape) {
                        result = new Shape(((Shape) target).type, Geo_2.result, tp, ((Shape) target).color, ((Shape) target).fillColor);
                    } else {
                        result = new Shape(Shape.SHAPE, Geo_2.result, tp);
                    }
                    ((Shape) result).dependent = true;
                    break;
                }
                // Places a point on the root object, either at a parameter given as a number or at
                // the parameter of the nearest spot to a given point, found with ptat.
                case 57: {
                    target = popMatrix(l);
                    Shape root;
                    if (target instanceof Shape) {
                        root = (Shape) target;
                    } else {
                        wrapString("Error: First item must be an object.");
                        break;
                    }
                    // The second argument is read through executeSub, so it may be a computed
                    // value.
                    target = executeSub(l);
                    if (target instanceof Double) {
                        result = root.pton(((Double) target).doubleValue());
                        ((Shape) result).dependent = true;
                    } else if (target instanceof Shape || target instanceof Matrix) {
                        Matrix match = getMatrix(target);
                        double t = root.ptat(match.x(0), match.y(0));
                        result = root.pton(t);
                        // This is the dependent version
                        ((Shape) result).dependent = true;
                    } else {
                        result = null;
                    }
                    break;
                }
                // Makes an object visible and draws it, naming temporaries so they can be found
                // again.
                case 58: {
                    // The first token is peeked before popMatrix consumes it and becomes the
                    // stored command.
                    cmd = l.peek();
                    target = popMatrix(l);
                    // A bare matrix becomes a SHAPE named Geo_2.result plus the next counter and
                    // is added to the table at once.
                    if (target instanceof Matrix) {
                        sel = new Shape(Shape.SHAPE, Geo_2.result + (++rn), (Matrix) target);
                        sht.add(sel);
                    } else {
                        // A temporary Shape gets the counter appended to its name, so repeated
                        // draws produce distinct names.
                        sel = (Shape) target;
                        if (sel.name.equals(Geo_2.result)) {
                            sel.name += (++rn);
                        }
                    }
                    if (sel.command == null) {
                        cmd = replaceSelected(cmd, curSelected);
                        sel.command = cmd;
                    }
                    // The shape is added only if no shape of that name is stored yet, so a bare
                    // matrix, already added above, is not added twice.
                    sel.visible = true;
                    Shape existing = sht.findShape(sel.name);
                    if (existing == null) {
                        sht.add(sel);
                    }
                    drawMatrix(sel);
                    result = sel;
                    break;
                }
                // The column index comes first, then the object. A one-row matrix gives a single
                // Double. Otherwise the column becomes a dependent POINT, so column 1 of a 2-row
                // matrix is the point (x1, y1).
                case 59: {
                    int col = popInt(l);
                    target = popMatrix(l);
                    mat = getMatrix(target);
                    if (mat == null || col >= mat.cols) {
                        // column out of range
                        throw new GeoException("Null matrix or nonexistent column.");
                    }
                    if (mat.rows == 1) {
                        result = new Double(mat.entry(0, col));
                        break;
                    }
                    // A range of values.
                    result = new Matrix(mat.rows, 1);
                    for (int i = 0; i < mat.rows; i++) {
                        ((Matrix) result).set(i, 0, mat.entry(i, col));
                    }
                    sel = new Shape(Shape.POINT, Geo_2.result, (Matrix) result);
                    sel.dependent = true;
                    result = sel;
                    break;
                }
                // One code returns the x and the other the y of an object with exactly one
                // coordinate pair.
                case 60:
                case 61:
                    target = popMatrix(l);
                    mat = getMatrix(target);
                    // A GeoBreakException rather than a GeoException, so in run() it also clears
                    // the queue.
                    if (mat == null || mat.npairs() != 1) {
                        throw new GeoBreakException("Null matrix or not a coordinate pair.");
                    }
                    if (thisCommand == 60) {
                        result = new Double(mat.x(0));
                    } else {
                        result = new Double(mat.y(0));
                    }
                    break;
                // The next token is only peeked; it is consumed when it names one of the
                // measurement primitives or code 100.
                case 62: {
                    String funct = l.peek().toLowerCase();
                    int infoType = Geo_2.primitives.lookup(funct);
                    if ((infoType != 48) && (infoType != 40)
                            && (infoType != 39) && (infoType != 33)
                            && (infoType != 34)) {
                        // Code 100 is consumed and passed as 0. Any other word stays in the list,
                        // and this command's own code is passed instead.
                        if (infoType == 100) {
                            infoType = 0;
                            popString(l);
                        } else {
                            infoType = thisCommand;
                        }
                    } else {
                        popString(l);
                    }
                    target = popMatrix(l);
                    if (target != null && target instanceof Shape) {
                        info(infoType, funct, (Shape) target);
                    }
                    result = target;
                    break;
                }
                // Code 65 sets the fill color and turns fill on; code 66 sets the line color.
                case 65:
                case 66:
                    target = popMatrix(l);
                    if (!l.empty()) {
                        // Each component is capped at 255 but not raised from below, so a negative
                        // value still makes Color throw.
                        Color newColor = new Color(Math.min(popInt(l), 255), Math.min(popInt(l), 255), Math.min(popInt(l), 255));
                        if (target != null && target instanceof Shape) {
                            if (thisCommand == 66) {
                                ((Shape) target).color = newColor;
                            } else {
                                ((Shape) target).setFillColor(newColor);
                                ((Shape) target).fill = true;
                            }
                            ((Shape) target).update();
                            paint();
                        }
                    } else if (thisCommand != 66 && target != null && target instanceof Shape) {
                        ((Shape) target).fill = !((Shape) target).fill;
                        // Without a color, code 65 toggles filling and takes the frame's current
                        // fill color when the shape has none.
                        if (((Shape) target).fillColor == null) {
                            ((Shape) target).setFillColor(gf.fc.getColor());
                        }
                    }
                    result = target;
                    break;
                // With no argument the unit goes back to 10.0; the next repaint uses the new
                // scale.
                case 67:
                    if (!l.empty()) {
                        gf.unit = popDouble(l);
                    } else {
                        gf.unit = 10.0;
                    }
                    paint();
                    break;
                // Loading queues the file's lines through load() with preloaded set to true;
                // saving writes the dump() script.
                case 68:
                case 69: { //load or save file
                    cmdString = popString(l);
                    if (thisCommand == 68) {
                        String text = Geo_2.fileIO.readResourceFile(gf, cmdString);
                        if (text != null) {
                            load(text, true);
                        }
                    } else {
                        Geo_2.fileIO.saveToFile(cmdString, dump(), 1);
                    }
                    break;
                }
                // These functions work in radians, unlike rotate, which converts from degrees. NaN
                // results such as Math.sqrt(-1) are returned without a check.
                case 71:
                    result = new Double(Math.cos(popDouble(l)));
                    break;
                case 72:
                    result = new Double(Math.sin(popDouble(l)));
                    break;
                case 73:
                    result = new Double(Math.tan(popDouble(l)));
                    break;
                case 74:
                    result = new Double(Math.acos(popDouble(l)));
                    break;
                case 75:
                    result = new Double(Math.asin(popDouble(l)));
                    break;
                case 76:
                    result = new Double(Math.atan(popDouble(l)));
                    break;
                case 77:
                    result = new Double(Math.sqrt(popDouble(l)));
                    break;
                case 78:
                    result = new Double(Math.exp(popDouble(l)));
                    break;
                case 79:
                    result = new Double(Math.log(popDouble(l)));
                    break;
                case 80:
                    result = new Double(Math.abs(popDouble(l)));
                    break;
                case 81:
                    result = new Double(Math.floor(popDouble(l)));
                    break;
                // Draws from the interpreter's own Random instance.
                case 82:
                    // A psuedo-random number between 0 and 1.
                    result = new Double(rand.nextDouble());
                    break;
                // Each of these codes builds a shape whose type is the command code itself.
                case 84:
                case 85:
                case 86:
                case 87:
                case 88:
                case 89:
                case 90:
                case 91:
                case 92:
                case 133: {
                    target = popMatrix(l);
                    mat = getMatrix(target);
                    int n = mat.npairs();
                    // Code 90 expects 3 points and the other listed codes 2. A wrong count only
                    // prints a warning, and the shape is still built.
                    if (n != 3 && thisCommand == 90 || n != 2 && (thisCommand == 85 || thisCommand == 87
                            || thisCommand == 89 || thisCommand == 88 || thisCommand == 92 || thisCommand == 133)) {
                        wrapString("Error: Incorrect MyNumber of points (" + n + " given) in command " + lastCommand);
                    }
                    result = new Shape(thisCommand, Geo_2.result, mat);
                    break;
                }
                // Records the locus of a point in a hidden, dependent PATH shape named "_Path_Of_"
                // plus the point's name, optionally by sweeping a control point placed along an
                // object.
                case 93: {

                    // Let's get the argument. If it is a point, use that.
                    Object tracedPoint = popMatrix(l);	// May be the name of a primitive
                    // Wrong argument types only print warnings; execution carries on with what was
                    // given.
                    if (!(tracedPoint instanceof Shape) || ((Shape) tracedPoint).type != Shape.POINT) {
                        wrapString("Error: A point must be given to PATH");
                    }
                    Matrix arg = getMatrix(tracedPoint);

                    Shape ctrl = null;
                    Object cto = null;
                    // The optional second argument is the control point, whose command must start
                    // with "pton" so that its last word is the parameter to sweep.
                    if (!l.empty()) {
                        cto = popMatrix(l);
                        if (!(cto instanceof Shape) || ((Shape) cto).type != Shape.POINT) {
                            wrapString("Error: A second point was expected.");
                        }
                        ctrl = (Shape) cto;
                        if (!ctrl.command.startsWith("pton")) {
                            wrapString("Error: Second point must be a movable point on an object.");
                        }
                    }
                    // The leading underscore keeps recalc from re-running this path's own command.
                    Shape path = sht.findShape("_Path_Of_" + ((Shape) tracedPoint).name);

                    // An existing path is returned as it is.
                    if (arg == null && path != null) {
                        // With no matrix for the traced point, an existing path is returned
                        // unchanged.
                        result = path;
                        break;
                    }

                    // Without a movable point, the current position is
                    // added to the path.
                    if (cto == null && path != null) {
                        // Without a control point, the traced point's current position is appended
                        // unless it lies within 0.1, summing x and y differences, of any stored
                        // point. For example, (1.05, 1.04) against a stored (1, 1) differs by 0.09
                        // and is skipped.
                        boolean newPt = true;
                        for (int i = path.matrix.npairs() - 1;
                                i >= 0 && newPt;
                                i--) {
                            if (Math.abs(path.matrix.x(i)
                                    - arg.x(0))
                                    + Math.abs(path.matrix.y(i)
                                    - arg.y(0))
                                    < 0.1) {
                                // this point is already on the curve.
                                newPt = false;
                            }
                        }
                        if (newPt) {
                            // An empty matrix has no column to augment, so the first point is
                            // written with set.
                            if (path.matrix.cols > 0) {
                                path.matrix.augment(arg);
                            } else {
                                path.matrix.set(0, 0, arg.x(0));
                                path.matrix.set(1, 0, arg.y(0));
                            }
                        }
                    }

                    // The path starts from the traced point's current matrix and records its own
                    // command, so it can be rebuilt later.
                    if (path == null) {
                        path = new Shape(Shape.PATH, "_Path_Of_" + ((Shape) tracedPoint).name,
                                ((Shape) tracedPoint).matrix);
                        path.dependent = true;
                        path.command = "path " + ((Shape) tracedPoint).name;
                        if (ctrl != null) {
                            path.command += " " + ctrl.name;
                        }
                        path.special1 = tracedPoint;
                        path.special2 = ctrl;
                        path.visible = false;
                        sht.add(path);
                    }
                    // Sweeps the control parameter from 0 toward 1 in 180 equal steps, rebuilding
                    // the dependents up to the traced point at each step and appending its
                    // position. special2 is null during the sweep and is restored afterwards.
                    if (ctrl != null && path.special2 != null) {
                        cmdString = ctrl.command;
                        path.special2 = null;
                        Matrix oldPath = null;
                        if (path.matrix != null) {
                            oldPath = path.matrix.copy();
                            path.matrix.rows = 0;
                            path.matrix.cols = 0;
                        } else {
                            arg = null;
                        }
                        double start = 0.0;
                        double end = 1.0;
                        double step = (end - start) / 180.0;
                        // Keeps the control command up to and including its last space, so "pton c
                        // 0.25" becomes "pton c " and each step appends the new parameter.
                        String pCommand = ctrl.command.substring(0,
                                ctrl.command.lastIndexOf(' ') + 1);
                        int ii = 0;
                        // Move the control point along its object and record
                        // each position of the traced point.
                        while ((start < end)) {
                            ctrl.command = pCommand + start;
                            // Recalculates without repainting and only up to the traced point, so
                            // each step costs a partial pass.
                            recalc(false, (Shape) tracedPoint);
                            if (ctrl.matrix != null && ((Shape) tracedPoint).matrix != null) {
                                if (path.matrix.cols > 0) {
                                    path.matrix.augment(((Shape) tracedPoint).matrix);
                                } else {
                                    path.matrix.set(0, 0, ((Shape) tracedPoint).matrix.x(0));
                                    path.matrix.set(1, 0, ((Shape) tracedPoint).matrix.y(0));
                                }
                            }
                            // Once two samples exist and equalsUpTo reports a match with the
                            // previous path, the old path is kept and the sweep stops.
                            if (path.matrix.cols == 2 && oldPath.equalsUpTo(path.matrix)) {
                                // We are finished with one cycle -- 
                                // we know this at the point which is closed
                                path.matrix = oldPath;
                                break;
                            }
                            start += step;
                            ii++;
                        }
                        // The control point's real command is restored, and a full pass without
                        // repaint moves every dependent back to the original position.
                        ctrl.command = cmdString;
                        recalc(false, null);
                        path.special2 = ctrl;
                    }
                    result = path;
                    break;
                }
                case 96:
                    gf.menuTool.toggleState(thisCommand);
                    result = null;
                    break;
                // Runs the next word through the frame only if it names a subroutine; otherwise
                // the word stays in the list for execute.
                case 107:
                    if (l.empty()) {
                        break;
                    }
                    cmdString = l.peek();
                    if (st.findSub(cmdString) != null) {
                        cmdString = popString(l);
                        gf.go(thisCommand, cmdString);
                    }
                    break;
                case 108:
                    // The first selected shape.
                    for (sel = sht.First(); sel != null && !sel.selected; sel = sht.Next()) {
                    }
                    // Scans in table order and stops at the first selected shape, which also
                    // becomes curSelected for replaceSelected. With nothing selected the result is
                    // 0.0.
                    if (sel != null) {
                        result = sel;
                        curSelected = sel;
                    } else {
                        result = new Double(0.0);
                    }
                    break;
                // Returns the row and column counts packed into a Matrix built by the two-double
                // constructor that is also used for single points; an argument with no matrix
                // gives (0, 0).
                case 109:
                    p1 = popMatrix(l);
                    mat = getMatrix(p1);
                    if (mat != null) {
                        result = new Matrix((double) mat.rows, (double) mat.cols);
                    } else {
                        result = new Matrix(0.0, 0.0);
                    }
                    break;
                case 110:
                    gf.go(thisCommand, null);
                    if (lastresult != null) {
                        result = lastresult;
                    }
                    break;
                // An optional 1-based index picks one tangent. With two tangents, "… 2" returns
                // lines[1]. With no index, or one out of range, the result is null. A lone tangent
                // is returned, and a given index is consumed and ignored.
                case 111: {
                    p1 = popMatrix(l);
                    p2 = popMatrix(l);
                    Shape[] lines = Shape.tangents(p1, p2);
                    if (lines != null && lines.length > 0) {
                        if (lines.length == 1) {
                            if (!l.empty()) {
                                popInt(l);
                            }
                            result = lines[0];
                        } else {
                            // The optional index chooses one of the tangents.
                            int i;
                            if (!l.empty()) {
                                i = popInt(l);
                            } else {
                                i = 0;
                            }
                            if (i > 0 && i <= lines.length) {
                                result = lines[i - 1];
                            } else {
                                result = null;
                            }
                        }
                    } else {
                        result = null;
                    }
                    break;
                }
                case 112:
                    target = popMatrix(l);
                    result = Shape.bisect(target);
                    break;
                // Images are cached by name, and a failed load returns null at once, leaving the
                // remaining tokens unconsumed. The next argument places the image, and an optional
                // number sets its orientation.
                case 120: { //load image
                    cmdString = popString(l);
                    SuperImage image = (SuperImage) images.get(cmdString);
                    if (image == null) {
                        image = new SuperImage(gf, cmdString);
                        if (!image.isValid()) {
                            wrapString("Can not find or load image: " + cmdString);
                            return (null);
                        }
                        images.put(cmdString, image);
                    }
                    image.matrix = getMatrix(popMatrix(l));
                    if (!l.empty()) {
                        image.orient = popDouble(l);
                    }
                    paint();
                    break;
                }
                // The label and the command text both lose their surrounding quotes. The button
                // goes on the frame's glass pane, which is validated and made visible so it
                // appears at once.
                case 121: { //making a button
                    // mvbutton label cmd [arg]

                    cmdString = popString(l);
                    cmdString = cmdString.substring(1, cmdString.length() - 1);
                    cmd = popString(l);
                    cmd = cmd.substring(1, cmd.length() - 1);
                    mat = null;
                    if (!l.empty()) {
                        mat = getMatrix(popMatrix(l));
                    }
                    JPanel ct = (JPanel) gf.getGlassPane();
                    ct.add(new GeoButton(gf, cmdString, cmd, mat));
                    ct.validate();
                    ct.setVisible(true);
                    ct.validate();
                    gf.repaint();
                    break;
                }
                // Applies style options, either to a figure named first or, when the first word is
                // already an option, to the Shape defaults used for new shapes.
                case 122: {
                    Shape fig = null;
                    cmdString = l.peek();
                    thisCommand = Geo_2.primitives.lookup(cmdString);
                    if (thisCommand == -1) {
                        target = popMatrix(l);
                        if (!(target instanceof Shape)) {
                            wrapString("Error: Style [figure] options");
                        }
                        fig = (Shape) target;
                        cmdString = l.peek();
                        thisCommand = Geo_2.primitives.lookup(cmdString);
                    }
                    // Reads option keywords and their values until the next word is not a
                    // primitive or not a style option.
                    while (!l.empty() && thisCommand != -1) {
                        switch (thisCommand) {
                            case 64:
                            case 63:
                            case 70:
                            case 125:
                                popString(l);
                                // Only the word that looks up to 105 counts as on; any other word
                                // means off.
                                toSet = (Geo_2.primitives.lookup(popString(l)) == 105);
                                switch (thisCommand) {
                                    case 64:
                                        if (fig == null) {
                                            Shape.defaultLabelStatus = toSet;
                                        } else {
                                            fig.label = toSet;
                                        }
                                        break;
                                    case 63:
                                        fig.visible = toSet;
                                        break;
                                    case 70:
                                        if (fig == null) {
                                            Shape.defaultCoordStatus = toSet;
                                        } else {
                                            fig.coord = toSet;
                                        }
                                        break;
                                    case 125:
                                        if (fig == null) {
                                            Shape.defaultFillStatus = toSet;
                                        } else {
                                            fig.fill = toSet;
                                        }
                                        break;
                                }
                                break;
                            case 65:
                                popString(l);
                                c = new Color(popInt(l), popInt(l), popInt(l));
                                if (fig == null) {
                                    Shape.defaultFillColor = c;
                                } else {
                                    fig.setFillColor(c);
                                    fig.fill = true;
                                }
                                break;
                            case 66:
                                popString(l);
                                c = new Color(popInt(l), popInt(l), popInt(l));
                                if (fig == null) {
                                    Shape.defaultColor = c;
                                } else {
                                    fig.color = c;
                                }
                                break;
                            case 67:
                                popString(l);
                                if (fig == null) {
                                    Shape.defaultLineWidth = popInt(l);
                                } else {
                                    fig.lineWidth = popInt(l);
                                }
                                break;
                            case 124:
                                popString(l);
                                if (fig == null) {
                                    // Only the size changes; the font name and style are kept.
                                    Shape.defaultFont = new Font(Shape.defaultFont.getName(), Shape.defaultFont.getStyle(), popInt(l));
                                } else {
                                    fig.font = new Font(fig.font.getName(), fig.font.getStyle(), popInt(l));
                                }
                                break;
                            case 144:
                                popString(l);
                                // Digits are clamped to the range 0 to 6, so 9 becomes 6 and -2
                                // becomes 0.
                                int dig = Math.min(popInt(l), 6);
                                dig = Math.max(dig, 0);
                                if (fig == null) {
                                    Shape.defaultDigits = dig;
                                } else {
                                    fig.digits = dig;
                                }
                                break;
                            // An unrecognised primitive ends the loop without being consumed, so
                            // execute runs it as the next command.
                            default:
                                thisCommand = -1;  // Exit loop.
                        }
                        // Here we peek ahead
                        if (thisCommand != -1) {
                            // Only peeks: the keyword is consumed by its own case on the next
                            // pass.
                            cmdString = l.peek();
                            thisCommand = Geo_2.primitives.lookup(cmdString);
                        }
                    }
                    if (fig != null) {
                        fig.update();
                        result = fig;
                    }
                    paint();
                    break;
                }
                // Grid settings use the same peek-and-consume loop as the style options; the grid
                // image is rebuilt once at the end.
                case 123:
                    // Grid style options.
                    cmdString = l.peek();
                    thisCommand = Geo_2.primitives.lookup(cmdString);
                    while (thisCommand != -1) {
                        switch (thisCommand) {
                            case 41:
                                popString(l);
                                toSet = (Geo_2.primitives.lookup(popString(l)) == 105);
                                gf.gridOn = toSet;
                                break;
                            case 42:
                                popString(l);
                                toSet = (Geo_2.primitives.lookup(popString(l)) == 105);
                                gf.axesOn = toSet;
                                break;
                            case 66:
                                popString(l);
                                gf.gridColor = new Color(popInt(l), popInt(l), popInt(l));
                                break;
                            case 67:
                                popString(l);
                                gf.gridSize = popInt(l);
                                if (!l.empty()) {
                                    gf.gridThickness = popInt(l);
                                }
                                break;
                            case 85:
                            case 86:
                                popString(l);
                                // Codes 85 and 86 are stored as the grid type itself.
                                gf.gridType = thisCommand;
                                break;
                            default:
                                thisCommand = -1;  // Exit loop.
                        }
                        // Here we peek ahead
                        if (thisCommand != -1) {
                            cmdString = l.peek();
                            thisCommand = Geo_2.primitives.lookup(cmdString);
                        }
                    }
                    tg.resetImage();
                    tg.repaint();
                    break;
                // Flips the frame's menu state for these two codes.
                case 126:
                case 127:
                    gf.menuTool.setState(thisCommand, !gf.menuTool.getState(thisCommand));
                    break;
                case 132:
                    gf.go(132, null);
                    break;
                // Takes the minimum of every value up to the end of the line; with no values the
                // result is Double.MAX_VALUE.
                case 140: {
                    double min = Double.MAX_VALUE;
                    while (!l.empty() && !l.peek().equals("\n")) {
                        min = Math.min(min, popDouble(l));
                    }
                    result = new Double(min);
                    break;
                }
                case 141: {
                    // With no values the maximum is -Double.MAX_VALUE, the lowest finite double.
                    double max = -Double.MAX_VALUE;
                    while (!l.empty() && !l.peek().equals("\n")) {
                        max = Math.max(max, popDouble(l));
                    }
                    result = new Double(max);
                    break;
                }
                // Both need at least three points and return a single dependent POINT.
                case 142:
                case 143:
                    mat = getMatrix(popMatrix(l));
                    if (mat.npairs() < 3) {
                        wrapString("Error (" + nextCommand + ") Object does not contain at least 3 points.");
                        break;
                    }
                    if (thisCommand == 142) {
                        mat = mat.center();
                    } else {
                        mat = mat.xyBar();
                    }
                    result = new Shape(Shape.POINT, Geo_2.result, mat);
                    ((Shape) result).dependent = true;
                    break;
                // Same clamping to 0 to 6 as the style option.
                case 144:
                    Shape.defaultDigits = Math.max(Math.min(popInt(l), 6), 0);
                    break;
                case 146:
                    result = new Double(Math.PI);
                    break;
                case 147:
                    gf.setMenu(popString(l));
                    break;
                // Any failure, such as mismatched sizes or a missing second matrix, makes the
                // result null instead of raising an error.
                case 148:
                    mat = getMatrix(popMatrix(l));
                    try {
                        result = new Double(mat.dot(getMatrix(popMatrix(l))));
                    } catch (Exception ex) {
                        result = null;
                    }
                    break;
                // Reports codes that appear in the primitive table but have no case here.
                default:
                    wrapString("I don't know how to " + nextCommand);
            }
        }
        return (result);
     }

    /**
     * Replaces only the first "[selected]", matched without regard to case; 10 is its length.
     * "midpoint [Selected]" with p named AB becomes "midpoint AB". p must be non-null when the
     * marker is present.
     */
    public String replaceSelected(String s,Shape p) {
        int i = s.toLowerCase().indexOf("[selected]");
        if (i == -1) {
            return (s);
        }
        s = s.substring(0, i) + p.name + ((i+10<s.length())?(s.substring(i + 10)):(""));
        return (s);
    }

    /**
     * Builds a script that rebuilds the current state when run: clear and unit, the snap setting
     * only when it is off, grid and style defaults, then variables as let lines, shapes through
     * their toString, and subroutines as program ... end blocks.
     */
    public String dump() {
        String eol = "\n";
        String on = " on";
        String off = " off";
        String result = new String();
        result = result + "clear" + eol + "unit " + gf.unit + eol;

        if (!gf.menuTool.getState(30)) {
            result = result + "snap off" + eol;
        }
        // The grid line repeats the keywords that gridstyle parses, so loading the dump restores
        // these settings.
        result += "gridstyle grid" + (gf.gridOn ? on : off) + " axes " + (gf.axesOn ? on : off) + " unit " + gf.gridSize + " " + gf.gridThickness + eol;
        result += "style label " + (Shape.defaultLabelStatus ? on : off) + " coord " + (Shape.defaultCoordStatus ? on : off) + " filled " + (Shape.defaultFillStatus ? on : off);
        result += " font " + Shape.defaultFont.getSize();
        result += " color " + (Shape.defaultColor.getRed()) + " " + (Shape.defaultColor.getGreen()) + " " + (Shape.defaultColor.getBlue());
        result += " fillcolor " + (Shape.defaultFillColor.getRed()) + " " + (Shape.defaultFillColor.getGreen()) + " " + (Shape.defaultFillColor.getBlue()) + eol;

        for (CVar nextVar = vc.First(); nextVar != null; nextVar = vc.Next()) {
            result = result + "let " + nextVar.getName() + "=" + nextVar.getValue() + eol;
        }

        // First() plus one Next() consume the first two table entries, and the loop's first Next()
        // yields the third, so the first two shapes are never written.
        Shape nextShape = sht.First();
        // The first two shapes are not dumped.
        nextShape = sht.Next();
        while ((nextShape = sht.Next()) != null) {
            result = result + nextShape.toString() + eol;
        }
        for (CSub nextSub = st.First(); nextSub != null; nextSub = st.Next()) {
            result = result + "program " + nextSub.getName() + eol + nextSub.getValue() + eol + "end" + eol;
        }

        if (result.length() == 0) {
            result = "Nothing to Dump.";
        }
        return (result);
    }

    /**
     * Splits text into trimmed lines. Lines between a header starting with "to ", "pgm " or
     * "program " and a line starting with "end" become a subroutine body; every other line is
     * queued for the run thread rather than executed here. Returns the number of lines read.
     */
    public int load(String file, boolean preloaded) {
        String nextLine;
        int result = 0;
        String nextSubName = null;
        String nextSub = null;

        // A first line starting with '#' is dropped. The substring keeps its newline, so the first
        // line read is empty and is still queued and counted.
        if (file != null && file.length() > 0 && file.charAt(0) == '#') {
            file = file.substring(file.indexOf("\n"));
        }

        while (file.length() > 0) {
            result += 1;
            // indexOf returns -1 on the last line when it has no line end.
            int stop = file.indexOf("\n");
            // The last line may have no line end.
            if (stop < 0) {
                stop = file.length();
            }

            nextLine = file.substring(0, stop);
            nextLine = nextLine.trim();

            // Skips the newline; past the end of the text the remaining text becomes empty and the
            // loop ends.
            stop++;
            if (stop > file.length()) {
                file = "";
            } else {
                file = file.substring(stop);
            }
            if (nextSubName != null) {
                // Any line beginning with "end" closes the body. Subroutines loaded with preloaded
                // set are flagged after they are stored.
                if (nextLine.startsWith("end")) {
                    st.setValue(nextSubName, nextSub);
                    if (preloaded) {
                        CSub cs = st.findSub(nextSubName);
                        cs.preloaded = preloaded;
                    }
                    nextSubName = null;
                    nextSub = null;
                } else {
                    nextSub = nextSub.concat(nextLine + "\n");
                }
            } else if (nextLine.startsWith("to ") || nextLine.startsWith("pgm ") || nextLine.startsWith("program ")) {
                // The name is everything after the first space, so "program square" defines
                // square.
                nextSubName = nextLine.substring(nextLine.indexOf(" ") + 1);
                nextSub = new String();
            } else {
                // Queued lines run later, in order, after any commands already waiting.
                queue(nextLine);
            }

        }
        return (result);
    }

    /**
     * Hit-tests every visible shape at (x, y) with a tolerance of (3 + lineWidth) / unit in world
     * units, so lineWidth 1 at unit 10 gives 0.4. Hits are collected in table order, and selection
     * flags change according to rule.
     */
    public Shape selectMatrix(int rule, double x, double y) {
        Shape m;

        Vector list = new Vector();
        for (Enumeration items = sht.getNames(); items.hasMoreElements();) {
            m = (Shape) items.nextElement();
            // With SET_SELECT, hits are selected, or toggled when SHIFT_SELECT is set. With
            // TARGET, hits are selected and all others deselected.
            if (m.visible && m.contains(x, y, (3 + m.lineWidth) / gf.unit)) {
                list.addElement(m);
                // go through matrix list and select any matrix that contains this point
                if ((rule & SET_SELECT) != 0) {

                    // If the shift key is pressed, toggle this selection
                    m.selected = (((rule & SHIFT_SELECT) == 0) ? (true) : (!m.selected));
                    drawMatrix(m);
                } else if ((rule & TARGET) != 0) {
                    m.selected = true;
                    drawMatrix(m);
                }
            } else if ((rule & TARGET) != 0 || (((rule & SET_SELECT) != 0) && m.selected && (((rule & SHIFT_SELECT) == 0)))) {
                // Remove all other selections first
                m.selected = false;
                // It might be that the matrix is not drawn, so again,
                // check the visible flag.
                if (m.visible) {
                    drawMatrix(m);
                }
            }
        }
        if (list.size() == 0) {
            return (null);
        } else if (list.size() == 1 || (rule & FIRST_MATCH) != 0 || (rule & SET_SELECT) != 0) {
            // One hit, FIRST_MATCH or SET_SELECT returns the first hit and LAST_MATCH the last;
            // several hits with none of these flags return null.
            return (((Shape) list.elementAt(0)));
        } else if ((rule & LAST_MATCH) != 0) {
            // Return the last matrix selected in the enumerator.
            return ((Shape) list.elementAt(list.size() - 1));
        } else {
            return (null);
        }
    }

    /**
     * Applies a command to the selected shapes: first finds the selected shape the command works
     * with, for example a LINE for code 36 or a CIRCLE for code 111, then applies it to every
     * other selected shape except calculations. Returns true if any application produced a shape.
     */
    public boolean transform(String name) {

        int command = Geo_2.primitives.lookup(name);
        Shape act = null;

        boolean done = false;
        // Find the selected shape that the command acts with.
        for (Enumeration shapes = sht.getNames();
                shapes.hasMoreElements() && act == null;) {
            // The loop condition stops at the first matching shape, so only one shape acts.
            Shape s = (Shape) shapes.nextElement();
            if (s.selected) {
                switch (command) {

                    case 36:
                        if (s.type == Shape.LINE) {
                            act = s;
                        }
                        break;
                    case 37:
                    case 44:
                        if (s.type == Shape.SEGMENT || s.type == Shape.VECTOR) {
                            act = s;
                        }
                        break;
                    case 38:
                    case 112:
                        if (s.type == Shape.ANGLE) {
                            act = s;
                        }
                        break;
                    case 51:
                        act = s;
                        break;
                    case 52:
                        if (s.type == Shape.POINT ||
                            s.type == Shape.SEGMENT ||
                            s.type == Shape.VECTOR ||
                            s.type == Shape.SHAPE ||
                            s.type == Shape.POLYGON) {
                            act = s;
                        }
                        break;
                    case 53:
                    case 54:
                        if (s.type == Shape.POINT) {
                            act = s;
                        }
                        break;
                    case 111:
                        if (s.type == Shape.CIRCLE) {
                            act = s;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        Shape s;
        for (Enumeration shapes = sht.getNames();
                shapes.hasMoreElements() && act != null;) {
            s = (Shape) shapes.nextElement();
            // The acting shape is skipped as a target, except for codes 52 and 112, which work on
            // the acting shape itself.
            if (s.selected && s.type != Shape.CALCULATION
                    && (s != act || command == 52
                    || command == 112)) {
                done = perform(command, name, act, s) || done;
            }
        }
        return (done);
    }

    /**
     * Returns true when performCommand produced a shape.
     */
    public boolean perform(int command, String name, Shape p1, Shape p2) {
        Shape s = performCommand(command, name, p1, p2);
        return (s != null);
    }

    /**
     * Three groups of codes: transformations of p2 by p1 that build a primed copy, constructions
     * of parallel, perpendicular and tangent lines, and intersection or midpoint points. Each new
     * shape is stored in sht with a command so that it stays dependent.
     */
    public Shape performCommand(int command, String name, Shape p1, Shape p2) {

        Shape s1 = p1;
        Shape s2 = p2;
        Shape s = null;

        // Transformations use the target's type and the acting shape as the reflecting line,
        // vector, angle or scale; the bisector returns straight away.
        switch (command) {
            case 36:
                s = new Shape(s2.type, Geo_2.result, s2.matrix.reflect(s1.matrix));
                break;
            case 37:
                s = new Shape(s2.type, Geo_2.result, s2.matrix.translate(s1.matrix));
                break;
            case 38:
                s = new Shape(s2.type, Geo_2.result, s2.matrix.rotate(s1));
                break;
            case 44:
                s = new Shape(s2.type, Geo_2.result, s2.matrix.scale(s1));
                break;
            case 112:
                s = Shape.bisect(s1);
                if (s != null) {
                    sht.add(s);
                    define(s.name);
                }
                return (s);
        }
        // A target built from named points gets primed copies of those points, and the new shape
        // is then assembled from them.
        if (s != null && s2.pts != null) {
            // This is an object defined in terms of points ...
            s.color = s2.color;
            s.fillColor = s2.fillColor;
            int n = s.matrix.npairs();
            // A closed matrix repeats its first point at the end.
            if (s.matrix.isClosed()) {
                // A closed matrix repeats its first point at the end, so the last point is left
                // out.
                n--;
            }
            for (int j = 0; j < n; j++) {
                Shape p = s2.pts[j];
                String ps = p.name;
                // Adds primes until the name is unused, so A becomes A' and then A'' if A' already
                // exists.
                do {
                    ps += "'";
                } while ((p = sht.findShape(ps)) != null);
                // The new point is dependent, and its command re-applies the transformation to the
                // original point.
                p = new Shape(Shape.POINT, ps, new Matrix(s.x(j), s.y(j)));
                p.command = name + " " + s2.pts[j].name + " " + s1.name;
                p.label = showLabel();
                p.coord = showCoord();
                p.dependent = true;
                sht.add(p);
            }

            // createShape with checking finds the primed points just added at the vertex
            // positions, so the new shape uses them as its vertices.
            s = createShape(s);
            return (s);
        }

        if (s != null) {
            // The naming makes it so that the next
            // round similar operations will have a different  name
            s.name = new String(s2.name);
            // Otherwise the copy takes the target's name with primes added until unused, so
            // reflecting tri when tri' exists gives tri''.
            do {
                s.name = s.name + "'";
            } while (sht.findShape(s.name) != null);
            // The command names the target then the acting shape, matching the argument order the
            // primitives expect.
            s.command = name + " " + s2.name + " " + s1.name;
            s.dependent = true;
            s.label = s2.label;
            s.fill = s2.fill;
            s.fillColor = s2.fillColor;
            s.color = s2.color;
            s.lineWidth = s2.lineWidth;
            s.font = s2.font;
            sht.add(s);
            define(s.name);
            return (s);
        }

        // The line constructions are tried only when no transformation matched.
        switch (command) {
            case 53:
                s = Shape.parallel(s1, s2);
                break;
            case 54:
                s = Shape.perpendicular(s1, s2);
                break;
            case 111:
                // Every tangent is stored, but only the first is returned.
                Shape[] lines = Shape.tangents(s1, s2);
                if (lines == null) {
                    return (null);
                }
                for (int i = 0; i < lines.length; i++) {
                    sht.add(lines[i]);
                    define(lines[i].name);
                }
                return (lines[0]);
        }

        // If any of these worked, we are done.
        if (s != null) {
            s.command = name + " " + s1.name + " " + s2.name;
            s.name = name + s1.name + s2.name;

            // Constructed lines are finally named "line" plus the next counter value.
            s.name = "line" + (++rn);
            sht.add(s);
            define(s.name);
            return (s);
        }

        // colNeeded means the result may hold several points, so each point's command needs a "col
        // j" prefix to select its own column.
        boolean colNeeded = true;
        switch (command) {
            // Two straight objects meet in at most one point, so no column prefix is needed.
            case 51:
                if (Shape.isStraight(s1) && Shape.isStraight(s2)) {
                    colNeeded = false;
                }
                s = Shape.intersect(s1, s2);
                break;
            case 52:
                // swap s1 and s2
                s1 = p2;
                // After the swap s1 is the clicked target and s2 the acting shape.
                s2 = p1;
                Matrix m = s1.matrix.copy();

                // Two distinct points give their midpoint; the same point twice gives null.
                if (s1.type == Shape.POINT && s2.type == Shape.POINT) {
                    if (s1 == s2) {
                        return null;
                    }
                    colNeeded = false;
                    m.augment(s2.matrix);
                } else {
                    // When not both are points, only s1 is named in the point's command.
                    s2 = null;
                }
                if (s1.type == Shape.SEGMENT || s1.type == Shape.VECTOR) {
                    colNeeded = false;
                }
                s = new Shape(Shape.SHAPE, Geo_2.result, m.midpoints(s1.isClosed()));
                break;
        }
        // If we need to do columns and we got something ...
        if (s != null) {
            // Each result point becomes a new point, without reusing existing ones, whose command
            // rebuilds it. Two intersections of a circle c with a line l give "col 0 intersect c
            // l" and "col 1 intersect c l".
            for (int j = 0; j < s.matrix.npairs(); j++) {
                Shape p = sht.findPoint(s.x(j), s.y(j));
                p = createPoint(false, s.x(j), s.y(j));
                p.command = ((colNeeded) ? ("col " + j + " ") : ("")) + name + " " + s1.name;
                if (s2 != null) {
                    p.command += " " + s2.name;
                }
                p.dependent = true;
            }
            // Multi-point intersections also get an enclosing shape; midpoints produce points
            // only.
            if (colNeeded && command != 52) {
                s = createShape(s);
            }
        }
        return (s);
    }

    /**
     * Paints every loaded image; elements() gives no fixed order, so overlapping images may stack
     * in any order.
     */
    public void drawImages(Graphics g) {
        Enumeration l = images.elements();
        while (l.hasMoreElements()) {
            SuperImage image = (SuperImage) l.nextElement();
            image.drawImage(g);
        }
    }

    /**
     * Writes the text to the frame's command box.
     */
    public void wrapString(String s) {
        gf.commandBox.wrapString(s);
    }

    /**
     * The turtle primitives pass straight to the GraphicsPanel, which keeps the turtle's state.
     */
    public void forward(double i) {
        tg.forward(i);
    }

    public void backward(double i) {
        tg.backward(i);
    }

    public void turnLeft(double i) {
        tg.turnLeft(i);
    }

    public void turnRight(double i) {
        tg.turnRight(i);
    }

    public void penUp() {
        tg.penUp();
    }

    public void penDown() {
        tg.penDown();
    }

    public void showTurtle() {
        tg.showTurtle();
    }

    public void hideTurtle() {
        tg.hideTurtle();
    }

    /**
     * Hides every shape except the two axes; the shapes stay in the table and can be shown again.
     */
    public void clearScreen() {
        for (Shape m = sht.First();
                m != null; m = sht.Next()) {
            // The axes stay visible.
            if (m != gf.xAxis && m != gf.yAxis) {
                m.visible = false;
            }
        }
        tg.clearScreen();
        tg.repaint();
    }

    public void home() {
        tg.home();
    }

    /**
     * Also updates the frame's color control so that it shows the current pen color.
     */
    public void setColor(Color c) {
        tg.setColor(c);
        gf.c.setColor(c);
    }

    public void setBackColor(Color c) {
        tg.setBackColor(c);
    }

    public void edit(CSub s) {
        gf.edit(s);
    }

    public void drawString(String s) {
        tg.drawString(s);
    }

    public void drawMatrix(Object p) {
        tg.drawMatrix(p);
    }

    public void setRepaint(boolean b) {
        tg.setRepaint(b);
    }

    /**
     * The answer comes back from the frame's input dialog; inputIsValid then reports whether it
     * can be used.
     */
    public String input(String p, String def) {
        return (gf.input.inputString(p, def));
    }

    public boolean inputIsValid() {
        return (gf.input.isValid());
    }

    /**
     * Repaints only while repainting is enabled.
     */
    public void paint() {
        if (tg.repaint) {
            tg.repaint();
        }
    }

    /**
     * A full recalculation followed by a repaint.
     */
    public void recalc() {
        recalc(true, null);
    }

    /**
     * Re-executes the command of each dependent shape in table order, in one pass. A shape whose
     * command reads another dependent shape sees that shape's new value only if it is enumerated
     * later. The recalculate flag is set for the duration of the pass.
     */
    private void recalc(boolean repaint, Shape till) {
        gf.clearInfoText();
        Shape s;
        Enumeration names = sht.getNames();
        recalculate = true;
        boolean cont = true;
        while (names.hasMoreElements() && cont) {
            s = (Shape) names.nextElement();

            // Paths named with a leading underscore are not recalculated here.
            if (s.dependent && (s.type != Shape.PATH || s.name.charAt(0) != '_')) {

                // A Matrix result replaces the matrix directly; a Shape supplies its matrix only
                // if its type matches. Any other result, or any exception, leaves the shape with a
                // null matrix instead of stopping the pass.
                try {
                    Object result = execute(s.command);
                    if (result instanceof Matrix) {
                        s.matrix = (Matrix) result;
                    } else if (result instanceof Shape && ((Shape) result).type == s.type) {
                        s.matrix = ((Shape) result).matrix;
                    } else {
                        s.matrix = null;
                    }
                } catch (Exception ex) {
                    s.matrix = null;
                }
                s.update();
                // A partial pass, which the path sweep uses, stops once the given shape is
                // updated.
                if (!repaint && till != null && s == till) {
                    cont = false;
                }
            } else if (s.type == Shape.CALCULATION) {
                ((Calculation) s.special1).getResult();
            }
            // SOFT ends the pass early but still clears the recalculate flag below.
            if (GeoBreak == SOFT) {
                cont = false;
            }

        }
        recalculate = false;
        if (!repaint) {
            return;
        }
        tg.repaint();
    }

    public void redraw() {
        tg.repaint();
    }

    /**
     * A size of 0 toggles the grid; any other size turns it on with that size. The grid image is
     * rebuilt so the change shows.
     */
    public void grid(int s) {
        if (s == 0) {
            gf.gridOn = !gf.gridOn;
        } else {
            gf.gridOn = true;
            gf.gridSize = s;
        }
        tg.resetImage();
        tg.repaint();
    }

    /**
     * Flips the axes and shows or hides both axis shapes to match.
     */
    public void axes() {
        gf.axesOn = !gf.axesOn;
        updateAxes();
    }

    public void updateAxes() {
        gf.xAxis.visible = gf.axesOn;
        gf.yAxis.visible = gf.axesOn;
        tg.resetImage();
        tg.repaint();
    }

    /**
     * null resets the whole frame; otherwise only that shape leaves the table.
     */
    public void clear(Shape s) {
        if (s != null) {
            // delete this one
            sht.remove(s);
        } else {
            gf.reset();
        }
    }

    public void resetMode() {
        gf.setMode("");
    }

    public void define(String s) {
    }

    public boolean showLabel() {
        return (Shape.defaultLabelStatus);
    }

    public boolean showCoord() {
        return (Shape.defaultCoordStatus);
    }

    public void getHelp(String s) {
        Geo_2.fileIO.help(gf.course, s);
    }

    public void info(int cmd, String name, Shape s) {
        s.info(cmd, name, gf);

    }

    public void toggleState(int command) {
        gf.menuTool.toggleState(command);
    }

    public GraphicsPanel turtle() {
        return (tg);
    }

    /**
     * Replaces the variable and shape tables, empties the subroutines and images, and zeroes the
     * naming counters. It does not touch the queue or a pending break.
     */
    public void reset() {
        ptn = 0;
        rn = 0;
        vc = new VarContext();
        sht = new ShapeTable();
        st.reset();
        images.clear();
    }

    /**
     * An exhausted token list throws GeoException, which run() reports unless a caller catches it
     * first.
     */
    public String popString(CList l) throws GeoException {
        String result = l.pop();
        if (result == null) {
            throw new GeoException("Error: Not enough parameters!");
        }
        return (result);
    }

    /**
     * Puts a token back at the front of the list so the next pop reads it again.
     */
    public void pushString(CList l, String s) throws GeoException {
        l.push(s);
    }

    /**
     * The cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
     */
    public int popInt(CList l) throws GeoException {
        return ((int) popDouble(l));
    }

    /**
     * The token is evaluated, so a variable or expression is accepted. A numeric String is parsed
     * and a Double used as is; any other result, such as a matrix, gives 0.0.
     */
    public double popDouble(CList l) throws GeoException {
        Double result = new Double(0.0);
        String s = l.pop();
        if (s == null) {
            throw new GeoException("Error: Not enough parameters!");
        }
        try {
            // A String that is not a number throws NumberFormatException, which becomes a
            // GeoException naming the token.
            Object r = e.evaluate(s, vc, sht);
            if (r instanceof String) {
                result = new Double((String) r);
            } else if (r instanceof Double) {
                result = (Double) r;
            }
        } catch (NumberFormatException x) {
            throw new GeoException("Error: Bad MyNumber " + s);
        }
        return (result);
    }

    /**
     * Accepts a Matrix or a Shape and returns the matrix value; anything else, including a Double,
     * gives null.
     */
    public static final Matrix getMatrix(Object m) {
        if (m == null) {
            return (null);
        }
        if (m instanceof Matrix) {
            return ((Matrix) m);
        }
        if (m instanceof Shape) {
            return (((Shape) m).getValue());
        }
        return (null);
    }

    /**
     * Reads one object argument. A bracketed token is evaluated as a literal. Any other token is
     * first looked up as a shape name, and if none exists it is pushed back and run as a command,
     * which consumes its own arguments.
     */
    public Object popMatrix(CList l) throws GeoException {
        String matrixName = popString(l);
        if (matrixName == null) {
            throw new GeoException("Error: Not enough parameters!");
        }
        if (matrixName.charAt(0) != '[') {
            Shape matrix = sht.findShape(matrixName);
            if (matrix != null) {
                return (matrix);
            }
            // Not a shape name, so evaluate it as a command.
            pushString(l, matrixName);
            // Only a Matrix, Shape or Double result is kept; any other result gives null.
            Object r = executeSub(l);
            if (!(r instanceof Matrix) && !(r instanceof Shape) && !(r instanceof Double)) {
                return (null);
            }
            return (r);
        }
        return (e.evaluate(matrixName, vc, sht));
    }

    /**
     * Builds a matrix from tokens. Bracketed groups become successive columns, bare numbers fill
     * one column, and shape names append their matrices. "[1 2] [3 4]" gives a 2 x 2 matrix whose
     * columns are (1, 2) and (3, 4).
     */
    public Matrix getPoints(String s) throws GeoException {
        Matrix tp = null;
        CList pt = new CList(s);
        int cols = 1;
        // rows starts as the number of tokens, the size needed when they are all bare numbers.
        int rows = pt.length();
        while (!pt.empty()) {
            String p = pt.peek();
            if (p.charAt(0) == '[') {
                // A bracketed column of values.
                p = popString(pt);
                CList pt2 = new CList(p.substring(1, p.length() - 1));
                // For the first bracketed group the token count becomes the column count and the
                // group length the row count.
                if (cols == 1 && tp == null) {
                    cols = rows;
                    rows = pt2.length();
                }
                if (tp == null) {
                    tp = new Matrix(rows, cols);
                }
                // Values go in at the current row and column cursor, which moves down the column;
                // after each group it moves to the next column.
                tp.curr = 0;
                while (!pt2.empty()) {
                    tp.set(popDouble(pt2));
                    tp.curr++;
                }
                tp.curc++;
                tp.curr = 0;
            } else {
                // A bare number is written at the cursor and the row advances; a shape name
                // appends its matrix instead.
                Shape sh = sht.findShape(p);
                if (sh == null) {
                    if (tp == null) {
                        tp = new Matrix(rows, cols);
                    }
                    tp.set(popDouble(pt));
                    tp.curr++;
                } else {
                    popString(pt);
                    if (tp == null) {
                        // A shape named first supplies a copy of its matrix, so later augmenting
                        // does not change that shape.
                        tp = sh.matrix.copy();
                    } else {
                        tp.augment(sh.matrix);
                    }
                }
            }
        }
        return (tp);
    }

    /**
     * Uses the shape's type and matrix and reuses existing points.
     */
    public Shape createShape(Shape s) {
        return (createShape(true, s.type, s.matrix));
    }

    /**
     * Finds or creates a point at each vertex and names the shape by its type string followed by
     * the point names. A closed triangle A, B, C, A gets the name type + "ABC" and the command
     * type + " [A B C A]". A shape already stored under that name is updated in place rather than
     * duplicated.
     */
    public Shape createShape(boolean check, int type, Matrix m) {
        String s = "";
        String c = "[";
        int n = m.npairs();
        Shape[] pts = new Shape[n];
        // The repeated closing point is left out of the name except for angles, whose first and
        // last points are separate vertices.
        boolean closed = m.isClosed() && type != Shape.ANGLE;
        for (int j = 0; j < n; j++) {
            pts[j] = createPoint(check, m.x(j), m.y(j));
            // The closing point of a closed shape is not repeated in the name.
            if (j != n - 1 || !closed) {
                s += pts[j].name;
            }
            c += pts[j].name + ((j < n - 1) ? (" ") : ("]"));
        }
        // A POINT type returns the point itself without making a shape.
        if (type == Shape.POINT) {
            return (pts[0]);
        }
        s = Shape.typeAsString(type) + s;
        Shape shape = sht.lookup(s);
        if (shape == null) {
            shape = new Shape(type, s, m);
            shape.command = Shape.typeAsString(type) + " " + c;
            shape.pts = pts;
            sht.add(shape);
            define(shape.name);
        } else {
            shape.matrix = m;
            shape.pts = pts;
        }
        return (shape);
    }

    /**
     * With check set, a point already at (x, y) is returned. Otherwise a new point takes the next
     * free letter name and a "point" command built from its coordinates, and ptn advances.
     */
    public Shape createPoint(boolean check, double x, double y) {
        if (check) {
            Shape pt = sht.findPoint(x, y);
            if (pt != null) {
                return (pt);
            }
        }
        String name = alpha(ptn);
        Shape pt = new Shape(Shape.POINT, name, new Matrix(x, y));
        pt.command = "point " + pt.matrix.toString();
        pt.label = showLabel();
        pt.coord = showCoord();
        sht.add(pt);
        ptn++;
        return (pt);
    }

    /**
     * Maps a counter to a point name: 0 gives "A", 25 gives "Z", 26 gives "A1", 27 gives "B1" and
     * 52 gives "A2". A name already in the shape table makes it try the next counter, recursively.
     */
    public String alpha(int counter) {
        // Point names run A..Z, then A1..Z1 and so on, skipping names in use.
        String s = "";
        s += (char) (65 + counter % 26);
        if (counter >= 26) {
            s += counter / 26;
        }
        Shape shape = sht.lookup(s);
        if (shape != null) {
            return (alpha(counter + 1));
        }
        return (s);
    }

}
