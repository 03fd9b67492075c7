/*
 * An on-screen keyboard control builds its buttons from a JSON layout read under "stimuli/" and
 * lays them out row by row. It turns mouse clicks into text appended to a bound text input. load
 * must run before frame, because frame walks buttonList and the capslock and shift setters use the
 * modifier buttons that load records; frame also uses the controls given to bindText and
 * bindSubmit directly. The capslock and shift flags choose between a button's value1 and value2.
 * An optional Conjunction table, switched on by a key button, rewrites the end of the text.
 */
package cyvavo.engine.controls;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.FontPreload;

import java.awt.Color;
import java.awt.Font;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

public class VirtualKeyboardControl extends BaseControl {
	int rowCount;
	int colCount;
	/**
	 * Sizes and gaps are stored after cX/cY conversion, and the setters below convert the same
	 * way, so getters return converted values.
	 */
	double buttonWidth = cX(0.1);
	double buttonHeight = cY(0.1);
	double buttonDistanceX = cX(0.1);
	double buttonDistanceY = cY(0.1);
	Color buttonForeColor = Color.BLACK;
	Color buttonBackColor = Color.LIGHT_GRAY;
	Font buttonFont;
	Color normalBorderColor = Color.BLACK;
	ButtonControl buttonCapslock;
	boolean capslock = false;
	Color capslockBorderColor = Color.RED;
	boolean useFeedback = true;
	ButtonControl buttonLeftShift;
	boolean leftShift = false;
	Color leftShiftBorderColor = Color.RED;
	ButtonControl buttonRightShift;
	boolean rightShift = false;
	Color rightShiftBorderColor = Color.RED;
	TextInputControl textInputControl;
	ButtonControl buttonSubmitControl;
	ArrayList<ButtonControl> buttonList = new ArrayList<ButtonControl>();
	int padding = 0;
	Conjunction conjunction;
	/**
	 * Holds the button last given a feedback border; frame resets that border at the start of the
	 * next call, so the highlight lasts one frame.
	 */
	ButtonControl buttonPressed;

