/*
 * Builds the AWT control panel for the snake game and relays its events to the PwSnake set as its
 * parent. setParent() must run before any event arrives, because every handler writes to m_snake,
 * and it also adds the snake's own length field and its four color inspectors to the panel. Start,
 * Pause and the two checkboxes call the snake's methods or write its fields directly, and the
 * sleep-time field sets the delay between steps.
 */
package jvx.cellular;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwSnake_IP
	extends PjWorkshop_IP
	implements ActionListener, TextListener, ItemListener {

	protected PwSnake m_snake;

	protected Button m_bStart;
	protected Button m_bPause;
	protected Button m_bStep;
	protected Panel m_textPanel;
	protected TextField m_tSleepTime;
	private Checkbox m_updateCamera;
	private Checkbox m_smoothColoring;
	private Color m_bgColor;
	protected Panel m_colorPanel;

	protected int getDialogButtons() {
		return 16;
	}

	public PwSnake_IP() {
		setTitle(PsConfig.getMessage(true, 51000, "Snake"));
		// A 2x2 grid whose fourth cell is filled with the snake's length field in setParent().
		m_textPanel = new Panel(new GridLayout(2, 2));
		m_tSleepTime = new TextField("200", 8);
		m_tSleepTime.addTextListener(this);
		m_textPanel.add(new Label("SleepTime: "));
		m_textPanel.add(m_tSleepTime);
		m_textPanel.add(new Label("Length: "));
		add(m_textPanel);

		Container cAnimate = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bPause = new Button(PsConfig.getMessage(true, 54000, "Pause"));
		m_bPause.addActionListener(this);
		cAnimate.add(m_bPause);
		// Keeps the default background so it can be restored when leaving the pause state.
		m_bgColor = m_bPause.getBackground();
		m_bStep = new Button(PsConfig.getMessage(true, 54000, "Step"));
		m_bStep.addActionListener(this);
		m_bStart = new Button(PsConfig.getMessage(true, 54000, "Start"));
		m_bStart.addActionListener(this);
		cAnimate.add(m_bStart);
		add(cAnimate);

		Container cEdge = new Panel(new GridLayout(1, 2));
		m_updateCamera =
			new Checkbox(PsConfig.getMessage(true, 54000, "Move Camera"));
		m_updateCamera.addItemListener(this);
		cEdge.add(m_updateCamera);
		m_smoothColoring =
			new Checkbox(PsConfig.getMessage(true, 54000, "Smooth Colors"));
		m_smoothColoring.addItemListener(this);
		cEdge.add(m_smoothColoring);
		add(cEdge);

		// Holds the four color inspectors added in setParent().
		m_colorPanel = new Panel(new GridLayout(4, 1));
		add(m_colorPanel);

		if (getClass() == PwSnake_IP.class)
			init();
	}

	/**
	 * Copies the checkbox states into fields that step() reads on each move.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_updateCamera) {
			m_snake.m_bUpdateCamera = m_updateCamera.getState();
		} else if (source == m_smoothColoring) {
			m_snake.m_bSmoothColoring = m_smoothColoring.getState();
		}
	}

	/**
	 * Starts with camera following off and smooth coloring on, setting both the checkboxes and the
	 * snake so that the two agree from the start.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_snake = (PwSnake) parent;
		m_textPanel.add(m_snake.m_tLength);
		m_updateCamera.setState(m_snake.m_bUpdateCamera);
		m_updateCamera.setState(false);
		m_snake.m_bUpdateCamera = false;
		m_smoothColoring.setState(true);
		m_snake.m_bSmoothColoring = true;
		m_colorPanel.add(m_snake.m_emptyPdColor.newInspector("_IP"));
		m_colorPanel.add(m_snake.m_foodPdColor.newInspector("_IP"));
		m_colorPanel.add(m_snake.m_snakeHeadPdColor.newInspector("_IP"));
		m_colorPanel.add(m_snake.m_snakeTailPdColor.newInspector("_IP"));
	}

	public String getNotice() {
		return PsConfig.getMessage(
			true,
			58000,
			"Snake Game. The snake is controlled by the left arrow and right arrow key. "
				+ "Be sure, that the JavaView display is the active window. "
				+ "The snake must not run into its own body. It likes to eat the colored food. ");
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Start always resets first, which also stops and waits for any game still running, then
		// launches a new thread.
		if (source == m_bStart) {
			m_snake.reset();
			m_snake.start();
		} else if (source == m_bPause) {
			// The button follows the snake's pause flag: it is red and labelled Resume while
			// paused.
			if( m_snake.m_bPause) {
				m_bPause.setBackground(m_bgColor);
				m_bPause.setLabel("Pause");
				m_snake.resume();
			} else {
				m_bPause.setBackground(Color.red);
				m_bPause.setLabel("Resume");
				m_snake.pause();
			}
		} else if (source == m_bStep) {
			m_snake.step();
		} else {
			super.actionPerformed(event);
		}
	}

	public void init() {
		super.init();
	}

	/**
	 * A value that is not an integer is reported, and the field is reset to the delay in use.
	 */
	public void textValueChanged(TextEvent event) {
		if (event.getSource() == m_tSleepTime) {
			try {
				m_snake.m_sleepTime =
					Integer.parseInt(m_tSleepTime.getText());
			} catch (NumberFormatException e) {
				PsDebug.warning(
					"wrong format = " + m_tSleepTime.getText(),
					this);
				m_tSleepTime.setText(String.valueOf(m_snake.m_sleepTime));
			}
		}
	}
}
