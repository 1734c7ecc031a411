/*
 * Holds an expression and an optional label, evaluates the expression with the frame interpreter's
 * evaluator, and formats the value as text for display as an equation. newCalc either opens a
 * modal dialog to collect the expression and label or takes them directly, then wraps a
 * Calculation in a CALCULATION Shape, adds it to the shape table and defines its name. The dialog
 * can test the expression, insert the names of earlier calculations, and cancel back to the
 * previous text. The shown result is the label followed by the formatted value.
 */
package Geo;

import DisplayEQ.info;

import Utilities.MyNumber;

import base.TriangleApplet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Evaluates an arithmetic expression.
// Also handles Shape values.
//
public class Calculation {
    private GeoFrame geo;
    public String expr = " ";
    public String label = "";
    private String oldExpr;
    private String oldLabel;
    public String result;
    public Object r = null;
    private Image image;
    private boolean okay = false;
    public int digits = 2;

    /**
     * The first Calculation only gathers input; because the dialog is modal, doInput returns after
     * OK or Cancel, and okay tells which, before a fresh Calculation is built at the origin from
     * the gathered text.
     */
    public static final Shape newCalc( GeoFrame p ) {
        Calculation c = new Calculation( p, null, null );
        c.doInput();
        if ( c.okay ) {
            return Calculation.newCalc( p, c.expr, c.label, new Matrix(0.0, 0.0) );
        } else {
            return null;
        }            
    }

