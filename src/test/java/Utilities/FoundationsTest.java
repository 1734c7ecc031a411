package Utilities;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The shared services every tool builds on: bundles, menus, files, images. */
public class FoundationsTest {
	@Test
	public void menusFromABundleDispatchTheirActions() throws Exception {
		Primitives p = new Primitives("CPMPTools");
		final List<String> got = new ArrayList<String>();
		ActionInterface target = new ActionInterface() {
			public void go(int act, String name) {
				got.add(act + " " + name);
			}
		};
		JMenuBar bar = new MenuTool(p).setUpMenu(target, "MenuBar1");
		JMenu algebra = bar.getMenu(1);
		assertEquals("Algebra", algebra.getText());
		JMenuItem cas = algebra.getItem(0);
		cas.doClick();
		assertEquals("5 cas", got.get(0));
		JMenuItem allTools = bar.getMenu(0).getItem(5);
		allTools.doClick();
		assertEquals("42 alltools", got.get(1));
	}

	@Test
	public void primitivesLookUpNamesAndPrefixedKeys() {
		Primitives p = new Primitives("CPMPTools");
		assertEquals(26, p.lookup("Tiling2"));
		assertEquals(8, p.lookup("discrete"));
		assertEquals(-1, p.lookup("nosuchtool"));
		assertEquals("tiling2", p.lookup(26));
		boolean app = Primitives.APP;
		String prefix = Primitives.APP_Prefix;
		try {
			Primitives.APP = true;
			Primitives.APP_Prefix = "CMT";
			assertEquals("Core Math Tools", p.getResourceString("Title", null));
			Primitives.APP = false;
			assertEquals("Math Tools", p.getResourceString("Title", null));
		} finally {
			Primitives.APP = app;
			Primitives.APP_Prefix = prefix;
		}
		assertArrayEquals(new int[] { 1, 2, 3, 4, 0, 42 }, p.getResourceIntArray("LevelMenuActions", null));
	}

	@Test
	public void fileIOSavesAndReadsATextFile() throws Exception {
		File dir = Files.createTempDirectory("fileio").toFile();
		final File file = new File(dir, "notes.cpmp");
		final FileIO io = new FileIO(new Primitives("CPMPTools"));
		final String[] saved = new String[1];
		Thread t = new Thread() {
			public void run() {
				saved[0] = io.saveToFile("notes.cpmp", "# CAS\nx+1\n", FileIO.TEXT_FILE);
			}
		};
		t.start();
		approveChooser(file);
		t.join(10000);
		assertEquals("# CAS\nx+1\n", new String(Files.readAllBytes(file.toPath())));
		final String[] read = new String[1];
		t = new Thread() {
			public void run() {
				read[0] = io.readFile();
			}
		};
		t.start();
		approveChooser(file);
		t.join(10000);
		assertTrue(read[0].startsWith("# CAS\nx+1"));
	}

	private static void approveChooser(final File file) throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					final JFileChooser fc = find((JDialog) w);
					if (fc != null) {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								fc.setSelectedFile(file);
								fc.approveSelection();
							}
						});
						return;
					}
				}
			}
		}
		fail("no file chooser came up");
	}

	private static JFileChooser find(java.awt.Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JFileChooser) {
				return (JFileChooser) k;
			}
			if (k instanceof java.awt.Container) {
				JFileChooser f = find((java.awt.Container) k);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void gifEncoderGivesAReadableGif() throws Exception {
		JFrame frame = new JFrame();
		JPanel panel = new JPanel() {
			public void paint(Graphics g) {
				g.setColor(java.awt.Color.red);
				g.fillRect(0, 0, 20, 10);
			}
		};
		frame.add(panel);
		frame.setSize(60, 60);
		frame.setVisible(true);
		try {
			String s = GifEncoder.encodeAsString(frame, panel);
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(s.getBytes("ISO-8859-1")));
			assertEquals(panel.getWidth(), img.getWidth());
			assertEquals(0xFF0000, img.getRGB(5, 5) & 0xFFFFFF);
			assertTrue((img.getRGB(panel.getWidth() - 1, panel.getHeight() - 1) & 0xFFFFFF) != 0xFF0000);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void rasterTurnsAnImage() {
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(19, 0, 0xFF0000FF);
		Raster r = new Raster(img);
		assertEquals(0xFF0000FF, r.getPixel(19, 0));
		Raster q = r.rotate(Math.PI / 2, true);
		assertEquals(10, q.width);
		assertEquals(20, q.height);
		// a quarter turn counter-clockwise takes the top right corner to the top left
		assertEquals(0xFF0000FF, q.getPixel(0, 0));
		Raster same = r.rotate(Math.PI / 2, false);
		assertEquals(20, same.width);
		Image back = r.toImage(new JPanel());
		assertEquals(0xFF0000FF, new Raster(back).getPixel(19, 0));
	}
}
