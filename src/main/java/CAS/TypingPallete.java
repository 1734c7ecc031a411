package CAS;

import Utilities.ActionInterface;
import Utilities.Actions;

import telraZo.CPMP;

import java.awt.GridLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * This provides a palete to help students enter symbols into the command line.
 *
 * @see CASFrame
 * @see Utilities.Actions
 * 
 */

public class TypingPallete extends JFrame
    implements ActionInterface
{
    private JTextField text;
    private CASFrame cas;
    private JToolBar toolbar;
    /**
     * Entries pair up by index with insertStrings. Button i shows iconStrings[i] as a rendered
     * image and inserts insertStrings[i], so both arrays must keep the same length and order.
     */
    private static final String[] iconStrings = {"\\frac{\\fbox{ }}{\\fbox{ }}","\\fbox{ }^2","\\sqrt[]{\\fbox{ }}",
                                                 "\\sqrt[\\fbox{ }]{\\fbox{ }}",
                                                 "\\sum_{\\fbox{ }=\\fbox{ }}^{\\fbox{ }}",
                                                 "\\prod_{\\fbox{ }=\\fbox{ }}^{\\fbox{ }}",
                                                 "<","\\leq","\\geq",">","\\not{=}"};
    private static final String[] insertStrings = {"?/?","^2","sqrt(","root(?,?)","sum(<expr>,<var>,<start>,<end>)",
                                                   "prod(<expr>,<var>,<start>,<end>)",
                                                   "<","<=",">=",">","!="};

    public TypingPallete(CASFrame cas) {
        super("Typing Pallete");
        addWindowListener(CPMP.windowWatcher);

        text = cas.commandBox;
        this.cas = cas;

        toolbar = new JToolBar();
        for (int i = 0; i < iconStrings.length; i++) {
            Image icon = cas.display.createImage(cas, iconStrings[i]);
            int w = icon.getWidth(this);
            int h = icon.getHeight(this);
            //      The image is drawn in a maximum of a 40x40 square
            //      So if the image is smaller than 40, we center it.
            //      otherwise, we'll cut it to a 40x40 square image in the center.
            Image buttonImage = cas.createImage(40,40);
            buttonImage.getGraphics().drawImage(icon, Math.max(0,20-w/2), Math.max(0,20-h/2),
                                                Math.min(w,40),Math.min(h,40), this);
            JButton button = toolbar.add(new Actions(this, i, insertStrings[i],
                                                     new ImageIcon(buttonImage)));
            button.setSize(30,30);
            button.setToolTipText(insertStrings[i]);
        }
        getContentPane().setLayout(new GridLayout(1,1));
        getContentPane().add(toolbar);
        toolbar.setSize(40*iconStrings.length+40, 40);
        // Width allows 40 pixels per button plus 40 spare. With 11 buttons that is 480, although
        // pack() below resizes to the preferred size.
        setSize(40*iconStrings.length+40, 40);
        setLocation(400,20);

        setVisible(true);
        setResizable(true);
        pack();
        validate();
        show();
    }

    /**
     * Required member for implementation of the ActionInterface
     * Dispatch on menu selections
     *  -- basically just insert the desired text into the command line
     *
     * @param act
     * @param name
     */

    public void go(int act, String name) {
        try {
            text.getDocument().insertString(text.getDocument().getLength(),name,null);
        }
        catch (Exception e) {
            //      do nothing
        }
    }
}
