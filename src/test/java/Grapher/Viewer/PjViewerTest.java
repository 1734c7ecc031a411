package Grapher.Viewer;

import static org.junit.Assert.*;

import jv.viewer.PvViewer;

import org.junit.Test;

/** The config panels of parametric surfaces and vector fields are found by name, as the panel does. */
public class PjViewerTest {
	@Test
	public void parametricSurfaceAndVectorFieldShowTheirConfigPanels() {
		PvViewer v = new PvViewer(null, null);
		v.setEmbedded(true);
		PjViewer pj = new PjViewer(false);
		v.addProject(pj);
		v.selectProject(pj);
		try {
			PjViewer_IP ip = (PjViewer_IP) v.getPanel(10);
			assertTrue(pj.addGraph("PSurf0", PjViewer_IP.TYPE_PSURF));
			ip.changeCP("PSurf0");
			assertEquals("Grapher.geom.PgPSurf_CP", ip.cps.getComponent(0).getClass().getName());
			assertTrue(pj.addGraph("VF1", PjViewer_IP.TYPE_VF));
			ip.changeCP("VF1");
			assertEquals("Grapher.geom.PgVecFld_CP", ip.cps.getComponent(0).getClass().getName());
		} finally {
			v.destroy();
		}
	}

	/** A flat graph with contours on gets its one contour level and the computation ends. */
	@Test(timeout = 20000)
	public void flatGraphWithContoursComputes() {
		PvViewer v = new PvViewer(null, null);
		v.setEmbedded(true);
		PjViewer pj = new PjViewer(false);
		v.addProject(pj);
		v.selectProject(pj);
		try {
			assertTrue(pj.addGraph("Func0", PjViewer_IP.TYPE_FUNC));
			Grapher.geom.PgGraph g = (Grapher.geom.PgGraph) pj.m_graphs.get("Func0");
			g.getDomain().setContoured(true);
			g.setExpression("2");
			int contours = 0;
			for (jv.project.PgGeometryIf geom : pj.getDisplay().getGeometries())
				if (geom.getName().startsWith("Contour")) contours++;
			assertEquals(1, contours);
		} finally {
			v.destroy();
		}
	}

	/** A vector field is put on a surface in a viewer built with the default constructor. */
	@Test
	public void vectorFieldOnSurfaceWithDefaultConstructor() {
		PvViewer v = new PvViewer(null, null);
		v.setEmbedded(true);
		PjViewer pj = new PjViewer();
		v.addProject(pj);
		v.selectProject(pj);
		try {
			assertTrue(pj.addGraph("PSurf0", PjViewer_IP.TYPE_PSURF));
			assertTrue(pj.addGraph("PSurf0", PjViewer_IP.TYPE_VFOS));
			assertNotNull(pj.m_graphs.get("VF on PSurf0"));
		} finally {
			v.destroy();
		}
	}
}
