/*
 * Sets up the Angle-Opposite-Side condition on top of SSAObserver. Random SSA values supply angle
 * A and the side BC opposite it as the givens, while side AB sits in a third field with a random
 * length. Angle CAB and segment BC are bound to the figure. Focus loss in either given field
 * pushes the typed value to the figure and then calls computeTriangleValues. Enter toggles focus
 * between angle field 0 and side field 1. AaSObserver extends this class and keeps the same vals1
 * order.
 */
package dalnerio;

import base.TriangleControlPanel;

import jaltedor.Angle;
import jaltedor.Segment;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import random.SSARandomizer;

public class AoSObserver extends SSAObserver implements ItemListener {

   /**
    * Row 0 labels the two givens, row 1 the four-entry computed panel, and row 2 the five labels
    * the second panel shows up to stage 1.
    */
   String[][] initLabs = {
      {"Angle","Side"},
			{"Side","Side","Angle","Angle"},
			{"Side","Side","Side","Angle","Angle"}};

   /**
    * Given labels for stage 0 and for later stages; the given side is BC, which lies opposite
    * angle A.
    */
   String[] labs1 = {"Angle A", "Side BC"};
   String[] labs1B = {"Angles A, D", "Side BC"};

   String[] labs2  = {"Side AB","Side AC","Angle B","Angle C"};
   String[] labs2B = {"Side DE","Side EF","Side DF","Angle E","Angle F"};

   public String getType() {return "Angle-Opp. Side (AoS)";} //get name of triangle condition
   public int getMarkings(){return 12;}



   public void newInitialValues () {
     vals1 = SSARandomizer.nextValues().getValues();
      control.getApplet();
      // vals1 holds AB, BC and angle A at indices 0, 1 and 2, so the givens shown are angle A
      // followed by side BC.
      BigDecimal[] tv = new BigDecimal[2];
      tv[0] =  vals1[2];
      tv[1] =  vals1[1];

      control.updateInitialSidesAndAngles(initLabs[0],tv);
      control.updateComputedSidesAndAngles(initLabs[1],vals2);
      control.updateComputedSidesAndAngles2(initLabs[1],vals2);

   }


   public void setCorrectLabels(int stage) {
         control.updateInitialSidesAndAngles(( stage>0 ? labs1B : labs1) ,(BigDecimal[])null);
         control.updateComputedSidesAndAngles(labs2,(String[])null);
         // The second panel keeps its five initial labels through stage 1 and switches to DEF
         // labels from stage 2 on.
         control.updateComputedSidesAndAngles2(( stage>1 ? labs2B : initLabs[2]),(String[])null);
   }


   public void itemStateChanged(ItemEvent e) {
      //Instantiate all the stuff for this triangle type
      isPerpCase = false;
    figure.setTriangleType(getType()); //set triangle type for later displays
      newInitialValues();



      // Field 2 takes AB's random length so the draggable segment starts sized, although AB is not
      // one of the givens here.
      abField = control.getInitialChoices()[2];
      abField.setVal(vals1[0]); //AoS
      segAB  = new Segment("AB", abField);  //allow for the draggable AB on screen

        cabField = control.getInitialChoices()[0];
        angleCAB =  new Angle ("CAB", cabField);
        angleCAB.setColor(figure.angleColors[0]);

      // add listeners to field and update text  AoS
        cabField.getTextField(control).addKeyListener(new KeyListener() {
        public void keyTyped(KeyEvent evt) {}
        public void keyPressed(KeyEvent evt) {}
        public void keyReleased(KeyEvent evt) {
           if ( evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_UNDEFINED ){
              control.getInitialChoices()[1].getTextField(control).grabFocus();
           }
          }
        });

      cabField.getTextField(control).addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent evt) {}
         public void focusLost(FocusEvent evt) {
            cabField.updateVal();  //get the new value that was typed in;
            BigDecimal newVal =  cabField.getVal();
            figure.angleValueChanged(newVal, angleCAB);
            computeTriangleValues();
          }
         });




         Angle tmpAngle = (Angle)figure.modifyConstraints(0, angleCAB, true);

        // Field 1 is the given opposite side BC; its segment is colored dark red and takes
        // constraint slot 1, while angle CAB takes slot 0.
        bcField = control.getInitialChoices()[1];

        // add listeners to field and update text

            segBC = new Segment("BC", bcField);
            segBC.setColor(Color.red.darker());
            bcField.getTextField(control).addKeyListener(new KeyListener() {
              public void keyTyped(KeyEvent evt) {}
              public void keyPressed(KeyEvent evt) {}
              public void keyReleased(KeyEvent evt) {
                 if ( evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_UNDEFINED ){
                    control.getInitialChoices()[0].getTextField(control).grabFocus();
                 }
               }
             });
            bcField.getTextField(control).addFocusListener(new FocusListener() {
               public void focusGained(FocusEvent evt) {}
               public void focusLost(FocusEvent evt) {
                  bcField.updateVal();

                  BigDecimal newSegBCLength =  bcField.getVal();  //AoS
                  // As in the angle listener, the figure is updated before computeTriangleValues
                  // runs.
                  figure.segmentValueChanged(newSegBCLength,segBC);
                  computeTriangleValues();
               }
            });


           Segment tmpSeg = (Segment) figure.modifyConstraints(1,segBC,true);

         // Runs once at setup, in addition to after each edit of either given field.
         computeTriangleValues(); //AoS


      control.getStatusLabel().setText(getStartMessage());
      TriangleControlPanel.counter++;

      figure.repaint();
      applet.repaint();
   }


} //end class
