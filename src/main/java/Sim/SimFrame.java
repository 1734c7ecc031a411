/*
 * Provides the main Swing window for a simulation, wrapping a Simulator and exposing its model
 * view, table and graph. The constructor builds menus, toolbars and event icons from a shared
 * Primitives resource set, then lays out the views or, in binomial mode, a slider panel. Nearly
 * every user action arrives as an integer code in go(act,name), which dispatches to layout
 * changes, file loading and saving, speed control or adding events. Trials run either
 * synchronously through conductRuns() or on a background thread in run(), which keeps going only
 * while the runner field still refers to that thread.
 */
package Sim;

import Spreadsheet.DataFrame;
import Spreadsheet.DataSheetModel;

import TelbeRix.TelbeRix_2;

import Utilities.ActionInterface;
import Utilities.FileIO;
import Utilities.MenuTool;
import Utilities.Primitives;
import Utilities.PrintUtilities;
import Utilities.ToolBar;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main frame for simulations.
 */
public class SimFrame extends JFrame implements ActionInterface,Runnable {

/**
 * Static, so it is shared by every frame; the first constructor call creates it and later frames
 * reuse it.
 */
private static Primitives primitives=null;	// Strings and resources
private MenuTool menuTool;					// Menus with icons
private ToolBar toolBar;					// Toolbars with buttons
private FileIO fileIO;						// All input and output
/**
 * Created lazily by the ANALYZE action; go() handles it as either a TelbeRix_2 or a DataFrame.
 */
public Object stats;						// Frame for tables and graphs
private Simulator sim;						// The simulation
private ImageIcon[] icons;					// The icons for simple events

/**
 * The component currently in the CENTER region; STACK, TILE and initBinomial remove it before
 * adding its replacement.
 */
private JComponent center;					// Handle to the center view
/**
 * speed is an index from 0 (STEP) to 4 (FASTEST); count is the number of trials run by the
 * background thread and sets the 500-trial pauses.
 */
private int speed=0,count=0;
/**
 * Acts as the stop flag: run() loops only while this equals its own thread, so setting it to null
 * ends the loop after the current trial.
 */
private Thread runner;
private int course, lastAddedRow;
private JTextField runs;

private int runCount;
private JLabel[] slabel=null;
private JLabel runLabel=null;
private JSlider[] slider=null;
private JPanel sliderPanel;

private static final String VIEWNAME="Model";
private static final String TABLENAME="Table";
private static final String GRAPHNAME="Graph";

/**
 * go() splits any code of 100 or more into these hundreds bases plus a remainder option, so 113
 * becomes SIMPLE_EVENT with option 13.
 */
public static final int
	SIMPLE_EVENT=100,
	COMPUTED_EVENT=200,
	META_EVENT=300,
	FUNCTION_EVENT=400;

/**
 * Menu and toolbar action codes handled by go(); STEP through FASTEST must stay consecutive
 * because speed is computed as act-STEP.
 */
private static final int
	SAMPLE=20,START=21,PAUSE=22,RESET=23,VIEW=24,TABLE=25,GRAPH=26,STACK=27,TILE=28,
	STEP=30,SLOW=31,MEDIUM=32,FAST=33,FASTEST=34,FASTER=35,
	ANALYZE=36, SAMPLE_EVENT=37, BASIC_STATS=38,
	UNDO=39, RELATIVE=40, BAR_LABELS=41, AUTO=42, THEORETICAL=43,
	FIXED_N=44,FIXED_P=45,BOTH_FIXED=46,NEITHER_FIXED=47,SAMPLE_GRID=48,
	SLIDERS=49,INSERT_MODEL=50;

/**
 * Constructor. Sets up menus, toolbars and event icons, then builds the initial view.
 */
public SimFrame(int c,int act){
	this.addWindowListener(CPMP.windowWatcher);
	course=c;
	stats=null;
	runner=null;
	sim=new Simulator(this);
	sim.do_binomial=(act==BAR_LABELS); // act 41 selects the binomial version of the frame
	if(primitives==null) primitives=new Primitives("Simulations");
	menuTool=new MenuTool(primitives); //Create menu &toolbar classes from primitives database
	toolBar=new ToolBar(primitives);
	fileIO=new FileIO(primitives);
	setTitle(primitives.getResourceString(sim.do_binomial?"BinomialTitle":"SimTitle","Simulation"));
		
	menuTool=new MenuTool(primitives);
	JMenuBar menuBar=menuTool.setUpMenu(this,sim.do_binomial?"BinomialMenuBar":"Sim"+c+"MenuBar");
	if (menuBar!=null)this.setJMenuBar(menuBar);
	getContentPane().setLayout(new BorderLayout());
	JPanel tools=new JPanel(new FlowLayout(FlowLayout.LEFT));
	String[] toolbars=primitives.getResourceStringArray(sim.do_binomial?"BinomialBarNames":"SimBarNames",null);
	if (toolbars!=null&&toolbars.length>0){
		JToolBar[] toolBars=new JToolBar[toolbars.length];
		for (int i=0;i<toolbars.length;++i){
			toolBars[i]=toolBar.getToolBar(this,toolbars[i],null);
			if (toolBars[i]!=null)tools.add(toolBars[i]);
		}
	}
	JPanel panel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton conduct=new JButton("Conduct");
	tools.add(conduct);
	// Binomial mode starts with 100 runs per Conduct press, the normal mode with 10.
	runs=new JTextField(sim.do_binomial?"100":"10",3);
	tools.add(runs);
	tools.add(new JLabel(" runs."));
	getContentPane().add(tools, BorderLayout.NORTH);
			
	String[] iconNames=primitives.getResourceStringArray("SimIconsNames",null);
	String iconFolder=primitives.getResourceString("SimIconsFolder",null);
	// The array is two slots longer than the name list, and both extra slots repeat the last
	// loaded icon; with 12 names, options 13 and 14 reuse icon 12. The resource must supply a
	// non-empty name array, or this and the next lines fail.
	icons=new ImageIcon[iconNames.length+2];
	for (int i=iconNames.length-1;i>=0;--i)icons[i]=toolBar.getIcon(this,iconFolder,iconNames[i]);
	icons[iconNames.length]=icons[iconNames.length-1];
	icons[iconNames.length+1]=icons[iconNames.length];
	if(!sim.do_binomial){//Get toolbar of event icons
		JToolBar events=toolBar.getToolBar(this,"SimIcons",null);
		if (events!=null){
			events.setOrientation(JToolBar.VERTICAL);
			getContentPane().add(events,BorderLayout.WEST);
		}
	}
	setResizable(true);
	setSize(sim.do_binomial?660:640,640);
	center=null;
	// Binomial mode builds its slider layout; otherwise TILE lays out whichever of the view, table
	// and graph menu items are checked.
	if(sim.do_binomial) initBinomial();
	else go(TILE,null);
	setVisible(true);
			
	conduct.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){	conductRuns();}
	});
}
/**
 * Adds the initial binomial event via NEITHER_FIXED, then builds two sliders, for n and p, above
 * the graph with a run-count label below it.
 */
