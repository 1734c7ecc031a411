/*
 * Builds the Method menu of a small element set and fires its "Mark all elements" item, checking
 * that the label appears once in the Mark submenu and that afterwards every element carries tag 1.
 */
package jv.project;

import static org.junit.Assert.*;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PgGeometry_MenuTest {

	/**
	 * Returns the first item with the label that is itself a submenu, or null; plain items with
	 * that label are passed over.
	 */
	private static Menu find(Menu menu, String label) {
		for (int i=0; i<menu.getItemCount(); i++)
			if (label.equals(menu.getItem(i).getLabel()) && menu.getItem(i) instanceof Menu)
				return (Menu)menu.getItem(i);
		return null;
	}

	@Test
	public void methodMenuOfElementSetMarksAllElements() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(3, 3, 0., 0., 1., 1.);
		Menu menu = geom.fillMethodMenu(new Menu("Method"), null);
		assertNotNull(menu);
		// Labels come from the English message bundle.
		Menu mark = find(menu, "Mark");
		assertNotNull(mark);
		MenuItem item = null;
		for (int i=0; i<mark.getItemCount(); i++)
			if ("Mark all elements".equals(mark.getItem(i).getLabel()))
				item = mark.getItem(i);
		assertNotNull(item);
		// Each label occurs once although the menu holds the point set and element set items.
		int count = 0;
		for (int i=0; i<mark.getItemCount(); i++)
			if (item.getLabel().equals(mark.getItem(i).getLabel())) count++;
		assertEquals(1, count);
		assertFalse(geom.getElement(0).hasTag(1));
		// Dispatching the action event runs the item's listeners as a menu click would.
		item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
		for (int i=0; i<geom.getNumElements(); i++)
			assertTrue(geom.getElement(i).hasTag(1));
	}
}
