/*
 * Shows one DiscreteGraph in a scroll pane inside an internal window, and keeps the owning
 * SelroLin_2 told which frame is selected so commands act on it.
 */
package SelroLin;

import java.awt.Dimension;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class GraphFrame
    extends JInternalFrame {
  private SelroLin_2 dt;
  private DiscreteGraph graph;

  public GraphFrame(SelroLin_2 dt, String title, DiscreteGraph graph) {
    super(title, true, true, true, true);
    this.dt = dt;
    this.graph = graph;

    // Opening or activating the frame makes it the owner's selected frame. Closing goes through
    // the owner's CLOSE command rather than being handled here.
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosing(InternalFrameEvent e) {
        doClose();
      }

      public void internalFrameOpened(InternalFrameEvent e) {
        setFocus();
      }

      public void internalFrameActivated(InternalFrameEvent e) {
        setFocus();
      }
    });

    getContentPane().add(new JScrollPane(graph));
    setPreferredSize(graph.getPreferredSize());
    
    setVisible(true);
  }

  public void doClose() {
    dt.setSelectedFrame(this);
    dt.go(DT.CLOSE, null);
  }

  public void setFocus() {
    dt.setSelectedFrame(this);
    moveToFront();
  }

  public DiscreteGraph getGraph() {
    return graph;
  }

  public void setPreferredSize(Dimension d) {
    graph.setPreferredSize(d);
    // The frame adds 60 pixels each way around the graph's size, so a 400x300 graph gives a
    // 460x360 frame.
    setSize((int)d.getWidth() + 60, (int)d.getHeight() + 60);
  }

  public String toString() {
    return getTitle();
  }


}
