/*
 * Implements the Angle-Side-Angle condition and keeps a count of how many triangles the two given
 * angles allow. On selection it loads random angle, side, angle values into three input fields and
 * binds them to segment AB and angles ABC and CAB in the figure. Each field's focus-loss listener
 * parses the typed value and pushes it to the figure, and the angle listeners first recompute the
 * count from both angles. solveTriangles then reads the three fields and stores the givens in both
 * solved-triangle maps. It also stores angle C and sides BC and AC, found by the Law of Sines, in
 * the first map. itemStateChanged must run first, because it assigns the field references that
 * solveTriangles and the listeners read.
 */
package dalnerio;

import base.MathUtil;
import base.TriangleApplet;
import base.TriangleControlPanel;
import base.Value;

import jaltedor.Angle;
import jaltedor.Segment;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import random.ASARandomizer;

public class ASAObserver extends TriangleConditionObserver implements ItemListener {
   /**
    * Holds 0 or 1; only computeNumPossibleTriangles sets it, and getMaxNumTriangles returns it.
    */
   private int numPossibleTriangles;
   Segment segAB;
   /**
    * These three fields stay null until itemStateChanged assigns them, so the listeners and
    * solveTriangles depend on that setup having run.
    */
   Value abcField;
   Value cabField;
   Value abField;

    /**
     * Row 0 labels the three givens, row 1 the blank computed panel, and row 2 the four-entry
     * second panel used when TriangleApplet.similar is set.
     */
    String[][] initLabs = {
      {"Angle", "Included Side", "Angle"},
      {"Side","Angle","Side"},
      {"Side","Side","Side","Angle"}};  // similar case

    /**
     * Row 0 is used at stage 0, row 1 at later stages, and row 2 at later stages in the similar
     * case; labs2 follows the same row scheme for the second panel.
     */
    String[][] labs1 = {
      {"Angle A", "Side AB", "Angle B"},
      {"Angles A, D", "Sides AB, DE", "Angles B, E"},
      {"Angles A, D","Side AB","Angles B, E"}};  // similar case

    String[][] labs2= {
      {"Side BC", "Angle C", "Side AC"},
      {"Side EF", "Angle F", "Side DF"},
      {"Side DE","Side EF","Side DF","Angle F"}};

   BigDecimal[] vals1;

   public String getType() { return "Angle-Side-Angle (ASA)"; } //get name of triangle condition

   public int getMarkings() { return 25; }

   public String getStartMessage() {return "Try to build a triangle by dragging the vertices or changing the lengths of rays.";}


   /**
    * Four empty strings that blank the computed panels; four entries cover the longest computed
    * label row.
    */
   String[] vals2 = {"","","",""};

   public void newInitialValues () {
      //Update for this type of triangle condition
      vals1 = ASARandomizer.nextValues().getValues();

      control.getApplet();
      // vals1 is shown in field order 0, 1, 2, so it holds angle A, side AB, angle B, which
      // matches the field bindings made in itemStateChanged.
      control.updateInitialSidesAndAngles(initLabs[0],vals1);
      control.updateComputedSidesAndAngles(initLabs[1],vals2);
      control.updateComputedSidesAndAngles2((TriangleApplet.similar) ?  initLabs[2] : initLabs[1], vals2);
   }


   public void setCorrectLabels(int stage) {
      control.getApplet();
      // Stage 0 uses labs1[0], and any higher stage uses labs1[2] when similar is set, otherwise
      // labs1[1].
      control.updateInitialSidesAndAngles(( stage>0 ? ((TriangleApplet.similar) ? labs1[2] : labs1[1]) : labs1[0]),(BigDecimal[])null);
      control.updateComputedSidesAndAngles(labs2[0],(String[])null);
      // The second panel keeps its initial labels through stage 1 and switches to DEF labels from
      // stage 2 on, again choosing the similar row when that flag is set.
      control.updateComputedSidesAndAngles2(
        (stage>1 ? ((TriangleApplet.similar) ? labs2[2] : labs2[1]) : ((TriangleApplet.similar) ?  initLabs[2] : initLabs[1])),(String[])null);
   }


