package jv.anim;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PsAnimationTest {

	static class Recorder implements PsTimeListenerIf {
		List<Double> times = new ArrayList<Double>();
		PsAnimation anim;
		public boolean setTime(PsTimeEvent e) { times.add(e.getTime()); return true; }
		public PsAnimation getAnimation() { return anim; }
		public void setAnimation(PsAnimation a) { anim = a; }
		public boolean hasAnimation() { return anim != null; }
	}

	@Test
	public void modalRunDrivesListenersOverInterval() {
		PsAnimation anim = new PsAnimation();
		anim.setDelay(0);
		anim.setTimeInterval(0., 1., .25, .5);
		Recorder rec = new Recorder();
		anim.addTimeListener(rec);
		assertSame(anim, rec.getAnimation());
		anim.setModal(true);
		anim.start();				// returns at the end since the animation does not repeat
		assertFalse(anim.isRunning());
		assertEquals(java.util.Arrays.asList(.25, .5, .75, 1.), rec.times);
		assertEquals(1., anim.getTime(), 0.);
	}

	@Test
	public void swingTurnsAtIntervalEnd() {
		PsAnimation anim = new PsAnimation();
		anim.setTimeInterval(0., 1., .5, 1.);
		anim.setRepeat(PsAnimation.REPEAT_SWING);
		Recorder rec = new Recorder();
		anim.addTimeListener(rec);
		anim.setTime(.5);
		for (int i = 0; i < 4; i++)
			anim.step();
		assertEquals(java.util.Arrays.asList(.5, 1., .5, 0., .5), rec.times);
	}
}
