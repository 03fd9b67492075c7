/*
 * Describes one question of the user-data form: its answer type, variable name, prompt text,
 * type-specific defaults and limits, and the Swing widget the dialog later attaches. Records are
 * built through the constructors or filled from text in two formats, a list of "Key= value" lines
 * and one bracketed string of "Key=value" pairs separated by semicolons. The getRecordAs methods
 * write those formats back, emitting only the fields that belong to the record's type. The setters
 * leave a field unchanged when its key is absent and ignore unknown keys.
 */
package cyvavo.engine.userdata;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableModel;

public class UserInfoRec {
	public String variable;
	public UserInfoType type;
	public String question;
	public String min;
	public String max;
	public String defaultValue;
	/**
	 * Boxed flag that only CheckBox records set; both writers unbox it for that type, so it must
	 * not be null there.
	 */
	public Boolean defaultIsSelected;
	/**
	 * Kept as text and parsed by the dialog when it selects the default; the count includes the
	 * blank first entry the dialog adds.
	 */
	public String defaultIndex;
	public List<String> optionList;
	/**
	 * Assigned by UserDataDialog.getPanel when the form is built and null before that.
	 */
	public JComponent inputObject;

	public UserInfoRec() {

	}

	public UserInfoRec(UserInfoType type, String variable, String question, String defaultValue) {
		this.variable = variable;
		this.type = type;
		this.question = question;
		this.defaultValue = defaultValue;
	}

	public UserInfoRec(UserInfoType type, String variable, String question, String min, String max, String defaultValue) {
		this.variable = variable;
		this.type = type;
		this.question = question;
		this.min = min;
		this.max = max;
		this.defaultValue = defaultValue;
	}

	public UserInfoRec(UserInfoType type, String variable, String question, Boolean defaultValue) {
		this.variable = variable;
		this.type = type;
		this.question = question;
		this.defaultIsSelected = defaultValue;
	}

