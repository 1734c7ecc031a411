/*
 * Interactive Swing panel for building a kite-and-dart tiling with the mouse. A press on empty
 * space creates an unplaced current tile, a drag moves it, and on release Fits tries to snap it
 * edge to edge onto a placed tile, checking it with Overlap and Side before adding it to the
 * pieces list. Tiles are kept in model units and drawn at size percent, so conversions multiply or
 * divide by size and 100. Placed tiles are painted into an off-screen image by ChangeBk; paint
 * copies that image and then draws the current or selected tile on top. The fit flag, curTile,
 * index and num are shared by all the mouse handlers and button methods and must change together.
 */
package Lansanor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Listens to its own mouse events, registered in the constructor, so all interaction state lives
 * in the fields below.
 */
public class LansanorCanvas extends JPanel implements java.lang.Cloneable, MouseListener,MouseMotionListener
{
    /**
     * Placed tiles in placement order; later indices are newer, which undo and the newest-first
     * searches rely on.
     */
    Vector pieces;

    int size       =   50;               // current size of resizable in %
    boolean fit    = true;   // flag: no unplaced current tile
    /**
     * The unplaced tile being positioned, or null after placing or discarding; during a drag it is
     * the lifted tile, already removed from pieces.
     */
    Tile curTile;
    /**
     * Kind of the tile created by the next press on empty space, derived from dartTile each time.
     */
    boolean kiteTile;
    /**
     * pick is set when a press starts moving the current tile; drag is set while a moved outline
     * is held in tempply, until the release applies the move.
     */
    boolean pick, drag;
    /**
     * x0 and y0 are the press position in pixels, used as the drag origin; crnr1 and crnr2 are the
     * current tile's corner indices matched by the last successful Align, later checked by Overlap
     * and Side.
     */
    int x0, y0, crnr1, crnr2;
    /**
     * Toggles for the arc and dot markings drawn by ChangeBk and paint.
     */
    boolean arc = false, dots = true;
    /**
     * Screen-pixel corners of the dragged outline, rebuilt on every drag event.
     */
    int tempx[] = new int[4];
    int tempy[] = new int[4];
    Polygon tempply;
    /**
     * num counts placed tiles and is changed together with each add to or removal from pieces; i
     * is a loop counter shared by the loops of several methods.
     */
    int num, i;
    /**
     * When clrset is true, a press on a placed tile recolours it with cl.
     */
    boolean clrset = false;
    Color cl;
    int index; // number of piece being hovered over or dragged
    /**
     * Off-screen buffer holding every placed tile; offDimension records the panel size it was made
     * for, so paint can rebuild it after a resize.
     */
    Dimension offDimension;
    Image offImage;
    Graphics offGraphics;
    /**
     * When true, new tiles are darts; set through setTile.
     */
    boolean dartTile = false;

    /**
     * Values accepted by setTile.
     */
    public final static int KITE = 1;
    public final static int DART = 2;

    private final static Color backColor = new Color(228, 228, 228);

    /**
     * Starts with an empty tiling at 50 percent, arcs hidden, dots shown and kites as new tiles.
     */
    public LansanorCanvas(){
       pieces = new Vector();
       size = 50;
       fit  = true;
       arc  = false;
       dots = true;
       dartTile = false;

       this.addMouseMotionListener(this);
       addMouseListener(this);
    }

    /**
     * Snaps the current tile onto tmp when current corners i1 and i2 each lie within 20 model
     * units in x and y of tmp's corners j1 and j2; otherwise it leaves everything unchanged and
     * returns false.
     */
    public boolean Align(int i1, int i2, int j1, int j2, Tile tmp){
        if (Math.abs(tmp.xp[j1]-curTile.xp[i1])<20 &&
            Math.abs(tmp.xp[j2]-curTile.xp[i2])<20 &&
            Math.abs(tmp.yp[j1]-curTile.yp[i1])<20 &&
            Math.abs(tmp.yp[j2]-curTile.yp[i2])<20){
            // found connection
            int dx = ((tmp.xp[j1]-curTile.xp[i1]+tmp.xp[j2]-curTile.xp[i2])/2);
            int dy = ((tmp.yp[j1]-curTile.yp[i1]+tmp.yp[j2]-curTile.yp[i2])/2);
            curTile.Move(dx,dy);
            // Records the matched corners so Fits can pass them to Overlap and Side.
            crnr1 = i1; crnr2 = i2;
            return true;
        }
        return false;
    }