private void initBinomial(){
	Dimension sz=getSize();
	
	go(NEITHER_FIXED,null);	
	JPanel temp= new JPanel(new BorderLayout());
		
	//Create the sliders
	sliderPanel=new JPanel(new BorderLayout());
		
	// One listener serves both sliders and finds the index of the slider that fired by comparing
	// event sources.
	ChangeListener sl= new ChangeListener(){
		public void stateChanged(ChangeEvent e){
			for (int i=0;i<slider.length;++i) if(e.getSource()==slider[i]) adjustSlider(i);
		}
	};
	runLabel= new JLabel("",JLabel.LEFT);//This is to label the number of runs that have been conducted
			
	slabel=new JLabel[2];
	slider=new JSlider[2];
	JPanel sTop=new JPanel(new GridLayout(1,2));
	JPanel sCenter=new JPanel(new GridLayout(1,2));
	for(int i=0;i<2;++i){
		slabel[i]=new JLabel("         ");
		slabel[i].setForeground(Color.blue);
		sTop.add(slabel[i]);
		slider[i]=new JSlider(0,0,200,100);
		slider[i].setForeground(Color.blue);
		slider[i].setMajorTickSpacing(50);
		slider[i].setMinorTickSpacing(10);
		slider[i].setPaintTicks(true);
		slider[i].setSnapToTicks(false);
		slider[i].setPaintLabels(true);
		slider[i].addChangeListener(sl);
		Dictionary table= new Hashtable();
		// Labels show slider positions converted to n and p; position 50 is labelled 25 on the n
		// slider and 0.25 on the p slider, and position 0 is labelled 1 for n.
		for (int j=0;j<=200;j+=50) table.put(new Integer(j),new JLabel((i==0)?(""+Math.max(1,j/2)):(""+(j/200.0))));
		slider[i].setLabelTable(table);
		sCenter.add(slider[i]);
	}
	sliderPanel.add(sTop,BorderLayout.NORTH);
	sliderPanel.add(sCenter,BorderLayout.CENTER);
	// Fills both slider labels with their starting values; index 2 returns at once inside
	// adjustSlider.
	for(int i=0;i<3;++i)adjustSlider(i);
			
	temp.add(sliderPanel, BorderLayout.NORTH);
	temp.add(runLabel, BorderLayout.SOUTH);
	temp.add(sim.getGraph(), BorderLayout.CENTER);
	((SimGraph) sim.getGraph()).relative=menuTool.getState(RELATIVE);
	((SimGraph) sim.getGraph()).labelBars=menuTool.getState(BAR_LABELS);
	((SimGraph) sim.getGraph()).theoretical_binomial=menuTool.getState(THEORETICAL);
	((SimGraph) sim.getGraph()).treeChanged();
	getContentPane().add(temp, BorderLayout.CENTER);
	center=temp;
	setRunLabel();
	pack();
	// pack() resizes to the preferred size, so the size captured on entry is restored afterwards.
	setSize(sz.width,sz.height);
	validate();
	show();
}
/**
 * Converts both slider positions into n and p, updates the label of the slider that moved, and
 * pushes the pair into every simple event of type 113.
 */