	/**
	 * Builds a drop-down record from the first column of a table, skipping null and blank cells;
	 * cells that are kept are stored untrimmed. The defaultValue argument becomes defaultIndex,
	 * not defaultValue.
	 */
	public UserInfoRec(UserInfoType type, String variable, String question, String defaultValue, TableModel tableModel) {
		String item;
		this.variable = variable;
		this.type = type;
		this.question = question;
		optionList = new ArrayList<>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (tableModel.getValueAt(i, 0) != null) {
				item = tableModel.getValueAt(i, 0).toString();
				if (item.trim().length() > 0) {
					optionList.add(item);
				}
			}
		}
		this.defaultIndex = defaultValue;
	}

	public List<String> getRecordAsList() {
		List<String> result = new ArrayList<>();
		// Each line is "Key= value", with a space after the equals sign that setRecordFromList
		// trims away.
		switch (type) {
			case String:
				result.add("Type= String");
				result.add("Variable= " + variable);
				result.add("Question= " + question);
				result.add("DefaultValue= " + defaultValue);
				break;
			case Integer:
				result.add("Type= Integer");
				result.add("Variable= " + variable);
				result.add("Question= " + question);
				result.add("Min= " + min);
				result.add("Max= " + max);
				result.add("DefaultValue= " + defaultValue);
				break;
			case Double:
				result.add("Type= Double");
				result.add("Variable= " + variable);
				result.add("Question= " + question);
				result.add("Min= " + min);
				result.add("Max= " + max);
				result.add("DefaultValue= " + defaultValue);
				break;
			case DropDown:
				result.add("Type= DropDown");
				result.add("Variable= " + variable);
				result.add("Question= " + question);
				result.add("Items= " + getItems());
				result.add("DefaultIndex= " + defaultIndex);
				break;
			case CheckBox:
				result.add("Type= CheckBox");
				result.add("Variable= " + variable);
				result.add("Question= " + question);
				result.add("DefaultIsSelected= " + (defaultIsSelected ? "1" : "0"));
				break;
		}
		return result;
	}

	public void setRecordFromList(List<String> list) throws Exception {
		String[] items;
		String[] elements;
		for (int i = 0; i < list.size(); i++) {
			// A line must split into exactly two parts, so a value containing '=' throws, and so
			// does "Min=", which splits into one part; "Min= " passes and yields an empty value.
			items = list.get(i).split("=");
			if (items.length != 2) {
				throw new Exception("Error for item: " + list.get(i));
			}
			items[0] = items[0].trim();
			items[1] = items[1].trim();
			switch (items[0]) {
				case "Type":
					// valueOf requires the exact constant name, such as "DropDown", and throws for
					// anything else.
					type = UserInfoType.valueOf(items[1]);
					break;
				case "Variable":
					variable = items[1];
					break;
				case "Question":
					question = items[1];
					break;
				case "Min":
					min = items[1];
					break;
				case "Max":
					max = items[1];
					break;
				case "DefaultValue":
					defaultValue = items[1];
					break;
				case "DefaultIsSelected":
					defaultIsSelected = items[1].equals("1");
					break;
				case "DefaultIndex":
					defaultIndex = items[1];
					break;
				case "Items":
					// Options are split on commas, the same separator getItems joins with, so an
					// option that itself contains a comma comes back as two options.
					elements = items[1].split(",");
					optionList = new ArrayList<String>();
					for (int j = 0; j < elements.length; j++) {
						optionList.add(elements[j]);
					}
					break;
			}
		}
	}

	/**
	 * Example: an Integer record n with prompt Count, min 1, max 10 and default 5 gives
	 * "[Type=Integer;Variable=n;Question=Count;Min=1;Max=10;DefaultValue=5]". Values containing
	 * ';', '=' or ']' would not read back the same through UserData's parser and
	 * setRecordFromString.
	 */
	public String getRecordAsString() {
		String result = "";
		switch (type) {
			case String:
				result += "Type=String;";
				result += "Variable=" + variable + ";";
				result += "Question=" + question + ";";
				result += "DefaultValue=" + defaultValue + ";";
				break;
			case Integer:
				result += "Type=Integer;";
				result += "Variable=" + variable + ";";
				result += "Question=" + question + ";";
				result += "Min=" + min + ";";
				result += "Max=" + max + ";";
				result += "DefaultValue=" + defaultValue;
				break;
			case Double:
				result += "Type=Double;";
				result += "Variable=" + variable + ";";
				result += "Question=" + question + ";";
				result += "Min=" + min + ";";
				result += "Max=" + max + ";";
				result += "DefaultValue=" + defaultValue;
				break;
			case DropDown:
				result += "Type=DropDown;";
				result += "Variable=" + variable + ";";
				result += "Question=" + question + ";";
				result += "Items=" + getItems() + ";";
				result += "DefaultIndex=" + defaultIndex;
				break;
			case CheckBox:
				result += "Type=CheckBox;";
				result += "Variable=" + variable + ";";
				result += "Question=" + question + ";";
				result += "DefaultIsSelected=" + (defaultIsSelected ? "1" : "0");
				break;
		}
		return "[" + result + "]";
	}

	public void setRecordFromString(String s) throws Exception {
		// Expects the text between the brackets, with one pair per ';' part. A part with no value
		// or with extra '=' signs keeps only its key and gets an empty value, so "Min=" sets min
		// to "" and "Question=a=b" sets question to "".
		String[] parts = s.split(";");
		String[] items;
		String[] elements;
		for (int i = 0; i < parts.length; i++) {
			items = parts[i].split("=");
			if (items.length != 2) {
				items = new String[]{items[0], ""};
			}
			items[0] = items[0].trim();
			items[1] = items[1].trim();
			switch (items[0]) {
				case "Type":
					type = UserInfoType.valueOf(items[1]);
					break;
				case "Variable":
					variable = items[1];
					break;
				case "Question":
					question = items[1];
					break;
				case "Min":
					min = items[1];
					break;
				case "Max":
					max = items[1];
					break;
				case "DefaultValue":
					defaultValue = items[1];
					break;
				case "DefaultIsSelected":
					defaultIsSelected = items[1].equals("1");
					break;
				case "DefaultIndex":
					defaultIndex = items[1];
					break;
				case "Items":
					elements = items[1].split(",");
					optionList = new ArrayList<String>();
					for (int j = 0; j < elements.length; j++) {
						optionList.add(elements[j]);
					}
					break;
			}
		}
	}

	/**
	 * Joins the options with commas and no spaces, so options a and b give "a,b"; optionList must
	 * already be set.
	 */
	public String getItems() {
		String result = "";
		for (int i = 0; i < optionList.size(); i++) {
			if (i != 0) {
				result += ",";
			}
			result += optionList.get(i);
		}
		return result;
	}

	public enum UserInfoType {
		String, Integer, Double, DropDown, CheckBox
	}

}
