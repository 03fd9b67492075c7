package cyvavo.engine.utils.randomize;

import cyvavo.engine.Timing;
import cyvavo.engine.utils.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Creates a randomized list containing no consecutives (AAB = ok, AABB = no)
 * (warning) With high list sizes this may overflow with an error (temporarily) until the specified timeOut is reached.
 */
public class RandomizeNoConsecutives {
	int group;
	Table list;
	boolean removeLabelIndex = false;
	List<List<String>> unused = new ArrayList<>();
	List<List<String>> used = new ArrayList<>();
	int header;
	HashMap<String, Integer> items;
	long timeOut = 5000;
	long endTime = -1;

	/**
	 * Constructor to create a list to randomized with no consecutives Headers will be taken from the specified "header" column
	 * 
	 * @param list  The list to be randomized
	 * @param header The header field from which the headers shall be used
	 * @param count the number of permitted consecutives
	 * @throws Exception 
	 */
	public RandomizeNoConsecutives(Table list, String header, int count) throws Exception {
		// Every distinct value in the header column gets the same limit.
		List<String> curItems = list.getColumnUnique(header);
		items = new HashMap<String, Integer>();
		for (var item : curItems) {
			items.put(item, count);
		}
		this.list = list;
		this.header = list.getColIndexFromHeader(header);
		removeLabelIndex = false;
		// The search runs on a new list of the clone's rows. Shuffling and removing from that list
		// leave the order of list's own rows unchanged.
		unused = new ArrayList<>(list.clone().table);
		Collections.shuffle(unused, new Random());
	}

	/**
	 * Constructor to specify a list to randomized with no consecutives Headers will be taken from the specified "header" column
	 * 
	 * @param list  The list to be randomized
	 * @param header The header field from which the headers shall be used
	 * @param items The header values and the number of permitted consecutives for each
	 * @throws Exception 
	 */
	public RandomizeNoConsecutives(Table list, String header, HashMap<String, Integer> items) throws Exception {
		this(list, header, items, false);
	}

	/**
	 * Constructor for to specify a list to randomized with no consecutives Headers will be taken from the specified "header" column
	 * 
	 * @param list  The list to be randomized
	 * @param header The header field from which the headers shall be used
	 * @param items The header values and the number of permitted consecutives for each
	 * @param removeLabelIndex true: Compares only the starting string for package/stimuli sets
	 * @throws Exception 
	 */
	public RandomizeNoConsecutives(Table list, String header, HashMap<String, Integer> items, boolean removeLabelIndex) throws Exception {
		this.list = list;
		this.header = list.getColIndexFromHeader(header);
		this.items = items;
		this.removeLabelIndex = removeLabelIndex;
		unused = new ArrayList<>(list.clone().table);
		Collections.shuffle(unused, new Random());
	}

	/**
	 * Sets the timeout when maybe no fitting combination can be found
	 * 
	 * @param timeOut
	 */
	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Finds the sequence that fits the requirements
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List<List<String>> findSequence() throws Exception {
		// A timeout of 0 or less disables the deadline.
		if (this.timeOut > 0) {
			this.endTime = Timing.getTimeStamp() + this.timeOut;
		} else {
			this.endTime = -1;
		}
		return this.combination(unused, used);
	}

	/**
	 * Returns the next combination of the unused List
	 * 
	 * @param _unused  The unused List
	 * @param _used The used List
	 * @return
	 * @throws Exception 
	 */
	List<List<String>> combination(List<List<String>> _unused, List<List<String>> _used) throws Exception {
		// Past the deadline every call returns null, so all branches unwind. A first search then
		// returns the used list restored to empty.
		if (this.endTime > 0) {
			if (Timing.getTimeStamp() > this.endTime) {
				return null;
			}
		}

		// Only the newest group+1 rows are checked, because every shorter prefix was checked when
		// it was built.
		for (var entry : this.items.entrySet()) {
			var headerType = entry.getKey();
			var group = entry.getValue();
			if (_used.size() > group) {
				var incorrect = true;
				// This runs once, at the row group+1 from the end. If that row and the group rows
				// after it all match, the run is too long. With group=2, A A A is rejected and A A
				// B passes. group=0 bans the value.
				for (var j = _used.size() - group - 1; j < _used.size() - group; j++) {
					if (!removeLabelIndex) {
						if (_used.get(j).get(header).equals(headerType)) {
							for (var i = 0; i < group; i++) {

								if (!_used.get(j).get(header).equals(_used.get(j + i + 1).get(header))) {
									incorrect = false;
									break;
								}
							}

							if (incorrect) {
								return null;
							}
						} else {
							incorrect = false;
						}
					} else {
						// Only the first headerType.length() characters are compared, so key
						// "S100" also matches "S100a". A row shorter than the key ends the run.
						if (_used.get(j).get(header).length() >= headerType.length()) {
							var cHeader1 = _used.get(j).get(header).substring(0, headerType.length());
							if (cHeader1.equals(headerType)) {
								for (var i = 0; i < group; i++) {
									if (_used.get(j + i + 1).get(header).length() >= cHeader1.length()) {
										var cHeader2 = _used.get(j + i + 1).get(header).substring(0, headerType.length());
										if (!cHeader1.equals(cHeader2)) {
											incorrect = false;
											break;
										}
									} else {
										incorrect = false;
									}
								}

								if (incorrect) {
									return null;
								}
							} else {
								incorrect = false;
							}
						} else {
							incorrect = false;
						}
					}

				}
			}
		}

		// Depth-first backtracking. Each unused row is tried next; on failure it goes back to the
		// same index, so the loop index and the shuffled order stay valid.
		for (int i = 0; i < _unused.size(); i++) {
			List<String> newItem = _unused.get(i);
			_unused.remove(i);
			_used.add(newItem);
			List<List<String>> result = this.combination(_unused, _used);
			// Dead ends return null or a shorter list. Only a full-length list, which is the same
			// object as _used, ends the search.
			if (result != null && result.size() == list.size()) {
				return result;
			}
			_unused.add(i, newItem);
			_used.remove(_used.size() - 1);
		}
		return _used;
	}

}