private void adjustSlider(int i){
	if(i==2) return;
	stop();//Adjust the binomial
	// n is half the slider value but at least 1, so 100 gives 50 and 1 gives 1; p is half the
	// slider value rounded, then divided by 100, so 37 gives 18.5, rounded to 19, which gives
	// 0.19.
	int n=Math.max(1,slider[0].getValue()/2);
	double p= ((double)Math.round((double)slider[1].getValue()/2))/100;
	if(i==0)slabel[0].setText("n = "+n);
	else if(i==1)slabel[1].setText("p = "+p);
	int c= sim.getEventCount();
	for(int j=0;j<c;++j){
		SimEvent e= sim.getEvent(j);
		// 113 is the binomial simple event type
		if (e instanceof SimpleEvent)if(e.getType_2()==113) ((SimpleEvent) e).setBinomial(n,p);
	}
	// With the AUTO menu item checked, each slider move immediately reruns the number of trials in
	// the runs field.
	if(menuTool.getState(AUTO))conductRuns();
	else stop();
}
/**
 * toTable is passed through to the simulator; only binomial mode refreshes the run-count label
 * after each trial.
 */
public void doTrial(boolean toTable){
	sim.doTrial(toTable);
	if (sim.do_binomial) setRunLabel();	
}
/**
 * Builds the legend from right to left, prefixing the theoretical curve entries, and leaves it
 * empty when there are no outcomes and no theoretical curve is shown.
 */
private void setRunLabel(){
	if (runLabel==null) return;
	SimGraph sg=(SimGraph) sim.getGraph();
	String s="";
	int k=sim.getOutcomeCount();
	if (k>0) s=("[GRAY]=Simulated Results      # of Runs: "+sim.getOutcomeCount());
	if (sg.theoretical_binomial) s="[RED]=Binomial Theoretical "+s;
	if (sg.theoretical_normal) s="[BLUE]=Normal Theoretical "+s;
	runLabel.setText(s);
}
/**
 * Clears the simulator's past trials and releases the background thread, if one is running.
 */
public void stop(){
	sim.clearPast();
	runner=null;
}
public void start(){
	// At STEP speed one trial runs on the calling thread; at higher speeds a thread starts only if
	// none is running, so repeated starts do not create more threads.
	if (speed==0)doTrial(true);
	else if (runner==null){
		runner=new Thread(this);
		runner.start();
	}
}
public void reset(){
	stop();
	sim.clear();
	count=0;
	if (runLabel!=null&&sim.do_binomial) runLabel.setText("Use the Add menu to consider a new distributions.");	
}
public void sleep(int t){
	try{Thread.sleep(t);}catch(InterruptedException e){}
}
/**
 * Unlike stop(), keeps past trials; FAST and FASTEST fall back to SLOW so that a later start does
 * not resume at full speed.
 */
