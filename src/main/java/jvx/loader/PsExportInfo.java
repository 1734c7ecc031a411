/*
 * Holds the settings of a save dialog and, when confirmed, writes the viewer's geometries, display
 * description and images to files that share one directory and base name. Most settings are static
 * fields, so every instance shares them and they persist from one dialog to the next. Setters copy
 * the arrays they receive, while getters return the stored arrays themselves. setViewer seeds the
 * directory, base name, author and geometry information and scene title from the viewer. ok() then
 * maps each exported format to a save tag through getFileDialog and an extension through
 * getFileExtension, and dispatches to a PgLoader or to the viewer.
 */
package jvx.loader;

import java.awt.Frame;
import java.io.IOException;
import java.io.PrintWriter;

import jv.loader.PgHtmlLoader;
import jv.loader.PgLoader;
import jv.loader.PvDisplayOption;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsJavaView;
import jv.rsrc.PsXmlSrc;

import jvx.project.PjWorkshop;

public class PsExportInfo extends PjWorkshop {

	// Image sizes.
	public static final int FILE_SIZE_USER	= -1;
	/**
	 * Tags 0 to 7 index IMAGE_SIZE_EXT and the three size tables directly, so their order must
	 * match those rows; FILE_SIZE_USER (-1) has no row.
	 */
	public static final int FILE_SIZE_SCRN	=  0;
	public static final int FILE_SIZE_PAL	=  1;
	public static final int FILE_SIZE_NTSC	=  2;
	public static final int FILE_SIZE_MED	=  3;
	public static final int FILE_SIZE_BOOK	=  4;
	public static final int FILE_SIZE_SGL	=  5;
	public static final int FILE_SIZE_SML	=  6;
	public static final int FILE_SIZE_TINY	=  7;

	// File formats.
	public static final int FILE_FORMAT_BYU	=  0;
	public static final int FILE_FORMAT_DXF	=  1;
	public static final int FILE_FORMAT_FE	=  2;
	public static final int FILE_FORMAT_JVX	=  3;
	public static final int FILE_FORMAT_JVZ	=  4;
	public static final int FILE_FORMAT_MA	=  5;
	public static final int FILE_FORMAT_MGS	=  6;
	public static final int FILE_FORMAT_MPL	=  7;
	public static final int FILE_FORMAT_OBJ	=  8;
	public static final int FILE_FORMAT_OFF	=  9;
	public static final int FILE_FORMAT_STL	= 10;
	public static final int FILE_FORMAT_U3D	= 11;
	public static final int FILE_FORMAT_WRL	= 12;
	public static final int FILE_FORMAT_GIF	= 13;
	public static final int FILE_FORMAT_JPG	= 14;
	public static final int FILE_FORMAT_PNG	= 15;
	public static final int FILE_FORMAT_PPM	= 16;
	public static final int FILE_FORMAT_EPS	= 17;	
	public static final int FILE_FORMAT_PS  = 18;
	public static final int FILE_FORMAT_JVD = 19;	

	// Data fields of a geometry.
	public static final int GEOM_DATA_HEADER  = 0	;	
	public static final int GEOM_DATA_AUTHOR  = 1	;
	public static final int GEOM_DATA_INFO    = 2	;
	public static final int GEOM_DATA_NORMALS = 3   ;
	public static final int GEOM_DATA_COLORS  = 4	;
	public static final int GEOM_DATA_TEXTURE = 5	;
	public static final int GEOM_DATA_VECTORS = 6	;
	protected static final int[] GEOM_DATA_FORMAT = {
		GEOM_DATA_HEADER ,
		GEOM_DATA_AUTHOR ,
		GEOM_DATA_INFO   ,
		GEOM_DATA_NORMALS,
		GEOM_DATA_COLORS ,
		GEOM_DATA_TEXTURE,
		GEOM_DATA_VECTORS,
	};
	protected static final String GEOM_DATA_FORMAT_EXT[] = {
		"Header",
		"Author",
		"Info",
		"Normal",
		"Color",
		"Texture",
		"Vector"
	};
	
