/*
 * Builds Swing menu bars, drop-down menus, popup menus and option panels from resource string and
 * integer arrays read through a Primitives instance, and wires every item to an Actions listener
 * carrying a numeric action id and a command string. Single-character prefixes on each entry
 * choose the kind of widget, and a trailing '#' is replaced by the course number when one was
 * given. Every check box created along the way is recorded by action id, so the state methods can
 * later read, set, toggle, enable, disable, reset or snapshot them by id alone. Static helpers
 * cover string cleanup, Java version parsing, simple dialogs and immediate tooltip display for
 * check box menu items.
 */
package Utilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Utility methods for menu initialization
 */

public class MenuTool {

    /**
     * Action id (Integer) to the check box widget registered for it, either a JCheckBoxMenuItem
     * from a menu or a JCheckBox from an option panel.
     */
    private Hashtable checkItems;
    /**
     * Action id (Integer) to a saved Boolean state, filled with each box's initial state at
     * creation and replaced wholesale by saveStates; reset restores from it.
     */
    private Hashtable states;

    private Primitives primitives = null;

    /**
     * Course number substituted for a trailing '#' in item names; -1 turns substitution off.
     */
    private int course = -1;

    /**
     * Shared colours applied to menu bars and their top-level entries.
     */
    public static final Color menuBackground = new Color(196,196,196);
    public static final Color menuForeground = Color.blue;

    public MenuTool(Primitives primitives) {
        this(-1, primitives);
    }

    /**
     * Both tables start empty and are filled only as check boxes are created by createMenu or
     * setUpOptions, or as placeholders by the state methods.
     */
    public MenuTool(int course, Primitives primitives) {
        this.course = course;
        this.primitives = primitives;

        checkItems = new Hashtable();
        states = new Hashtable();
    }

    // delete all instances of a character from a string
    public final static String deleteChar(String s, char c) {
        return deleteChar(s, c, true);
    }

    /**
     * Removes every occurrence of c, lower-casing first unless lowerCase is false; for example
     * deleteChar("Show Grid", ' ') lowers to "show grid", drops the space at index 4 and returns
     * "showgrid", which is how item labels become command names.
     */
    public final static String deleteChar(String s, char c, boolean lowerCase) {
        String result = lowerCase ? s.toLowerCase() : s + "";
        int i = result.indexOf(c);
        while (i >= 0) {
            // Rebuilds the string around index i, using empty pieces when the character sits at
            // either end, then searches again from the start.
            result = (i > 0 ? result.substring(0, i) : "") +
                    (i < result.length() - 1 ? result.substring(i + 1) : "");
            i = result.indexOf(c);
        }
        return result;
    }

