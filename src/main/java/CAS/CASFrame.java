/*
 * Builds and runs the main CAS window: a tabbed frame whose home tab holds a command history above
 * a command line, with function, window, table and graph tabs beside it. Text from the command box
 * becomes a function definition when it contains the assignment operator after position 0.
 * Otherwise it is compiled as an expression, evaluated symbolically by the shared
 * SymbolicInterpreter and, in numeric mode, a second time as an approximation, and the results go
 * into the Commands history with rendered images. Menu and toolbar actions arrive as integer codes
 * in go, which handles file, tab, matrix, mode and number-format actions. init must follow
 * construction, because initCAS creates the interpreter, parser and panels the other methods use,
 * while mode flags live in the shared CAS_2.menuTool check states and are copied into the
 * interpreter.
 */
package CAS;

import CASTools.CASTools_2;

import SelroLin.SelroLin_2;

import DisplayEQ.Display;

import Utilities.ActionInterface;
import Utilities.Custom;
import Utilities.FileIO;
import Utilities.HTMLDocumentViewer;
import Utilities.Primitives;
import Utilities.PrintUtilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

import drarovik.PaDraroVik;

import tormetro.TormeTro;

import parser.CASSyntax;
import parser.CompiledExpression;
import parser.CompiledFunction;
import parser.DefaultSyntax;
import parser.ExpressionParser;
import parser.GeneralParameter;
import parser.LaTexInterpreter;
import parser.SymbolicInterpreter;
import parser.Syntax;
import parser.node.ExpressionNode;
import parser.node.Node;
import parser.node.VectorNode;

/**
 * Serves both as the target of menu and toolbar actions, through go, and as the listener for Enter
 * in the command box, through actionPerformed.
 */
public class CASFrame extends JFrame implements ActionInterface, ActionListener {
  protected JMenuBar menuBar;
  protected JToolBar toolBar;
  /**
   * The toolbar now in leftPanel's NORTH slot, kept so updateTabComponent can remove it before
   * adding the selected tab's toolbar.
   */
  private JToolBar lastToolBar;
  protected JTabbedPane main;
  protected Container contentPane;
  protected JSplitPane split;
  protected JSplitPane splitPanels;
  protected JPanel leftPanel, rightPanel;
  private String title;
  private String aboutString;
  /**
   * Typing palette, created on the first MATHTOOLBAR action and reused after that.
   */
  private TypingPallete tp = null;
  protected Commands commands;
  public JTextField commandBox = new JTextField("");
  public JLabel casStatus = new JLabel();
  public Dimension screenSize;
  public GeneralParameter parameters;
  public ExpressionParser Parser;
  protected LaTexInterpreter formatter;
  public SymbolicInterpreter computer;
  protected CASTools_2 parent;
  public Display display;

  public JPanel CASPanel = new JPanel();
  public SpreadsheetPanel spreadsheetPanel = null;
  public GraphPanel graphPanel = null;
  public FunctionPanel functionPanel = null;
  public WindowPanel windowPanel = null;
  public TablePanel tablePanel = null;
  public HTMLDocumentViewer hd = null;
  /**
   * Picks the menu and toolbar resource names in init and the help topics in go, and decides
   * whether the status line shows "REAL".
   */
  public int course;

  /**
   * Result of the latest executeCommand; the key listener uses it to put the previous answer back
   * into the box, and it is cleared at the start of each command and by reset.
   */
  private Object lastResult = null;
  /**
   * Graph window made on the first matrix-to-graph request, then reused and shown again if it was
   * hidden.
   */
  private SelroLin_2 graphTool = null;

  /**
   * Only stores the owner and course and hooks window events; no components exist until init runs.
   */
  public CASFrame(CASTools_2 tools, int courseNum) {
    super("CAS");
    // Closing and closed both go to CLOSE, which only clears the graph panel; detaching from the
    // parent happens on EXIT.
    addWindowListener(new WindowAdapter() { //Do the cleanup work
        public void windowClosing(WindowEvent we) {
          go(CAS_2.CLOSE,null);
        }
        public void windowClosed(WindowEvent we) {
          go(CAS_2.CLOSE,null);
        }
      });
    addWindowListener(CPMP.windowWatcher);
    parent = tools;
    course = courseNum;
  }

  public void init(){
    // Resource names come from the course number, e.g. course 3 gives "CAS3MenuBar" and
    // "CAS3ToolBar"; full=true builds every tab and shows the window.
    initCAS(this, "CAS" + course + "MenuBar","CAS" + course + "ToolBar",true);
  }


