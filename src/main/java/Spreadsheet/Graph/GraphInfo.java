package Spreadsheet.Graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

/**
 * Axis and scale information used when painting plot scales
 */
public interface GraphInfo {

   /**
    * Gets component axis minimum
    */
   public double getMin( int axis );

   /**
    * Gets component axis maximum
    */
   public double getMax( int axis );

   /**
    * @param d real quantity to be scaled into pixels
    */
   public double scale( double d, int axis );

   /**
    * Font used in paint scale
    */
   public Font getScaleFont( int axis ); 
   public Color getScaleColor( int axis ); 
   public String getScaleLabel( int axis ); 
   public Color getScaleFontColor( int axis ); 
   public int getScalePosition( int axis ); 
   public double[] getGrid( int axis );
   public int getGraphSize( int axis ); 
   public int getOffset( int axis ); 
   public Component getComponent();
   /**
    * Lets an axis map grid values, such as for a transformed scale, before they are drawn; the box
    * plot returns them unchanged.
    */
   public double transformGrid( int axis, double d );
   /**
    * Lets scale painting reset the axis limits it reads back through getMin and getMax.
    */
   public void setMin( double min, int axis );
   public void setMax( double max, int axis );
}