   public void itemStateChanged(ItemEvent e) {
      //Instantiate/modify all the stuff for this triangle type
      figure.setTriangleType(getType()); //set triangle type for later displays
      newInitialValues();
      // Fields are indexed as 0 angle A, 1 side AB, 2 angle B, and the Enter handlers below move
      // focus around the cycle 1 to 2 to 0 to 1.
      abField = control.getInitialChoices()[1];
      segAB= new Segment("AB", abField);

      abField.getTextField(control).addKeyListener(new KeyListener() {
          public void keyTyped(KeyEvent evt) {}
          public void keyPressed(KeyEvent evt) {}
          public void keyReleased(KeyEvent evt) {
             if ( evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_UNDEFINED ){
                control.getInitialChoices()[2].getTextField(control).grabFocus();
             }
           }
         });
      abField.getTextField(control).addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent evt) {}
         public void focusLost(FocusEvent evt) {
            abField.updateVal();
            BigDecimal newSegABLength =  abField.getVal();
            figure.segmentValueChanged(newSegABLength,segAB);
         }
      });

      // Segment AB takes constraint slot 0, angle ABC takes slot 1, and angle CAB takes slot 0
      // again at its own call further down.
      figure.modifyConstraints(0, segAB, true);    //for side AB

      abcField = control.getInitialChoices()[2];
      final  Angle  angleABC =  new Angle("ABC", abcField);
      angleABC.setColor(figure.angleColors[0]);
     abcField.getTextField(control).addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent evt) {}
         public void focusLost(FocusEvent evt) {
            abcField.updateVal();  //get the new value that was typed in;
            BigDecimal newVal =  abcField.getVal();
            // The count is refreshed before the figure update, using the newly typed angle B
            // together with the current angle A.
            computeNumPossibleTriangles(newVal.doubleValue(), cabField.getVal().doubleValue());
            figure.angleValueChanged( newVal, angleABC);
          }
         });

      abcField.getTextField(control).addKeyListener(new KeyListener() {
       public void keyTyped(KeyEvent evt) {}
       public void keyPressed(KeyEvent evt) {}
       public void keyReleased(KeyEvent evt) {
          if ( evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_UNDEFINED ){
             control.getInitialChoices()[0].getTextField(control).grabFocus();
           }
         }
       });

      figure.modifyConstraints(1, angleABC, true);

      cabField = control.getInitialChoices()[0];
      final  Angle  angleCAB =  new Angle ("CAB", cabField);

         // add listeners to field and update text
      angleCAB.setColor(figure.angleColors[1]);
      cabField.getTextField(control).addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent evt) {}
         public void focusLost(FocusEvent evt) {
            cabField.updateVal();  //get the new value that was typed in;
            BigDecimal newVal =  cabField.getVal();
            // Mirrors angle B's listener, with the new value standing as angle A and angle B read
            // from its field.
            computeNumPossibleTriangles(abcField.getVal().doubleValue(), newVal.doubleValue());
            figure.angleValueChanged(newVal, angleCAB);
          }
         });

     cabField.getTextField(control).addKeyListener(new KeyListener() {
       public void keyTyped(KeyEvent evt) {}
       public void keyPressed(KeyEvent evt) {}
       public void keyReleased(KeyEvent evt) {
          if ( evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_UNDEFINED ){
             control.getInitialChoices()[1].getTextField(control).grabFocus();
           }
         }
       });
     figure.modifyConstraints(0, angleCAB, true);

      control.getStatusLabel().setText("Try to build a triangle by dragging the vertices or changing the lengths of rays.");

      // Sets the initial count from the field text: 70 and 60 sum to 130, which is below 180, so
      // the count is 1; text that is not a number makes parseDouble throw NumberFormatException.
      computeNumPossibleTriangles(
              Double.parseDouble(this.abcField.getText()),
              Double.parseDouble(this.cabField.getText()));


      // Static counter on TriangleControlPanel; each observer shown here bumps it once per setup.
      TriangleControlPanel.counter++;


      figure.repaint();
      applet.repaint();
   }

   //No triangle when the two angles add up to 180 degrees or more
   protected void computeNumPossibleTriangles(double angle1, double angle2) {
      // A sum of exactly 180 counts as no triangle, so 90 + 90 gives 0 while 89.9 + 90 gives 1.
      boolean angleIsBig = (angle1 + angle2) >= 180.0;
      if( angleIsBig ) {
         this.numPossibleTriangles = 0;
      } else {
         this.numPossibleTriangles = 1;
      }
   }

   public int getMaxNumTriangles() {
      return numPossibleTriangles;
   }

   /**
    * Relies on itemStateChanged having set the fields and on solvedTriangles holding at least two
    * maps; index 1 receives only angle A, angle B and side AB.
    */
   public void solveTriangles() {
      //actually solve for the triangle possibilities

      BigDecimal angleADegrees = this.cabField.getVal();
      BigDecimal angleARadians = MathUtil.toRadians(angleADegrees);
      solvedTriangles[0].put(TriangleControlPanel.extractKey("Angle A"),angleADegrees);
      solvedTriangles[1].put(TriangleControlPanel.extractKey("Angle A"),angleADegrees);

      BigDecimal angleBDegrees = this.abcField.getVal();
      BigDecimal angleBRadians = MathUtil.toRadians(angleBDegrees);
      solvedTriangles[0].put(TriangleControlPanel.extractKey("Angle B"),angleBDegrees);
      solvedTriangles[1].put(TriangleControlPanel.extractKey("Angle B"),angleBDegrees);

      BigDecimal sideAB = this.abField.getVal();
      solvedTriangles[0].put(TriangleControlPanel.extractKey("Side AB"),sideAB);
      solvedTriangles[1].put(TriangleControlPanel.extractKey("Side AB"),sideAB);

      // Angle C is computed twice, in radians for the sine calls and in degrees for storage, so
      // neither value has to be converted back.
      BigDecimal angleCRadians = MathUtil.PI.subtract(angleARadians).subtract(angleBRadians);
      BigDecimal angleCDegrees = MathUtil.ONE_EIGHTY.subtract(angleADegrees).subtract(angleBDegrees);
      solvedTriangles[0].put(TriangleControlPanel.extractKey("Angle C"),angleCDegrees);

      // Law of Sines
      BigDecimal sideBC = MathUtil.divide(
    	sideAB.multiply(MathUtil.sin(angleARadians)),
        MathUtil.sin(angleCRadians));
      // BC = AB·sin A / sin C; for example A 30, B 60 and AB 10 give C 90, so BC = 10·0.5/1 = 5.
      solvedTriangles[0].put(TriangleControlPanel.extractKey("Side BC"),sideBC);

      // law of sines
      BigDecimal sideAC = MathUtil.divide(
    	sideAB.multiply(MathUtil.sin(angleBRadians)),
        MathUtil.sin(angleCRadians));
      // AC = AB·sin B / sin C, so the same example gives 10·0.866/1 ≈ 8.66; only
      // solvedTriangles[0] receives the computed angle C and both sides.
      solvedTriangles[0].put(TriangleControlPanel.extractKey("Side AC"),sideAC);


   }



} //end ASAObserver
