package jv.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;

import org.junit.Test;

import jv.geom.PgPolygon;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;

/**
 * The JVX and OBJ loaders, which File > Save and Open find by the file extension, keep a polygon:
 * it is written as one line and read back as a polygon, closed or open as it was.
 */
public class PgJvxLoaderTest {

	@Test
	public void testPolygonReadsBackOpenAndClosed() throws Exception {
		// Each of the two formats is tried with an open and with a closed polygon.
		for (String ext : new String[] {"jvx", "obj"}) {
			for (boolean closed : new boolean[] {false, true}) {
				PgPolygon poly = new PgPolygon(3);
				poly.setNumVertices(4);
				for (int i=0; i<4; i++)
					poly.setVertex(i, i, i*i, 1.);
				poly.setClosed(closed);
				File file = File.createTempFile("PgJvxLoaderTest", "."+ext);
				file.deleteOnExit();
				assertTrue(PgLoader.save(new PgGeometryIf[] {poly}, file.getPath()));
				PgGeometry[] read = new PgLoader().loadGeometry(file.getPath());
				assertEquals(1, read.length);
				PgPolygon back = (PgPolygon)read[0];
				assertEquals(4, back.getNumVertices());
				assertEquals(closed, back.isClosed());
				assertEquals(4., back.getVertex(2).m_data[1], 0.);
				assertEquals(1., back.getVertex(3).m_data[2], 0.);
			}
		}
	}

	@Test
	public void testJvxWithoutGeometriesIsRefused() {
		// A JVX model without geometry and an OBJ face without vertices both give null, not an
		// empty array.
		assertNull(new PgJvxLoader().read(new BufferedReader(new StringReader("<jvx-model><title>x</title></jvx-model>"))));
		assertNull(new PgObjLoader().read(new BufferedReader(new StringReader("f 1 2 3\n"))));
	}
}
