/*
 * Runs a snake game on the faces of a polygonal element set, where the snake, its food and the
 * free cells are shown as face colors and a background thread moves the snake one face per tick.
 * The body is a singly linked list in m_nextEl that runs from tail to head, and -1 marks a free
 * face and also the head, which has no successor yet. step() consumes queued arrow-key turns,
 * moves the head across one edge chosen by m_direction, then grows or drops the tail and repaints.
 * setGeometry() must run before reset(), and reset() before start(), because both reset() and
 * step() use the arrays that setGeometry() allocates.
 */
package jvx.cellular;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Acts as its own key listener on the display and as the Runnable of its game thread, so key
 * events and steps share the fields below.
 */
public class PwSnake extends PjWorkshop implements KeyListener, Runnable {

	/**
	 * Non-null while the game loop should keep running; run() polls it and clears it on exit,
	 * which waitForThread() relies on.
	 */
	private volatile Thread m_thread;
	protected int m_sleepTime = 100;
	/**
	 * Set true by start(); die(), close() and reset() clear it so that run() ends after its
	 * current step.
	 */
	protected volatile boolean m_bAlive;

	private int m_headPosition = 0;
	private int m_oldPosition;
	private int m_tailPosition = 0;
	private int m_oldTailPosition;
	private int m_foodPosition = -1;

	protected Random m_random;

	private int m_noe = 0;
	private int m_nov = 0;
	private Color m_faceColor[];
	protected boolean m_bSmoothColoring = true;
	private Color m_smoothSnakeColor[];

	private Color m_emptyColor = new Color(255, 255, 255);
	protected PdColor m_emptyPdColor = new PdColor();
	private Color m_snakeTailColor = new Color(255, 255, 0);
	protected PdColor m_snakeTailPdColor = new PdColor();
	private Color m_snakeHeadColor = new Color(0, 0, 85);
	protected PdColor m_snakeHeadPdColor = new PdColor();
	private Color m_foodColor = new Color(255, 0, 0);
	protected PdColor m_foodPdColor = new PdColor();

	private boolean m_bRPressed = false;
	private boolean m_bLPressed = false;

	/**
	 * Index into m_neigh of the edge to leave through; it is always used modulo m_neighSize, so it
	 * may grow past the neighbour count.
	 */
	private int m_direction;
	/**
	 * Either 0 or 1; on faces with an odd number of edges it is added to m_direction on each step
	 * and then flipped, so a path over triangles alternates sides.
	 */
	private int m_summand;
	/**
	 * Neighbour faces of the head face, with -1 for a border edge.
	 */
	private PiVector m_neigh;
	private int m_neighSize = 3;
	/**
	 * Number of face corners at each vertex, counted in setGeometry().
	 */
	private int m_vertexValence[];
	/**
	 * For each body face except the head, the next face toward the head; -1 for every other face.
	 */
	private int m_nextEl[];
	private int m_length = 0;
	/**
	 * Pending growth: while it is positive, each move keeps the tail in place and lengthens the
	 * snake by one.
	 */
	private int m_addLength;
	private static int m_startLength = 12;

	protected TextField m_tLength;

	/**
	 * Circular queue of up to m_maxNumKeys pending turns in m_key; m_currentKey is the oldest
	 * entry and m_numKeys the count.
	 */
	private int m_currentKey = 0;
	private int m_numKeys = 0;
	private static int m_maxNumKeys = 4;

	private static boolean RIGHT = true;
	private static boolean LEFT = false;
	private boolean[] m_key = new boolean[m_maxNumKeys];

	protected boolean m_bUpdateCamera;
	protected boolean m_bPause = false;

	/**
	 * Midpoints of the edges crossed by the last two moves, used to orient the camera.
	 */
	private PdVector m_edgeMidPoint = new PdVector(3);
	private PdVector m_oldEdgeMidPoint = new PdVector(3);
	private PdVector m_center = new PdVector(3);
	private PdVector m_viewDir = new PdVector(3);
	private PdVector m_upVector = new PdVector(3);

