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
public class RandomizeNoConsecutives2 {
	int group;
	Table list;
	boolean removeLabelIndex = false;
	List<List<String>> unused = new ArrayList<>();
	List<List<String>> used = new ArrayList<>();
	int header;
	List<NoConsecutiveRec> items;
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
	public RandomizeNoConsecutives2(Table list, String header, int count) throws Exception {
		// A single record covers the header column, and every distinct value may repeat count
		// times in a row.
		List<String> curItems = list.getColumnUnique(header);
		var newItems = new HashMap<String, Integer>();
		for (var item : curItems) {
			newItems.put(item, count);
		}
		this.list = list;
		var ncr = new NoConsecutiveRec(header, newItems);
		ncr.headerIndex = list.getColIndexFromHeader(header);
		this.items = new ArrayList<NoConsecutiveRec>();
		this.items.add(ncr);
		this.removeLabelIndex = false;
		this.unused = new ArrayList<>(list.clone().table);
		Collections.shuffle(this.unused, new Random());
	}

	/**
	 * Constructor to specify a list to randomized with no consecutives
	 * 
	 * @param list The list to be randomized
	 * @param items List of NoConsecutiveRec items to be checked
	 * @throws Exception 
	 */
	public RandomizeNoConsecutives2(Table list, ArrayList<NoConsecutiveRec> items) throws Exception {
		this(list, items, false);
	}

	/**
	 * Constructor to specify a list to randomized with no consecutives
	 * 
	 * @param list             The list to be randomized
	 * @param items            List of NoConsecutiveRec items to be checked
	 * @param removeLabelIndex true: Compares only the starting string for package/stimuli sets
	 * @throws Exception 
	 */
	public RandomizeNoConsecutives2(Table list, ArrayList<NoConsecutiveRec> items, boolean removeLabelIndex) throws Exception {
		this.list = list;
		// headerIndex is written into the caller's record objects, so they are changed in place.
		for (var rec : items) {
			rec.headerIndex = list.getColIndexFromHeader(rec.headerStr);
		}
		this.items = items;
		// This one flag applies to every record.
		this.removeLabelIndex = removeLabelIndex;
		unused = new ArrayList<>(list.clone().table);
		// The shuffled start makes the first valid sequence found random, and list's own row order
		// is left untouched.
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
		// Past the deadline every call returns null, so the search unwinds. A first search then
		// returns the used list restored to empty.
		if (this.endTime > 0) {
			if (Timing.getTimeStamp() > this.endTime) {
				return null;
			}
		}

		// A row is accepted only if every record passes for its own column.
		for (var rec : this.items) {

			var header = rec.headerIndex;
			for (var entry : rec.items.entrySet()) {

				var headerType = entry.getKey();
				// Check the number of items that shall not be more than group before in that
				// list
				var group = entry.getValue();
				if (_used.size() > group) {
					var incorrect = true;
					// Runs once, at the row group+1 from the end. Earlier rows were checked when
					// they were added. With group=2, A A A is rejected and A A B passes. group=0
					// bans the value.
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
							// Compares only the first headerType.length() characters, so "S100"
							// matches "S100a". A shorter row ends the run.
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
		}

		// Backtracking: a failed row is put back at index i, keeping the loop and the shuffled
		// order consistent.
		for (int i = 0; i < _unused.size(); i++) {
			List<String> newItem = _unused.get(i);
			_unused.remove(i);
			_used.add(newItem);
			List<List<String>> result = this.combination(_unused, _used);
			// Only a full-length list ends the search. Shorter lists and null mean a dead end.
			if (result != null && result.size() == list.size()) {
				return result;
			}
			_unused.add(i, newItem);
			_used.remove(_used.size() - 1);
		}
		return _used;
	}

}
