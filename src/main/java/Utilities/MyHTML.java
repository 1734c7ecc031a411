/*
 * Displays read-only HTML in which unknown tags named "course" plus a digit hide content that does
 * not fit the pane's course number. A custom editor kit supplies a view factory that tracks
 * whether it is currently hiding, and returns zero-size, non-painting views for elements while
 * hiding is on. The hiding flag and the tag that started it live on the pane and carry across view
 * creation calls.
 */
package Utilities;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * JEditor Pane/HTML operations
 */

public class MyHTML extends JEditorPane {

    /**
     * -1 disables all course filtering, so every element is shown.
     */
    private int course = -1;

    /**
     * The kit is both registered by class name and set directly as an instance, so HTML content
     * goes through the custom view factory.
     */
    public MyHTML() {
        registerEditorKitForContentType("text/html", "Utilities.MyHTML$MyHTMLKit");
        setEditorKitForContentType("text/html", new MyHTMLKit());
        setEditorKit(new MyHTMLKit());
        setContentType("text/html");
        setEditable(false);
    }

    public void setCourse(int c) {
        course = c;
    }

    public int getCourse() {
        return course;
    }

    public class MyHTMLKit extends HTMLEditorKit {
        public ViewFactory getViewFactory() {
            return new CustomViewFactory();
        }
    }

    /**
     * Hiding state shared across create calls; cTag holds the tag name that turned hiding on.
     */
    public boolean hide = false;
    public String cTag = null;

    private final class CustomViewFactory extends HTMLEditorKit.HTMLFactory {
        public View create(Element element) {
            //Make the kind into an HTML.Tag to simplify processing.
            HTML.Tag kind = (HTML.Tag)
                    element.getAttributes().getAttribute(StyleConstants.NameAttribute);

            // Only unknown tags are checked, since course tags are not standard HTML; the digit
            // after "course" is read from index 6.
            if (kind instanceof HTML.UnknownTag) {
                // Handle course specific tags
                String name = element.getName();

                // With course 2, "course3" hides (higher course, seven characters) and "course1"
                // shows; a longer name such as "course3x" hides whenever its digit differs from 2.
                if (name.startsWith("course") && (course != -1)) {
                    if (!hide) {
                        int c = name.charAt(6) - '0';
                        // if higher course--turn off
                        if ((c > course) && (name.length() == 7))
                            hide = true;
                            // if tag is for one other course only--turn off
                        else if ((name.length() > 7) && (c != course))
                            hide = true;
                        else hide = false;
                        if (hide)
                            cTag = "" + name;
                        else
                            cTag = null;
                    }
                    else if (hide && (cTag != null) && cTag.equals(name)) {
                        hide = false;
                        cTag = null;
                    }
                }
            }
            if (hide) return new NoView(element);
            return super.create(element);
        }
    }

    /**
     * Placeholder view with zero size that paints nothing and maps every point to offset 0, so
     * hidden elements take no space.
     */
    public static class NoView extends View {
        public NoView(Element elem) {
            super(elem);
            setSize(0,0);
        }

        public int viewToModel(float fx, float fy, Shape allocation, Position.Bias[] biases) {
            return 0;
        }

        public Shape modelToView(int pos, Shape allocation, Position.Bias bias)
                throws BadLocationException {
            return new Rectangle(0,0);
        }

        public float getPreferredSpan(int axis) {
            return 0;
        }

        public void paint(Graphics g, Shape allocation) {
        }
    }
}
