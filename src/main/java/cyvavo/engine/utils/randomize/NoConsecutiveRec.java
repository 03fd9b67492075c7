package cyvavo.engine.utils.randomize;

import java.util.HashMap;

/**
 * Class to hold an entry for the RandomizeNoConsecutives2 class
 */
public class NoConsecutiveRec {

	/**
	 * The string of the header how it appears in the header row
	 */
	public String headerStr;
	/**
	 * The header index
	 */
	public int headerIndex;
	/**
	 * The items in the header and the number of consecutives
	 */
	public HashMap<String, Integer> items;
	/**
	 * Compare items only by their beginning
	 */
	public boolean removeLabelIndex;

	/**
	 * Constructor for the NoConsecutiveRec the items for _items are taken from the specified column and are how often they can occur 
	 * before returning null.
	 * 
	 * @param _headerStr
	 * @param _items
	 */
	public NoConsecutiveRec(String _headerStr, HashMap<String, Integer> _items) {
		// headerIndex stays 0 here; the RandomizeNoConsecutives2 constructor taking a record list
		// sets it from headerStr.
		this.headerStr = _headerStr;
		// The map is kept by reference, so later changes by the caller affect the checks. Each
		// value is the run length allowed for its key, and 0 bans the key.
		items = _items;
		removeLabelIndex = false;
	}
	
	/**
	 * Constructor for the NoConsecutiveRec the items for _items are taken from the specified column and are how often they can occur 
	 * before returning null.
	 * Set _removeLabelIndex to true if stimuli shall be compared only by the beginning of the string. This allows to select stimuli with a common 
	 * header and index, like "S100a" from "S100" and to not allow it to e.g. occur 3 times.
	 * 
	 * @param _headerStr
	 * @param _items
	 * @param _removeLabelIndex
	 */
	public NoConsecutiveRec(String _headerStr, HashMap<String, Integer> _items, boolean _removeLabelIndex) {
		this.headerStr = _headerStr;
		items = _items;
		removeLabelIndex = _removeLabelIndex;
	}
}
