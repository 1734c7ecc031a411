/*
 * Modal dialog that shows the current license: its title, id, expiry, type and usage, a notice
 * text, and a panel with licensee information. The constructor builds the layout through init, and
 * init must run before setParent, because setParent fills the author panel that init creates.
 * setParent binds the dialog to a PsLicense. update then copies that license's values into the
 * text fields whenever the event sender is that license.
 */
package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsSlotLayout;

//-------------------------------------------------------------------------
public final class PsLicense_IP extends PsDialog {

    /**
     * Set only by setParent; while it is null, update warns and returns false.
     */
    protected PsLicense m_lic;
    protected TextField m_tLicenseExpire;
    protected TextField m_tLicenseId;
    protected TextField m_tLicenseType;
    protected TextField m_tLicenseUsage;
    protected TextField m_tTitle;
    protected Panel m_pAuthor;
    /**
     * Info panel taken from the licensee object and placed inside m_pAuthor; it stays unset when
     * there is no licensee info.
     */
    protected PsAuthorInfo_IP m_authorIP;

    // provide PsDialog attributes

    public int getDialogButtons() { return 4; }
    public String getDialogTitle() { return PsConfig.getMessage(28017); }

    //---------------------------------------------------------------------
    public PsLicense_IP() {

        // create Frame dialog
        super(PsConfig.getFrame(), true); // (parent, modal)
        this.setTitle(getDialogTitle());

        // initialize dialog only if this is not a subclass
        if (this.getClass() == (s_licenseIPClass != null
                                ? s_licenseIPClass
                                : (s_licenseIPClass = loadClass("jv.rsrc.PsLicense_IP")))) {
            // The layout is built only when the runtime class equals the cached PsLicense_IP class
            // object, which is resolved once and then reused from s_licenseIPClass.
            this.init();
        }
    }
    
    //---------------------------------------------------------------------
    public void setParent(PsUpdateIf parent) {

        // store parent
        super.setParent(parent);
        // A parent that is not a PsLicense makes this cast throw ClassCastException; a null parent
        // passes the cast and is caught by the check below.
        this.m_lic = (PsLicense)parent;
        if (m_lic == null) {
            PsDebug.warning("missing resource");
            return;
        }
        
        // Clearing first keeps repeated setParent calls from stacking several author panels;
        // m_pAuthor exists only after init has run.
        m_pAuthor.removeAll();

        // license Author IP panel
        PsObject licenseeInfo = PsLicense.getLicenseeInfo();
        if (licenseeInfo != null) {
            // The panel returned by getInfoPanel is cast to PsAuthorInfo_IP, so the licensee
            // object must supply that panel type.
            m_authorIP = (PsAuthorInfo_IP)licenseeInfo.getInfoPanel();
            m_pAuthor.add(m_authorIP);
        }

        // The author panel's children may have changed above, so it is laid out again here.
        m_pAuthor.validate();
    }
    
    //---------------------------------------------------------------------
    public String getNotice() {
        return PsConfig.getMessage(28016);
    }

    //-- OVERWRITE PsDialog METHODS -----------------------------------------

    //---------------------------------------------------------------------
    public Dimension getDialogSize() {
    	// Fixed size of 800 by 600 pixels, independent of the content.
    	return new Dimension(800, 600);
    }
    
    //---------------------------------------------------------------------
    /** Update method which reacts on all events to which a dialog is registered. */
    public boolean update(Object event) {

        if (m_lic == null) {
            PsDebug.warning("missing resource");
            return false;
        }

        // -- first check who sent the mesage ------------------------------
        if (event == m_lic) {

            // -- info by resource ---------------------------------------------
            PsPanel.setText(m_tTitle, m_lic.m_title);
            // Title comes from the bound license instance, while expiry, id, type and usage are
            // read from static fields shared by all PsLicense objects.
            PsPanel.setText(m_tLicenseExpire, PsLicense.m_licenseExpire);
            PsPanel.setText(m_tLicenseId, PsLicense.m_licenseId);
            PsPanel.setText(m_tLicenseType, PsLicense.m_licenseType);
            PsPanel.setText(m_tLicenseUsage, PsLicense.m_licenseUsage);
            // Events from the license are fully handled here and are not passed to
            // PsDialog.update.
            return true;
        }

        // default handling of messages
        return super.update(event);
    }