	public void stop() {
		// Clearing m_thread makes the run() loop exit at its next check.
		m_thread = null;
	}

	public void close() {
		m_bAlive = false;
		// Waits until run() clears m_thread after seeing m_bAlive false. This returns at once
		// if the thread was never started.
		waitForThread();
		// Restores the saved geometry, discarding the face colors painted during play.
		if (m_geomSave != null) {
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
		m_display.removeKeyListener(this);
		super.close();
	}

	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
		// Registering on the display makes arrow keys pressed in the display window steer the
		// snake.
		display.addKeyListener(this);
	}

	/**
	 * Advances the snake by one face. On odd-sized faces the zigzag parity is applied first, then
	 * at most one queued turn, then the move itself. A right turn takes the neighbour one index
	 * lower (size-1 modulo size) and a left turn one index higher. A turn whose target is the face
	 * just left stays queued and is retried on the next step.
	 */
	protected void step() {
		if (m_neighSize % 2 == 1) {
			m_direction = m_direction + m_summand;
			m_summand = (m_summand + 1) % 2;
		}
		if (m_numKeys > 0) {
			if (m_key[m_currentKey] == RIGHT) {
				if (m_neigh.m_data[(m_direction + m_neighSize - 1) % m_neighSize]
					!= m_oldPosition) {
					m_direction = m_direction + m_neighSize - 1;
					m_numKeys--;
					m_currentKey = (m_currentKey + 1) % m_maxNumKeys;
					// On triangles a turn also flips the parity, so the zigzag continues from the
					// new heading.
					if (m_neighSize == 3) {
						m_summand = (m_summand + 1) % 2;
					}
				}
			} else {
				if (m_neigh.m_data[(m_direction + 1) % m_neighSize]
					!= m_oldPosition) {
					m_direction = m_direction + 1;
					m_numKeys--;
					m_currentKey = (m_currentKey + 1) % m_maxNumKeys;
					if (m_neighSize == 3) {
						m_summand = (m_summand + 1) % 2;
					}
				}
			}
		}
		// From here on m_oldPosition is the face the head is leaving.
		m_oldPosition = m_headPosition;
		if (m_neigh.m_data[m_direction % m_neighSize] != -1) {
			// The head may enter an empty cell, or the current tail cell when not growing, since
			// it then moves away this same step. Any other body cell, or a border edge (-1), ends the game.
			if (m_nextEl[m_neigh.m_data[m_direction % m_neighSize]] == -1
				|| m_neigh.m_data[m_direction % m_neighSize]
					== m_tailPosition && m_addLength == 0) {
				// Index of the crossed edge in the old face, kept for the camera before
				// m_direction is recomputed.
				int touchedEdge = m_direction % m_neighSize;
				m_headPosition =
					m_neigh.m_data[m_direction % m_neighSize];
				// Links the old head to the new one, extending the body list at its head end.
				m_nextEl[m_oldPosition] = m_headPosition;
				m_neigh = ((PgElementSet) m_geom).getNeighbour(m_headPosition);
				m_neighSize = m_neigh.getSize();
				// Finds the edge leading back to the old face and heads straight across from it
				// with i + size/2; for example, entering a quad through edge 1 gives direction 3,
				// and a triangle through edge 1 gives 2.
				for (int i = 0; i < m_neighSize; i++) {
					if (m_neigh.m_data[i] == m_oldPosition) {
						// When one endpoint of the entered edge (the corners at (i+1)%3 and
						// (i+2)%3) has valence above 5 and the other below 5, in the order the
						// current summand selects, the parity is flipped to adjust the zigzag near
						// irregular vertices.
						if ((m_neighSize == 3
							&& (m_vertexValence[((PgElementSet) m_geom)
								.getElement(m_headPosition)
								.m_data[(i + 2) % 3]]
								> 5)
							&& (m_vertexValence[((PgElementSet) m_geom)
								.getElement(m_headPosition)
								.m_data[(i + 1) % 3]]
								< 5)
							&& (m_summand == 1))
							|| ((m_vertexValence[((PgElementSet) m_geom)
								.getElement(m_headPosition)
								.m_data[(i + 1) % 3]]
								> 5)
							&& (m_vertexValence[((PgElementSet) m_geom)
								.getElement(m_headPosition)
								.m_data[(i + 2) % 3]]
								< 5)
							&& (m_summand == 0))) {
							m_summand = (m_summand + 1) % 2;
						}
						m_direction = i + m_neighSize / 2;
						break;
					}
				}
				// Eating places new food; if setFood() finds no room, no growth is added.
				if (m_headPosition == m_foodPosition) {
					if (setFood()) {
						m_addLength++;
					}
				}
				// Without pending growth the tail advances: its face is cleared and unlinked.
				// Growing keeps the tail instead, so the length rises by one.
				if (m_addLength == 0) {
					((PgElementSet) m_geom).setElementColor(
						m_tailPosition,
						m_emptyColor);
					m_oldTailPosition = m_tailPosition;
					m_tailPosition = m_nextEl[m_oldTailPosition];
					m_nextEl[m_oldTailPosition] = -1;
				} else {
					m_addLength--;
					m_length++;
					m_tLength.setText("" + m_length);
					if (m_bSmoothColoring) {
						makeSnakeColor();
					}
				}
				// Smooth mode repaints the whole body with the gradient, from index 0 at the tail;
				// otherwise only the new head and the face just left are recolored.
				if (m_bSmoothColoring) {
					int o_tailPosition = m_tailPosition;
					for (int i = 0; i < m_length; i++) {
						((PgElementSet) m_geom).setElementColor(
							o_tailPosition,
							m_smoothSnakeColor[i]);
						o_tailPosition = m_nextEl[o_tailPosition];
					}
				} else {
					((PgElementSet) m_geom).setElementColor(
						m_headPosition,
						m_snakeHeadColor);
					((PgElementSet) m_geom).setElementColor(
						m_oldPosition,
						m_snakeTailColor);
				}
				// Centers the camera on the new head, looking against its normal, with up pointing
				// from the previous crossed-edge midpoint to this one, so the view follows the
				// snake's heading.
				if (m_bUpdateCamera) {
					PiVector element = m_geom.getElement(m_oldPosition);
					int size = element.getSize();
					// The edge across from neighbour touchedEdge runs between corners
					// touchedEdge+1 and touchedEdge+2 of the old face.
					PdVector p1 = m_geom.getVertex(element.m_data[(touchedEdge + 1) % size]);
					PdVector p2 = m_geom.getVertex(element.m_data[(touchedEdge + 2) % size]);
					m_edgeMidPoint.copy(p1);
					m_edgeMidPoint.add(p2);
					m_edgeMidPoint.multScalar(0.5);
					getCenterOfElement(m_headPosition, m_center);
					m_viewDir.copy(((PgElementSet) m_geom).getElementNormal(m_headPosition));
					m_viewDir.multScalar(-1.0);
					m_upVector.copy(m_edgeMidPoint);
					m_upVector.sub(m_oldEdgeMidPoint);
					m_upVector.normalize();
					PvCameraIf camera = getDisplay().getCamera();
					camera.setInterest(m_center);
					camera.setViewDir(m_viewDir);
					camera.setUpVector(m_upVector);
					m_oldEdgeMidPoint.copy(m_edgeMidPoint);
				}
				m_geom.update(null);
			} else {
				// Moving into the body ends the game.
				die();
			}
		} else {
			// A border edge ends the game.
			die();
		}
	}

