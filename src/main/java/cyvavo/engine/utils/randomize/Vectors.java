/*
 * Holds an int sequence, which LatinSquared uses for its rows.
 */
package cyvavo.engine.utils.randomize;

import cyvavo.engine.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class Vectors {
	int[] v;

	public Vectors(int[] v) {
		this.v = v;
	}

	public Vectors(int start, int end, boolean shuffle) {
		v = new int[(end - start) + 1];
		for (int i = start, j = 0; i <= end; i++, j++)
			v[j] = i;
		if (shuffle) {
			v = Tools.randomizeArray(v);
		}
	}

	public Vectors cycle(int cycles) {
		var newV = new int[this.v.length];
		for (int i = 0; i < this.v.length; i++) {
			// Rotates left, wrapping at the end, so [1,2,3] with cycles 1 gives [2,3,1].
			newV[i] = this.v[(i + cycles) % this.v.length];
		}
		return new Vectors(newV);

	}

	public List<String> toStringList() {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < this.v.length; i++) {
			l.add("" + this.v[i]);
		}
		return l;
	}
}