    //---------------------------------------------------------------------
    private static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Turns the checked ClassNotFoundException into an Error, so the constructor needs no
            // throws clause.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    //-------------------------------------------------------------------------
    public void init() {

        super.init();

        // define layout
        this.setLayout(new BorderLayout());

        // create title panel and the title
        Panel pCaption = new Panel();
        Label liCaption = new Label(PsConfig.getMessage(24354), Label.LEFT);
        liCaption.setFont(PsConfig.getFont(3));
        pCaption.add(liCaption);
        this.add(pCaption, BorderLayout.NORTH);
        
        // Everything below the caption scrolls together; the four blank labels around fullArea act
        // as margins.
        ScrollPane sp = new ScrollPane();
        PsPanel fullArea = new PsPanel(new BorderLayout());
        fullArea.add(new Label(" "), BorderLayout.NORTH);
        fullArea.add(new Label(" "), BorderLayout.WEST);
        fullArea.add(new Label(" "), BorderLayout.EAST);
        fullArea.add(new Label(" "), BorderLayout.SOUTH);
        // Stacks the notice, title row, license rows and author panel vertically, in the order
        // they are added below.
        PsPanel pLicense = new PsPanel(new PsStackLayout(1));
        fullArea.add(pLicense, BorderLayout.CENTER);
        sp.add(fullArea);

        PsPanel notice = new PsPanel();
        notice.setInsetSize(10);
        notice.setBorderType(3);
        notice.add(new PsMultiLineLabel(getNotice()));
        pLicense.add(notice);
        
        // title
        Panel pLicenseTitle = new Panel(new PsSlotLayout(5));
        pLicenseTitle.setEnabled(false);
        Label liTitle = new Label(PsConfig.getMessage(24332));
        liTitle.setFont(PsConfig.getFont(3));
        pLicenseTitle.add("1", liTitle);
        m_tTitle = new TextField();
        pLicenseTitle.add("4", m_tTitle);
        pLicense.add(pLicenseTitle);

        // License
        Panel pLicencee = new Panel(new PsSlotLayout(5));
        pLicencee.setEnabled(false);
        Panel pLicenseeTitle = new Panel(new BorderLayout());
        Label liLicensee = new Label(PsConfig.getMessage(24333));
        liLicensee.setFont(PsConfig.getFont(3));
        pLicenseeTitle.add(liLicensee, BorderLayout.NORTH);
        pLicencee.add("1", pLicenseeTitle);

        PsPanel pLicenseInfo = new PsPanel(new PsStackLayout(3));
        // Four rows of label and field pairs, filled row by row in this order: id, expiry, type,
        // usage.
        Panel pLi = new Panel(new GridLayout(4, 2));

        pLi.add(new Label(PsConfig.getMessage(24334)));
        this.m_tLicenseId = new TextField();
        pLi.add(m_tLicenseId);

        pLi.add(new Label(PsConfig.getMessage(24335)));
        m_tLicenseExpire = new TextField();
        pLi.add(m_tLicenseExpire);

        pLi.add(new Label(PsConfig.getMessage(24298)));
        m_tLicenseType = new TextField();
        pLi.add(m_tLicenseType);

        pLi.add(new Label(PsConfig.getMessage(24336)));
        m_tLicenseUsage = new TextField();
        pLi.add(m_tLicenseUsage);

        pLicenseInfo.add(pLi);
        pLicenseInfo.addLine(1);

        pLicencee.add("4", pLicenseInfo);
        pLicense.add(pLicencee);

        // Authors.
        m_pAuthor = new Panel(new BorderLayout());
        m_pAuthor.setEnabled(false);
        pLicense.add(m_pAuthor);
        
        // Scrolling content in the centre, with the button bar built from getDialogButtons, which
        // returns 4, at the bottom.
        this.add(sp, BorderLayout.CENTER);

        // add buttons
        this.add(this.getBottomButtons(this.getDialogButtons()), BorderLayout.SOUTH);

    }

    // cached class object used to detect subclasses in the constructor
    private static Class s_licenseIPClass;

}
