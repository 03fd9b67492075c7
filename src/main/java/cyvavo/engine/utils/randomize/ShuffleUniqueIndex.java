package cyvavo.engine.utils.randomize;

import cyvavo.engine.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds a permutation of 0..length-1 in which no index keeps its own position, e.g. [1,2,0] for
 * length 3. Length 1 has none, and the result is then empty.
 */
public class ShuffleUniqueIndex {
	public static enum RandType {
		BACKTRACK, PERMUTATION
	}

	List<Integer> use = new ArrayList<Integer>();
	List<Integer> result = new ArrayList<Integer>();
	boolean found = false;
	int[] permResult;
	RandType randType;

	/**
	 * Creates a shuffled index list in which no index stays at its own position.
	 * A method between "permutation" or "backtracking" can be specified.
	 * 
	 * @param length
	 * @param randType
	 */
	public ShuffleUniqueIndex(int length, RandType randType) {
		for (int i = 0; i < length; i++) {
			use.add(i);
		}

		if (randType == RandType.BACKTRACK) {
			run(0, use, result);
		} else {
			findPermutation(length);
		}

	}

	/**
	 * Finds the result by collecting all permutations in which no index stays at
	 * its own position and picking one of them at random.
	 * 
	 * @param length
	 */
	void findPermutation(int length) {
		// Enumerates all length! permutations, so only small lengths are practical. The int cast
		// holds n! only up to 12.
		int permCount = (int) Permutations.factorial(length);
		List<List<Integer>> allPerms = new ArrayList<List<Integer>>();

		for (int i = 0; i < permCount; i++) {
			var p = Permutations.getPermutation(length, i);
			found = true;
			for (int j = 0; j < length; j++) {
				if (p[j] == j) {
					found = false;
					break;
				}
			}
			if (found) {
				allPerms.add(Arrays.stream(p).boxed().toList());
			}
		}
		// Length 1 has none, and the result stays empty as with BACKTRACK.
		if (allPerms.size() > 0) {
			int randInt = Tools.getRandomNumber(0, allPerms.size() - 1);
			result = allPerms.get(randInt);
		}

	}

	/**
	 * Returns the resulting integer array
	 * 
	 * @return
	 */
	public int[] getResult() {
		int[] res = new int[result.size()];
		for (int i = 0; i < result.size(); i++) {
			res[i] = result.get(i);
		}
		return res;
	}

	/**
	 * Returns the result list as string
	 * 
	 * @return
	 */
	public String getResultAsString() {
		String res = "";
		for (int i = 0; i < result.size(); i++) {
			if (i > 0)
				res += ",";
			res += result.get(i);
		}
		return "[" + res + "]";
	}

	public void run(int depth, List<Integer> use, List<Integer> result) {
		if ((use.size() == 0) && (!found)) {
			found = true;
			this.result = result;
			return;
		}

		// Shuffling at each level makes the first derangement found random. Values are restored by
		// index into this shuffled order, so the loop stays consistent.
		Collections.shuffle(use);

		for (int i = 0; i < use.size(); i++) {
			var value = use.get(i);

			if (value != depth) {
				result.add(value);
				use.remove(i);
				run(depth + 1, use, result);
				if (found) {
					return;
				}
				// depth is an int, so this removes the element at position depth, the one just
				// added, not an element by value.
				result.remove(depth);
				use.add(i, value);
			}
		}

	}

}