	public VirtualKeyboardControl(String name) {
		super(ControlType.VIRTUALKEYBRD, name);
		setValidClick(true);
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColCount() {
		return colCount;
	}

	public void setButtonWidth(double width) {
		buttonWidth = cX(width);
	}

	public double getButtonWidth() {
		return buttonWidth;
	}

	public void setButtonHeight(double height) {
		buttonHeight = cY(height);
	}

	public double getButtonHeight() {
		return buttonHeight;
	}

	public void setButtonDistanceX(double dist) {
		buttonDistanceX = cX(dist);
	}

	public double getButtonDistanceX() {
		return buttonDistanceX;
	}

	public void setButtonDistanceY(double dist) {
		buttonDistanceY = cY(dist);
	}

	public double getButtonDistanceY() {
		return buttonDistanceY;
	}

	public void setButtonForeColor(Color color) {
		buttonForeColor = color;
	}

	public Color getButtonForeColor() {
		return buttonForeColor;
	}

	public void setButtonBackColor(Color color) {
		buttonBackColor = color;
	}

	public Color getButtonBackColor() {
		return buttonBackColor;
	}

	public Font getButtonFont() {
		return buttonFont;
	}

	/**
	 * A font that is not preloaded is refused, and the font set before stays.
	 */
	public void setButtonFont(String name, int style, int size) throws Exception {
		Font font = new Font(name, style, size);
		if (!FontPreload.containsFont(font.getName()))
			throw new Exception("Can`t find font: " + font.getName());
		buttonFont = font;
	}

	public void setCapslock(boolean capslock) {
		this.capslock = capslock;
	}

	public boolean getCapslock() {
		return capslock;
	}

	public void setCapslockBorderColor(Color color) {
		capslockBorderColor = color;
	}

	/**
	 * Needs a prior load that found a {CAPSLOCK} button, because the border of buttonCapslock
	 * shows the state: width 3 when on, 0 when off.
	 */
	public void toggleCapslock() {
		capslock = !capslock;
		if (capslock)
			buttonCapslock.setBorderWidth(3);
		else
			buttonCapslock.setBorderWidth(0);
	}

	public void setUseFeedback(boolean feedback) {
		useFeedback = feedback;
	}

	public boolean getUseFeedback() {
		return useFeedback;
	}

	public void setLeftShift(boolean shift) {
		leftShift = shift;
		if (leftShift)
			buttonLeftShift.setBorderWidth(3);
		else
			buttonLeftShift.setBorderWidth(0);
	}

	public boolean getLeftShift() {
		return leftShift;
	}

	public void setLeftShiftBorderColor(Color color) {
		leftShiftBorderColor = color;
	}

	public void toggleLeftShift() {
		// The assignment inside the argument flips the field first; setLeftShift then stores the
		// same value and updates the border.
		setLeftShift(leftShift = !leftShift);
	}

	public void setRightShift(boolean shift) {
		rightShift = shift;
		if (rightShift)
			buttonRightShift.setBorderWidth(3);
		else
			buttonRightShift.setBorderWidth(0);
	}

	public boolean getRightShift() {
		return rightShift;
	}

	public void setRightShiftBorderColor(Color color) {
		rightShiftBorderColor = color;
	}

	public void toggleRightShift() {
		setRightShift(rightShift = !rightShift);
	}

	public void bindText(TextInputControl textInputControl) {
		this.textInputControl = textInputControl;
	}

	public void bindSubmit(ButtonControl buttonSubmitControl) {
		this.buttonSubmitControl = buttonSubmitControl;
	}

	public String getText() {
		return textInputControl.getText();
	}

	public ArrayList<ButtonControl> getButtonList() {
		return buttonList;
	}

	public void setPadding(int value) {
		padding = value;
	}

	/**
	 * Resets the counts, the button list and the conjunction first, so a second load replaces the
	 * layout rather than adding to it. Any failure, including a missing JSON field, is rethrown
	 * with the control name as a prefix.
	 */
	public void load(String path) throws Exception {
		try {
			rowCount = 0;
			colCount = 0;
			buttonList.clear();
			conjunction = null;
			byte[] jsonData = Files.readAllBytes(Paths.get("stimuli/" + path));
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode rootNode = objectMapper.readTree(jsonData);

			JsonNode rows = rootNode.path("rows");

			// The control's current x,y is the top-left where laying out starts; alignment is
			// applied after all buttons are placed.
			double curX = getX();
			double curY = getY();

			if (rows.size() > rowCount)
				rowCount = rows.size();

			for (JsonNode row : rows) {
				if (row.get("buttons").size() > colCount)
					colCount = row.get("buttons").size();

				curX = getX();
				// offsetX indents a row by button pitches; with width 10, gap 2 and offsetX 0.5
				// the row starts 6 further right. Zero or negative values are ignored.
				if (row.get("offsetX").asDouble() > 0)
					curX += (buttonWidth + buttonDistanceX) * row.get("offsetX").asDouble();

				// Colors are reset per row, so a color given on one button carries to the later
				// buttons of that row until another button overrides it.
				Color foreColor = buttonForeColor;
				Color backColor = buttonBackColor;
				// buttonH is per row and is scaled only while it still equals buttonHeight, so the
				// first sizeH in a row also sets the row step at the end of the row.
				double buttonH = buttonHeight;
				for (JsonNode buttonNode : row.get("buttons")) {

					double buttonW = buttonWidth;

					String text1 = buttonNode.get("text1").asText();
					String text2 = "";
					if (buttonNode.has("text2"))
						text2 = buttonNode.get("text2").asText();

					// A button with empty text1 creates no control but still advances curX by one
					// width plus gap, leaving a blank slot.
					if (text1.length() > 0) {
						if (buttonNode.has("foreColor"))
							foreColor = Color.decode(buttonNode.get("foreColor").asText());
						if (buttonNode.has("backColor"))
							backColor = Color.decode(buttonNode.get("backColor").asText());

						String code1 = buttonNode.get("code1").asText();
						String code2 = "";
						ButtonControl button = new ButtonControl(text1);
						button.setParentName(getName());
						button.setValue1(code1);

						if (text2.length() > 0)
							button.setCurText(text2 + "\n" + text1);
						else
							button.setCurText(text1);
						if (buttonNode.has("code2")) {
							code2 = buttonNode.get("code2").asText();
							button.setValue2(code2);
						}

						button.setX(curX);
						button.setY(curY);
						button.setXAlign(XAlign.LEFT);
						button.setYAlign(YAlign.TOP);

						// Modifier buttons are remembered so the setters can change their border
						// width; their border color is taken here, so changing those colors after
						// load leaves existing buttons as they are.
						if (code1.equals("{CAPSLOCK}")) {
							buttonCapslock = button;
							button.setBorderColor(capslockBorderColor);
						} else if (code1.equals("{LEFTSHIFT}")) {
							buttonLeftShift = button;
							button.setBorderColor(leftShiftBorderColor);
						} else if (code1.equals("{RIGHTSHIFT}")) {
							buttonRightShift = button;
							button.setBorderColor(rightShiftBorderColor);
						} else
							button.setBorderColor(normalBorderColor);

						if (buttonNode.has("sizeW")) {
							// sizeW is given in button units; whole units also span the gaps between them
							double size = buttonNode.get("sizeW").asDouble();
							// Whole units span the gaps between them; with width 10 and gap 2,
							// sizeW 2 gives 2*12-2 = 22 and sizeW 1.5 gives 12+5-1 = 16.
							double numOfButtons = Math.floor(size - Double.MIN_VALUE);
							double mult = size - numOfButtons;
							buttonW = numOfButtons * (buttonWidth + buttonDistanceX) + buttonWidth * mult;
							if (mult > 0)
								buttonW -= 0.5 * buttonDistanceX;
							else
								buttonW -= buttonDistanceX;
						}
						if (buttonNode.has("sizeH"))
							if (buttonH == buttonHeight)
								buttonH *= buttonNode.get("sizeH").asDouble();
						button.setWidth(buttonW);
						button.setHeight(buttonH);
						button.setFont(buttonFont);
						button.setForeColor(foreColor);
						button.setBackColor(backColor);
						buttonList.add(button);
					}
					curX += (buttonW) + buttonDistanceX;
				}
				curY += buttonH + buttonDistanceY;
			}

			// The control's bounds become the box around all buttons. Alignment then moves x,y,
			// and every button is shifted by the same amount so the keyboard moves as a block;
			// e.g. CENTER with w 200 puts x 100 left of rect.x and moves each button 100 left.
			rect = ButtonControl.getRectFromList(buttonList);
			setX(rect.x);
			setY(rect.y);
			setWidth(rect.width);
			setHeight(rect.height);
			switch (xAlign) {
			case CENTER:
				x -= w / 2;
				break;
			case RIGHT:
				x -= w;
				break;
			default:
				break;
			}
			switch (yAlign) {
			case CENTER:
				y -= h / 2;
				break;
			case BOTTOM:
				y -= h;
				break;
			default:
				break;
			}

			double adjX = rect.x - x;
			double adjY = rect.y - y;
			for (ButtonControl bc : buttonList) {
				bc.setX(bc.getX() - adjX);
				bc.setY(bc.getY() - adjY);
			}
			rect.x -= adjX;
			rect.y -= adjY;

			// Column headers must be set before rows are added, since addRow keys cells by column
			// position and rows by their order.
			if (rootNode.has("conjuncts")) {
				conjunction = new Conjunction();
				JsonNode conjuncts = rootNode.path("conjuncts");
				conjunction.setColumnHeaders(conjuncts.get("matrix").get("columnHeaders").asText());
				conjunction.setRowHeaders(conjuncts.get("matrix").get("rowHeaders").asText());

				JsonNode data = rootNode.path("conjuncts").get("matrix").get("data");
				for (JsonNode row : data) {
					String[] cells = row.asText().split(",");
					conjunction.addRow(cells);
				}
				conjunction.setKey(conjuncts.get("key").asText());
			}
		} catch (Exception ex) {
			throw new Exception("VirtualKeyboard: " + getName() + "\n" + ex.getMessage());
		}
	}

	/**
	 * Modifier keys skip this, since their own border already shows their state.
	 */
	void checkFeedback(ButtonControl bc) {
		if (useFeedback) {
			bc.setBorderWidth(3);
			buttonPressed = bc;
		}
	}

	/**
	 * Only the first mouse click is handled per call, and the mouse buffer is cleared after the
	 * keys are checked, whether or not a key was hit.
	 */
	public void frame(Events events) throws Exception {
		if (buttonPressed != null)
			buttonPressed.setBorderWidth(0);

		Events.MouseRec mouseRec = events.getFirstMouseClicked();
		if (mouseRec != null) {
			// Submit is tested first; a hit ends the page with rt = offset - onset and returns
			// before any key is tested or the buffer is cleared.
			if (buttonSubmitControl.hitTest(mouseRec)) {
				getPageParent().endType = Page.EndType.MOUSECLICKED;
				getPageParent().offset = mouseRec.timeStamp;
				getPageParent().rt = getPageParent().offset - getPageParent().onset;
				getPageParent().selected = buttonSubmitControl.getName();
				getPageParent().finishUp();
				return;
			}
			// Each button containing the click is processed, so overlapping buttons would all act
			// on one click.
			for (ButtonControl bc : buttonList)
				if (bc.hitTest(mouseRec)) {
					String value1 = bc.getValue1();
					// special keys are written in braces, e.g. {ENTER}
					if (value1.substring(0, 1).equals("{")) {
						switch (value1) {
						case "{BACKSPACE}":
							// The token itself is passed to appendText; no text is removed here.
							textInputControl.appendText(value1);
							checkFeedback(bc);
							break;
						case "{TAB}":
							// Tab is entered as an em space (U+2003).
							textInputControl.appendText(String.valueOf('\u2003'));
							checkFeedback(bc);
							break;
						case "{ENTER}":
							textInputControl.appendText("\n");
							checkFeedback(bc);
							break;
						case "{SPACE}":
							textInputControl.appendText(" ");
							checkFeedback(bc);
							break;
						case "{CAPSLOCK}":
							toggleCapslock();
							break;
						case "{LEFTSHIFT}":
							toggleLeftShift();
							break;
						case "{RIGHTSHIFT}":
							toggleRightShift();
							break;
						// Unknown brace codes are appended as written, without feedback.
						default:
							textInputControl.appendText(bc.getValue1());
						}
					} else {
						// Any active modifier selects value2. The shifts apply to one character
						// and are then cleared, while capslock stays until toggled.
						if (capslock || leftShift || rightShift) {
							textInputControl.appendText(bc.getValue2());
							// getConjunct rewrites the end of the text and clears conjunctionBusy,
							// so one lookup happens per arming.
							if (conjunction != null && conjunction.conjunctionBusy)
								textInputControl.setCurText(conjunction.getConjunct(textInputControl.inputText));
							if (leftShift)
								setLeftShift(false);
							if (rightShift)
								setRightShift(false);
						} else {
							textInputControl.appendText(bc.getValue1());

							if (conjunction != null && conjunction.conjunctionBusy) {
								conjunction.getConjunct(textInputControl.inputText);
								textInputControl.setCurText(conjunction.getConjunct(textInputControl.inputText));
							}
						}

						// This runs after the lookup. With key "+", typing a, + and b appends "+"
						// without a lookup, arms the table, then "b" makes "a+b" and the lookup
						// replaces it.
						if (conjunction != null && conjunction.getKey().equals(bc.getValue1()))
							conjunction.toggle();

						checkFeedback(bc);
					}
				}
			events.clearMouseBuffer();
		}
	}

	/**
	 * Only the buttons are refreshed; the keyboard itself draws nothing here.
	 */
	@Override
	public void getGraphicUpdatedControl() throws Exception {
		for (ButtonControl buttonControl : buttonList) {
			buttonControl.getGraphicUpdatedControl();
		}
	}

	/**
	 * A table from a first character (row header) and a second character (column header) to
	 * replacement text.
	 */
	class Conjunction {
		HashMap<String, HashMap<String, String>> data = new HashMap<String, HashMap<String, String>>();
		HashMap<Integer, String> columnHeaders = new HashMap<Integer, String>();
		HashMap<Integer, String> rowHeaders = new HashMap<Integer, String>();
		String key;
		boolean conjunctionBusy = false;

		public Conjunction() {
		}

		/**
		 * Counts addRow calls, so the nth data row is filed under the nth row header.
		 */
		int rowIndex = -1;

		public void setKey(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public void setColumnHeaders(String column_headers) {
			String[] colHeadersAr = column_headers.split(",");
			for (int i = 0; i < colHeadersAr.length; i++)
				columnHeaders.put(i, colHeadersAr[i]);
		}

		public void setRowHeaders(String row_headers) {
			String[] rowHeadersAr = row_headers.split(",");
			for (int i = 0; i < rowHeadersAr.length; i++)
				rowHeaders.put(i, rowHeadersAr[i]);
		}

		public void addRow(String[] row) {
			HashMap<String, String> rowMap = new HashMap<String, String>();
			rowIndex++;
			for (int col = 0; col < row.length; col++)
				rowMap.put(columnHeaders.get(col), row[col]);
			data.put(rowHeaders.get(rowIndex), rowMap);
		}

		/**
		 * Falls back to plain concatenation when there is no entry for the pair.
		 */
		public String getConjunct(String first, String second) {
			if (data.containsKey(first) && data.get(first).containsKey(second))
				return data.get(first).get(second);
			else
				return first + second;
		}

		/**
		 * Reads the third-to-last and last characters, skipping the key between them; "xa+b"
		 * becomes "x" plus data[a][b]. Text shorter than three characters, or a pair with no
		 * entry, is returned unchanged.
		 */
		public String getConjunct(String s) {
			conjunctionBusy = false;
			if (s.length() > 2) {
				String first = s.substring(s.length() - 3, s.length() - 2);
				String second = s.substring(s.length() - 1);
				if (data.containsKey(first) && data.get(first).containsKey(second))
					return s.substring(0, s.length() - 3) + data.get(first).get(second);
			}
			return s;
		}

		public void setConjunctionBusy(boolean value) {
			conjunctionBusy = value;
		}

		public void toggle() {
			conjunctionBusy = !conjunctionBusy;
		}
	}
}