	/**
	 * Parallel to GEOM_FORMAT_EXT: entry i of this array is named by entry i of that one.
	 */
	protected static final int[] GEOM_FORMAT =  {
		FILE_FORMAT_BYU,
		FILE_FORMAT_DXF,
		FILE_FORMAT_FE,
		FILE_FORMAT_JVX,
		FILE_FORMAT_JVZ,
		FILE_FORMAT_MA,
		FILE_FORMAT_MGS,
		FILE_FORMAT_MPL,
		FILE_FORMAT_OBJ,
		FILE_FORMAT_OFF,
		FILE_FORMAT_STL,
		FILE_FORMAT_U3D,
		FILE_FORMAT_WRL,
	};

	protected static final String GEOM_FORMAT_EXT[] = {
		"BYU",
		"DXF",
		"FE",
		"JVX",
		"JVZ",
		"MA",
		"MGS",
		"MPL",
		"OBJ",
		"OFF",
		"STL",
		"U3D",
		"WRL",
	};

	/**
	 * Parallel to IMAGE_FORMAT_EXT, as with the geometry tables.
	 */
	protected static final int[] IMAGE_FORMAT =  {
		FILE_FORMAT_GIF,
		FILE_FORMAT_JPG,
		FILE_FORMAT_PNG,
		FILE_FORMAT_PPM,
		FILE_FORMAT_EPS,
		FILE_FORMAT_PS,	
	};

	protected static final String IMAGE_FORMAT_EXT[] = {
		"GIF",
		"JPG",
		"PNG",
		"PPM",
		"EPS",
		"PS",		
	};
	
	protected static final int IMAGE_RATIO_LANDSCAPE = 0;
	protected static final int IMAGE_RATIO_PORTRAIT  = 1;
	protected static final int IMAGE_RATIO_SQUARE    = 2;

	protected static final int[] IMAGE_SIZE  = {
		FILE_SIZE_SCRN,
		FILE_SIZE_PAL,
		FILE_SIZE_NTSC,
		FILE_SIZE_MED,
		FILE_SIZE_BOOK,
		FILE_SIZE_SGL,
		FILE_SIZE_SML,
		FILE_SIZE_TINY,
		FILE_SIZE_USER,
	};
	/**
	 * Upper bound on the image types setImageType accepts, matching the eight rows of each size
	 * table.
	 */
	protected int m_maxNumImageTypes = 8;
	protected static final String IMAGE_SIZE_EXT[] = {
		"_scrn",
		"_pal",
		"_ntsc",
		"_med",
		"_book",
		"_sgl",
		"_sml",
		"_tiny",
	};
	protected static String IMAGE_SIZE_EXT_USER = "_user";
	/**
	 * Rows are indexed by image type; column 0 is width and column 1 is height.
	 */
	protected int IMAGE_SIZE_LAND[][] = {
		{1280,1024},// FILE_SIZE_SCRN,
		{ 720, 576},// FILE_SIZE_PAL ,
		{ 720, 480},// FILE_SIZE_NTSC,
		{ 640, 512},// FILE_SIZE_MED ,
		{ 480, 384},// FILE_SIZE_BOOK,
		{ 320, 256},// FILE_SIZE_SGL ,
		{ 240, 192},// FILE_SIZE_SML ,
		{ 160, 128},// FILE_SIZE_TINY,
	};
	/**
	 * Each portrait row keeps the landscape height and makes the width three quarters of it, for
	 * example 1024 high gives 768 wide.
	 */
	protected int IMAGE_SIZE_PORT[][] = {
		{ 768,1024},// FILE_SIZE_SCRN,
		{ 432, 576},// FILE_SIZE_PAL ,
		{ 360, 480},// FILE_SIZE_NTSC,
		{ 384, 512},// FILE_SIZE_MED ,
		{ 288, 384},// FILE_SIZE_BOOK,
		{ 192, 256},// FILE_SIZE_SGL ,
		{ 144, 192},// FILE_SIZE_SML ,
		{  96, 128},// FILE_SIZE_TINY,
	};
	/**
	 * Most rows use the landscape height for both sides; the _sml row uses 160 rather than 192.
	 */
	protected int IMAGE_SIZE_SQUARE[][] = {
		{1024,1024},// FILE_SIZE_SCRN,
		{ 576, 576},// FILE_SIZE_PAL ,
		{ 480, 480},// FILE_SIZE_NTSC,
		{ 512, 512},// FILE_SIZE_MED ,
		{ 384, 384},// FILE_SIZE_BOOK,
		{ 256, 256},// FILE_SIZE_SGL ,
		{ 160, 160},// FILE_SIZE_SML ,
		{ 128, 128},// FILE_SIZE_TINY,
	};


