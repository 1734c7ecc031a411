/*
 * Builds the control panel for a piecewise function: a selector for 1 to 5 pieces, a recalculate
 * button, and one row per piece with an expression field, two bound fields and two comparison
 * choices. setParent must follow init, since it fills the panels init creates; it builds the rows,
 * copies them into the function and computes the graph. Changing the piece count rebuilds every
 * row with default values, and nothing reaches the function until the button copies the fields
 * back through updateFuncs.
 */
package CyviZo.geom;

import java.awt.Button;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * Create a customizer for a piecewise function for jvx.
 **/
public class PgPiecewise_CP extends PsPanel implements ItemListener, ActionListener {

    protected PgPiecewise m_PgPiecewise;

    protected PsPanel m_pSel;
    protected PsPanel m_pFunc;
    protected PsPanel m_pDomain;
    protected PsPanel[] m_pDomSubs;

    protected TextField[] funcs;
    protected TextField[][] doms;
    protected Choice[][] domslt;
    protected Choice m_sNumFunc;
    protected Button m_bReCalc;

    public PgPiecewise_CP() {
	super();
	// init runs only for this exact class, so a subclass must call it itself.
	if (getClass() == PgPiecewise_CP.class)
	    init();
    }

    public void init() {
	super.init();
	addTitle("Graph");
	m_pSel = new PsPanel(new GridLayout(2,2));
	add(m_pSel);
	m_pDomain = new PsPanel();
	add(m_pDomain);
	addLine(1);
    }

    public void setParent(PsUpdateIf parent)  {
	super.setParent(parent);
	m_PgPiecewise = (PgPiecewise)parent;

	m_pSel.add(new Label("Number of Pieces:"));
	m_sNumFunc = new Choice();
	m_sNumFunc.addItemListener(this);
	m_sNumFunc.add("1");
	m_sNumFunc.add("2");
	m_sNumFunc.add("3");
	m_sNumFunc.add("4");
	m_sNumFunc.add("5");
	// Index 4 is the item "5"; this sets only the shown choice, while the rows follow the piece
	// count the function already holds.
	m_sNumFunc.select(4);
	m_pSel.add(m_sNumFunc);

	m_bReCalc = new Button("ReCalc Graph");
	m_bReCalc.addActionListener(this);
	m_pSel.add(m_bReCalc);

	showPanel();
	updateFuncs();
	m_PgPiecewise.computeGraph();

    }

    public boolean update(Object event) {
	return super.update(event);
    }

    public void itemStateChanged(ItemEvent event) {
	Object source = event.getSource();
	if (source == m_sNumFunc) {
	    // Choice index 0 stands for one piece, so index 2 gives three rows.
	    m_PgPiecewise.numFuncs = m_sNumFunc.getSelectedIndex()+1;
	    showPanel();
	}
    }

    public void actionPerformed(ActionEvent event) {
	Object source = event.getSource();
	if (source == m_bReCalc)
	    updateFuncs();
    }

    public void showPanel() {

	m_pDomain.removeAll();
	m_pDomain.setLayout(new GridLayout(m_PgPiecewise.numFuncs,1));

	m_pDomSubs = new PsPanel[m_PgPiecewise.numFuncs];

	funcs = new TextField[m_PgPiecewise.numFuncs];
	doms = new TextField[m_PgPiecewise.numFuncs][2];

	domslt = new Choice[m_PgPiecewise.numFuncs][2];

	for (int i=0; i<m_PgPiecewise.numFuncs; i++) {
	    // The slot widths below add up to the 14 slots: 4 for the expression, then 1+2+2+1+2+2 for
	    // the domain.
	    m_pDomSubs[i] = new PsPanel(new PsSlotLayout(14));

	    // Every rebuild discards typed values, so piece i starts again as "x + i" on -5 to 5.
	    funcs[i] = new TextField("x + "+i);
	    doms[i][0] = new TextField("-5");
	    doms[i][1] = new TextField("5");

	    domslt[i][0] = new Choice();
	    domslt[i][1] = new Choice();
	    domslt[i][0].add("<");
	    domslt[i][0].add("<=");
	    domslt[i][1].add("<");
	    domslt[i][1].add("<=");

	    m_pDomSubs[i].add("4", funcs[i]);

	    m_pDomSubs[i].add("1", new Label("on"));
	    m_pDomSubs[i].add("2", doms[i][0]);
	    m_pDomSubs[i].add("2", domslt[i][0]);
	    m_pDomSubs[i].add("1", new Label("x"));
	    m_pDomSubs[i].add("2", domslt[i][1]);
	    m_pDomSubs[i].add("2", doms[i][1]);

	    m_pDomain.add(m_pDomSubs[i]);
	    update(m_pDomain);
	    validate();
	    m_PgPiecewise.update(m_PgPiecewise);

	}

    }

    public void updateFuncs() {
	for (int i=0; i<m_PgPiecewise.numFuncs; i++) {
	    m_PgPiecewise.m_func2.setExpression(i, funcs[i].getText());
	    // Each piece stores lower bound, left comparison index, right comparison index and upper
	    // bound, where index 0 is "<" and 1 is "<="; text that is not a number makes
	    // Double.valueOf throw NumberFormatException.
	    m_PgPiecewise.m_doms[i][0] = Double.valueOf(doms[i][0].getText()).doubleValue();
	    m_PgPiecewise.m_doms[i][1] = domslt[i][0].getSelectedIndex();
	    m_PgPiecewise.m_doms[i][2] = domslt[i][1].getSelectedIndex();
	    m_PgPiecewise.m_doms[i][3] = Double.valueOf(doms[i][1].getText()).doubleValue();
	}

	m_PgPiecewise.update(m_PgPiecewise);

    }

}
