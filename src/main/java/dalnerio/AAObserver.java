/*
 * Sets up the Angle-Angle condition by reusing the ASA machinery. When an item is selected, it
 * draws a random ASA triple and shows only its two angles as givens. It then binds the two angle
 * fields to Angle objects in the figure. vals1 is ordered angle, side, angle, and its side still
 * goes into the third input field so segment AB starts with a length. Each angle field pushes its
 * typed value to the figure when it loses focus, and Enter moves focus between the two angle
 * fields. The inherited ASA rule then decides from the two angles whether a triangle is possible.
 */
package dalnerio;

import base.TriangleControlPanel;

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

public class AAObserver extends ASAObserver implements ItemListener {

   /**
    * These arrays hide the ASAObserver fields of the same names, so the methods here use two-angle
    * layouts: row 0 labels the two givens and row 1 the four blank computed values.
    */
   String[][] initLabs = {
      {"Angle","Angle"},
      {"Side","Side","Side","Angle"}};

   String[] labs1 = {"Angle A","Angle B"};
   String[] labs1B = {"Angles A, D", "Angles B, E"};
   String[] labs2= {"Side AB","Side BC","Side AC","Angle C"};
   String[] labs2B={"Side DE","Side EF","Side DF","Angle F"};

   public String getType() {return "Angle-Angle (AA)";} //get name of triangle condition
   public int getMarkings(){return 24;}

   public void newInitialValues () {
     vals1 = ASARandomizer.nextValues().getValues();

      control.getApplet();
      // Picks only the two angles out of the ASA triple and skips vals1[1], the included side; for
      // example (40, 7, 65) shows 40 and 65.
      BigDecimal[] tv = new BigDecimal[2];
      tv[0] =  vals1[0];
      tv[1] =  vals1[2];
      control.updateInitialSidesAndAngles(initLabs[0],tv);
      control.updateComputedSidesAndAngles(initLabs[1],vals2);
      control.updateComputedSidesAndAngles2(initLabs[1],vals2);
   }

   public void setCorrectLabels(int stage) {
      // Stage 0 shows plain vertex names, and any stage above 0 pairs them with the second
      // triangle's vertices; the second computed panel switches to DEF labels only above stage 1.
      control.updateInitialSidesAndAngles(( stage>0 ? labs1B : labs1) ,(BigDecimal[])null);
      control.updateComputedSidesAndAngles(labs2,(String[])null);
      control.updateComputedSidesAndAngles2(( stage>1 ? labs2B : initLabs[1]),(String[])null);
   }


   public void itemStateChanged(ItemEvent e) {

      //Instantiate all the stuff common to all triangle types
      figure.setTriangleType(getType()); //set triangle type for later displays
      newInitialValues();


      // Field 2 gets the random side even though only two givens are labelled, so the segment
      // built next has a starting length.
      abField = control.getInitialChoices()[2];
      abField.setVal(vals1[1]);
      segAB  = new Segment("AB", abField); //allow the draggable/movable stuff



      abcField = control.getInitialChoices()[1];
         final  Angle  angleABC =  new Angle ("ABC", abcField);
         // add listeners to field

      angleABC.setColor(figure.angleColors[0]);
      abcField.getTextField(control).addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent evt) {}
         public void focusLost(FocusEvent evt) {
            abcField.updateVal();  //get the new value that was typed in;

            BigDecimal newVal =  abcField.getVal();
            figure.angleValueChanged( newVal, angleABC);

          }
         });
         abcField.getTextField(control).addKeyListener(new KeyListener() {
          public void keyTyped(KeyEvent evt) {}
          public void keyPressed(KeyEvent evt) {}
          public void keyReleased(KeyEvent evt) {
             // Enter, or a key whose code is undefined, sends focus to angle A's field, whose own
             // listener sends it back here, so focus toggles between the two angle fields.
             if ( evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_UNDEFINED ){
                control.getInitialChoices()[0].getTextField(control).grabFocus();
              }
            }
          });

      // Angle B takes constraint slot 1 and angle A later takes slot 0, the same slots ASAObserver
      // uses.
      figure.modifyConstraints(1, angleABC, true);


          cabField = control.getInitialChoices()[0];

            // add listeners to field and update text
         final  Angle  angleCAB =  new Angle ("CAB", cabField);
         angleCAB.setColor(figure.angleColors[1]);
        cabField.getTextField(control).addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent evt) {}
            public void focusLost(FocusEvent evt) {
               cabField.updateVal();  //get the new value that was typed in;

               BigDecimal newVal =  cabField.getVal();
               figure.angleValueChanged( newVal, angleCAB);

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




       Angle tmpAng = (Angle ) figure.modifyConstraints(0, angleCAB, true);
       control.getStatusLabel().setText("Try to build a triangle by dragging the vertices or changing the lengths of rays.");

       // Uses the inherited rule: 100 and 85 sum to 185, which is at least 180, so the count is 0,
       // while 50 and 60 give 1; text that is not a number makes parseDouble throw
       // NumberFormatException.
       super.computeNumPossibleTriangles(
               Double.parseDouble(this.abcField.getText()),
               Double.parseDouble(this.cabField.getText()));

       TriangleControlPanel.counter++;
       figure.repaint();
       applet.repaint();
   }

   /**
    * A null argument leaves the field unchanged instead of clearing it.
    */
   public void setSideAB (BigDecimal val){if (val !=null ) abField.setVal(val);}
   public BigDecimal getSideAB() {return abField.getVal();}

}  //end class
