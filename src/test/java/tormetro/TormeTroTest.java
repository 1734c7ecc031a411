package tormetro;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import Utilities.Custom;

import org.junit.Test;

public class TormeTroTest {
	private static Object at(Circuit c, int row, int col) {
		return c.grid[row][col];
	}

	@Test
	public void closingTheSwitchLightsTheBulbAndTooMuchVoltageBlowsIt() throws Exception {
		TormeTro t = new TormeTro();
		Custom frame = new Custom(t, "circuits");
		try {
			Circuit c = t.circuit;
			frame.setSize(500, 400);
			frame.validate();
			Thread.sleep(300);
			Bulb bulb = (Bulb) at(c, 2, 2);
			Battery battery = (Battery) at(c, 1, 0);
			assertEquals(0, c.current, 0);
			// a click in the switch's cell (row 1, column 4) closes it
			int w = c.getWidth(), h = c.getHeight();
			c.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 9 * w / 10, h / 2, 1, false));
			// Bulb and resistor are in series, so Ohm's law gives current = battery voltage /
			// their summed resistance.
			double r = bulb.resistance() + ((Resistor) at(c, 2, 1)).resistance();
			assertEquals(battery.voltage() / r, c.current, 1e-9);
			// Closing the switch either lights the bulb or blows it at once.
			assertTrue(bulb.isClosed() || c.current > bulb.maxCurrent);
			// far more voltage than the bulb can take blows it and opens the circuit
			battery.addVoltage(1000);
			c.resetBulbs();
			c.check();
			assertTrue(bulb.isOpen());
			assertEquals(0, c.current, 0);
			// restart builds a fresh open circuit
			t.go(Custom.RESTART, null);
			assertFalse(((Switch) at(t.circuit, 1, 4)).isClosed());
		} finally {
			frame.dispose();
		}
	}
}
