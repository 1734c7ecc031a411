/*
 * Plays minesweeper on the elements of a PgElementSet, reusing the inherited neighbour lists
 * m_infCell and the per-element marks m_markI (0 closed, 1 shift-marked, 2 opened). reset clears
 * names and mines and waits for a first pick; pickInitial then handles clicks, with Shift, tracked
 * by the key listener that setDisplay registers, toggling marks. The first opening click calls
 * setMines so that mines avoid that element's influence list, and an opened element with no mined
 * neighbours floods outward through openNeighbours. Hitting a mine starts a thread whose run plays
 * an explode animation, restores the saved geometry and resets; opening every safe element shows a
 * dialog with the elapsed seconds.
 */
package jvx.cellular;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Random;

import jv.anim.PsAnimation;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.vecmath.PiVector;

import jvx.geom.PwExplode;
import jvx.thirdParty.acmeGui.GuiUtils;
import jvx.thirdParty.acmeGui.OkDialog;

/*******************************************************************************************
 * Minesweeper game played on the elements of a geometry.
 * 
 * @see PgElementSet
 */

public class   PnMinesweeper    extends PnCellOperator 
					implements  KeyListener, Runnable {
									
	// Instance Variables;

	protected int 			    m_numMines;
    /**
     * Elements opened so far; the game is won when this plus m_numMines equals the element count.
     */
    protected int               m_numOpen;
	/**
	 * For each element, how many of its m_infCell entries after index 0 are mined; built in
	 * setMines and shown as element names.
	 */
	protected PiVector		    m_minedNeighbours;
	protected boolean		    m_bShift;
	protected boolean		    m_bMines[];
	protected Random		    m_random=new Random();
	/**
	 * True until the first opening click, which triggers mine placement.
	 */
	protected boolean		    m_bFirstPick;
	/**
	 * True while the explode animation runs; pickInitial ignores picks then.
	 */
	protected boolean		    m_bExploding;
	protected long			    m_startTime;
	protected long			    m_endTime;
	/**
	 * Element names and index visibility saved in setGeometry, put back by restoreColors.
	 */
	protected String		    m_origElNames[];
	protected boolean		    m_bShowIndices;
	/**
	 * Display major mode saved in setDisplay before it is switched; close restores it.
	 */
	private int				    m_origDisplayMode;
	/**
	 * Guard so that explode starts at most one thread until run or stop clears it.
	 */
	protected boolean		    m_bRunning=false;

	/**
	 * Only clears the explode guard; start below does nothing.
	 */
	public void stop(){
		m_bRunning=false;	
	}
	
	public void setMines(int seedElementInd){
		// first place m_numMines mines according to
		// number of elements in the geometry; at the same time make sure
		// that the neighbour elements of the seed element are 
		// not mined

		int numElements=m_geom.getNumElements();
		// About one mine per five elements: 23 elements give 23/5 = 4 mines, 2 to 4 elements give
		// 1, and a single element gives none.
		if(numElements>=5)
			m_numMines=numElements/5;
		else if (numElements>1)
				m_numMines=1;
			else
				m_numMines=0;
		
		m_numOpen=0;
      	int numPlacedMines=0;
		int up=0;
		int sizeSeed=m_infCell[seedElementInd].getSize();
		while (numPlacedMines<m_numMines){
			// Draws random elements until enough are mined, refusing any element already mined or
			// listed in the seed's influence list.
			up=Math.abs(m_random.nextInt())%numElements;
			boolean bNear=(m_infCell[seedElementInd].getIndexOf(up)>-1);
			// Once the seed's list plus the mines already placed cover the whole geometry, the
			// list restriction is dropped for every element except the seed so the loop can
			// finish. For example, 5 elements with a seed list of size 5 allow listed elements to
			// be mined from the start.
			if ((sizeSeed+numPlacedMines>=numElements)&&(up!=seedElementInd))
				bNear=false;
			if ((m_bMines[up]==false)&&(bNear==false)){
				m_bMines[up]=true;
				numPlacedMines++;
			}
		}
		
		// count the mined neighbours of each element
		
		m_minedNeighbours=new PiVector(numElements);
		for (int k=0; k<numElements; k++){
			m_minedNeighbours.m_data[k]=0;
			int sizeAdj=m_infCell[k].getSize();
			// Entry 0 is skipped and -1 entries are ignored, the same way the other loops here
			// read m_infCell.
			for (int i=1; i<sizeAdj; i++){
			  int tmp=m_infCell[k].m_data[i];
			  if (tmp>-1){
			    if (m_bMines[tmp]==true)
			      m_minedNeighbours.m_data[k]++;
			  }
			}
		}
      	
		// starting time
		m_startTime=(new Date()).getTime();      	
	}
	
	/**
	 * Undoes setDisplay: removes the Shift listener and restores the saved display mode before the
	 * superclass closes.
	 */
	public void close(){
		m_display.removeKeyListener(this);
		m_display.setMajorMode(m_origDisplayMode);
		super.close();
	}

	public void setExplodeDisplay(PvDisplayIf display){
		setDisplay(display);
	}
	
    public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
		display.addKeyListener(this);
		// The current mode is saved before it is switched so that close can restore it.
		m_origDisplayMode=display.getMajorMode();
		display.setMajorMode(6);
	}


	/**************************************************************************
	 * Reinitialize display.
	 */
	public void reset() {
		super.reset();
		if(m_geom == null)
			return;
		// show indices and clear element names
		m_geom.showIndices(true);
		int numElements=m_geom.getNumElements();
		for(int i=0; i<numElements; i++)
			m_geom.getElement(i).setName("");
				
		// initialize list of mined elements
		m_bMines=new boolean[numElements];
		for (int i=0; i<numElements; i++)
			m_bMines[i]=false;
		// The next opening click places the mines, so each new board is laid out around its first
		// pick.
		m_bFirstPick=true;
		m_numOpen=0;
		
		// set state colors
		m_numStates=3;
        // Mark colours by state: white for closed, red for shift-marked, light blue for opened.
        m_color=new Color[m_numStates];
        m_color[0]=new Color(255,255,255);
        m_color[1]=new Color(255,0,0);
        m_color[2]=new Color(107,157,255);
	    setColors();
		update(this);
	}

	protected void openNeighbours(int myElement){
		// Recursive flood fill: each closed (state 0) neighbour is opened, labelled with its
		// mined-neighbour count and recursed into when that count is 0. Marked and already opened
		// elements are skipped, which also keeps the recursion from revisiting elements.
		int size=m_infCell[myElement].getSize();
		for (int k=1; k<size; k++){
			if (m_infCell[myElement].m_data[k]>-1){
				if (m_markI.m_data[m_infCell[myElement].m_data[k]]==0){
					markElement(m_infCell[myElement].m_data[k],2);
					m_geom.getElement(m_infCell[myElement].m_data[k]).setName(String.valueOf(m_minedNeighbours.m_data[m_infCell[myElement].m_data[k]]));
					m_numOpen++;
					if (m_minedNeighbours.m_data[m_infCell[myElement].m_data[k]]==0)
						openNeighbours(m_infCell[myElement].m_data[k]);
				}
			}
		}
	}

	/**************************************************************************
	 * Constructor.
	 */
    public PnMinesweeper() {
		super();
		m_bShift=false;
		if(getClass()==PnMinesweeper.class) init();
	}

	//==========================================================================
	// KeyListener Interface

	/**************************************************************************
	 * Key Typed Listener.
	 */
	public void keyTyped(KeyEvent e) {
	}

	/**************************************************************************
	 * Key Pressed Listener.
	 */
	public void keyPressed(KeyEvent e) {
		// While Shift is held, pickInitial treats picks as mark toggles.
		if (KeyEvent.VK_SHIFT==e.getKeyCode())
			m_bShift=true;
	}

	/**************************************************************************
	 * Key Released Listener.
	 */
	public void keyReleased(KeyEvent e) {
		if (KeyEvent.VK_SHIFT==e.getKeyCode())
			m_bShift=false;
	}		


	/**************************************************************************
	 * Constructor.
	 */
	public PnMinesweeper(PgElementSet geom) {
		// Binds the geometry, saving its names, before reset, which needs m_geom.
		this();
		setGeometry(geom);
		reset();
	}
	
	public void restoreColors(){
		// Restores the names and index display saved by setGeometry; the names come back only if
		// the element count still matches the saved array.
		super.restoreColors();
		int numElements=m_geom.getNumElements();
		if (numElements==m_origElNames.length){
			for (int i=0; i<numElements; i++)
				m_geom.getElement(i).setName(m_origElNames[i]);
		}
		m_geom.showIndices(m_bShowIndices);		
	}

	public boolean update(Object event){
		// A change of the geometry from elsewhere starts a new game. A change this object sent
		// itself, or one arriving while modal, is ignored, and none of these is forwarded.
		if (event==m_geom){
			if (isUpdateSender())
				return true;
			if (isModal())
				return true;
			setGeometry(m_geom);
			reset();
			return true;
		}else
			return super.update(event);
	}
		
    public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		// Index visibility and names are saved before reset overwrites the names with counts.
		m_bShowIndices=m_geom.isShowingIndices();
		int numElements=m_geom.getNumElements();
		m_origElNames=new String[numElements];
		for (int i=0; i<numElements; i++)
			m_origElNames[i]=m_geom.getElement(i).getName();
		setOutputType(1);					
	}

	/**
	 * Does nothing; the game advances only through picks.
	 */
	public void start(){
		
	}

	public void run(){
		// Runs on the explode thread: it plays the explode animation, copies m_geomSave back into
		// the geometry and resets to a new game before clearing the guard.
		PwExplode explode=new PwExplode();
		explode.setGeometry(m_geom);
		explode.setDisplay(getDisplay());
		explode.reset();
		PsAnimation anim=explode.getAnimation();
		anim.setModal(true);
		// pickInitial returns early while this is set.
		m_bExploding=true;
		anim.start();
		m_bExploding=false;
		m_geom.copy(m_geomSave);
		reset();
		m_bRunning=false;
		
	}


	/**************************************************************************
	 * Init for Interactive construction.
	 */
	public void init() {
		super.init();
		m_bFirstPick=true;
		m_bExploding=false;
	}

	public void pickInitial(PvPickEvent pe){
		if (m_bExploding)
			return;
		int element=pe.getElementInd();
		if (element!=-1){
			// Shift-click toggles a mark between 0 and 1, but only after the first opening click;
			// opened elements are left alone.
			if (m_bShift){
				if (m_bFirstPick==false){
					if (m_markI.m_data[element]==0){
						markElement(element, 1);
						setColors();
						update(this);
					}else if (m_markI.m_data[element]==1){
						markElement(element, 0);
						setColors();
						update(this);
					}
				}
			}else{
				// On the first click no mines exist yet, so the element is always treated as safe,
				// and setMines then places mines while refusing that element's influence list.
				if (m_markI.m_data[element]==0){
					if (m_bMines[element]==false){
						markElement(element, 2);
						if (m_bFirstPick){
							setMines(element);
							m_bFirstPick=false;
						}

				  		m_numOpen++;
				  		m_geom.getElement(element).setName(String.valueOf(m_minedNeighbours.m_data[element]));
				  		if (m_minedNeighbours.m_data[element]==0)
				  			openNeighbours(element);
				  		setColors();
						update(this);
					}else{
						explode();
					}
				}else if (m_markI.m_data[element]==2){
					// Click on an opened element: if the marks around it match its mined count,
					// its closed neighbours are opened, unless a mined neighbour is unmarked,
					// which explodes. For example, with count 2 and two marked neighbours that are
					// both mines, the rest open; if one mark sits on a safe element, a real mine
					// is unmarked and it explodes.
					int countNumMarkedNeighbours=0;
					boolean bHasMinedNeighbour=false;
					for (int j=1; j<m_infCell[element].getSize(); j++){
						boolean bMarked=false;
						if (m_infCell[element].m_data[j]>-1){
							if (m_markI.m_data[m_infCell[element].m_data[j]]==1){
								countNumMarkedNeighbours++;
								bMarked=true;
							}
							if (m_bMines[m_infCell[element].m_data[j]])
								if (bMarked==false)
									bHasMinedNeighbour=true;
						}
					}
					
					if (countNumMarkedNeighbours==m_minedNeighbours.m_data[element]){
						if (bHasMinedNeighbour==false){
							openNeighbours(element);
						}else{
							explode();
						}
					}
					setColors();
					update(this);
				}
				
			}
		}	
		// Win test after every pick: with 23 elements and 4 mines the game ends once 19 are
		// opened. Elapsed time is in whole seconds, so 75400 ms gives 75.
		if (m_numOpen+m_numMines==m_geom.getNumElements()){
			m_endTime=(new Date()).getTime();
			int timeInSeconds=(int)((m_endTime-m_startTime)/1000);
			
			Frame f=PsConfig.getFrame();
			OkDialog dlg= new OkDialog(f,GuiUtils.noticeIcon(f),PsConfig.getMessage(58019)+" "+m_numMines+" "+PsConfig.getMessage(58020)+" "+m_geom.getNumElements()+" "+PsConfig.getMessage(58021)+" "+timeInSeconds+" "+PsConfig.getMessage(58022));
			dlg.setVisible(true);			
			dlg.toFront();
		// A new game starts right after the dialog is shown.
		reset();
		}
	}


	protected void explode(){
		// Only one explode thread at a time; m_bRunning is cleared at the end of run or by stop.
		if (m_bRunning)
			return;
			
		Thread thread=new Thread(this,"JavaView: Explode");	
		m_bRunning=true;
		thread.start();
	}	

}
