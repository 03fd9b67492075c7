/*
 * Collects text in one static buffer shared by all callers until clear empties it; getString
 * returns everything appended so far.
 */
package cyvavo.engine.output;

public class Output {
	
	static StringBuilder sb = new StringBuilder();
	
	public static void write(String s) {
		sb.append(s);
	}
	
	public static void writeLine(String s) {
		sb.append(s + "\n");
	}
	
	public static String getString() {
		return sb.toString();
	}

	public static void clear() {
		sb.setLength(0);
	}
	
}
