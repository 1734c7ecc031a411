/*
 * Writes one display option set with PvDisplayLoader, reads the text back with a new loader, and
 * checks that title, flags, background colour and the second camera's position and roll come out
 * unchanged.
 */
package jv.loader;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.StringReader;

import jv.vecmath.PdVector;

import org.junit.Test;

public class PvDisplayLoaderTest {

	@Test
	public void displaySettingsSurviveWriteAndRead() {
		PvDisplayOption opt = new PvDisplayOption();
		// The ampersand in the title must survive the written text.
		opt.setTitle("Torus & view");
		opt.setOption(PvDisplayOption.SHOW_AXES, true);
		opt.setOption(PvDisplayOption.SHOW_DEPTHCUE, false);
		opt.setBackgroundColor(new Color(10, 20, 30));
		opt.setNumCameras(2);
		opt.setCurrentCamera(1);
		opt.setCameraPosition(1, new PdVector(0., 0., 10.));
		opt.setCameraRoll(1, 30.);
		String text = new PvDisplayLoader().write(new PvDisplayOption[] {opt});

		PvDisplayOption[] read = new PvDisplayLoader().read(new BufferedReader(new StringReader(text)));
		assertEquals(1, read.length);
		assertEquals("Torus & view", read[0].getTitle());
		assertTrue(read[0].getOption(PvDisplayOption.SHOW_AXES));
		assertFalse(read[0].getOption(PvDisplayOption.SHOW_DEPTHCUE));
		// SHOW_SORTING is never set here, so true comes from the defaults.
		assertTrue(read[0].getOption(PvDisplayOption.SHOW_SORTING));
		assertEquals(new Color(10, 20, 30), read[0].getBackgroundColor());
		assertEquals(2, read[0].getNumCameras());
		assertEquals(1, read[0].getCurrentCamera());
		assertEquals(new PdVector(0., 0., 10.), read[0].getCameraPosition(1));
		assertEquals(30., read[0].getCameraRoll(1), 0.);
		// Text with no display settings reads as null, not as an empty array.
		assertNull(new PvDisplayLoader().read(new BufferedReader(new StringReader("<jvx/>"))));
	}
}
