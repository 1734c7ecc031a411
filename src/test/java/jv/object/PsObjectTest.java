package jv.object;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgElementSet_IP;
import jv.number.PuDouble;
import jv.number.PuDouble_IP;

public class PsObjectTest {

	/** Records the events it receives as parent. */
	static class Recorder extends PsObject {
		Object last;
		int count;
		public boolean update(Object event) { last = event; count++; return true; }
	}

	@Test
	public void inspectorIsFoundByNameAndThroughSuperclass() {
		PuDouble number = new PuDouble("radius", null);
		PsPanel info = number.getInfoPanel();
		assertTrue(info instanceof PuDouble_IP);
		assertSame(info, number.getInfoPanel());
		assertSame(number, info.getFather());
		// An anonymous subclass has no panel of its own, the panel of PgElementSet is used.
		PgElementSet geom = new PgElementSet() {};
		assertTrue(geom.assureInspector("Info", "_IP") instanceof PgElementSet_IP);
		assertNull(number.newInspector("_NoSuchPanel"));
		number.removeInspector("Info");
		assertFalse(number.hasInspector("Info"));
	}

	@Test
	public void updateReachesParentAndListenersNotTheSender() {
		Recorder parent = new Recorder();
		Recorder listener = new Recorder();
		PuDouble number = new PuDouble("t", parent);
		number.addUpdateListener(listener);
		parent.count = 0;
		assertTrue(number.update(number));
		assertSame(number, parent.last);
		assertSame(number, listener.last);
		// An event sent by the parent is not passed back to it.
		parent.count = 0;
		number.update(parent);
		assertEquals(0, parent.count);
		number.removeUpdateListener(listener);
		listener.count = 0;
		number.update(number);
		assertEquals(0, listener.count);
	}

	@Test
	public void cloneCopiesTagsButNotParentOrPanels() {
		Recorder parent = new Recorder();
		PuDouble number = new PuDouble("a", parent);
		number.getInfoPanel();
		PuDouble copy = (PuDouble)number.clone();
		assertNull(copy.getFather());
		assertFalse(copy.hasInspector("Info"));
		assertTrue(copy.hasTag(4));
		copy.clearTag(4);
		assertTrue(number.hasTag(4));
		PuDouble [] arr = (PuDouble[])PsObject.clone(new PuDouble[] {number, null});
		assertNotSame(number, arr[0]);
		assertNull(arr[1]);
	}

	@Test
	public void dialogOkSendsButtonIdAndCloses() {
		final int [] got = new int[1];
		Recorder parent = new Recorder();
		PsDialog dialog = new PsDialog(null, "test", false);
		dialog.setParent(parent);
		dialog.add(dialog.getBottomButtons(5));
		dialog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { got[0] = e.getID(); }
		});
		dialog.pack();
		dialog.setVisible(true);
		Button ok = dialog.m_bOk;
		assertNotNull(ok);
		assertNotNull(dialog.m_bCancel);
		assertNull(dialog.m_bReset);
		dialog.actionPerformed(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
		assertEquals(4, got[0]);
		assertEquals(4, dialog.getUserAction());
		assertFalse(dialog.isVisible());
		assertSame(dialog, parent.last);
		assertNull(dialog.getBottomButtons(0));
	}
}
