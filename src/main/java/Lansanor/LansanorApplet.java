/*
 * Builds a Swing control panel of kite/dart selectors, rotate buttons and a zoom slider above a
 * LansanorCanvas, and turns checkbox changes, button clicks, typed letters and numbered actions
 * from go into calls on that canvas. The checkboxes hold the display state (which tile, dots,
 * arcs), and changes to them reach the canvas through itemStateChanged. Saving and opening go
 * through FileIO as line-based text: a header token, a two-character flag line, one line per
 * placed tile, then a 0/1 marker and optionally the current tile. handleOpen rebuilds the canvas
 * lists directly from those lines.
 */
package Lansanor;

import Utilities.ActionInterface;
import Utilities.Custom;
import Utilities.FileIO;
import Utilities.Primitives;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel that builds the kite/dart controls around a LansanorCanvas and routes buttons, checkboxes,
 * keys and numbered actions to it.
 */
public class LansanorApplet extends JPanel implements ActionInterface, ActionListener, ItemListener, KeyListener
{
	/**
	 * First token of every saved file; validateFile rejects any text whose first token differs.
	 */
	private static final String LANSANOR_CODE = "-lansanor-";
	/**
	 * Starting zoom; the slider is moved here before its listener is attached.
	 */
	private static final int INITIAL_ZOOM = 50;

	LansanorCanvas canvas;
	FileIO fileio;

	/**
	 * Kite and dart act as a pair: itemStateChanged and keyTyped keep exactly one of them
	 * selected.
	 */
	public JCheckBox kite = new JCheckBox("Kite", true);
	public JCheckBox dart = new JCheckBox("Dart", false);

	/**
	 * The dots and arcs states are written as the second line of a saved file by setCanvasEncoding
	 * and read back by decodeCanvasLine.
	 */
	public JCheckBox dots = new JCheckBox("Dots", true);
	public JCheckBox arcs = new JCheckBox("Arcs", false);
	public JButton clr = new JButton("Clear");
	private JButton undo = new JButton("Undo Last Tile");
	private JButton del = new JButton("Delete Tile");
	private JButton rotRight = new JButton("Rotate Right");
	private JButton rotLeft = new JButton("Rotate Left");

	public LansanorApplet()
	{
		super();
		// init builds everything, including canvas, so the handlers below can use canvas once the
		// constructor returns.
		init();
		return;
	}