	/** Waits until run() has cleared m_thread; returns at once if no thread runs. */
	private void waitForThread() {
		Thread t = m_thread;
		while (t != null) {
			try {
				// Re-reads m_thread after each join, since it may have been cleared or replaced
				// while waiting.
				t.join();
			} catch (InterruptedException e) {
			}
			t = m_thread;
		}
	}

	/**
	 * Stops any running game, clears all faces and places a one-face snake on a random face with a
	 * random heading and food elsewhere. Setting m_addLength to m_startLength-1 (11) lets the
	 * snake grow to 12 faces over its first 11 moves.
	 */
	public void reset() {
		m_bAlive = false;
		waitForThread();
		// Gives a one-face snake the head color, because the gradient is only rebuilt when the
		// snake grows.
		m_smoothSnakeColor[0] = m_snakeHeadColor;
		for (int i = 0; i < m_noe; i++) {
			m_faceColor[i] = m_emptyColor;
			m_nextEl[i] = -1;
		}
		((PgElementSet) m_geom).setElementColors(m_faceColor);
		int startPos = Math.abs(m_random.nextInt()) % m_noe;
		m_faceColor[startPos] = m_snakeHeadColor;
		m_headPosition = startPos;
		m_oldPosition = startPos;
		m_tailPosition = startPos;
		m_oldTailPosition = startPos;
		m_neigh = ((PgElementSet) m_geom).getNeighbour(m_headPosition);
		m_neighSize = m_neigh.getSize();
		setFood();
		m_length = 1;
		m_addLength = m_startLength - 1;
		m_tLength.setText("" + m_length);
		m_direction = Math.abs(m_random.nextInt()) % m_neighSize;
		m_summand = 0;
		m_currentKey = 0;
		m_numKeys = 0;
	}

