package cyvavo.engine.utils.randomize;

import java.util.ArrayList;

public class Permutations {
    /**
     * Returns the factorial of the specified number
     * 
     * @param n
     * @return
     */
    static public long factorial(long n) {
        // Returns 1 for 0 and for negative n. A long holds results only up to 20!, and larger n
        // overflows silently.
        if (n <= 1) {
            return 1;
        } else {
            return n * factorial(n - 1);
        }
    }

    /**
     * Gets a permutation of the specified list at the specified index (0= no change)
     * 
     * @param permIndex
     * @param list
     * @return
     * @throws Exception
     */
    static public String getPermutationByIndex(int permIndex, String list) throws Exception {
        int[] items = new int[list.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = i;
        }
        int[] r = getPermutationByIndex(permIndex, items);
        String res = "";
        for (int i = 0; i < r.length; i++) {
            res += list.charAt(r[i]);
        }
        return res;
    }

    /**
     * Gets a permutation by an specified index of the given list. For 0 th no changes are made.
     * 
     * @param permIndex
     * @param list
     * @return
     * @throws Exception
     */
	static public int[] getPermutationByIndex(int permIndex, int [] list) throws Exception {
		var n = list.length;
		long fact = factorial(n);
		// Valid indexes run from 0 to n!-1. Anything else throws.
		if ((permIndex >= 0) && (permIndex < fact)) {
			int baseNum = 2;
			var sequence = new int[n];
			sequence[0] = 0;
			// permIndex is written in the factorial number system, where digit k has base k+1. For
			// n=3, permIndex=3 gives sequence [0,1,1].
			for (int k = 1; k < n; k++) {
				sequence[k] = permIndex % baseNum;
				permIndex = permIndex / baseNum;
				baseNum++;
			}
			var set = new boolean[n + 1];
			for (int m = 0; m <= n; m++) {
				set[m] = false;
			}
			var permuted = new int[n];
			// Places list[0], list[1], ... in turn, each into the s-th still free slot. The
			// example above ends as [list[2], list[0], list[1]].
			for (int i = n - 1; i >= 0; i--) {
				int s = sequence[i];
				int position = 0;
				for (int j = 0; j < n; j++) {
					if (!set[j]) {
						if (position == s) {
							set[j] = true;
							permuted[j] = list[n - i - 1];
							break;
						}
						position++;
					}
				}
			}
			return permuted;
		} else {
			throw new Exception("PermIndex exceeds bounds.");
		}
	}

	/**
	 * Creates a list of combinations
	 * 
	 * @param n     - the number of elements to choose from
	 * @param k     - the size of a combination
	 * @return
	 */
	static public ArrayList<int[]> createCombinations(int n, int k) throws Exception {
		int[] combination;
		int i;
		if ((n == 0) || (k == 0)) {
			throw new Exception("Parameters can't be less or equal to 0.");
		}
		ArrayList<int[]> list = new ArrayList<int[]>();
		int j;
		if (k > n) {
			throw new Exception("k cannot exceed n.");
		}
		// c is 1-based and c[0] is unused. Combinations come out in lexicographic order with
		// values 1..n. n=3, k=2 gives [1,2], [1,3], [2,3].
		int c[] = new int[k + 1];
		for (i = 1; i <= k; i++) {
			c[i] = i - 1;
		}
		i = 1;
		while (i >= 1) {
			if (c[i] < (n + i - k)) {
				c[i]++;
				if (i != k) {
					c[i + 1] = c[i];
					i++;
					continue;
				} else {
					combination = new int[k];
					for (j = 1; j <= k; j++) {
						combination[j - 1] = c[j];
					}
					list.add(combination);
				}
			} else {
				i--;
			}
		}
		return list;
	}

    /**
     * Splits "num" into its digits in "base", least significant digit first
     * 
     * @param num
     * @param base
     * @return
     */
    static public int[] decode(int num, final int base) {
        // The digit count is ceil(log(num+1)/log(base)). num=0 yields an empty array, and num=5 in
        // base 2 yields [1,0,1].
        int n = (int) Math.ceil(Math.log(num + 1) / Math.log(base));
        int[] bits = new int[n];
        for (int k = 0; k < bits.length; k++) {
            bits[k] = num % base;
            num /= base;
        }
        return bits;
    }

	/**
	 * Creates a permutation of a list with n length at k position
	 * 
	 * @param n
	 * @param k
	 * @return
	 */
	static public int[] getPermutation(int n, int k) {
		var p = new int[n];
		var elems = new int[n];
		for (var i = 0; i < n; i++)
			elems[i] = i;
		// k is read as mixed-radix digits with bases n, n-1, ..., 1, and each picked slot is
		// refilled with the last remaining element. k and k+n! give the same result. k=0 with n=3
		// gives [0,2,1], not the identity.
		for (var i = 0; i < n; i++) {
			var ind = k % (n - i);
			k /= n - i;
			p[i] = elems[ind];
			elems[ind] = elems[n - i - 1];
		}
		return p;
	}

	/**
	 * gets the index for the specified permutation
	 * 
	 * @param perm
	 * @return
	 */
	static public int getInversePermutation(int[] perm) {
		int i, n = perm.length;
		int result = 0, m = 1;
		var pos = new int[n];
		var elems = new int[n];
		for (i = 0; i < n; i++) {
			pos[i] = i;
			elems[i] = i;
		}
		// Undoes getPermutation: for k below n! it returns k again, so [0,2,1] gives 0. The int
		// result fits only up to n=12.
		for (i = 0; i < n - 1; i++) {
			result += m * pos[perm[i]];
			m *= n - i;
			pos[elems[n - i - 1]] = pos[perm[i]];
			elems[pos[perm[i]]] = elems[n - i - 1];
		}
		return result;
	}
}
