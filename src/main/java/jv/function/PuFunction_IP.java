package jv.function;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * User inspector for basic function objects.
 */

public class PuFunction_IP extends PsPanel implements ActionListener {

    /** Pointer back to client function. */
    protected PuFunction m_function;
    /** Length of textfields. */
    protected int m_textLength = 10;

    /* Subpanels. */
    /** Text fields for function expressions. */
    protected TextField[] m_textExpr = null;
    /** Number of text fields for functions. */
    protected int m_numFunctions;
    /* Containers. */
    /** Panel to display function settings. */
    protected PsPanel m_pFunction;
    /** Maximum number of sliders. */
    protected int m_numSliders;
    /** Panel to display slider settings. */
    protected PsPanel m_pSlider;

    /**
     * Default Constructor.
     */
    public PuFunction_IP() {
        // Initialize only if not constructed as part of a subclass.
        if (getClass() == classForName("jv.function.PuFunction_IP"))
            init();
    }

    /**
     * Set the client object.
     */
    public void setParent(PsUpdateIf parent) {
        // The cast assumes the parent is a PuFunction; any other type throws.
        super.setParent(parent);
        m_function = (PuFunction) parent;
    }
    /*
     * update
     */

    /**
     * Update the displayed object by overwriting the update method.
     * @param event
     *            Object describing the change in the field object.
     */
    public boolean update(Object event) {
        if (m_function == null) {
            PsDebug.warning("missing function");
            return false;
        }

        // Check changes from contained objects.
        if (event == m_function) {
            // Determine settings of field.
            int i, n;
            setTitle(m_function.getName());

            // Create signature of function list.
            int k = m_function.getNumVariables();
            // Builds the argument list shown after each name, e.g. k=2 gives "(u, v)"; k=0 gives
            // "()".
            String oneSignature = "(";
            if (k >= 1)
                oneSignature += m_function.m_varName[0];
            for (i = 1; i < k; i++)
                oneSignature += ", " + m_function.m_varName[i];
            oneSignature += ")";

            // Regenerate function list.
            n = m_function.getNumFunctions();
            // Widgets are rebuilt only when the function count changes; otherwise only the text is
            // refreshed.
            if (m_numFunctions != n) {
                m_pFunction.removeAll();
                m_pFunction.setLayout(new GridLayout(n, 1));
                m_textExpr = new TextField[n];
                String str;
                for (i = 0; i < n; i++) { // i'th function
                    // Give each function its own panel with a name label
                    // and an expression text field.
                    Container spanel = new Panel(new PsSlotLayout(3));
                    // Adds the row to this panel, then to m_pFunction below; AWT moves a component
                    // to its last container, so it ends in m_pFunction.
                    add(spanel);

                    // left column is name
                    str = "";
                    String exprName = m_function.getExpressionName(i);
                    // A missing or empty name leaves the label blank instead of showing only the
                    // signature.
                    if (exprName != null && !"".equals(exprName))
                        str = exprName + oneSignature;

                    // Keep original expressions as init values.
                    String exprStr = m_function.getExpression(i);
                    // The current expression becomes the default that init restores, so later
                    // edits can fall back to it.
                    m_function.setDefExpression(i, exprStr);

                    spanel.add("1", new Label(str));
                    m_textExpr[i] = new TextField(exprStr, m_textLength);
                    m_textExpr[i].addActionListener(this);
                    spanel.add("2", m_textExpr[i]);
                    // Add function panel to function panel list.
                    m_pFunction.add(spanel);
                }
                // Stored only after all fields exist, since actionPerformed loops over this count.
                m_numFunctions = n;
                validate();
                return true;
            } else {
                // Assumes m_textExpr already has n fields from an earlier rebuild.
                for (i = 0; i < n; i++)
                    PsPanel.setText(m_textExpr[i], m_function.getExpression(i));
            }
        } else
            return super.update(event);
        return true;
    } // end of update()

    /**
     * Notification method to be called upon Actions.
     */
    public void actionPerformed(ActionEvent e) {
        if (m_function == null)
            return;

        int i;
        Object source = e.getSource();
        for (i = 0; i < m_numFunctions; i++) {
            // Pass the edited expression to the function.
            if (source == m_textExpr[i]) {
                // A parse failure leaves the old expression in the function; the field still shows
                // the typed text.
                m_function.setExpression(i, m_textExpr[i].getText());
                // Passing this panel notifies the function's listeners that the function changed.
                m_function.update(this);
                return;
            }
        }
    } // end of actionPerformed(....)

    /**
     * Class for on the fly loading.
     * 
     * @param className
     *            name of the class to load.
     * @return the loaded class; a NoClassDefFoundError is thrown in case of
     *         failure.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // throw an Error to get a stack trace
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /*
     * init
     */

    /**
     * Build graphical interface for field frame works functions
     */
    public void init() {

        // The panels are created here, so update must not run before init.
        super.init();

        setInsetSizeVertical(2);

        // Build subpanels
        addTitle("");

        // Create panel for functions.
        m_pFunction = new PsPanel();
        add(m_pFunction);

        // Create panel for variable slider.
        m_pSlider = new PsPanel();
        add(m_pSlider);
    }
}