    /**
     * Hover, enter, exit and click are not used; presses, drags and releases drive all
     * interaction.
     */
    public void mouseExited(MouseEvent e) {
        }
    public void mouseEntered(MouseEvent e) {
        }
    public void mouseMoved(MouseEvent e) {
        }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent evt){
    // Pixel position; it is compared in model units via x*100/size, e.g. at size 50 a press at
    // (100, 60) tests model point (200, 120).
    int x = evt.getX();
    int y = evt.getY();
    Tile tmpTile;

        // First check whether a placed tile lies at (x,y). If so it is recorded
        // as selected. If not, a new piece becomes the current tile.
        if (fit){
                boolean outside = true;
                index = -1;
                // Searches from the oldest tile, so where tiles overlap, the earliest placed one
                // is selected.
                for(i = 0; i<num; i++){
                   tmpTile = (Tile) pieces.elementAt(i);
                   if (tmpTile.poly.inside(x*100/size, y*100/size)){
                      index = i;
                      outside = false;
                      // Stores the press as the drag origin so a following drag can lift this
                      // tile.
                      x0 = x; y0 = y;
                      if (clrset){
                         tmpTile.ChangeColor(cl);
                         // Redraws only this tile onto the background image with its new colour.
                         ChangeBk(index);
                      }
                      repaint();
                      break;
                      }
                  }
                  if (outside){
           // create a new current tile at the pressed point.
                  clrset = false;
                  // Each new tile starts at angle 0 at the pressed model point.
                  kiteTile = !dartTile;
                  curTile = new Tile(x*100/size, y*100/size, 0, kiteTile);
                  fit = false;
                  index = -1;
                  // The first tile has nothing to join, so it is placed at once and the background
                  // rebuilt.
                  if (num == 0){
                     num++;
                     fit = true;
                     pieces.addElement(curTile);
                     ChangeBk(-1);
                     curTile = null;
                     index   = -1;
                     }
                  repaint();
                  }
            }else{
                // With an unplaced current tile, only presses inside it act; other presses are
                // ignored until it is placed or discarded.
                if (curTile.poly.inside(x*100/size, y*100/size)){
                   // A meta press rotates by 36 degrees, or by -36 with Shift also down.
                   if (evt.isMetaDown()){
                     int theta = 36;
                     if (evt.isShiftDown()) theta = -36;
                        curTile.Rotate(theta);
                        repaint();
                   }else if (evt.isShiftDown()){
                            fit = true;
                            curTile = null;
                            repaint();
                        }else{
                            // A plain press starts a move of the current tile from this point.
                            x0 = x; y0 = y;
                            pick = true;
                        }
                }
            }
    }

    /**
     * Acts only while an unplaced tile exists, turning it 36 degrees per call, negative for left.
     */
    public void rotate(boolean right){ // rotate current tile right or left
        if (curTile != null && !fit){
            int theta = 36;
            if (!right) theta = -36;
            curTile.Rotate(theta);
            repaint();
        }
    }

    /**
     * With no unplaced tile, removes the newest placement and rebuilds the background, doing
     * nothing on an empty list; otherwise it only discards the current tile.
     */
    public void undo(){ // remove most recently placed tile or current tile
        if (fit && curTile == null){
            if (pieces.size() > 0){
                pieces.remove(pieces.size()-1);
                num--;
               ChangeBk(-1);
            }
        }else{
            fit = true;
            curTile = null;
        }
        repaint();
    }

    /**
     * Uses the index left by the last press on a placed tile; an out-of-range index removes
     * nothing. With an unplaced tile, that tile is discarded instead.
     */
    public void delete(){ // remove hovered or picked tile
        if (fit && curTile == null){
            if (index >= 0 && index < pieces.size()){
                pieces.remove(index);
                num--;
               index = -1;
               ChangeBk(index);
            }
        }else{
            fit = true;
            curTile = null;
        }
        repaint();
    }

    /**
     * Reports whether another tile covers the area just outside corner cnr, by testing two probe
     * points near the two edges that meet there.
     */
    public boolean Overlap(int cnr){
      boolean yn = false;
      // Neighbour indices wrap around the four corners: corner 0 has neighbours 3 and 1, corner 3
      // has 2 and 0.
      int bnr = cnr-1; if (bnr == -1) bnr = 3;
      int dnr = cnr+1; if (dnr == 4) dnr = 0;
        // atan covers only -90 to 90 degrees, so adding PI when the neighbour lies to the left
        // gives the full direction of the edge from cnr to bnr.
        double ang = Math.atan((double)(curTile.yp[bnr]-curTile.yp[cnr])/(curTile.xp[bnr]-curTile.xp[cnr]));
      if (curTile.xp[bnr] < curTile.xp[cnr]) ang +=Math.PI;
      // Turns the direction 18 degrees (PI/10) off the edge and steps 50 model units along it to
      // get the first probe point.
      ang -= Math.PI/10;
      int x1 = curTile.xp[cnr]+(int)(50*Math.cos(ang)), y1= curTile.yp[cnr]+(int)(50*Math.sin(ang));
      ang = Math.atan((double)(curTile.yp[dnr]-curTile.yp[cnr])/(curTile.xp[dnr]-curTile.xp[cnr]));
      if (curTile.xp[dnr] < curTile.xp[cnr]) ang +=Math.PI;
      // The second probe turns 18 degrees the other way, off the edge toward dnr.
      ang += Math.PI/10;
      int x2 = curTile.xp[cnr]+(int)(50*Math.cos(ang)), y2= curTile.yp[cnr]+(int)(50*Math.sin(ang));
      // A placed tile containing either probe counts as an overlap; the newest tiles are tested
      // first.
      for (i = num-1; i >=0; i--){
          Tile tmp = (Tile) pieces.elementAt(i);
          if (tmp.poly.inside(x1, y1)||tmp.poly.inside(x2, y2)){
             yn = true;
             break;
             }
      }
      return yn;
    }

    public void mouseDragged(MouseEvent e) {
      int x = e.getX(), y = e.getY();
      // On the first drag after selecting a placed tile, lifts it out: it becomes the current
      // tile, is coloured green for a kite or cyan for a dart, and is removed from pieces, with
      // the background redrawn without it. Resetting index makes this run once per drag.
      if (index >=0 && !clrset){
         fit = false;
         curTile = (Tile) pieces.elementAt(index);
         if (curTile.isKite)
            curTile.ChangeColor(Color.green);
         else
           curTile.ChangeColor(Color.cyan);
         pick = true;
         drag = true;
         num--;
         pieces.removeElementAt(index);
         index = -1;
         ChangeBk(index);
          }
         // Model coordinates are not moved here; only a screen outline offset by the pointer's
         // travel from x0, y0 is built for paint, e.g. at size 50 a corner at model x 200 dragged
         // 30 pixels right shows at 100 + 30 = 130.
         if (pick){
            for (i=0; i<4; i++){
                tempx[i] = (curTile.xp[i])*size/100+x-x0;
                tempy[i] = (curTile.yp[i])*size/100+y-y0 ;
            }
            tempply = new Polygon(tempx, tempy, 4);
            drag = true;
            repaint();
         }
    }

    public boolean Fits(){ // decide whether current tile can be joined to a placed tile;
      // the possible edge alignments are tried in sequence until one matches.

        fit = false;
        Tile tmp;
        if (curTile.isKite){
           // Tests placed tiles newest first and stops at the first match; Align takes current
           // corners i1, i2, then placed corners j1, j2.
           for (i = num-1; i >=0; i--){
               tmp = (Tile) pieces.elementAt(i);
               // Tiles whose centres are 200 or more model units apart in x or y are skipped
               // without trying any alignment.
               if (Math.abs(curTile.xc - tmp.xc)<200 &&     // Quick preliminary check
                   Math.abs(curTile.yc - tmp.yc)<200){
                   // Kite against kite and kite against dart each try four corner pairings; dart
                   // against dart, below, tries two.
                   if (tmp.isKite){
                      if (Align(1, 2, 1, 0, tmp)){fit = true; break;}
                      if (Align(1, 0, 1, 2, tmp)){fit = true; break;}
                      if (Align(3, 2, 3, 0, tmp)){fit = true; break;}
                      if (Align(3, 0, 3, 2, tmp)){fit = true; break;}
                   }else{
                      if (Align(2, 1, 0, 1, tmp)){fit = true; break;}
                      if (Align(1, 0, 3, 0, tmp)){fit = true; break;}
                      if (Align(2, 3, 2, 1, tmp)){fit = true; break;}
                      if (Align(3, 0, 3, 2, tmp)){fit = true; break;}
                   }
               }
           }
        }else{
           for (i = num-1; i >=0; i--){
               tmp = (Tile) pieces.elementAt(i);
               if (Math.abs(curTile.xc - tmp.xc)<200 &&     // Quick preliminary check
                   Math.abs(curTile.yc - tmp.yc)<200){
                   if (tmp.isKite){
                      if (Align(0, 1, 2, 1, tmp)){fit = true; break;}
                      if (Align(3, 0, 1, 0, tmp)){fit = true; break;}
                      if (Align(2, 1, 2, 3, tmp)){fit = true; break;}
                      if (Align(3, 2, 3, 0, tmp)){fit = true; break;}
                   }else{
                      if (Align(1, 2, 3, 2, tmp)){fit = true; break;}
                      if (Align(3, 2, 1, 2, tmp)){fit = true; break;}
                   }
               }
           }
        }
        // A snapped position is still rejected if the area outside either matched corner is
        // covered, or if a neighbouring side reaches into a tile without sharing its corner; the
        // snap move made by Align remains on curTile either way.
        if (fit){
           if (Overlap(crnr1) || Overlap(crnr2)) fit=false;
           if (!Side(crnr1, crnr2)) fit=false;
        }
        return fit;
    }

    /**
     * Applies a drag to the current tile in model units, e.g. at size 50 a 30-pixel move becomes
     * 60 units, then tries to place it.
     */
    public void mouseReleased(MouseEvent e) {
    int x = e.getX(), y = e.getY();

        if (drag){
           curTile.Move(100*(x-x0)/size, 100*(y-y0)/size);
           drag = false;
           // Fits is evaluated first; the num == 0 test lets a tile dropped on an empty canvas be
           // placed with nothing to join. On failure the tile stays current with fit false and is
           // shown white.
           if (Fits()||num == 0){
               num++;
               pieces.addElement(curTile);
               // Draws just the new tile onto the background instead of rebuilding everything.
               ChangeBk(num-1);
              index = -1;
              curTile = null;
              fit = true;
           }
        }
        // Ends any pick even when no drag happened, so a press and release without motion changes
        // nothing.
        pick = false;
        repaint();
    }

    /**
     * With idx >= 0, paints only that placed tile over the existing image; with -1, fills the
     * background colour and repaints every placed tile. offGraphics must already exist, which
     * paint ensures on its first call.
     */
    public void ChangeBk(int idx){
      Dimension d = size();
      int xt[] = new int[4];
      int yt[] = new int[4];
      int x1[] = new int[7];
      int y1[] = new int[7];
      int y2[] = new int[7];
      // Arc radii: r2 is the golden-ratio part of size and r1 the rest, e.g. size 50 gives r2 = 30
      // and r1 = 20.
      int r2 = (int) (size*.618034), r1 = size - r2;    // Golden ratio
      if (idx >=0){
         Tile tmpTile;
         int j, tmpang;
         tmpTile = (Tile) pieces.elementAt(idx);
         offGraphics.setColor(tmpTile.color);
         tmpang = tmpTile.ang;
         for (j=0; j<4; j++){
            // Model to screen: scale by size percent.
            xt[j] = (tmpTile.poly.xpoints[j])*size/100;
            yt[j] = (tmpTile.poly.ypoints[j])*size/100;
         }
         offGraphics.fillPolygon(xt, yt, 4);
         offGraphics.setColor(Color.black);
         // The outline is drawn edge by edge; the last line closes corner 3 back to corner 0.
         for (j=0; j<3; j++) offGraphics.drawLine(xt[j], yt[j], xt[j+1], yt[j+1]);
         offGraphics.drawLine(xt[3], yt[3], xt[0], yt[0]);
         if (arc){
            if (tmpTile.isKite){
               offGraphics.setColor(Color.red);
               // Arc start angles subtract the tile's ang so the arcs turn with the tile; kite
               // arcs are centred on corners 3 and 1, dart arcs on corners 2 and 0.
               offGraphics.drawArc(xt[3]-size, yt[3]-size, 2*size, 2*size, 54-tmpang, 72);
               offGraphics.setColor(Color.orange);
               offGraphics.drawArc(xt[1]-r2, yt[1]-r2, 2*r2, 2*r2, 198-tmpang, 144);
            }else{
               offGraphics.setColor(Color.red);
               offGraphics.drawArc(xt[2]-r2, yt[2]-r2, 2*r2, 2*r2, 54-tmpang, 72);
               offGraphics.setColor(Color.orange);
               offGraphics.drawArc(xt[0]-r1, yt[0]-r1, 2*r1, 2*r1, 18-tmpang, -216);
            }
         }
         if (dots){
            if (tmpTile.isKite){
               offGraphics.setColor(Color.black);
               // Each dot is a 4-pixel oval offset by 2 to centre it; kite dots sit at 10 and 90
               // percent along diagonal 1-3 in black and diagonal 0-2 in gray.
               offGraphics.fillOval((xt[1]*90+xt[3]*10)/100-2, (yt[1]*90+yt[3]*10)/100-2, 4, 4);
               offGraphics.fillOval((xt[1]*10+xt[3]*90)/100-2, (yt[1]*10+yt[3]*90)/100-2, 4, 4);
               offGraphics.setColor(Color.gray);
               offGraphics.fillOval((xt[0]*10+xt[2]*90)/100-2, (yt[0]*10+yt[2]*90)/100-2, 4, 4);
               offGraphics.fillOval((xt[2]*10+xt[0]*90)/100-2, (yt[2]*10+yt[0]*90)/100-2, 4, 4);
            }else{
               offGraphics.setColor(Color.black);
               // For darts, tx, ty lies 30 percent of the way from corner 0 toward corner 2, and
               // the black dots sit 30 percent of the way from corners 1 and 3 toward that point.
               int tx = (xt[2]*30+xt[0]*70)/100;
               int ty = (yt[2]*30+yt[0]*70)/100;
               offGraphics.fillOval((xt[1]*70+tx*30)/100-2, (yt[1]*70+ty*30)/100-2, 4,4);
               offGraphics.fillOval((xt[3]*70+tx*30)/100-2, (yt[3]*70+ty*30)/100-2, 4,4);
               offGraphics.setColor(Color.gray);
               offGraphics.fillOval((xt[0]*10+xt[2]*90)/100-2, (yt[0]*10+yt[2]*90)/100-2, 4,4);
               offGraphics.fillOval((xt[2]*10+xt[0]*90)/100-2, (yt[2]*10+yt[0]*90)/100-2, 4,4);
            }
         }
      }else{
         // Full rebuild path, used after removals, toggles, rescaling and clearing.
         int j, tmpang;
         offGraphics.setColor(backColor);
         offGraphics.fillRect(0, 0, d.width, d.height);
         offGraphics.setColor(Color.black);
         // Drawing in list order puts newer tiles over older ones.
         for (i = 0; i < num; i++) {

              Tile tmpTile = (Tile) pieces.elementAt(i);
             offGraphics.setColor(tmpTile.color);
             tmpang = tmpTile.ang;
             for (j=0; j<4; j++){
                xt[j] = ((tmpTile.poly.xpoints[j])*size)/100;
                yt[j] = ((tmpTile.poly.ypoints[j])*size)/100;
             }
            offGraphics.fillPolygon(xt, yt, 4);
             offGraphics.setColor(Color.black);
            for (j=0; j<3; j++) offGraphics.drawLine(xt[j], yt[j], xt[j+1], yt[j+1]);
            offGraphics.drawLine(xt[3], yt[3], xt[0], yt[0]);
            if (arc){
                offGraphics.setColor(Color.black);
                if (tmpTile.isKite){
                   offGraphics.setColor(Color.red);
                   offGraphics.drawArc(xt[3]-size, yt[3]-size, 2*size, 2*size, 54-tmpang, 72);
                   offGraphics.setColor(Color.orange);
                   offGraphics.drawArc(xt[1]-r2, yt[1]-r2, 2*r2, 2*r2, 198-tmpang, 144);
                }else{
                   offGraphics.setColor(Color.red);
                   offGraphics.drawArc(xt[2]-r2, yt[2]-r2, 2*r2, 2*r2, 54-tmpang, 72);
                   offGraphics.setColor(Color.orange);
                   offGraphics.drawArc(xt[0]-r1, yt[0]-r1, 2*r1, 2*r1, 18-tmpang, -216);
                }
            }
            if (dots){
               if (tmpTile.isKite){
                  offGraphics.setColor(Color.black);
                  offGraphics.fillOval((xt[1]*90+xt[3]*10)/100-2, (yt[1]*90+yt[3]*10)/100-2, 4, 4);
                  offGraphics.fillOval((xt[1]*10+xt[3]*90)/100-2, (yt[1]*10+yt[3]*90)/100-2, 4, 4);
                  offGraphics.setColor(Color.gray);
                  offGraphics.fillOval((xt[0]*10+xt[2]*90)/100-2, (yt[0]*10+yt[2]*90)/100-2, 4, 4);
                  offGraphics.fillOval((xt[2]*10+xt[0]*90)/100-2, (yt[2]*10+yt[0]*90)/100-2, 4, 4);
               }else{
                  offGraphics.setColor(Color.black);
                  int tx = (xt[2]*30+xt[0]*70)/100;
                  int ty = (yt[2]*30+yt[0]*70)/100;
                  offGraphics.fillOval((xt[1]*70+tx*30)/100-2, (yt[1]*70+ty*30)/100-2, 4,4);
                  offGraphics.fillOval((xt[3]*70+tx*30)/100-2, (yt[3]*70+ty*30)/100-2, 4,4);
                  offGraphics.setColor(Color.gray);
                  offGraphics.fillOval((xt[0]*10+xt[2]*90)/100-2, (yt[0]*10+yt[2]*90)/100-2, 4,4);
                  offGraphics.fillOval((xt[2]*10+xt[0]*90)/100-2, (yt[2]*10+yt[0]*90)/100-2, 4,4);
               }
            }
         }
      }
      // Schedules a repaint so the updated image reaches the screen.
      repaint();
    }

    /**
     * Skips the default clearing, since paint covers the panel with the off-screen image.
     */
    public void update(Graphics g){paint(g);}

    /**
     * Copies the background image, then draws the highlighted tile into the panel's Graphics only,
     * so moving a tile never disturbs the buffer.
     */
    public void paint(Graphics g) {
    int j;
    Tile tmpTile;
    Dimension d = size();
    int xt[] = new int[4];
    int yt[] = new int[4];
       int r2 = (int) (size*.618034), r1 = size - r2;    // Golden ratio

       // Creates the buffer on the first paint and whenever the panel size changes, then fills it
       // with every placed tile.
       if (offGraphics == null || d.width != offDimension.width || d.height != offDimension.height){
            offDimension = d;
            offImage = createImage(d.width, d.height);
            offGraphics = offImage.getGraphics();
            offGraphics.setColor(backColor);
            offGraphics.fillRect(0, 0, d.width, d.height);
            ChangeBk(-1);
       }
       g.drawImage(offImage, 0, 0, this);

       // The highlighted tile is the unplaced current tile or, if there is none, the selected
       // placed tile.
       tmpTile = curTile;
       if (curTile == null){
          if (index >= 0 && index < pieces.size()) tmpTile = (Tile) pieces.elementAt(index);
       }

    if (tmpTile != null){
          // White marks an unplaced tile; light gray marks a selected placed one.
          if (!fit)
          g.setColor(Color.white);
          else
          g.setColor(Color.lightGray);
          // The drag outline is already in screen pixels, so it is copied unscaled.
          if (drag){
             for (j=0; j<4; j++){
                 xt[j] = tempply.xpoints[j];
                 yt[j] = tempply.ypoints[j];
             }
          }else{
             for (j=0; j<4; j++){
                 xt[j] = ((tmpTile.poly.xpoints[j])*size)/100;
                 yt[j] = ((tmpTile.poly.ypoints[j])*size)/100;
             }
          }
          g.fillPolygon(xt, yt, 4);
          g.setColor(Color.blue);
          g.drawPolygon(xt, yt, 4);
          if (arc){
             if (tmpTile.isKite){
                g.setColor(Color.red);
                g.drawArc(xt[3]-size, yt[3]-size, 2*size, 2*size, 54-tmpTile.ang, 72);
                g.setColor(Color.orange);
                g.drawArc(xt[1]-r2, yt[1]-r2, 2*r2, 2*r2, 198-tmpTile.ang, 144);
             }else{
                g.setColor(Color.red);
                g.drawArc(xt[2]-r2, yt[2]-r2, 2*r2, 2*r2, 54-tmpTile.ang, 72);
                g.setColor(Color.orange);
                g.drawArc(xt[0]-r1, yt[0]-r1, 2*r1, 2*r1, 18-tmpTile.ang, -216);
             }
          }
          if (dots){
          if (tmpTile.isKite){
               g.setColor(Color.black);
               g.fillOval((xt[1]*90+xt[3]*10)/100-2, (yt[1]*90+yt[3]*10)/100-2, 4, 4);
               g.fillOval((xt[1]*10+xt[3]*90)/100-2, (yt[1]*10+yt[3]*90)/100-2, 4, 4);
               g.setColor(Color.gray);
               g.fillOval((xt[0]*10+xt[2]*90)/100-2, (yt[0]*10+yt[2]*90)/100-2, 4, 4);
               g.fillOval((xt[2]*10+xt[0]*90)/100-2, (yt[2]*10+yt[0]*90)/100-2, 4, 4);
             }else{
               g.setColor(Color.black);
               int tx = (xt[2]*30+xt[0]*70)/100;
               int ty = (yt[2]*30+yt[0]*70)/100;
               g.fillOval((xt[1]*70+tx*30)/100-2, (yt[1]*70+ty*30)/100-2, 4,4);
               g.fillOval((xt[3]*70+tx*30)/100-2, (yt[3]*70+ty*30)/100-2, 4,4);
               g.setColor(Color.gray);
               g.fillOval((xt[0]*10+xt[2]*90)/100-2, (yt[0]*10+yt[2]*90)/100-2, 4,4);
               g.fillOval((xt[2]*10+xt[0]*90)/100-2, (yt[2]*10+yt[0]*90)/100-2, 4,4);
              }
    }
      }
    }
    // end of paint

   public boolean Side(int cnr1, int cnr2){
    // check that sides of a new tile cannot extend to any opposite side of a tile
      int a, b, c, d;
      // a, b, c and d are four consecutive corners of the current tile, with b and c the matched
      // pair; the probes lie just beyond the midpoints of the neighbouring sides c-d and a-b.
      int cnr = 0, idx = -1;
      boolean yn = true;
      // Orders the matched corners so c follows b; the pair 0 and 3 wraps, giving b = 3 and c = 0.
      b = Math.min(cnr1, cnr2);
      c = Math.max(cnr1, cnr2);
      if (b == 0 && c == 3){
         b = 3; c = 0;
      }
      d = c+1; if (d == 4) d = 0;
      a = b-1; if (a == -1) a = 3;
      // Midpoint of side c-d pushed a tenth of its distance from corner a further out, e.g. c (0,
      // 0), d (100, 0), a (0, 100) gives (50, 0) + (5, -10) = (55, -10).
      int x1 = (curTile.xp[c]+curTile.xp[d])/2+(int)(.1*((curTile.xp[c]+curTile.xp[d])/2-curTile.xp[a]));
      int y1 = (curTile.yp[c]+curTile.yp[d])/2+(int)(.1*((curTile.yp[c]+curTile.yp[d])/2-curTile.yp[a]));
      int x2 = (curTile.xp[a]+curTile.xp[b])/2+(int)(.1*((curTile.xp[a]+curTile.xp[b])/2-curTile.xp[d]));
      int y2 = (curTile.yp[a]+curTile.yp[b])/2+(int)(.1*((curTile.yp[a]+curTile.yp[b])/2-curTile.yp[d]));
      // The first placed tile, oldest first, that contains either probe is examined; the probe
      // that hit decides whether corner d or corner a must match.
      for (i = 0; i < num; i++) {
          Tile tmp = (Tile) pieces.elementAt(i);
          if (tmp.poly.inside(x1, y1)){idx = i; cnr = d; break;}
          if (tmp.poly.inside(x2, y2)){idx = i; cnr = a; break;}
      }
      // A side reaching into a tile is accepted only if that tile has a corner within 15 model
      // units in x and y of the side's far corner; with no tile hit, the result stays true.
      if (idx >= 0){
        yn = false;
        Tile tmp = (Tile) pieces.elementAt(idx);
        int j = 0;
        do {
          if (Math.abs(tmp.xp[j]-curTile.xp[cnr])<15&&Math.abs(tmp.yp[j]-curTile.yp[cnr])<15){yn=true; break;}
        } while (++j<4);
      }
      return yn;
   }

   /**
    * Affects only tiles created afterwards; any value other than DART selects kites.
    */
   public void setTile(int tile){
   // change shape of new tile to dart or kite
      dartTile = (tile == DART);
   }

   /**
    * Rebuilds the whole background because every placed tile's markings change.
    */
   public void setArcs(boolean a){
   // show arcs on or off
      arc = a;
      ChangeBk(-1);
      repaint();
   }

   /**
    * Same full rebuild as setArcs, for the dot markings.
    */
   public void setDots(boolean d){
  // show dots on or off
     dots = d;
      ChangeBk(-1);
      repaint();

   }

   /**
    * Empties the tiling, drops any unplaced tile and rebuilds the background; the zoom size is
    * kept.
    */
   public void clear(){
  // clear current tiling
      pieces.clear();
      num = 0;
      curTile = null;
      fit = true;
      ChangeBk(-1);
      repaint();
   }

   /**
    * Moves every tile so the canvas centre keeps the same place when size changes to newSize.
    * Example: width 400 gives w=200; from size 50 to 100, dx = -(400 - 200) = -200.
    */
   private void center(int newSize){
      // re-center pieces
      int w = (getSize().width/2);
      int h = (getSize().height/2);
      // The model coordinate under the panel centre is w*100/size now and w*100/newSize
      // afterwards, so shifting by the difference keeps it in place; size is assigned only at the
      // end because this needs the old value.
      int dx = -(int)(w*100.0/size - w*100.0/newSize);
      int dy = -(int)(h*100.0/size - h*100.0/newSize);
      // Now we adjust the pieces by this much to keep them centered in the canvas.
      for (int i=0; i<pieces.size(); i++){
        Tile tile = (Tile)pieces.elementAt(i);
        tile.Move(dx, dy);
      }
      // Placed tiles are all in pieces; an unplaced current tile is not, so it is shifted
      // separately.
      if (!fit && curTile != null)
        curTile.Move(dx, dy);
      size = newSize;
   }

   /**
    * Steps the scale by 2 percent within 10 to 500; at a limit nothing is redrawn.
    */
   public void changeSize(boolean grow){
   // resize canvas
      int sz;
      if (grow)
        sz = Math.min(size + 2, 500);
      else
        sz = Math.max(size - 2, 10);

      if (size != sz){
        center(sz);
        ChangeBk(-1);
        repaint();
      }
   }
   /**
    * Truncates z to whole percent, e.g. 75.9 becomes 75, with no range limit.
    */
   public void setScale(double z){
   // resize canvas
      int sz = (int)z;

      if (size != sz){
        center(sz);
        ChangeBk(-1);
        repaint();
    }
   }

    /**
     * Keeps the given Vector itself, so later edits here change the caller's list.
     */
    public void setPieces(Vector pieces)
    {
        this.pieces = pieces;
    }

    /**
     * Returns the live list, not a copy.
     */
    public Vector getPieces() {
      return pieces;
   }


   /** Creates a copy of this with its own piece list, current tile and work arrays */
   public Object clone() {
      try {
         // super.clone copies fields shallowly; the lines below give the copy its own list,
         // current tile, work arrays and dimension, while offImage and offGraphics remain shared
         // with this canvas.
         LansanorCanvas copy = (LansanorCanvas) super.clone();
         // The new list holds the same Tile objects, so changes to a tile show in both canvases.
         copy.pieces = copyVector(pieces);
         copy.curTile = (this.curTile == null) ? null : (Tile)this.curTile.clone();
         if (this.tempx != null) {
            int[] tempxCopy = new int[this.tempx.length];
            System.arraycopy(this.tempx, 0, tempxCopy, 0, this.tempx.length);
            copy.tempx = tempxCopy;
         }
         if (this.tempy != null) {
            int[] tempyCopy = new int[this.tempy.length];
            System.arraycopy(this.tempy, 0, tempyCopy, 0, this.tempy.length);
            copy.tempy = tempyCopy;
         }
         if (this.tempply != null && this.tempx != null && this.tempy != null) {
            // Rebuilds the drag outline from the current corner arrays; Polygon keeps its own
            // copies of the points.
            copy.tempply = new Polygon(this.tempx, this.tempy, this.tempx.length);
         }
         if (this.offDimension != null)
         {
            copy.offDimension = new Dimension(this.offDimension);
         }
         return copy;
      } catch(java.lang.CloneNotSupportedException e) {
         System.out.println("Unable to copy canvas");
         return this;
      }
   }


   /** Creates a new Vector holding the same component objects.
    * @param v the Vector to copy.
    * @return A Vector containing the objects in v.
    */
   Vector copyVector(Vector v) {
      // A null input gives null; otherwise the copy has the same capacity and the same element
      // references in order.
      if (v == null)
         return null;
      int size = v.size();
      Vector ret = new Vector(size);
      for (int i = 0; i < size; i++)
         ret.add(v.elementAt(i));
      return ret;
   }
 } // LansanorCanvas