    public void doInput() {
        // Reset so that Cancel or closing the window leaves okay false.
        okay = false;
        oldExpr = expr;
        oldLabel = label;
        final JDialog input = new JDialog( geo, "Calculation", true ); // true => modal
        input.setResizable(true);
        input.setSize(300,300);
        input.setBackground(TriangleApplet.DATA_AREA_BGRND);

        JPanel items = new JPanel();
        items.setLayout( new BoxLayout( items, BoxLayout.Y_AXIS ) );

        JPanel temp = new JPanel( new BorderLayout() );
        temp.add( new JLabel("Enter Calculation:"), "West" );
        final JTextField textExpr = new JTextField( expr );
        temp.add( textExpr, "Center" );
        items.add( temp );

        Shape shape;
        final Vector calcs = new Vector();
        // Only calculations that come before this one in the shape table are offered: the scan
        // stops at the shape holding this Calculation, so it cannot insert itself or a later one;
        // a new calculation not yet in the table sees all of them.
        for ( shape=geo.it.sht.First(); shape != null; shape = geo.it.sht.Next() ) {
            if ( shape.type == Shape.CALCULATION && shape.special1 == this ) {
                shape = null; // This calculation isn't finished yet.
                break;
            }
            if ( shape.type == Shape.CALCULATION ) {
                calcs.add( shape );
            }
        }

        if ( calcs.size() > 0 ) {
            temp = new JPanel( new BorderLayout() );
            final JComboBox results = new JComboBox();
            // Entry 0 is a prompt, so selected index i maps to calcs index i-1, and resetting to 0
            // after an insert lets the same entry be chosen again.
            results.addItem("Insert a previous result:");
            for ( int i=0; i<calcs.size(); i++ ) {
                shape = (Shape) calcs.elementAt(i);
                Calculation c = (Calculation) shape.special1;
                results.addItem( shape.name + ": " + ( c.r instanceof Shape ? ((Shape)c.r).getValue() : c.r) );
            }
            results.setSelectedIndex(0);
            results.addItemListener( new ItemListener() {
                    public void itemStateChanged( ItemEvent e ) {
                        // The combo box also reports deselections, which must not insert anything.
                        if ( e.getStateChange() != ItemEvent.SELECTED ) {
                            // This is a deselection.
                            return;
                        }
                        int i = results.getSelectedIndex()-1;
                        if ( i >= 0 ) {
                            try {
                                // The chosen calculation's shape name is inserted at the caret so
                                // the expression can refer to it.
                                textExpr.getDocument().insertString( textExpr.getCaretPosition(), 
                                                                 ((Shape) calcs.elementAt(i)).name,
                                                                 null );
                                results.setSelectedIndex(0);
                                textExpr.requestFocus();
                            } catch (Exception ei) {}
                        }
                    }
                });
            results.setBorder( BorderFactory.createLoweredBevelBorder() );
            temp.add( results, "Center" );
            items.add( temp );
        }

        temp = new JPanel( new BorderLayout() );
        temp.add( new JLabel("Enter Label:"), "West" );
        final JTextField textLabel = new JTextField( label );
        temp.add( textLabel, "Center" );
        items.add( temp );

        // The panel repaints the current result string each time, vertically centered, so a
        // repaint after Test shows the new value.
        final JPanel resultPanel = new JPanel() {
                public void paint( Graphics g ) {
                    g.setColor( Color.lightGray );
                    g.fillRect( 0, 0, getSize().width, getSize().height );
                    g.setColor( Color.black );
                    geo.display.drawEq( g, geo, result, 5, 
                                        getSize().height/2 + g.getFontMetrics().getHeight()/2, 
                                        12 );
                }
            };
        resultPanel.setBackground( Color.white );
        temp = new JPanel( new BorderLayout() );
        temp.add( new JLabel("Result:"), "West" );
        temp.add( resultPanel, "Center" );
        items.add( temp );
        // Enter in either field, or Test, evaluates the current text without closing the dialog.
        ActionListener al = new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    expr = textExpr.getText();
                    label = textLabel.getText();
                    getResult();
                    resultPanel.repaint();
                }
            };
        textExpr.addActionListener( al );
        textLabel.addActionListener( al );

        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        JButton test = new JButton( "Test" );
        JButton ok = new JButton( "OK" );
        JButton cancel = new JButton( "Cancel" );
        buttons.add( test );
        buttons.add( ok );
        buttons.add( cancel );
        test.addActionListener( al );
        // OK stores the text and evaluates before okay is set; Cancel instead restores the values
        // saved when the dialog opened.
        ok.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    input.hide();
                    expr = textExpr.getText();
                    label = textLabel.getText();
                    getResult();
                    okay = true;
                }
            } );
        cancel.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    input.hide();
                    expr = oldExpr;
                    label = oldLabel;
                }
            } );
        items.add( buttons );

        input.getContentPane().setLayout( new BorderLayout() );
        input.getContentPane().add( items, "Center" );
        input.show();
    }

    /**
     * The name comes from the incremented counter, so rn 4 gives Calc_5; the shape's digits are
     * copied for formatting, and define registers the name so other expressions can use it.
     */
    public static final Shape newCalc( GeoFrame p, String expr, String label, Matrix m ) {
        Shape s = new Shape( Shape.CALCULATION, "Calc_" + (++p.it.rn), m );
        s.dependent = false;
        s.special1 = new Calculation(p, expr, label );
        ((Calculation)s.special1).digits = s.digits;
        s.command = "";
        s.visible = true;
        p.it.sht.add(s);
        p.it.define( s.name );
        return s;
    }

    public Calculation( GeoFrame p, String e )  {
        this( p, e, null );
    }

    /**
     * Evaluates at once when an expression is given, so result is ready for drawing.
     */
    public Calculation( GeoFrame p, String e, String l )  {
        geo = p;
        expr = e;
        label = l;
        result = "";
        update();
    }

    /**
     * Stores the raw value in r and formats it by type: a Shape through its matrix, a Matrix as
     * LaTeX, a Double with the set number of digits, text that parses as a number the same way,
     * and anything else as its text; any evaluation failure gives the text error.
     */
    public String getResult() {
        String s = new String("");
        if ( expr != null ) {
            try {
                r = geo.it.e.evaluate( expr, geo.it.vc, geo.it.sht );
                if ( r instanceof Shape ) {
                    s = ((Shape) r).matrix.latex(digits);
                } else if ( r instanceof Matrix ) {
                    s = ((Matrix) r).latex(digits);
                } else if ( r instanceof Double ) {
                    s = MyNumber.format( digits, ((Double)r).doubleValue() );
                } else if ( s instanceof String ) {
                    try {
                        s = MyNumber.format( digits, Double.parseDouble( ((String)r) ) );
                    } catch ( Exception de ) {
                        s = r.toString();
                    }
                } else {
                    s = r.toString();
                }
            } catch ( Exception r ) {
                s = "error";
            }
        }
        // Whole numbers lose their trailing .0, so 3.0 shows as 3.
        if ( s.endsWith(".0") ) s = s.substring(0, s.length()-2);
        // With a null label result keeps its previous value, which is "" after construction.
        if ( label != null ) {
            result = label + s;
        }
        return result;
    }

    public info draw( Graphics g, int x1, int y1, int x2, int y2, int fontSize ) {
        return geo.display.drawEq( g, geo, result, x1, y1, fontSize );
    }

    public void update() {
        if ( expr != null )
            getResult();
    }

    /**
     * Written as a quoted label followed by the expression, so label A= with expression x+1 gives
     * "A=" x+1 followed by a space.
     */
    public String toString() {
        String s;
        if ( label != null ) {
            s = "\""+label+"\" ";
        } else {
            s = "\" \" ";
        }
        if ( expr != null )
            s += expr+" ";
        else
            s = "\" \" ";
        return s;
    }

}
