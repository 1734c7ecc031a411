package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.PjProject;
import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * A viewer shows a project with a surface in a display, as the tools do; the surface is drawn,
 * turns by a mouse drag, and can be picked.
 */
public class PvViewerTest {
	private Frame		m_frame;
	private PvViewer	m_viewer;

	@After
	public void tearDown() throws Exception {
		// Runs also after a failed assertion, so no window stays open for the next test.
		if (m_viewer != null)
			m_viewer.destroy();
		if (m_frame != null)
			EventQueue.invokeAndWait(() -> m_frame.dispose());
	}

	/** Pixels of the offscreen image of the display which differ from the background. */
	private static int countForeground(PvDisplay display) throws Exception {
		Image image = display.getImage();
		assertNotNull("display has painted no image", image);
		// Size of the offscreen image, which the grab below must match.
		int w = display.m_widthOff, h = display.m_heightOff;
		int[] pix = new int[w*h];
		new PixelGrabber(image, 0, 0, w, h, pix, 0, w).grabPixels();
		// Alpha is forced to opaque on both sides, so only the colour decides.
		int back = display.getBackgroundColor().getRGB() | 0xff000000, n = 0;
		// The border rows hold copyright and licence text, count the inner part only.
		for (int y=h/5; y<4*h/5; y++)
			for (int x=w/5; x<4*w/5; x++)
				if ((pix[y*w+x] | 0xff000000) != back)
					n++;
		return n;
	}

	private static void waitForPaint(PvDisplay display) throws Exception {
		// Waits at most 50 x 100 ms for a first image, then lets queued events run and the repaint
		// finish.
		for (int i=0; i<50 && !(display.getImage() != null); i++)
			Thread.sleep(100);
		EventQueue.invokeAndWait(() -> {});
		Thread.sleep(300);
	}

