package GeoTools;


import Geo.GeoException;
import Geo.GeoFrame;
import Geo.Geo_2;

import Utilities.FileIO;
import Utilities.Primitives;
import Utilities.ToolBar;


import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

public class GeoTools_2 {

    // Primitives are created once and shared by every later geometry window.
    private static Primitives geoPrim = null;
    private Primitives primitives;
    private ToolBar toolBar;
    private FileIO fileIO;

    public GeoFrame geoFrame;

    /**
     * Opens a geometry window: coordinate or synthetic by coord, loading the named example when
     * name is given, with the vector menu set when vector is true. The fourth flag is passed as
     * true by every caller.
     */
    public GeoTools_2(int course, String name, boolean coord, boolean show, boolean vector) {
        if (geoPrim == null)
            geoPrim = new Primitives("GeoTools");
        // Every window shares the one geoPrim, but each builds its own toolBar and fileIO over it.
        primitives = geoPrim;
        toolBar = new ToolBar(primitives);
        fileIO = new FileIO(primitives);
        // This runs before the frame is built, so the Geo_2 statics already point at this window's
        // objects.
        setPrimitives();
        geoFrame = new GeoFrame(course, coord);
        geoFrame.setCoord(coord);
        geoFrame.addWindowListener(
            new WindowAdapter() {
                // Re-points the shared Geo_2 statics at this instance whenever its frame gains
                // focus.
                public void windowActivated(WindowEvent e) {
                    setPrimitives();
                }
            }
        );
        if (vector) {
            // The menu set is switched on the event thread, since it rebuilds the visible frame's
            // tool bars.
            Runnable toVector = new Runnable() {
                public void run() {
                    try {
                        geoFrame.it.execute(primitives.lookup(147) + " Vector");
                    } catch (GeoException e) {
                        System.err.println(e.getMessage());
                    }
                }
            };
            // invokeAndWait throws when called from the event thread itself, so there the switch
            // runs directly.
            if (SwingUtilities.isEventDispatchThread())
                toVector.run();
            else try {
                // This waits so the vector menu is in place before any named example is loaded
                // below.
                SwingUtilities.invokeAndWait(toVector);
            } catch (Exception e) {
                System.err.println(e);
            }
        }
        if (name != null)
            geoFrame.go(98, name);
    }

    public void setPrimitives() {
        Geo_2.primitives = primitives;
        Geo_2.toolBar = toolBar;
        Geo_2.fileIO = fileIO;
    }

    /** Opens the text of a saved geometry file (its "# Coordinate|Synthetic" line is dropped). */
    public void openFile(String text) {
        // Another window may have been activated since, leaving the shared Geo_2 statics on its
        // objects.
        setPrimitives();
        geoFrame.it.load(text, true);
    }
}
