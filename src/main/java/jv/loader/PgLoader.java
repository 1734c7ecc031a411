package jv.loader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.List;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.BitSet;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.objectGui.PsImage;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.rsrc.PsJavaView;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.thirdParty.acmeEncoders.GifEncoder;
import jv.thirdParty.acmeEncoders.ImageEncoder;
import jv.thirdParty.acmeEncoders.PpmEncoder;

/**
 *	Generic loader for geometries.
 *	Specialized loaders are responsible to read and write geometric data in
 *	a given file format. The specialized loader is looked up by the file
 *	extension.
 *	<br>
 *	Geometry data is exchanged with the specialized loaders as `jvx`
 *	data structures PgJvxSrc which can be accessed through method `getJvx`
 *	of PgGeometry.
 *
 * @see     jv.project.PgGeometryIf
 * @see     jv.project.PgGeometry
 * @see     jv.project.PgJvxSrc
 */
public final class PgLoader {

	protected              PvDisplayOption[] m_displayOption;
	protected              BitSet         m_geometryOption;
	protected              boolean        m_bIsAnimated;
	protected              boolean        m_bShowAnimationPanel;
	protected              boolean        m_bIsEnabledOptimization;

	public final static int NUM_GEOMETRY_TAGS = 10; 


//______________________________________________________________________________
// public methods

	//________________________________________________________________________
	// IMPORT TOOLS

	/**
	 * Assemble geometries from geometric entity array to single geometry array.
	 */
	public PgGeometry[] readAnimation(PgJvxSrc[] geomEntities,
				boolean showAnimationPanel) {
		if(geomEntities == null || geomEntities.length==0) {
			PsDebug.warning("missing geometry animation");
			return null;
		}
		int numFrames = geomEntities.length;
		PgJvxSrc[][] allFrames = new PgJvxSrc[numFrames][1];
		for(int f=0; f<numFrames; f++)
			allFrames[f][0] = geomEntities[f];
		return readAnimation(allFrames, showAnimationPanel);
	}

	/**
	 * Read set of files with with names that differ only in a numbering.
	 */
	public final static PsKeyframe[] readAnimation(PsKeyframe[] animation,
						int startKeyIndex, int lastKey, String fileName) {
		return (new PgLoader()).readAnimation(animation, startKeyIndex, lastKey,
							fileName, 0);
	}

	/**
	 * Read set of files with names that differ only in a numbering.
	 * The file name must contain a single '*' which is replaced by the key
	 * index counting from startKeyIndex until lastKey. If numDigits is larger
	 * than one then the key index is padded with leading zeros up to numDigits.
	 * The key frames are placed at equidistant times between 0 and 100.
	 * A new array of key frames is returned, one for each geometry in a file.
	 */
	public PsKeyframe[] readAnimation(PsKeyframe[] animation,
						int startKeyIndex, int lastKey,
						String fileName, int numDigits) {
		if(fileName == null) {
			PsDebug.warning("missing fileName to load");
			return null;
		}
		int numFrames = lastKey - startKeyIndex + 1;
		// numGeoms stays -1 until the first file is read. The naming loop further down relies on
		// the frame loop having run at least once.
		int numGeoms = -1;
		double startTime = 0.;
		double endTime = 100.;

		// Sort geometry frames into animation[geom][frame]
		double time = startTime;
		// With lastKey equal to startKeyIndex, numFrames is 1 and the divisor is 0, so
		// timeIncrement becomes NaN and every key after the first is stored at NaN; only the first
		// key gets time 0.
		double timeIncrement = (endTime-startTime)/(numFrames - 1.);
		String[] split = PuString.splitString(fileName, '*');
		// The name must contain exactly one '*'. No '*' or more than one is rejected, because the
		// key number is inserted between the two halves.
		if(split == null || split.length != 2) {
			PsDebug.warning("wrong syntax, fileName = "+fileName);
			return null;
		}
		for(int f=0; f<numFrames; f++) {
			String num = String.valueOf(f+startKeyIndex);
			if(numDigits > 1) {
				// Zero padding for numDigits=3 turns key 7 into "007". Numbers already at least
				// numDigits wide are left as they are.
				for(int c=num.length(); c<numDigits; c++)
					num = "0"+num;
			}

			String name = split[0]+num+split[1];
			// Read frames from files.
			PgGeometry[] frame = loadGeometry((PgGeometry[]) null, name);
			if(frame == null || frame.length == 0) {
				PsDebug.warning("failed loading file = "+name);
				return null;
			}
			// The first file fixes how many parts there are. Every later file must contain the
			// same count, or the whole animation is rejected.
			if(f == 0) {
				// Set up key frames.
				numGeoms = frame.length;
				animation = new PsKeyframe[numGeoms];
				for(int g=0; g<numGeoms; g++)
					animation[g] = new PsKeyframe();
			} else if(numGeoms != frame.length) {
				PsDebug.warning("different number of geometries in file = "+name);
				return null;
			}

			// Add geometries to key frame.
			// Geometries of different type within the key frames of one part are rejected.
			for(int g=0; g<numGeoms; g++) {
				// addKey returning -1 means this frame's geometry type does not match the earlier
				// keys of the same part.
				if(animation[g].addKey(frame[g], time) == -1) {
					PsDebug.warning("geometry of different type: key="+(f+startKeyIndex)+", geom="+g);
					return null;
				}
			}
			time += timeIncrement;
		} 

		String frameName = PsUtil.getFileName(fileName);
			
		// Final steps for animation.
		for(int g=0; g<numGeoms; g++) {
			// Reset time to start time.
			animation[g].setTime(startTime);
			// Set names.
			if(numGeoms == 1)
				animation[g].setName(frameName);
			else
				animation[g].setName(frameName+"["+g+"]");

		}
		return animation;
	}

	/**
	 * Assemble animation from entity array [frame][part].
	 * Create array of keyframe objects and return dynamic geometries
	 * based on these key frames.
	 */
	public PgGeometry[] readAnimation(PgJvxSrc[][] geomEntities,
					boolean showAnimationPanel) {
		if(geomEntities == null || geomEntities.length==0) {
			PsDebug.warning("missing geometry animation");
			return null;
		}
		int numFrames = geomEntities.length;
		// The number of parts is taken from frame 0. Every later frame must have at least as many
		// parts, or the inner loop indexes past its end.
		int numGeoms = geomEntities[0].length;
		PgGeometry[] animGeom = new PgGeometry[numGeoms];
		PsKeyframe[] animation = new PsKeyframe[numGeoms];
		int type;
		int dim;
		for(int g=0; g<numGeoms; g++) {
			// Create key frames for one geometrical part.
			type = geomEntities[0][g].getType();
			dim = geomEntities[0][g].getDimOfVertices();
			PgGeometry frameGeom;
			animation[g] = new PsKeyframe();
			for(int f=0; f<numFrames; f++) {
				if(type != geomEntities[f][g].getType()) {
					PsDebug.warning("geometry type changes among key frames");
					return null;
				}
				if(dim != geomEntities[f][g].getDimOfVertices()) {
					PsDebug.warning("dimension of vertices changes among key frames");
					return null;
				}
				// Type codes 30 to 33 select point set, polygon, polygon set and element set. The
				// mapping must stay in step with assureType.
				switch (type) {
					case 30 :
						frameGeom = new PgPointSet(dim);
						break;
					case 31 :
						frameGeom = new PgPolygon(dim);
						break;
					case 32 :
						frameGeom = new PgPolygonSet(dim);
						break;
					case 33 :
						frameGeom = new PgElementSet(dim);
						break;
					default:
						// For an unknown type the source entity itself becomes the key geometry,
						// so that frame shares the caller's object instead of getting a fresh
						// copy.
						frameGeom = geomEntities[f][g];
				}
				frameGeom.setJvx(geomEntities[f][g]);

				double time;
				if(numFrames == 1)
					time = 0.;
				else
					time = 100.*f/(numFrames - 1.);
				animation[g].addKey(frameGeom, time);
			}
			// Reset time to start time.
			animation[g].setTime(0.);
			// getDynamic may return null, so the naming step below checks animGeom[g] before using
			// it, and the returned array can hold null entries.
			animGeom[g] = animation[g].getDynamic();

			// Set names of animation geometries.
			String animName = PsConfig.getMessage(15012);
			String typeName = PsConfig.getMessage(13000);
			if(animGeom[g] != null ) {
				String name = animName;
				if(numGeoms > 1)
					name = name+"["+g+"]";
				// The key is read for each part inside the loop, so both message lookups are
				// repeated once per part.
				animGeom[g].setName(name+" "+typeName+" "+geomEntities[0][g].getName());
			}
		}

		// Add animations for all geometrical parts to single animation panel.
		PsAnimation panel = new PsAnimation();
		panel.setName(PsConfig.getMessage(15013));
		for(int g=0; g<numGeoms; g++)
			panel.addTimeListener(animation[g]);
		panel.enableKeys(true);
		if(showAnimationPanel) {
			panel.getAnimationPanel().setVisible(true);
		}
		// Step sizes are 10 and 50 divided by the gaps between frames; for 11 frames they are 1
		// and 5. A single frame divides by zero and yields infinite steps.
		panel.setTimeInterval(0., 100., 10./(numFrames-1), 50./(numFrames-1));

		return animGeom;
	}

