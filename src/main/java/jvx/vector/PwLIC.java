package jvx.vector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.MemoryImageSource;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.geom.PgTexture;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnLIC;
import jvx.numeric.PnVertexRK;
import jvx.numeric.PnVertexRKIgnoreDirection;
import jvx.project.PjWorkshop;

/**
* Workshop for LIC vector field visualization.
* The vector field instance must have parameter basedOn specifying whether
* the vector field is given on elements or on vertices of a triangulation.
* For the element based case PnElementRK is used as Runge Kutta integrator,
* for the vertex based case PnVertexRK.
*
* Parameters to be presented:
*
*	Convolution Width:			m_conv	int
*	Convolution Threshold:		m_minConv	int
*	Coarseness:					m_coarseness double
*	Vector field index:			m_vfIndex int
*/
public class PwLIC extends PjWorkshop implements Runnable {
	/**
	* Element set the vector field is defined on.
	*/
	protected PgElementSet		m_elemSet;

	/**
	* Thread for background processes.
	*/
	protected Thread			m_thread;

	/**
	* Index of vector field.
	*/
	protected PuInteger			m_vfIndex;
	/**
	* Maximal amount of decomposition into elements w.r.t. to image resolution.
	*/
	protected PuInteger			m_licSize;

	/**
	* Convolution window width w.r.t. to screen pixels.
	*/
	protected PuInteger			m_conv;

	/**
	* Minimal convolution window width respecting elements growing very small.
	*/
	protected PuInteger			m_minConv;

	/**
	* Control of rasterization quality by adding additional intersections.
	*/
	protected PuDouble			m_coarseness;

	/**
	* Step size for integration. In relative units w.r.t. object size.
	*/
	protected PuDouble			m_stepSize;

	/**
	* Fast computation flag.
	*/
	protected boolean			m_bFast;

	/**
	* Ignoring the direction of vector field flag.
	*/
	protected boolean			m_bIgnoreDir;

	/**
	* Send many updates flag.
	*/
	protected boolean			m_bManyUpdates;

	/**
	* Contrast adjust parameter.
	*/
	protected PuDouble			m_contrast;

	/**
	* Texture size measured after non-interactive LIC-computation.
	*/
	protected Dimension			m_textureSize;

	/**
	* Work on mesh percentage for info display.
	*/
	protected int				m_workPercent = -1;

	/**
	* Time spent in last LIC computation measured in millisec.
	*/
	protected long				m_time = -1L;

	/**
	* Numeric LIC-processor.
	*/
	protected PnLIC				m_pnLic;