  /**
   * With full false only the CAS panel, interpreter, parser and display are prepared: the command
   * box gets no Enter listener, no tabs or content are added, the window is not shown and no key
   * handling is installed.
   */
  protected void initCAS(ActionInterface actionTarget, String menuName, String toolBarName, boolean full) {
    title = "CAS Tools";
    aboutString = "CAS Tools";
    title = CAS_2.primitives.getResourceString("Title",title);
    // The about text falls back to the title, not to its own default.
    aboutString = CAS_2.primitives.getResourceString("aboutString",title);
    setTitle(title);

    menuBar = CAS_2.menuTool.setUpMenu(actionTarget,menuName);
    setJMenuBar(menuBar);

    toolBar = CAS_2.toolBar.getToolBar(actionTarget,toolBarName, null);
    lastToolBar = toolBar;

    main = new JTabbedPane();


    /**
     * Initialize syntax, interpreter and parser
     */
    parameters = new GeneralParameter();
    // Interpreter and LaTeX formatter share one CASSyntax object, so a function added to the
    // formatter's syntax in executeCommand is also seen by the interpreter and the parser.
    computer = new SymbolicInterpreter();
    formatter = new LaTexInterpreter();
    computer.syntax = new CASSyntax();
    formatter.syntax = computer.syntax;
    computer.formatter = formatter;

    // Starting modes come from the menu check states; degrees here is the negation of the RADIANS
    // item, while go reads the DEGREES item.
    computer.autoSimplify = CAS_2.menuTool.getState(CAS_2.AUTO_SIMPLIFY);
    computer.autoNumeric = CAS_2.menuTool.getState(74);
    computer.setComplex(CAS_2.menuTool.getState(CAS_2.COMPLEX));
    computer.setDegrees(!CAS_2.menuTool.getState(CAS_2.RADIANS));

    // Parser and interpreter refer to each other, and the parser shares the parameters object.
    Parser = new ExpressionParser(computer.syntax, parameters,computer);
    computer.ep = Parser;

    // Node.nf is a static formatter used by every node; it must exist before the loop below, which
    // may replay go(200..207) to adjust it.
    Node.nf = NumberFormat.getNumberInstance();

    // apply the selected number of fraction digits
    for(int i=200;i<=207;i++)
      if (CAS_2.menuTool.getState(i))
        go(i,null);

    CASPanel.setLayout(new BorderLayout());


    // Add Commands component
    commands = new Commands(this,computer);
    // The interpreter reports its results to the history component.
    computer.resultCallback = commands;
    JPanel temp = new JPanel(new BorderLayout());
    temp.add(commands,BorderLayout.CENTER);
    temp.setBackground(Color.white);

    // Add Command Line panel at the bottom
    JScrollPane tmp = new JScrollPane();
    commandBox.setMinimumSize(new Dimension(300,10));
    // Only in full mode does Enter reach actionPerformed and run executeCommand.
    if (full)
      commandBox.addActionListener(this);
    tmp.setViewportView(commandBox);
    tmp.setMinimumSize(new Dimension(300,10));
    tmp.setVisible(true);

    JPanel tempPanel1 = new JPanel(new BorderLayout());
    tempPanel1.add(new JLabel("History"),BorderLayout.NORTH);
    tempPanel1.add(temp,BorderLayout.CENTER);

    JPanel tempPanel2 = new JPanel(new BorderLayout());
    JPanel tempPanel3 = new JPanel(new BorderLayout());
    tempPanel3.add(new JLabel("Command"),BorderLayout.WEST);
    tempPanel3.add(casStatus,BorderLayout.EAST);
    tempPanel2.add(tempPanel3,BorderLayout.NORTH);
    tempPanel2.add(tmp,BorderLayout.CENTER);

    // updateStatus reads only menu states, so it can run before any tab exists.
    updateStatus();

    split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                           tempPanel1,
                           tempPanel2);
    split.setDividerSize(6);
    split.setContinuousLayout(true);
    split.setPreferredSize(new Dimension(300,300));
    // Weight and divider at 0.9 give the history about nine tenths of the height; reset puts the
    // divider back there.
    split.setResizeWeight(0.9);
    split.setDividerLocation(0.9);

    CASPanel.add(split,BorderLayout.CENTER);

