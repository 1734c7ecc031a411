/*
 * Builds XML trees for HTML pages and validation descriptors, and can write them through a Writer.
 * Every builder starts a fresh PsXmlSrc, sets its root node and attaches children in document
 * order, so element order in the output follows call order. The two Writer methods delegate to
 * their same-named builders and pass the tree to PsXmlSrc.write, returning false without writing
 * when the builder returns null. No state is kept between calls.
 */
package jv.loader;

import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

/**
* Class to build the html file.
*/
public final class PgHtmlLoader {

  /**
  * Build the XML tree of a validation description.
  */
	public static PsXmlSrc writeValidateDescr(String htmlTitle, 
											  PsAuthorInfo authorInfo, 
											  PsGeometryInfo geomInfo, 
		                                      String geomFile,
		                                      String modelFile, 
		                                      String imageFile, 
		                                      int imageWidth,
		                                      int imageHeight,
		                                      String vrmlFile, 
		                                      boolean withImage)
	{
		PsXmlNode  xmlNode;
		// A missing author or geometry object is logged as an error and replaced by an empty
		// instance, so the rest of the method can call getters without null checks.
		if(authorInfo == null) {
			PsDebug.error("missing author info");	
			authorInfo = new PsAuthorInfo();
			}
		if(geomInfo == null) {
			PsDebug.error("missing geometry info");	
			geomInfo = new PsGeometryInfo();
			} 
		
		// build XML tree ---------------------------
		PsXmlSrc src= new PsXmlSrc();
    PsXmlNode root = new PsXmlNode("jv-val");
    src.setRootNode(root);
    src.setDocName("jv-val");
    src.setDocType("http://www.javaview.de/rsrc/jv-val.dtd");
    
    // Three sibling meta elements follow, each with one attribute (generator, dtd, date); the
    // variable is reassigned to each new child in turn.
    PsXmlNode meta = root.addChild("meta");
    meta.addAttribute("generator", PsConfig.getProgramAndVersion());
    meta = root.addChild("meta");
    
    // version formatted as major.minor[.patch] with zero padded minor and patch numbers
    int[] intvers = PsConfig.getVersion(15);
    // The minor part is padded to two digits and a nonzero patch to three, so {3, 5, 7} gives
    // "3.05.007" and {3, 12, 0} gives "3.12", with the patch omitted.
    String version2 = ""+intvers[0]+".";
    if (intvers[1] < 10) 
      version2 += "0";
    version2 += intvers[1];
    
    if (intvers[2] != 0) {
      version2 += ".";
      if (intvers[2] < 10)
        version2 += "00";
      else if (intvers[2] < 100)
        version2 += "0";
      
      version2 += intvers[2];
    }
    
    meta.addAttribute("dtd", version2);
    meta = root.addChild("meta");
    meta.addAttribute("date", new Date().toString());
    root.addChild("version", "1.00.000").addAttribute("type", "beta");
    // A null title falls back to a fixed default so the title element is always present.
    if(htmlTitle != null)
    	root.addChild("title", htmlTitle);
    else
    	root.addChild("title", "Validation File");
    	
		// add authors
    if(authorInfo.getNumAuthors() > 0) {
      xmlNode = authorInfo.getXmlNode();
      if(xmlNode != null)
	      root.addChild(xmlNode);    
			} 
    String software = geomInfo.getSoftware();
    xmlNode = geomInfo.getXmlNode();
    // Two classification children, when present, are removed from the geometry node before it is
    // attached, so they do not appear in this descriptor.
    if(xmlNode != null)	{
      if(xmlNode.hasChild("msc2000"))
      	xmlNode.removeChild("msc2000");
      if(xmlNode.hasChild("zentralblatt"))
      	xmlNode.removeChild("zentralblatt");
      root.addChild(xmlNode);
      }
    
    // add file map block "files" with subblock "file" for each file component
    PsXmlNode filesNode = root.addChild("files");
    if(filesNode != null) { 
    	if(geomFile != null) {
		    PsXmlNode fileNode = filesNode.addChild("file_master");
		    fileNode.addAttribute("format", PsUtil.getFileExtension(geomFile));
		    fileNode.addChild("filename", geomFile);
        }
	    if(modelFile != null) {
		    PsXmlNode fileNode = filesNode.addChild("file_display");
		    fileNode.addAttribute("format", PsUtil.getFileExtension(modelFile));
		    fileNode.addChild("filename", modelFile);
        }
	    // The image entry needs both the flag and a name; it also records the pixel size and, if
	    // known, the producing software.
	    if(withImage && imageFile != null) {
		    PsXmlNode fileNode = filesNode.addChild("file_image");
		    fileNode.addAttribute("format", PsUtil.getFileExtension(imageFile));
		    fileNode.addChild("filename", imageFile);
		    fileNode.addChild("imagewidth",	String.valueOf(imageWidth));
		    fileNode.addChild("imageheight", String.valueOf(imageHeight));
	      if(software != null)
	    fileNode.addChild("software", software);		    
        }
	    if(vrmlFile != null) {
		    PsXmlNode fileNode = filesNode.addChild("file_other");
		    fileNode.addAttribute("format", PsUtil.getFileExtension(vrmlFile));
		    fileNode.addChild("filename", vrmlFile);
        }
    }
	return src;
	}