	// Runtime Variables (Current Settings):
	protected static String m_baseDirectory                 = ""; 
	protected static String m_baseFileName                  = "geom";
	/**
	 * Index into IMAGE_SIZE_EXT; each call to setImageType copies the matching row of the size
	 * table into m_imageWidth and m_imageHeight.
	 */
	protected static int[] m_bFormatSelection;
	protected int[] m_dataFormat                            = GEOM_DATA_FORMAT;
	protected static int[] m_exportedFields                 = {
		GEOM_DATA_HEADER,
		GEOM_DATA_AUTHOR,
		GEOM_DATA_INFO,	
		GEOM_DATA_NORMALS,
		GEOM_DATA_COLORS,
		GEOM_DATA_TEXTURE,
		GEOM_DATA_VECTORS
	};
	protected int[] m_geomFormat                            = GEOM_FORMAT;
	protected int[] m_imageFormat                           = IMAGE_FORMAT;
	/**
	 * Formats that ok() writes in this order; the default writes a JVX geometry file and a JVD
	 * display file.
	 */
	protected static int[] m_exportedFile                   = new int[]{
		  FILE_FORMAT_JVX,
		  FILE_FORMAT_JVD
	};
	protected PsAuthorInfo       m_authorInfo;
	protected static PsGeometryInfo m_geometryInfo;
	protected PsJvzConfig        m_jvzConfig;
	protected String             m_sceneTitle;
	protected static boolean        m_bFilePerField         = false;
	protected static boolean        m_bConfigImage          = true;
	protected static int            m_defImageType               = 0;
	protected static int            m_imageType                  = -1;
	protected static String         m_imageTypeExt[]             = IMAGE_SIZE_EXT;
	protected static String         m_imageSuffix;
	protected static int            m_imageRatio;
	protected static int            m_imageWidth;
	protected static int            m_imageHeight;
	/**
	 * Chooses which geometries ok() saves; any value other than ALL or VISIBLE saves only the
	 * selected geometry.
	 */
	protected static int            GEOM_SAVE_ALL            = 1;
	protected static int            GEOM_SAVE_VISIBLE        = 2;
	protected static int            GEOM_SAVE_SELECTED       = 3;
	protected static int            m_selectGeom             = GEOM_SAVE_ALL;
	protected static boolean           m_bCompress            = false;
	protected static boolean           m_bSaveAsFloat         = false;
	protected static boolean           m_bValidate			  = true;

	// Runtime variables for HTML Export Options.
	protected static int m_valAppletWidth       = 320;
	protected static int m_valAppletHeight      = 256;
	protected static int m_valImageSize         = FILE_SIZE_SGL;
	protected static int m_valImageFormat       = FILE_FORMAT_JPG;


	/**
	 * Starts from a clone of the global author information, and only when that lists at least one
	 * author.
	 */
	public PsExportInfo() {
		super("Save Dialog");
		if(m_authorInfo==null) { 
			PsAuthorInfo authorInfo = PsJavaView.getAuthorInfo();
			if(authorInfo!=null && authorInfo.getNumAuthors()>0) { 
				m_authorInfo = (PsAuthorInfo)PsJavaView.getAuthorInfo().clone();
			}
		}
		// init runs here only when the object is exactly this class, so a subclass constructor
		// does not trigger it from this point.
		if(this.getClass() == PsExportInfo.class) { 
			init();
		}
	}

	/**
	 * Returns the stored array itself, so changes to it alter the dialog state.
	 */
	public int[] getDataFields() {
		return m_dataFormat;
	}
	/**
	 * Set the array of numeric tags of data fields.
	 */
	public void setDataFields(int[] dataFormat) {
		// Null is stored as an empty array, so later loops over the fields run zero times instead
		// of failing.
		if(dataFormat==null) { 
			m_dataFormat = new int[0];
			return;
		}
		m_dataFormat = (int[])dataFormat.clone();
	}


