/*
 * Builds one application window. It picks a shared Primitives for its kind, wraps it in a menu,
 * toolbar and FileIO, and publishes those into the Stat_2 statics. Unless the type is SIMULATIONS,
 * it then opens a DataFrame whose activation republishes the same objects.
 */
package TelbeRix;

import Spreadsheet.DataFrame;
import Spreadsheet.DataSheetModel;

import Stat.Stat_2;

import Utilities.FileIO;
import Utilities.MenuTool;
import Utilities.Primitives;
import Utilities.ToolBar;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class TelbeRix_2 {


    // file types
    public static final String exts[] = { "data","text","txt","dat","tsv"};
    private Primitives primitives = null;
    /**
     * Primitives are cached statically, one for spreadsheet windows and one for all other types.
     * Every window of the same kind therefore shares a single instance.
     */
    private static Primitives excelPrim= null;
    private static Primitives statPrim= null;
    private MenuTool menuTool;
    private ToolBar toolBar;
    private FileIO fileIO;

    private DataFrame dataframe;
    private int course;
    private boolean excel;

    public static final int SPREADSHEET = 0;
    public static final int DATA = 1;
    public static final int SIMULATIONS = 2;

    public TelbeRix_2(int type, int course, String windowName) {
	this.course = course;
	this.excel = type==SPREADSHEET;

	// Each cache is created lazily, only the first time a window of its kind is built.
	if(excel && excelPrim== null)
		excelPrim = new Primitives("Spreadsheet");
	else if(!excel && statPrim == null)
		statPrim = new Primitives("TelbeRix");	

	primitives = (excel ? excelPrim : statPrim);

	menuTool = new MenuTool(course, primitives);
	toolBar = new ToolBar(primitives);
	fileIO = new FileIO(primitives);
	// Publishing happens before the frame is created, so the globals are set even for a
	// SIMULATIONS window that has no frame.
	setPrimitives();
	if (type!=SIMULATIONS)
		newDataFrame(null, null);

    }

    public DataSheetModel newDataFrame(String windowName, String htmlText) {
	// A frame is reused only when one exists and both strings are given. The constructor passes
	// nulls, so it always creates a fresh frame.
	if (dataframe!=null && windowName != null && htmlText != null) {
		dataframe.show();
		dataframe.requestFocus();
	} else {
		dataframe = new DataFrame(course,excel);
		dataframe.pack();
		dataframe.validate();
		dataframe.show();
			dataframe.addWindowListener(
				new WindowAdapter() {
				    // Activating a window rewrites the shared Stat_2 fields with this window's
				    // objects, so the globals follow the window most recently in front.
				    public void windowActivated(WindowEvent e) {
					setPrimitives();
				    }
				}
			);
	}
	// The false flag here differs from openFile, which passes true to the same call.
	if (windowName != null && htmlText != null) {
        	dataframe.CreateDataTable(windowName, htmlText, false);
	}

	return dataframe.getDSM();
    }

    public void setPrimitives() {
	Stat_2.primitives = primitives;
	Stat_2.toolBar = toolBar;
	Stat_2.fileIO = fileIO;
    }

    public static void main(String args[]) {
	new TelbeRix_2(DATA,4,null);
    }

    /**
     * This method, getDSM and openFile need a frame to exist. For a SIMULATIONS window,
     * newDataFrame must run first.
     */
    public void custom(int type) {
	dataframe.custom(type);
    }

    public DataSheetModel getDSM() { return dataframe.getDSM(); }
    public void openFile(String windowName, String htmlText) {
	dataframe.CreateDataTable(windowName, htmlText,true);
    }
}