    /**
     * Reads the bar's entries from the resource array MenuName and optional action ids from
     * MenuName + "Actions"; returns null when the entry list is missing.
     */
    public JMenuBar setUpMenu(ActionInterface target, String MenuName) {
        String[] menuItems = primitives.getResourceStringArray(MenuName, null);
        int[] act = primitives.getResourceIntArray(MenuName + "Actions", null);
        if (menuItems == null) return null;
        // A mismatched id list is dropped rather than partly used, so every entry falls back to
        // looking up its id by name.
        if ((act != null) && (menuItems.length != act.length)) {
            System.out.println("List Length Error with menu " + MenuName);
            act = null;
        }
        JMenuBar menuBar = new JMenuBar();
        Color background = menuBackground;
        for(int i = 0; i < menuItems.length; i++) {
            // An entry starting with '-' becomes a disabled heading showing the rest of the text.
            if ((menuItems[i] != null) && !menuItems[i].equals("") &&
                    (menuItems[i].charAt(0) == '-')) {
                JMenu heading = new JMenu(menuItems[i].substring(1));
                heading.setForeground(Color.black);
                heading.setBackground(background);
                heading.setEnabled(false);
                menuBar.add(heading);
            } else if ((menuItems[i] != null) && !menuItems[i].equals("")) {
                int mne = 0;
                // A '%' prefix takes the next character as the key code for a shortcut with the
                // platform menu modifier; uppercase letters and digits match their virtual key
                // codes, so "%OOpen" gives Open with the O key. The prefix is stripped in place in
                // the array.
                if (menuItems[i].charAt(0) == '%') {
                    mne = menuItems[i].charAt(1);
                    menuItems[i] = menuItems[i].substring(2);
                }
                // With course 3, an entry "Lesson#" becomes "Lesson3" before any resource lookups,
                // so course-specific resources are found by the substituted name.
                if ((menuItems[i].charAt(menuItems[i].length() - 1) == '#') &&
                        (course != -1)) {
                    menuItems[i] = menuItems[i].substring(0,menuItems[i].length() - 1) + course;
                }
                // An entry with its own "MenuItems" resource becomes a drop-down; otherwise
                // setUpMenuItems returns null and the entry is placed on the bar as a directly
                // clickable item.
                JMenu menu = setUpMenuItems(target, menuItems[i]);
                if (menu == null) {
                    // The displayed label comes from the entry's "Name" resource, defaulting to
                    // the entry text itself.
                    String actualName = primitives.getResourceString(menuItems[i] + "Name", menuItems[i]);
                    JMenuItem menuItem = new JMenuItem(actualName);
                    if (mne != 0) {
                        menuItem.setAccelerator(KeyStroke.getKeyStroke(
                                mne, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
                    }
                    menuItem.setBackground(background);
                    menuItem.setForeground(menuForeground);
                    // The action id comes from the parallel id array when it was valid, otherwise
                    // from primitives.lookup on the entry name.
                    if (act != null) menuItem.addActionListener(new Actions(target, act[i], menuItems[i]));
                    else menuItem.addActionListener(new Actions(target, primitives.lookup(menuItems[i]),menuItems[i]));
                    menuBar.add(menuItem);
                } else {
                    menuBar.add(menu);
                    menu.setBackground(background);
                    menu.setForeground(menuForeground);
                }
            }
        }
        menuBar.setBackground(background);
        menuBar.setForeground(menuForeground);
        return menuBar;
    }

    /**
     * Builds one drop-down from name + "MenuItems" and optional ids from name + "MenuActions"; a
     * null return means the name has no item list, which setUpMenu and the '*' case rely on.
     */
    public JMenu setUpMenuItems(ActionInterface target, String name) {
        String actualName = primitives.getResourceString(name + "MenuName", name);
        // A leading double quote in the title resource is stripped, matching the quote prefix used
        // for plain items.
        if ((actualName != null) && (actualName.length() > 0) && (actualName.charAt(0) == '\"'))
            actualName = actualName.substring(1);
        String[] menuItems = primitives.getResourceStringArray(name + "MenuItems", null);
        if (menuItems == null) return null;
        int[] acts = primitives.getResourceIntArray(name + "MenuActions", null);
        if ((acts != null) && (menuItems.length != acts.length)) {
            System.out.println("List Length Error with menu " + name);
            acts = null;
        }
        // Null slots in the returned array stand for null entries and are skipped when adding.
        JComponent mItem[] = createMenu(target, menuItems, acts);
        JMenu menu = new JMenu(actualName);
        for (int i = 0; i < mItem.length; i++)
            if (mItem[i] != null)
                menu.add(mItem[i]);
        return menu;
    }

    /**
     * Same resource layout as setUpMenuItems, but the title is used as given and the result is a
     * popup menu.
     */
    public JPopupMenu createPopup(ActionInterface target, String name) {
        String actualName = primitives.getResourceString(name + "MenuName", name);
        String[] menuItems = primitives.getResourceStringArray(name + "MenuItems", null);
        if (menuItems == null) return null;
        int[] acts = primitives.getResourceIntArray(name + "MenuActions", null);
        if ((acts != null) && (menuItems.length != acts.length)) {
            System.out.println("List Length Error with menu " + name);
            acts = null;
        }
        JComponent mItem[] = createMenu(target, menuItems, acts);
        JPopupMenu menu = new JPopupMenu(actualName);
        for (int i = 0; i < mItem.length; i++)
            if (mItem[i] != null)
                menu.add(mItem[i]);
        // Requests a heavyweight popup window, so the menu can show above heavyweight components.
        menu.setLightWeightPopupEnabled(false);
        return menu;
    }

    /**
     * Turns prefixed entry strings into menu components, returning an array of the same length
     * with null for each null entry; ids come from acts when given, else from lookup on the
     * derived command.
     */
    public JComponent[] createMenu(ActionInterface target, String[] menuItems, int[] acts) {
        JComponent mItem[] = new JComponent[menuItems.length];
        for (int i = 0; i < menuItems.length; i++)
            if (menuItems[i] != null) {
                int mne = 0;
                // The '%' shortcut and '#' course handling run before the kind prefix is read, so
                // "%S\"Save" gives a plain Save item with an S shortcut.
                if (menuItems[i].charAt(0) == '%') {
                    mne = menuItems[i].charAt(1);
                    menuItems[i] = menuItems[i].substring(2);
                }
                if ((menuItems[i].charAt(menuItems[i].length() - 1) == '#') &&
                        (course != -1)) {
                    menuItems[i] = menuItems[i].substring(0,menuItems[i].length() - 1) + course;
                }
                String cmd;
                int act;
                // The first character chooses the kind: '!' unchecked and '?' checked box, '"'
                // plain item, '-' separator or disabled label, '*' submenu; anything else is a
                // plain item whose whole text is the label.
                switch (menuItems[i].charAt(0)) {
                    case '!':
                    case '?': // insert check box item
                        cmd = deleteChar(menuItems[i].substring(1), ' ');
                        if (acts != null) act = acts[i];
                        else act = primitives.lookup(cmd);
                        // The checked flag is true only for the '?' prefix.
                        mItem[i] = new JCheckBoxMenuItem(menuItems[i].substring(1),
                                menuItems[i].charAt(0) == '?');
                        ((JCheckBoxMenuItem)mItem[i]).addActionListener(new Actions (target, act, cmd));
                        // A cmd + "Tooltip" resource names a class-path resource whose text
                        // becomes the tooltip; any failure while reading it leaves the item
                        // without a tooltip.
                        String cbtip = primitives.getResourceString(cmd + "Tooltip", null);
                        if (cbtip != null) {
                            try {
                                cbtip = FileIO.convertStreamToString(getClass().getResourceAsStream(cbtip));
                                mItem[i].setToolTipText(cbtip);
                                registerTipComponent(mItem[i]);
                            } catch (Exception te) {
                            }
                        }
                        // Registering the box and its initial state under its action id lets
                        // setState, getState, toggleState and reset find it later.
                        checkItems.put(new Integer(act), mItem[i]);
                        states.put(new Integer(act), new Boolean(menuItems[i].charAt(0)=='?'));
                        break;
                    case '\"': // create regular menu item
                        // For quoted items the command keeps its case and spaces, unlike the other
                        // kinds, which pass through deleteChar.
                        cmd = menuItems[i].substring(1);
                        if (acts != null) act = acts[i];
                        else act = primitives.lookup(cmd);
                        mItem[i] = new JMenuItem(cmd);
                        if ((mne != 0) && (mItem[i] != null) && (mItem[i] instanceof JMenuItem))
                            ((JMenuItem) mItem[i]).setAccelerator(KeyStroke.getKeyStroke(
                                    mne, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
                        ((JMenuItem)mItem[i]).addActionListener(new Actions (target, act, cmd));
                        break;
                    // "-" alone gives a separator; "-Text" gives a greyed, unclickable label.
                    case '-': // insert divider line
                        if (menuItems[i].length() > 1) {
                            mItem[i] = new JMenuItem(menuItems[i].substring(1));
                            mItem[i].setEnabled(false);
                        }
                        else
                            mItem[i] = new JSeparator();
                        break;
                    // The submenu name is lower-cased with spaces removed, so "*View Options"
                    // loads resources under "viewoptions"; if none exist the slot stays null and
                    // is skipped.
                    case '*': // insert submenu
                        cmd = deleteChar(menuItems[i].substring(1), ' ');
                        mItem[i] = setUpMenuItems(target,cmd);
                        break;
                    default: // accelerator key item
                        // The label keeps the original text while the command is lower-cased
                        // without spaces.
                        cmd = deleteChar(menuItems[i], ' ');
                        if (acts != null) act = acts[i];
                        else act = primitives.lookup(cmd);
                        mItem[i] = new JMenuItem(menuItems[i]);
                        if ((mne != 0) && (mItem[i] != null) && (mItem[i] instanceof JMenuItem)) {
                            // An 'H' shortcut is mapped to a fixed key code instead of the
                            // character's own code.
                            if (mne == 'H')
                                ((JMenuItem) mItem[i]).setAccelerator(KeyStroke.getKeyStroke(
                                        156, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
                            else ((JMenuItem) mItem[i]).setAccelerator(KeyStroke.getKeyStroke(
                                    mne, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
                        }
                        ((JMenuItem)mItem[i]).addActionListener(new Actions (target, act, cmd));
                        break;
                } ;
            } else mItem[i] = null;
        return mItem;
    }

    /**
     * Builds a left-aligned panel from the resource name + "Items" with the same prefix scheme;
     * every action id is offset plus the looked-up id, so one command name can serve several
     * panels under distinct ids.
     */
    public final JPanel setUpOptions(ActionInterface target, String name, final int offset) {
        String[] items = primitives.getResourceStringArray(name + "Items", null);
        if (items == null) return null;
        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (int i=0;i<items.length;i++)
            if (items[i] != null) {
                if ((items[i].charAt(items[i].length() - 1) == '#') &&
                        (course != -1)) {
                    items[i] = items[i].substring(0,items[i].length() - 1) + course;
                }
                // The command is taken from the text after the prefix for every entry, including
                // labels that never use it.
                final String cmd = deleteChar(items[i].substring(1), ' ');
                final int act = offset+primitives.lookup(cmd);
                switch (items[i].charAt(0)) {
                    case '!':
                    case '?': //create checkbox item
                        final JCheckBox cb = new JCheckBox(items[i].substring(1), items[i].charAt(0)=='?');
                        cb.addActionListener(new Actions(target, act, cmd));
                        options.add(cb);
                        // Panel check boxes are registered exactly like menu check boxes, so the
                        // same state methods control them.
                        states.put(new Integer(act), new Boolean(items[i].charAt(0)=='?'));
                        checkItems.put(new Integer(act), cb);
                        break;
                    case '*': //create dropdown list item
                        // Choices come from the cmd + "Items" resource; on selection the chosen
                        // string is passed with the id straight to target.go instead of through an
                        // Actions listener.
                        final JComboBox choices = new JComboBox(primitives.getResourceStringArray(cmd + "Items",null));
                        options.add(new JLabel(items[i].substring(1)));
                        options.add(choices);
                        choices.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                target.go(act, (String)choices.getSelectedItem());
                            }
                        });
                        break;
                    // Only '-' entries with text add a label; other unknown prefixes add nothing.
                    case '-': //create text item
                        if (items[i].length() > 1) {
                            JLabel ms = new JLabel(items[i].substring(1));
                            options.add(ms);
                        }
                        break;
                }
            }
        return options;
    }

    /**
     * Sets a registered box by id; for an unknown id it prints a notice and registers a detached
     * placeholder box holding the value, so later getState calls return it.
     */
    public void setState(int item, boolean selected) {
        Object box = checkItems.get(new Integer(item));
        if (box != null && box instanceof JCheckBoxMenuItem)
            ((JCheckBoxMenuItem)box).setState(selected);
        else if (box != null && box instanceof JCheckBox)
            ((JCheckBox)box).setSelected(selected);
        else {
            System.out.println("Item " + item + " is not a checkbox item.");
            checkItems.put(new Integer(item), new JCheckBox(Integer.toString(item), selected));
            states.put(new Integer(item), new Boolean(selected));
        }
    }

    /**
     * Reads a registered box by id; an unknown id prints a notice, registers an unchecked
     * placeholder and returns false.
     */
    public boolean getState(int item) {
        Object box = checkItems.get(new Integer(item));
        if (box != null && box instanceof JCheckBoxMenuItem)
            return ((JCheckBoxMenuItem)box).getState();
        else if (box != null && box instanceof JCheckBox)
            return ((JCheckBox)box).isSelected();
        else {
            System.out.println("Item " + item + " is not a checkbox item.");
            checkItems.put(new Integer(item), new JCheckBox(Integer.toString(item), false));
            states.put(new Integer(item), new Boolean(false));
            return false;
        }
    }

    /**
     * Flips a registered box and returns its new state; an unknown id registers an unchecked
     * placeholder and returns false without flipping.
     */
    public boolean toggleState(int item) {
        Object box = checkItems.get(new Integer(item));
        if (box == null) {
            System.out.println("Item " + item + " is not a checkbox item.");
            checkItems.put(new Integer(item), new JCheckBox(Integer.toString(item), false));
            states.put(new Integer(item), new Boolean(false));
            return false;
        }
        boolean selected;
        if (box instanceof JCheckBoxMenuItem) {
            selected = ((JCheckBoxMenuItem)box).getState();
            ((JCheckBoxMenuItem)box).setSelected(!selected);
        } else {
            selected = ((JCheckBox)box).isSelected();
            ((JCheckBox)box).setSelected(!selected);
        }
        // The states table is not touched here, so reset still returns to the last saved value.
        return !selected;
    }

    /**
     * Unknown ids are ignored here and in setEnabled, with no placeholder created.
     */
    public void setDisabled(int item) {
        Object box = checkItems.get(new Integer(item));
        if (box != null) {
            if (box instanceof JCheckBoxMenuItem)
                ((JCheckBoxMenuItem)box).setEnabled(false);
            else ((JCheckBox)box).setEnabled(false);
        }
    }

    public void setEnabled(int item) {
        Object box = checkItems.get(new Integer(item));
        if (box != null) {
            if (box instanceof JCheckBoxMenuItem)
                ((JCheckBoxMenuItem)box).setEnabled(true);
            else ((JCheckBox)box).setEnabled(true);
        }
    }

    /**
     * Returns the label only for menu check box items; panel check boxes and unknown ids give
     * null.
     */
    public String getName(int item) {
        Object box = checkItems.get(new Integer(item));
        if (box != null && box instanceof JCheckBoxMenuItem)
            return ((JCheckBoxMenuItem)box).getText();
        else return null;
    }

    /**
     * Restores every registered box to its saved state, using false when none was saved; with only
     * creation-time states recorded this returns boxes to their initial values.
     */
    public void reset() {
        Enumeration items = checkItems.keys();
        while (items.hasMoreElements()) {
            Integer k = (Integer) items.nextElement();
            Boolean b = (Boolean) states.get(k);
            if (b != null) setState(k.intValue(), b.booleanValue());
            else setState(k.intValue(), false);
        }
    }

    /**
     * Replaces the saved states with a snapshot of every registered box's current state, which
     * later reset calls restore.
     */
    public void saveStates() {
        Enumeration items = checkItems.keys();
        states.clear();
        while (items.hasMoreElements()) {
            Integer k = (Integer) items.nextElement();
            states.put(k, new Boolean(getState(k.intValue())));
        }
    }

    /**
     * Parses the first three characters of the java.version property: "1.8.0_292" gives 1.8,
     * "17.0.1" gives "17." and so 17.0; a missing or unparsable value gives NaN.
     */
    public static double getJavaVersion() {
        String vm_version = System.getProperty("java.version");
        if (vm_version == null) return Double.NaN;
        // "1.4.2" is checked first because the three-character cut would reduce it to 1.4.
        if (vm_version.startsWith("1.4.2")) return 1.42;
        // Remove all but the first three characters(preserves major+minor version)
        vm_version = vm_version.substring(0,Math.min(3, vm_version.length()));
        // We should be left with something like "1.2":
        try {
            return Double.parseDouble(vm_version);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Shows a non-modal dialog holding one label with the message, sized to fit.
     */
    public final static void MyTextDialog(JFrame frame, String title, String message) {
        JDialog dialog = new JDialog(frame, title, false);
        dialog.getContentPane().add(new JLabel(message), BorderLayout.CENTER);
        dialog.pack();
        dialog.show();
    }

    /**
     * Workaround to show tooltips at most recently-touched location.
     */
    private static void registerTipComponent(JComponent c) {
        // getActionMap is called for its effect of making sure the component has an action map
        // before the tooltip manager registers it.
        InputMap imap = c.getInputMap();
        c.getActionMap();
        boolean removeKeyStroke = false;
        KeyStroke[] ks = imap.keys();
        if ((ks == null) || (ks.length == 0)) {
            //
            // This component has no keybindings; add a dummy one while
            // registering with the ToolTipManager.
            //
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SLASH, 0), "backSlash");
            removeKeyStroke = true;
        }

        ToolTipManager.sharedInstance().registerComponent(c);
        if (removeKeyStroke) {
            imap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SLASH, 0));
        }

        // The casts below assume a check box menu item, the only kind createMenu passes here;
        // rollover makes hovering change the button model, which fires the change handler.
        c.addMouseListener(MOUSE_HANDLER);
        ((JCheckBoxMenuItem)c).addChangeListener(CHANGE_HANDLER);
        ((JCheckBoxMenuItem) c).setRolloverEnabled(true);
    }

    /**
     * Workaround to show tooltips at most recently-touched location.
     */
    static MouseHandler MOUSE_HANDLER = new MouseHandler();
    /**
     * Component whose tooltip was last posted, shared by both handlers; on Mac it stops re-posting
     * when the pointer re-enters the same component.
     */
    static JComponent LAST_SOURCE = null;

    /**
     * On mouse entry, runs the component's "postTip" action so the tooltip shows at once instead
     * of after the usual delay.
     */
    static class MouseHandler extends MouseAdapter {
        public void mouseEntered(MouseEvent e) {
            JComponent source = (JComponent)e.getComponent();
            if ((CPMP.MAC_OS) && (LAST_SOURCE == source)) {
                return;
            }
            Action action = source.getActionMap().get("postTip");
            if (action != null) {
                action.actionPerformed(new ActionEvent(source,ActionEvent.ACTION_PERFORMED,"postTip"));
                LAST_SOURCE = source;
            }
        }
    }
    /**
     * Workaround to show tooltips at most recently-touched location.
     */
    static ChangeHandler CHANGE_HANDLER = new ChangeHandler();

    /**
     * Posts the tooltip on every model change, such as rollover or arming, so it follows the item
     * the pointer is on.
     */
    static class ChangeHandler implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JCheckBoxMenuItem box = (JCheckBoxMenuItem) e.getSource();
            Action action = box.getActionMap().get("postTip");
            if (action != null) {
                action.actionPerformed(new ActionEvent(box,ActionEvent.ACTION_PERFORMED,"postTip"));
                LAST_SOURCE = box;
            }
        }
    }
}