	public PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}
	/**
	 * Set the author information.
	 */
	public void setAuthorInfo(PsAuthorInfo authorInfo) {
		m_authorInfo = authorInfo;
	}

	public void setJvzConfig(PsJvzConfig config) { 
		m_jvzConfig = config;
	}
	/**
	 * Created on first request, so callers always get a non-null configuration.
	 */
	public PsJvzConfig getJvzConfig() {
		if(m_jvzConfig==null) { 
			m_jvzConfig = new PsJvzConfig();
		}
		return m_jvzConfig;
	}

	/**
	 * Return the array of integer tags of image formats.
	 */
	public int[] getImageFormat() {
		return m_imageFormat;
	}
	/**
	 * Set the array of integer tags of image formats.
	 */
	public void setImageFormat(int[] imageFormat) {
		if(imageFormat==null) { 
			m_imageFormat = new int[0];
			return;
		}
		m_imageFormat = (int[])imageFormat.clone();
	}


	/**
	 * Returns the static array, which all instances share.
	 */
	public int[] getExportedFiles() {
		return m_exportedFile;
	}
	/**
	 * Set the array of integer tags of formats to export.
	 */
	public void setExportedFiles(int[] exportedFile) {
		if(exportedFile==null) { 
			m_exportedFile = new int[0];
			return;
		}
		m_exportedFile = (int[])exportedFile.clone();
	}


	public int[] getExportedDataFields() {
		return m_exportedFields;
	}
	/**
	 * Set the fields which should be exported.
	 */
	public void setExportedDataFields(int[] exportedFields) {
		if(exportedFields==null) { 
			m_exportedFields = new int[0];
			return;
		}
		m_exportedFields = (int[])exportedFields.clone();
	}


	public int[] getGeomFormat() {
		return m_geomFormat;
	}
	/**
	 * Set the array of integer tags of geometry formats.
	 */
	public void setGeomFormat(int[] geomFormat) {
		if(geomFormat==null) { 
			m_geomFormat = new int[0];
			return;
		}
		m_geomFormat = (int[])geomFormat.clone();
	}


	/**
	 * Indexes the name table directly, so tags outside 0 to 6 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getDataName(int dataTag) {
		return GEOM_DATA_FORMAT_EXT[dataTag];
	}

	/**
	 * Searches geometry formats first, then image formats, then JVD; for example FILE_FORMAT_PNG
	 * (15) sits at index 2 of IMAGE_FORMAT and yields "PNG". An unknown tag logs a warning and
	 * yields an empty string.
	 */
	public String getFileExtension(int fileTag) {
		int i;
		for(i=0; i<GEOM_FORMAT_EXT.length; i++) {
			if(fileTag==GEOM_FORMAT[i]) {
				return GEOM_FORMAT_EXT[i];
			}
		}
		for(i=0; i<IMAGE_FORMAT_EXT.length; i++) {
			if(fileTag == IMAGE_FORMAT[i]) {
				return IMAGE_FORMAT_EXT[i];
			}
		}
		switch(fileTag) {
		case FILE_FORMAT_JVD:
			return "JVD";			
		default:
			PsDebug.warning("Unknown file format = "+fileTag);
		}
		return "";
	}


	/**
	 * Returns -1 for an unknown format, which ok() skips through the default branch of its save
	 * switch.
	 */
	private int getFileDialog(int fileFormat) {
		int fileDialog = -1;
		switch(fileFormat) {
		// Map file format to the save tag used by loader and viewer.
		case FILE_FORMAT_BYU : fileDialog = 44; break;
		case FILE_FORMAT_DXF : fileDialog = 45; break;
		case FILE_FORMAT_FE  : fileDialog = 46; break;
		case FILE_FORMAT_JVX : fileDialog = 47; break;
		case FILE_FORMAT_JVZ : fileDialog = 48; break;
		case FILE_FORMAT_MA  : fileDialog = 49; break;
		case FILE_FORMAT_MGS : fileDialog = 50; break;
		case FILE_FORMAT_MPL : fileDialog = 51; break;
		case FILE_FORMAT_OBJ : fileDialog = 52; break;
		case FILE_FORMAT_OFF : fileDialog = 53; break;
		case FILE_FORMAT_STL : fileDialog = 55; break;
		case FILE_FORMAT_U3D : fileDialog = 56; break;
		case FILE_FORMAT_WRL : fileDialog = 57; break;
		case FILE_FORMAT_GIF : fileDialog = 59; break;
		case FILE_FORMAT_JPG : fileDialog = 61; break;
		case FILE_FORMAT_PNG : fileDialog = 65; break;
		case FILE_FORMAT_PPM : fileDialog = 63; break;
		case FILE_FORMAT_EPS : fileDialog = 67; break;
		case FILE_FORMAT_PS : fileDialog  = 68; break;		
		case FILE_FORMAT_JVD : fileDialog = 58; break;		
		default: PsDebug.warning("Unknown file format = "+fileFormat);
		}
		return fileDialog;
	}
	
	/**
	 * Null is passed straight to the superclass. For any other event the superclass result is
	 * returned, with a preceding extra call when the event is this object.
	 */
	public boolean update(Object event) {
		if(event==null) {
			return super.update(null);
		}
		if(event == this) {
			super.update(this);
		}
		return super.update(event);
	}


	/**
	 * Writes every format in m_exportedFile and then closes the dialog through super.ok(); with no
	 * formats or no viewer it just closes.
	 */
	public void ok() {
		// check first, whether we should export anything.
		if(m_exportedFile==null || m_exportedFile.length == 0) {
			super.ok();
			return;
		}

		int		i;
		PvViewerIf		viewer = getViewer();
		if(viewer == null) {
			super.ok();
			return;
		}

		PvDisplayIf     display        = viewer.getDisplay();
		PgGeometryIf       geom;
		PgGeometryIf[]     geoms;
		boolean            bSceneTitle;
			
		// A blank title leaves geometry and display titles unchanged.
		bSceneTitle = !PuString.isEmpty(m_sceneTitle);
		if(display != null) {
			geoms = display.getGeometries();
			geom  = display.getSelectedGeometry();
			if(geoms!=null) {
				// Non-selected geometries receive author and geometry information only where
				// theirs is missing. The selected geometry is skipped here and always overwritten
				// below.
				for(i=0; i<geoms.length; i++) {
					if(geoms[i] == null || geoms[i] == geom) {
						continue;
					}
					if(geoms[i].getAuthorInfo()==null) {
						geoms[i].setAuthorInfo(m_authorInfo);
					}
					if(geoms[i].getGeometryInfo()==null) {
						geoms[i].setGeometryInfo(m_geometryInfo);
					}
					if(bSceneTitle) {
						geoms[i].setTitle(m_sceneTitle);
					}
				}
			}
			if(geom != null) {
				geom.setAuthorInfo  (m_authorInfo  );
				geom.setGeometryInfo(m_geometryInfo);
				if(bSceneTitle) {
					geom.setTitle(m_sceneTitle); 
				}
			}
			if(bSceneTitle) {
				display.setSceneTitle(m_sceneTitle);
			}
		}

		// Checked after the information pass, which is skipped when there is no display, because
		// every save below reads the display.
		if(display == null) {
			PsDebug.warning("missing display. Currently, export dialog requires a display.");
			super.ok();
			return;
		}

		PgGeometryIf[]   geomList;

		String fileDir   = m_baseDirectory;
		// With directory "/tmp/" and base "geom", this gives "/tmp/geom", and a JVX export later
		// saves "/tmp/geom.jvx".
		String fileName  = fileDir + m_baseFileName; // full file specs, but without extension
		String saveName;
		int    fileDialog;
		int    n                  = m_exportedFile.length;
		String latestExtension    = null;
		String fileExtension;
		PgLoader facade;
		PvDisplayOption     displayOption;


		// Set fields which should be saved.
		facade = new PgLoader();
		// One loader serves all formats, so the chosen data fields apply to every geometry file
		// written.
		for(i=0; i<m_exportedFields.length; i++) {
			facade.setTag(m_exportedFields[i], true);
		}

		// With no fields selected, tag 0 is switched on and then off again, leaving it cleared.
		if(m_exportedFields.length == 0) {
			facade.setTag(0, true);
			facade.setTag(0, false);
		}

		for(i=0; i<n; i++) {
			// Reset on each pass so a display option built for a JVX, JVZ or JVD file is not
			// handed to a later format.
			displayOption = null;
			fileDialog    = getFileDialog(m_exportedFile[i]);
			fileExtension = this.getFileExtension(m_exportedFile[i]);
			fileExtension = fileExtension.toLowerCase();

			// Prepare name.
			saveName = fileName + "." + fileExtension;
			
			switch(fileDialog) {
				// Per getFileDialog, 47, 48 and 58 are JVX, JVZ and JVD, the formats that carry a
				// display description with title and author.
				case 47:
				case 48:
				case 58:
				case 69:
					if(display != null) { 
						displayOption = new PvDisplayOption();
						displayOption.setOptions(display);
						if(!PuString.isEmpty(m_sceneTitle)) {
							displayOption.setTitle(m_sceneTitle);
						}
						if(m_authorInfo != null) {
							displayOption.setAuthorInfo(m_authorInfo);
						}
					}
					break;
			}
			facade.setDisplayOption(displayOption);

			// Save.
			switch(fileDialog) {

				// JVD stores only the display description, wrapped as a one-element array.
				case 58:
					// save file
					PvDisplayOption[] displays = new PvDisplayOption[1];
					displays[0] = displayOption;
					facade.saveDisplay(displays, saveName);
					break;
				case 44:
				case 45:
				case 46:
				case 47:
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 55:
				case 56:
				case 57:
					// No break follows, so compressed geometry files get ".zip" appended and then
					// fall through into the geometry save below.
					if (m_bCompress) {
						saveName += ".zip";
					}
				case 69:
					// Determine geometries to save.
					if (m_selectGeom == GEOM_SAVE_ALL) {
						geomList = display.getGeometries();
					} else if (m_selectGeom == GEOM_SAVE_VISIBLE) {
						geomList = display.getVisibleGeometries();
					} else {
						geomList = new PgGeometryIf[1];
						geomList[0] = display.getSelectedGeometry();
					}
					
					// Make sure that first geometry is the selected one.
					if(geomList != null && geomList.length>1) {
						geom = display.getSelectedGeometry();
						if(geomList[0] != geom) {
							for(int j=0; j<geomList.length; j++) {
								if(geomList[j] == geom) {
									PgGeometryIf first = geomList[0];
									geomList[0] = geom;
									geomList[j] = first;
									break;
								}
							}
						}
					}
					
					// A global flag read during writing; it is reset to false afterwards, not to
					// its earlier value.
					PuString.m_bConvertDoubleToFloat = m_bSaveAsFloat;
					facade.saveGeometry(geomList, saveName);
					PuString.m_bConvertDoubleToFloat = false;
					break;
				case 59:
				case 61:
				case 63:
				case 65:
				case 67:
				case 68:
					// Images use the size suffix, so type _sgl with JPG gives "/tmp/geom_sgl.jpg".
					String imageName = fileName;
					if(m_imageSuffix != null) {
						imageName = imageName + m_imageSuffix;
					}
					imageName = imageName + "." + fileExtension;
					// With configuration enabled, the image is rendered at the size set by
					// setImageType rather than the viewer's own size.
					if(isEnabledConfigDisplay()) {
						viewer.export(fileDialog, imageName, m_imageWidth, m_imageHeight);
					} else { 
						viewer.export(fileDialog, imageName);
					}
					break;
				default:
					// Skips the primary-file bookkeeping below for formats with no save tag.
					continue;
			}
			
			// Store extension for primary file.
			if((fileExtension.equalsIgnoreCase("jvx") || 
					fileExtension.equalsIgnoreCase("jvz"))
				){
				latestExtension = fileExtension;
			}else if(latestExtension == null) {
				if(	!fileExtension.equalsIgnoreCase("html") && !fileExtension.equalsIgnoreCase("eps") &&
					!fileExtension.equalsIgnoreCase("ps")   && !fileExtension.equalsIgnoreCase("jvd") &&
					!fileExtension.equalsIgnoreCase("gif")  && !fileExtension.equalsIgnoreCase("jpg") &&
					!fileExtension.equalsIgnoreCase("png")  && !fileExtension.equalsIgnoreCase("ppm")
					) { 
						latestExtension = fileExtension;
					}
			}
		}

		String fullFileName;

		switch(getMode()){
			case 1:
				// Returns without super.ok() or a title update.
				PsDebug.warning("mode BUG not supported yet.");
				return;
			case 2:
				String jvxBase = PsJavaView.getDirectory(PsJavaView.FILE_VALIDATE);
				String baseName;
				String actualName;
				int    m;
				String jvRel = "";

				baseName  = m_baseFileName;
				// Each non-empty directory component of the path below the validation base adds
				// one "../". For example, a path "a/b" gives "../../"; a file outside that base
				// gets "./".
				if (fileName.startsWith(jvxBase)) {
					baseName   = fileName.substring(jvxBase.length());
					actualName = PsUtil.getFilePath(baseName);
					String[] dirs =
						PuString.splitString(actualName, PsConfig.getFileSeparator());
					for (m = 0; m < dirs.length; m++) {
						if (!PuString.isEmpty(dirs[m])) {
							jvRel += "../";
						}
					}
				} else {
					jvRel = "./";
				}
				
				String homeRel = null;
			
				// Save Scenes file.
				String scenesName;
				scenesName = fileName + "." + "html";
				PrintWriter writer;
		
				// On failure the method returns without super.ok() or a title update, although the
				// geometry and image files are already written.
				writer = PsUtil.writeFile(scenesName);
				if(writer == null) {
					PsDebug.warning("could not open file = "+scenesName);
					return;
				}
		
				// Backslashes become forward slashes so the names written into the HTML work as
				// relative links.
				baseName  = baseName.replace('\\', '/');
				try {
					// The image name uses m_valImageSize and m_valImageFormat, not the current
					// image suffix, so it matches only if that image was exported with the same
					// settings.
					PgHtmlLoader.writeValidate(
						writer,
						m_sceneTitle,
						m_authorInfo,
						m_geometryInfo,
						jvRel,
						baseName+".jvx",
						baseName+".jvd",
						baseName+IMAGE_SIZE_EXT[m_valImageSize]+"."+getFileExtension(
							m_valImageFormat).toLowerCase(),
						m_valAppletWidth,
						m_valAppletHeight,
						homeRel
					);
				} catch (IOException exception) {
						PsDebug.warning("could not export file = "+scenesName);
				}
		
				// Closed even when writing failed, since the catch only logs a warning.
				writer.close();

				homeRel = null;
		
				// Save scene description.
				scenesName = fileName + "." + "jvv";
				writer     = PsUtil.writeFile(scenesName);
				if(writer == null) {
					PsDebug.warning("could not open file = "+scenesName);
					return;
				}
				try { 
					// Unlike the HTML page, the description uses the plain base name without the
					// relative directory part.
					PsXmlSrc.write(writer, 
						PgHtmlLoader.writeValidateDescr(
							m_sceneTitle,
							m_authorInfo,
							m_geometryInfo,
							m_baseFileName+".jvx",
							m_baseFileName+".jvd",
							m_baseFileName+IMAGE_SIZE_EXT[m_valImageSize]+"."+getFileExtension(
								m_valImageFormat).toLowerCase(),
							m_valAppletWidth,
							m_valAppletHeight,
							homeRel,
							m_bValidate
						)
					);
				} catch (IOException exception) {
						PsDebug.warning("could not export file = "+scenesName);
				}
		
				writer.close();
				break;
		}
			
		// Remember full name of primary file and show it in frame title.
		if(latestExtension != null) {
			fullFileName = fileName + "." + latestExtension;
			PsJavaView.setFullFileName(7, fullFileName);
			Frame frame = viewer.getFrame();  
			if(frame!=null) {
				frame.setTitle(PsConfig.getProgramAndVersion()+": "+fullFileName);
			}
		}

		super.ok();
	}

	/**
	 * Landscape ratio is forced here, so the default type 0 gives suffix "_scrn" and a size of
	 * 1280 by 1024. A type set earlier is kept, but its stored size is not recomputed.
	 */
	public void init() {
		super.init();
		m_imageRatio = IMAGE_RATIO_LANDSCAPE;
		if(m_imageType == -1) {
			setImageType(m_defImageType);
		}
	}

	public String getBaseFileName() {
		return m_baseFileName;
	}
	/**
	 * Set the base name for file saving.
	 */
	public void setBaseFileName(String fullFileName) {
		// ok() later appends a dot and an extension to the directory plus this name.
		m_baseFileName = PsUtil.getFileBaseName(fullFileName);
	}
	public void setViewer(PvViewerIf viewer) { 
		super.setViewer(viewer);
		String fileName;

		// initialize base name and directory from viewer.
		fileName = PsJavaView.getDirectory(PsJavaView.FILE_GEOMETRY);
			// Directory and base name come from the global geometry file settings, replacing any
			// earlier value in the shared static fields.
			this.setDirectory(fileName);
		fileName = PsJavaView.getFileName(7);
			setBaseFileName(fileName);

		// Specify title and author information.
		PvDisplayIf     display         = viewer.getDisplay();
		PgGeometryIf       geom = null;
		if(display!=null) { 
			geom  = display.getSelectedGeometry();
		}
		// The selected geometry's author information is shared by reference, while the global one
		// is cloned.
		if(geom!=null && geom.getAuthorInfo()!=null && geom.getAuthorInfo().getNumAuthors()>0) { 
			m_authorInfo = geom.getAuthorInfo();
		} else if(PsJavaView.getAuthorInfo()!=null && PsJavaView.getAuthorInfo().getNumAuthors()>0) { 
			m_authorInfo = (PsAuthorInfo)PsJavaView.getAuthorInfo().clone();
		}
		if(geom!=null && geom.getGeometryInfo()!=null) { 
			m_geometryInfo = geom.getGeometryInfo();
		}
		// Title preference is the display's scene title, then the selected geometry's title, then
		// its name. Without either, the previous title stays.
		if(display!=null && !PuString.isEmpty(display.getSceneTitle())) { 
			m_sceneTitle = display.getSceneTitle();
		} else {
			if(geom!=null) { 
				if(geom.getTitle()!=null) { 
					m_sceneTitle = geom.getTitle();
				} else { 
					m_sceneTitle = geom.getName();
				}
			}
		}
	}

	public String getDirectory() {
		return m_baseDirectory;
	}
	/**
	 * Set the base directory for file saving.
	 */
	public void setDirectory(String dir) {
		m_baseDirectory = dir;
	}
	public void setMode(int mode) { 
		// Mode 1 is refused with a warning and the previous mode stays in effect, matching the
		// refusal inside ok().
		if(mode == 1) { 
			PsDebug.warning("mode BUG not supported yet.");
		} else { 
			super.setMode(mode);
		}
	}


	public boolean isEnabledConfigDisplay() {
		return m_bConfigImage;
	}
	/**
	 * Enable export of images with configured size if set to true.
	 */
	public void setEnabledConfigDisplay(boolean doConfigure) {
		m_bConfigImage = doConfigure;
	}
	/**
	 * Get image type.
	 */
	public int getImageType() {
		return m_imageType;
	}
	/**
	 * Set display type. 
	 * Possible values are FILE_SIZE_USER, FILE_SIZE_SCRN etc.
	 */
	public void setImageType(int imageType) {
		// Repeating the current type returns at once, so a change of m_imageRatio alone does not
		// refresh the stored size.
		if(imageType == m_imageType) {
			return;
		}
		// The user type sets only the suffix and keeps the previous width and height.
		if(imageType == -1) {
			m_imageType       = -1;
			m_imageSuffix     = IMAGE_SIZE_EXT_USER;
		} else if(imageType >= 0 && imageType < m_maxNumImageTypes) {
			m_imageType       = imageType;
			m_imageSuffix     = IMAGE_SIZE_EXT[m_imageType];
			if(m_imageRatio == IMAGE_RATIO_LANDSCAPE) { 
				m_imageWidth  = IMAGE_SIZE_LAND[m_imageType][0];
				m_imageHeight = IMAGE_SIZE_LAND[m_imageType][1];
			} else if(m_imageRatio == IMAGE_RATIO_PORTRAIT) { 
				m_imageWidth  = IMAGE_SIZE_PORT[m_imageType][0];
				m_imageHeight = IMAGE_SIZE_PORT[m_imageType][1];
			} else if(m_imageRatio == IMAGE_RATIO_SQUARE) { 
				m_imageWidth  = IMAGE_SIZE_SQUARE[m_imageType][0];
				m_imageHeight = IMAGE_SIZE_SQUARE[m_imageType][1];
			}
		} else {
			// Out-of-range values leave type, suffix and size unchanged.
			PsDebug.warning("image type out of range, type = "+imageType);
		}
	}
	/**
	 * Get suffix added to image file names for resolution.
	 */
	public String getImageSuffix() {
		return m_imageSuffix;
	}
	/**
	 * Set suffix added to image file names.
	 */
	public void setImageSuffix(String imageSuffix) {
		m_imageSuffix = imageSuffix;
	}



	public boolean isEnabledCompress() {
		return m_bCompress;
	}
	/**
	 * Enable compression if set to true.
	 */
	public void setEnabledCompress(boolean doCompress) {
		m_bCompress = doCompress;
	}


	public PsGeometryInfo getGeometryInfo() {
		return m_geometryInfo;
	}
	/**
	 * Set the geometry information.
	 */
	public void setGeometryInfo(PsGeometryInfo geometryInfo) {
		m_geometryInfo = geometryInfo;
	}


	public boolean isEnabledSaveAsFloat() {
		return m_bSaveAsFloat;
	}
	/**
	 * Save numbers as float if set to true.
	 */
	public void setEnabledSaveAsFloat(boolean doSaveAsFloat) {
		m_bSaveAsFloat = doSaveAsFloat;
	}
}