	private void mouse(PvDisplay display, int id, int x, int y) throws Exception {
		// ENTERED carries no button; press, drag and release carry button 1 down.
		MouseEvent e = new MouseEvent(display, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_ENTERED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
		EventQueue.invokeAndWait(() -> display.dispatchEvent(e));
		// Gives the display time to react before the next event.
		Thread.sleep(150);
	}

	@Test
	public void testSurfaceIsDrawnTurnsByDragAndIsPicked() throws Exception {
		m_frame = new Frame("PvViewerTest");
		m_viewer = new PvViewer(null, m_frame);
		m_viewer.setEmbedded(true);
		PjProject project = new PjProject("Surface");
		PgElementSet torus = new PgElementSet(3);
		torus.setName("Torus");
		torus.computeTorus(20, 20, 2., 1.);
		torus.makeElementNormals();
		project.addGeometry(torus);
		project.selectGeometry(torus);
		m_viewer.addProject(project);
		m_viewer.selectProject("Surface");
		PvDisplay display = (PvDisplay)m_viewer.getDisplay();
		EventQueue.invokeAndWait(() -> {
			m_frame.setLayout(new BorderLayout());
			m_frame.add(display, BorderLayout.CENTER);
			m_frame.setSize(400, 400);
			m_frame.setVisible(true);
		});
		waitForPaint(display);
		// Forces a repaint now that the frame is showing.
		display.update(display);
		waitForPaint(display);
		int before = countForeground(display);
		// The counted inner part is 60% of the display in each direction; 2000 pixels means a
		// visible surface.
		assertTrue("surface not drawn, foreground pixels = "+before, before > 2000);

		// The project's info panel comes out of the control window.
		assertNotNull(m_viewer.getPanel(10));

		// A drag turns the camera.
		PdMatrix view = (PdMatrix)display.getTransMatrix(4).clone();
		int w = display.getSize().width, h = display.getSize().height;
		// Enter, press, eight steps of (10,4), release at (80,32) from the center.
		mouse(display, MouseEvent.MOUSE_ENTERED, w/2, h/2);
		mouse(display, MouseEvent.MOUSE_PRESSED, w/2, h/2);
		for (int i=1; i<=8; i++)
			mouse(display, MouseEvent.MOUSE_DRAGGED, w/2+10*i, h/2+4*i);
		mouse(display, MouseEvent.MOUSE_RELEASED, w/2+80, h/2+32);
		waitForPaint(display);
		PdMatrix viewAfter = display.getTransMatrix(4);
		double diff = 0.;
		// Only the upper 3x3 block is compared, the part a turn changes.
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				diff += Math.abs(viewAfter.m_data[i][j]-view.m_data[i][j]);
		assertTrue("drag did not turn the camera", diff > .1);
		assertTrue("turned surface not drawn", countForeground(display) > 2000);

		// The surface is picked at the center of the display, and a picked vertex is tagged.
		PvGeometry container = display.m_scene.getGeometryContainer(torus);
		PvPickEvent pick = container.intersectionWithLine(w/2, h/2, new PdVector(3), new PdVector(0., 0., -1.));
		assertNotNull("no element under the center", pick);
		assertTrue(pick.getElementInd() >= 0 && pick.getElementInd() < torus.getNumElements());
		assertTrue(pick.getGeometry() == torus);
		// Screen position of vertex 0; the 4x4 rectangle around it must pick that vertex with tag
		// 1.
		int[] t = container.m_vertexTrans[0].m_data;
		int ind = container.pickVertex(new java.awt.Rectangle(t[0]-2, t[1]-2, 4, 4), 1);
		assertTrue(ind >= 0);
		assertTrue(torus.getVertex(ind).hasTag(1));
		assertEquals(ind, container.getTaggedVertices().getEntry(0));

		// A distance the tool sets stays when the viewer starts the project again.
		display.getCamera().setDist(14.);
		// start must not reset the camera the tool has set.
		m_viewer.start();
		assertEquals(14., display.getCamera().getDist(), 1.e-9);
	}

	@Test
	public void testSelectingAnotherProjectSelectsItsGeometry() throws Exception {
		m_frame = new Frame("PvViewerTest");
		m_viewer = new PvViewer(null, m_frame);
		m_viewer.setEmbedded(true);
		PjProject first = new PjProject("First");
		PgElementSet torus = new PgElementSet(3);
		torus.setName("Torus");
		torus.computeTorus(10, 10, 2., 1.);
		first.addGeometry(torus);
		first.selectGeometry(torus);
		PjProject second = new PjProject("Second");
		PgElementSet plane = new PgElementSet(3);
		plane.setName("Plane");
		plane.computePlane(3, 3, 0., 0., 1., 1.);
		second.addGeometry(plane);
		second.selectGeometry(plane);
		// Without inspection the display does not report its selection to the viewer.
		m_viewer.getDisplay().setEnabledInspection(false);
		m_viewer.selectProject(first);
		assertTrue(m_viewer.getGeometry() == torus);
		// Saving and the method menus act on the geometry of the project now shown.
		m_viewer.selectProject(second);
		assertTrue("geometry of the stopped project still selected", m_viewer.getGeometry() == plane);
	}

	@Test
	public void testCameraRotationChangesProjection() {
		PvCamera cam = new PvCamera(null, 0);
		// A 200x100 image puts the center at (100,50).
		cam.resizeImage(200, 100);
		cam.resizeImagePick(200, 100);
		PdVector p = new PdVector(1., 0., 0., 1.);
		PdVector q = new PdVector(4);
		q.leftMultMatrix(cam.m_trans, p);
		// Projected x of the world point (1,0,0) before the turn.
		double x0 = q.m_data[0]/q.m_data[3];
		// The interest lies at the image center, nearer points get larger depth.
		PdVector c = new PdVector(0., 0., 0., 1.);
		c.leftMultMatrix(cam.getTransMatrix(1));
		assertEquals(100., c.m_data[0]/c.m_data[3], 1.e-9);
		assertEquals(50., c.m_data[1]/c.m_data[3], 1.e-9);
		PdVector near = new PdVector(0., 0., 1., 1.);
		near.leftMultMatrix(cam.m_trans);
		assertTrue(near.m_data[2]/near.m_data[3] > 0.);
		assertTrue("perspective camera", cam.m_proj.m_data[3][2] != 0.);

		cam.setMode(0);
		cam.mousePressed(100, 50);
		// A horizontal drag of 40 pixels in mode 0.
		cam.mouseDragged(140, 50, false, 0);
		q.leftMultMatrix(cam.m_trans, p);
		// The point must move by at least one pixel.
		assertFalse("rotation did not change the projection", Math.abs(q.m_data[0]/q.m_data[3]-x0) < 1.);
		// The camera turns about the interest, at the same distance.
		assertEquals(PvCamera.SIZE, cam.getDist(), 1.e-9);
		PdVector pos = cam.getPosition();
		assertEquals(cam.getDist(), pos.length(), 1.e-9);
		// Inverse matrix undoes the projection, as picking needs.
		PdVector back = new PdVector(4);
		back.leftMultMatrix(cam.m_transInv, q);
		// x of the original point (1,0,0) comes back.
		assertEquals(1., back.m_data[0]/back.m_data[3], 1.e-9);

		// Field of view 0 is a parallel projection; a view matrix set from outside is taken over.
		cam.setFieldOfView(0.);
		assertEquals(0., cam.m_proj.m_data[3][2], 0.);
		PdMatrix id = new PdMatrix(4);
		id.setIdentity();
		// An identity view: interest at the origin, looking along -z, at the default distance.
		cam.setTransMatrix(4, id);
		assertEquals(PvCamera.SIZE, cam.getDist(), 1.e-9);
		assertEquals(0., cam.getInterest().length(), 1.e-9);
		assertEquals(-1., cam.getViewDir().m_data[2], 1.e-9);

		// With box ratio the interest, a world point, stays in the image center.
		cam.setBoxRatio(new PdVector(1., .5, 1.));
		cam.setEnabledBoxRatio(true);
		cam.setInterest(new PdVector(4., 7., 0.));
		c = new PdVector(4., 7., 0., 1.);
		c.leftMultMatrix(cam.getTransMatrix(1));
		assertEquals(100., c.m_data[0]/c.m_data[3], 1.e-9);
		assertEquals(50., c.m_data[1]/c.m_data[3], 1.e-9);
	}
}
