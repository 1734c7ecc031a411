package jv.anim;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of an animation: a slider and a text field for the time, buttons to start,
 * stop and step the animation, and the choice of the repeat mode. If keys are enabled in
 * the animation, the arrow keys step it and the space key starts or stops it.
 */
public class PsAnimation_IP extends PsPanel implements ActionListener, AdjustmentListener, ItemListener {
	/** Number of slider positions across the time interval. */
	private static final int	SLIDER_STEPS	= 1000;

	/** The animation shown. */
	protected PsAnimation		m_anim;
	protected Scrollbar			m_slider;
	protected TextField			m_tTime;
	protected Label				m_lMin, m_lMax;
	protected Button				m_bStart, m_bStop, m_bBack, m_bForward, m_bReset;
	protected CheckboxGroup		m_gRepeat;
	protected Checkbox			m_cNone, m_cLoop, m_cSwing;

	public PsAnimation_IP() {
		super();
		if (getClass() == PsAnimation_IP.class)
			init();
	}

	public void init() {
		super.init();
		addTitle("");
		Panel pTime = new Panel(new BorderLayout());
		m_lMin = new Label("", Label.RIGHT);
		m_lMax = new Label("", Label.LEFT);
		m_slider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, SLIDER_STEPS+1);
		m_slider.addAdjustmentListener(this);
		pTime.add(m_lMin, BorderLayout.WEST);
		pTime.add(m_slider, BorderLayout.CENTER);
		pTime.add(m_lMax, BorderLayout.EAST);
		add(pTime);

		m_tTime = addTextField("Time", 8);
		m_tTime.addActionListener(this);

		Panel pButtons = new Panel(new FlowLayout(FlowLayout.CENTER, 2, 2));
		m_bReset		= addButton(pButtons, "|<");
		m_bBack		= addButton(pButtons, "<");
		m_bStart		= addButton(pButtons, "Start");
		m_bStop		= addButton(pButtons, "Stop");
		m_bForward	= addButton(pButtons, ">");
		add(pButtons);

		Panel pRepeat = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		m_gRepeat	= new CheckboxGroup();
		m_cNone		= new Checkbox("Once", m_gRepeat, true);
		m_cLoop		= new Checkbox("Loop", m_gRepeat, false);
		m_cSwing		= new Checkbox("Swing", m_gRepeat, false);
		m_cNone.addItemListener(this);
		m_cLoop.addItemListener(this);
		m_cSwing.addItemListener(this);
		pRepeat.add(m_cNone);
		pRepeat.add(m_cLoop);
		pRepeat.add(m_cSwing);
		add(pRepeat);

		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (m_anim == null || !m_anim.isEnabledKeys())
					return;
				switch (e.getKeyCode()) {
				case KeyEvent.VK_RIGHT: m_anim.step(m_anim.getLineIncr()); break;
				case KeyEvent.VK_LEFT:  m_anim.step(-m_anim.getLineIncr()); break;
				case KeyEvent.VK_SPACE:
					if (m_anim.isRunning()) m_anim.stop(); else m_anim.start();
					break;
				default:
				}
			}
		});
	}
	private Button addButton(Panel p, String label) {
		Button b = new Button(label);
		b.addActionListener(this);
		p.add(b);
		return b;
	}

	/** Set the animation shown in this panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_anim = (PsAnimation)parent;
	}

	/** Show the state of the animation. */
	public boolean update(Object event) {
		if (m_anim == null) {
			PsDebug.warning("missing animation");
			return true;
		}
		if (event == m_anim) {
			setTitle(m_anim.getName());
			double min = m_anim.getMinTime(), max = m_anim.getMaxTime();
			PsPanel.setText(m_lMin, PuString.toString(min, 3));
			PsPanel.setText(m_lMax, PuString.toString(max, 3));
			int pos = max > min ? (int)Math.round((m_anim.getTime()-min)/(max-min)*SLIDER_STEPS) : 0;
			if (m_slider.getValue() != pos)
				m_slider.setValue(pos);
			PsPanel.setText(m_tTime, PuString.toString(m_anim.getTime(), 4));
			boolean bRunning = m_anim.isRunning();
			m_bStart.setEnabled(!bRunning);
			m_bStop.setEnabled(bRunning);
			int repeat = m_anim.getRepeat();
			m_gRepeat.setSelectedCheckbox(repeat == PsAnimation.REPEAT_LOOP ? m_cLoop
													 : (repeat == PsAnimation.REPEAT_SWING ? m_cSwing : m_cNone));
			return true;
		}
		return super.update(event);
	}

	public void actionPerformed(ActionEvent event) {
		if (m_anim == null)
			return;
		Object source = event.getSource();
		if (source == m_bStart) {
			m_anim.start();
		} else if (source == m_bStop) {
			m_anim.stop();
		} else if (source == m_bBack) {
			m_anim.stop();
			m_anim.setTime(m_anim.getTime()-m_anim.getLineIncr());
		} else if (source == m_bForward) {
			m_anim.stop();
			m_anim.setTime(m_anim.getTime()+m_anim.getLineIncr());
		} else if (source == m_bReset) {
			m_anim.stop();
			m_anim.setTime(m_anim.getMinTime());
		} else if (source == m_tTime) {
			try {
				m_anim.setTime(Double.parseDouble(m_tTime.getText().trim()));
			} catch (NumberFormatException e) {
				update(m_anim);
			}
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent event) {
		if (m_anim == null || event.getSource() != m_slider)
			return;
		double min = m_anim.getMinTime(), max = m_anim.getMaxTime();
		double time = min+(max-min)*m_slider.getValue()/SLIDER_STEPS;
		if (Math.abs(time-m_anim.getTime()) > 1.e-12*Math.max(1., Math.abs(max-min)))
			m_anim.setTime(time);
	}

	public void itemStateChanged(ItemEvent event) {
		if (m_anim == null)
			return;
		Object source = event.getSource();
		if (source == m_cNone)
			m_anim.setRepeat(PsAnimation.REPEAT_NONE);
		else if (source == m_cLoop)
			m_anim.setRepeat(PsAnimation.REPEAT_LOOP);
		else if (source == m_cSwing)
			m_anim.setRepeat(PsAnimation.REPEAT_SWING);
	}
}
