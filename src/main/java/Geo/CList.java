/*
 * Splits a command string into items, using =, comma, whitespace, brackets, parentheses and double
 * quotes as delimiters, and stores them on a stack so that pop returns them in their original
 * left-to-right order. A bracketed or parenthesized group, nested or not, stays together as one
 * item, and quoted text is kept with its quotes. A closer without an opener, a group that is never
 * closed, or a trailing comma raises GeoException.
 */
package Geo;

import java.util.Stack;
import java.util.StringTokenizer;

// Use to break a command line into a list of commands and constants.
//
public class CList {
    Stack stack = new Stack();

    public CList( String command ) throws GeoException {
        // The final true makes delimiters come back as tokens so each can be classified below.
        StringTokenizer st = new StringTokenizer(command, "=, []()\n\t\r\"", true);
        String nextToken;
        Stack tempStack = new Stack();
        String nextItem = new String();
        while ( st.hasMoreTokens() ) {
            nextToken = st.nextToken();
            // A comma is turned into a space so that it only separates items; a comma as the last
            // token is rejected.
            if ( nextToken.equals(",") ) {
                if ( st.hasMoreTokens() ) {
                    nextToken = " ";
                } else {
                    throw new GeoException( "Syntax error: Last character was a comma.");
                }
            }
            // Quoted text runs to the next quote or newline and is closed with a quote, so say "a
            // b" yields the items say and "a b"; the empty nextToken then makes the branch below
            // push it.
            if ( nextToken.equals("\"") ) {
                nextItem = nextToken;
                while ( st.hasMoreTokens() && !(nextToken = st.nextToken()).equals("\n") && !nextToken.equals("\"") ) {
                    nextItem = nextItem+nextToken;
                }
                nextItem = nextItem+"\"";
                nextToken = "";
            }
            // A matching closer is consumed inside findClosingSymbol, so a closer reaching this
            // point had no opener.
            if ( nextToken.equals("]") ) {
                throw new GeoException( "Syntax error: Got ']' before '[' in "+command);
            }
            if ( nextToken.equals(")") ) {
                throw new GeoException( "Syntax error: Got ')' before '('");
            }
            if ( nextToken.equals("[") ) {
                nextToken = findClosingSymbol(st, "[", "]");
            } else if ( nextToken.equals("(") ) {
                nextToken = findClosingSymbol(st, "(", ")");
            }
                
            // = and whitespace end the current item; = and newline are also kept as items of their
            // own, while other whitespace is dropped, so x = 3 gives x, =, 3.
            if ( nextToken.equals("=") || nextToken.trim().length() == 0 ) {
                if ( nextItem.trim().length() > 0 ) {
                    tempStack.push( nextItem ); nextItem = "";
                }
                if ( nextToken.equals("=") || nextToken.equals("\n") ) {
                    tempStack.push( nextToken );
                }
            } else {
                // A whole group from findClosingSymbol is glued to the preceding text, so f(x)
                // stays one item.
                nextItem = nextItem+nextToken;
            }
        }
        if ( nextItem.trim().length() > 0 ) {
            tempStack.push(nextItem); nextItem = null;
        }
        // Reversing through tempStack puts the first item on top of the stack.
        while ( !tempStack.empty() ) {
            stack.push( tempStack.pop() );
        }
    }

    /**
     * Appends each token until the nesting count returns to zero, with a space after every inner
     * closer; for example [a [b] c] comes back as one string with the inner ] followed by an extra
     * space.
     */
    private final String findClosingSymbol( StringTokenizer st, String openSymbol, String closeSymbol ) throws GeoException {
        String result = new String(openSymbol);
        int listCount = 1;
        while ( listCount > 0 && st.hasMoreTokens() ) {
            String subToken = st.nextToken();
            result += subToken;
            if ( subToken.equals(closeSymbol) ) {
                listCount--;
                if ( listCount > 0 ) {
                    result = result+" ";
                }
            } else if ( subToken.equals(openSymbol) ) {
                listCount++;
            }
        }
        if ( listCount > 0 ) {
            throw new GeoException( "Syntax error: '"+closeSymbol+"' not found");
        }
        return result;
    }

    public String pop() {
        String result = null;
        if ( !stack.empty() ) {
            result = (String) stack.pop();
        }
        return result;
    }

    public void push( String s ) {
        stack.push( s );
    }

    /**
     * Unlike pop, an empty stack gives "" here rather than null.
     */
    public String peek() {
        if ( !stack.empty() ) {
            return (String) stack.peek();
        } else {
            return "";
        }
    }

    public boolean empty() {
        return stack.empty();
    }

    public int length() {
        return stack.size();
    }

}