	/**
	 * Test if loaded geometry is an animation.
	 * @see #loadGeometry
	 */
	public boolean isAnimated() {
		return m_bIsAnimated;
	}

	/**
	 * Load geometric objects from presented data string.
	 * The geometry is read by the loader corresponding to the format type
	 * which is presented in form of a file extension.
	 *
	 * @param data   string containing the geometry data.
	 * @param format file format extension name.
	 * @return read geometries, or null if loading failed.
	 */
	public PgGeometry[] loadGeometry(String data, String format) {
		return loadGeometry(null, data, format);
	}

	/**
	 * Load geometric objects from presented data string.
	 * The geometry is read by the loader corresponding to the format type
	 * which is presented in form of a file extension.
	 *
	 * @param geom   geometry objects to be modified (only if reuse is possible).
	 * @param data   string containing the geometry data.
	 * @param format file format extension name.
	 * @return read geometries, or null if loading failed.
	 */
	public PgGeometry[] loadGeometry(PgGeometry[] geom, String data, String format) {
		if(data == null) {
			PsDebug.warning("missing argument: data");
			return null;
		}
		BufferedReader bIn = new BufferedReader(new StringReader(data));
		PgGeometry[] geom0 = loadGeometry(geom, bIn, format);
		try {
			bIn.close();
		} catch (IOException e) {
		}
		return geom0;
	}

