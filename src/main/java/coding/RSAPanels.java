/*
 * Builds three Swing panels that share one RSA key state: one to construct a key from p and q, one
 * to encrypt and one to decrypt, each fetched by index through getPanel. Typed or generated p and
 * q go through nCalc, which fills n in all three panels and sets r. edGen then picks e and d,
 * writing e to the construct and encrypt panels and d to the construct and decrypt panels.
 * Encrypting copies the ciphertext into the decrypt panel. Button, check box and calculator events
 * all go to actionPerformed, which dispatches on the event source. Edits to p, q, n, e and d on
 * the construct panel go through anonymous listeners to checkNPQ and checkED, and factoring n runs
 * on its own thread that writes back into the same fields.
 */
package coding;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jscl.math.Expression;
import jscl.math.Generic;

public class RSAPanels extends JPanel implements ActionListener {

    /**
     * Index into every per-panel array and the argument to getPanel; each constant names one of
     * the three panels.
     */
    public static final int CONSTRUCT = 0, ENCRYPT = 1, DECRYPT = 2;
    /**
     * Bit lengths for generated primes, chosen by the position selected in pqSize; q is made one
     * bit longer and p one bit shorter, so "Small" (7) gives an 8-bit q and a 6-bit p.
     */
    private static final int[] PQSIZE = {7, 14, 21, 28, 35};
    private static final int EDSIZE = 16;
    /**
     * Entries line up by position with PQSIZE.
     */
    private static final String[] sizes = {"Small", "size x 2", "size x 3",
        "size x 4", "size x 5"};
    private static final String rLabel = "r = (p - 1)*(q - 1) = ";
    private static final String edLabel = "  Check: e*d mod r = ";
    /**
     * Passed to isProbablePrime and to the prime-generating BigInteger constructor; a composite
     * passes with probability at most 2^-50.
     */
    private static final int PRIME_CERTAINTY = 50;

    /**
     * Each array has length 3 and is indexed by the panel constants, but eText has no DECRYPT
     * entry and dText no ENCRYPT entry, because initPanel builds only the fields each panel shows.
     */
    private JTextField[] nText, eText, dText, mcInput;
    private JTextField pText, qText;
    /**
     * Key state shared by all panels; r stays null until p and q parse or n is factored, and
     * checkED and edGen refuse to work while it is null.
     */
    private BigInteger p, q, r, n, e, d;
    private TextArea[] plainTextArea, mTextArea, cTextArea, mcOutput;
    private JLabel[] message;
    private JLabel rText, edText;
    /**
     * Non-null only while a factoring run is active, so factorN can use it to toggle between
     * starting and stopping.
     */
    private Thread factorThread;

    private BigInteger ZERO = new BigInteger("0");
    private BigInteger ONE = new BigInteger("1");
    private BigInteger TWO = new BigInteger("2");

    private JButton pqButton, edButton, factorButton;
    private JButton encryptButton, decryptButton;
    private JButton convert_to_numberButton, convert_to_textButton;
    private JComboBox pqSize, edSize;
    private JCheckBox[] byChar;
    /**
     * Shared by both check boxes, which actionPerformed keeps in the same state.
     */
    private boolean charByChar = true;

    private JPanel[] panel = new JPanel[3];
    /**
     * cp is the container currently being filled and temp1 the row being built; nextRow links
     * them.
     */
    private JPanel temp1, temp2, cp;

    /**
     * Holds the start time in milliseconds during a factoring run and the elapsed time afterwards.
     */
    private long time;

    public RSAPanels() {
        nText = new JTextField[3];
        eText = new JTextField[3];
        dText = new JTextField[3];
        mcInput = new JTextField[3];
        mcOutput = new TextArea[3];
        plainTextArea = new TextArea[3];
        mTextArea = new TextArea[3];
        cTextArea = new TextArea[3];
        byChar = new JCheckBox[3];
        message = new JLabel[3];

        for (int i = 0; i < 3; i++) {
            initPanel(i);
        }
        // Null means no key value is known yet; checkED and edGen test r for this.
        d = e = n = r = q = p = null;
        factorThread = null;

        // Runs one factorization through jscl and discards both the result and any exception.
        try {
            Expression.valueOf("1113").factorize();
        } catch (Exception ej) {
        }
    }