public void pause(){
	runner=null;
	if (speed>2) go(SLOW,null);
}
public void setSpeed(int i){
	speed=i;
}
public void run(){
	Thread me=Thread.currentThread();
	while(runner==me){
		doTrial(true);
		repaint();
		try{
			count++;
			// The delay is 400*(3-speed)+100 ms: 900 ms at SLOW, 500 at MEDIUM, 100 at FAST, and
			// no sleep at FASTEST.
			if (speed<4) 
				Thread.sleep(400*(3-speed)+100);
			// Integer division makes this true only when count is a multiple of 500, giving a
			// 2-second pause every 500 trials.
			if (count/500*500==count)Thread.sleep(2000);
		}catch(InterruptedException e){break;}
	}
	sim.stopped();
}
/**
 * Runs the number of trials typed in the runs field and sends only the last one to the table; text
 * that is not an integer beeps and runs nothing.
 */
public void conductRuns(){
	try{
		runCount=Integer.parseInt(runs.getText());
	}catch(Exception e){Toolkit.getDefaultToolkit().beep();return;}
	for (int i=0;i<runCount;++i)
		doTrial(i==runCount-1);		
	repaint();
	sim.stopped();	
}

/**
 * Rebuilds events from space-separated items, each an event type, an optional name and an integer
 * state; each item is added through go(), and its state is collected for the simulator.
 */
public void modelFromString(String pmodel,boolean set){
	String model=pmodel;//save input
	//Strip the "# Simulation" header line
	if (model.startsWith("# Simulation\n"))
		model=model.substring("# Simulation\n".length());
	
	//Recreate the model from the line items
	StringTokenizer st=new StringTokenizer(model," ",false);
	boolean ok=true;
	java.util.Vector states=new java.util.Vector();
	// The first token that fails to parse ends the loop; events added before it stay in the model.
	while (st.hasMoreTokens() && ok)try{
		int type=Integer.parseInt(st.nextToken());
		// Drops the thousands digits so that only the hundreds base and option remain for go().
		type=type%1000;
		String name;
		// These event types are followed by a name token
		if (type==100||type==305||type==301||type==303||type==304
			||type==109||type==113||type==114
			||type==400)
			name=st.nextToken();
		else name=null;
		String nt=st.nextToken();
		// Types outside the list above take a name only when the next token starts with "WOR"; the
		// state token follows it.
		if (name==null&&nt.startsWith("WOR")){
			name=nt;
			nt=st.nextToken();
		}
		Integer v=new Integer(nt);
		go(type,name);
		states.add(v);
	} catch (Exception e){ok=false;}
	if(set) sim.setStates(states);//add the current state as the default state.
}
/**
 * Codes of 20000 or more are reduced modulo 1000, then codes of 100 or more are split into base
 * and option, so 305 dispatches to META_EVENT with option 5.
 */