	/**
	 * Load geometric objects from presented file name.
	 * The geometry is read by the loader corresponding to the format type
	 * which is presented as extension of the fileName.
	 *
	 * @param fileName name of file to read from.
	 * @return read geometry.
	 */
	public PgGeometry[] loadGeometry(String fileName) {
		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}
		return loadGeometry( (PgGeometry[]) null, fileName);
	}

	/**
	 * Load geometric objects from presented file name.
	 * The geometry is read by the loader corresponding to the format type
	 * which is presented as extension of the fileName.
	 *
	 * @param geom     geometry objects to be modified (if possible).
	 * @param fileName name of file to read from.
	 * @return read geometries, or null if loading failed.
	 */
	public PgGeometry[] loadGeometry(PgGeometry[] geom, String fileName) {
		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}

		// Read extension from file name.
		String fileExt = PsUtil.getFileExtension(fileName);
		if(PuString.isEmpty(fileExt)) {
			PsDebug.warning("missing extension in file="+fileName);
			return null;
		}
		fileExt = fileExt.toLowerCase();

		// Read the file.
		BufferedReader bIn = PsUtil.open(fileName);
		if(bIn == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;
			}
		PgGeometry[] geom0 = loadGeometry(geom, bIn, fileExt);
		try {
			bIn.close();
			bIn = null;
		} catch (IOException e) {}
		if(geom0 == null) {
			PsDebug.warning("error when reading file = "+fileName);
			return null;
		}
		for(int i=0; i<geom0.length; i++) {
			if(geom0[i] == null)
				continue;
			// Default name is object_loader, rename to object_fileName.
			String geomName = geom0[i].getName();
			// Only geometries without a name, or still carrying a loader default beginning with
			// "object_", are renamed after the file. Names coming from the file are kept.
			if(geomName == null || geomName.toLowerCase().startsWith("object_")) {
				String baseName = PsUtil.getFileBaseName(fileName);
				if(i == 0)
					geom0[i].setName(baseName);
				else
					geom0[i].setName(baseName+"["+i+"]");
			}
		}

		// Read texture images.
		if(fileExt.indexOf("jvx") != -1 || fileExt.indexOf("wrl") != -1 || fileExt.indexOf("vrml") != -1) {
			for(int iGeom=0; iGeom<geom0.length; iGeom++) {
				String textureImageName = geom0[iGeom].getTextureImageName();
				if(textureImageName != null) {
					Image image = null;
					String[] pathList = new String[2];
					pathList[0] = PsUtil.getFilePath(fileName);
					pathList[1] = PsConfig.getCodeBase();
					int p = 0;
					// First check for image in the fileName path, second in the applet's codeBase.
					for(; p<pathList.length; p++) {
						image = loadImageFromPath(pathList[p], textureImageName);
						if(image != null) {
							geom0[iGeom].setTextureImage(image);
							geom0[iGeom].setTextureImageName(pathList[p]+textureImageName);
							break;
						}
					}
					if(image == null) {
						PsDebug.warning("failed loading texture image = "+textureImageName+" in:\n\t"+PuString.mergeStrings(pathList, "\n\t"));
					}
				}
			}
			return geom0;
		} else
			return geom0;
	}

	/**
	 * Load geometric objects from presented buffered reader.
	 * The geometry is read by the loader corresponding to the format type
	 * which is presented in form of a file extension. The extensions
	 * `mgs` and `m` are read by the mathematical loader.
	 *
	 * @param geom   geometry objects to be modified (only if reuse is possible).
	 * @param in     buffered reader to read from.
	 * @param format file format extension name.
	 * @return read geometries, or null if loading failed.
	 */
	public PgGeometry[] loadGeometry(PgGeometry[] geom, BufferedReader in, String format) {
		if(in == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		if(format == null) {
			PsDebug.warning("missing format type");
			return null;
		}
		format = format.toLowerCase();

		// Reset display options.
		setDisplayOptions(null);

		// Read file.
		try {
			// Anything containing "mgs", or exactly "m", goes to the math loader here. Every other
			// format goes through the extension-to-class lookup in getLoader.
			if(format.indexOf("mgs") != -1 || format.equalsIgnoreCase("m")) {
				PgMathLoader mathLoader = new PgMathLoader();
				// The animated flag must be passed to the loader before load(), because the loader
				// reads the stream with that mode already in effect.
				if(isAnimated())
					mathLoader.setKeyAnimation(true);
				if(!mathLoader.load(in)) {
					PsDebug.warning("loading failed");
					return null;
				}
				setDisplayOption(mathLoader.getDisplayOption());
				PgJvxSrc[][] animations = mathLoader.getAnimations();
				if(animations == null || animations.length==0
												|| animations[0]==null
												|| animations[0].length==0) {
					PsDebug.warning("missing animations");
					return null;
				}
				if(mathLoader.isAnimation() || mathLoader.isKeyAnimation())
					geom = readAnimation(animations, m_bShowAnimationPanel);
				else {
					PgJvxSrc[] geomEntity = animations[0];
					// assureLength keeps the caller's geometries where it can, and assureType
					// reuses each one only if its class and vertex dimension match.
					geom = assureLength(geom, geomEntity.length);
					for(int i=0; i<geomEntity.length; i++) {
						geom[i] = assureType(geom[i], geomEntity[i].getType(), geomEntity[i].getDimOfVertices());
						geom[i].setJvx(geomEntity[i]);
						if(isEnabledOptimization() && mathLoader.isEnabledOptimization())
							PuCleanMesh.identifyVertices(geom[i]);
					}
				}
			} else {
				if(format.indexOf("jvd") != -1) {// File is display option file.
					loadDisplay(in, "jvd");
					// A display file yields options only. loadDisplay stores them through
					// setDisplayOption, and null is returned because no geometry was read.
					return null;
				} else {
					PgLoaderIf loader = getLoader(format);
					if(loader == null) {
						PsDebug.warning("unknown file extension = \""+format+"\", no loader found");
						return null;
					}
					if(isAnimated())
						loader.setAnimation(true);
					if(!loader.load(in)) {
						PsDebug.warning("loading failed");
						return null;
					}
					setDisplayOption(loader.getDisplayOption());
					
					// PgSpecialized geometries only supported for scalar geometries.
					if(!loader.isAnimation()) {
						PgGeometryIf[] specialGeom = loader.getSpecializedGeometries();
						if(specialGeom != null) {
							// Pass special geometries one by one.
							geom = assureLength(geom, specialGeom.length);
							for(int i=0; i<specialGeom.length; i++)
								geom[i] = (PgGeometry) specialGeom[i];
						} else {
							// Get or create geometry entity.
							PgJvxSrc[] geomEntity = loader.getGeometries();
							if(geomEntity==null || geomEntity.length==0) {
								PsDebug.warning("missing geometries");
								return null;
							}
							geom = assureLength(geom, geomEntity.length);
							boolean isFileOptimized = loader.isEnabledOptimization();
							if(PsConfig.isApplication())
								PsConfig.runGC();
							for(int i=0; i<geomEntity.length; i++) {
								geom[i] = assureType(geom[i], geomEntity[i].getType(), geomEntity[i].getDimOfVertices());
								// Share instances of the source while copying its data.
								geom[i].setEnabledInstanceSharing(true);
								geom[i].setJvx(geomEntity[i]);
								geom[i].setEnabledInstanceSharing(false);
								geomEntity[i] = null;
								// Import cleaning-up.
								if(isEnabledOptimization() && isFileOptimized && PsJavaView.m_bAutoIdentify) {
									PuCleanMesh.identifyVertices(geom[i]);
								}
							}
						}
					} else {
						// File is animated.
						PgJvxSrc[][] allFrames = loader.getAnimations();
						// Some loaders report an animation as a flat list of frames with one part
						// each, so getGeometries is wrapped as a frame array.
						if(allFrames == null) {
							PgJvxSrc[] geomEntity = loader.getGeometries();
							if(geomEntity==null || geomEntity.length==0) {
								PsDebug.warning("missing geometries");
								return null;
							}
							geom = readAnimation(geomEntity, m_bShowAnimationPanel);
						} else {
							if(allFrames.length==0 || allFrames[0]==null
											|| allFrames[0].length==0) {
								PsDebug.warning("incomplete animation array");
								return null;
							}
							geom = readAnimation(allFrames, m_bShowAnimationPanel);
						}
					}
				}
			}		
		} catch (OutOfMemoryError e) {
			PsDebug.outOfMemory(e);
		}

		if(PsConfig.isApplication())
			PsConfig.runGC();

		return geom;
	}

	/** 
	 * Save geometries to string in given format.
	 */
	public static String saveToString(PgGeometryIf[] geom, String format) {
		return (new PgLoader()).saveGeometryToString((PgGeometry[]) geom, format);
	}

	/** 
	 * Save string to file.
	 */
	public boolean saveString(String data, String fileName) {
		if(data == null) {
			PsDebug.warning("missing data to save.");
			return false;
		}
		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}
		
		PrintWriter outWriter;

		// A stand-alone application writes the file itself. Otherwise the text is shown in an
		// export dialog and true is returned even though nothing was written.
		if(PsConfig.isApplication()) {
			outWriter = PsUtil.writeFile(fileName);
			if(outWriter == null) {
				PsDebug.warning("could not open file = "+fileName);
				return false;
			}
			outWriter.println(data);
			outWriter.close();

		} else {
			PgExport_Dialog expDlg = new PgExport_Dialog(PsConfig.getFrame(), PsConfig.getProgram()+" "+PsConfig.getMessage(24108), false);
			String fileExt = PsUtil.getFileExtension(fileName);
			if(fileExt != null)
				expDlg.setFilenameExtension(fileExt);
			expDlg.setText(data);
			expDlg.setVisible(true);
		}

		return true;
	}

	/** 
	 * Load all model names of list xml file (file.lst).
	 */
	static public boolean readAll(List list, String fileName) {

		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}

		PsXmlSrc data = PsXmlLoader.read(fileName);

		if(data == null) {
			PsDebug.warning("failed to read list from file = "+fileName, list);
			return false;
		}

		PsXmlNode root = data.getRootNode();
		if(root == null) {
			PsDebug.warning("missing root node when reading list from file = "+fileName, list);
			return false;
		}
		// The list is cleared only after the XML parses and has a root, so a read failure leaves
		// the old entries in place.
		list.removeAll();

		// Handle directories.
		PsXmlNode child = root.getChild("directories");
		if(child == null) {
			PsDebug.warning("root node contains no directories element, file = "+fileName);
			return false;
		}
		PsXmlNode[] dirNodes = child.getChildren("directory");
		// Directory names come before model names in the list. A directory without a name is
		// skipped with a warning.
		if(dirNodes != null) {

			PsDebug.message("directory contains no subdirectories, dir = "+fileName, false);
			PsXmlNode node;
			for(int i=0; i<dirNodes.length; i++) {
				node = dirNodes[i].getChild("name");
				if(node == null)
					PsDebug.warning("directory has no name, dir = "+fileName);
				else
					list.add(node.getContent());
			}
		}

		// Handle models.
		child = root.getChild("models");
		if(child == null) {
			PsDebug.warning("root node contains no models element, file = "+fileName);
			return false;
		}
		// A models element that has no model entries makes the method return false, even though
		// the directory names have already been added.
		PsXmlNode[] nodes = child.getChildren("model");
		if(nodes == null) {
			PsDebug.warning("models node contains no models entries, file = "+fileName);
			return false;
		}

		for(int i=0; i<nodes.length; i++)
			list.add(nodes[i].getContent());
		// Nothing beyond the shown null checks filters the entries, so every model node's content
		// is added as it is.
		return true;
	}


	/**
	 * Assemble geometries from geometric entity array to single geometry array.
	 */
	public static PgGeometry[] read(PgJvxSrc[] geomEntities,
				boolean showAnimationPanel) {
		return (new PgLoader()).readAnimation(geomEntities, showAnimationPanel);
	}

	/**
	 * Get option and display settings.
	 */
	public PvDisplayOption[] getDisplayOptions() {
		return m_displayOption;
	}

	/**
	 * Get option and display settings for first view.
	 */
	public PvDisplayOption getDisplayOption() {
		// Index 0 holds the options of the first view. Null is returned when no options are set or
		// the array is empty.
		if(m_displayOption == null || m_displayOption.length <=0)
			return null;
		else
			return m_displayOption[0];
	}

	/**
	 * Set option and display setting for first view.
	 */
	public void setDisplayOption(PvDisplayOption option) {
		// Passing null here stores a one-element array holding null, not null itself, so
		// getDisplayOption then returns null while getDisplayOptions does not.
		setDisplayOptions(new PvDisplayOption[] {option});
	}

	/**
	 * Set array of option and display settings for all views.
	 */
	public void setDisplayOptions(PvDisplayOption[] options) {
		m_displayOption = options;
	}

	/**
	 * Assemble animation from entity array [frame][part].
	 * Create array of keyframe objects and return dynamic geometries
	 * based on these key frames.
	 */
	public static PgGeometry[] read(PgJvxSrc[][] geomEntities,
						boolean showAnimationPanel) {
		return (new PgLoader()).readAnimation(geomEntities, showAnimationPanel);
	}

	/**
	 * Load geometric objects from presented data string.
	 * @deprecated   use equivalent method of class PgLoader.
	 *
	 * @param geom   geometry objects to be modified (only if reuse is possible).
	 * @param data   string containing the geometry data.
	 * @param format file format extension name.
	 * @return read geometries, or null if loading failed.
	 */
	public static PgGeometry[] load(PgGeometry[] geom, String data, String format) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader = new PgLoader();
		return loader.loadGeometry(geom, data, format);
	}

	/**
	 * Load geometric objects from presented file name.
	 * @deprecated   use equivalent method of class PgLoader.
	 *
	 * @param fileName name of file to read from.
	 * @return read geometry.
	 */
	public static PgGeometry[] load(String fileName) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader = new PgLoader();
		return loader.loadGeometry((PgGeometry[]) null, fileName);
	}

	/**
	 * Load geometric objects from presented file name.
	 * @deprecated   use equivalent method of class PgLoader.
	 *
	 * @param geom     geometry objects to be modified (if possible).
	 * @param fileName name of file to read from.
	 * @return read geometries, or null if loading failed.
	 */
	public static PgGeometry[] load(PgGeometry[] geom, String fileName) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader = new PgLoader();
		return loader.loadGeometry(geom, fileName);
	}

	/**
	 * Load geometric objects from presented buffered reader.
	 * @deprecated   use equivalent method of class PgLoader.
	 *
	 * @param geom   geometry objects to be modified (only if reuse is possible).
	 * @param in     buffered reader to read from.
	 * @param format file format extension name.
	 * @return read geometries, or null if loading failed.
	 */
	public static PgGeometry[] load(PgGeometry[] geom, BufferedReader in, String format) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader = new PgLoader();
		return loader.loadGeometry(geom, in, format);
	}

	/**
	 * Load buffered input stream corresponding to format type and return
	 * display options.
	 * @deprecated   use equivalent method of class PgLoader.
	 *
	 */
	public static PvDisplayOption[] load(BufferedReader in, String format) {
		PsDebug.warning("use of deprecated method.");
		PgLoader loader = new PgLoader();
		return loader.loadDisplay(in, format);
	}

	/**
	 * Load image from file and check if is loaded completely.
	 */
	private Image loadImageFromPath(String path, String imageName) {
		if(imageName == null)
			return null;
		Image image = PsImage.getImage(path+imageName);
		if(image != null) {
			 // An image handle can exist for a file that is missing, so the image is counted as
			 // found only when loading it actually succeeds.
			 if(!PsImage.loadImage(PsConfig.getFrame(), image)) {
				// Image does not exist.
				image = null;
			}
		}
		return image;
	}


	/**
	 * Save geometries to file.
	 */
	public static boolean save(PgGeometryIf[] geom, String fileName) {
		return (new PgLoader()).saveGeometry(geom , fileName);
	}

	/** 
	 * Save string to file.
	 */
	public static boolean save(String data, String fileName) {
		return (new PgLoader()).saveString(data, fileName);
	}

	/** 
	 * Save display options to file.
	 */
	public static boolean save(PvDisplayOption[] options, String fileName) {
		PsDebug.warning("usage of deprecated method.");
		PgLoader loader = new PgLoader();
		return loader.saveDisplay(options, fileName);
	}

	/**
	 * Save image to file.
	 */
	public static boolean save(Image image, String fileName) {
		PgLoader loader = new PgLoader();
		return loader.saveImage(image, fileName);
	}

	// Read double precision number from stream tokenizer.
	public static double parseDouble(StreamTokenizer tokStr) throws IOException {
		return PuDouble.parseDouble(tokStr);
	}

	// Make sure that geometry has the given dimension of vertices and is of specified type.
	private static PgGeometry assureType(PgGeometry geom, int type, int dim) {
		// A geometry with a different vertex dimension is never reused. The class check uses exact
		// class equality, so subclasses are replaced too.
		if(geom != null && geom.getDimOfVertices() != dim)
			geom = null;
		switch (type) {
			case 31:
				if (geom == null || geom.getClass() != PgPolygon.class)
					geom = new PgPolygon(dim);
				break;
			case 32:
				if (geom == null || geom.getClass() != PgPolygonSet.class)
					geom = new PgPolygonSet(dim);
				break;
			case 33:
				if (geom == null || geom.getClass() != PgElementSet.class)
					geom = new PgElementSet(dim);
				break;
			case 34 :
				Class tetraClass = null;
				try {
					// Check for tetra set without checking on access to dev package.
					tetraClass = Class.forName("dev.volume.PgTetraSet");
				} catch (ClassNotFoundException e) {}
				if (geom == null || geom.getClass() != tetraClass) {
					if(tetraClass != null) {
						// The instance is created without a dimension and set to dim afterwards.
						geom = (PgGeometry) PsUtil.newInstance("dev.volume.PgTetraSet");
						((PgPointSet) geom).setDimOfVertices(dim);
					}
				}
				break;
			default :
				if (geom == null || geom.getClass() != PgPointSet.class)
					geom = new PgPointSet(dim);
				break;
		}
		return geom;
	}
	
	/**
	 * Save image to file.
	 */
	public boolean saveImage(Image image, String fileName) {
		if(image == null) {
			PsDebug.warning("missing image to save.");
			return false;
		}

		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}

		// The extension is whatever follows the last '.'. With no dot at all, the whole file name
		// counts as the extension and is rejected below.
		String fileExt = fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
		if(PuString.isEmpty(fileExt)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		fileExt = fileExt.toLowerCase();

		if(!fileExt.equalsIgnoreCase("gif") && !fileExt.equalsIgnoreCase("jpg")
						&& !fileExt.equalsIgnoreCase("png")
						&& !fileExt.equalsIgnoreCase("ppm") ) {
			PsDebug.warning("unknown image file ext = "+fileExt);
			return false;
		}

		if(fileExt.equalsIgnoreCase("gif") || fileExt.equalsIgnoreCase("ppm")) {

			// Generate GIF image data using Acme Encoders.
			ByteArrayOutputStream fbos = new ByteArrayOutputStream();
			FileOutputStream fos = null;

			// Create ImageEncoder depending on extension.
			ImageEncoder encoder = null;
			if(fileExt.equalsIgnoreCase("gif"))
				encoder = new GifEncoder(image, fbos);
			else if(fileExt.equalsIgnoreCase("ppm"))
				encoder = new PpmEncoder(image, fbos);
			
			if(encoder == null) {
				PsDebug.warning("Failed to create an encoder, ext = "+fileExt+"\n\t file = "+fileName);
				return false;
			}
			
			// Encode image data into stream.
			try {
				encoder.encode();

				// Check output stream.
				if(fbos.size() == 0) {
					PsDebug.warning("image data has size 0");
					return false;
				}

				// Open file stream.
				try {
					fos = new FileOutputStream(fileName);
				} catch (FileNotFoundException e) {
					PsDebug.warning("could not open file = "+fileName);
					return false;
				}

				// Copy byte array to file stream.
				fbos.writeTo(fos);		
				fos.flush();

			} catch (IOException e) {
				// Encoding error.
				PsDebug.error("Failed to save image: Exception = "+e.toString()+"\n\t file = "+fileName);
				return false;
				} finally {
					// Close streams.
					try {
						fbos.close();
						fbos = null;
						if(fos != null) {
							fos.close();
							fos = null;
						}
					} catch (IOException e) {}
				}

		} else if(fileExt.equalsIgnoreCase("jpg")) {
			// JPEG and PNG encoders exist only in optional archive 3. Without it an error is
			// logged, but the method still returns true.
			if(PsConfig.hasArchive(PsConfig.ARCHIVE_DEV)) {
				FileOutputStream fos = null;
				// Create ImageEncoder using reflections.
				try {
					fos = new FileOutputStream(fileName);
					PsImageCoderIf encoder = (PsImageCoderIf) PsUtil.newInstance("dev.thirdParty.jpegEncode.JpegEncoder");
					if(encoder == null) {
						PsDebug.error("Failed to created JpegEncoder when trying to save image\n\t file = "+fileName);
						return false;
					}
					encoder.setImage(image);
					encoder.setOutputStream(fos);
					encoder.encode();

				} catch (IOException e) {
					PsDebug.error("Failed to save image: Exception = "+e.toString()+"\n\t file = "+fileName);
					return false;
				} finally {
					try {
						if(fos != null)
							fos.close();
						fos = null;
					} catch (IOException e) {}
				}
			} else {
				PsDebug.error("missing JPEG encoder, not included in current distribution.");
			}
				
		} else if(fileExt.equalsIgnoreCase("png")) {
			if(PsConfig.hasArchive(PsConfig.ARCHIVE_DEV)) {
				FileOutputStream fos = null;
				// Create ImageEncoder using reflections.
				try {
					fos = new FileOutputStream(fileName);
					PsImageCoderIf encoder = (PsImageCoderIf) PsUtil.newInstance("dev.thirdParty.pngj.PngEncoder");
					if(encoder == null) {
						PsDebug.error("Failed to created PngEncoder when trying to save image\n\t file = "+fileName);
						return false;
					}
					encoder.setImage(image);
					encoder.setOutputStream(fos);
					encoder.encode();

				} catch (IOException e) {
					PsDebug.error("Failed to save image: Exception = "+e.toString()+"\n\t file = "+fileName);
					return false;
				} finally {
					try {
						if(fos != null)
							fos.close();
						fos = null;
					} catch (IOException e) {}
				}
			} else {
				PsDebug.error("missing PNG encoder, not included in current distribution.");
			}
				
		}
		return true;
	}

	// Read double precision number from string.
	public static double parseDouble(String str) {
		return PuDouble.parseDouble(str);
	}

	// make sure that geometry array is of size len.
	private static PgGeometry[] assureLength(PgGeometry[] geom, int len) {
		if(geom == null)
			return new PgGeometry[len];
		if(len == geom.length)
			return geom;
		else {
			PgGeometry[] geom2 = new PgGeometry[len];
			// Existing entries are copied up to the shorter of the two lengths. A longer array
			// leaves null slots that the callers fill.
			for(int g=0; g<Math.min(len, geom.length); g++) 
				geom2[g] = geom[g];
			return geom2;
		}
	}

	public boolean isEnabledOptimization() {
		return m_bIsEnabledOptimization;
	}

	/**
	 * Save display options to file.
	 */
	public boolean saveDisplay(PvDisplayOption[] options, String fileName) {
		if(options == null) {
			PsDebug.warning("missing option to save.");
			return false;
		}

		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}

		String fileExt = fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
		if(PuString.isEmpty(fileExt)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		fileExt = fileExt.toLowerCase();

		if(!fileExt.equalsIgnoreCase("jvd")) {
			PsDebug.warning("unknown option file ext = "+fileExt);
			return false;
		}

		// Export the images if not yet present in the directory of the display file.

		String filePath;
		String baseName;
		boolean isDeveloper = false;
		// Without archive 3 only GIF can be written, so image names that are derived or corrected
		// receive that extension.
		String extGeom = ".gif";
		if(PsConfig.hasArchive(PsConfig.ARCHIVE_DEV)) {
			extGeom = ".jpg";
			isDeveloper = true;
		}
		for(int i=0; i<options.length; i++) {
			// Export background image if not yet present in current archive directory.
			Image backImage = options[i].getBackgroundImage();
			boolean showBack = options[i].getOption(PvDisplayOption.SHOW_BACKGROUND_IMAGE);
			Image foreImage = options[i].getForegroundImage();
			boolean showFore = options[i].getOption(PvDisplayOption.SHOW_FOREGROUND_IMAGE);

			if((backImage != null && showBack) || (foreImage != null && showFore)) {
				// Report error if file path or basename is missing.
				filePath = PsUtil.getFilePath(fileName);
				baseName = PsUtil.getFileBaseName(fileName);
				if(filePath == null || baseName == null) {
					PsDebug.warning("unable to extract path or base name of file name = "+fileName);
					// A failure to split the path stops the image export for all remaining views,
					// but the display file is still written.
					break;
				}
			
				// Check background image and export if applicable.
				if(showBack && backImage != null) {
					String bgiName = options[i].getBackgroundImageFile();
					boolean isPresent = false;
					if(bgiName != null) {
						// Check if already present in current archive dir.
						isPresent = new File(filePath+bgiName).exists();
					}
					if(!isPresent) {
						boolean warnFormat = false;
						// Check extension and rename if not correct.
						if(bgiName == null) {
							bgiName = baseName+"_"+options[i].getName()+extGeom;
							if(extGeom.equals(".gif"))
								warnFormat = true;
						} else {
							// Check name and image extension.
							bgiName = PsUtil.getFileName(bgiName);
							if(isDeveloper && (!bgiName.endsWith(".jpg") && !bgiName.endsWith(".gif"))) {
								bgiName = bgiName+".jpg";
								warnFormat = true;
							} else if(!isDeveloper && !bgiName.endsWith(".gif")) {
								bgiName = bgiName+".gif";
								warnFormat = true;
							}
						}
						// Update display option file.
						options[i].setBackgroundImageFile(bgiName);
						String bgiFile = filePath+bgiName;
						// The name stored in the options changes even when the image file exists,
						// so the saved display file refers to the existing file.
						if(!new File(bgiFile).exists()) {
							if(warnFormat)
								PsDebug.warning("currently, background image is always saved in GIF format.");
							saveImage(backImage, bgiFile);
						}
					}
				}
			
				// Check foreground image and export if applicable.
				if(showFore && foreImage != null) {
					String fgiName = options[i].getForegroundImageFile();
					boolean isPresent = false;
					if(fgiName != null) {
						// Check if already present in current archive dir.
						isPresent = new File(filePath+fgiName).exists();
					}
					if(!isPresent) {
						boolean warnFormat = false;
						// Check extension and rename if not correct.
						if(fgiName == null) {
							fgiName = baseName+"_"+options[i].getName()+extGeom;
							if(extGeom.equals(".gif"))
								warnFormat = true;
						} else {
							// Check name and image extension.
							fgiName = PsUtil.getFileName(fgiName);
							if(isDeveloper && (!fgiName.endsWith(".jpg") && !fgiName.endsWith(".gif"))) {
								fgiName = fgiName+".jpg";
								warnFormat = true;
							} else if(!isDeveloper && !fgiName.endsWith(".gif")) {
								fgiName = fgiName+".gif";
								warnFormat = true;
							}
						}
						// Update display option file.
						options[i].setForegroundImageFile(fgiName);
						String fgiFile = filePath+fgiName;
						// Export image.
						if(!new File(fgiFile).exists()) {
							if(warnFormat)
								PsDebug.warning("currently, foreground image is always saved in GIF format.");
							saveImage(foreImage, fgiFile);
						}
					}
				}
			}
		}
		
		// Save display options file.
		PvDisplayLoader loader = new PvDisplayLoader();
		// Save additional geometry option info to store geometry loading options.
		if(m_geometryOption != null) {
			// Geometry tags are written into the display file so that the reading options survive
			// alongside the view settings.
			loader.setGeometryOption(m_geometryOption);
		}

		return saveString(loader.write(options), fileName);
	}

	/** 
	 * Save geometries to string in given format.
	 */
	public String saveGeometryToString(PgGeometry[] geom, String format) {
		if(geom == null || geom.length==0) {
			 PsDebug.warning("missing geometry to save.");
			return null;
		}

		if(format == null) {
			PsDebug.warning("missing file name extension.");
			return null;
		}
		format = format.toLowerCase();

		// Each of these formats holds only one geometry. BYU and STL also require the first
		// geometry to be a surface.
		if(format.equalsIgnoreCase("byu") || format.equalsIgnoreCase("dxf")
				|| format.equalsIgnoreCase("fe") || format.equalsIgnoreCase("mgs")
				|| format.equalsIgnoreCase("mpl") || format.equalsIgnoreCase("obj")
				|| format.equalsIgnoreCase("off") || format.equalsIgnoreCase("stl")) {

			// Warn that these formats save only a single geometry.
			if(geom.length > 1)
				PsDebug.warning("only the active geometry of the scene is saved"
						+"\n\tbecause restriction of the file format resp. export module"
						+"\n\tUse JVX format to save more geometries in a single file.");
			// Formats BYU and STL save surfaces only.
			if(format.equalsIgnoreCase("byu") || format.equalsIgnoreCase("stl")) {
				if( !(geom[0] instanceof PgJvxSrc) && !(geom[0] instanceof PgElementSet)) {
					PsDebug.warning("format does not save other geometries besides surfaces"
										+", ext = "+format);
					return null;
				}
			}

		}

        PgLoaderIf loader = getLoader(format);
		
		if(loader == null) {
			PsDebug.warning("unknown file extension, no loader found");
			return null;
		}

		if(getDisplayOption() != null)
			loader.setDisplayOption(getDisplayOption());
	
		// clone is a shallow copy of the array. projectFromAmbientSpace therefore changes the
		// caller's geometries themselves.
		PgGeometry[] copyGeom = (PgGeometry[]) geom.clone();
		if(!format.equalsIgnoreCase("jvx")) {
			// Project geometries when they are intended to be saved in a
			// format other than JVX.
			for(int i=0; i<copyGeom.length; i++) {
				if(copyGeom[i] == null || copyGeom[i] instanceof PgJvxSrc)
					continue;
				copyGeom[i].projectFromAmbientSpace();
			}
		}
		
		PgJvxSrc[] entities = assureJvx(copyGeom);
		StringWriter stringWriter = new StringWriter();

		try {
			if(!loader.write(stringWriter, entities)) {
				PsDebug.warning("error during export.");
				return null;
			}
		} catch (IOException e) {
			// After a write exception the partial text written so far is still returned and not
			// null.
			PsDebug.warning("failed writing to writer,", e);
		}
		return stringWriter.toString();
	}

	/**
	 * Create loader with default settings.
	 */
	public PgLoader() {
		init();
	}

	/**
	 * Get reading data tags.
	 */
	public boolean getTag(int n) {
		if(m_geometryOption == null) 
			return false;
		else
			return	m_geometryOption.get(n);
	}

	/**
	 * Set reading data tags.
	 */
	public void setTag(int n, boolean value) {
		if(value) {
			if(m_geometryOption == null) 
				m_geometryOption = new BitSet(NUM_GEOMETRY_TAGS);
			m_geometryOption.set(n);
		} else {
			if(m_geometryOption == null) 
				return;
			m_geometryOption.clear(n);
		}
	}

	/** 
	 * Load all sub directories of list xml file (dir.lst).
	 * The entry ".." to refer to the parent directory is set as first element
	 * of the list.
	 */
	public static boolean readDirs(List list, String fileName) {

		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}

		list.removeAll();
		// ".." always comes first, and true is returned even when the directory file cannot be
		// read.
		list.add("..");
		String[] dirs = readDirs(fileName);
		if(dirs != null) {
			for(int i=0; i<dirs.length; i++)
				list.add(dirs[i]);
			return true;
		} else
			return true;
	}

	/** 
	 * Load all sub directories of list xml file (dir.lst).
	 * Directories without name are left as null entries.
	 */
	public static String[] readDirs(String fileName) {

		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}

		PsXmlSrc data = PsXmlLoader.read(fileName);
		if(data == null) {
			PsDebug.warning("failed to read list from file = "+fileName);
			return null;
		}

		PsXmlNode root = data.getRootNode();
		if(root == null) {
			PsDebug.warning("missing root node in file = "+fileName);
			return null;
		}

		// Handle directories.
		PsXmlNode child = root.getChild("directories");
		if(child == null) {
			PsDebug.warning("root node contains no directories element, file = "+fileName);
			return null;
		}

		// Handle directories.
		PsXmlNode[] dirNodes = child.getChildren("directory");
		if(dirNodes == null) {
			PsDebug.warning("directories node contains no directory entries, file = "+fileName);
			return null;
		}

		// Indices follow the XML order. A nameless directory leaves a null at its index instead of
		// shifting the later entries.
		String[] dirs = new String[dirNodes.length];
		PsXmlNode node;
		for(int i=0; i<dirNodes.length; i++) {
			node = dirNodes[i].getChild("name");
			if(node == null)
				PsDebug.warning("directory "+String.valueOf(i)+" has no name and skipped, file = "+fileName);
			else
				dirs[i] = node.getContent();
		}
		return dirs;
	}

	/**
	 * Save geometries to file.
	 */
	public boolean saveGeometry(PgGeometry[] geom, String fileName) {
		if(geom == null) {
			 PsDebug.warning("missing geometries");
			return false;
		}

		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return false;
		}

		String fileExt = PsUtil.getFileExtension(fileName);
		if(PuString.isEmpty(fileExt)) {
			PsDebug.warning("missing extension in file name.");
			return false;
		}
		fileExt = fileExt.toLowerCase();

		// PgJvxSrc geometry is saved in original state, all other file formats save only 3d data.
		PgGeometry[] copyGeom = (PgGeometry[]) geom.clone();
		if(!fileExt.equalsIgnoreCase("jvx")) {
			// Project geometries to 3-d when they are intended to be saved in a
			// format other then JVX.
			for(int i=0; i<copyGeom.length; i++) {
				if(copyGeom[i] == null || copyGeom[i] instanceof PgJvxSrc)
					continue;
				if(copyGeom[i].getAmbientProjection() != 0)
					copyGeom[i].projectFromAmbientSpace();
				else
					copyGeom[i].setDimOfVertices(Math.min(copyGeom[i].getDimOfVertices(), 3));
			}
		}

		boolean isApplication = PsConfig.isApplication();
		String[] savedTextureNames = new String[copyGeom.length];
		if(isApplication) {
			// Texture images are saved unless disabled by geometry option 5.
			boolean canSaveImage = true;
			if(m_geometryOption != null)
				canSaveImage = m_geometryOption.get(PgLoaderIf.GEOM_DATA_TEXTURE);
			String filePath = PsUtil.getFilePath(fileName);
			String baseName = PsUtil.getFileBaseName(fileName);
			if(filePath == null || baseName == null) {
				PsDebug.warning("unable to extract path or base name of file name = "+fileName);
				canSaveImage = false;
			}

			// Check if texture must be saved
			if(canSaveImage) {
				boolean isDeveloper = false;
				String extGeom = ".gif";
				if(PsConfig.hasArchive(PsConfig.ARCHIVE_DEV)) {
					extGeom = ".jpg";
					isDeveloper = true;
				}
				boolean exportTexture = false;
				for(int g=0; g<copyGeom.length; g++) {
					// copyGeom entries are not checked for null here, although the projection loop
					// above skips nulls.
					Image image = copyGeom[g].getTextureImage();
					if(image != null) {
						if(!fileExt.equalsIgnoreCase("jvx") && !fileExt.equalsIgnoreCase("jvf") && !fileExt.equalsIgnoreCase("jvz") && !fileExt.equalsIgnoreCase("wrl"))
							if(fileExt.equalsIgnoreCase("obj"))
								PsDebug.warning("Texture coordinates and image saved,\n but OBJ file will only know the texture coordinates\n and not the name of the image file.");
							else
								PsDebug.warning("geometry format does not know about texture. Texture image saved anyway.");
						String imageName = copyGeom[g].getTextureImageName();	
						savedTextureNames[g] = imageName;

						if(imageName == null) {
							imageName = copyGeom[g].getName()+extGeom;
							if(extGeom.equals(".gif"))
								exportTexture = true;
						} else {
							// Check name and image extension.
							imageName = PsUtil.getFileName(imageName);
							if(isDeveloper && (!imageName.endsWith(".jpg") && !imageName.endsWith(".gif"))) {
								imageName = imageName+".jpg";
								exportTexture = true;
							} else if(!isDeveloper && !imageName.endsWith(".gif")) {
								imageName = imageName+".gif";
								exportTexture = true;
							}
						}
						// Prefix texture image name with base name of the geometry file.
						if(!imageName.startsWith(baseName))
							imageName = baseName+"_"+imageName;
						// Update texture image name.
						copyGeom[g].setTextureImageName(imageName);
						// Write texture image to file in the directory of the geometry file.
						String bgiFile = filePath+imageName; 
						saveImage(image, bgiFile);
						if(exportTexture) {
							PsDebug.warning("currently, texture is always saved in GIF format.");
							// When the format is forced to GIF, a PPM copy with the same base name
							// is written as well.
							String textFile = bgiFile.substring(0, bgiFile.lastIndexOf('.'))+".ppm";
							saveImage(image, textFile);
						}
					}
				}
			}

			FileOutputStream outFile;
			DataOutputStream os;
			boolean result = false;
            PrintWriter outWriter = null;
			
			// Handle Universal File Format U3D specially because
			// file format can contain binary data.
			if(fileExt.equalsIgnoreCase("u3d") || fileExt.equalsIgnoreCase("pdf")) {
				os = null;
				try {
					outFile = new FileOutputStream(fileName);
					BufferedOutputStream outBuffer = new BufferedOutputStream(outFile);
					os = new DataOutputStream(outBuffer);
					PgLoaderIf loader = getLoader(fileExt);
					if(loader == null) {
						PsDebug.warning("unknown file extension, no loader found");
						os.close();
						return false;
					}
					if(m_geometryOption != null)
						loader.setGeometryOption(m_geometryOption);
					if(getDisplayOption() != null)
						loader.setDisplayOption(getDisplayOption());
					PgJvxSrc[] entities = assureJvx(copyGeom);
					result = loader.write(os, entities);
					os.close();
					os = null;
				} catch (IOException e) {
					PsDebug.warning("failed writing to outWriter,", e);
				}
			} else {
				outWriter = PsUtil.writeFile(fileName);
				if(outWriter == null) {
					PsDebug.warning("could not open file = "+fileName);
					return false;
				}
				try {
					if(fileExt.equalsIgnoreCase("html")) {
						// Export geometry in JVX format.
						String fileNameBase = fileName.substring(0, fileName.lastIndexOf('.'));
						saveGeometry(copyGeom, fileNameBase+".jvx");
						Dimension windowSize = new Dimension(400, 300);
						PvDisplayOption option = getDisplayOption();
						if(option != null) {
							// Export display options in JVD format.
							saveDisplay(m_displayOption, fileNameBase+".jvd");
							windowSize = option.getWindowSize();
						}
						String fileNameBase2 = PsUtil.getFileName(fileNameBase);
						result = PgHtmlLoader.write(outWriter, fileNameBase2+".jvx", fileNameBase2+".jvd", windowSize.width, windowSize.height);
					} else {
						PgLoaderIf loader = getLoader(fileExt);
						if(loader == null) {
							PsDebug.warning("unknown file extension, no loader found");
							outWriter.close();
							return false;
						}
						if(m_geometryOption != null)
							loader.setGeometryOption(m_geometryOption);
						if(getDisplayOption() != null)
							loader.setDisplayOption(getDisplayOption());
						PgJvxSrc[] entities = assureJvx(copyGeom);
						result = loader.write(outWriter, entities);
					}
				} catch (IOException e) {
					PsDebug.warning("failed writing to writer,", e);
				}
				outWriter.close();
				outWriter = null;
			}

			// Set back textures since names have been changed.
			for(int g=0; g<copyGeom.length; g++)
				if(copyGeom[g].getTextureImage() != null && savedTextureNames[g] != null && savedTextureNames[g] != "")
						copyGeom[g].setTextureImageName(savedTextureNames[g]);

			PsConfig.runGC();
			// Do error control.
			if(!result)
				PsDebug.warning("error during export.");
			return result;
		} else {
			// Outside an application the file cannot be written directly, so the text goes through
			// saveString, which shows it in the export dialog.
			String outString = saveGeometryToString(copyGeom, fileExt);
			if(outString == null) {
				PsDebug.warning("error during export.");
				return false;
			}
			return saveString(outString, fileName);
		}
	}

	/**
	 * Save geometries to file.
	 */
	public boolean saveGeometry(PgGeometryIf[] geom, String fileName) {
		if(geom == null) {
			 PsDebug.warning("missing geometry to save.");
			return false;
		}
		PgGeometry[] geomEntity = new PgGeometry[geom.length];
		for(int i=0; i<geom.length; i++)
			geomEntity[i] = (PgGeometry) geom[i];
		return saveGeometry(geomEntity, fileName);
	}


