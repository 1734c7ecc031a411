/*
 * An AWT inspector panel that edits a model-info object: its title, its model name, up to ten
 * literature references shown as editable key = {value} text blocks, and up to twenty file rows of
 * usage, name, format, size and an auto-generate flag. setParent binds the PsModelInfo and embeds
 * the author and geometry sub-inspectors, and update copies the model's fields into the widgets.
 * The item and text listeners keep each derived file name in step with the model name, usage and
 * format. actionPerformed with event id 32 writes the widgets back, packs the non-empty file rows,
 * shows the resulting XML in an export dialog and may ask the viewer to export the flagged files.
 * The constructor builds every widget before calling init to lay them out, and all handlers do
 * nothing until setParent has set m_modelInfo.
 */
package jvx.rsrc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.loader.PgExport_Dialog;
import jv.loader.PgFileDialog;
import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsViewerIf;
import jv.objectGui.PsSlotLayout;
import jv.rsrc.PsAuthorInfo_IP;
import jv.rsrc.PsGeometryInfo_IP;
import jv.rsrc.PsXmlSrc;

import jvx.project.PjWorkshop_IP;

/**
 * Inspector Panel for simple information about the current loaded model, i.e. its title,
 * the authors name, email etc.
 */
public final class PsModelInfo_IP extends PjWorkshop_IP implements ActionListener, ItemListener,
    TextListener {
   /**
    * Current model info object, shown in the inspector.
    */
   protected PsModelInfo m_modelInfo;

   /**
    * Scroll pane wrapping p, the vertically stacked content panel that init fills section by
    * section.
    */
   protected ScrollPane m_pane;
   protected PsPanel    p;

   protected Panel m_pTitle;
   /**
    * Empty BorderLayout holders created in init; setParent replaces their contents with the
    * author-info and geometry-info inspectors.
    */
   protected Panel m_pAuthor;
   protected Panel m_pDescription;

   protected Label     m_lTitle;
   protected TextField m_tTitle;

   protected Label      m_lLiterature;
   protected Label      m_lReferenceType;
   /**
    * Parallel with m_tReference: slot i pairs a type choice with the text area that holds that
    * reference's key = {value} lines.
    */
   protected Choice[]   m_cReferenceType;
   protected Label      m_lReference;
   protected TextArea[] m_tReference;

   protected Label m_lFiles;

   protected Label     m_lModelName;
   protected TextField m_tModelName;

   protected Label      m_lAutoGen;
   protected Checkbox[] m_cAutoGen; // auto generation of files on export

   protected Label     m_lUsage;
   /**
    * m_cUsage, m_tFileName, m_cFileFormat, m_tFileSize and m_cAutoGen are parallel arrays of
    * twenty widgets, and one index addresses the same file row in each.
    */
   protected Choice[]  m_cUsage;
   protected Label     m_lFileName;
   protected TextField m_tFileName[];
   protected Label     m_lFileFormat;
   protected Choice[]  m_cFileFormat;
   protected Label     m_lFileSize;
   protected TextField m_tFileSize[];
   protected Label     m_lFileComment;
   protected TextArea  m_tFileComment;

   protected Label m_lAdvice;
   protected Label m_lTemplate;

   /**
    * Path of an XML template; pressing Enter here, or picking a file with m_bBrowse, loads that
    * XML into the model info and refreshes the panel.
    */
   protected TextField m_tTemplate;
   protected Button    m_bBrowse;

   /** Preview size in pixels */
   private static final int PREVIEW_WIDTH = 240;

   /**
    * Override Dialog Buttons in PjWorkshop_IP.
    */
   public int getDialogButtons() {
      return 120;
   }

   /**
    * Copy the references back into internal data structure.
    */
   private void copyReferences( TextArea[] ta ) {
      // Each non-empty text area is split on '}' so that every piece holds one key = {value entry,
      // and h counts the filled output slots so that empty areas leave no gaps in the model's
      // reference arrays.
      String s;
      String ss[];
      String sss;
      int h = 0;
      for( int i = 0; i < ta.length; i++ ) {
         s = ta[i].getText();
         if( !PuString.isEmpty( s ) ) {
            // Example: "author    = {A}\ntitle     = {T}" yields the pieces "author    = {A" and
            // "\ntitle     = {T"; after trimming and re-adding the brace they store A as the
            // author and T as the title of slot h.
            ss = PuString.splitString( s, '}' );
            if( ss != null ) {
               for( int j = 0; j < ss.length; j++ ) {
                  if( PuString.isEmpty( ss[j] ) )
                     continue;
                  // A piece after the first starts with the newline that followed the previous
                  // '}', and the prefix match at offset 0 would fail on it, so leading newlines
                  // are removed while at least one character is kept; leading spaces are not
                  // removed, so an indented key matches nothing.
                  while( ss[j].startsWith( "\n" ) && ss[j].length() > 1 )
                     ss[j] = ss[j].substring( 1, ss[j].length() );
                  // The closing brace is restored so that PuString.bracketedString finds a
                  // complete {…} pair in the piece.
                  ss[j] += "}";
                  // The selected type is stored as is, including "---", and it is written even if
                  // this piece's value is skipped below.
                  m_modelInfo.m_refType[h] = m_cReferenceType[i].getSelectedItem();
                  sss = PuString.bracketedString( ss[j], '{', '}' );
                  // A missing braced value or the literal text "null" is skipped, so that field of
                  // slot h keeps whatever the model held before.
                  if( sss == null || sss.equals( "null" ) )
                     continue;
                  // Keys are recognised by a case-insensitive prefix test at offset 0, tried in
                  // this order, and a piece whose key matches none of them is dropped without
                  // error.
                  if( ss[j].regionMatches( true, 0, "author", 0, "author".length() ) ) {
                     m_modelInfo.m_refAuthor[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "title", 0, "title".length() ) ) {
                     m_modelInfo.m_refTitle[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "booktitle", 0, "booktitle".length() ) ) {
                     m_modelInfo.m_refBooktitle[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "editor", 0, "editor".length() ) ) {
                     m_modelInfo.m_refEditor[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "journal", 0, "journal".length() ) ) {
                     m_modelInfo.m_refJournal[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "pages", 0, "pages".length() ) ) {
                     m_modelInfo.m_refPages[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "year", 0, "year".length() ) ) {
                     m_modelInfo.m_refYear[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "volume", 0, "volume".length() ) ) {
                     m_modelInfo.m_refVolume[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "publisher", 0, "publisher".length() ) ) {
                     m_modelInfo.m_refPublisher[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "note", 0, "note".length() ) ) {
                     m_modelInfo.m_refNote[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "number", 0, "number".length() ) ) {
                     m_modelInfo.m_refNumber[h] = sss;
                  } else if( ss[j].regionMatches( true, 0, "link", 0, "link".length() ) ) {
                     m_modelInfo.m_refLink[h] = sss;
                  }
               }
               // One slot per non-empty text area, however many fields it holds: if areas 0 and 2
               // hold text and area 1 is empty, they land in slots 0 and 1 and m_numRefs becomes
               // 2.
               h++;
            }
         }
      }
      // Slots from h up to 9 are blanked, so references removed in the panel do not survive in the
      // model after an accept.
      for( int i = h; i < 10; i++ ) {
         m_modelInfo.m_refType[i]      = "";
         m_modelInfo.m_refAuthor[i]    = "";
         m_modelInfo.m_refTitle[i]     = "";
         m_modelInfo.m_refBooktitle[i] = "";
         m_modelInfo.m_refEditor[i]    = "";
         m_modelInfo.m_refJournal[i]   = "";
         m_modelInfo.m_refPages[i]     = "";
         m_modelInfo.m_refYear[i]      = "";
         m_modelInfo.m_refVolume[i]    = "";
         m_modelInfo.m_refPublisher[i] = "";
         m_modelInfo.m_refNote[i]      = "";
         m_modelInfo.m_refNumber[i]    = "";
         m_modelInfo.m_refLink[i]      = "";
      }
      m_modelInfo.m_numRefs = h;
   }

   /**
    * Append value between head and tail to the text area, a null value is appended as empty.
    */
   private void appendValue( TextArea t, String head, String s, String tail ) {
      // Without this, string concatenation would print a null field as "null"; copyReferences also
      // skips the literal value "null" when it reads the text back.
      if( s == null ) s = "";
      t.append( head + s + tail );
   }

   /**
    * Constructor of inspector panel.
    */
   public PsModelInfo_IP() {
      // set layout
      setLayout( new BorderLayout() );

      // Model info
      m_lTitle = new Label( PsConfig.getMessage( 58058 ) );
      // Section header labels use the second header font, and the label texts come from the
      // message table.
      m_lTitle.setFont( PsConfig.getFont( PsConfig.FONT_HEADER2 ) );
      m_tTitle = new TextField();

      m_lModelName = new Label( PsConfig.getMessage( 58059 ) );
      m_tModelName = new TextField( "" );
      // Each edit of the model name reaches textValueChanged, which rebuilds the derived file
      // names of the file rows.
      m_tModelName.addTextListener( this );

      // Literature
      m_lLiterature = new Label( PsConfig.getMessage( 58060 ) );
      m_lLiterature.setFont( PsConfig.getFont( PsConfig.FONT_HEADER2 ) );

      m_lReferenceType = new Label( PsConfig.getMessage( 58061 ) );
      // Ten reference rows; the same count bounds the loops in itemStateChanged, update and init
      // and the clearing loop in copyReferences.
      m_cReferenceType = new Choice[10];
      m_lReference     = new Label( PsConfig.getMessage( 58062 ) );
      m_tReference     = new TextArea[10];
      for( int i = 0; i < 10; i++ ) {
         m_cReferenceType[i] = new Choice();
         m_cReferenceType[i].addItem( "Article" );
         m_cReferenceType[i].addItem( "Book" );
         m_cReferenceType[i].addItem( "InCollection" );
         m_cReferenceType[i].addItem( "Misc" );
         m_cReferenceType[i].addItem( "URL" );
         m_cReferenceType[i].addItem( "---" );
         // "---" marks a row as holding no reference, and update selects it for every slot whose
         // author is empty.
         m_cReferenceType[i].select( "---" );
         m_tReference[i] = new TextArea( 5, 30 );
         // A fixed-width font keeps the padded key names of the templates aligned in columns.
         m_tReference[i].setFont( PsConfig.getFont( PsConfig.FONT_FIXED ) );
      }
      for( int i = 0; i < 10; i++ ) {
         // Listeners are attached only after every choice has its items and initial selection; a
         // later type change fills that row's text area with a template for the chosen type.
         m_cReferenceType[i].addItemListener( this );
      }

      //Files
      m_lFiles = new Label( PsConfig.getMessage( 58063 ) );
      m_lFiles.setFont( PsConfig.getFont( PsConfig.FONT_HEADER2 ) );
      m_lAutoGen   = new Label( PsConfig.getMessage( 58064 ), Label.CENTER );
      // Twenty file rows; the same count bounds the file loops in itemStateChanged, update,
      // actionPerformed, init and textValueChanged.
      m_cAutoGen   = new Checkbox[20];
      m_lUsage     = new Label( PsConfig.getMessage( 58065 ) );
      m_cUsage     = new Choice[20];
      m_lFileName  = new Label( PsConfig.getMessage( 58066 ) );
      m_tFileName  = new TextField[20];
      m_lFileFormat= new Label( PsConfig.getMessage( 58067 ) );
      m_cFileFormat= new Choice[20];
      m_lFileSize  = new Label( PsConfig.getMessage( 58068 ) );
      m_tFileSize  = new TextField[20];

      // file item (usage entry) choises with default selection
      for( int i = 0; i < 20; i++ ) {
         // The two-space label leaves the checkbox without visible text, and the header m_lAutoGen
         // names the column instead.
         m_cAutoGen[i] = new Checkbox( "  " );
         m_cUsage[i]   = new Choice();
         m_cUsage[i].addItem( "Master" );
         m_cUsage[i].addItem( "Preview" );
         m_cUsage[i].addItem( "Applet" );
         m_cUsage[i].addItem( "Print" );
         m_cUsage[i].addItem( "Readme" );
         m_cUsage[i].addItem( "Image" );
         m_cUsage[i].addItem( "Original" );
         m_cUsage[i].addItem( "Other" );
         m_cUsage[i].addItem( "---" );
         m_cUsage[i].select( "---" );
         m_cUsage[i].addItemListener( this );

         m_tFileName[i]   = new TextField();

         // file format and file size
         m_cFileFormat[i] = new Choice();
         m_cFileFormat[i].addItem( "BYU" );
         m_cFileFormat[i].addItem( "JVX" );
         m_cFileFormat[i].addItem( "OBJ" );
         m_cFileFormat[i].addItem( "POLY" );
         m_cFileFormat[i].addItem( "---" );
         m_cFileFormat[i].addItem( "GIF" );
         m_cFileFormat[i].addItem( "JPG" );
         m_cFileFormat[i].addItem( "EPS" );
         m_cFileFormat[i].addItem( "PS" );
         m_cFileFormat[i].addItem( "---" );
         m_cFileFormat[i].addItem( "FE" );
         m_cFileFormat[i].addItem( "HTML" );
         m_cFileFormat[i].addItem( "MGS" );
         m_cFileFormat[i].addItem( "OFF" );
         m_cFileFormat[i].addItem( "TXT" );
         m_cFileFormat[i].addItem( "WRL" );
         m_cFileFormat[i].select( "---" );
         m_cFileFormat[i].addItemListener( this );

         // File size is not editable.
         m_tFileSize[i] = new TextField();
         // The size is shown for reading only: update fills it from the model and an accept copies
         // it back unchanged.
         m_tFileSize[i].setEnabled( false );
      }

      // Rows 0 to 2 get fixed usages (Master/JVX, Applet/JVX, Preview/GIF) with their usage choice
      // disabled, and update restores these defaults when the model has no usage for them.
      m_cUsage[0].select( "Master" );
      m_cUsage[0].setEnabled( false );
      m_cFileFormat[0].select( "JVX" );

      m_cUsage[1].select( "Applet" );
      m_cUsage[1].setEnabled( false );
      m_cFileFormat[1].select( "JVX" );

      m_cUsage[2].select( "Preview" );
      m_cUsage[2].setEnabled( false );
      m_cFileFormat[2].select( "GIF" );

      m_lFileComment = new Label( PsConfig.getMessage( 58069 ) );
      m_tFileComment = new TextArea( 2, 30 );

      m_lAdvice = new Label( PsConfig.getMessage( 58070 ) );
      m_lAdvice.setFont( PsConfig.getFont( PsConfig.FONT_HEADER2 ) );

      // Template file.
      m_lTemplate = new Label( PsConfig.getMessage( 58071 ) );
      m_tTemplate = new TextField();
      // Enter in the template field reaches actionPerformed with this field as source, which loads
      // the named XML.
      m_tTemplate.addActionListener( this );

      // build the layout
      init();
   }

   /**
    * ItemStateChanged.
    */
   public void itemStateChanged( ItemEvent e ) {
      // Returns early before setParent, because the templates below read the model's reference
      // arrays.
      if( m_modelInfo == null ) return;
      Object s = e.getSource();

      // Check for reference changes.
      for( int i = 0; i < 10; i++ ) {
         // A type change clears the text area and writes a template for that type prefilled from
         // model slot i, so text typed but not yet accepted is discarded; selecting "---" leaves
         // the area empty.
         if( s == m_cReferenceType[i] ) {
            String type = m_cReferenceType[i].getSelectedItem();
            PsPanel.setText( m_tReference[i], "" );
            if( type.equals( "Article" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n" );
               appendValue( m_tReference[i], "journal   = {", m_modelInfo.m_refJournal[i], "}\n" );
               appendValue( m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n" );
               appendValue( m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n" );
               appendValue( m_tReference[i], "volume    = {", m_modelInfo.m_refVolume[i], "}\n" );
               appendValue( m_tReference[i], "number    = {", m_modelInfo.m_refNumber[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            } else if( type.equals( "Book" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n" );
               appendValue( m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n" );
               appendValue( m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            } else if( type.equals( "InCollection" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n" );
               appendValue( m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n" );
               appendValue( m_tReference[i], "editor    = {", m_modelInfo.m_refEditor[i], "}\n" );
               appendValue( m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n" );
               appendValue( m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n" );
               appendValue( m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            } else if( type.equals( "Misc" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n" );
               appendValue( m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n" );
               appendValue( m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            } else if( type.equals( "URL" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n" );
               appendValue( m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            }
            // A single event comes from one component, so the method stops after the first match.
            return;
         }
      }
      // check for file stuff
      for( int i = 0; i < 20; i++ ) {
         // check for usage change
         if( s == m_cUsage[i] ) {
            // The file name is disabled first and enabled again only for Original and Other, so
            // the other usages get a derived name of the form modelName_usage.ext; for example
            // "torus", Preview and GIF give "torus_Preview.gif".
            String modelName = m_tModelName.getText();
            // disable file name
            if( m_tFileName[i].isEnabled() )
               m_tFileName[i].setEnabled( false );
            String usage  = m_cUsage[i].getSelectedItem();
            // A row set to "---" gets an empty name, and an accept then skips it because empty
            // names are ignored.
            if( usage.equals( "---" ) ) {
               PsPanel.setText( m_tFileName[i], "" );
               return;
            }
            // file name is editable for original or other
            if( usage.equals( "Original" ) || usage.equals( "Other" ) )
               m_tFileName[i].setEnabled( true );

            // get file format (if available)
            String fileFormat = m_cFileFormat[i].getSelectedItem();
            // The format is lowercased to form the extension, and "---" has no letters, so the
            // comparison with it is unaffected.
            fileFormat = fileFormat.toLowerCase();
            if( fileFormat == null || fileFormat.equals( "---" ) ) {
               PsPanel.setText( m_tFileName[i], modelName +
                                "_" + usage );
            } else {
               String currentFileName = modelName + "_" + usage +
                                         "." + fileFormat;
               PsPanel.setText( m_tFileName[i], currentFileName );
            }
            return;
         } else if( s == m_cFileFormat[i] ) {
            String modelName = m_tModelName.getText();
            String usage     = m_cUsage[i].getSelectedItem();
            String fileFormat = m_cFileFormat[i].getSelectedItem();
            fileFormat = fileFormat.toLowerCase();
            // Picking either "---" separator leaves the current file name untouched.
            if( fileFormat != null && fileFormat.equals( "---" ) )
               return;
            // for original and other the file name is entered manually
            if( usage.equals( "Original" ) || usage.equals( "Other" ) ) {
               // skip if text field is empty
               String currentFileName = m_tFileName[i].getText();
               if( currentFileName.length() == 0 )
                  return;
               // For Original and Other the typed name is kept and only the text after the last
               // dot is replaced: "scan.dat" with OBJ becomes "scan.obj", "a.b.c" becomes
               // "a.b.obj", and "scan" becomes "scan.obj"; an empty name stays empty.
               int dot = currentFileName.lastIndexOf( "." );
               // if a dot exists, replace the extension with file format
               if( dot > -1 ) {
                  currentFileName = currentFileName.substring( 0, dot );
                  PsPanel.setText( m_tFileName[i], currentFileName + "." + fileFormat );
               } else {
                  PsPanel.setText( m_tFileName[i], currentFileName + "." + fileFormat );
               }
            } else if( fileFormat == null ||
                       fileFormat.equals( "---" ) ) {
               PsPanel.setText( m_tFileName[i], modelName +
                                "_" + usage );
            } else {
               // Other usages get a name derived entirely from the model name, usage and format,
               // overwriting any earlier text.
               String currentFileName = modelName + "_" + usage +
                                         "." + fileFormat;
               PsPanel.setText( m_tFileName[i], currentFileName );
            }
            return;
         }
      }
   }

   /**
    * Set parent object.
    */
   public void setParent( PsUpdateIf parent ) {
      // The cast requires the parent to be a PsModelInfo; any other type throws a
      // ClassCastException after super.setParent has already run.
      super.setParent( parent );
      m_modelInfo = ( PsModelInfo )parent;

      // Show inspectors of author and geometry info.
      PsObject info;
      // The author inspector is created once per info object under the key "model: author info"
      // and reused on later calls; actionPerformed looks it up by the same key to accept it, so
      // the two strings must match.
      info = m_modelInfo.getAuthorInfo();
      if( info != null ) {
         Component comp;
         // The holder is emptied first so that repeated setParent calls do not stack inspectors,
         // and validate lays out the new child.
         m_pAuthor.removeAll();
         comp = null;
         String des = "model: author info";
         if( !info.hasInspector( des ) )
            info.addInspector( des, new PsAuthorInfo_IP() );
         comp = info.getInspector( des );
         m_pAuthor.add( comp, "Center" );
         m_pAuthor.validate();
      }
      // The geometry inspector follows the same pattern under the key "model: geometry info",
      // placed in the description holder that sits below the files section.
      info = m_modelInfo.getGeometryInfo();
      if( info != null ) {
         Component comp;
         m_pDescription.removeAll();
         comp = null;
         String des = "model: geometry info";
         if( !info.hasInspector( des ) )
            info.addInspector( des, new PsGeometryInfo_IP() );
         comp = info.getInspector( des );
         m_pDescription.add( comp, "Center" );
         m_pDescription.validate();
      }
   }

   /**
    * Open dialog in default size.
    */
   public Dimension getDialogSize() {
      return new Dimension( 780, 550 );
   }

   /**
    * Update panel comp.
    */
   public boolean update( Object event ) {
      // Without a bound model nothing can be shown, so the method warns and reports false.
      if( m_modelInfo == null ) {
         PsDebug.warning( "missing modelInfo" );
         return false;
      }
      // Only an event that is the bound model itself refreshes the widgets; any other event goes
      // to the base class.
      if( event == m_modelInfo ) {
         PsPanel.setText( m_tTitle,           m_modelInfo.m_title );
         PsPanel.setText( m_tModelName,       m_modelInfo.m_modelName );

         // Reference
         for( int i = 0; i < 10; i++ ) {
            PsPanel.setText( m_tReference[i], "" );
            // A slot with an empty author is shown as "---" with an empty area even when its other
            // fields are set, so it is also dropped at the next accept because copyReferences
            // finds no text there.
            if( PuString.isEmpty( m_modelInfo.m_refAuthor[i] ) ) {
               m_cReferenceType[i].select( "---" );
               continue;
            }
            m_cReferenceType[i].select( m_modelInfo.m_refType[i] );
            // These templates mirror those in itemStateChanged, and both must use the key names
            // that copyReferences recognises.
            if( m_modelInfo.m_refType[i].equals( "Article" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n" );
               appendValue( m_tReference[i], "journal   = {", m_modelInfo.m_refJournal[i], "}\n" );
               appendValue( m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n" );
               appendValue( m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n" );
               appendValue( m_tReference[i], "volume    = {", m_modelInfo.m_refVolume[i], "}\n" );
               appendValue( m_tReference[i], "number    = {", m_modelInfo.m_refNumber[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            } else if( m_modelInfo.m_refType[i].equals( "Book" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n" );
               appendValue( m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n" );
               appendValue( m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            } else if( m_modelInfo.m_refType[i].equals( "InCollection" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n" );
               appendValue( m_tReference[i], "booktitle = {", m_modelInfo.m_refBooktitle[i], "}\n" );
               appendValue( m_tReference[i], "editor    = {", m_modelInfo.m_refEditor[i], "}\n" );
               appendValue( m_tReference[i], "publisher = {", m_modelInfo.m_refPublisher[i], "}\n" );
               appendValue( m_tReference[i], "pages     = {", m_modelInfo.m_refPages[i], "}\n" );
               appendValue( m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            } else if( m_modelInfo.m_refType[i].equals( "Misc" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n" );
               appendValue( m_tReference[i], "year      = {", m_modelInfo.m_refYear[i], "}\n" );
               appendValue( m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            } else if( m_modelInfo.m_refType[i].equals( "URL" ) ) {
               appendValue( m_tReference[i], "author    = {", m_modelInfo.m_refAuthor[i], "}\n" );
               appendValue( m_tReference[i], "title     = {", m_modelInfo.m_refTitle[i], "}\n" );
               appendValue( m_tReference[i], "note      = {", m_modelInfo.m_refNote[i], "}\n" );
               appendValue( m_tReference[i], "link      = {", m_modelInfo.m_refLink[i], "}" );
            }
         }

         // file stuff: usage, file name, format and size
         for( int i = 0; i < 20; i++ ) {
            // auto generation state
            m_cAutoGen[i].setState( m_modelInfo.m_autoGen[i] );
            // enabled only inside JavaView
            m_cAutoGen[i].setEnabled( PsModelInfo.m_bInsideJavaView );
            // check usage
            if( !PuString.isEmpty( m_modelInfo.m_usage[i] ) ) {
               // show user and format values
               m_cUsage[i].select( m_modelInfo.m_usage[i] );
               // A stored usage brings its stored values: a null file name shows as empty, while a
               // null format or size leaves the previous selection or text in place.
               if( m_modelInfo.m_fileName[i] != null )
                  PsPanel.setText( m_tFileName[i], m_modelInfo.m_fileName[i] );
               else
                  PsPanel.setText( m_tFileName[i], "" );

               if( m_modelInfo.m_fileFormat[i] != null )
                  m_cFileFormat[i].select( m_modelInfo.m_fileFormat[i] );

               if( m_modelInfo.m_fileSize[i] != null )
                  PsPanel.setText( m_tFileSize[i], m_modelInfo.m_fileSize[i] );

            } else { // set default values
               // always master
               if( i == 0 ) {
                  // Rows without a stored usage are reset: rows 0 to 2 to the same defaults the
                  // constructor sets, and all other rows to "---" with empty name and size.
                  m_cUsage[0].select( "Master" );
                  PsPanel.setText( m_tFileName[i], "" );
                  m_cFileFormat[0].select( "JVX" );
                  PsPanel.setText( m_tFileSize[i], "" );
               } else if( i == 1 ) {
                  // Slots 1 and 2 get the same defaults as in the constructor.
                  m_cUsage[1].select( "Applet" );
                  PsPanel.setText( m_tFileName[i], "" );
                  m_cFileFormat[1].select( "JVX" );
                  PsPanel.setText( m_tFileSize[i], "" );
               } else if( i == 2 ) {
                  m_cUsage[2].select( "Preview" );
                  PsPanel.setText( m_tFileName[i], "" );
                  m_cFileFormat[2].select( "GIF" );
                  PsPanel.setText( m_tFileSize[i], "" );
               } else {
                  m_cUsage[i].select( "---" );
                  PsPanel.setText( m_tFileName[i], "" );
                  m_cFileFormat[i].select( "---" );
                  PsPanel.setText( m_tFileSize[i], "" );
               }
            }
            // After either branch, a row whose usage reads "---" has its name cleared, which also
            // covers a stored usage of "---".
            String usage     = m_cUsage[i].getSelectedItem();
            if( usage != null && usage.equals( "---" ) )
               PsPanel.setText( m_tFileName[i], "" );
         }

         // file comment
         PsPanel.setText( m_tFileComment, m_modelInfo.m_fileComment );
         // The template field is overwritten only when the model reports a resource file,
         // otherwise it keeps its current text.
         if( m_modelInfo.getRsrcFile() != null )
            PsPanel.setText( m_tTemplate,  m_modelInfo.getRsrcFile() );

         return true;
      }
      return super.update( event );
   }

   /**
    * Perform action.
    */
   public void actionPerformed( ActionEvent e ) {
      // Every branch reads or writes m_modelInfo, so nothing happens before setParent.
      if( m_modelInfo == null )
         return;
      Object source = e.getSource();

      // Renames the file rows from the model name as textValueChanged does: rows with "---" usage
      // are skipped, as are Other rows whose name is not empty; Original rows are renamed too, so
      // "cube" with Applet and JVX gives "cube_Applet.jvx".
      if( source == m_tModelName ) {
         String modelName = m_tModelName.getText();
         for( int i = 0; i < 20; i++ ) {
            String usage = m_cUsage[i].getSelectedItem();
            String fileFormat = m_cFileFormat[i].getSelectedItem();
            fileFormat = fileFormat.toLowerCase();
            if( usage.equals( "---" ) ) continue;
            if( usage.equals( "Other" ) &&
        m_tFileName[i].getText().length() != 0 )
        continue;
            // if model name changes, all existing filenames should be changed
            if( fileFormat != null && !fileFormat.equals( "---" ) ) {
               String currentFileName = modelName + "_" + usage +
                                         "." + fileFormat;
               PsPanel.setText( m_tFileName[i], currentFileName );
            } else {
               PsPanel.setText( m_tFileName[i], modelName + "_" + usage );
            }
         }
         return;
      } else if( e.getID() == 32 ) {
         // Event id 32 writes the whole panel back into the model, starting with the title and
         // model name.
         m_modelInfo.m_title     = m_tTitle.getText();
         m_modelInfo.m_modelName = m_tModelName.getText();

         // sub panels.
         PsObject info;
         // Each sub-inspector accepts its own fields, found under the same keys setParent used; if
         // one was never created it is skipped.
         info = m_modelInfo.getAuthorInfo();
         if( info != null && info.hasInspector( "model: author info" ) )
            ( ( PsAuthorInfo_IP )info.getInspector( "model: author info" ) ).accept();
         info = m_modelInfo.getGeometryInfo();
         if( info != null && info.hasInspector( "model: geometry info" ) )
            ( ( PsGeometryInfo_IP )info.getInspector( "model: geometry info" ) ).accept();

         copyReferences( m_tReference );
         String fileName;
         int i = 0;
         int j = 0;
         // autoGen is indexed by the packed row i, not the widget row j, so that the export loop
         // below can pair it with the model's packed arrays.
         boolean[] autoGen = new boolean[20];
         // Rows with empty names are skipped and the rest move down: with rows 0, 1, 2 and 4 named
         // and row 3 empty, they are stored at 0 to 3, m_numFiles becomes 4, and widget row 4's
         // checkbox becomes autoGen[3].
         for( j = 0; j < 20; j++ ) {
            fileName = m_tFileName[j].getText();
            // if user gives empty filename, ignore it
            if( PuString.isEmpty( fileName ) )
               continue;
            m_modelInfo.m_usage[i]      = m_cUsage[j].getSelectedItem();
            // The format is stored lowercase, so "JVX" becomes "jvx".
            m_modelInfo.m_fileFormat[i] = m_cFileFormat[j].getSelectedItem().toLowerCase();
            m_modelInfo.m_fileName[i]   = fileName;
            m_modelInfo.m_fileSize[i]   = m_tFileSize[j].getText();
            autoGen[i] = m_cAutoGen[j].getState();
            // Preview and Image rows get width and height both set to PREVIEW_WIDTH, 240; the
            // image size entries of other rows are not touched.
            if( m_cUsage[j].getSelectedItem().equalsIgnoreCase( "Preview" ) ||
               m_cUsage[j].getSelectedItem().equalsIgnoreCase( "Image" ) ) {
               m_modelInfo.m_imageWidth[i]  = String.valueOf( PREVIEW_WIDTH );
               m_modelInfo.m_imageHeight[i] = String.valueOf( PREVIEW_WIDTH );
            }
            i++;
         }
         // fill rest
         for( j = i; j < 20; j++ ) {
            // Slots from i up to 19 are blanked so that rows removed in the panel do not linger in
            // the model.
            m_modelInfo.m_usage[j]      = "";
            m_modelInfo.m_fileFormat[j] = "";
            m_modelInfo.m_fileName[j]   = "";
            m_modelInfo.m_fileSize[j]   = "";
         }
         m_modelInfo.m_numFiles = i;

         m_modelInfo.m_fileComment = m_tFileComment.getText();
         // show xml in export dialog
         String ts;

         // The model's XML is serialised to text for the dialog, and a null result is reported as
         // an export error.
         ts = PsXmlSrc.write( m_modelInfo.getXml() );
         if( ts != null ) {
            Rectangle consoleD = new Rectangle( 5,5,750,550 );
            PgExport_Dialog dialog = new PgExport_Dialog( PsConfig.getFrame(),
                  "JavaView Export XML", true );
            // The suggested file name is the model name, or "myModel" when that is empty, with the
            // xml extension.
            String name = m_tModelName.getText();
            if( !PuString.isEmpty( name ) )
               dialog.setFilename( name );
            else
               dialog.setFilename( "myModel" );
            dialog.setFilenameExtension( "xml" );
            dialog.setText( ts );
            dialog.setBounds( consoleD );
            dialog.setVisible( true );
            // File generation runs only when the dialog's user action is 4 and both directory and
            // file name are present.
            if( dialog.getUserAction() == 4 ) {
               String path = dialog.getDirectory();
               String file = dialog.getFilename();
               if( path == null || file == null )
                  PsDebug.warning( "missing file name." );
               else {   //Call export for the specific model paths:
                  // Files are generated only when the model has a viewer; the stored file name is
                  // appended to the directory string as it is, with no separator added.
                  if( m_modelInfo.getViewer() != null ) {
                     PsViewerIf viewer = m_modelInfo.getViewer();
                     // The loop uses the packed index for both the stored entry and the
                     // checkbox state recorded for it during packing.
                     for( i = 0; i < m_modelInfo.m_numFiles; i++ ) {
           // Each packed row with its flag set is exported through the viewer, with the call
           // chosen by a case-insensitive match on its stored format; image formats also pass
           // PREVIEW_WIDTH and -1, and a format with no match gives a warning.
           if( autoGen[i] == true ) {
        if( PuString.isEmpty( m_modelInfo.m_fileName[i] ) ) {
           PsDebug.warning( "missing file name." );
        } else {
           fileName = path + m_modelInfo.m_fileName[i];
           if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "byu" ) )
              viewer.export( 44, fileName );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "obj" ) )
              viewer.export( 52, fileName );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "off" ) )
              viewer.export( 53, fileName );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "jvx" ) )
              viewer.export( 47, fileName );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "wrl" ) )
              viewer.export( 57, fileName );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "gif" ) )
              viewer.export( 59, fileName, PREVIEW_WIDTH, -1 );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "jpg" ) )
              viewer.export( 61, fileName, PREVIEW_WIDTH, -1 );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "png" ) )
              viewer.export( 65, fileName, PREVIEW_WIDTH, -1 );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "ppm" ) )
              viewer.export( 63, fileName, PREVIEW_WIDTH, -1 );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "eps" ) )
              viewer.export( 67, fileName );
           else if( m_modelInfo.m_fileFormat[i].equalsIgnoreCase( "ps" ) )
              viewer.export( 68, fileName );
           else
              PsDebug.warning( "JavaView does not export\n\tfile with extension = " +
         m_modelInfo.m_fileFormat[i] + ".\n\tMust be generated with a different program." );
        }
           }
                     }
                  }
               }
            } // if dialog.getUserAction() == OK
         } else
            PsDebug.warning( "error during export xml." );
      } else if( e.getID() == 64 ) {
         // Event id 64 re-initialises the model info and then calls its update with the model
         // itself as event, the same object that update here compares against.
         m_modelInfo.init();
         m_modelInfo.update( m_modelInfo );
         return;
      } else if( e.getID() == 8 ) {
         // Event id 8 calls the model's update with the model as event, without re-initialising
         // it.
         m_modelInfo.update( m_modelInfo );
         return;
      } else if( e.getID() == 16 ) {
         // Event id 16 goes to the base class handler.
         super.actionPerformed( e );
         return;
      } else if( source == m_bBrowse ) {
         // Open xml file.
         PgFileDialog dialog;
         // The load dialog starts in the code base's rsrc directory with egSample.xml suggested; a
         // null file, as after a cancel, returns with the template field unchanged.
         dialog = new PgFileDialog( PsConfig.getFrame(), "Load Template", FileDialog.LOAD );
         String dir = PsConfig.getCodeBase() + "rsrc";
         dialog.setDirectory( dir );
         dialog.setExtension( "xml" );
         dialog.setFile( "egSample.xml" );
         dialog.show();
         if( dialog.getFile() == null ) {
            return;
         }
         PsPanel.setText( m_tTemplate, dialog.getFullFileName() );
         // The chosen path is put into the template field before reading; if loading fails the
         // field is cleared and the model is left unchanged, otherwise its XML is replaced and the
         // panel refreshed.
         PsXmlSrc xml = PsXmlLoader.read( m_tTemplate.getText() );
         if( xml == null ) {
            PsDebug.warning( "loading of rsrc failed, rsrc = "
               + m_tTemplate.getText() );
            PsPanel.setText( m_tTemplate, "" );
            return;
         }
         m_modelInfo.setXml( xml );
         m_modelInfo.update( m_modelInfo );
         return;
      } else if( source == m_tTemplate ) {
         // Open xml file.
         PsXmlSrc xml = PsXmlLoader.read( m_tTemplate.getText() );
         if( xml == null ) {
            PsDebug.warning( "loading of rsrc failed, rsrc = "
               + m_tTemplate.getText() );
            PsPanel.setText( m_tTemplate, "" );
            return;
         }
         m_modelInfo.setXml( xml );
         m_modelInfo.update( m_modelInfo );
         return;
      }
   }

   /**
    * Initialize the panel comp.
    */
   public void init() {
      // Builds the layout from widgets the constructor has already created: a header label to the
      // north, a scroll pane in the centre with the intro, title, author, files, geometry,
      // literature and advice sections stacked in that order, and the template row to the south.
      super.init();

      // Inspector
      Panel panel = new Panel();
      Label label = new Label( PsConfig.getMessage( 58072 ), Label.CENTER );
      label.setFont( PsConfig.getFont( PsConfig.FONT_HEADER2 ) );
      panel.add( label );
      add( panel, BorderLayout.NORTH );
      m_pane = new ScrollPane();
      p      = new PsPanel( new PsStackLayout( 1 ) );
      p.setInsetSize( 10 );
      m_pane.add( p );

      label = new Label( PsConfig.getMessage( 58073 ) );
      p.add( label );
      m_pTitle = new Panel( new PsSlotLayout( 5 ) );
      m_pTitle.add( "1", m_lTitle );
      m_pTitle.add( "4", m_tTitle );
      p.add( m_pTitle );
      // Left empty here, and filled with the author inspector by setParent.
      m_pAuthor = new Panel( new BorderLayout() );
      p.add( m_pAuthor );
      Panel comp  = new Panel( new PsSlotLayout( 5 ) );
      Panel pTemp = new Panel( new BorderLayout() );
      pTemp.add( m_lFiles, BorderLayout.NORTH );
      comp.add( "1", pTemp );
      PsPanel pr = new PsPanel( new PsStackLayout( 3 ) );
      pTemp = new Panel( new GridLayout( 2, 1 ) );
      pTemp.add( m_lModelName );
      pTemp.add( m_tModelName );
      pr.add( pTemp );

      Panel pTemp1 = new Panel( new PsSlotLayout( 5 ) );

      // Each file column is a grid of 21 rows, one header and twenty widgets, so that usage, name
      // and format columns line up row by row; a change to the row count must be made in all of
      // them.
      pTemp = new Panel( new GridLayout( 21, 1 ) );
      pTemp.add( m_lUsage );
      for( int h = 0; h < 20; h ++ ) {
         pTemp.add( m_cUsage[h] );
      }
      pTemp1.add( "1", pTemp );

      Panel pTemp2 = new Panel( new PsSlotLayout( 3 ) );

      pTemp = new Panel( new GridLayout( 21, 1 ) );
      pTemp.add( m_lFileName );
      for( int h = 0; h < 20; h ++ ) {
         pTemp.add( m_tFileName[h] );
      }
      pTemp2.add( "2", pTemp );

      // The auto-generate column appears only when m_bInsideJavaView is set, and each checkbox is
      // pushed to the east edge of its cell.
      Panel pTemp3 = new Panel();
      // inside JavaView an auto generation checkbox is added
      if( PsModelInfo.m_bInsideJavaView ) {
         pTemp3.setLayout( new GridLayout( 21, 2 ) );
         pTemp3.add( m_lFileFormat );
         pTemp3.add( m_lAutoGen );
         for( int h = 0; h < 20; h ++ ) {
            pTemp3.add( m_cFileFormat[h] );
            pTemp = new Panel( new BorderLayout() );
            pTemp.add( m_cAutoGen[h], BorderLayout.EAST );
            pTemp3.add( pTemp );
         }
      } else {
         pTemp3.setLayout( new GridLayout( 21, 1 ) );
         pTemp3.add( m_lFileFormat );
         for( int h = 0; h < 20; h ++ ) {
            pTemp3.add( m_cFileFormat[h] );
         }
      }
      pTemp2.add( "1", pTemp3 );
      pTemp1.add( "4", pTemp2 );

      pr.add( pTemp1 );

      // add comment of the file
      pTemp1 = new Panel( new PsStackLayout( 3 ) );
      pTemp1.add( m_lFileComment );
      pTemp1.add( m_tFileComment );

      pr.add( pTemp1 );
      // add separator
      pr.addLine( 1 );

      comp.add( "4", pr );
      p.add( comp );

      // Left empty here, and filled with the geometry inspector by setParent.
      m_pDescription = new Panel( new BorderLayout() );
      p.add( m_pDescription );

      // Literature
      comp  = new Panel( new PsSlotLayout( 5 ) );
      pTemp = new Panel( new BorderLayout() );
      pTemp.add( m_lLiterature, BorderLayout.NORTH );
      comp.add( "1", pTemp );
      pTemp = new PsPanel( new PsStackLayout( 3 ) );
      pTemp2 = new Panel( new PsSlotLayout( 5 ) );
      pTemp2.add( "1", m_lReferenceType );
      pTemp2.add( "4", m_lReference );
      pTemp.add( pTemp2 );
      // One row per reference slot, pairing type choice and text area in the same order as the
      // arrays.
      for( int h = 0; h < 10; h ++ ) {
         pTemp2 = new Panel( new PsSlotLayout( 5 ) );
         pTemp2.add( "1", m_cReferenceType[h] );
         pTemp2.add( "4", m_tReference[h] );
         pTemp.add( pTemp2 );
      }
      comp.add( "4", pTemp );
      p.add( comp );

      p.addLine( 1 );

      // advice
      comp  = new Panel( new PsSlotLayout( 5 ) );
      pTemp = new Panel( new BorderLayout() );
      pTemp.add( m_lAdvice, BorderLayout.NORTH );
      comp.add( "1", pTemp );
      pTemp = new PsPanel( new PsStackLayout( 1 ) );
      // Advice lines come from the message table, and some are indented by leading spaces as
      // sub-points.
      pTemp.add( new Label( PsConfig.getMessage( 58074 ) ) );
      pTemp.add( new Label( PsConfig.getMessage( 58075 ) ) );
      pTemp.add( new Label( "      " + PsConfig.getMessage( 58076 ) ) );
      pTemp.add( new Label( "      " + PsConfig.getMessage( 58077 ) ) );
      pTemp.add( new Label( "      " + PsConfig.getMessage( 58078 ) ) );
      pTemp.add( new Label( PsConfig.getMessage( 58079 ) ) );
      pTemp.add( new Label( "      " + PsConfig.getMessage( 58080 ) ) );
      pTemp.add( new Label( PsConfig.getMessage( 58081 ) ) );
      comp.add( "4", pTemp );
      p.add( comp );

      // The scroll pane is added to the centre once its content panel is complete.
      add( m_pane, BorderLayout.CENTER );

      // Add template elements here.
      comp = new Panel( new PsSlotLayout( 5 ) );
      pTemp2 = new Panel();
      pTemp2.add( m_lTemplate );
      m_bBrowse = new Button( PsConfig.getMessage( 58082 ) );
      // Browsing is enabled only when PsConfig reports an application; otherwise a path can still
      // be typed into the template field.
      m_bBrowse.setEnabled( PsConfig.isApplication() );
      m_bBrowse.addActionListener( this );
      pTemp2.add( m_bBrowse );
      comp.add( "1", pTemp2 );
      comp.add( "4", m_tTemplate );
      add( comp, BorderLayout.SOUTH );
   }

   /**
    * Text value changed.
    */
   public void textValueChanged( TextEvent te ) {
      // Nothing is renamed before setParent has set the model info.
      if( m_modelInfo == null ) return;

      if( te.getSource() == m_tModelName ) {
         String modelName = m_tModelName.getText();
         // A null model name is treated as empty, so derived names then start with "_".
         if( modelName == null )
            modelName = "";
         for( int i = 0; i < 20; i++ ) {
            String usage = m_cUsage[i].getSelectedItem();
            String fileFormat = m_cFileFormat[i].getSelectedItem();
            fileFormat = fileFormat.toLowerCase();
            // Rows with "---" usage are left alone, Other rows keep a name the user has typed, and
            // all other rows are renamed on each edit: typing "abc" turns a Master/JVX row into
            // "abc_Master.jvx".
            if( usage.equals( "---" ) ) continue;
            if( usage.equals( "Other" ) &&
        m_tFileName[i].getText().length() != 0 )
        continue;
            // if model name changes, all existing filenames should be changed
            if( fileFormat != null && !fileFormat.equals( "---" ) ) {
               String currentFileName = modelName + "_" + usage +
                                         "." + fileFormat;
               PsPanel.setText( m_tFileName[i], currentFileName );
            } else {
               PsPanel.setText( m_tFileName[i], modelName + "_" + usage );
            }
         }
         return;
      }
   }

   /**
    * Get dialog title.
    */
   public String getDialogTitle() {
      return PsConfig.getMessage( 58057 );
   }

}
