/*
 * Builds an n by n Latin square over the values start to end, where n = end - start + 1. Each row
 * is the first row rotated left by its row index.
 */
package cyvavo.engine.utils.randomize;

import cyvavo.engine.utils.Table;

public class LatinSquared {

	/**
	 * Creates a Latin Square
	 * 
	 * @param start
	 * @param end
	 * @param shuffle
	 * @param permIndex
	 * @return
	 * @throws Exception
	 */
	public static Table createTable(int start, int end, boolean shuffle, boolean shuffleCol, int permIndex) throws Exception {
		try {
			Vectors v[] = new Vectors[end - start + 1];
			v[0] = new Vectors(start, end, false);

			// For start 1 and end 3 the rows are 1 2 3, then 2 3 1, then 3 1 2.
			for (int i = 1; i < ((end - start) + 1); i++)
				v[i] = v[0].cycle(i);

			Table t = new Table();
			for (int i = 0; i < ((end - start) + 1); i++)
				t.appendColumn("L" + (i + 1));
			for (int i = 0; i < ((end - start) + 1); i++)
				t.appendRow(v[i].toStringList());
			int perm[] = new int[v.length];

			for (int i = 0; i < perm.length; i++) {
				perm[i] = i;
			}
			// A permIndex of 0 or more picks a repeatable column order; a negative one picks a
			// random order.
			if (shuffleCol) {
				if (permIndex > -1) {
					perm = Permutations.getPermutationByIndex(permIndex, perm);
					t = t.permutateColumns(perm);
				} else {
					t = t.randomizeColumns();
				}
			}
			if (shuffle) {
				t.randomize();
			}
			return t;
		} catch (Exception ex) {
			// Rethrows the failure with only its message, prefixed by the class name.
			throw new Exception("LatinSquared: " + ex.getMessage());
		}
	}

}
