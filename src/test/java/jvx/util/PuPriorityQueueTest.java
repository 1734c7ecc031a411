package jvx.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PuPriorityQueueTest {

	@Test
	public void extractsInKeyOrder() {
		PuPriorityQueue q = new PuPriorityQueue(8);
		double[] key = {5., 1., 7., 3., 3.5, 0.5};
		for (int i = 0; i < key.length; i++)
			q.enqueue(i, key[i]);
		assertFalse(q.isElement(6));
		q.decreaseKey(2, 0.1);			// 2 moves to the front
		q.enqueueOrDecrease(0, 2.);		// in queue: decreased
		q.enqueueOrDecrease(7, 4.);		// not in queue: inserted
		int[] order = new int[8];
		for (int i = 0; i < 8; i++)
			order[i] = q.extractMin();
		assertArrayEquals(new int[] {2, 5, 1, 0, 3, 4, 7, -1}, order);
		assertEquals(-1, q.extractMin());
		// keys stay readable after extraction, as Dijkstra searches read them
		assertEquals(0.1, q.getKeys()[2], 0.);
		assertFalse(q.isElement(2));
	}

	@Test
	public void fullQueueStartsWithCommonKey() {
		PuPriorityQueue q = new PuPriorityQueue(4, Double.MAX_VALUE);
		assertTrue(q.isElement(3));
		q.decreaseKey(3, 0.);
		q.decreaseKey(1, 2.);
		assertEquals(3, q.extractMin());
		assertEquals(1, q.extractMin());
		// an extracted item can be queued again with a new key
		q.enqueue(3, Double.POSITIVE_INFINITY);
		int a = q.extractMin(), b = q.extractMin(), c = q.extractMin();
		assertEquals(3, c);
		assertTrue((a == 0 && b == 2) || (a == 2 && b == 0));
	}
}