  /**
  * Write a html file with an applet showing the model.
  */
	public static boolean write(Writer writer, String modelFile, String displayFile, int width, int height)
		throws IOException
	{
	// A null model name is rejected here before the builder runs, so nothing reaches the writer.
	if(modelFile == null) {
		PsDebug.warning("missing geometry file name");
		return false;
		}
	// The builder also returns null for a null model name, which makes this second check a guard
	// for any other failure.
	PsXmlSrc src = write(modelFile, displayFile, width, height);
	if(src == null) {
		PsDebug.warning("failed to generate HTML tree");
		return false;
		}
	return PsXmlSrc.write(writer, src);
	}

	/**
	* Build HTML tree with an applet showing the model.
	*/
	public static PsXmlSrc write(String modelFile, String displayFile, int width, int height)
	{
		// The page is built only around a model file; without one there is nothing for the applet
		// to load.
		if(modelFile == null) {
			PsDebug.warning("missing geometry file name");
			return null;
			}
		// <html>
		//   <head>
		//     <meta>
		//     <title>
		//	 <body>
		// <html>
		PsXmlNode xmlNode;
		PsXmlSrc src= new PsXmlSrc();
		PsXmlNode root = new PsXmlNode("html");
		src.setRootNode(root);
		PsXmlNode head = root.addChild("head");
		xmlNode = head.addChild("meta");
		xmlNode.addAttribute("generator", PsConfig.getProgramAndVersion());
		xmlNode = head.addChild("meta");
		xmlNode.addAttribute("date", new Date().toString());
		// The model file name serves as both the page title and part of the heading text.
		head.addChild("title", modelFile);
		PsXmlNode body = root.addChild("body");
		body.addChild("h2", "Applet shows "+modelFile); 
		PsXmlNode javaviewNode = body.addChild("applet");
		javaviewNode.addAttribute("code", "javaview.class");
		javaviewNode.addAttribute("width", String.valueOf(width));
		javaviewNode.addAttribute("height", String.valueOf(height));
		javaviewNode.addAttribute("archive", "jars/javaview.jar");
		// Applet parameters are set as raw HTML content with the file names inserted verbatim
		// between quotes, not as child nodes.
		javaviewNode.setContent(	"<param name=model value=\""+modelFile+"\">\n"
									+			"<param name=displayFile value=\""+displayFile+"\">\n"
									+			"<param name=panel value=\"material\">");
		return src;
	}
	
  /**
  * Write a validation html file.
  */
	public static boolean writeValidate(Writer writer, String title, 
										PsAuthorInfo authorInfo, 
										PsGeometryInfo geomInfo,
										String codeBase, 
		                                String modelFile, 
		                                String displayFile, 
		                                String imageFile, 
		                                int width, 
		                                int height, 
		                                String jvzFile) 
		throws IOException
	{
		// The variable holds the whole document tree despite its name; a null result is reported
		// and yields false.
		PsXmlSrc xmlNode = writeValidate(title, authorInfo, geomInfo, codeBase, modelFile, displayFile, imageFile, width, height, jvzFile);
		if(xmlNode == null) {
			PsDebug.warning("failed to generate HTML tree");
			return false;
		}
		return PsXmlSrc.write(writer, xmlNode);
	}

