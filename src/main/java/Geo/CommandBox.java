/*
 * Text-area console in a scroll pane: Enter takes the line at the caret and either queues it for
 * the interpreter or, for break, interrupts the interpreter, while output is appended and scrolled
 * into view. Lines starting with > are interpreter feedback, as produced by wrap, so the
 * line-finding methods skip them and they are never sent back. Key handling is ignored whenever
 * currentSub is non-null.
 */
package Geo;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CommandBox extends JScrollPane implements KeyListener {
    public JTextArea ta;
    Interpreter interpreter;
    String buffer;
    String record = null;
    CSub currentSub;
    GeoFrame geo;

    public CommandBox( Interpreter interp, GeoFrame g ) {
        super();
        geo = g;
        currentSub = null;
        this.setInterpreter( interp );
        ta = new JTextArea();
        ta.setFont( new Font( "Courier", Font.PLAIN, 12 ) );
        ta.setBackground( Color.white );
        ta.addKeyListener(this);
        this.setViewportView(ta);
    }

    public void setInterpreter( Interpreter interp ) {
        interpreter = interp;
    }


    /**
     * A partly typed line is removed first so output is not mixed with unfinished input.
     */
    public void wrapString( String s ) {
        clearIncompleteCommand();
        ta.append( wrap( s ) );
        gotoBottom();
    }

    public void appendString( String s ) {
        ta.append( s );
        gotoBottom();
    }

    public void outString( String s ) {
        clearIncompleteCommand();
        ta.append( s + "\n" );
        gotoBottom();
    }

    public void reset() {
        this.ta.setText("");
    }

    /**
     * Steps back through newlines from the end, skipping lines that start with >. For a\n> ok\n
     * the search finds the newline at 1, sees > after it, moves on, finds none, and returns a.
     */
    public String lastLine() {
        String text = ta.getText();
        int start, end;
        start = text.length() - 1;
        if ( start >= 1 ) {
            while (true) {
                start = text.lastIndexOf( "\n", start - 1 );
                if ( start < 0 ) {
                    start = -1;  // The first line starts at 0.
                    break;
                }
                if ( start > 0 && text.charAt( start + 1 ) == '>' ) {
                    continue;  // Feedback from a terminal command.
                }
                break;
            } 
        } else {
            start = -1;
        }
        start++;
        end = text.indexOf( "\n", start );
        if ( end < 0 ) end = text.length()-1;
        if ( start < end ) {
            return text.substring( start, end );
        } else {
            return "";
        }
    }

    /**
     * Uses the same backward search as lastLine and replaces that line and everything after it,
     * including any feedback lines, with s plus a newline.
     */
    public void replaceLastLine( String s ) {
        clearIncompleteCommand();
        String text = ta.getText();
        int start = text.length() - 1;
        if ( start >= 1 ) {
            while (true) {
                start = text.lastIndexOf( "\n", start - 1 );
                if ( start < 0 ) 
                    start = 0;
                if ( start > 0 && text.charAt( start + 1 ) == '>' )
                    continue;  // Feedback from terminal command,
                break;
            } 
        } else {
            start = -1;
        }
        // Step past the newline that ends the previous line; at the very start of the text there
        // is none to skip.
        if ( start >= 0  && text.charAt( start ) == '\n' ) 
            start++;
        ta.replaceRange( s + "\n", start, text.length() );
    }

    /**
     * Drops any text after the last newline, so a\nxy becomes a\n.
     */
    public void clearIncompleteCommand() {
        String text = ta.getText();
        if ( !text.endsWith( "\n" ) ) {
            int lastLine = text.lastIndexOf( "\n" ) + 1;
            ta.replaceRange( text.substring( 0, lastLine ), 0, text.length() );
        }
    }

    /**
     * On Enter, every blank line is collapsed (each \n\n becomes \n) and the text is made to end
     * with a newline; keyPressed has already sent the command, since key presses are delivered
     * before key-typed events.
     */
    public void keyTyped( KeyEvent e ) {
        if ( currentSub != null ) {
            return;
        }
        switch (e.getKeyChar()) {
        case '\n':
            String text = ta.getText();
            int i = text.indexOf("\n\n");
            if ( i != -1 ) {
                for ( ; i != -1; i = text.indexOf("\n\n") ) {
                    text = (text.substring(0, i) + text.substring(i + 1));
                }
                ta.setText(text);
                gotoBottom();
            }
            if ( !text.endsWith("\n") ) ta.append("\n");
            break;

        default:
            break;
        }
    }

    public void keyPressed( KeyEvent e ) {
        if ( currentSub != null ) {
            return;
        }
        switch (e.getKeyChar()) {
        case '\n':
            processNextCommand();
            break;

        default:
            break;
        }

    }

    public void keyReleased( KeyEvent e ) {
    }

    /**
     * An action event sends the current line as Enter does.
     */
    public boolean handleEvent( Event e ) {
        boolean result = false;
        if ( e.id == Event.ACTION_EVENT ) {
            processNextCommand();
            result = true;
        }
        if ( result ) {
            return true;
        }
        return super.handleEvent(e);
    }

    void gotoBottom() {
        ta.select( ta.getText().length(), ta.getText().length() );
    }

    /**
     * Finds the line holding the caret by stepping back to the previous newline. A caret past the
     * end is clamped to the last character, and one sitting on a newline is moved back so the line
     * just ended is used; for a\nb=2 with the caret at 5 the command is b=2.
     */
    public void processNextCommand() {
        interpreter.resetMode();
        int start = ta.getCaretPosition();
        String text = ta.getText();
        if ( text.length() == 0 )
            return;
        if ( start >= text.length() && start > 0 ) 
            start = text.length()-1;  //  caret = 0 if text has been cleared.
        if ( text.charAt(start) == '\n' ) // Return is at previous caret.
            start--;
        while ( start >= 0 && start < text.length() &&  text.charAt( start ) != '\n' ) 
            start--;
        start++;
        if ( start >= text.length() || text.charAt(start) == '\n' ) 
            return;
        String command = text.substring( start );
        // Lines starting with > are feedback and are not sent; the view just scrolls down.
        if ( !command.startsWith( ">" ) ) { // Feedback from a terminal command.
            int stop = command.indexOf( "\n" );
            if ( stop >= 0 ) {
                command = command.substring( 0, stop );
            }
            if ( command.length() > 0 ) {
                gotoBottom();
                command = command.trim();
                // "break" in any case interrupts the running commands instead of being queued.
                if ( command.toLowerCase().equals("break") ) {
                    interpreter.Break();
                    interpreter.interrupt();
                } else {
                    // Place a command on the unprocessed stack.
                    interpreter.queue( command );
                }
            }
        } else {
            gotoBottom();
        }
    }

    /**
     * Breaks text into lines narrower than 80% of the component width, each prefixed with > and
     * ended with a newline. An embedded newline ends a line early, and an overlong line is cut
     * after the last space before the width limit.
     */
    public String wrap( String rawText ) {
        // Word wrap the text so it all fits on the command area.
        int maxSize = ((int) ((this.size().width)*0.8));
        FontMetrics fm = this.getFontMetrics( this.ta.getFont() );
        String result = new String();
        while ( rawText.length() > 0 ) {
            int i = 1;
            while ( i < rawText.length() && fm.stringWidth( rawText.substring(0,i) ) < maxSize ) {
                if ( rawText.charAt(i) == '\n' ) {
                    result = result.concat( "> " + rawText.substring( 0, i ) + "\n" );
                    if ( rawText.length() > i ) {
                        rawText = rawText.substring( i + 1 );
                    } else {
                        rawText = "";
                    }
                    i = 1;  //  loop reset.
                }
                i++;
            }
            if ( i >= rawText.length() ) {
                i = rawText.length();
            } else {
                while ( i > 0 && rawText.charAt(i) != ' ' ) i--;
                i++;
            }
            result = result.concat( "> "+rawText.substring( 0, i )+"\n" );
            rawText = rawText.substring( i );
        }
        return result;
    }

}
