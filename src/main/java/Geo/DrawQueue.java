/*
 * Vector of DrawCommands that records drawing operations and replays them; nextCommand counts how
 * many have been drawn, so draw paints only the new entries. Clear-screen (type 1) and
 * background-colour (type 2) commands compact the queue as they are reached. redraw replays from
 * the start, and copy gives a new queue holding the same command objects.
 */
package Geo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

class DrawQueue extends Vector {
    private int nextCommand = 0;

    public void draw( GeoFrame geo, Graphics g, Dimension size ) {
        DrawCommand d, firstCommand;
        while ( nextCommand < size() ) {
            // Guards against a negative position before indexing.
            if ( nextCommand < 0 ) {
                nextCommand = 0;
            }
            d = (DrawCommand) elementAt( nextCommand );
            switch ( d.getType() ) {
            // The clear and every entry before it are removed, so for [line, point, clear, line]
            // at position 2 three entries go, the clear is drawn, and drawing goes on from the
            // remaining line.
            case 1:
                // Remove all previous command.
                for ( int i=0; i<=nextCommand; i++ ) {
                    removeElementAt(0);
                }
                d.draw( geo, g, size );
                nextCommand = 0;
                break;
            // A background change found past the front is moved to position 0, replacing an
            // earlier background change there, and drawing restarts from 0 so every command is
            // repainted on the new background; at position 0 it falls through and is drawn.
            case 2:
                if ( nextCommand > 0 ) {
                    firstCommand = (DrawCommand) elementAt(0);
                    removeElementAt( nextCommand );  // Only need the last version of this command.
                    if ( firstCommand.getType() == 2 ) {
                        setElementAt( d, 0 );
                    } else {
                        insertElementAt( d, 0 );
                    }
                    nextCommand = 0;
                    break;
                }  // Fall through to draw.
            default:  
                d.draw( geo, g, size );
                nextCommand++;
            }
        }
    }

    public void redraw( GeoFrame geo, Graphics g, Dimension size ) {
        nextCommand = 0;
        draw( geo, g, size );
    }

    public void clear() {
        nextCommand = 0;
        super.clear();
    }

    /**
     * Coordinates are truncated to whole pixels.
     */
    public void point( double x, double y ) {
        DrawCommand d = new DrawCommand( 6 );
        d.setStart( (int)x, (int)y );
        addElement( d );
    }

    public void line( int x1, int y1, int x2, int y2, Color c ) {
        DrawCommand d = new DrawCommand( 0 );
        d.setStart( x1, y1 );
        d.setStop( x2, y2 );
        d.setColor( c );
        addElement( d );
    }

    public void circle( int x1, int y1, int x2, int y2, Color c ) {
        DrawCommand d = new DrawCommand( 7 );
        d.setStart( x1, y1 );
        d.setStop( x2, y2 );
        d.setColor( c );
        addElement( d );
    }

    public void clearScreen( Color c ) {
        DrawCommand d = new DrawCommand( 1 );
        d.setColor( c );
        addElement( d );
    }

    public void setBackColor( Color c ) {
        DrawCommand d = new DrawCommand( 2 );
        d.setColor( c );
        addElement( d );
    }

    public void drawString( String s, Color c, int x, int y ) {
        DrawCommand d = new DrawCommand( 3 );
        d.setColor(c);
        d.setStart(x, y);
        d.setString(s);
        addElement(d);
    }

    public DrawQueue copy() {
        DrawQueue r = new DrawQueue();
        for ( int i=0; i<this.size(); i++ ) {
            r.addElement( this.elementAt(i) );
        }
        return r;
    }

}