    // Initialize Display
    display = new Display(parent);

    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    if (full) {
      main.addTab("Home",null,CASPanel,"Symbolic Algebra");
      functionPanel = new FunctionPanel(this);
      main.addTab(functionPanel.getName(), null, functionPanel, functionPanel.getAbout());
      windowPanel = new WindowPanel(this);
      windowPanel.setMinimumSize(new Dimension(60,300));
      main.addTab(windowPanel.getName(), null, windowPanel, windowPanel.getAbout());
      tablePanel = new TablePanel(this);
      tablePanel.setMinimumSize(new Dimension(60,300));
      main.addTab(tablePanel.getName(), null, tablePanel, tablePanel.getAbout());
      graphPanel = new GraphPanel(this);
      graphPanel.setMinimumSize(new Dimension(200,200));
      main.addTab(graphPanel.getName(), null, graphPanel, graphPanel.getAbout());
      // The spreadsheet panel is created but not added as a tab here; updateTabComponent reassigns
      // the field when a SpreadsheetPanel tab becomes selected.
      spreadsheetPanel = new SpreadsheetPanel(this);

      leftPanel = new JPanel(new BorderLayout());
      leftPanel.add(toolBar, BorderLayout.NORTH);
      leftPanel.add(main, BorderLayout.CENTER);

      contentPane.add(leftPanel,BorderLayout.CENTER);

      // Every tab change swaps in that tab's menu bar and toolbar.
      main.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            updateTabComponent();
          }
        });
      pack();
      validate();
    }
    setLocation(20,20);
    setSize(600,640);
    setResizable(true);
    if (full) {
      setVisible(true);
      show();
      commandBox.requestFocus();
      // One listener serves both the history tree and the command box; navigation and copy keys
      // pass through untouched.
      KeyListener kl = new KeyAdapter() {
          public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
              case KeyEvent.VK_TAB:
              case KeyEvent.VK_PAGE_UP:
              case KeyEvent.VK_PAGE_DOWN:
              case KeyEvent.VK_END:
              case KeyEvent.VK_HOME:
              case KeyEvent.VK_LEFT:
              case KeyEvent.VK_UP:
              case KeyEvent.VK_RIGHT:
              case KeyEvent.VK_DOWN:
              case KeyEvent.VK_COPY: break;

              case KeyEvent.VK_ENTER:
                // Enter in the history tree copies the selected entry into the command box, at the
                // caret when nothing is selected or over the selection; if the insert fails, the
                // whole box is replaced.
                if (e.getSource() != commands.getTree()) break;
                e.consume();
                String text = commands.getCurrentSelection();
                if (commandBox.getSelectedText() == null) {
                  try {
                    Document doc = commandBox.getDocument();
                    doc.insertString(commandBox.getCaretPosition(), text, null);
                  } catch (Exception insertError) {
                    commandBox.setText(text);
                  }
                } else
                  commandBox.replaceSelection(text);
                commandBox.requestFocus();
                break;
              case KeyEvent.VK_MINUS:
              case KeyEvent.VK_SLASH:
              case KeyEvent.VK_6:
              case KeyEvent.VK_8:
              case KeyEvent.VK_EQUALS:
              case KeyEvent.VK_MULTIPLY:
              case KeyEvent.VK_ADD:
              case KeyEvent.VK_SUBTRACT:
              case KeyEvent.VK_DIVIDE:
              case KeyEvent.VK_ASTERISK:
                // An operator key in the command box while its whole text is selected, as
                // executeCommand leaves it, replaces the text with the previous result in
                // parentheses, e.g. a result shown as x+1 becomes "(x+1)".
                if (e.getSource() != commandBox) break;
                if ((commandBox.getSelectedText() == null) || (!commandBox.getSelectedText().equals(commandBox.getText())))
                  break;
                if (lastResult != null)
                  commandBox.setText("("+commands.makeCommandString(lastResult)+")");
                break;
              // Any other key pressed in the tree is consumed, so it has no effect there.
              default: if (e.getSource() == commands.getTree()) e.consume();
            }
          }
        };
      commands.getTree().addKeyListener(kl);
      commandBox.addKeyListener(kl);
    }
  }

  /**
   * Restores menu states, empties the command box and forgets the last result; the history itself
   * is not cleared.
   */
  public final void reset() {
    CAS_2.menuTool.reset();
    commandBox.setText("");
    split.setDividerLocation(0.9);
    lastResult = null;
    updateStatus();
  }

  /**
   * E.g. degrees, real, auto simplify off and numeric on gives "Modes: DEG REAL NUM"; "REAL "
   * appears with complex off only when course is above 2 or Primitives.APP is set.
   */
  private void updateStatus() {
    casStatus.setText("Modes: "+
                      (CAS_2.menuTool.getState(CAS_2.DEGREES) ? "DEG ":"RAD ")+
                      (CAS_2.menuTool.getState(CAS_2.COMPLEX) ? "COMPLEX ":(course <= 2 && !Primitives.APP ?"":"REAL "))+
                      (CAS_2.menuTool.getState(CAS_2.AUTO_SIMPLIFY) ? "AUTO ":"")+
                      (CAS_2.menuTool.getState(74) ? "NUM":""));
  }


  public final void removeTab(Component tab) {
    main.remove(tab);
  }

  /**
   * Returns the tab at the highest index, the one added last.
   */
  public Component getLastTab() {
    return main.getComponentAt(main.getTabCount()-1);
  }

  /**
   * The new tab is selected at once and its menu bar and toolbar installed.
   */
  public final void addTab(ToolInterface tab) {
    main.addTab(tab.getName(), null, (Component)tab, tab.getAbout());
    main.setSelectedComponent((Component)tab);
    updateTabComponent();
  }

  /**
   * The home tab brings back the frame's own menu bar and toolbar and focuses the command box. A
   * ToolInterface tab supplies its own and is told through tabActivated. Any other component
   * leaves the frame as it is, and a null menu or toolbar keeps the current one.
   */
  public final void updateTabComponent() {
    getSize();
    Component tab = main.getSelectedComponent();
    if (tab == null) return;
    JMenuBar newMenu=null;
    JToolBar newToolBar=null;
    if (tab == CASPanel) {
      newMenu = menuBar;
      newToolBar = toolBar;
      commandBox.requestFocus();
    } else if (tab instanceof ToolInterface) {
      newMenu = ((ToolInterface)tab).getMenuBar();
      newToolBar =((ToolInterface)tab).getToolBar();
      ((ToolInterface)tab).tabActivated();
      if (tab instanceof SpreadsheetPanel)
        spreadsheetPanel = (SpreadsheetPanel)tab;
    } else return;

    if (newMenu!=null) setJMenuBar(newMenu);

    if (newToolBar!=null) {
      // The previous toolbar is removed first so only one sits in the NORTH slot.
      leftPanel.remove(lastToolBar);
      leftPanel.add(newToolBar, BorderLayout.NORTH);
      lastToolBar = newToolBar;
      repaint();
    }
    updateStatus();
    validate();
    show();
  }

  /**
   * Passes a graph change made in one tool panel to the others, skipping the panel that made it. p
   * is either a Graph or a panel graphPanel maps to one; when none is found nothing happens. The
   * table tab is skipped for graphs without a function or with an implicit one.
   */
  public final void updatePanels(ToolInterface cp, JPanel p) {
    Graph g;
    if (p instanceof Graph) g = (Graph)p;
    else g = graphPanel.getGraph(p);
    if (g == null) return;

    if (!(cp instanceof GraphPanel)) graphPanel.updateTab(g);

    if (!(cp instanceof TablePanel))
      if ((g.function != null)&&(!g.function.cf.isImplicit())) tablePanel.updateTab(g);

    if (!(cp instanceof WindowPanel)) windowPanel.updateTab(g);
  }

  public void actionPerformed(ActionEvent e) {
    // Only Enter in the command box runs a command.
    if (e.getSource() == commandBox) {
      executeCommand();
      commandBox.requestFocus();
    }
  }

  /**
   * Runs a script: clears the current tab through NEW, then runs each non-empty line not starting
   * with '#' as if typed, e.g. three lines where the middle one starts with '#' run two commands.
   */
  public void executeCommands(String input) {
    if (input == null) return;
    go(CAS_2.NEW,null);
    StringTokenizer st = new StringTokenizer(input,"\n",false);
    while (st.hasMoreTokens()) {
      String tk = st.nextToken();
      if (tk != null && tk.length() > 0 && tk.charAt(0) != '#') {
        commandBox.setText(tk);
        executeCommand();
      }
    }
    repaint();
  }

  /**
   * Returns false after a parse, definition or unexpected error and true otherwise, including on
   * empty input. The box text is selected before and after so the next typing replaces it.
   */
  public boolean executeCommand() {
    boolean done = true;
    String c = commandBox.getText();
    commandBox.selectAll();
    lastResult = null;

    if (c.equals("")) return done;

    // Engine pre-processing rewrites the input before parsing, and approximate is reset so the
    // first evaluation is symbolic.
    c = computer.casEngines.initialEval(c);
    computer.approximate = false;

    try {
      CompiledExpression expr = null;

      // A match after position 0 means a name stands before the operator, making a definition; no
      // match or a leading operator is treated as an expression.
      int assignPos = c.indexOf(computer.syntax.getAssignmentOperator());
      if (assignPos > 0) {
        // compile function //
        try {
          // Clears the static parameter collection so that getElements afterwards holds only the
          // parameters met while compiling this input.
          GeneralParameter.reset();
          CompiledFunction function = Parser.compileFunction(c);
          function.setUndefinedParameters(GeneralParameter.getElements());
          function.setUserCreated();
          ((DefaultSyntax)formatter.syntax).addFunction(function);
          String s = formatFunction(function);

          // The definition is listed in the function tab, given a rendered image, and recorded in
          // the history.
          functionPanel.addDefinition(s,function);
          function.setDisplay(new ImagePanel(display.createImage(this,s)));
          commands.recordCommand(c,function);

          lastResult = function;
        } catch (Exception fnError) {
          if (CPMP.DEBUG) fnError.printStackTrace();
          commands.recordError(fnError.getMessage(),c);
          done = false;
        }
      } else {
        // compile expression
        try {
          GeneralParameter.reset();
          // Expressions are compiled with the assignment operator put in front, as in
          // executeHiddenCommand.
          expr = Parser.compileExpression(computer.syntax.getAssignmentOperator()+c);
        } catch (Exception parseError) {
          if (CPMP.DEBUG) parseError.printStackTrace();
          expr = null;
          commands.recordError(parseError.getMessage(),c);
          done = false;
          return done;
        }

        // Convert simple f(#) = # to function
        if (expr.isRelation())
          try {
            // A relation that converts to a function is recorded like a definition, with the
            // expression, not the function, as lastResult; a failed conversion is ignored and
            // evaluation goes on as an ordinary expression.
            CompiledFunction function = expr.convertToFunction(Parser);
            if (function != null) {
              String s = formatter.nodeToString(expr.getExpressionTree());
              functionPanel.addDefinition(s,function);
              function.setDisplay(new ImagePanel(display.createImage(this,s)));
              commands.recordCommand(c,function);
              lastResult = expr;
              return done;
            }
          } catch (Exception convertError) {
          }

        // result1 holds the symbolic answer and result2 the numeric approximation.
        Object result1=null, result2=null;
        // compute symbolic result
        if (result1 == null)
          try {
            result1 = expr.computeExpression(computer);
            lastResult = result1;
          } catch (Exception firstError) {
            if (CPMP.DEBUG) firstError.printStackTrace();
            result1 = null;
          }
        // Plain values are recorded as they are, a bare expression node is wrapped in a
        // CompiledExpression with an image, and a CompiledExpression gets its image; any other
        // type throws, which the outer catch turns into a false return with nothing recorded.
        if ((result1 instanceof String) || (result1 instanceof Number) ||(result1 instanceof Boolean) || (result1 == null)) {
        } else if (result1 instanceof ExpressionNode) {
          String s = formatter.nodeToString((ExpressionNode)result1);
          result1 = new CompiledExpression(s,(ExpressionNode)result1,new ImagePanel(display.createImage(this,s)));
        } else if (result1 instanceof CompiledExpression) {
          String s = formatter.nodeToString(((CompiledExpression)result1).getExpressionTree());
          ((CompiledExpression)result1).setDisplay(new ImagePanel(display.createImage(this,s)));
        } else
          throw new IllegalArgumentException("Symbolic interpreter return an unknown type"+result1+" "+result1.getClass());

        // compute real approximation if desired
        if (CPMP.DEBUG) System.out.println("CASFrame trying approx "+result1);
        result2=null;
        // Only in numeric mode is the expression evaluated a second time with approximate set.
        if (computer.autoNumeric) {
          computer.approximate = true;
          try {
            result2 = expr.computeExpression(computer);
          } catch (Exception secondError) {
            if (CPMP.DEBUG) secondError.printStackTrace();
            result2 = null;
          }

          // The approximation is dropped when it equals a plain value of the same kind, e.g.
          // symbolic Number 3 and approximate Number 3; objects of the same class are dropped when
          // their command strings match or the comparison throws, and results of different classes
          // are both kept.
          if ((result2 instanceof String) || (result2 instanceof Number) || (result2 instanceof Boolean)) {
            // drop the approximation when it equals the symbolic result
            if (( ((result1 instanceof String) && (result2 instanceof String)) ||
                  ((result1 instanceof Number) && (result2 instanceof Number)) ||
                  ((result1 instanceof Boolean) && (result2 instanceof Boolean))) && result1.equals(result2))
              result2 = null;
          } else if (result2==null)
            ;
          else if (result1 != null && (result1.getClass() == result2.getClass()))
            try {
              if (commands.makeCommandString(result1).equals(commands.makeCommandString(result2))) result2 = null;
            } catch (Exception compareError) {
              if (CPMP.DEBUG) compareError.printStackTrace();
              result2 = null;
            }
        }

        // When the symbolic pass gave nothing, the approximation becomes the value the key
        // listener reuses.
        if (lastResult == null && result2 != null)
          lastResult = result2;

        // When both passes gave nothing, the compiled input itself is recorded with its rendered
        // form so the history still shows the command.
        if (result1 == null && result2 == null) {
          expr.setDisplay(new ImagePanel(display.createImage(this,formatter.nodeToString(expr.getExpressionTree()))));
          result1 = expr;
        }
        commands.recordCommand(c, result1, result2);
      }
    } catch (Exception err) { // This is really an Unexpected Error... using catch all
      // Anything not caught above makes the command return false without a history entry.
      if (CPMP.DEBUG) err.printStackTrace();
      done = false;
    }
    commandBox.selectAll();
    commandBox.requestFocus();
    return done;
  }

  /**
   * Evaluates without touching the command box, history or lastResult. Returns null when
   * compilation fails or evaluation throws before a result exists, and falls back to toString when
   * formatting the result throws.
   */
  public String executeHiddenCommand(String c, boolean approx) {
    computer.approximate = false;
    String out = null;

    CompiledExpression expr = null;
    try {
      GeneralParameter.reset();
      expr = Parser.compileExpression(computer.syntax.getAssignmentOperator()+c);
    } catch (Exception e) {
      expr = null;
    }

    Object result = null;

    if (expr != null) {
      try {
        result = expr.computeExpression(computer);
        out = commands.makeCommandString(result);
      } catch (Exception er) {
        if (result != null) out = result.toString();
      }
    }
    return out;
  }

  /**
   * Builds the LaTeX heading of a definition. For a function f with parameters x, y and rendered
   * body B the steps give "\mbox{f}\left({x,y}\right)" followed by the assignment operator and B.
   * Data functions give just "\mbox{name}", and implicit ones return the body alone.
   */
  public String formatFunction(CompiledFunction function) {
    String s;

    if (function instanceof DataFunction.Data) s="";
    else {
      // Setting the formatter's parameters makes the body print with the function's parameter
      // names; they stay set after the call.
      formatter.parameters = function.getParameters();
      s = formatter.nodeToString(function.getExpressionTree());
      if (function.isImplicit()) return s;
      int type = function.getType();

      if (type == 0) {
        s=computer.syntax.getAssignmentOperator()+s;
        int paramCount = function.getParameterCount();
        // A name ending in '_' with one parameter is written as name, parameter, operator and
        // body, without \mbox or parentheses.
        if (function.getName().endsWith("_") && (paramCount == 1)) {
          return (function.getName()+formatter.parameters[0]+s);
        }
        if (paramCount > 0) {
          s="}\\right)"+s;
          // The list is built from the last parameter backwards, each one put in front with a
          // comma, and the first gets the opening \left({.
          for (int i = paramCount-1; i >= 0; i--)
            s=(i==0?"\\left({":",")+formatter.parameters[i]+s;
        }
      } else
        s=LaTexInterpreter.binaryOperators.get(new Integer(Syntax.EQUAL.intValue()+ type -1))+s;
    }

    // The parameter list is put together before this line so that the name ends up first.
    s="\\mbox{"+function.getName()+"}"+s;
    return s;
  }


  /**
   * Several file actions depend on which tab is selected, and tabs other than those named are left
   * alone.
   */
  public void go(int act, String name) {
    Component tab;
    Object [] matrices;
    switch(act) {
        // On the home tab NEW clears the command box, the history and the function definitions; on
        // the spreadsheet tab it becomes NEW_DATA.
        case CAS_2.NEW:
          tab = main.getSelectedComponent();
          if (tab == CASPanel) {
            commandBox.setText("");
            commands.clear();
            functionPanel.go(act,name);
          } else if (tab == functionPanel) {
            functionPanel.go(act,name);
          } else if (tab == spreadsheetPanel) {
            spreadsheetPanel.go(CAS_2.NEW_DATA,name);
          }
          break;
        case CAS_2.OPEN:
          tab = main.getSelectedComponent();
          if (tab == CASPanel || tab == functionPanel) {
            // The file is run as a script, and executeCommands starts with its own NEW.
            String input = CAS_2.fileIO.readFile(1);
            executeCommands(input);
          } else if (tab == spreadsheetPanel) {
            spreadsheetPanel.go(CAS_2.OPEN_DATA,name);
          }
          break;
        case CAS_2.SAVE:
          // The history or the function list is saved as text under the default name untitled.txt.
          tab = main.getSelectedComponent();
          if (tab == CASPanel)
            CAS_2.fileIO.saveToFile("untitled.txt", commands.toString(),1);
          else if (tab == spreadsheetPanel) {
            spreadsheetPanel.go(act,name);
          } else if (tab == functionPanel) {
            CAS_2.fileIO.saveToFile("untitled.txt", functionPanel.toString(),1);
          }
          break;
        case CAS_2.PRINT: tab = main.getSelectedComponent();
          PrintUtilities pUtil = new PrintUtilities(new Component[] {tab});
          pUtil.doPrint();
          break;
        case CAS_2.CLOSE:
        case CAS_2.EXIT:
          // CLOSE and EXIT both clear the graph panel; only EXIT asks the parent to destroy this
          // frame.
          if (graphPanel != null) graphPanel.doClearAll();
          if (act == CAS_2.EXIT) parent.destroy(this);
          break;
        case CAS_2.HELP:
          // A name of "help" in any case opens help for the selected tab's title; any other name
          // is the topic itself.
          if (name.equalsIgnoreCase("help"))
            CAS_2.fileIO.help(course, main.getTitleAt(main.getSelectedIndex()));
          else
            CAS_2.fileIO.help(course, name);
          break;
        case 14:
          // a name ending in "(" is inserted with its closing parenthesis, anything else is executed
          if (name.endsWith("(")) {
            try {
              Document doc = commandBox.getDocument();
              doc.insertString(commandBox.getCaretPosition(), name, null);
              // The caret has moved past the inserted name, so ")" goes there and the caret is put
              // back between the parentheses, e.g. "f(" becomes "f()" with the caret before ")".
              int ps = commandBox.getCaretPosition();
              doc.insertString(ps, ")", null);
              commandBox.setCaretPosition(ps);
            } catch (Exception insertError) { }
          } else {
            commandBox.setText(name);
            executeCommand();
          }
          commandBox.requestFocus();
          break;
        case CAS_2.COPY:
          PrintUtilities.copy(this,main.getSelectedComponent());
          break;
        case CAS_2.LINK:
          FileIO.showURL(CAS_2.primitives.getResourceString(name,name));
          break;
        case CAS_2.CAS:
          main.setSelectedComponent(CASPanel);
          updateTabComponent();
          break;
        case CAS_2.SPREADSHEET:
          main.setSelectedComponent(CASPanel);
          updateTabComponent();
          break;
        case CAS_2.GRAPH:
          main.setSelectedComponent(graphPanel);
          updateTabComponent();
          break;
        case CAS_2.SETTINGS:
          main.setSelectedComponent(windowPanel);
          updateTabComponent();
          break;
        case CAS_2.FUNCTIONS:
          main.setSelectedComponent(functionPanel);
          updateTabComponent();
          break;
        case CAS_2.TABLE:
          main.setSelectedComponent(tablePanel);
          break;

        case CAS_2.MATHTOOLBAR:
          if (tp == null) tp = new TypingPallete(this);
          tp.setVisible(true);
          break;
        case CAS_2.CAS_EXAMPLE:
          go(CAS_2.CAS,null);
          // Spaces become underscores, e.g. "Solving Equations" with the default folder loads
          // "/resources/examples/Solving_Equations.txt".
          String filename = CAS_2.primitives.getResourceString("ExamplesFolder",
                            "/resources/examples/")+name.replace(' ','_')+".txt";
          String input = CAS_2.fileIO.readResourceFile(this,filename);
          executeCommands(input);
          break;
        case CAS_2.DATA_FILE:
          spreadsheetPanel.go(CAS_2.DATA_FILE,name);
          break;
        case CAS_2.NEW_DATA:
          spreadsheetPanel.go(CAS_2.NEW_DATA,name);
          break;
        case CAS_2.OPEN_DATA:
          spreadsheetPanel.go(CAS_2.OPEN_DATA,name);
          break;
        case CAS_2.STEP:
          // Copies the menu check state into the interpreter's step flag.
          computer.step=CAS_2.menuTool.getState(act);
          break;
        case CAS_2.NEWMATRIX: {
            // The name is asked first and then "rows, cols": text before the first comma gives
            // rows and after it columns, e.g. "3, 4" gives 3 rows and 4 columns. Cancel, empty
            // text, a missing or leading comma, or sizes that are not positive integers end the
            // action.
            String mname = JOptionPane.showInputDialog(null,"Enter a name for the matrix:",
                                                       "New Matrix",JOptionPane.PLAIN_MESSAGE);
            if (mname == null || mname.length() == 0) break;
            String value = JOptionPane.showInputDialog(this, "Enter the dimensions for the matrix (e.g. 3, 3):",
                           "New Matrix", JOptionPane.PLAIN_MESSAGE);
            if (value == null || value.length() == 0 || value.indexOf(',') < 1) break;
            int rows=-1, cols=-1;
            try {
              rows = Integer.parseInt(value.substring(0,(value.indexOf(','))).trim());
            } catch (Exception rowsError) { }
            value = value.substring(value.indexOf(',')+1).trim();
            try {
              cols = Integer.parseInt(value);
            } catch (Exception colsError) { };
            if (rows < 1 || cols < 1) return;
            VectorNode nmat = new VectorNode(rows,cols);
            // The editor is opened with the home tab showing.
            if (main.getSelectedComponent() != CASPanel) {
              main.setSelectedComponent(CASPanel);
              updateTabComponent();
            }
            new MatrixEditor(this,mname,nmat);
            break;
          }
        case CAS_2.EDITMATRIX:
          // The list is shown only when more than one matrix is known; a single one is used
          // directly.
          matrices = functionPanel.getKnownMatrices();
          if (matrices == null) break;
          Object sm = null;
          if (matrices.length>1) sm = JOptionPane.showInputDialog(this, "Select a matrix to edit:",
                                        "Matrix Editor", JOptionPane.PLAIN_MESSAGE,null,matrices,matrices[0]);
          else if (matrices.length==1) sm = matrices[0];
          if (sm == null) break;
          if (main.getSelectedComponent() != CASPanel) {
            main.setSelectedComponent(CASPanel);
            updateTabComponent();
          }
          new MatrixEditor((DefinedFunction)sm);
          break;
        case CAS_2.MATRIX_TO_GRAPH:
          matrices = functionPanel.getKnownMatrices();
          if (matrices == null) break;
          DefinedFunction def = null;
          if (matrices.length>1) def = (DefinedFunction)JOptionPane.showInputDialog(this, "Select a matrix to view as a Graph:",
                                         "Matrix Selector", JOptionPane.PLAIN_MESSAGE,null,matrices,matrices[0]);
          else if (matrices.length==1) def = (DefinedFunction)matrices[0];
          if (def == null) break;
          try {
            VectorNode m;
            // A matrix stored as a literal is used as it is; otherwise the function is evaluated
            // to get one.
            if (def.cf.getExpressionTree() instanceof VectorNode) m = (VectorNode)def.cf.getExpressionTree();
            else m = (VectorNode)def.cf.computeFunction(computer,null);
            Vector dim = m.dim();
            // Anything other than a square two-dimensional matrix ends the action without a
            // message.
            if ((dim.size() != 2) || (!dim.elementAt(0).equals(dim.elementAt(1)))) break;
            int[][] dm = new int[((Integer)dim.elementAt(0)).intValue()][((Integer)dim.elementAt(1)).intValue()];
            for (int i=0;i<dm.length;i++)
              for (int j=0;j<dm.length;j++) {
                Object entry = m.entry(i,j);
                if (entry instanceof ExpressionNode) entry = ((ExpressionNode)entry).computeExpression(Node.dit,null);
                // Entries are evaluated and cut to ints, e.g. 2.7 becomes 2, and non-numeric
                // entries count as 0.
                if (entry instanceof Number) dm[i][j] = ((Number)entry).intValue();
                else dm[i][j] = 0;
              }
            // A name containing "undirected" asks for an undirected graph, which requires a
            // symmetric matrix.
            boolean directed = name.indexOf("undirected") < 0;
            if (!directed) {
              boolean sym = true;
              for (int i=0;i<dm.length & sym;i++)
                for (int j=0;j<dm.length & sym;j++)
                  sym = dm[i][j] == dm[j][i];
              if (!sym) {
                JOptionPane.showMessageDialog(this,"Matrix is not symmetric and does not represent an undirected graph.",
                                              "Matrix to Graph", JOptionPane.PLAIN_MESSAGE);
                break;
              }
            }
            if (graphTool==null) graphTool = new SelroLin_2(course,null);
            else if (!graphTool.isVisible()) graphTool.setVisible(true);
            graphTool.createGraphFromMatrix(def.toString(),dm,directed);
          } catch (Exception e) {
            JOptionPane.showMessageDialog(this,"Could not evaluate matrix entries as integers.", "Matrix to Graph",
                                          JOptionPane.PLAIN_MESSAGE);
          }
          break;
        case CAS_2.DEGREES:
        case CAS_2.RADIANS:
          updateStatus();
          // DEGREES and RADIANS act as a pair: the other item is cleared, this one set, and the
          // interpreter follows the DEGREES state.
          CAS_2.menuTool.setState(act==CAS_2.DEGREES ? CAS_2.RADIANS:CAS_2.DEGREES, false);
          CAS_2.menuTool.setState(act,true);
          computer.setDegrees(CAS_2.menuTool.getState(CAS_2.DEGREES));
          if (graphPanel != null) graphPanel.go(act,null);
          break;

        case CAS_2.PARAMETRIC:
          new NiceFnEntry(this,NiceFnEntry.PARAMETRIC,2);
          break;
        case CAS_2.PIECEWISE:
          new NiceFnEntry(this,NiceFnEntry.PIECEWISE,2);
          break;
        case CAS_2.SEQUENCE:
          new NiceFnEntry(this,NiceFnEntry.SEQUENCE,2);
          break;
        case CAS_2.WEB:
          // Each request opens a new cobweb window with the parent as its window listener.
          CobWebFrame w = new CobWebFrame(parent,course);
          w.init();
          w.addWindowListener(parent);
          w.setVisible(true);
          w.repaint();
          break;

        case CAS_2.SOLVESYSTEM:
          new LinearSystems(this,name);
          break;

        case CAS_2.DRAROVIK:
          new Custom(new PaDraroVik(),name);
          break;

        case 44:
          new Custom(new TormeTro(),name);
          break;

        case 200:
        case 201:
        case 202:
        case 203:
        case 204:
        case 205:
        case 206:
        case 207:
          // Items 200 to 207 behave like radio buttons; 200 to 206 allow at most act−200 fraction
          // digits, e.g. 202 allows two, and 207 puts back a fresh default formatter. The minimum
          // is min(1, act−200), so 200 gives 0 and every other item gives 1.
          for (int i = 200; i < 208; i++) CAS_2.menuTool.setState(i,false);
          CAS_2.menuTool.setState(act,true);
          if (act < 207)
            Node.nf.setMaximumFractionDigits(act-200);
          else Node.nf = NumberFormat.getNumberInstance();
          Node.nf.setMinimumFractionDigits(Math.min(1,act-200));
          break;

        case CAS_2.AUTO_SIMPLIFY:
          // AUTO_SIMPLIFY, 74 and COMPLEX each copy their menu check into the interpreter and
          // refresh the status line.
          computer.autoSimplify = CAS_2.menuTool.getState(act);
          updateStatus();
          break;

        case 74:
          computer.autoNumeric = CAS_2.menuTool.getState(act);
          updateStatus();
          break;

        case CAS_2.COMPLEX:
          computer.setComplex(CAS_2.menuTool.getState(act));
          updateStatus();
          break;

        default:
          break;
    }
  }

  /**
   * Outline colour for a selected rendered expression.
   */
  private static final Color selColor = Color.blue;
  /**
   * Icon for a rendered expression that draws a one-pixel outline over its own bounds while
   * selected; setSelected is its only way to change that state.
   */
  public class ImagePanel extends ImageIcon
  {
    private Image image;
    private boolean selected=false;
    public ImagePanel(Image image) {
      super(image);
    }

    public void setSelected(boolean b) {
      selected = b;
    }

    public void paintIcon(Component c, Graphics g, int w, int h) {
      super.paintIcon(c,g,w,h);
      if (selected) {
        g.setColor(selColor);
        // Width and height minus one keep the right and bottom edges of the rectangle inside the
        // icon.
        g.drawRect(0,0,super.getIconWidth()-1,super.getIconHeight()-1);
      }
    }
  }
}