    /**
     * Puts the finished row at the top of cp and nests a fresh BorderLayout panel in its centre,
     * which becomes cp. Rows therefore stack downward, each new container taking the remaining
     * space: after two calls panel[pf] holds row one in North and, in Center, a panel whose North
     * is row two.
     */
    private void nextRow() {
        cp.add(temp1, "North");
        temp1 = new JPanel(new BorderLayout());
        cp.add(temp1, "Center");
        cp = temp1;
    }

    /**
     * Adds a row that holds only a horizontal separator.
     */
    private void addSeparator() {
        temp1 = new JPanel(new BorderLayout());
        temp1.add(new JSeparator(), "North");
        nextRow();
    }

    /**
     * Builds panel pf row by row. The construct panel gets p, q, the factor button, the r and
     * check labels, both e and d, and the generator buttons. Encrypt lays out plain text, then
     * numbers, then cipher, with e only. Decrypt reverses that order, with d only. All three get
     * n, a mini-calculator and a message label.
     */
    private void initPanel(int pf) {
        panel[pf] = new JPanel(new BorderLayout());
        panel[pf].setBackground(Color.white);
        cp = panel[pf];

        if (pf == CONSTRUCT) {
            temp1 = new JPanel(new BorderLayout());
            temp1.add(
                    new JLabel("Key Master / Certificate Generator",
                    SwingConstants.CENTER),
                    "North");
            temp1.add(
                    new JLabel("Primes", SwingConstants.LEFT),
                    "South");
            nextRow();
            temp1 = new JPanel();
            temp1.setLayout(new FlowLayout(FlowLayout.LEFT));
            temp2 = new JPanel(new BorderLayout());
            temp2.add(new JLabel("p = "), "West");
            pText = new JTextField(12);
            temp2.add(pText, "Center");
            temp1.add(temp2);
            temp2 = new JPanel(new BorderLayout());
            temp2.add(new JLabel("q = "), "West");
            qText = new JTextField(12);
            temp2.add(qText, "Center");
            temp1.add(temp2);
            nextRow();
        }
        if (pf == CONSTRUCT) {
            addSeparator();
        }

        temp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        temp1.add(new JLabel((pf == CONSTRUCT ? "n = p * q = " : "n = ")),
                "West");
        nText[pf] = new JTextField(24);
        temp1.add(nText[pf], "Center");
        if (pf == CONSTRUCT) {
            factorButton = new JButton("Try to Factor n");
            factorButton.addActionListener(this);
            temp1.add(factorButton, "East");
        }
        nextRow();

        if (pf == CONSTRUCT) {
            addSeparator();
        }

        temp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (pf == CONSTRUCT) {
            rText = new JLabel(rLabel);
            temp1.add(rText);
            edText = new JLabel(edLabel);
            temp1.add(edText);
            nextRow();
            temp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        }
        // Skipping e on DECRYPT and d on ENCRYPT leaves those array entries null, so miniCalc and
        // edGen must avoid those indices.
        if (pf != DECRYPT) {
            temp2 = new JPanel(new FlowLayout());
            temp2.add(new JLabel("e = "));
            eText[pf] = new JTextField(12);
            temp2.add(eText[pf]);
            temp1.add(temp2);
        }
        if (pf != ENCRYPT) {
            temp2 = new JPanel(new FlowLayout());
            temp2.add(new JLabel("d = "));
            dText[pf] = new JTextField(12);
            temp2.add(dText[pf]);
            temp1.add(temp2);
        }
        nextRow();

        addSeparator();

        // All three areas are created for every panel, but only the encrypt and decrypt branches
        // add them to a row.
        plainTextArea[pf] = new TextArea("Plain text message", 3, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);
        mTextArea[pf] = new TextArea("Numerical message", 3, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);
        // Disabled areas are output only. The number area is output on both panels, the cipher
        // area on the encrypt panel, and the plain text area on the decrypt panel.
        mTextArea[pf].setEnabled(false);
        cTextArea[pf] = new TextArea("Encoded numerical message", 3, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);

        if (pf == CONSTRUCT) {
            temp1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            pqButton = new JButton("Generate p and q");
            edButton = new JButton("Generate e and d");
            pqButton.addActionListener(this);
            edButton.addActionListener(this);
            pqSize = new JComboBox(sizes);
            temp1.add(pqSize);
            temp1.add(pqButton);
            temp1.add(edButton);
            nextRow();
        }
        if (pf == ENCRYPT) {
            temp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            temp1.add(plainTextArea[pf]);
            temp1.add(new JLabel("<html>converts to<br>number(s)</html>"));
            temp1.add(mTextArea[pf]);
            nextRow();
            temp1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
            encryptButton = new JButton("Encrypt");
            encryptButton.addActionListener(this);
            temp1.add(encryptButton);
            byChar[pf] = new JCheckBox("Character by Character", true);
            byChar[pf].addActionListener(this);
            temp1.add(byChar[pf]);
            nextRow();
            temp1 = new JPanel(new FlowLayout());
            temp1.add(new JLabel("<html>encrypts to<br>number(s)</html>"));
            temp1.add(cTextArea[pf]);
            nextRow();
            cTextArea[pf].setEnabled(false);
        } else if (pf == DECRYPT) {
            temp1 = new JPanel(new FlowLayout());
            temp1.add(cTextArea[pf]);
            nextRow();
            temp1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
            decryptButton = new JButton("Decrypt");
            decryptButton.addActionListener(this);
            temp1.add(decryptButton);
            byChar[pf] = new JCheckBox("Character by Character", true);
            byChar[pf].addActionListener(this);
            temp1.add(byChar[pf]);
            nextRow();
            temp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            temp1.add(mTextArea[pf]);
            temp1.add(new JLabel("<html>numbers(s)<br>convert to</html>"));
            temp1.add(plainTextArea[pf]);
            plainTextArea[pf].setEnabled(false);
            nextRow();
        }

        addSeparator();
        temp1 = new JPanel(new BorderLayout());
        temp1.add(new JLabel("Mini-calculator: You can use any variables above or ANS or # mod #"), "North");
        temp2 = new JPanel(new FlowLayout());
        mcInput[pf] = new JTextField(20);
        // Pressing Enter here reaches actionPerformed, which finds the panel by matching this
        // field in mcInput.
        mcInput[pf].addActionListener(this);
        temp2.add(mcInput[pf]);
        temp2.add(new JLabel("="));
        temp1.add(temp2, "West");
        mcOutput[pf] = new TextArea("", 1, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);
        mcOutput[pf].setEnabled(false);
        temp1.add(mcOutput[pf], "Center");
        nextRow();

        temp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        message[pf] = new JLabel(" ");
        temp1.add(message[pf]);
        nextRow();

        if (pf == CONSTRUCT) {
            // Enter in p, q or n rereads the key; the flag tells checkNPQ whether n was the field
            // edited.
            ActionListener npq = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    checkNPQ(e.getSource() == nText[CONSTRUCT]);
                }
            };
            pText.addActionListener(npq);
            qText.addActionListener(npq);
            nText[CONSTRUCT].addActionListener(npq);