	/**
	 * Averages the face's vertices into v, allocating v when it is null, and returns it.
	 */
	private PdVector getCenterOfElement(int headPosition2, PdVector v) {
		if(v == null)
			v = new PdVector(3);
		v.setConstant(0.);
		PiVector element = m_geom.getElement(headPosition2);
		int size = element.getSize();
		for(int i = 0; i < size; i++) {
			v.add(m_geom.getVertex(element.m_data[i]));
		}
		v.multScalar(1.0/size);
		return v;
	}

	public PwSnake() {
		super("Snake");
		m_random = new Random();
		m_tLength = new TextField("0", 8);
		m_tLength.setEditable(false);
		// init() runs here only for this exact class, so a subclass can finish its own setup
		// before calling it.
		if (this.getClass() == PwSnake.class)
			init();
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Each arrow press appends a turn to the key queue, and the pressed flags ignore auto-repeat
	 * until the key is released. When the queue is full, the newest turn overwrites the oldest:
	 * with 4 queued and m_currentKey at 1, the new turn is written at index 1 and m_currentKey
	 * moves to 2.
	 */
	public void keyPressed(KeyEvent e) {
		if (KeyEvent.VK_RIGHT == e.getKeyCode()) {
			if (!m_bRPressed) {
				m_bRPressed = true;
				m_key[(m_currentKey + m_numKeys) % m_maxNumKeys] = RIGHT;
				if (m_numKeys == m_maxNumKeys) {
					m_currentKey = (m_currentKey + 1) % m_maxNumKeys;
				} else {
					m_numKeys++;
				}
			}
		} else if (KeyEvent.VK_LEFT == e.getKeyCode()) {
			if (!m_bLPressed) {
				m_bLPressed = true;
				m_key[(m_currentKey + m_numKeys) % m_maxNumKeys] = LEFT;
				if (m_numKeys == m_maxNumKeys) {
					m_currentKey = (m_currentKey + 1) % m_maxNumKeys;
				} else {
					m_numKeys++;
				}
			}
		}
	}

	/**
	 * Interpolates hue, saturation and brightness linearly from the tail color at index 0 to the
	 * head color at index m_length-1; for a length of 3, index 1 is the midpoint. In step() it is
	 * reached only after the length has risen to at least 2.
	 */
	private void makeSnakeColor() {
		float tailC[] =
			Color.RGBtoHSB(
				m_snakeTailColor.getRed(),
				m_snakeTailColor.getGreen(),
				m_snakeTailColor.getBlue(),
				null);
		float headC[] =
			Color.RGBtoHSB(
				m_snakeHeadColor.getRed(),
				m_snakeHeadColor.getGreen(),
				m_snakeHeadColor.getBlue(),
				null);
		for (int i = 0; i < m_length; i++) {
			m_smoothSnakeColor[i] =
				Color.getHSBColor(
					(i * headC[0] + (m_length - i - 1) * tailC[0])
						/ (m_length - 1),
					(i * headC[1] + (m_length - i - 1) * tailC[1])
						/ (m_length - 1),
					(i * headC[2] + (m_length - i - 1) * tailC[2])
						/ (m_length - 1));
		}
	}

	/**
	 * Flashes the board five times, each flash 50 ms inverted and then 50 ms restored, with the
	 * head shown in the food color during the inverted phase. It runs on the caller's thread and
	 * returns after about 500 ms; clearing m_bAlive makes run() stop afterwards.
	 */
	private void die() {
		int pl = 0;
		m_bAlive = false;
		do {
			for (int i = 0; i < m_noe; i++) {
				if (m_nextEl[i] != -1) {
					((PgElementSet) m_geom).setElementColor(i, m_emptyColor);
				} else {
					((PgElementSet) m_geom).setElementColor(i, m_snakeTailColor);
				}
			}
			((PgElementSet) m_geom).setElementColor(m_headPosition, m_foodColor);
			m_geom.update(null);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			// Restore phase: the body takes the tail color again and is then repainted with the
			// gradient in smooth mode.
			for (int i = 0; i < m_noe; i++) {
				if (m_nextEl[i] != -1) {
					((PgElementSet) m_geom).setElementColor(i, m_snakeTailColor);
				} else {
					((PgElementSet) m_geom).setElementColor(i, m_emptyColor);
				}
			}
			((PgElementSet) m_geom).setElementColor(m_headPosition, m_snakeHeadColor);
			if (m_bSmoothColoring) {
				int o_tailPosition = m_tailPosition;
				for (int i = 0; i < m_length; i++) {
					((PgElementSet) m_geom).setElementColor(
						o_tailPosition,
						m_smoothSnakeColor[i]);
					o_tailPosition = m_nextEl[o_tailPosition];
				}
			}
			m_geom.update(null);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			pl++;
		} while (pl < 5);
	}

	public void resume() {
		m_bPause = false;
	}

	/**
	 * Picks a random face that is neither in the body nor the head and colors it as food, clearing
	 * the previous food face first. It returns false and removes the food when m_length + 1 equals
	 * the face count.
	 */
	private boolean setFood() {
		if (m_length + 1 == m_noe) {
			m_foodPosition = -1;
			return false;
		}
		int tmpFood = -1;
		do {
			tmpFood = Math.abs(m_random.nextInt()) % m_noe;
		} while (m_nextEl[tmpFood] >= 0 || (tmpFood == m_headPosition));
		if (m_foodPosition > -1)
			((PgElementSet) m_geom).setElementColor(m_foodPosition, m_emptyColor);
		m_foodPosition = tmpFood;
		((PgElementSet) m_geom).setElementColor(m_foodPosition, m_foodColor);
		return true;
	}

	/**
	 * Called by the four color controls registered in init(). The event is matched by identity
	 * against each control, the affected faces are repainted, and the event is then passed on to
	 * the workshop.
	 */
	public boolean update(Object event) {
		if (event == m_emptyPdColor) {
			m_emptyColor = m_emptyPdColor.getColor();
			for (int i = 0; i < m_noe; i++) {
				// Only faces that are free and are neither the head nor the food take the new
				// empty color.
				if ((m_nextEl[i] == -1) && (i != m_headPosition) && (i != m_foodPosition)) {
					((PgElementSet) m_geom).setElementColor(i, m_emptyColor);
				}
			}
			m_geom.update(null);
		} else if (event == m_snakeTailPdColor) {
			m_snakeTailColor = m_snakeTailPdColor.getColor();
			int sTailPosition = m_tailPosition;
			makeSnakeColor();
			for (int i = 0; i < m_length; i++) {
				((PgElementSet) m_geom).setElementColor(
					sTailPosition,
					m_smoothSnakeColor[i]);
				sTailPosition = m_nextEl[sTailPosition];
			}
			m_geom.update(null);
		} else if (event == m_snakeHeadPdColor) {
			m_snakeHeadColor = m_snakeHeadPdColor.getColor();
			int sTailPosition = m_tailPosition;
			makeSnakeColor();
			for (int i = 0; i < m_length; i++) {
				((PgElementSet) m_geom).setElementColor(
					sTailPosition,
					m_smoothSnakeColor[i]);
				sTailPosition = m_nextEl[sTailPosition];
			}
			m_geom.update(null);
		} else if (event == m_foodPdColor) {
			m_foodColor = m_foodPdColor.getColor();
			if (m_foodPosition != -1) {
				((PgElementSet) m_geom).setElementColor(m_foodPosition, m_foodColor);
			}
			m_geom.update(null);
		}
		return super.update(event);
	}

	public void keyReleased(KeyEvent e) {
		if (KeyEvent.VK_RIGHT == e.getKeyCode()) {
			m_bRPressed = false;
		} else if (KeyEvent.VK_LEFT == e.getKeyCode()) {
			m_bLPressed = false;
		}
	}

	/**
	 * Requires a PgElementSet. Sizes all per-face and per-vertex arrays for the new mesh and
	 * counts each vertex's valence as the number of face corners on it; m_neigh is borrowed as
	 * scratch here and set again by reset().
	 */
	public void setGeometry(PgGeometry g) {
		super.setGeometry(g);
		m_nov = ((PgElementSet) m_geom).getNumVertices();
		m_noe = ((PgElementSet) m_geom).getNumElements();
		m_vertexValence = new int[m_nov];
		m_nextEl = new int[m_noe];
		for (int i = 0; i < m_noe; i++) {
			m_nextEl[i] = -1;
			m_neigh = ((PgElementSet) m_geom).getElement(i);
			m_neighSize = m_neigh.getSize();
			for (int j = 0; j < m_neighSize; j++) {
				m_vertexValence[m_neigh.m_data[j]]++;
			}
		}
		m_faceColor = new Color[m_noe];
		m_smoothSnakeColor = new Color[m_noe];
		((PgElementSet) m_geom).showElementColors(true);
	}

	public void start() {
		m_thread =
			new Thread(this, "JavaView: " + PsConfig.getMessage(48002));
		m_thread.setPriority(Thread.NORM_PRIORITY);
		// m_bAlive is set before the thread starts, so that run() does not exit at once.
		m_bAlive = true;
		m_thread.start();
	}

	public void pause() {
		m_bPause = true;
	}

	/**
	 * Loops while m_thread is set: it steps unless paused, exits once m_bAlive is false, and
	 * otherwise sleeps m_sleepTime ms between steps. While paused it keeps sleeping without
	 * moving.
	 */
	public void run() {
		while (m_thread != null) {
			if (!m_bPause) {
				step();
			}
			if (!m_bAlive) {
				// Clearing m_thread and ending here is what releases the waits in close() and reset().
				stop();
				break;
			}
			try {
				Thread.sleep(m_sleepTime);
			} catch (InterruptedException e) {
			}
		}
	}
	/**
	 * Names each color control, seeds it with the current color and listens for changes, so edits
	 * reach update().
	 */
	public void init() {
		m_emptyPdColor.setName("Empty");
		m_emptyPdColor.setColor(m_emptyColor);
		m_emptyPdColor.addUpdateListener(this); // alway react on color changes.
		m_snakeTailPdColor.setName("Tail");
		m_snakeTailPdColor.setColor(m_snakeTailColor);
		m_snakeTailPdColor.addUpdateListener(this); // alway react on color changes.
		m_snakeHeadPdColor.setName("Head");
		m_snakeHeadPdColor.setColor(m_snakeHeadColor);
		m_snakeHeadPdColor.addUpdateListener(this); // alway react on color changes.
		m_foodPdColor.setName("Food");
		m_foodPdColor.setColor(m_foodColor);
		m_foodPdColor.addUpdateListener(this); // alway react on color changes.
		super.init();
	}
}