	/**
	* Preview flag.
	*/
	protected boolean			m_bPreview;


/**
* Check if LIC-computation currently is active.
*/
public boolean isComputingLIC() {
	if (m_thread != null && m_thread.isAlive())
		return true;
	else
		return false;
}

/**
* Gets current texture size as measured by last computing LIC.
*/
public Dimension getTextureSize() {
	return m_textureSize;
}

/**
* Set fast computation for Runge Kutta.
*/
public void setFast(boolean bFlag) {
	m_bFast = bFlag;
}

/**
* Get state of fast computation for Runge Kutta.
*/
public boolean getFast() {
	return m_bFast;
}

/**
* Set ignoring direction of vector.
*/
public void setIgnoreDirection(boolean bFlag) {
	m_bIgnoreDir = bFlag;
}

/**
* Get state of ignoring direction of vector.
*/
public boolean getIgnoreDirection() {
	return m_bIgnoreDir;
}

/**
* Method informed about updates from connected Objects.
*/
public boolean update(Object event) {
	return super.update(event);
}

/**
* Compute texture size by LIC.
*/
public void computeTextureSize() {
	m_pnLic.setSize(m_licSize.getValue());
	m_textureSize = new Dimension(m_pnLic.getTextureWidth(),
									m_pnLic.getTextureHeight());
}

/**
* Get value of internal variable stepSize.
*/
public double getStepSize() {
	return m_stepSize.getValue();
}

/**
* Get instance of numeric LIC-processor.
*/
public PnLIC getNumericLICInstance() {
	return m_pnLic;
}

/**
* Free resources when shutting down.
*/
public void close() {
	stopLIC();
	super.close();
}

/**
 * Constructor for PwLIC
 */
public PwLIC() {
	super(PsConfig.getMessage(54109));
	m_licSize	= new PuInteger(PsConfig.getMessage(54110), null);
	m_conv      = new PuInteger(PsConfig.getMessage(54111), null);
	m_minConv   = new PuInteger(PsConfig.getMessage(54112), null);
	m_coarseness= new PuDouble (PsConfig.getMessage(54113), null);
	m_vfIndex	= new PuInteger(PsConfig.getMessage(54096), null);
	m_stepSize  = new PuDouble (PsConfig.getMessage(54114),	null);
	m_contrast  = new PuDouble (PsConfig.getMessage(54304),	null);
	m_textureSize=new Dimension(0,0);
	m_pnLic		= new PnLIC();
	// Only the exact class initialises itself here. Subclasses are expected to call init once
	// their own fields exist.
	if (this.getClass() == PwLIC.class)
	init();
}

/**
* Set many updates state.
*/
public void setSendManyUpdates(boolean bFlag) {
	m_bManyUpdates = bFlag;
}
/**
* Get many updates state.
*/
public boolean getSendManyUpdates() {
	return m_bManyUpdates;
}

/**
 * Get LIC size
 */
public int getLICSize() {
	return m_licSize.getValue();
}

/**
 * Set LIC size.
 */
public void setLICSize(int size) {
	// Adjust bounds to allow size.
	if (size > m_licSize.getMax()) {
		// Raises the slider maximum so that a value above the current bounds is kept rather than
		// clamped.
		m_licSize.setBounds(m_licSize.getMin(), size,
							m_licSize.getLineIncr(), m_licSize.getPageIncr());
	}
	m_licSize.setValue(size);
	// Resetting the size to zero forces run to measure the texture again from the new size.
	m_textureSize = new Dimension(0,0);
}

/**
* Start the computation of LIC as background thread
*/
public void startLIC() {
	startLIC(m_bPreview);
}

/**
* Start the computation of LIC as background thread
*/
public void startLIC(boolean bPreview) {
	m_bPreview = bPreview;
	// A second start while a run is active is ignored, but the preview flag has already been
	// overwritten. The running thread may pick up that new value when it reads m_bPreview.
	if (isComputingLIC() == true)
		return;
	m_thread = new Thread(this);
	m_thread.start();
}

/**
* Get value of internal variable contrast.
*/
public double getContrast() {
	return m_contrast.getValue();
}

/**
 * Stop the computation of LIC.
 */
public void stopLIC() {
	if (m_thread == null)
		return;
	m_thread.interrupt();
	// Clearing the reference makes isComputingLIC return false immediately, even if the thread is
	// still finishing the current element.
	m_thread = null;
	System.gc();
	// Setting -1 stops the intermediate texture updates in run, which only happen while
	// m_workPercent is not -1.
	m_workPercent = -1;
	update(this);
}


/**
* Get vector field to display from geometry.
*/
public void setGeometry(PgGeometry geom)	{

	// Check geometry instance.
	if (!(geom instanceof PgElementSet)) {
		PsDebug.warning("workshop requires instance of PgElementSet.");
		return;
	}
	PgElementSet geomElem = (PgElementSet)geom;

	// Non-triangle meshes are triangulated in place, which changes the caller's geometry.
	if (geomElem.getDimOfElements() != 3) {
		PsDebug.warning("geometry must be a triangulation");
		PgElementSet.triangulate(geomElem);
	}

	super.setGeometry(geomElem);
	m_elemSet = geomElem;

	// Adjust bounds of vector field index.
	int nVectors = m_elemSet.getNumVectorFields();
	// When fields exist the bounds become 1..nVectors. With no fields they become 0..0 and the
	// value is set to 0, so getVectorFieldIndex returns -1.
	if (nVectors != m_vfIndex.getMax()) {
		if (nVectors > 0)
			m_vfIndex.setBounds(1,	nVectors, 1, 2);
		else {
			m_vfIndex.setBounds(0,	0, 1, 2);
			m_vfIndex.setValue(0);
		}
		m_vfIndex.update(m_vfIndex);
	}


	// Make sure a texture node is available.
	if (m_elemSet.getTexture() == null) {
		m_elemSet.setTexture(new PgTexture());
		m_elemSet.showElementTexture(true);
	}
	m_pnLic.setGeometry(m_elemSet);
	computeTextureSize();
}

/**
 * Get vector field index in geometry.
 */
public int getVectorFieldIndex() {
	// Returns the 0-based index, which is -1 when no field is selected.
	return m_vfIndex.getValue()-1;
}

/**
 * Set vector field index in geometry.
 */
public void setVectorFieldIndex(int vfIndex) {
	m_vfIndex.setValue(vfIndex+1);
}

/**
 * Set convolution width
 */
public void setConvolutionWidth(int conv) {
	// Adjust maximum.
	if (conv > m_conv.getMax())
		m_conv.setBounds(m_conv.getMin(), conv, m_conv.getLineIncr(),
						 m_conv.getPageIncr());
	m_conv.setValue(conv);

	// Adjust minimum.
	if (m_minConv.getValue() > conv)
		m_minConv.setValue(conv);
}

/**
 * Get convolution width
 */
public int getConvolutionWidth() {
	return m_conv.getValue();
}

/**
 * Get coarseness parameter
 * @return double
 */
public double getCoarseness() {
	return m_coarseness.getValue();
}

/**
 * Set minimal convolution width for refinement
 */
public void setMinConvolutionWidth(int min) {
	// Adjust maximum.
	if (min > m_minConv.getMax()) {
		m_minConv.setBounds(m_minConv.getMin(), min,
							m_minConv.getLineIncr(), m_minConv.getPageIncr());
	}
	m_minConv.setValue(min);

	// Adjust minimum.
	if (m_minConv.getValue() > m_conv.getValue())
		m_minConv.setValue(m_conv.getValue());
}

/**
 * Get minimal convolution width for refinement
 */
public int getMinConvolutionWidth() {
		return m_minConv.getValue();
}

/**
 * Running method for background thread.
 */
public synchronized void run()	 {
	if (m_elemSet == null) {
		PsDebug.warning("missing element set");
		return;
	}
	// Calls are silently skipped while no vector field is selectable. The slider is 1-based and
	// bounds of 0..0 mean the geometry has no field.
	if (m_vfIndex.getValue() <= 0 ||
		m_vfIndex.getValue() > m_elemSet.getNumVectorFields())
		return;
	// Converts the 1-based slider value to the 0-based index used by the geometry.
	PgVectorField field = m_elemSet.getVectorField(m_vfIndex.getValue()-1);
	if (field == null) {
		PsDebug.warning("missing vector field");
		return;
	}
	long startTime = (new Date()).getTime();

	// Initialize work percentage.
	m_workPercent = 0;
	update(this);

	// Create instance for Runge Kutta depending on where defined.
	PnGeodesicRK rk = null;
	// A basedOn value of 1 means element based. Any other value falls through to a vertex-based
	// integrator, and only there is the ignore-direction option honoured.
	if (field.getBasedOn() == PgVectorField.ELEMENT_BASED) {	// element based
		rk = new PnElementRK(m_elemSet);
		((PnElementRK)rk).setVectorField(field);
	} else {
		if (m_bIgnoreDir)	{
			rk = new PnVertexRKIgnoreDirection(m_elemSet);
			((PnVertexRKIgnoreDirection)rk).setVectorField(field);
		} else {
			rk = new PnVertexRK(m_elemSet);
			((PnVertexRK)rk).setVectorField(field);
		}
	}
	rk.setFirstOrder(m_bFast);
	PgTexture texture 			= m_elemSet.getTexture();
	// This frame is never shown. It is only used as a Component factory for createImage, so that
	// images can be built from the pixel array.
	Component trackingComponent = new Frame();
	double contrast				= m_contrast.getValue();

	// Check if m_textureSize is set.
	if (m_textureSize.width == 0 || m_textureSize.height == 0 ||
		m_elemSet.getElementTextures() == null) {
		m_pnLic.setSize(m_licSize.getValue());
		m_textureSize = new Dimension(	m_pnLic.getTextureWidth(),
										m_pnLic.getTextureHeight());
	}
	// Initialize numeric LIC-processor.
	m_pnLic.setRungeKutta(rk);
	int[] iPix			= null;
	int	 textureWidth	= m_pnLic.getTextureWidth();
	int  textureHeight	= m_pnLic.getTextureHeight();
	// The convolution slider is a percentage, so the default of 100 becomes a world width of 1.0.
	m_pnLic.setWorldConvolutionWidth(	(double)m_conv.getValue()/100.);
	m_pnLic.setMinConvolutionWidth(		m_minConv.getValue());
	m_pnLic.setCoarseness(				m_coarseness.getValue());
	m_pnLic.setStepSize(				m_stepSize.getValue());
	int nElems = m_elemSet.getNumElements();

	// Clears the result of any previous run before the elements are convolved again.
	m_pnLic.reset();

	// generate temp arrays for fast recognition of coinciding areas
	PdVector[] elementCorners = new PdVector[nElems];
	PdBaryDir[] baryDirs      = new PdBaryDir[nElems];
	double[] elementAreas     = new double[nElems];
	// Holds three entries per element, one for each corner of a triangle. This relies on
	// setGeometry having triangulated the set.
	PdVector[] clampedVectors = new PdVector[3*nElems];
	boolean[] elementDone = new boolean[nElems];
	boolean[] elementStamped = new boolean[nElems];
	for(int i = 0; i < nElems; ++i) {
		elementDone[i] = false;
		elementStamped[i] = false;
	}

	// Elements are processed in reverse order, so the progress formulas above count down from
	// nElems-1 to 0.
	for (int i = nElems-1; i >= 0; i--) {
			// compute for each element
		if (m_bPreview)
			m_pnLic.makeFastElement(i,elementCorners, baryDirs, elementAreas,
									clampedVectors, elementDone, elementStamped);
		else	// compute one element
			m_pnLic.makeElement(i);

		// send update if required
		if (   !m_bPreview
			&& (   m_bManyUpdates
				||(nElems >= 10 && (i % (nElems/10) == 0 ) )) // otherwise send LIC 10 times during computation
			&& m_workPercent != -1) {
			// Maps the countdown index to a percentage because elements are processed from last to
			// first. With nElems=100 and i=90 this gives 100-(90/10*10)=10, and with i=0 it gives
			// 100.
			m_workPercent = 100-(int)((i/((double)nElems/10.))*10.);

			// set texture with current state of LIC
			iPix = m_pnLic.getPixArray(iPix, contrast);
			texture.setImage(
				trackingComponent.createImage(
						new MemoryImageSource(
							textureWidth, textureHeight, iPix, 0, textureWidth)));
			m_elemSet.showElements(true);
			m_elemSet.showElementTexture(true);
			// propagate changes to other parties
			update(this);
		} else if (!m_bPreview
					&&  nElems < 10 && m_workPercent != -1) {
			// Used when there are fewer than ten elements, where nElems/10 would be zero and the
			// modulo above would divide by zero. Here every element sends an update, for example
			// nElems=4 and i=3 gives 25.
			m_workPercent = (int)((nElems-i)/(double)nElems*100.);
			// set texture with current state of LIC
			iPix = m_pnLic.getPixArray(iPix, contrast);
			texture.setImage(
			trackingComponent.createImage(
			new MemoryImageSource(
				textureWidth, textureHeight, iPix, 0, textureWidth)));
			m_elemSet.showElements(true);
			m_elemSet.showElementTexture(true);
			// propagate changes to other parties
			update(this);
		}
		// Cooperative cancellation: stopLIC interrupts the thread and clears m_thread, and this
		// loop only notices that here, after the current element is finished. The partial texture
		// is still written below.
		if (m_thread != Thread.currentThread() || Thread.currentThread().isInterrupted()) {
			break;
		}
	}

	// set texture with final state of LIC
	synchronized(this)	{
		if (!m_bPreview) {
			iPix = m_pnLic.getPixArray(iPix, contrast);
			texture.setImage(
				trackingComponent.createImage(
							new MemoryImageSource(
								textureWidth, textureHeight, iPix, 0, textureWidth)));
			m_elemSet.showElements(true);
			m_elemSet.showElementTexture(true);
		}
		else {	// just create texture
			iPix = m_pnLic.getPixArray(iPix, contrast);
			texture.setImage(
				trackingComponent.createImage(
					new MemoryImageSource(
						textureWidth, textureHeight, iPix, 0, textureWidth)));
			m_elemSet.showElements(true);
			m_elemSet.showElementTexture(true);
		}
	}
	m_workPercent = -1;
	long endTime = (new Date()).getTime();
	m_time = endTime-startTime;

	iPix = null;
	// Clearing the thread before update makes isComputingLIC return false, so the panel switches
	// its buttons back to the idle state.
	if (m_thread == Thread.currentThread())
		m_thread = null;
	System.gc();
	update(this);
}

/**
 * Initialize workshop parameters.
 */
public void init() {
	super.init();
	m_bFast				= false;
	m_bIgnoreDir		= false;
	m_bManyUpdates		= false;
	m_bPreview			= false;
	m_licSize.setDefBounds(	10,	  500, 5, 50 );
	m_licSize.setDefValue(	50 );
	m_licSize.init();
	m_conv.setDefBounds(	2,	  600, 1, 5  );
	m_conv.setDefValue(	    100	);
	m_conv.init();
	m_minConv.setDefBounds( 1,	   50, 1, 5  );
	m_minConv.setDefValue(	1	);
	m_minConv.init();
	m_coarseness.setDefBounds( 0,	 1,	0.05, 0.1 );
	m_coarseness.setDefValue(  0.1 );
	m_coarseness.init();
	// Starts with bounds of 0..0 for the field index. setGeometry widens them to 1..n once vector
	// fields are known.
	m_vfIndex.setDefBounds(	0,		   0,	1, 2 );
	m_vfIndex.setDefValue(	0	);
	m_vfIndex.init();
	m_stepSize.setDefBounds( 0.001,	 3,	0.05, 0.1 );
	m_stepSize.setDefValue(  0.1 );
	m_stepSize.init();
	m_contrast.setDefBounds( 0., 100, 1, 10);
	m_contrast.setDefValue( 10.);
	m_contrast.init();
	// Update
	if (m_elemSet != null)
		update(m_elemSet);
}

/**
* Get work progress for info display.
*/
protected int getWorkPercent() {
	return m_workPercent;
}
/**
* Get time needed for last LIC computation.
*/
protected long getLicTime() {
	return m_time;
}
}
