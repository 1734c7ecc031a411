package Geo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

// One step of the turtle trail kept in a DrawQueue: 0 line, 1 clear screen, 2 background colour,
// 3 string, 6 point, 7 circle. Coordinates are turtle pixels with y up; the Graphics is already
// translated to the centre of the panel.
//
class DrawCommand {
    private int type;
    private int x1, y1, x2, y2;
    private Color color = Color.black;
    private String string = "";

    public DrawCommand( int type ) {
        this.type = type;
    }

    public int getType() { return type; }

    public void setStart( int x, int y ) { x1 = x; y1 = y; }

    public void setStop( int x, int y ) { x2 = x; y2 = y; }

    public void setColor( Color c ) { color = c; }

    public void setString( String s ) { string = s; }

    public void draw( GeoFrame geo, Graphics g, Dimension size ) {
        // A null colour keeps the Graphics' current colour.
        if ( color != null ) g.setColor( color );
        switch ( type ) {
        case 0:
            // y is negated because turtle y points up while AWT y points down.
            g.drawLine( x1, -y1, x2, -y2 );
            break;
        case 1:
        // Clear and background both fill the whole panel in the colour and redraw the grid. The
        // rectangle starts at minus half the size because the origin is the centre.
        case 2:
            g.fillRect( -size.width / 2, -size.height / 2, size.width, size.height );
            geo.drawGrid( g, size );
            break;
        case 3:
            g.drawString( string, x1, -y1 );
            break;
        case 6:
            // A 3-pixel dot centred on the point.
            g.fillOval( x1 - 1, -y1 - 1, 3, 3 );
            break;
        case 7:
            // The radius is the distance from the centre (start) to the stop point, computed in
            // double so the squares cannot overflow int. (0,0) to (3,4) gives 5.
            int r = (int) Math.round( Math.sqrt( (double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1) ) );
            g.drawOval( x1 - r, -y1 - r, 2 * r, 2 * r );
            break;
        default:
            break;
        }
    }

}