public void go(int act, String name){
	int opt=0;
	if (act>=20000)act=act%1000;
	if (act>=100){
		opt=act%100;
		act-=opt;
	}
	Dimension sz;
	switch (act){
	case 0: // New or Reset just reset view elements to default
		// Resets the simulation, turns the graph view off in the normal mode, and returns the
		// speed to STEP.
		reset();				
		if ((!sim.do_binomial)&&menuTool.getState(GRAPH)){
			menuTool.setState(GRAPH,false);
			go(VIEW,null);
		}
		go(STEP,null);
		break;
	case 1:
	case SAMPLE:
	case SAMPLE_EVENT:
	case INSERT_MODEL:
		String file;
		// Codes 1 and INSERT_MODEL prompt the user for a file; the sample codes read a resource
		// whose file name is looked up from the given name, with spaces turned into underscores.
		if (act==1 ||act==INSERT_MODEL){ //Loads file from user specified file
			file=fileIO.readFile(1);
		}else{ //Load a file from the resources folder
			file=fileIO.readResourceFile(this,primitives.getResourceString("SimulationsFolder","/resources/Simulations/")+
				primitives.getResourceString(name,name).replace(' ','_'));
		}
		if (file!=null){
			// Only full loads clear the current model first and rename the simulation;
			// SAMPLE_EVENT and INSERT_MODEL append events, and SAMPLE_EVENT also leaves the stored
			// states unchanged.
			if (act!=SAMPLE_EVENT&&act!=INSERT_MODEL) go(0,null);
			modelFromString(file,act!=SAMPLE_EVENT);
			if (act!=SAMPLE_EVENT&&act!=INSERT_MODEL) sim.setName((act==SAMPLE)?name:fileIO.getName());
		}break;
	case 2:
		// The simulation is renamed only when the save returns a name.
		String newName=fileIO.saveToFile(sim.getName(),sim.toString(),1);
		if (newName!=null)
			sim.setName(newName);
		break;
	case 4://print
		// Counts the checked views first to size the array; binomial mode always counts the graph,
		// so with only View and Table checked in the normal mode cc is 2.
		int cc=0;
		if (menuTool.getState(VIEW)) cc++;
		if (menuTool.getState(TABLE)) cc++;
		if (menuTool.getState(GRAPH)) cc++;
		if (sim.do_binomial) cc++;
		if (cc==0) break;
		Component[] cs=new Component[cc];
		cc=0;
		if (menuTool.getState(VIEW))cs[cc++]=sim.getTree();
		if (menuTool.getState(TABLE))cs[cc++]=sim.getTable();
		if (menuTool.getState(GRAPH)||sim.do_binomial) cs[cc++]=sim.getGraph();
		PrintUtilities pUtil=new PrintUtilities(cs);
		pUtil.doPrint();
		break;
	case 5:stop();dispose();break;
	case 6:stop();System.exit(0);break;
	case 11:fileIO.help(course,getTitle());break;
	case START:start();break;
	case PAUSE:pause();break;
	case RESET:stop();;break;
	case VIEW:case TABLE:case GRAPH:
		// A non-null name only re-lays out the views without forcing this view's menu item on.
		if (name==null) menuTool.setState(act,true);
		go(menuTool.getState(STACK)?STACK:TILE,null);
		break;
	case STACK:
		sz=getSize();
		menuTool.setState(STACK,true);
		menuTool.setState(TILE,false);
		if (center!=null) getContentPane().remove(center);
		// Each checked view becomes one tab, in the order model, table, graph.
		JTabbedPane c=new JTabbedPane();
		if (menuTool.getState(VIEW)) c.add(VIEWNAME,sim.getView());
		if (menuTool.getState(TABLE)) c.add(TABLENAME,sim.getTable());
		if (menuTool.getState(GRAPH)) c.add(GRAPHNAME,sim.getGraph());				
		getContentPane().add(c, BorderLayout.CENTER);
		center=c;
		pack();				
		setSize(sz.width,sz.height);
		validate();
		show();
		break;
	case TILE:
		sz=getSize();
		menuTool.setState(STACK,false);
		menuTool.setState(TILE,true);
		if (center!=null) getContentPane().remove(center);
		int cnt=0;
		// 99 is a sentinel, so the two-row layout below applies only when the graph's
		// setGraphLayout returned a value under 3.
		int ecnt=99;
		center=new JPanel();				
		String[] vNames=new String[3];
		JComponent[] vComps=new JComponent[3];
		if (menuTool.getState(VIEW)){
			vNames[cnt]=VIEWNAME;//"Model";
			vComps[cnt]=sim.getView();
			cnt++;
		}
		if (menuTool.getState(TABLE)){
			vNames[cnt]=TABLENAME;//"Table";
			vComps[cnt]=sim.getTable();
			cnt++;
		}
		if (menuTool.getState(GRAPH)){
			vNames[cnt]=GRAPHNAME;//"Graph";
			vComps[cnt]=sim.getGraph();
			cnt++;
			ecnt=((SimGraph) sim.getGraph()).setGraphLayout(cnt!=1);
		}
		// With all three views, the model and table share the top row and the graph takes the full
		// bottom row; otherwise all views sit side by side in one row.
		if (ecnt<3&& cnt!=1 && menuTool.getState(GRAPH)){
			JPanel top=new JPanel(new GridLayout(1,cnt-1));
			for (int i=0;i<cnt-1;++i) top.add(vNames[i],vComps[i]);
			center.setLayout(new GridLayout(2,1));
			center.add(top);
			center.add(vNames[cnt-1],vComps[cnt-1]);
		} else{
			center.setLayout(new GridLayout(1,cnt));
			for (int i=0;i<cnt;++i) center.add(vNames[i],vComps[i]);
		}	
		getContentPane().add(center, BorderLayout.CENTER);
		pack();
		validate();
		setSize(sz.width,sz.height);
		show();
		break;
	case 29: PrintUtilities.copy(this,center); break;
	case STEP:case SLOW:case MEDIUM:case FAST:case FASTEST:
		// Marks only the chosen speed item as checked, so the five speed items act as a radio
		// group.
		setSpeed(act-STEP);
		for (int i=STEP;i<=FASTEST;++i) menuTool.setState(i,(i==act));
		break;
	case FASTER:
		// Steps the speed up by one, capped at FASTEST, and starts the thread if the new speed is
		// above STEP and none is running.
		go(STEP+Math.min(speed+1,4),null);
		if (speed>=1&&runner==null) start();
		break;
	case ANALYZE:
		if (runner!=null) pause();
		// Created on first use and reused; the data set is then handed back to the simulator.
		if(stats==null)stats=new TelbeRix_2(TelbeRix_2.SIMULATIONS,course,null);
		DataSheetModel dsm=null;
		if (stats instanceof TelbeRix_2)
			dsm=((TelbeRix_2) stats).newDataFrame(sim.getName(),sim.toDataSet());
		else if (stats instanceof DataFrame){
			dsm=((DataFrame) stats).CreateDataTable(sim.getName(),sim.toDataSet(),true);
			((DataFrame) stats).show();
		}
		if (dsm!=null)sim.setDataSet(dsm);
		break;
	case BASIC_STATS:
		if (runner!=null) pause();
		sim.doStats();
		break;
	case UNDO:
		sim.undo();
		break;
	case RELATIVE:
		if (sim.getGraph()!=null){
			((SimGraph) sim.getGraph()).relative=menuTool.getState(RELATIVE);
			((SimGraph) sim.getGraph()).treeChanged();
		}
		break;
	case BAR_LABELS:
		if (sim.getGraph()!=null){
			((SimGraph) sim.getGraph()).labelBars=menuTool.getState(BAR_LABELS);
			((SimGraph) sim.getGraph()).treeChanged();
		}
		break;
	case THEORETICAL:
		if (sim.getGraph()!=null){
			((SimGraph) sim.getGraph()).theoretical_binomial=menuTool.getState(THEORETICAL);
			((SimGraph) sim.getGraph()).treeChanged();
			setRunLabel();
		}
		break;
	// These cases show the slider panel if it is hidden, then fall through to add a binomial event
	// like BOTH_FIXED.
	case FIXED_N:case FIXED_P:case NEITHER_FIXED:
		if (!menuTool.getState(SLIDERS)){
			menuTool.setState(SLIDERS,true);
			go(SLIDERS,null);
		}
		// falls through to add the binomial event
	case BOTH_FIXED:
		// Code 113 reaches go() as SIMPLE_EVENT with option 13, the type adjustSlider updates.
		go(113,"50:0.5");
		// Applies to the event just added; NEITHER_FIXED passes false for both flags.
		if(act!=BOTH_FIXED)((SimpleEvent) sim.getEvent(sim.getEventCount()-1)).setFixed(act==FIXED_N,act==FIXED_P);
		setRunLabel();
		break;
	case SAMPLE_GRID:
		go(0,null);
		// Adds six events, the names pairing 10 and 20 with 0.25, 0.5 and 0.75, after clearing the
		// model; the sliders are then hidden.
		for (int j=1;j<=3;++j)
			for (int i=1;i<=2;++i)
				go(113,""+(10*i)+":"+(0.25*j));
		menuTool.setState(SLIDERS,false);
		go(SLIDERS,null);
		break;
	case SLIDERS:
		// Only binomial mode creates sliderPanel.
		sliderPanel.setVisible(menuTool.getState(SLIDERS));
		validate();
		show();
		break;
	case 66:
		SimGraph sg=(SimGraph) sim.getGraph();
		// Returns before touching the label when no graph exists.
		if(sg==null) return;
		sg.theoretical_normal=menuTool.getState(66);
		sg.treeChanged();
		setRunLabel();
		break;
	case 69:
		if (sim.getGraph()!=null){
			((SimGraph) sim.getGraph()).grid=menuTool.getState(69);
			((SimGraph) sim.getGraph()).treeChanged();
		}
		break;
	case SIMPLE_EVENT:
		stop();
		// Options 1 to icons.length pick icon opt-1, so the two padded slots serve the two highest
		// options; any other option gets no icon.
		lastAddedRow=sim.addSimpleEvent(menuTool,opt,name,(opt>0&&opt<=icons.length)?icons[opt-1]:null);
		break;
	case COMPUTED_EVENT:
		stop();
		// Only option 0 passes the name to the computed event.
		lastAddedRow=sim.addComputedEvent(opt,(opt==0)?name:null,null);
		break;
	case META_EVENT:
		stop();
		lastAddedRow=sim.addMetaEvent(opt,name,null);
		break;
	case FUNCTION_EVENT:
		stop();
		lastAddedRow=sim.addFunctionEvent(name);
		break;
	}
}

}
