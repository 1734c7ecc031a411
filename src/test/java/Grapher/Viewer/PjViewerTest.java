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
}
