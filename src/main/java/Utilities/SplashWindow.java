/*
 * Shows a frame holding a splash image, whose resource path comes from the "splash" resource key.
 * For the CMT application prefix, the content is later swapped for the main MenuAppPanel by
 * reconstitute, either on a mouse click or from a Tasker timer. The redo flag limits that swap to
 * one run. paint draws the stored image only while showImage is true.
 */
package Utilities;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/** Splash window that is replaced by the main menu panel
 */
public class SplashWindow extends JFrame implements ActionInterface {
	private Image splashImage;
	private boolean paintCalled = false;
	private boolean redo = true;
	public boolean showImage = false;
	public boolean trashIt = true;
	private ActionInterface ai;
	private MouseAdapter ma = null;
	private MouseMotionAdapter mma = null;

	public SplashWindow(ActionInterface ai,Primitives global) {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.ai = ai;
		
		try {
			// Any exception while loading the image, such as a missing resource, returns early, so
			// the window title is never set.
			URL url = getClass().getResource(global.getResourceString("splash","splash.gif"));
			ImageIcon splashImage1 = new ImageIcon(url);
			this.splashImage = splashImage1.getImage();	
			if(Primitives.APP && Primitives.APP_Prefix.equalsIgnoreCase("CMT")) {
				ma = new MouseAdapter() {
					public void mouseClicked(MouseEvent evt) {
						reconstitute();
					}
				};
				mma = new MouseMotionAdapter() {
					public void mouseMoved(MouseEvent evt) {
						reconstitute();
					}
				};
				getContentPane().addMouseListener(ma);
				Tasker s = new Tasker() {
					public boolean task(int count) {
						// Tasker calls task about every 100 ms, with count starting at 0, so count
						// 60 arrives after roughly six seconds; returning false ends its loop.
						if(count == 6*10) {
							reconstitute();
							stop();
							return false;
						}
						return true;
					}
				};
				s.start();
				showImage = false;
			}
			getContentPane().add(new JLabel(splashImage1));
		}catch(Exception e){
			return;
		}
		setTitle(global.getResourceString("Title",""));
	}
	
	public void reconstitute() {
		// The timer and the mouse handlers can all call this method, and the flag makes only the
		// first call rebuild the content.
		if(!redo) return;
		redo = false;
		showImage = false;
		Container fc = getContentPane();
		fc.removeAll();
		fc.removeMouseMotionListener(mma);
		fc.removeMouseListener(ma);
		fc.setLayout(new GridLayout(1,1));
		fc.add(new MenuAppPanel(ai,"Main"));
		pack();
		show();
	}

	public void init() {

		// getWidth and getHeight return -1 while the image is still loading, so the size then
		// shrinks to 49 pixels.
		int imgWidth  = splashImage.getWidth(this) + 50;
		int imgHeight = splashImage.getHeight(this) + 50;

		setSize(imgWidth,imgHeight);

		// Center splash window
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

		// The window is centred for a fixed 700 by 600 box, not for the image size.
		setLocation((screenDim.width - 700)/2, (screenDim.height - 600)/2);

		// click handler that hides the splash window; it is not registered
		MouseAdapter disableClick = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				synchronized(SplashWindow.this) {
					paintCalled = true;
					showImage = false;
					setState(ICONIFIED);
					SplashWindow.this.notifyAll();
				}
				if(trashIt) dispose();
			}
		};
	}
	
	public void update(Graphics g) {
		g.setColor(getForeground());
		paint(g);
	}

	public void paint(Graphics g) {
		super.paint(g);		
		
		if(showImage && splashImage != null){

			g.drawImage(splashImage,10,50,this);

		}

		if(!paintCalled) {
			paintCalled = true;
		}
	}
	public void go(int act, String current) {

	}
}
