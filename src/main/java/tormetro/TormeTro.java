package tormetro;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import Utilities.ActionInterface;
import Utilities.Custom;
import Utilities.MenuTool;

/**
 * A simple circuit of a battery, a resistor, a bulb, a meter and a switch. Click the switch to
 * close it; press on a part and drag up or down to change its value. A bulb blows above its
 * maximum current.
 */
public class TormeTro extends JPanel implements ActionInterface, Runnable {
	public static Font font = new Font("SansSerif", Font.BOLD, 12);

	public static boolean latestJavaVersion = MenuTool.getJavaVersion() >= 1.2;

	boolean dumbDown = false;

	Checkbox ideal = new Checkbox("Ideal", false);

	Checkbox animate = new Checkbox("Animate", true);

	boolean sound = true;

	Circuit circuit;

	MediaTracker tracker;

	private Thread animator;

	private static final String IMAGES = "/resources/images/tormetro/";

	public TormeTro() {
		super(new BorderLayout());
		tracker = new MediaTracker(this);
		circuit = new Circuit(this);
		add(circuit, BorderLayout.CENTER);
		Panel controls = new Panel();
		controls.add(ideal);
		controls.add(animate);
		add(controls, BorderLayout.SOUTH);
		// Toggling Ideal starts the circuit over.
		ideal.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				circuit.reset();
			}
		});
		// A daemon thread keeps the JVM from staying alive because of the animation. It starts as
		// soon as the panel is built.
		animator = new Thread(this, "circuit");
		animator.setDaemon(true);
		animator.start();
	}

	/** The part's picture, from the tool's image folder; a missing one is an empty image. */
	public Image getImage(String name) {
		URL url = getClass().getResource(IMAGES + name + ".gif");
		// With no picture found, a 1 by 1 image stands in, so callers never get null.
		Image img = url != null ? new ImageIcon(url).getImage() : createEmptyImage();
		// All part images share tracker id 0, so they can be waited on as one group.
		tracker.addImage(img, 0);
		return img;
	}

	private Image createEmptyImage() {
		return Toolkit.getDefaultToolkit().createImage(new java.awt.image.MemoryImageSource(1, 1, new int[1], 0, 1));
	}

	/** 0 the circuit opened, 1 a bulb blew, 2 the circuit closed. */
	public void playSound(int which) {
		if (sound) {
			// A blown bulb beeps twice. Opening or closing the circuit beeps once.
			for (int i = 0; i <= (which == 1 ? 1 : 0); i++) {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	public void run() {
		// The loop ends when animator no longer names this thread. CLOSE and EXIT clear it, so the
		// loop stops within one 100 ms sleep.
		while (animator == Thread.currentThread()) {
			circuit.animate();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void go(int act, String name) {
		switch (act) {
			case Custom.RESTART:
				circuit.reset();
				break;
			case Custom.SOUND:
				sound = !sound;
				break;
			case Custom.ANIMATE:
				animate.setState(!animate.getState());
				break;
			case Custom.IDEAL:
				// setState fires no item event, so the Ideal listener does not run and the reset
				// is called here.
				ideal.setState(!ideal.getState());
				circuit.reset();
				break;
			case Custom.CLOSE:
			case Custom.EXIT:
				animator = null;
				break;
		}
	}
}
