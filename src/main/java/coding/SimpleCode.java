/*
 * Shows an affine substitution over the character set supplied by CodePanel, where each index x
 * maps to (m*x + b) mod n. initChars builds the mapping arrays and the coded alphabet string. The
 * table model, the plotting canvas and processText all read these, so initChars must run before
 * any of them after a parameter change. Slider changes go through updateAlg, which rebuilds the
 * mapping and re-runs whichever text area was processed last. Typing in the input area encodes it
 * into the output area, and typing in the output area decodes it back into the input area.
 */
package coding;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.TextArea;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/*
 * Simple Coding program
 */
public class SimpleCode extends JPanel {
  /**
   * Table headers: the plain character, its index, its coded index and the coded character.
   */
  private static final String[] colNames = { "Char", "#", "Code", "Char" };
  private JTable table;
  private MyCanvas graph;
  /**
   * cn[i] is the coded index (pa*i+pb) mod n for plain index i; cc holds the plain character for
   * each index and ccn the character at the coded index.
   */
  private int[]  cn;
  private Character[] cc;
  private Character[] ccn;
  /**
   * Concatenation of ccn in index order. Decoding finds a character's position here with indexOf,
   * so when several indices share a coded character the first index wins.
   */
  private String code;
  private TextArea inText;
  private TextArea outText;
  private TextArea cinText;
  private TextArea coutText;
  private Object edit;
  private JLabel modelText;
  private JSlider parmA, parmB;
  /**
   * Mirrors of the m and b slider values; the change listener compares against them to skip events
   * that change neither value.
   */
  private int pa, pb;
  /**
   * True when the input area was last processed; updateAlg re-runs processText in this direction.
   */
  private boolean lastDir = true;
  private JLabel message;
  private DefaultTableCellRenderer CenterRenderer = new DefaultTableCellRenderer();
  
    /**
     * Plots the mapping as dots at (x, code of x) on an n by n grid, drawn into myImage first and
     * then scaled onto the canvas.
     */
    class MyCanvas extends Canvas {
      public MyCanvas() { setBackground(Color.white); }
      public void paint(Graphics cg) {
      	super.paint(cg);
	Graphics2D g2d = (Graphics2D) cg;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                         RenderingHints.VALUE_ANTIALIAS_ON);
	Graphics g = myImage.getGraphics(); 
	g.setColor(Color.white);
	int h = myImage.getHeight(), w = myImage.getWidth();	
	g.fillRect( 0, 0, w, h );
	int nc = cc.length, inset = 40; 
	// Needs at least two characters, since nc-1 is a divisor. The image side is 20n+80, so with
	// n=26, dh = 520/25 = 20 after integer division, and h is then cut back to 40 + 20*25 = 540 so
	// the grid ends on a whole cell.
	int dh = (h-2*inset) / (nc-1), dy;
	h = inset + dh*(nc-1);
	int dw = (w-2*inset) / (nc-1), dx;
	w = inset + dw*(nc-1);
      	g.setColor(Color.lightGray);
	for( int i = 0; i<nc; i++ ) {
	  // j of 0 and 1 draws each grid line twice, one pixel apart, making it two pixels wide.
	  for( int j = 0; j < 2; j++ ) {
        	  g.drawLine( inset, inset + i * dh+j , w, inset + i * dh+j );
     		  g.drawLine( inset+dw*i+j, inset, inset+dw*i+j, h);
	  }
	}
	g.setColor(Color.black);
	for( int i =0; i<nc; i++ ) {
	  // dy counts up from the bottom, so index 0 sits at the lower-left corner like a y axis.
	  dx = inset+i*dw; dy = h - i * dh;
	  g.setColor( Color.black );
	  g.drawString(Integer.toString(i), inset/2, dy); 
	  g.drawString(Integer.toString(i), dx, h+inset/2); 
	  g.setColor( Color.blue );
	  g.drawString(cc[i].toString(), dx, h+inset); 
	  g.drawString(cc[i].toString(), 0, dy); 
	}
        
	for( int i = 0; i < nc; i++  ) 
	    g.fillOval( inset + i * dw - 4, h - cn[i] * dh - 4, 8, 8 );
	Dimension d = getSize();	
	int mx = Math.min(d.height, d.width );
	// The image is scaled into the largest centred square, so the grid keeps its aspect ratio
	// whatever the canvas shape.
	cg.drawImage(myImage, (d.width-mx)/2, (d.height-mx)/2, mx, mx, this );
      }
    }

    
