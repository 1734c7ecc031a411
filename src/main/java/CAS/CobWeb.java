/*
 * Iterates a function from an initial value, taken from the text field or from dragging a marker,
 * and shows the orbit as a cobweb against the diagonal y=x or as values against iteration number,
 * next to a table of the same points. Text field events and mouse drags call recompute, which
 * fills the shared arrays p, count and fp and sets the plot ranges. paint and WebTableModel then
 * read those arrays, and runCount decides how much of the orbit is revealed or highlighted. The
 * time toggle in go switches between the two views and adds or removes the diagonal from funs.
 */
package CAS;

import Utilities.GifEncoder;
import Utilities.MenuTool;
import Utilities.Transparent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import parser.CompiledFunction;
import parser.GeneralParameter;

public class CobWeb extends Graph implements ActionListener,FocusListener,
  MouseListener,MouseMotionListener
{ // --------------------------------------
  // class data

  protected JTextField start;
  protected WebTableModel wtm;
  protected JScrollPane jtsp;

  /**
   * The identity function y=x, plotted as the cobweb diagonal. It stays in funs but is skipped by
   * the iteration, so its count stays 0.
   */
  DefinedFunction xy;

  /**
   * Points of every function in funs, one after another in funs order; function j owns count[j]
   * consecutive entries.
   */
  Point2D[] p;
  protected Double[][] fp; // Fixed points for each function
  int count[];

  /**
   * True while the initial-value marker is being dragged; initX and initY hold the marker's pixel
   * position inside sp, set in paint.
   */
  boolean moving=false;
  double init;
  int initX,initY;

  public static final Color grid=new Color(224,224,224);

  public JPanel initPanel;

  public int form;
  public static final int NOW_NEXT=0,
                          SEQUENCE=1,
                          FUNCTION=2;
  public boolean time;
  public double runCount;
  protected int maxCount;
  public static final int MIN_RUN=40;
  public static final int MAX_RUN=999;

  // ---------------------------------------
  // Constructor

  public String xVar="x",yVar="y",tVar="Time";

  public CobWeb(int course,DefinedFunction function)
  { this(null,course,function); }

  public CobWeb(MenuTool m,int course,DefinedFunction function)
  { this.function=function;
    funs=null;
    CompiledFunction cf=function.cf;
    type=0;

    runCount=MAX_RUN; // Default is a web
    form=FUNCTION;
    time=false;

    try
    { GeneralParameter parameters=function.parent.parameters;
      GeneralParameter.reset();

      // Build y(x):=x
      cf=function.parent.Parser.compileFunction("y(x):=x");
      cf.setDefinition("y=x");
      cf.setType(1);
      xy=new DefinedFunction(function.parent,null,cf);
      xy.graph=this;

      // Now build the Vector of functions
      funs=new Vector<DefinedFunction>();
      funs.add(function);
      funs.add(xy);
    }
    catch(Exception e)
    { e.printStackTrace();
      // On failure funs may hold only function or still be null; later code checks for null.
      xy=null;
    }

    if(m==null)
    { menuTool=new MenuTool(course,CAS_2.primitives);
      menuBar=menuTool.setUpMenu(function.parent.graphPanel,"CobWebMenuBar");
    }
    else
      menuTool=m;

    setGrid();
    tf=null;
    tfv=null;
    p=null;
    count=null;

    setLayout(new BorderLayout());
    setSettings(false);
    setPreferredSize(new Dimension(500,500));
    numberformat.setMaximumFractionDigits(3);
    // Menu items 200 to 206 select 0 to 6 fraction digits; the highest checked item wins.
    for(int i=200;i<207;i++)
      if(menuTool.getState(i)) numberformat.setMaximumFractionDigits(i-200);

    table=new JPanel(new BorderLayout());
    wtm=new WebTableModel();
    JTable jt=new JTable(wtm);
    MyRenderer render=new MyRenderer();
    jt.setDefaultRenderer(jt.getColumnClass(0),render);
    jt.getTableHeader().setDefaultRenderer(render);
    jt.setShowGrid(true);
    jt.setGridColor(grid.darker());
    jt.getColumnModel().getColumn(0).setWidth(64);
    jtsp=new JScrollPane(jt,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jtsp.setPreferredSize(new Dimension(150,150));
    add(jtsp,BorderLayout.EAST);

    initPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
    initPanel.add(new JLabel("Initial Value: "));
    start=new JTextField(4);
    start.setText("0.5");
    init=0.5;
    start.addActionListener(this);
    start.addFocusListener(this);
    initPanel.add(start);
    add(initPanel,BorderLayout.SOUTH);

    doLayout();
  }

  public void updateGraph()
  { super.updateGraph();

    // Removing before adding keeps repeated updateGraph calls from registering this listener twice
    // on sp.
    sp.removeMouseListener(this);
    sp.removeMouseMotionListener(this);
    sp.addMouseListener(this);
    sp.addMouseMotionListener(this);

    if(menuTool.getState(CAS_2.SPLITTABLE)) add(jtsp,BorderLayout.EAST);

    repaint();
  }

  class MyRenderer extends DefaultTableCellRenderer
  { public Component getTableCellRendererComponent
     (JTable table,Object value,boolean isSelected,boolean hasFocus,
      int row,int column)
    { boolean show,high;
      // In time mode a row is one iteration: rows up to floor(runCount) are shown and that row is
      // highlighted.
      if(time)
      { int k=(int)Math.floor(runCount);
        show=row<=k;
        high=row==k;
      }
      else
      { int k=(int)Math.floor(runCount);
        // In cobweb mode each step is two points, so k is halved. For example, k=3 shows rows 0
        // and 1 and highlights the cell with row+column=2.
        if((k&1)==1)
        { show=row<=k/2;
          high=show&&(row+column==(k+1)/2);
        }
        else
        { if(runCount-k<0.1)
          { show=row+column<=k/2;
            high=row+column==k/2;
          }
          else
          { show=row+column<=k/2;
            high=show&&(row==k/2);
          }
        }
      }

      Component c=super.getTableCellRendererComponent
       (table,show ? value : null,isSelected,hasFocus,row,column);
      c.setForeground
       ((column&1)==0 ? getVarColor(0) : getVarColor(column));
      // Row -1 is the header. Cyan is used only while the run is short of maxCount-1, so a full
      // run has no highlight.
      if(row==-1) c.setBackground(grid);
      else if(high&&runCount<maxCount-1) c.setBackground(Color.cyan);
      else c.setBackground(Color.white);
      return c;
    }
  }

  // ---------------------------------------
  // Event handling

  public void focusLost(FocusEvent e)
  { if(e.getSource()==start) recompute(false);
    else super.focusLost(e);
  }

  public void focusGained(FocusEvent e)
  {
  }

  public void actionPerformed(ActionEvent e)
  { Object target=e.getSource();
    if(target==start) recompute(false);
    else super.actionPerformed(e);
  }

  private Double[] getFixedPoints(DefinedFunction f)
  { if(f==null) return null;
    if(f.cf==null) return null;

    if(f==xy) return null;

    return f.parent.computer.casEngines.fixedPoints(f.cf,"x");
  }

  // ---------------------------------------
  // Methods

  public void recompute(boolean drag)
  { if(form==SEQUENCE)
    { GeneralParameter parameters=function.parent.parameters;
      // In sequence form the typed value goes into the "initial" parameter, and the inherited
      // recompute does all the work.
      try
      { GeneralParameter.setParameterValue
         ("initial",new Double(Double.parseDouble(start.getText())));
      }
      catch(NumberFormatException nfe)
      { // Keep the previous initial value
      }
    }

    super.recompute(drag);

    if(form==SEQUENCE) return;

    Point2D.Double pt;
    Vector<Point2D> pts=new Vector<Point2D>();
    Vector<Integer> f=new Vector<Integer>();

    DefinedFunction f1;
    int j,m=(funs==null)? 1 : funs.size();
    count=new int[m];
    maxCount=10;
    Double parms[]=new Double[1];
    try
    { init=(form==SEQUENCE) ? 1.0 : Double.parseDouble(start.getText());
    }
    catch(NumberFormatException nfe)
    { // Keep the previous initial value
    }
    double epsilon,diff,x;
    // The convergence tolerance is capped by a hundredth of the x window. For a window of -10 to
    // 10 that is 0.2, so 1.0e-4 is used.
    epsilon=Math.min(1.0e-4,(tfv[maximumX]-tfv[minimumX])/100.0);
    int farAway;
    boolean more;
    for(j=0;j<m;j++)
    { if(m>1) f1=(DefinedFunction)funs.elementAt(j);
      else f1=function;
      // farAway counts consecutive iterates outside the x window; diff starts above epsilon so the
      // first step never looks settled.
      x=init; diff=epsilon+1; farAway=0; count[j]=0;
      if(f1!=xy)
      { if(time)
        { pts.add(new Point2D.Double(0.0,x));
          count[j]++;
        }
        more=true;
        while(more)
        { if(!time)
          { pts.add(new Point2D.Double(x,(count[j]==0) ? 0.0 : x));
            count[j]++;
          }
          pt=f1.compute2D(x);
          // In time mode the x coordinate becomes the point's index, so the plot shows value
          // against iteration.
          if(time) pt.setLocation(count[j],pt.getY());
          pts.add(pt);
          count[j]++;
          diff=Math.abs(pt.y-x);
          if((x<tfv[minimumX])||(x>tfv[maximumX])) farAway++;
          else farAway=0;

          if(form==SEQUENCE) x+=1;
          else x=pt.y;

          // Keep going while not settled, or until at least 80 points
          if((!(diff<epsilon)&&(farAway<10)&&(!drag||time))||(count[j]<80))
          { if(count[j]>=f1.count) more=false;
          }
          else more=false;
        }
      }
      // maxCount is at least 10 and sets the time-axis length and the highlight limit.
      maxCount=Math.max(count[j],maxCount);
    }

    if(menuTool.getState(CAS_2.FIXEDPTS))
    { fp=new Double[m][];
      for(int i=0;i<m;i++)
      { if(m>1) f1=(DefinedFunction)funs.elementAt(i);
        else f1=function;
        fp[i]=getFixedPoints(f1);
        if((fp[i]!=null)&&(f1.parent instanceof CobWebFrame))
         ((CobWebFrame)f1.parent).showFixed();
      }
    }
    else fp=(Double[][])null;

    // With one point or none, p, the plot ranges and the table keep their previous contents.
    if(pts.size()<=1) return;

    // Each point's index in funs, filled in the same order that p stores points.
    int[] indicator=new int[pts.size()];
    int i,k=0;
    for(i=0;i<m;i++)
    { for(j=0;j<count[i];j++)
        indicator[k++]=i;
    }

    p=new Point2D[pts.size()];
    for(i=0;i<p.length;i++) p[i]=pts.elementAt(i);

    if(time)
     sp.setData(p,tVar,yVar,"Value vs. "+tVar);
    // The time plot spans 0 to maxCount; y is fitted automatically only if AutoFit is selected.
    // Without AutoFit the cobweb uses the current window on both axes.
    if(time||AutoFit.isSelected())
    { if(time)
      { sp.findViewport=AutoFit.isSelected();
        sp.range[0][0]=0;
        sp.range[0][1]=maxCount;
        if(!sp.findViewport)
        { sp.range[1][0]=tfv[minimumY];
          sp.range[1][1]=tfv[maximumY];
        }
        sp.drawConnected=false;
        sp.drawPoints=true;
      }
    }
    else
    { sp.range[0][0]=tfv[minimumX];
      sp.range[0][1]=tfv[maximumX];
      sp.range[1][0]=tfv[minimumY];
      sp.range[1][1]=tfv[maximumY];
      sp.findViewport=false;
    }
    sp.repaint();

    if(menuTool.getState(CAS_2.SPLITTABLE))
    { wtm.fireTableStructureChanged();             
      jtsp.getVerticalScrollBar().setValue(0);
    }
    repaint();
  }

  public String getName()
  { return "Function Iteration"; }

  public String getAbout()
  { return function.cf.getDefinition(); }

  // ---------------------------------------
  // Mouse handling and drawing

  public void mouseClicked(MouseEvent e)
  { super.mouseClicked(e);
  }

  public void mouseEntered(MouseEvent e)
  { super.mouseEntered(e);
    repaint();
  }

  public void mouseExited(MouseEvent e)
  { super.mouseExited(e);
    repaint();
  }

  public void mouseMoved(MouseEvent e)
  { if(Math.abs(e.getX()-initX)+Math.abs(e.getY()-initY)>=8)
     super.mouseMoved(e);
    repaint();
  }

  public void mousePressed(MouseEvent e)
  { if(Math.abs(e.getX()-initX)+Math.abs(e.getY()-initY)<8)
    { moving=true;
      repaint();
    }
    else
     super.mousePressed(e);
  }

  public void mouseDragged(MouseEvent e)
  { if(moving)
    { Point2D p=sp.getCoord(e.getX(),e.getY());
      // The marker moves along the y axis in time mode and along the x axis otherwise, so only
      // that coordinate is used.
      start.setText(numberformat.format
       (time ? p.getY() : p.getX()));
      // Passing true shortens the cobweb iteration to 80 points while dragging; the release then
      // recomputes in full.
      recompute(true);
    }
    else super.mouseDragged(e);
  }

  public void mouseReleased(MouseEvent e)
  { if(moving) { moving=false; recompute(false); }
    else super.mouseReleased(e);
  }

  public void paint(Graphics g)
  { super.paint(g);

    Point2D loc=sp.getLocation();
    if(time) { initX=(int)sp.scale(0.0,0); initY=(int)sp.scale(init,1); }
    else { initX=(int)sp.scale(init,0); initY=(int)sp.scale(0.0,1); }
    int ix=(int)loc.getX()+initX-4,iy=(int)loc.getY()+initY-4;

    g.setColor(Color.red);
    // A filled marker shows a drag in progress or a run that has not started.
    if(moving||runCount==0) g.fillOval(ix,iy,8,8);
    else g.drawOval(ix,iy,8,8);

    if(!time)
    {
    boolean web=menuTool.getState(CAS_2.WEB),
            arrows=menuTool.getState(139);
    Color wc=Transparent.On(sp.getColor(count.length)),
          gc;
    int i,j,k=0;
    int x1 = 0,x2 = 0,y1 = 0,y2 = 0,mx, my;
    for(i=0;i<count.length;i++)
    { if(count[i]>0)
      { gc=Transparent.On(sp.getColor(i));
        g.setColor(gc);
        double ox = loc.getX(),oy = loc.getY();
        // rc and Rc are floor and ceil of runCount; a fractional runCount animates the segment
        // that is partly drawn.
        int rc=(int)Math.floor(runCount),Rc=(int)Math.ceil(runCount);

        // k keeps its value across functions, tracking the start of each function's block in p.
        for(j=0;j<count[i];j++)
        { if(j>Rc) break;
          x2=(int)(ox+sp.scale(p[k].getX(),
           0));
          y2=(int)(oy+sp.scale(p[k].getY(),1));
          // A segment past rc is drawn only the fraction runCount-rc of its length. With
          // runCount=3.25, segment 4 stops a quarter of the way.
          if((j>rc)&&(runCount!=Rc)&&web)
          { x2=(int)(x1+(x2-x1)*(runCount-rc));
            y2=(int)(y1+(y2-y1)*(runCount-rc));
          }
          k++;
          if((j>0)&&web)
          { g.setColor(wc);
            g.drawLine(x1,y1,x2,y2);
            if(arrows)
            { mx=(x1+x2*3)/4;
              my=(y1+y2*3)/4;
              if(mx==x2)
              { g.drawLine(mx-3,my+((y1<y2) ? -6 : 6),mx,my);
                g.drawLine(mx+3,my+((y1<y2) ? -6 : 6),mx,my);
              }
              else
              { g.drawLine(mx+((x1<x2) ? -6 : 6),my-3,mx,my);
                g.drawLine(mx+((x1<x2) ? -6 : 6),my+3,mx,my);
              }
            }
          }
          // Odd indices are curve points (x,f(x)): revealed ones get small squares, and the
          // leading point gets a red dot.
          if((j&1)==1&&j<=rc)
          { g.setColor(gc);
            g.fillRect(x2-2,y2-2,5,5);
          }
          else if((j>rc)||(j==rc&&rc==Rc))
          { g.setColor(Color.red);
            g.fillOval(x2-3,y2-3,6,6);
          }
          x1=x2;
          y1=y2;
        }
      }
    }
    }
    else
    { int k=0;
      g.setColor(Color.cyan);
      int j;
      for(int i=0;i<count.length;i++)
      { if(count[i]>0)
        { j=Math.min(count[i]-1,(int)Math.floor(runCount));
          if(j>=0&&j<count[i]-1)
          { ix=(int)(loc.getX()+sp.scale(p[j].getX(),0));
            iy=(int)(loc.getY()+sp.scale(p[j].getY(),1));
            g.fillOval(ix-4,iy-4,8,8);
          }
          k+=count[i];
        }
      }
    }

    // Draw fixed points
    if(fp!=null)
    { g.setColor(Color.red);
      for (int i=0;i<fp.length;i++)
      { if(fp[i]!=null)
        { for(int j=0;j<fp[i].length;j++)
          { if(fp[i][j]!=null)
            { iy=(int)(loc.getY()+sp.scale(fp[i][j],1));
              // A fixed point is a horizontal line across the time plot, or a dot at (fp,fp) on
              // the cobweb diagonal.
              if(time)
              { ix=(int)(loc.getX()+sp.scale(sp.range[0][0],0));
                g.drawLine(ix,iy,ix+sp.getGraphSize(0),iy);
              }
              else
              { ix=(int)(loc.getX()+sp.scale(fp[i][j],0));
                g.fillOval(ix-3,iy-3,6,6);
              }
            }
          }
        }
      }
    }
  }

  public void go(int act,String name)
  { switch(act)
    { case 12:
        time=menuTool.getState(act);
        // The time plot has no diagonal, so xy leaves funs there and returns for the cobweb.
        if(time&&funs.contains(xy)) funs.remove(xy);
        else if(!time&&!funs.contains(xy)) funs.add(xy);
        break;
      case CAS_2.WEB:
        break; // Just repaint
      case CAS_2.SAVE:
        String contents=GifEncoder.encodeAsString(function.parent,this);
        if(contents!=null)
         CAS_2.fileIO.saveToFile("Plot.gif",contents,2);
        return;
      case CAS_2.SPLITTABLE:
        // Removing first stops the table being added twice when the option is switched on again.
        remove(jtsp);
        if(menuTool.getState(act)) add(jtsp,BorderLayout.EAST);
        validate();
        repaint();
        return;
      default:
        super.go(act,name);
        return;
    }
    repaint();
  }

  public class WebTableModel extends AbstractTableModel
  { private static final String nl="";

    public int getColumnCount()
    { if(funs==null) return 2;
      // Time mode has one time column plus one per function. Cobweb mode has an x and f(x) pair
      // for each function except the diagonal.
      return time ? funs.size()+1 : 2*(funs.size()-1);
    }

    public String getColumnName(int col)
    { if((col&1)==0) return time ? tVar : xVar;

      String s=((DefinedFunction)funs.elementAt(time ? col-1 : col/2)).cf.getDefinition();
      // Keeps the definition text before '='; if a ':' is present the ':' before '=' is dropped
      // too. So "f(x):=x^2" gives "f(x)" and "y=x" gives "y".
      s=s.substring(0,s.indexOf('=')-((s.indexOf(':')>0) ? 1 : 0));
      return s;
    }

    public int getRowCount()
    { if(count==null) return MIN_RUN; // To be nice
      int m=0;
      for(int i=0;i<count.length;i++) m=Math.max(m,count[i]);

      // A runCount inside [0,MAX_RUN) sets a minimum row count. The default MAX_RUN shows every
      // step: halved in cobweb mode, because each step there is two points.
      if((runCount>=0)&&(runCount<MAX_RUN))
       m=Math.max(m,(int)runCount);
      else // Show everything
       m/=(time ? 1 : 2);

      return m;
    }

    public Object getValueAt(int row,int column)
    { if(count==null) return nl; // To be nice
      int c=column/2;

      if(c>count.length) return nl; // Just to be nice
      if(row*(time ? 1 : 2)>=count[c]) return nl;

      // Compute k as an offset
      int k=0;
      if(c>0) for(int i=0;i<c;i++) k+=count[i];
      // The offset skips earlier functions' blocks, then picks the step's curve point. For
      // example, in cobweb mode row 2 of the first function reads p[5], and the x and f(x) columns
      // show its two coordinates.
      k+=row*(time ? 1 : 2)+(time ? 0 : 1);
      if(k>=p.length) return nl;

      if((column&1)==0)
       return numberformat.format(p[k].getX());
      return numberformat.format(p[k].getY());
    }

    public boolean isCellEditable(int row,int column)
    { return false; }
  }

} // End
