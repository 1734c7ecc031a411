/*
 * Checks two copy paths on small inputs. A cloned PgSurfaceGraph must follow edits made to its own
 * domain after update. A PgDomainDescr copied from another must keep the source's u range (-20 to
 * 20) and line count (9) after its u-line display is switched off.
 */
package jvx.surface;

import static org.junit.Assert.*;

import jv.geom.PgElementSet;

import org.junit.Test;

/** Surface graphs and domain descriptions on small plain inputs. */
public class SurfaceTest {

	@Test
	public void clonedGraphFollowsItsDomain() {
		PgElementSet domain = new PgElementSet(2);
		domain.setNumVertices(3);
		domain.setVertex(0, 0., 0.);
		domain.setVertex(1, 1., 0.);
		domain.setVertex(2, 0., 1.);
		domain.setNumElements(1);
		domain.setElement(0, 0, 1, 2);
		PgElementSet surface = new PgElementSet(1);
		surface.setNumVertices(3);
		PgSurfaceGraph graph = new PgSurfaceGraph();
		graph.setSurfaces(domain, surface);
		graph.compute();

		// The domain is changed only through the clone, while the original graph's vertex 1 stays
		// at (1, 0). So the asserted (7, 8) shows the clone reads its vertices from its own
		// domain.
		PgSurfaceGraph clone = (PgSurfaceGraph) graph.clone();
		PgElementSet cloneDomain = clone.getDomain();
		cloneDomain.setVertex(1, 7., 8.);
		cloneDomain.update(cloneDomain);
		assertEquals(7., clone.getVertex(1).getEntry(0), 0.);
		assertEquals(8., clone.getVertex(1).getEntry(1), 0.);
	}

	@Test
	public void copiedULineRestoresSourceBounds() {
		PgDomainDescr org = new PgDomainDescr(2);
		org.setSize(-20., -20., 20., 20.);
		org.setDiscr(9, 9);
		org.showULine(true);
		PgDomainDescr descr = new PgDomainDescr(2);
		descr.copy(org);
		assertTrue(descr.isShowingULine());
		descr.showULine(false);
		assertEquals(-20., descr.getUMin(), 0.);
		assertEquals(20., descr.getUMax(), 0.);
		assertEquals(9, descr.getNumULines());
	}
}