/**
 * Read-only view of the mapping arrays; the row count follows cc.length, so it tracks each rebuild
 * by initChars.
 */
class MyTableModel extends AbstractTableModel {
    public int getRowCount() { return cc.length; }
    public int getColumnCount() { return 4; }
    public String getColumnName(int col) {return colNames[col]; }
    public Object getValueAt(int row, int column) {
        	switch( column) {
			case 0: return cc[ row];
			case 1: return Integer.toString( row );
			case 2: return Integer.toString( cn[row]);
			case 3: return ccn[row];
			default: return "";
		}
	}
  }

  private BufferedImage myImage;
  
  /**
   * form picks the sliders shown: AFFINE shows m and b, ROT13 shows neither, and any other value
   * shows only b.
   */
  public SimpleCode (int form) {
    setLayout( new BorderLayout());
    /* create table */
    CenterRenderer = new DefaultTableCellRenderer();
    CenterRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    DefaultTableCellRenderer HeaderRenderer = new DefaultTableCellRenderer();
    HeaderRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    HeaderRenderer.setBackground(new Color( 255,204, 102));
    modelText =  new JLabel();
    int n = CodePanel.getCharacterCount();
    parmA = new JSlider();
    parmA.setMaximum( n );
    // Starts at m=1 and b=13, with pa and pb set to match, so initChars below builds the x + 13
    // mapping that modelText shows.
    parmA.setValue( 1 );
    pa = 1;
    parmB = new JSlider();
    parmB.setMaximum( n );
    parmB.setValue( 13 );
    pb = 13;
    // 20 pixels per character plus a 40-pixel inset on each side, matching the inset the canvas
    // paint uses.
    myImage = new BufferedImage(n*20+80,n*20+80,BufferedImage.TYPE_INT_ARGB); 
    myImage.createGraphics().setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
    initChars();

    JPanel temp1 = new JPanel(new FlowLayout()), temp2;
    temp1.add(new JLabel("Model y = "));
    modelText.setText( "x + 13" );
    temp1.add(modelText);
    // Two rows only when the m slider is added as well as b.
    temp2= new JPanel(new GridLayout(form==CodePanel.AFFINE ? 2 : 1,1));
    if( form==CodePanel.AFFINE ) {
	JPanel temp3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	temp3.add(new JLabel("m"));
	temp3.add(parmA);
        temp2.add(temp3);
    }
    if( form!=CodePanel.ROT13 ) {
	JPanel temp3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	temp3.add(new JLabel("b"));
	temp3.add(parmB);
	temp2.add(temp3);		
	// The slider grid is attached only in this branch, so ROT13 shows the fixed formula with no
	// sliders.
	temp1.add( temp2);
    }
    add(temp1,BorderLayout.NORTH);
	JPanel mytable = new JPanel( new BorderLayout() );
    table = new JTable(new MyTableModel()) {
      	// Every cell, whatever its row or column, uses the centred renderer.
      	public TableCellRenderer getCellRenderer(int row, int column) {           
            return CenterRenderer;
        }
      	public boolean isCellEditable(int i, int j) {return false;} } ;
	table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);  
	table.getTableHeader().setDefaultRenderer(HeaderRenderer);
    for(int i = 0; i<4; i++)
	table.getColumnModel().getColumn(i).setPreferredWidth(40);
    graph = new MyCanvas();    
    final JScrollPane jsp = new JScrollPane(table,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jsp.setPreferredSize(new Dimension(180,300));
    add(jsp,BorderLayout.WEST);    
    add(graph,BorderLayout.CENTER);

    inText = new TextArea("Text Message", 3, 20,TextArea.SCROLLBARS_VERTICAL_ONLY );
    cinText = new TextArea("Numeric Equivalent",3,20,TextArea.SCROLLBARS_VERTICAL_ONLY);
    outText = new TextArea("Encoded Message", 3, 20, TextArea.SCROLLBARS_VERTICAL_ONLY );
    coutText = new TextArea("Encoded Numbers",3,20,TextArea.SCROLLBARS_VERTICAL_ONLY);
    message =  new JLabel( " " );
    temp1= new JPanel(new GridLayout(2,1));
    temp2= new JPanel(new FlowLayout(FlowLayout.LEFT));
    temp2.add(new JLabel("Input"));  
    temp2.add(inText);
    temp2.add(new JLabel(" = "));
    temp2.add(cinText); temp1.add(temp2);      
    temp2= new JPanel(new FlowLayout(FlowLayout.LEFT));
    temp2.add(new JLabel("Output"));  
    temp2.add(outText);
    temp2.add(new JLabel(" = "));
    temp2.add(coutText); temp1.add(temp2);    
    temp2 = new JPanel(new BorderLayout());
    temp2.add(temp1,BorderLayout.NORTH);
    temp2.add( message, BorderLayout.SOUTH );
    add(temp2,BorderLayout.SOUTH); 
    TextListener al = new TextListener () {
	public void textValueChanged(TextEvent te) {
		// Only the focused area is processed. processText fills the opposite area with setText,
		// which fires this listener again, and the focus check keeps that write from starting a
		// reverse pass.
		if(((TextArea) te.getSource()).hasFocus())
			processText( te.getSource()==inText );
	}
    };
    inText.addTextListener( al );
    outText.addTextListener( al );
    ChangeListener cl = new ChangeListener () {
	public void stateChanged(ChangeEvent ec) {
		int oa = pa, ob = pb; 
                pa = parmA.getValue();
		pb = parmB.getValue();
		// Sliders fire repeatedly while dragged; the mapping is rebuilt only when a value actually
		// changed.
		if( oa!= pa || ob!= pb )
			updateAlg();
	}
    };
    parmA.addChangeListener( cl );
    parmB.addChangeListener( cl );
    inText.requestFocus(); inText.setForeground(Color.blue);
  }

  /**
   * Rebuilds every array from the current pa and pb. For example, with n=26, pa=1 and pb=13, index
   * 0 maps to 13 and index 20 maps to 33 mod 26 = 7.
   */
  private void initChars( ) {
	int n= CodePanel.getCharacterCount();
	cn = new int [n];
	cc = new Character[n];
	ccn = new Character[n];
	code = "";    
	for( int i = 0; i < n; i ++ ) {       
		// pb can reach n, the slider maximum; the modulus keeps every result in 0..n-1.
		cn[i] = (pa*i+pb) % n;
		cc[i] = new Character( CodePanel.getCharacter( i ) );
		ccn[i] = new Character( CodePanel.getCharacter( cn[i] ) );
		code+= ccn[i];        
	}
  }

  private void updateAlg( ) {
	String s = "";
        if( parmA.getValue()!= 1)
            s = parmA.getValue()+"*";
        s+= "x + "+parmB.getValue()+" mod "+cc.length+"    ";
	// When m shares a factor with n, several indices map to one code and decoding cannot recover
	// them all; this only warns. Example: gcd(4,26) goes to gcd(26,4), then gcd(4,2), then
	// gcd(2,0) = 2.
	if( gcd(pa,cc.length)!=1 ) {
	  message.setText("Warning: m and " + cc.length+" are not relatively prime." );
	}
	else message.setText( " " );
	modelText.setText( s );  
	// Must precede processText, because decoding searches the rebuilt code string.
	initChars();
	processText( lastDir );
	table.repaint(); graph.repaint();
	repaint();
  }

  private int gcd( int a, int b ) {
	if( b  == 0 )
		return a;
	else 
		return gcd( b, a%b );
  }	

  /**
   * in true encodes inText into outText; false decodes outText into inText. A character whose
   * CodePanel.getIntegerFor index falls outside 0..n-1 is skipped entirely.
   */
  private void processText( boolean in ) {
	lastDir = in;
	(in ? inText: outText).setForeground(Color.blue);
	(in ? outText: inText).setForeground(Color.black);
	String s = in ? inText.getText() :  outText.getText();
	String ns = "", cns = "" , t = "";
	for( int i = 0; i < s.length(); i ++ ) {
		int indx = CodePanel.getIntegerFor( s.charAt( i ) );
		// Position in code, which is the plain index whose coded character equals this character.
		int indx2 = code.indexOf( s.charAt( i ) );
		if( indx >=  0 && indx < cc.length ) {
			// ns records the index of each character as typed, in either direction.
			ns+= indx+" ";
			if( in ) { 
				cns+= cn[ indx ] + " ";
				t +=ccn[ indx ];
			} else {
				 // When decoding, a character absent from code still adds its index to ns but
				 // nothing to cns or t.
				 if( indx2>= 0 && indx2< cc.length) {
					cns+= indx2 + " ";
					t +=cc[ indx2 ];
				 }
			}
		}
	}
	// When encoding, plain indices go beside the input and coded indices beside the output;
	// decoding swaps these targets.
	if( in ) { 
		outText.setText( t );
		coutText.setText( cns );
		cinText.setText( ns );
	}
	else 
	{
		inText.setText( t );
		cinText.setText( cns );
		coutText.setText( ns );
	}
	validate();repaint();
  }
}
