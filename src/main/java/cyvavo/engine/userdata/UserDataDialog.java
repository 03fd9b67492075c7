/*
 * Builds a modal Swing form from UserData's question records, one label and one input widget per
 * record, and validates the answers when Submit or Enter is used. getPanel creates the widgets,
 * stores each on its record's inputObject and seeds the static answer map with empty strings;
 * checkInput later walks that map, reads each widget according to its record type and writes the
 * accepted text back. showDialog blocks while the dialog is visible and then returns whatever
 * result the button actions left, Cancel by default. Escape and Cancel close without checking the
 * input.
 */
package cyvavo.engine.userdata;

import cyvavo.engine.utils.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.lwjgl.system.Platform;

public class UserDataDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  public static enum DialogResult {
    Ok,
    Cancel
  }

  UserData userData;
  /**
   * Stays Cancel unless Submit passes validation, so closing the dialog with the window's own
   * close button also reports Cancel.
   */
  DialogResult result = DialogResult.Cancel;

  UserDataDialog(UserData userData) {
    this(userData, null);
  }

  UserDataDialog(UserData userData, JFrame parent) {
    JPanel buttons;
    JButton bOk, bClose;
    Action bOkAction, bCloseAction;
    this.userData = userData;

    // Offsets the dialog from the parent's top-left corner, or from the screen origin when there
    // is no parent.
    if (parent == null)
      setLocation(100, 50);
    else
      setLocation(parent.getLocation().x + 100, parent.getLocation().y + 50);

    this.setModal(true);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle("User data");
    this.setAlwaysOnTop(true);
    URL url;

    try {
      // Any failure while loading the icon is shown in a message box and construction goes on
      // without an icon.
      url = ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");

      ImageIcon icon = new ImageIcon(url);
      setIconImage(icon.getImage());

    } catch (Exception ex) {
      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // Building the panel here creates every input widget that checkInput later casts and reads, so
    // it must happen before the buttons can be used.
    add(getPanel(), BorderLayout.NORTH);

    buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));

    bOk = new JButton("Submit");
    buttons.add(bOk);
    bOkAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // Invalid input leaves the dialog open after the error box so the user can correct it.
        if (!checkInput())
          return;
        // Hiding the modal dialog ends the blocking setVisible call in showDialog; on Linux the
        // dialog is only hidden, elsewhere it is also disposed.
        UserDataDialog.this.setVisible(false);
        result = DialogResult.Ok;
        if (Platform.get() != Platform.LINUX) {
          UserDataDialog.this.dispose();
        }
      }
    };

    // Binding through the focused-window input map makes Enter act as Submit wherever the focus is
    // inside the dialog.
    bOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
        "enterPressed");
    bOk.getActionMap().put("enterPressed", bOkAction);
    bOk.addActionListener(bOkAction);

    bClose = new JButton("Cancel");
    buttons.add(bClose);
    bCloseAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        UserDataDialog.this.setVisible(false);
        result = DialogResult.Cancel;
        if (Platform.get() != Platform.LINUX) {
          UserDataDialog.this.dispose();
        }
      }
    };

    // Escape is bound the same way, so it cancels from anywhere in the dialog.
    bClose.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
        "escapePressed");
    bClose.getActionMap().put("escapePressed", bCloseAction);
    bClose.addActionListener(bCloseAction);

    add(buttons, BorderLayout.SOUTH);

    // Sizes the dialog to fit the form and the button row before it is shown.
    pack();

  }

  /**
   * Blocks until the modal dialog is hidden, then returns the result the button action left.
   */
  public DialogResult showDialog() {
    setVisible(true);
    return result;
  }

  /**
   * Collects every problem into one message instead of stopping at the first; when any exist it
   * shows them and returns false, while answers already accepted stay in the map. Keys come from
   * the static answer map, so entries that have no matching record in this form are skipped.
   */
  public boolean checkInput() {
    Set<String> keys = UserData.userData.keySet();
    UserInfoRec uir;
    JTextField textField;
    JComboBox<?> comboBox;
    JCheckBox checkBox;
    double valueD;
    int valueI;
    String item, txt;
    String error = "";
    // Writing into the map while iterating its key set works because each put replaces the value
    // of an existing key, which does not change the map's structure.
    for (String variable : keys) {
      uir = userData.userInfo.get(variable);
      if (uir == null)
        continue;
      switch (uir.type) {
        case String:
          textField = (JTextField) uir.inputObject;
          txt = textField.getText();
          if (txt.length() == 0) {
            error += "Empty textfield: " + uir.variable + "\n";
            // continue moves on to the next variable without storing anything, whereas break in
            // the cases below only leaves the switch.
            continue;
          }
          UserData.userData.put(uir.variable, txt);
          break;
        case Integer:
          textField = (JTextField) uir.inputObject;
          txt = textField.getText();
          if (txt.length() == 0) {
            error += "Empty textfield: " + uir.variable + "\n";
            continue;
          }
          // Any parse result equal to Integer.MIN_VALUE is reported as a parse error.
          valueI = Tools.tryParse(txt, Integer.MIN_VALUE);
          if (valueI == Integer.MIN_VALUE) {
            error += "Error when parsing: " + uir.variable + " ," + txt + "\n";
            continue;
          }

          // Integer records need numeric min and max text, which is parsed again on every check;
          // the entered text, not the parsed number, is stored. Example: with min 1 and max 10,
          // "12" is rejected as above the maximum and "5" is stored as "5".
          if (valueI > Integer.parseInt(uir.max)) {
            error += "Value exceeds maximum value: " + uir.variable + " ," + txt + "\n";
            continue;
          }
          if (valueI < Integer.parseInt(uir.min)) {
            error += "Value exceeds minimum value: " + uir.variable + " ," + txt + "\n";
            continue;
          }

          UserData.userData.put(uir.variable, txt);
          break;
        case Double:
          textField = (JTextField) uir.inputObject;
          txt = textField.getText();
          if (txt.length() == 0) {
            error += "Empty textfield: " + uir.variable + "\n";
            continue;
          }

          // Double.MIN_VALUE is the smallest positive double, not the most negative, and a result
          // equal to it counts as a parse error.
          valueD = Tools.tryParse(txt, Double.MIN_VALUE);
          if (valueD == Double.MIN_VALUE) {
            error += "Error when parsing: " + uir.variable + " ," + txt + "\n";
            continue;
          }

          if (valueD > Double.parseDouble(uir.max)) {
            error += "Value exceeds maximum value: " + uir.variable + " ," + txt + "\n";
            continue;
          }
          if (valueD < Double.parseDouble(uir.min)) {
            error += "Value exceeds minimum value: " + uir.variable + " ," + txt + "\n";
            continue;
          }

          UserData.userData.put(uir.variable, txt);
          break;
        case DropDown:
          comboBox = (JComboBox<?>) uir.inputObject;
          // The blank entry that getPanel inserts at index 0 is what a missing selection looks
          // like here.
          item = (String) comboBox.getSelectedItem();
          if (item.length() > 0)
            UserData.userData.put(uir.variable, item);
          else
            error += "No selection made for dropDown: " + uir.variable + "\n";
          break;
        case CheckBox:
          checkBox = (JCheckBox) uir.inputObject;
          boolean checked = checkBox.isSelected();
          // A check box cannot be invalid; its state is stored as "1" or "0".
          UserData.userData.put(uir.variable, checked ? "1" : "0");
          break;
      }
    }
    if (error.length() != 0) {
      JOptionPane.showMessageDialog(null, "Input error(s):\n" + error, "Error",
          JOptionPane.PLAIN_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Lays out a two-column grid with one row per record, the question label on the left and the
   * input on the right, in the map's insertion order. Each widget is kept on its record for
   * checkInput, and each variable is put into the static answer map with an empty value so
   * checkInput will visit it. The unchecked cast is needed to insert the blank String item into
   * the combo box built from the option array.
   */
  @SuppressWarnings("unchecked")
  JPanel getPanel() {
    Map.Entry<String, UserInfoRec> udr;
    Color defaultBackColor = UIManager.getColor("JOptionPane.background");
    JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new GridLayout(userData.userInfo.size(), 2, 5, 5));
    centerPanel.setOpaque(true);
    centerPanel.setBackground(defaultBackColor);

    Iterator<Map.Entry<String, UserInfoRec>> iterator = userData.userInfo.entrySet().iterator();
    while (iterator.hasNext()) {
      udr = iterator.next();

      switch (udr.getValue().type) {
        case String:
          centerPanel.add(new JLabel(udr.getValue().question));
          udr.getValue().inputObject = new JTextField(udr.getValue().defaultValue, 20);
          centerPanel.add(udr.getValue().inputObject);
          UserData.userData.put(udr.getValue().variable, "");
          break;
        case Integer:
        case Double:
          centerPanel.add(new JLabel(udr.getValue().question));
          udr.getValue().inputObject = new JTextField(udr.getValue().defaultValue, 20);
          centerPanel.add(udr.getValue().inputObject);
          UserData.userData.put(udr.getValue().variable, "");
          break;
        case DropDown:
          centerPanel.add(new JLabel(udr.getValue().question));
          // A blank first item is inserted before the default is selected, so defaultIndex counts
          // that blank: 0 means no selection and 1 the first option. Example: options a,b with
          // defaultIndex "2" preselect b.
          udr.getValue().inputObject = new JComboBox<>(udr.getValue().optionList.toArray(new String[0]));
          ((JComboBox<String>) udr.getValue().inputObject).insertItemAt("", 0);
          ((JComboBox<?>) udr.getValue().inputObject).setSelectedIndex(Integer.valueOf(udr.getValue().defaultIndex));
          centerPanel.add(udr.getValue().inputObject);
          UserData.userData.put(udr.getValue().variable, "");
          break;
        case CheckBox:
          centerPanel.add(new JLabel(udr.getValue().question));
          // The start state comes from defaultIsSelected, which is unboxed here and so must be set
          // for CheckBox records.
          udr.getValue().inputObject = new JCheckBox("", udr.getValue().defaultIsSelected);
          centerPanel.add(udr.getValue().inputObject);

          UserData.userData.put(udr.getValue().variable, "");
          break;
      }

    }

    centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

    return centerPanel;
  }

}
