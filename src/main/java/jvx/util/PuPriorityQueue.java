package jvx.util;

import jv.object.PsDebug;

/**
 * Priority queue of the integers 0..size-1 with a double key each, as used by Dijkstra-like
 * searches: a binary heap with the position of every item, so that keys can be decreased.
 * The key of an item stays readable after it has been extracted.
 */
public class PuPriorityQueue {

	/** Key of each item. */
	protected double[] m_key;
	/** Heap of items, m_heap[0] has the smallest key. */
	protected int[] m_heap;
	/** Position of each item in the heap, -1 if not in the queue. */
	protected int[] m_pos;
	/** Number of items in the queue. */
	protected int m_num;

	/** Empty queue for the items 0..size-1; all keys are +infinity. */
	public PuPriorityQueue(int size) {
		// Every item gets its slots up front, so items must lie in 0..size-1, and no array ever
		// grows.
		m_key = new double[size];
		m_heap = new int[size];
		m_pos = new int[size];
		for (int i = 0; i < size; i++) {
			m_key[i] = Double.POSITIVE_INFINITY;
			m_pos[i] = -1;
		}
		m_num = 0;
	}

	/** Queue holding all items 0..size-1, each with the given key. */
	public PuPriorityQueue(int size, double key) {
		this(size);
		for (int i = 0; i < size; i++) {
			m_key[i] = key;
			m_heap[i] = i;
			m_pos[i] = i;
		}
		m_num = size;
	}

	/** Number of items in the queue. */
	public int getSize() {
		return m_num;
	}

	public boolean isEmpty() {
		return m_num == 0;
	}

	/** Is the item in the queue. */
	public boolean isElement(int item) {
		// An extracted item has position -1 but keeps its key, so getKey still reads its final
		// value.
		return m_pos[item] >= 0;
	}

	/** Key of the item. */
	public double getKey(int item) {
		return m_key[item];
	}

	/** Keys of all items, indexed by item; the array is the queue's own. */
	public double[] getKeys() {
		return m_key;
	}

	/** Insert the item with the given key; if it is in the queue already its key is changed. */
	public void enqueue(int item, double key) {
		// An item already in the queue only has its key changed, up or down; it is never stored
		// twice.
		if (m_pos[item] >= 0) {
			changeKey(item, key);
			return;
		}
		m_key[item] = key;
		m_heap[m_num] = item;
		m_pos[item] = m_num;
		m_num++;
		up(m_num-1);
	}

	/** Lower the key of an item in the queue. */
	public void decreaseKey(int item, double key) {
		if (m_pos[item] < 0) {
			PsDebug.warning("item "+item+" is not in the queue");
			return;
		}
		changeKey(item, key);
	}

	/** Decrease the key if the item is in the queue, else insert it. */
	public void enqueueOrDecrease(int item, double key) {
		if (m_pos[item] >= 0)
			changeKey(item, key);
		else
			enqueue(item, key);
	}

	/** Remove the item with the smallest key, -1 if the queue is empty. */
	public int extractMin() {
		if (m_num == 0)
			return -1;
		int min = m_heap[0];
		// The last heap entry fills the root and sinks. When one item was left, nothing moves and
		// its slot is dropped.
		m_num--;
		if (m_num > 0) {
			m_heap[0] = m_heap[m_num];
			m_pos[m_heap[0]] = 0;
			down(0);
		}
		m_pos[min] = -1;
		return min;
	}

	private void changeKey(int item, double key) {
		double old = m_key[item];
		m_key[item] = key;
		// An equal key takes the down branch, which stops at once.
		if (key < old)
			up(m_pos[item]);
		else
			down(m_pos[item]);
	}

	/**
	 * The item is held aside while parents with larger keys move down a level, then written once
	 * into its final slot. The parent of slot 5 is (5-1)/2 = 2.
	 */
	private void up(int i) {
		int item = m_heap[i];
		double key = m_key[item];
		while (i > 0) {
			int parent = (i-1)/2;
			if (m_key[m_heap[parent]] <= key)
				break;
			m_heap[i] = m_heap[parent];
			m_pos[m_heap[i]] = i;
			i = parent;
		}
		m_heap[i] = item;
		m_pos[item] = i;
	}

	private void down(int i) {
		int item = m_heap[i];
		double key = m_key[item];
		while (true) {
			int child = 2*i+1;
			if (child >= m_num)
				break;
			// Taking the smaller child keeps the heap rule against the other child.
			if (child+1 < m_num && m_key[m_heap[child+1]] < m_key[m_heap[child]])
				child++;
			if (m_key[m_heap[child]] >= key)
				break;
			m_heap[i] = m_heap[child];
			m_pos[m_heap[i]] = i;
			i = child;
		}
		m_heap[i] = item;
		m_pos[item] = i;
	}
}