	/**
	* Build HTML tree.
	*/
	public static PsXmlSrc writeValidate(String title, 
										PsAuthorInfo authorInfo, 
										PsGeometryInfo geomInfo,
										String codeBase, 
		                                String modelFile, 
		                                String displayFile, 
		                                String imageFile, 
		                                int width, 
		                                int height,
		                                String jvzFile)
	{
		// A null code base becomes the current directory, and it is prefixed to the stylesheet,
		// image and applet paths below.
		if(codeBase == null)
			codeBase = "./";
		if(geomInfo == null) {
			PsDebug.error("missing geometry info");	
			geomInfo = new PsGeometryInfo();
			} 
		// build the following XML tree
		// <html>
		//   <head>
		//     <title>
		//     <link rel="stylesheet" type="text/css" href="css/jvValidateFormat.css">
		//     <meta>
		//     <meta>
		//   </head>
		//   <body>
		//   </body>
		// </html>
		PsXmlNode xmlNode, imgNode, thNode;
		
		PsXmlSrc src= new PsXmlSrc();
		PsXmlNode root = new PsXmlNode("html");
		src.setRootNode(root);
		
		// build header
		PsXmlNode head = root.addChild("head");
		head.addChild("title", title);
		PsXmlNode css = head.addChild("link");
		css.addAttribute("rel", "stylesheet");
		css.addAttribute("type", "text/css");
		css.addAttribute("href", codeBase+"css/jvValidateFormat.css");
		xmlNode = head.addChild("meta");
		xmlNode.addAttribute("generator", PsConfig.getProgramAndVersion());
		xmlNode = head.addChild("meta");
		xmlNode.addAttribute("date", new Date().toString());
		
		// build body 
		PsXmlNode body = root.addChild("body");

		// Add header
		PsXmlNode headerDiv = body.addChild("div");
		headerDiv.addAttribute("class", "jv-header");
		headerDiv.addChild("h2", title); 
		// The abstract, if any, becomes a paragraph under the page heading.
		String note = null;
		note = geomInfo.getAbstract();

		if(note != null) {
			xmlNode = headerDiv.addChild("p", note); 
			}
		// html-table
		PsXmlNode outDiv = body.addChild("div");
		outDiv.addAttribute("class", "jv-outline");
		// The table has four rows: an optional compressed-model applet beside the image, their
		// captions, then two applets for the same model, and their captions.
		PsXmlNode appletTable = outDiv.addChild("table");

		// table head
		appletTable.addAttribute("class", "jv-table-applet");
		PsXmlNode tr = appletTable.addChild("tr");
		PsXmlNode td = tr.addChild("td");
		td.addAttribute("width", "50%");
		td.addAttribute("align", "center");
		// Without a compressed file the first cell stays empty, but it is still added so the image
		// stays in the second column.
		if(jvzFile != null) {
			xmlNode = td.addChild("applet");
			xmlNode.addAttribute("code", "javaview.class");
			xmlNode.addAttribute("codebase", codeBase);
			xmlNode.addAttribute("width", String.valueOf(width));
			xmlNode.addAttribute("height", String.valueOf(height));
			xmlNode.addAttribute("archive", "jars/javaview.jar,jars/jvx.jar,jars/jvxGeom.jar");
			xmlNode.setContent(	 "<param name=model value=\""+jvzFile+"\">\n"
						+ "<param name=displayFile value=\""+displayFile+"\">\n"
						+ "<param name=panel value=\"material\">");
			}
		td = tr.addChild("td");
		td.addAttribute("width", "50%");
		td.addAttribute("align", "center");
		imgNode = td.addChild("img");
		imgNode.addAttribute("border", "0");
		imgNode.addAttribute("src", codeBase+imageFile);
		imgNode.addAttribute("width", String.valueOf(width));
		imgNode.addAttribute("height", String.valueOf(height));

		tr = appletTable.addChild("tr");
		thNode = tr.addChild("th");
		thNode.addAttribute("scope", "column");
		thNode.addAttribute("width", "50%");
		thNode.addAttribute("align", "center");
		// The caption cell is created even without a compressed file, keeping the two-column
		// layout, and is simply left empty.
		if(jvzFile != null) {
			thNode.setContent("JVZ Compression");
			}
		thNode = tr.addChild("th");
		thNode.addAttribute("scope", "column");
		thNode.addAttribute("width", "50%");
		thNode.addAttribute("align", "center");
		thNode.setContent("Image");

		// table body 
		tr = appletTable.addChild("tr");
		td = tr.addChild("td");
		td.addAttribute("width", "50%");
		td.addAttribute("align", "center");
		xmlNode = td.addChild("applet");
		xmlNode.addAttribute("code", "javaview.class");
		xmlNode.addAttribute("codebase", codeBase);
		xmlNode.addAttribute("width", String.valueOf(width));
		xmlNode.addAttribute("height", String.valueOf(height));
		xmlNode.addAttribute("archive", "jars/javaview.jar,jars/jvx.jar");
		xmlNode.setContent(	 "<param name=model value=\""+modelFile+"\">\n"
					+ "<param name=displayFile value=\""+displayFile+"\">\n"
					+ "<param name=panel value=\"material\">");
		
		td = tr.addChild("td");
		td.addAttribute("width", "50%");
		td.addAttribute("align", "center");
		xmlNode = td.addChild("applet");
		// The second applet loads the same model and display file through a separate lightweight
		// archive and receives no panel parameter.
		xmlNode.addAttribute("code", "jvLite.class");
		xmlNode.addAttribute("codebase", codeBase);
		xmlNode.addAttribute("width", String.valueOf(width));
		xmlNode.addAttribute("height", String.valueOf(height));
		xmlNode.addAttribute("archive", "jars/jvLite.jar");
		xmlNode.setContent(	 "<param name=model value=\""+modelFile+"\">\n"
					+ "<param name=displayFile value=\""+displayFile+"\">");

		PsXmlNode captionNode = appletTable.addChild("tr");
		thNode = captionNode.addChild("th");
		thNode.addAttribute("scope", "column");
		thNode.addAttribute("width", "50%");
		thNode.addAttribute("align", "center");
		thNode.setContent("JavaView Applet");
		thNode = captionNode.addChild("th");
		thNode.addAttribute("scope", "column");
		thNode.addAttribute("width", "50%");
		thNode.addAttribute("align", "center");
		thNode.setContent("Jv-Lite Applet");
		// finished table
		
		PsXmlNode descrDiv = body.addChild("div");
		descrDiv.addAttribute("class", "jv-description");
		descrDiv.addChild("h4", "Description");
		note = geomInfo.getDetail();
		if(note != null)
			descrDiv.addChild("p", note);
		
		PsXmlNode createdDiv = body.addChild("div");
		createdDiv.addAttribute("class", "jv-created");
		createdDiv.addChild("h4", "Created");
		PsXmlNode createTable = createdDiv.addChild("table");
		createTable.addAttribute("class", "jv-table-created");
		
		// first row is software
		tr = createTable.addChild("tr");
		tr.addChild("td", "Software:").addAttribute("width", "50%");
		// An empty or missing software name is replaced by the running program's name and version.
		String software = geomInfo.getSoftware();
		if (PuString.isEmpty(software)) {
			software = PsConfig.getProgramAndVersion();
		}
		tr.addChild("td", software).addAttribute("width", "50%");

		tr = createTable.addChild("tr");
		tr.addChild("td", "Date:").addAttribute("width", "50%");
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so 1 is added; no part is zero padded, so single-digit
		// months and days appear as one digit.
		String date = String.valueOf(calendar.get(Calendar.YEAR))+"-"+
							String.valueOf(calendar.get(Calendar.MONTH)+1)+"-"+
							String.valueOf(calendar.get(Calendar.DATE));
		tr.addChild("td", date).addAttribute("width", "50%");

		tr = createTable.addChild("tr");
		tr.addChild("td", "Author:").addAttribute("width", "50%");
		PsXmlNode tdNode = tr.addChild("td");
		tdNode.addAttribute("width", "50%");
		// A null author object counts as zero authors; in that case the tree is returned with the
		// author cell left empty.
		int nAuthor = (authorInfo == null) ? 0 : authorInfo.getNumAuthors();
		if(nAuthor <= 0) {
			return src;
		}
		// Each author is rendered as field 0 followed by field 1, separated by a space, with
		// entries joined by comma and space; for two authors the result is "a0 a1, b0 b1".
		String authorList = authorInfo.getInfo(0, 0)+" "+authorInfo.getInfo(0, 1);
		for(int i = 1; i < nAuthor; i++)
			authorList += ", "+authorInfo.getInfo(i, 0)+" "+authorInfo.getInfo(i, 1);
		tdNode.setContent(authorList); 

		return src;
	}
} // END OF CLASS
