/*
 * Converts an array of PvDisplayOption to XML text and back. write builds a PsXmlNode tree with
 * root jvdisplay, adds one display node per non-null option through writeDisplay, appends the
 * optional geometryOptions, and serializes the tree with PsXmlSrc. read parses the text with
 * PsXmlLoader, checks the root type and passes each display node to readDisplay. readDisplay
 * starts from a new PvDisplayOption and overwrites only the fields whose elements are present and
 * parse, so missing or malformed elements keep that option's defaults. m_geometryOption is the
 * only shared state; it is set before write and read never fills it.
 */
package jv.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.util.BitSet;
import java.util.StringTokenizer;

import jv.object.PsDebug;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;

/**
 * Reader and writer of display settings files (.jvd). The file is XML with root
 * &lt;jvdisplay&gt; holding one &lt;display&gt; per display: its options as list of the set
 * option indices, title, modes, window, colors, cameras, lights and axes. Colors are written
 * as "r g b", vectors as their entries separated by blanks. Optionally the loading options of
 * the geometries are stored in &lt;geometryOptions&gt;.
 */
public class PvDisplayLoader {
	/** Largest option index, options are stored as bits of a long. */
	private static final int	MAX_OPTION		= 63;

	/** Loading options of the geometries, written into the file if set. */
	protected BitSet			m_geometryOption;

	public PvDisplayLoader() {}

	/** Set loading options of the geometries to be written with the display settings. */
	public void setGeometryOption(BitSet option) {
		// The reference is stored as given, so changes made to the BitSet before write is called
		// show up in the output.
		m_geometryOption = option;
	}

	// ------------------------------- writing -------------------------------

