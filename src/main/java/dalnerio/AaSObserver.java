/*
 * Sets up the Angle-Adjacent-Side condition on top of AoSObserver. Random SSA values supply angle
 * A and side AB as the givens. Side BC goes into a third field and is drawn gray, with its segment
 * marked not fixed in size and painted as a ray. Focus loss in either given field pushes the new
 * value to the figure and then calls computeTriangleValues. Enter moves focus between the angle
 * and side fields. vals1 is read as AB, BC, angle A, the same order AoSObserver uses.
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

public class AaSObserver extends AoSObserver implements ItemListener {

   /**
    * These arrays hide AoSObserver's arrays of the same names; row 2 has five entries and serves
    * as the second panel's labels up to stage 1.
    */
   String[][] initLabs = {
	      {"Angle", "Side"},
			     {"Side","Side","Angle","Angle"},
         			{"Side","Side","Side","Angle","Angle"}};

   String[][] labs1 = {
      {"Angle A","Side AB"},
      {"Angles A, D","Side AB"}};

  String[][] labs2 = {
     {"Side BC","Side AC","Angle B","Angle C"},
     {"Side DE","Side EF","Side DF","Angle E","Angle F"}};

   public String getType()  {return "Angle-Adj. Side (AaS)";} //get name of triangle condition
   public int getMarkings() { return 9;}


   public void newInitialValues () {
     vals1 = SSARandomizer.nextValues().getValues();
      control.getApplet();

      // The givens are shown as angle then side, so vals1[2] is angle A and vals1[0] is side AB,
      // while vals1[1] is kept back for BC.
      BigDecimal[] tv = new BigDecimal[2];
      tv[0] =  vals1[2];
      tv[1] =  vals1[0];
      control.updateInitialSidesAndAngles(initLabs[0],tv);
      control.updateComputedSidesAndAngles(initLabs[1],vals2);
      control.updateComputedSidesAndAngles2(initLabs[1],vals2);
   }

   public void setCorrectLabels(int stage) {
         // Above stage 0 the given labels pair A with D; above stage 1 the second panel switches
         // to the five DEF labels.
         control.updateInitialSidesAndAngles(( stage>0 ? labs1[1] : labs1[0]) ,(BigDecimal[])null);
         control.updateComputedSidesAndAngles(labs2[0],(String[])null);
         control.updateComputedSidesAndAngles2(( stage>1 ? labs2[1] : initLabs[2]),(String[])null);
   }


   public void itemStateChanged(ItemEvent e) {
      //Instantiate all the stuff for this triangle type
      isPerpCase = false;

    figure.setTriangleType(getType()); //set triangle type for later displays


      newInitialValues();

      // Here field 1 holds the given side AB, whereas in AoSObserver the same field holds BC.
      abField = control.getInitialChoices()[1];   // AaS
      segAB= new Segment("AB", abField);

      abField.getTextField(control).addKeyListener(new KeyListener() {
          public void keyTyped(KeyEvent evt) {}
          public void keyPressed(KeyEvent evt) {}
          public void keyReleased(KeyEvent evt) {
             if ( evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_UNDEFINED ){
                control.getInitialChoices()[0].getTextField(control).grabFocus();
             }
           }
         });
       abField.getTextField(control).addFocusListener(new FocusListener() {
               public void focusGained(FocusEvent evt) {}
               public void focusLost(FocusEvent evt) {
                  abField.updateVal();
                  BigDecimal newSegABLength =  abField.getVal();
                  figure.segmentValueChanged(newSegABLength,segAB);
                  // This listener runs after the figure update, as the angle listener below does,
                  // so both givens trigger the same recomputation.
                  computeTriangleValues();   //AaS
               }
            });

      figure.modifyConstraints(0, segAB, true);    //for side AB

      cabField = control.getInitialChoices()[0];


      // add listeners to field and update text
        angleCAB =  new Angle ("CAB", cabField);

        angleCAB.setColor(figure.angleColors[0]);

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




        Angle tmpAngle = (Angle) figure.modifyConstraints(0, angleCAB, true);
        // Field 2 receives BC's random starting length even though BC is not a labelled given.
        bcField = control.getInitialChoices()[2];
        bcField.setVal(vals1[1]);
        segBC = new Segment("BC", bcField);
         segBC.setColor(Color.gray);

            // The segment returned for slot 1 is marked not fixed in size and painted as a ray;
            // this differs from AoSObserver, which leaves BC's returned segment unchanged.
            Segment tmpSeg = (Segment) figure.modifyConstraints(1,segBC,true);
            tmpSeg.fixedSize = false;
            tmpSeg.paintRay = true;

        // Runs once at setup, in addition to after each edit of a given.
        computeTriangleValues();
        control.getStatusLabel().setText(getStartMessage());
        TriangleControlPanel.counter++;

      figure.repaint();
      applet.repaint();
   }


} //end AaSObserver
