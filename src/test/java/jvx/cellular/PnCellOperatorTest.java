package jvx.cellular;

import static org.junit.Assert.*;

import jv.geom.PgElementSet;

import org.junit.Test;

public class PnCellOperatorTest {

	/** n x n unit squares, element i*n+j. */
	static PgElementSet grid(int n) {
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices((n+1)*(n+1));
		for (int i = 0; i <= n; i++)
			for (int j = 0; j <= n; j++)
				g.setVertex(i*(n+1)+j, i, j, 0.);
		g.setNumElements(n*n);
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				int a = i*(n+1)+j;
				g.setElement(i*n+j, a, a+n+1, a+n+2, a+1);
			}
		g.makeNeighbour();
		return g;
	}

	@Test
	public void blinkerOscillates() {
		PgElementSet g = grid(5);
		PnCellOperator op = new PnCellOperator();
		op.setGeometry(g);
		op.reset();
		op.setRule(PnCellOperator.RULE_LIFE);
		op.setInfluence(PnCellOperator.INFLUENCE_CORONA);	// the 8 surrounding squares
		op.makeInfluence();
		int[] vertical = {2*5+1, 2*5+2, 2*5+3}, horizontal = {1*5+2, 2*5+2, 3*5+2};
		for (int k : vertical)
			op.markElement(k, 1);
		op.compute();
		assertAlive(op, horizontal);
		assertEquals(op.m_color[1], g.getElementColor(1*5+2));
		assertEquals(op.m_color[0], g.getElementColor(2*5+1));
		op.compute();
		assertAlive(op, vertical);
		assertEquals(2, op.getCurrLoop());
		op.clear();
		assertAlive(op, new int[0]);
	}

	@Test
	public void majorityAndNeighbourInfluence() {
		PgElementSet g = grid(3);
		PnCellOperator op = new PnCellOperator();
		op.setGeometry(g);
		op.reset();
		op.setInfluence(PnCellOperator.INFLUENCE_NEIGHBOUR);
		op.makeInfluence();
		assertEquals(5, op.m_infCell[4].getSize());	// center square: itself and 4 edge neighbours
		op.setRule(PnCellOperator.RULE_MAJORITY);
		op.markElement(1, 1);
		op.markElement(3, 1);
		op.markElement(5, 1);
		op.compute();
		// center: 3 of 5 alive; top corners: 2 of 3; the ties and minorities die
		assertAlive(op, new int[] {0, 2, 4});
	}

	static void assertAlive(PnCellOperator op, int[] alive) {
		int count = 0;
		for (int i = 0; i < op.m_markI.getSize(); i++)
			if (op.m_markI.m_data[i] != 0) count++;
		assertEquals(alive.length, count);
		for (int k : alive)
			assertEquals(1, op.m_markI.m_data[k]);
	}
}
