/*
 * Shows a modal dialog that asks the user for one line of text. A caller calls inputString, which
 * blocks until Enter, Done or Cancel hides the dialog; the shared valid flag records whether the
 * entry was accepted, and the caller reads it through isValid.
 */
package Geo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Input extends JDialog {
   public static final int INPUT_STR = 1;

   JLabel prompt = new JLabel( " " );
   JTextField in = new JTextField( 8 );
   JButton done = new JButton( "Done" );
   JButton cancel = new JButton( "Cancel" );
   double value;
   boolean valid;

   public Input( GeoFrame owner, String title, int type ){
      // The true argument makes the dialog modal, which is what lets show() in inputString block
      // until a button hides it.
      super( owner, title, true );

      Container contentPane = getContentPane();
      contentPane.setLayout( new BorderLayout( 5, 5 ) );
      setResizable( true );
      setSize( 400, 80 );
      JPanel center = new JPanel( new BorderLayout( 5,5 ) );
      center.add( in, BorderLayout.EAST );
      center.add( prompt, BorderLayout.CENTER );
      contentPane.add( center, BorderLayout.CENTER );
      
      JPanel buttons = new JPanel( new GridLayout( 1, 2 ) );
      buttons.add( done );
      buttons.add( cancel );
      contentPane.add( buttons, BorderLayout.EAST );

      // Pressing Enter in the field and clicking Done share this listener, so both accept the
      // entry.
      ActionListener ok = new ActionListener(){
	 public void actionPerformed( ActionEvent e ){
	    valid = true;
	    hide();
	 }
      };

      in.addActionListener( ok );
      done.addActionListener( ok );
      cancel.addActionListener( new ActionListener(){
	 public void actionPerformed( ActionEvent e ){
	    valid = false;
	    hide();
	 }
      } );
   } 
  
   public String inputString( String promptText, String defaultText ){
      prompt.setText( promptText );
      in.setText( defaultText );
      in.selectAll();
      in.requestFocus();
      // Cleared before showing so that closing the window without a button also counts as not
      // accepted.
      valid = false;
      pack();
      validate();
      show();
      // The text is returned even after Cancel; callers must check isValid to tell the cases
      // apart.
      return in.getText();
   }

   public boolean isValid(){
      return valid;
   }

   public String getString(){
      return in.getText();
   }
}