    public void init()
	{
		this.fileio = new FileIO(new Primitives("CustomTools"));
		setLayout(new BorderLayout());
		setBackground(Color.lightGray);
		JPanel top = new JPanel(new BorderLayout());
		top.setBackground(Color.lightGray);

		JPanel temp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		temp.setBackground(Color.lightGray);
		kite.setBackground(Color.lightGray);
		dart.setBackground(Color.lightGray);
		rotLeft.setBackground(Color.lightGray);
		rotRight.setBackground(Color.lightGray);
		temp.add(kite);
		temp.add(dart);
		temp.add(rotLeft);
		temp.add(rotRight);
		top.add(temp, BorderLayout.WEST);

		kite.addItemListener(this);
		dart.addItemListener(this);
		dots.addItemListener(this);
		arcs.addItemListener(this);
		clr.addActionListener(this);
		undo.addActionListener(this);
		del.addActionListener(this);
		rotRight.addActionListener(this);
		rotLeft.addActionListener(this);

		double minZoom = 10.0;
		double maxZoom = 100.0;
		// The slider spans 10 to 100 and its value goes straight to canvas.setScale as a double,
		// so moving it to 75 calls setScale(75.0).
		final JSlider slider = new JSlider(JSlider.HORIZONTAL, 10, 100, 10);
		slider.setPaintTicks(false);
		slider.setSnapToTicks(false);
		slider.setPaintLabels(false);
		// setValue runs before addChangeListener and before canvas exists, so it triggers no
		// setScale call.
		slider.setValue(INITIAL_ZOOM);
		slider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				double newZoom = slider.getValue();

				canvas.setScale(newZoom);
			}
		});

        temp = new JPanel(new BorderLayout());
		temp.setBackground(Color.lightGray);
		JLabel label = new JLabel("  Zoom:");
		label.setBackground(Color.lightGray);
		temp.add(label, BorderLayout.WEST);
		temp.add(slider, BorderLayout.CENTER);
		top.add(temp, BorderLayout.CENTER);

		// Every component gets this panel as key listener so typed shortcuts reach keyTyped
		// whichever control holds focus.
		this.canvas = new LansanorCanvas();
		this.canvas.addKeyListener(this);
		top.addKeyListener(this);
		addKeyListener(this);
		kite.addKeyListener(this);
		dart.addKeyListener(this);
		dots.addKeyListener(this);
		arcs.addKeyListener(this);
		clr.addKeyListener(this);
		undo.addKeyListener(this);
		del.addKeyListener(this);
		rotRight.addKeyListener(this);
		rotLeft.addKeyListener(this);
		add(top, BorderLayout.NORTH);
		add(this.canvas, BorderLayout.CENTER);
		validate();

		show();
		return;
	}

	public void itemStateChanged(ItemEvent e)
	{
		// Dots and arcs pass straight through; only kite and dart need the pairing logic below.
		if (e.getSource() == this.arcs)
		{
			this.canvas.setArcs(this.arcs.isSelected());
			return;
		}
		else if (e.getSource() == this.dots)
		{
			this.canvas.setDots(this.dots.isSelected());
			return;
		}

		// kiteOn comes from whichever checkbox fired. Example: unchecking Kite gives kiteOn false;
		// dart is also unselected, so it gets selected, which fires a second event from dart where
		// kiteOn = !true = false and kite already matches, so the chain stops and setTile(DART)
		// runs in both calls.
		boolean kiteOn;
		if (e.getSource() == this.kite)
		{
			kiteOn = this.kite.isSelected();
			if (this.dart.isSelected() == kiteOn)
				this.dart.setSelected(!kiteOn);
		}
		else
		{
			kiteOn = !this.dart.isSelected();
			if (this.kite.isSelected() != kiteOn)
				this.kite.setSelected(kiteOn);
		}
		if (kiteOn)
			this.canvas.setTile(LansanorCanvas.KITE);
		else
			this.canvas.setTile(LansanorCanvas.DART);
		return;
	}

	public void keyTyped(KeyEvent e)
	{
		// Each shortcut accepts lower and upper case; any other character falls through the switch
		// and does nothing.
		char ch = e.getKeyChar();

		switch (ch)
		{
// change to dart tile		
			case 'd':
			case 'D':
			{
				// setSelected fires itemStateChanged, which also pairs the checkboxes and sets the
				// same tile, so the end state matches either way.
				this.dart.setSelected(true);
				this.kite.setSelected(false);
				this.canvas.setTile(LansanorCanvas.DART);
				break;
			}
// change to kite tile		
			case 'k':
			case 'K':
			{
				this.dart.setSelected(false);
				this.kite.setSelected(true);
				this.canvas.setTile(LansanorCanvas.KITE);
				break;
			}
// large tile		
			case 'g':
			case 'G':
			{
				this.canvas.changeSize(true);
				break;
			}
// small tile		
			case 's':
			case 'S':
			{
				this.canvas.changeSize(false);
				break;
			}
// rotate right (clockwise)		
			case 'r':
			case 'R':
			{
				this.canvas.rotate(true);
				break;
			}
// rotate left (counterclockwise)	
			case 'l':
			case 'L':
			{
				this.canvas.rotate(false);
				break;
			}
// clear all
			case 'c':
			case 'C':
			{
				this.canvas.clear();
				break;
			}
// delete current tile		
			case 'e':
			case 'E':
			{
				this.canvas.delete();
				break;
			}
// undo last tile		
			case 'u':
			case 'U':
			{
				this.canvas.undo();
				break;
			}
		}
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		// Buttons are matched by identity; events from any other source are ignored.
		Object target = e.getSource();
		if (target == clr)
			this.canvas.clear();
		else if (target == rotLeft)
			this.canvas.rotate(false);
		else if (target == rotRight)
			this.canvas.rotate(true);
		else if (target == undo)
			this.canvas.undo();
		else if (target == del)
			this.canvas.delete();
		return;
	}

	/**
	 * Ends each saved line and also forms part of the delimiter set in handleOpen.
	 */
	private final String lineSeparator = System.getProperty("line.separator");

    private void handleOpen()
    {
        String encodedFile = fileio.readFile(1);

        // The canvas is cleared before validation, so opening an invalid file still empties the
        // current drawing.
        this.canvas.clear();
        // The delimiter string is a set of characters, so any run of CR and LF splits tokens and
        // blank lines yield no token; files with either line ending parse the same.
        StringTokenizer st = new StringTokenizer(encodedFile, new StringBuffer().append(lineSeparator).append("\r\n").toString());

        if (!validateFile(st))
            return;

        // Second token is the flag line, e.g. "10" for dots on and arcs off.
        String canvasLine = st.nextToken();
        decodeCanvasLine(canvasLine);
       
        String nextStr = null;
        Tile nextTile = null;
        Boolean hasCurTile = null;
       
        // After the flag line, "0" or "1" sets hasCurTile and any token longer than two characters
        // is a tile; other short tokens are skipped.
        while (st.hasMoreTokens())
        {
            nextStr = st.nextToken();

            if (nextStr.equals("0"))
            {
                hasCurTile = Boolean.FALSE;
                continue;
            }
            else if (nextStr.equals("1"))
            {
                hasCurTile = Boolean.TRUE;
                continue;
            }
            else if (nextStr.length() > 2)
            {
                nextTile = new Tile(Tile.parseStoredData(nextStr));
                
                // A tile becomes curTile only when a "1" marker has been seen and it is the last
                // token; every other tile is appended to pieces and bumps num and index. Example:
                // tokens A, B, "1", C give pieces A and B (num and index up by 2) and curTile C.
                if ((hasCurTile != null) && (hasCurTile == true) && (! st.hasMoreTokens()))
                {
                    this.canvas.curTile = nextTile;
                    this.canvas.index = -1;
                }
                else
                {
                    this.canvas.pieces.add(nextTile);
                    this.canvas.num++;
                    this.canvas.index++;
                }
            }
        }
        
        // With a current tile ChangeBk(-1) is called once; otherwise ChangeBk is applied to the
        // last piece, index is reset to -1, then ChangeBk(-1) follows.
        if ((hasCurTile != null) && (hasCurTile == true))
            this.canvas.ChangeBk(-1);
        else
        {
            this.canvas.ChangeBk(this.canvas.num - 1);
            this.canvas.index = -1;
            this.canvas.ChangeBk(-1);
        }
        
        // Paints through the canvas Graphics, then applies the flag line a second time before
        // update redraws.
        this.canvas.paint(canvas.getGraphics());

        decodeCanvasLine(canvasLine);
        this.canvas.update(canvas.getGraphics());
        return;
    }

    /**
     * Consumes the first token; returns false and shows an error dialog when it is missing or is
     * not LANSANOR_CODE.
     */
    private boolean validateFile(StringTokenizer tokenizer)
    {
        boolean isOk = true;
        if (tokenizer.hasMoreTokens())
        {
            String firstToken = tokenizer.nextToken();
            if (! firstToken.equals(LANSANOR_CODE))
                isOk = false;
        }
        else
            isOk = false;
       
        if (! isOk)
        {
            JOptionPane.showMessageDialog(this, "This is not a valid Lansanor file", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
       
        return true;
    }
   
    private void handleSave()
    {
        // Output mirrors what handleOpen reads. Example with dots on, arcs off, one default kite
        // at the origin and no current tile, one per line: "-lansanor-", "10",
        // "0,0,0,true,-16711936", "0".
        StringBuffer toBeSaved = new StringBuffer(new StringBuffer().append(LANSANOR_CODE).append(lineSeparator).toString());

        String canvasEncoding = setCanvasEncoding();
        toBeSaved.append(new StringBuffer().append(canvasEncoding).append(lineSeparator).toString());
       
        int size = this.canvas.pieces.size();
        Object element = null;
        Tile nextTile = null;
        for (int i = 0; i < size; i++)
        {
            element = this.canvas.pieces.elementAt(i);
            // Elements of pieces that are not Tile instances are not written.
            if (element instanceof Tile)
            {
                nextTile = (Tile) element;
                toBeSaved.append(new StringBuffer().append(nextTile.toString()).append(lineSeparator).toString());
            }
        }
       
        toBeSaved.append(new StringBuffer().append((this.canvas.curTile == null) ? "0" : "1").append(lineSeparator).toString());
        if (this.canvas.curTile != null)
            toBeSaved.append(new StringBuffer().append(this.canvas.curTile.toString()).append(lineSeparator).toString());
       
        fileio.saveToFile(null, toBeSaved.toString(), 1);
    }

    private String setCanvasEncoding()
	{
        // Character 0 is dots and character 1 is arcs, each "1" when checked.
        final String zeroth = (this.dots.isSelected()) ? "1" : "0";
        final String first = (this.arcs.isSelected()) ? "1" : "0";
       
        return new StringBuffer().append(zeroth).append(first).toString();
	}
   
    private void updateArcs()
    {
        // A synthetic ItemEvent with the checkbox as source routes through itemStateChanged, which
        // pushes that checkbox state to the canvas; the id and item arguments are not read there.
        ItemEvent evt = new ItemEvent(this.arcs, 0, null, 0);
        itemStateChanged(evt);
    }
   
    private void updateDots()
    {
        ItemEvent evt = new ItemEvent(this.dots, 0, null, 0);
        itemStateChanged(evt);
    }
   
    private void decodeCanvasLine(String line)
    {
        // Needs at least two characters; any character other than '1' turns the flag off. Each
        // checkbox is set and then pushed to the canvas even if its state did not change.
        char zeroth = line.charAt(0);
        this.dots.setSelected(zeroth == '1');
        updateDots();

        char first = line.charAt(1);
        this.arcs.setSelected(first == '1');
        updateArcs();
    }
   
    public void go(int act, String name)
	{
		// RESTART and CLEAR share the clear branch; unknown act values return without effect, and
		// name is not read.
		switch (act)
		{
			// clear
			case Custom.RESTART :
			case Custom.CLEAR : {
				this.canvas.clear();
				return;
			}
			// open
			case Custom.OPEN :
				this.handleOpen();
				return;
			// save
			case Custom.SAVE :
				this.handleSave();
				return;
			// delete current tile
			case Custom.DELETE :
				this.canvas.delete();
				return;
			// undo last tile
			case Custom.UNDO :
				this.canvas.undo();
				return;
			// toggle dots
			case Custom.DOTS : {
                // Toggles the checkbox, then sends its new state to the canvas.
                this.dots.setSelected(! this.dots.isSelected());
				this.canvas.setDots(this.dots.isSelected());
				return;
			}
			// toggle arcs
			case Custom.ARCS : {
                this.arcs.setSelected(! this.arcs.isSelected());
				this.canvas.setArcs(this.arcs.isSelected());
				return;
			}
			default :
				return;
		}
	}
}