	/** Write display settings as XML text. */
	public String write(PvDisplayOption[] option) {
		// A null array gives null text, not an empty document.
		if (option == null) {
			PsDebug.warning("missing display options");
			return null;
		}
		PsXmlNode root = new PsXmlNode("jvdisplay");
		root.addAttribute("version", "1.0");
		// Null entries are skipped, so reading the text back yields fewer displays and later
		// displays move to lower indices.
		for (int i=0; i<option.length; i++)
			if (option[i] != null)
				root.addChild(writeDisplay(option[i]));
		// Written after all displays; read does not look at this element.
		if (m_geometryOption != null)
			root.addChild("geometryOptions", bitsToString(m_geometryOption));
		PsXmlSrc src = new PsXmlSrc();
		src.setRootNode(root);
		return PsXmlSrc.write(src);
	}
	/**
	 * Lists the set bit indices in ascending order, separated by single blanks. For example, bits
	 * 0, 3 and 7 give "0 3 7", and an empty set gives an empty string.
	 */
	private static String bitsToString(BitSet bits) {
		StringBuffer sb = new StringBuffer();
		for (int i=bits.nextSetBit(0); i>=0; i=bits.nextSetBit(i+1)) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(i);
		}
		return sb.toString();
	}
	/** Escape characters with special meaning in XML, since nodes write text as it is. */
	private static String esc(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':	sb.append("&amp;"); break;
			case '<':	sb.append("&lt;"); break;
			case '>':	sb.append("&gt;"); break;
			case '"':	sb.append("&quot;"); break;
			default:		sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Alpha is not written, so a color read back is built from its three components only.
	 */
	private static String toString(Color c) {
		return c.getRed()+" "+c.getGreen()+" "+c.getBlue();
	}
	/**
	 * Writes the first getSize entries of m_data, so a vector (1.0, 2.5) gives "1.0 2.5".
	 */
	private static String toString(PdVector v) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<v.getSize(); i++) {
			if (i > 0)
				sb.append(' ');
			sb.append(v.m_data[i]);
		}
		return sb.toString();
	}
	private static PsXmlNode writeDisplay(PvDisplayOption opt) {
		PsXmlNode disp = new PsXmlNode("display");
		if (opt.getName() != null)
			disp.addAttribute("name", esc(opt.getName()));
		if (opt.getTitle() != null)
			disp.addChild("title", esc(opt.getTitle()));
		// Options 0 to MAX_OPTION are collected as bits and stored as the list of set indices,
		// matching the reading side.
		BitSet bits = new BitSet();
		for (int i=0; i<=MAX_OPTION; i++)
			if (opt.getOption(i))
				bits.set(i);
		disp.addChild("options", bitsToString(bits));
		disp.addChild("majorMode", opt.getMajorMode());
		disp.addChild("transformMode", opt.getTransformMode());
		Point pos = opt.getWindowPosition();
		if (pos != null)
			disp.addChild("windowPosition", pos.x+" "+pos.y);
		Dimension size = opt.getWindowSize();
		if (size != null)
			disp.addChild("windowSize", size.width+" "+size.height);
		if (opt.getBackgroundColor() != null)
			disp.addChild("background", toString(opt.getBackgroundColor()));
		if (opt.getForegroundColor() != null)
			disp.addChild("foreground", toString(opt.getForegroundColor()));
		if (opt.getBackgroundImageFile() != null) {
			PsXmlNode img = disp.addChild("backgroundImage", esc(opt.getBackgroundImageFile()));
			img.addAttribute("fit", String.valueOf(opt.getBackgroundImageFit()));
		}
		if (opt.getForegroundImageFile() != null) {
			PsXmlNode img = disp.addChild("foregroundImage", esc(opt.getForegroundImageFile()));
			img.addAttribute("fit", String.valueOf(opt.getForegroundImageFit()));
		}
		if (opt.getBoxRatio() != null)
			disp.addChild("boxRatio", toString(opt.getBoxRatio()));

		// The cameras node is written even when there are no cameras, and it always carries the
		// current index as an attribute.
		PsXmlNode cameras = disp.addChild("cameras");
		cameras.addAttribute("current", String.valueOf(opt.getCurrentCamera()));
		for (int i=0; i<opt.getNumCameras(); i++) {
			PsXmlNode cam = cameras.addChild("camera");
			if (opt.getCameraName(i) != null)
				cam.addAttribute("name", esc(opt.getCameraName(i)));
			cam.addChild("projection", opt.getCameraProjection(i));
			if (opt.getCameraPosition(i) != null)
				cam.addChild("position", toString(opt.getCameraPosition(i)));
			if (opt.getCameraInterest(i) != null)
				cam.addChild("interest", toString(opt.getCameraInterest(i)));
			cam.addChild("roll", opt.getCameraRoll(i));
			cam.addChild("fieldOfView", opt.getCameraFieldOfView(i));
			cam.addChild("clip", opt.isEnabledCameraClip(i));
			cam.addChild("nearClip", opt.getCameraNearClip(i));
			cam.addChild("farClip", opt.getCameraFarClip(i));
			cam.addChild("sceneRatio", opt.isEnabledCameraSceneRatio(i));
		}

		PsXmlNode lights = disp.addChild("lights");
		lights.addAttribute("model", String.valueOf(opt.getLightingModel()));
		lights.addAttribute("selected", String.valueOf(opt.getSelectedLight()));
		for (int i=0; i<opt.getNumLights(); i++) {
			PsXmlNode light = lights.addChild("light");
			if (opt.getLightName(i) != null)
				light.addAttribute("name", esc(opt.getLightName(i)));
			light.addChild("type", opt.getLightType(i));
			light.addChild("reference", opt.getLightReference(i));
			light.addChild("shading", opt.getLightShading(i));
			if (opt.getLightPosition(i) != null)
				light.addChild("position", toString(opt.getLightPosition(i)));
			if (opt.getLightInterest(i) != null)
				light.addChild("interest", toString(opt.getLightInterest(i)));
			if (opt.getLightColor(i) != null)
				light.addChild("color", toString(opt.getLightColor(i)));
			light.addChild("intensity", opt.getLightIntensity(i));
			light.addChild("switchedOn", opt.isLightSwitchedOn(i));
			light.addChild("visible", opt.isLightVisible(i));
			light.addChild("highlight", opt.isLightHighlight(i));
			light.addChild("exponent", opt.getLightExponent(i));
		}

		PsXmlNode axes = disp.addChild("axes");
		axes.addAttribute("type", String.valueOf(opt.getAxesType()));
		axes.addAttribute("coordSystem", String.valueOf(opt.getAxesCoordSystem()));
		String[] label = opt.getAxesLabel();
		// A null label is written as empty content so that the count and order of labels are kept;
		// on reading it comes back as an empty string.
		for (int i=0; label!=null && i<label.length; i++)
			axes.addChild("label", label[i]==null ? "" : esc(label[i]));
		return disp;
	}

	// ------------------------------- reading -------------------------------

	/**
	 * Read display settings from XML text.
	 * @return	options of each display in the file, or null if the text is no display file.
	 */
	public PvDisplayOption[] read(BufferedReader in) {
		// Returns null for a missing reader, unparseable text or a wrong root element.
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		PsXmlSrc src = PsXmlLoader.read(in);
		if (src == null || src.getRootNode() == null) {
			PsDebug.warning("failed reading display file");
			return null;
		}
		PsXmlNode root = src.getRootNode();
		if (!"jvdisplay".equals(root.getType())) {
			PsDebug.warning("not a display file, root = "+root.getType());
			return null;
		}
		PsXmlNode[] disp = root.getChildren("display");
		// A display file without display children gives an empty array, which differs from the
		// null returned for invalid input.
		if (disp == null)
			return new PvDisplayOption[0];
		PvDisplayOption[] option = new PvDisplayOption[disp.length];
		for (int i=0; i<disp.length; i++)
			option[i] = readDisplay(disp[i]);
		return option;
	}
	/**
	 * Returns null if the element is absent, "" if it has no content, and trimmed text otherwise.
	 * Callers treat null as "keep the default".
	 */
	private static String content(PsXmlNode node, String name) {
		PsXmlNode child = node.getChild(name);
		if (child == null)
			return null;
		String c = child.getContent();
		return c == null ? "" : c.trim();
	}
	/**
	 * Splits on whitespace. One bad token rejects the whole list: "1 2 x" gives null, while ""
	 * gives an empty array.
	 */
	private static double[] numbers(String s) {
		if (s == null)
			return null;
		StringTokenizer st = new StringTokenizer(s);
		double[] d = new double[st.countTokens()];
		try {
			for (int i=0; i<d.length; i++)
				d[i] = Double.parseDouble(st.nextToken());
		} catch (NumberFormatException e) {
			PsDebug.warning("not a number list: "+s);
			return null;
		}
		return d;
	}
	/**
	 * Takes the first number only, so "45 90" gives 45. A missing, empty or malformed element
	 * gives null.
	 */
	private static Double number(PsXmlNode node, String name) {
		double[] d = numbers(content(node, name));
		return d == null || d.length == 0 ? null : Double.valueOf(d[0]);
	}
	/**
	 * Falls back to def on null or non-integer text; "2.0" also gives def because parseInt rejects
	 * it.
	 */
	private static int intValue(String s, int def) {
		if (s == null)
			return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
	/**
	 * At least three numbers are required and any extras are ignored. For example, "300 -4 127.6"
	 * gives (255, 0, 128).
	 */
	private static Color color(String s) {
		double[] d = numbers(s);
		if (d == null || d.length < 3)
			return null;
		return new Color(clamp(d[0]), clamp(d[1]), clamp(d[2]));
	}
	/**
	 * The value is rounded first, then limited to 0..255.
	 */
	private static int clamp(double c) {
		return Math.max(0, Math.min(255, (int)Math.round(c)));
	}
	private static PdVector vector(String s) {
		double[] d = numbers(s);
		return d == null ? null : new PdVector(d);
	}
	/**
	 * Boolean.valueOf is true only for "true", ignoring case, so any other present content,
	 * including "1" or empty, reads as false rather than keeping the default.
	 */
	private static Boolean bool(PsXmlNode node, String name) {
		String s = content(node, name);
		return s == null ? null : Boolean.valueOf(s);
	}
	private static PvDisplayOption readDisplay(PsXmlNode disp) {
		PvDisplayOption opt = new PvDisplayOption();
		if (disp.getAttribute("name") != null)
			opt.setName(disp.getAttribute("name"));
		// content is looked up twice: once to test for the element and once to get its text.
		if (content(disp, "title") != null)
			opt.setTitle(content(disp, "title"));
		// When the element is present, every option 0..MAX_OPTION is overwritten, so options not
		// listed are cleared. For example, "1 5" sets options 1 and 5 and clears the rest.
		// Fractional indices are truncated, and indices above MAX_OPTION have no effect. An absent
		// element keeps all defaults.
		double[] set = numbers(content(disp, "options"));
		if (set != null) {
			BitSet bits = new BitSet();
			for (int i=0; i<set.length; i++)
				bits.set((int)set[i]);
			for (int i=0; i<=MAX_OPTION; i++)
				opt.setOption(i, bits.get(i));
		}
		// The current value is passed as the fallback, so a missing or invalid element leaves the
		// mode unchanged.
		opt.setMajorMode(intValue(content(disp, "majorMode"), opt.getMajorMode()));
		opt.setTransformMode(intValue(content(disp, "transformMode"), opt.getTransformMode()));
		double[] d = numbers(content(disp, "windowPosition"));
		// Needs two numbers; fractions are truncated toward zero, so "10.9 20" gives (10, 20).
		if (d != null && d.length >= 2)
			opt.setWindowPosition((int)d[0], (int)d[1]);
		d = numbers(content(disp, "windowSize"));
		if (d != null && d.length >= 2)
			opt.setWindowSize((int)d[0], (int)d[1]);
		Color c = color(content(disp, "background"));
		if (c != null)
			opt.setBackgroundColor(c);
		c = color(content(disp, "foreground"));
		if (c != null)
			opt.setForegroundColor(c);
		PsXmlNode img = disp.getChild("backgroundImage");
		if (img != null) {
			// The file name is taken untrimmed, unlike values read through content.
			opt.setBackgroundImageFile(img.getContent());
			opt.setBackgroundImageFit(intValue(img.getAttribute("fit"), opt.getBackgroundImageFit()));
		}
		img = disp.getChild("foregroundImage");
		if (img != null) {
			opt.setForegroundImageFile(img.getContent());
			opt.setForegroundImageFit(intValue(img.getAttribute("fit"), opt.getForegroundImageFit()));
		}
		PdVector v = vector(content(disp, "boxRatio"));
		if (v != null)
			opt.setBoxRatio(v);

		// The camera count is set before the per-index setters run, so indices 0..num-1 are valid.
		// An absent cameras element keeps the default cameras; a present one with no camera
		// children sets the count to zero.
		PsXmlNode cameras = disp.getChild("cameras");
		if (cameras != null) {
			PsXmlNode[] cam = cameras.getChildren("camera");
			int num = cam == null ? 0 : cam.length;
			opt.setNumCameras(num);
			for (int i=0; i<num; i++) {
				if (cam[i].getAttribute("name") != null)
					opt.setCameraName(i, cam[i].getAttribute("name"));
				// The getter at index i supplies the fallback, so an invalid projection keeps
				// whatever the option holds after setNumCameras.
				opt.setCameraProjection(i, intValue(content(cam[i], "projection"), opt.getCameraProjection(i)));
				if ((v = vector(content(cam[i], "position"))) != null)
					opt.setCameraPosition(i, v);
				if ((v = vector(content(cam[i], "interest"))) != null)
					opt.setCameraInterest(i, v);
				Double x;
				if ((x = number(cam[i], "roll")) != null)
					opt.setCameraRoll(i, x.doubleValue());
				if ((x = number(cam[i], "fieldOfView")) != null)
					opt.setCameraFieldOfView(i, x.doubleValue());
				Boolean b;
				if ((b = bool(cam[i], "clip")) != null)
					opt.setEnabledCameraClip(i, b.booleanValue());
				if ((x = number(cam[i], "nearClip")) != null)
					opt.setCameraNearClip(i, x.doubleValue());
				if ((x = number(cam[i], "farClip")) != null)
					opt.setCameraFarClip(i, x.doubleValue());
				if ((b = bool(cam[i], "sceneRatio")) != null)
					opt.setEnabledCameraSceneRatio(i, b.booleanValue());
			}
			// The current index is clamped into 0..num-1: current="7" with three cameras gives 2,
			// and a missing attribute gives 0. With no cameras the current camera is left
			// untouched.
			if (num > 0)
				opt.setCurrentCamera(Math.max(0, Math.min(num-1, intValue(cameras.getAttribute("current"), 0))));
		}

		PsXmlNode lights = disp.getChild("lights");
		if (lights != null) {
			// The lighting model is read from the attribute before the lights are resized. It
			// keeps its value if the attribute is missing or invalid.
			opt.setLightingModel(intValue(lights.getAttribute("model"), opt.getLightingModel()));
			PsXmlNode[] light = lights.getChildren("light");
			int num = light == null ? 0 : light.length;
			opt.setNumLights(num);
			for (int i=0; i<num; i++) {
				if (light[i].getAttribute("name") != null)
					opt.setLightName(i, light[i].getAttribute("name"));
				opt.setLightType(i, intValue(content(light[i], "type"), opt.getLightType(i)));
				opt.setLightReference(i, intValue(content(light[i], "reference"), opt.getLightReference(i)));
				opt.setLightShading(i, intValue(content(light[i], "shading"), opt.getLightShading(i)));
				if ((v = vector(content(light[i], "position"))) != null)
					opt.setLightPosition(i, v);
				if ((v = vector(content(light[i], "interest"))) != null)
					opt.setLightInterest(i, v);
				// c is reused from the display colors; it only feeds the light color when the
				// parse succeeds.
				if ((c = color(content(light[i], "color"))) != null)
					opt.setLightColor(i, c);
				Double x;
				if ((x = number(light[i], "intensity")) != null)
					opt.setLightIntensity(i, x.doubleValue());
				if ((x = number(light[i], "exponent")) != null)
					opt.setLightExponent(i, x.doubleValue());
				Boolean b;
				if ((b = bool(light[i], "switchedOn")) != null)
					opt.setLightSwitchedOn(i, b.booleanValue());
				if ((b = bool(light[i], "visible")) != null)
					opt.setLightVisible(i, b.booleanValue());
				if ((b = bool(light[i], "highlight")) != null)
					opt.setLightHighlight(i, b.booleanValue());
			}
			// The selected light is clamped the same way as the current camera, e.g. selected="-2"
			// gives 0.
			if (num > 0)
				opt.setSelectedLight(Math.max(0, Math.min(num-1, intValue(lights.getAttribute("selected"), 0))));
		}

		PsXmlNode axes = disp.getChild("axes");
		if (axes != null) {
			opt.setAxesType(intValue(axes.getAttribute("type"), opt.getAxesType()));
			// Both attributes fall back to the current values when missing or not integers.
			opt.setAxesCoordSystem(intValue(axes.getAttribute("coordSystem"), opt.getAxesCoordSystem()));
			PsXmlNode[] label = axes.getChildren("label");
			// Labels are replaced only when at least one label element exists, so an axes element
			// without labels keeps the default labels. Label text is not trimmed.
			if (label != null && label.length > 0) {
				String[] s = new String[label.length];
				for (int i=0; i<label.length; i++)
					s[i] = label[i].getContent() == null ? "" : label[i].getContent();
				opt.setAxesLabel(s);
			}
		}
		return opt;
	}
}