//----------------------------------------------------------------------------------
// HELPER METHODS
//----------------------------------------------------------------------------------


	/**
	 * Get loader object for presented format.
	 */
    private static PgLoaderIf getLoader(String format) {
		String className;

		// Read extension from file name like xxx.ext.gz or xxx.ext.zip.
		// Cut away the second extension.
		if (format.endsWith(".gz") || format.endsWith(".zip")) {
			format = format.substring(0, format.lastIndexOf("."));
		}
		if (PuString.isEmpty(format)) {
			PsDebug.warning("extension must have the form *.ext or *.ext.gz or *.ext.zip\n\twhere 'ext' is one of the supported geometry file formats.");
			return null;
		}
	
		// Translate format type to loaderName.
		// Do special treatment of mathematical loader format.
		if(format.equalsIgnoreCase("mpl"))
			className = "Maple";
		else if(format.equalsIgnoreCase("mgs") || format.equalsIgnoreCase("m") )
			className = "Math";
		else if(format.equalsIgnoreCase("wrl") || format.equalsIgnoreCase("vrml"))
			className = "Wrl";
		else if(format.equalsIgnoreCase("byu") || format.equalsIgnoreCase("geom"))
			className = "Byu";
		else // capitalize first letter.
			className = String.valueOf(format.charAt(0)).toUpperCase()
					+ format.substring(1, format.length());

		// Load appropriate class.
		className = "Pg"+className+"Loader";
		// Load loader class from jv package is scope.
		Object loader = PsUtil.newInstance("jv.loader."+className);
		if(loader == null && PsConfig.hasArchive(PsConfig.ARCHIVE_JVX))
			// Load special loader form jvx package.
			loader = PsUtil.newInstance("jvx.loader."+className);
		if(loader == null && PsConfig.hasArchive(PsConfig.ARCHIVE_VGP))
			// Load special loader form vgp.tutor package.
			loader = PsUtil.newInstance("vgp.tutor.loader."+className);
		if(loader == null && PsConfig.hasArchive(PsConfig.ARCHIVE_DEV))
			// Load special loader form development archive.
			loader = PsUtil.newInstance("dev.loader."+className);
		if(loader != null) {
			// Check PgLoaderIf interface.
			if(!(loader instanceof PgLoaderIf)) {
				PsDebug.warning("loader does not support interface jv.loader.PgLoaderIf, loader = "+className);
				return null;
			}
		}
		return (PgLoaderIf) loader;
	}

	// Make sure that geometry entity array describes geometry.
	private static PgJvxSrc[] assureJvx(PgGeometryIf[] geom) {
		PgJvxSrc[] geomEntity = new PgJvxSrc[geom.length];
		for(int i=0; i<geom.length; i++) {
			if(geom[i] == null)
				PsDebug.warning("missing geometry at index i = "+i);
			else {
				if(geom[i] instanceof PgJvxSrc)
					geomEntity[i] = (PgJvxSrc)geom[i];
				else {
					// Share instances while creating the jvx source.
					((PgGeometry) geom[i]).setEnabledInstanceSharing(true);
					// Instance sharing is turned on only while the source is being built. The
					// resulting array may hold nulls, which the writers receive as they are.
					geomEntity[i] = geom[i].getJvx();
					((PgGeometry) geom[i]).setEnabledInstanceSharing(false);
					if(geomEntity[i] == null)
						PsDebug.warning("failed to create jvx source of geom = "+geom[i].getName());
				}
			}
		}
		return geomEntity;
	}
	

	public void init() {
		m_displayOption			= null;
		m_bIsAnimated			= false;
		m_bShowAnimationPanel	= true;
		m_bIsEnabledOptimization= true;
	}

	/**
	 * Set animated flag in  case geometry loaded is an animation.
	 */
	public void setAnimated(boolean flag) {
		m_bIsAnimated = flag;
	}

	/**
	 * Load display options from file.
	 */
	public PvDisplayOption[] loadDisplay(String fileName) {
		if(fileName == null) {
			PsDebug.warning("missing fileName");
			return null;
		}

		// Read extension from file name.
		String fileExt = PsUtil.getFileExtension(fileName);
		// Only .jvd is accepted. The comparison ignores case, so a later lowercasing does not
		// change the outcome.
		if(fileExt == null || !fileExt.equalsIgnoreCase("jvd")) {
			PsDebug.warning("missing or wrong extension in file="+fileName);
			return null;
		}
		fileExt = fileExt.toLowerCase();

		// Read the file.
		BufferedReader bIn = PsUtil.open(fileName);
		if(bIn == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;
			}
		PvDisplayOption[] optionError = null;
		PvDisplayOption[] option = null;
		try {
			option = loadDisplay(bIn, fileExt);
		} catch (Exception e) {
			PsDebug.warning("exception when reading file = "+fileName, e);
			// Any exception while reading returns null after the reader has been closed in
			// finally.
			return optionError;
		} finally {
			try {
				bIn.close();
				bIn = null;
			} catch (IOException e) {}
		}
		if(option == null || option.length==0 || option[0]==null) {
			PsDebug.warning("error when reading file = "+fileName);
			return null;
		}

		for(int i=0; i<option.length; i++) {
			if(option[i]==null) continue;
	
			// Read background image.
			String bgiName = option[i].getBackgroundImageFile();
		
			// Check for background image and report error if not found.
			if(bgiName != null) {
				Image image = null;
				String[] pathList = new String[2];
				pathList[0] = PsUtil.getFilePath(fileName);
				pathList[1] = PsConfig.getCodeBase();
				int p = 0;
				boolean showBackground = option[i].getOption(PvDisplayOption.SHOW_BACKGROUND_IMAGE);
				if(showBackground) {
					// First check for image in the fileName path, and second in the applet's codeBase.
					for(; p<pathList.length; p++) {
						image = loadImageFromPath(pathList[p], bgiName);
						if(image != null) {						
							// Set background image and image file name with path.
							option[i].setBackgroundImage(image);
							option[i].setBackgroundImageFile(pathList[p]+bgiName);
							break;
						}
					}
					if(image == null)
						// Image file does not exist.
						PsDebug.warning("failed loading background image = "+bgiName+" in:\n\t"+PuString.mergeStrings(pathList, "\n\t"));
				} else {
					// Set only image file with relative path but no image.
					option[i].setBackgroundImageFile(pathList[0]+bgiName);
				}
			} else { // no background image specified
				option[i].setBackgroundImage(null);
				option[i].setBackgroundImageFile(null);
			}
					
			String fgiName = option[i].getForegroundImageFile();
			if(fgiName != null) {
				Image image = null;
				String[] pathList = new String[2];
				pathList[0] = PsUtil.getFilePath(fileName);
				pathList[1] = PsConfig.getCodeBase();
				int p = 0;
				boolean showForeground = option[i].getOption(PvDisplayOption.SHOW_FOREGROUND_IMAGE);
				if(showForeground) {
					// First check for image in the fileName path, and second in the applet's codeBase.
					for(; p<pathList.length; p++) {
						image = loadImageFromPath(pathList[p], fgiName);
						if(image != null) {						
							// Set foreground image and image file name with path.
							option[i].setForegroundImage(image);
							option[i].setForegroundImageFile(pathList[p]+fgiName);
							break;
						}
					}
					if(image == null)
						// Image file does not exist.
						PsDebug.warning("failed loading foreground image = "+fgiName+" in:\n\t"+PuString.mergeStrings(pathList, "\n\t"));
				} else {
					// Set only image file with relative path but no image.
					option[i].setForegroundImageFile(pathList[0]+fgiName);
				}
			} else { // no foreground image specified
				option[i].setForegroundImage(null);
				option[i].setForegroundImageFile(null);
			}
		}
		return option;
	}

	/**
	 * Load buffered input stream corresponding to format type.
	 */
	public PvDisplayOption[] loadDisplay(BufferedReader in, String format) {

		if(in == null) {
			PsDebug.warning("missing buffered reader");
			return null;
		}
		
		// Read format.
		if(format == null) {
			PsDebug.warning("missing format type");
			return null;
		}
		format = format.toLowerCase();
		if(format.indexOf("jvd") == -1) {
			PsDebug.warning("wrong format for display options, ext = "+format);
			return null;
		}

		try {
			// Check buffer status.
			if(!in.ready())
				return null;
		} catch (IOException e) {
			PsDebug.warning("exception = "+e.toString());
			PsDebug.message("failed reading from reader.", false);
			return null;
		}
		
		// Read the options from the input stream.
		PvDisplayOption[] option = new PvDisplayLoader().read(in);
		if(option == null || option.length==0) {
			PsDebug.warning("reading of display from reader");
			return null;
		}
		// Only the first view's options are kept in this loader, even when the file holds several.
		setDisplayOption(option[0]);
		return option;
	}

	/**
	 *	Puts cursor on end of next line in stream.
	 */
    public static boolean parseEndOfLine(StreamTokenizer tokStr) throws IOException {
		// Ends of lines are seen only if the tokenizer has eolIsSignificant set. Otherwise this
		// consumes tokens up to EOF and returns false.
		for (;;) {
			// get next token.
			tokStr.nextToken();
			if (tokStr.ttype == StreamTokenizer.TT_EOF) {
				return false;
			} else if (tokStr.ttype == StreamTokenizer.TT_EOL) {
				// End of line found, return.
				break;
			}
		}
		return true;
    }

	public void setEnabledOptimization(boolean active) {
		m_bIsEnabledOptimization = active;
	}

}