            // Rechecks only when the text differs from the stored value. Leaving n never triggers
            // while n is null, while leaving p or q always triggers while its value is null.
            FocusListener npqf = new FocusAdapter() {

                public void focusLost(FocusEvent e) {
                    Object es = e.getSource();
                    if (!(es instanceof JTextField)) {
                        return;
                    }
                    boolean change = false;
                    if (es == nText[CONSTRUCT] && n != null) {
                        change = !nText[CONSTRUCT].getText().equals(n.toString());
                    } else if (es == pText) {
                        change = p == null || !pText.getText().equals(p.toString());
                    } else if (es == qText) {
                        change = q == null || !qText.getText().equals(q.toString());
                    }
                    if (change) {
                        checkNPQ(es == nText[CONSTRUCT]);
                    }
                }
            };
            pText.addFocusListener(npqf);
            qText.addFocusListener(npqf);
            nText[CONSTRUCT].addFocusListener(npqf);

            ActionListener ed = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    checkED();
                }
            };

            eText[CONSTRUCT].addActionListener(ed);
            dText[CONSTRUCT].addActionListener(ed);

            // Leaving e or d always recomputes the check, even if nothing changed.
            FocusAdapter edf = new FocusAdapter() {

                public void focusLost(FocusEvent e) {
                    checkED();
                }
            };
            eText[CONSTRUCT].addFocusListener(edf);
            dText[CONSTRUCT].addFocusListener(edf);
        }
    }

    /**
     * With bn true, n was edited, so its factors are unknown: the p and q fields and r are
     * cleared, though the p and q variables keep their old values. Otherwise p and q are parsed,
     * and n and r are computed even when a value is not prime. Either way the e and d fields are
     * cleared because any old pair belonged to the old r.
     */
    private void checkNPQ(boolean bn) {
        message[CONSTRUCT].setText(" ");
        try {
            if (bn) {
                message[CONSTRUCT].setText("Enter prime factors p and q, OR press TRY.");
                pText.setText("");
                qText.setText("");
                rText.setText(rLabel);
                r = null;
            } else {
                p = new BigInteger(pText.getText());
                q = new BigInteger(qText.getText());
                boolean bp, bq;
                // Short-circuit evaluation: if p fails, bq is never tested and bp is false, so p
                // is named; if p passes and q fails, bp is true and q is named.
                if (!(bp = p.isProbablePrime(PRIME_CERTAINTY))
                        || !(bq = q.isProbablePrime(PRIME_CERTAINTY))) {
                    message[CONSTRUCT].setText("The value for "
                            + ((bp) ? "q" : "p")
                            + " is not prime.");
                }
                nCalc();
            }
        } catch (Exception pqe) {
            message[CONSTRUCT].setText("Enter valid primes for p and q, or enter n and factor it.");
            rText.setText(rLabel);
            if (!bn) {
                nText[CONSTRUCT].setText("");
            }
        }
        // Runs after either branch, so every recheck of n, p or q discards e and d.
        eText[CONSTRUCT].setText("");
        dText[CONSTRUCT].setText("");
        edText.setText(edLabel);
    }

    /**
     * Parses e and d into the shared fields and shows e*d mod r, which is 1 for a matching pair: r
     * = 60, e = 7, d = 43 gives 301 mod 60 = 1.
     */
    private void checkED() {
        edText.setText(edLabel);
        message[CONSTRUCT].setText(" ");
        if (r == null) {
            message[CONSTRUCT].setText("No value for r currently exist.");
            return;
        }
        try {
            e = new BigInteger(eText[CONSTRUCT].getText());
            d = new BigInteger(dText[CONSTRUCT].getText());
            edText.setText(edLabel + (e.multiply(d).mod(r)).toString());
        } catch (Exception er) {
            message[CONSTRUCT].setText("Could not check e*d mod r = 1.");
        }
    }

    public JPanel getPanel(int pf) {
        return (panel[pf]);
    }

    /**
     * Writes the same n into all three panels so encryption and decryption use the construct
     * panel's modulus. For p = 5, q = 11 it gives n = 55 and r = 4*10 = 40.
     */
    private void nCalc() {
        n = p.multiply(q);
        for (int i = 0; i < 3; i++) {
            nText[i].setText(n.toString());
        }
        r = p.subtract(ONE);
        r = r.multiply(q.subtract(ONE));
        rText.setText(rLabel + r.toString());
    }

    /**
     * A second press while a run is active stops the thread and reports the elapsed time instead
     * of starting a new run.
     */
    private void factorN() {
        if (factorThread != null) {
            factorThread.stop();
            factorThread = null;
            time = System.currentTimeMillis() - time;
            message[CONSTRUCT].setText("Unable to complete factorization in" + time + " milliseconds.");
            factorButton.setText("Try to Factor n");
            return;
        }

        // Runs off the event thread and writes Swing fields and the shared p, q, n and r from
        // there.
        Runnable runFactor = new Runnable() {

            public void run() {
                time = System.currentTimeMillis();
                boolean success = false;

                try {

                    message[CONSTRUCT].setText("Trying to factor " + nText[CONSTRUCT].getText() + ".");


                    String js = Expression.valueOf(nText[CONSTRUCT].getText()).factorize().toString();


                    int i;

                    // exactly one '*' means n factored into two primes
                    if ((i = js.indexOf('*')) != -1 && i == js.lastIndexOf('*')) {
                        // Drops one character on each side of each factor: for text "(5)*(11)", i
                        // is 3, so p gets substring(1,2) = "5" and q gets substring(5,7) = "11".
                        // Text that does not parse makes BigInteger throw, which the catch below
                        // handles.
                        pText.setText(js.substring(1, i - 1));
                        qText.setText(js.substring(i + 2, js.length() - 1));

                        p = new BigInteger(pText.getText());
                        q = new BigInteger(qText.getText());
                        n = new BigInteger(nText[CONSTRUCT].getText());

                        r = p.subtract(ONE);
                        r = r.multiply(q.subtract(ONE));
                        rText.setText("r = (p - 1)*(q - 1) = " + r.toString());

                        // Checks the e and d fields still showing against the new r; they are not
                        // cleared on this path.
                        checkED();
                        success = true;
                    } else {
                        message[CONSTRUCT].setText("The number n is not factorable into product of two primes.");
                    }
                } catch (Exception ej) {
                    ej.printStackTrace();
                }
                time = System.currentTimeMillis() - time;
                if (success) {
                    message[CONSTRUCT].setText("Factored in " + time + " milliseconds.");
                } else {
                    message[CONSTRUCT].setText(message[CONSTRUCT].getText()+" [Time "+time+"]");
                }
                factorButton.setText("Try to Factor n");
                factorThread = null;
            }
        };
        // The button reads Stop while the thread runs, matching the stop branch at the top.
        factorButton.setText("Stop");
        (factorThread = new Thread(runFactor)).start();
    }

    /**
     * Turns the combo box choice into a bit length from PQSIZE.
     */
    private int calcPQSize() {
        return (PQSIZE[pqSize.getSelectedIndex()]);
    }

    /**
     * Substitutes the panel's current field values for n, e, d, p, q, r and ans or ANS, then
     * evaluates with jscl. On the construct panel with e = 7, d = 43, r = 60, "e*d mod r" becomes
     * "7*43 mod 60", then "mod(7*43 , 60)", which gives 1. Only fields present on the panel are
     * substituted, which avoids the null eText and dText entries.
     */
    private void miniCalc(int pf) {
        String es = mcInput[pf].getText();
        es = replaceAll(es, "n", nText[pf].getText());
        if (pf != DECRYPT) {
            es = replaceAll(es, "e", eText[pf].getText());
        }
        if (pf != ENCRYPT) {
            es = replaceAll(es, "d", dText[pf].getText());
        }
        if (pf == CONSTRUCT) {
            es = replaceAll(es, "p", pText.getText());
            es = replaceAll(es, "q", qText.getText());
            if (r != null) {
                es = replaceAll(es, "r", r.toString());
            }
        }
        es = replaceAll(es, "ans", mcOutput[pf].getText());
        es = replaceAll(es, "ANS", mcOutput[pf].getText());

        // since modulus is binary function on jscl and not suffix to left operand,
        // must modify "a mod b" to "mod(a,b)"

        int i = es.indexOf("mod");
        // Only the first "mod" is rewritten, and only when it is not at the start; everything
        // before it becomes the first argument and everything after it the second.
        if (i > 0) {
            es = "mod(" + es.substring(0, i) + "," + es.substring(i + 3, es.length()) + ")";
        }

        try {
            // jscl prints integers above 2^53 rounded, so a whole result is shown from its exact
            // BigInteger.
            Generic g = Expression.valueOf(es).expand();
            String js = g.isInteger() ? g.integerValue().content().toString() : g.toString();

            mcOutput[pf].setText(js);
        } catch (Exception je) {
            mcOutput[pf].setText("");
            message[pf].setText("Unable to evaluate: " + je.toString());
        }
    }

    /**
     * Replaces each c not preceded by a letter, so the d in "mod" and the n in "ans" stay as they
     * are. Example: in "mod n" the n at index 4 follows a space and becomes "mod 55". After a
     * replacement the search resumes at the same index, in the inserted text.
     */
    private String replaceAll(String s, String c, String r) {
        int i = 0;
        while ((i = s.indexOf(c, i)) != -1) {
            if (i != 0 && Character.isLetter(s.charAt(i - 1))) {
                i++;
                continue;
            }
            String st = "";
            if (i > 0) {
                st = s.substring(0, i);
            }
            st = st + r;
            // The tail is appended only when c is not at the end of s.
            if (i + c.length() < s.length()) {
                st = st + s.substring(i + c.length(), s.length());
            }
            s = st;
        }
        return (s);
    }

    public void actionPerformed(ActionEvent event) {
        Object oe = event.getSource();

        if (oe == pqButton) {
            // Both values are probable primes; q gets calcPQSize()+1 bits and p calcPQSize()-1.
            q = new BigInteger(calcPQSize() + 1, PRIME_CERTAINTY, new SecureRandom());
            qText.setText(q.toString());
            p = new BigInteger(calcPQSize() - 1, PRIME_CERTAINTY, new SecureRandom());
            pText.setText(p.toString());
            nCalc();
            // The old e and d fields are left in place, so the check shows whether they still fit
            // the new r.
            checkED();
        } else if (oe == edButton) {
            edGen();
        } else if (oe == factorButton) {
            factorN();
        } else if (oe == encryptButton) {
            // These locals shadow the fields, so encryption uses only the encrypt panel's e and n;
            // non-numeric text throws NumberFormatException out of the handler.
            BigInteger e = new BigInteger(eText[ENCRYPT].getText());
            BigInteger n = new BigInteger(nText[ENCRYPT].getText());

            if (charByChar) {
                String ps = plainTextArea[ENCRYPT].getText();
                String ms = "";
                String cs = "";
                String step;

                // Encodes and encrypts each character on its own, skipping null or empty codes,
                // and joins both the numbers and the ciphers with spaces so decryption can split
                // them.
                for (int i = 0; i < ps.length(); i++) {
                    step = CodePanel.encodeString(ps.substring(i, i + 1));
                    if (step != null && step.length() > 0) {
                        ms = ms + step +" ";
                        cs = cs + encrypt(new BigInteger(step), e, n).toString()+" ";
                    }
                }
                mTextArea[ENCRYPT].setText(ms);
                cTextArea[ENCRYPT].setText(cs);
                cTextArea[DECRYPT].setText(cs);

            } else {
                mTextArea[ENCRYPT].setText(CodePanel.encodeString(plainTextArea[ENCRYPT].getText()));
                cTextArea[ENCRYPT].setText(encrypt(new BigInteger(mTextArea[ENCRYPT].getText()), e, n).toString());
                cTextArea[DECRYPT].setText(cTextArea[ENCRYPT].getText());
            }
        } else if (oe == decryptButton) {
            BigInteger d = new BigInteger(dText[DECRYPT].getText());
            BigInteger n = new BigInteger(nText[DECRYPT].getText());

            if (charByChar) {
                // Repeated spaces yield empty pieces, which the length test skips.
                String[] ecs = cTextArea[DECRYPT].getText().split(" ");
                String ms = "";
                String ps = "";
                String step = "";

                for (int i = 0; i < ecs.length; i++) {
                    if (ecs[i].length() > 0) {
                        step = decrypt(new BigInteger(ecs[i]), d, n).toString();
                        ms = ms + step+" ";
                        ps = ps + CodePanel.decodeString(step);
                    }
                }
                mTextArea[DECRYPT].setText(ms);
                plainTextArea[DECRYPT].setText(ps);
            } else {
                mTextArea[DECRYPT].setText(decrypt(new BigInteger(cTextArea[DECRYPT].getText()), d, n).toString());
                plainTextArea[DECRYPT].setText(CodePanel.decodeString(mTextArea[DECRYPT].getText()));
            }
        } else if (oe instanceof JCheckBox) {
            charByChar = ((JCheckBox) oe).isSelected();
            if (oe == byChar[ENCRYPT]) {
                byChar[DECRYPT].setSelected(charByChar);
                actionPerformed(new ActionEvent(encryptButton, 1, null));
            } else {
                byChar[ENCRYPT].setSelected(charByChar);
                actionPerformed(new ActionEvent(decryptButton, 2, null));
            }
        } else {
            // The only remaining sources are the calculator fields.
            for (int i = 0; i < 3; i++) {
                if (oe == mcInput[i]) {
                    miniCalc(i);
                }
            }
        }
    }

    private void edGen() {
        // r must already be set from p and q that describe the shown n, so without it no e and d
        // are generated.
        if (r == null) {
            message[CONSTRUCT].setText("No value for r currently exist.");
            return;
        }
        // Tries up to 100 random odd values for e until gcd(e, (p-1)(q-1)) is 1, then sets d to
        // the inverse of e modulo that value. If no try succeeds, modInverse throws
        // ArithmeticException.
        e = ZERO;
        BigInteger phi_pq = q.subtract(ONE);
        phi_pq = phi_pq.multiply(p.subtract(ONE));
        int i = 0;
        do {
            // For "Small", (7+1)*2/3 = 5 random bits are drawn; setBit(0) makes e odd, so e is an
            // odd number below 32.
            e = (new BigInteger((PQSIZE[pqSize.getSelectedIndex()] + 1) * 2 / 3, 0, new Random())).setBit(0);
        } while (++i < 100 && e.gcd(phi_pq).compareTo(ONE) != 0);

        d = e.modInverse(phi_pq);
        // Shown directly as 1 because modInverse guarantees e*d mod r = 1 when r comes from the
        // same p and q.
        edText.setText(edLabel + "1");
        // Indices 0 and 1 are construct and encrypt, and 0 and 2 below are construct and decrypt,
        // matching the panels that have those fields.
        for (i = 0; i < 2; i++) {
            eText[i].setText(e.toString());
        }
        for (i = 0; i < 3; i += 2) {
            dText[i].setText(d.toString());
        }
    }

    /**
     * Splits m into chunks of n.bitLength()-1 bits, each below n, raises each to e mod n and
     * places the results in slots of n.bitLength() bits. For n = 55 (6 bits) the mask is 31. m =
     * 100 gives a low chunk 100 & 31 = 4 at offset 0, then m >> 5 = 3 as the final chunk at offset
     * 6.
     */
    BigInteger encrypt(BigInteger m, BigInteger e, BigInteger n) {
        message[ENCRYPT].setText(" ");
        BigInteger c = ZERO;
        int i = 0;

        BigInteger bitmask = TWO.pow(n.bitLength() - 1).subtract(ONE);

        // compareTo returns 1 only when m is strictly greater, so m equal to the mask stays a
        // single chunk.
        while (m.compareTo(bitmask) == 1) {
            message[ENCRYPT].setText("Encoded number > n. Breaking number into smaller chunks.");
            c = (m.and(bitmask)).modPow(e, n).shiftLeft(i * n.bitLength()).or(c);
            m = m.shiftRight(n.bitLength() - 1);
            i++;
        }

        // Encrypts the highest chunk, which is also the only chunk when m does not exceed the
        // mask.
        c = m.modPow(e, n).shiftLeft(i * n.bitLength()).or(c);

        return (c);
    }

    /**
     * Reverses encrypt by reading n.bitLength()-bit slots, decrypting each and packing the
     * plaintexts at offsets of n.bitLength()-1 bits. For n = 55 the mask is 63 and the plaintext
     * offsets step by 5.
     */
    private BigInteger decrypt(BigInteger c, BigInteger d, BigInteger n) {
        message[DECRYPT].setText(" ");

        BigInteger m = ZERO;
        int i = 0;
        BigInteger bitmask = TWO.pow(n.bitLength()).subtract(ONE);

        while (c.compareTo(bitmask) == 1) {
            message[DECRYPT].setText("Encrypted number > n. Breaking number into smaller chunks.");
            m = c.and(bitmask).modPow(d, n).shiftLeft(i * (n.bitLength() - 1)).or(m);
            c = c.shiftRight(n.bitLength());
            i++;
        }

        // Decrypts the highest slot, or the whole value when c fits in one slot.
        m = c.modPow(d, n).shiftLeft(i * (n.bitLength() - 1)).or(m);
        return (m);
    }
}
