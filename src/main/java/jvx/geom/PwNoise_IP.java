package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * PwNoise_IP is the parameter dialog for the workshop PwNoise.
 *
 * @see PwNoise
 */
public class PwNoise_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
  protected PwNoise m_pwNoise;

  private Checkbox m_cNormal;
  private Checkbox m_cTangential;
  private Checkbox m_cKeepBoundary;
  private Checkbox m_cKeepSelected;
  private Checkbox m_cUpdateNormals;
  private Button m_scramble;
  private Panel m_sliderPanel;
  private Panel m_bottomButtons;

  /**
     * Wird aufgerufen, wenn ein Item in einer Liste oder Checkbox
     * selektiert/deselektiert wird.
     * Attributes changed may influence update of dialog.
     * Update for changes is performed automatically.
     * @param event state change event triggering the item state change.
     */
  public void itemStateChanged(ItemEvent event) {
    Object source = event.getSource();

    // handle check boxes.
    if(source == m_cNormal)
    {
      // Each checkbox maps one-to-one to a flag on the workshop; the flag takes the checkbox state
      // as it is after the click.
      m_pwNoise.setEnabledNoiseNormal(m_cNormal.getState());
    } else if(source == m_cTangential)
    {
      m_pwNoise.setEnabledNoiseTangential(m_cTangential.getState());
    } else if(source == m_cKeepBoundary)
    {
      m_pwNoise.setEnabledKeepBoundary(m_cKeepBoundary.getState());
    } else if(source == m_cKeepSelected)
    {
      m_pwNoise.setEnabledKeepSelected(m_cKeepSelected.getState());
    } else if(source == m_cUpdateNormals)
    {
      m_pwNoise.setEnabledUpdateNormals(m_cUpdateNormals.getState());
    }
 else
    {
      return;
    }
    // Every handled checkbox falls through to here, so toggling any option recomputes the noise
    // and redraws; unrelated item events return above without recomputing.
    m_pwNoise.noise();
    m_pwNoise.update(m_pwNoise);
  }

  /**
     * Sets the parent workshop of this dialog.
     * @param pui master workshop.
     */
  public void setParent(PsUpdateIf pui) {
    super.setParent(pui);
    // The cast assumes the parent is always a PwNoise; any other PsUpdateIf fails here with a
    // ClassCastException.
    m_pwNoise = (PwNoise) pui;
    // Cleared before adding, so calling setParent again replaces the eps and frequency sliders
    // instead of stacking a second pair.
    m_sliderPanel.removeAll();
    m_sliderPanel.add(m_pwNoise.m_eps.getInfoPanel());
    m_sliderPanel.add(m_pwNoise.m_frequency.getInfoPanel());
    // Validation is needed because components were added to a panel that may already be showing.
    m_sliderPanel.validate();
  }

  /**
     * The getDialogSize method returns the default size of the workshop dialog.
     * @return Dimension
     */
  public Dimension getDialogSize() {
    return new Dimension(400, 350);
  }

  /**
   * Return information message for users.
   */
  public String getNotice() {
    return PsConfig.getMessage(58031);
  }

  /**
     * The update method synchronizes the dialog with the state of the workshop.
     * Useful to update information dialogs.
     * @param event object that has changed.
     */
  public boolean update(Object event) {
    if(event == m_pwNoise) {
      boolean hasN = m_pwNoise.m_bHasVertexNormals;
      // Enabled state is touched only when it differs from the workshop's vertex-normal flag. The
      // normal, tangential and update-normals options depend on vertex normals; keep-boundary and
      // keep-selected never do.
      if(hasN != m_cNormal.isEnabled())  {
        m_cNormal.setEnabled(hasN);
        m_cTangential.setEnabled(hasN);
        m_cUpdateNormals.setEnabled(hasN);
      }
      // States are set on every update, so the checkboxes always mirror the workshop flags even
      // when enabling did not change.
      PsPanel.setState(m_cNormal,         m_pwNoise.isEnabledNoiseNormal());
      PsPanel.setState(m_cTangential,     m_pwNoise.isEnabledNoiseTangential());
      PsPanel.setState(m_cUpdateNormals,  m_pwNoise.isEnabledUpdateNormals());
      PsPanel.setState(m_cKeepBoundary,   m_pwNoise.isEnabledKeepBoundary());
      PsPanel.setState(m_cKeepSelected,   m_pwNoise.isEnabledKeepSelected());
      return true;
    }
    // Events from other objects go to the base dialog, which decides the return value.
    return super.update(event);
  }

  /**
     * Wird aufgerufen, wenn die Maus auf einen Button oder ein MenuItem
     * geklickt wird.
     * Fuehrt die jeweilige Aktion im Workshop aus.
     * @param e action event triggering the action.
     */
  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == m_scramble) {
      // Scramble first draws new random noise, then applies it; calling noise alone would reapply
      // the previous random values.
      m_pwNoise.newNoise();
      m_pwNoise.noise();
      m_pwNoise.update(m_pwNoise);
    }
 else {
      super.actionPerformed(e);
    }
  }

  /**
     * The loadClass method loads the class with given name.
     * Throws NoClassDefFoundError if class cannot be located.
     * @param name   name of class to load.
     */
  private static Class loadClass(String name)
  {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // A missing class is turned into an unchecked error so the constructor need not declare a
      // checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Cached class object of this class.
  private static Class classPwNoiseIP;

  /**
     * The constructor creates the parameter dialog
     * for the workshop PwNoise.
     */
  public PwNoise_IP() {
    // Set title of Dialog.
    setTitle(PsConfig.getMessage(54128));

    // Build the dialog only if this is not an instantiation of a PwNoise_IP subclass.
    if(getClass() == (classPwNoiseIP != null ? classPwNoiseIP : (classPwNoiseIP = loadClass("jvx.geom.PwNoise_IP")))) {
      // Build the dialog components.
      init();
    }

  }

  /**
   * Builds the checkbox grid, an empty slider panel filled later by setParent, and the scramble
   * button. m_sliderPanel must exist before setParent runs, or setParent throws a
   * NullPointerException.
   */
  public void init() {

    //---- Check boxes
    // add components to panel.
    Container c = new Panel(new GridLayout(3, 2));
    // Initial states here, normal on and tangential off, are overwritten by update once the
    // workshop is attached.
    m_cNormal = new Checkbox(PsConfig.getMessage(54129), true);
    m_cNormal.addItemListener(this);
    c.add(m_cNormal);
    m_cTangential = new Checkbox(PsConfig.getMessage(54130), false);
    m_cTangential.addItemListener(this);
    c.add(m_cTangential);

    m_cKeepBoundary = new Checkbox(PsConfig.getMessage(54131), false);
    m_cKeepBoundary.addItemListener(this);
    c.add(m_cKeepBoundary);
    m_cKeepSelected = new Checkbox(PsConfig.getMessage(54132), false);
    m_cKeepSelected.addItemListener(this);
    c.add(m_cKeepSelected);
    m_cUpdateNormals = new Checkbox(PsConfig.getMessage(54270), true);
    m_cUpdateNormals.addItemListener(this);
    c.add(m_cUpdateNormals);

    add(c);

    //---- Sliders
    m_sliderPanel = new Panel(new GridLayout(2, 1));
    add(m_sliderPanel);

    //---- Scramble button
    m_bottomButtons = new Panel();
    m_bottomButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
    m_scramble = new Button(PsConfig.getMessage(54134));
    m_scramble.addActionListener(this);
    m_bottomButtons.add(m_scramble);
    add(m_bottomButtons);
  }
}
