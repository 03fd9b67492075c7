/*
 * Holds the question definitions for a user-input form and, in one static map shared by every
 * instance, the answers keyed by variable name. Definitions arrive either as a ready map or parsed
 * from a string of bracketed records, and showDialog builds the form from them. The static setItem
 * overloads store each value both here and in Results, while getItem reads only this map and
 * throws on an unknown key.
 */
package cyvavo.engine.userdata;

import cyvavo.engine.Results;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

public class UserData {
    public LinkedHashMap<String, UserInfoRec> userInfo;
    public static LinkedHashMap<String, String> userData = new LinkedHashMap<>();
    JFrame parent;

    public UserData(LinkedHashMap<String, UserInfoRec> userInfo) {
        this.userInfo = userInfo;
    }

    public UserData(LinkedHashMap<String, UserInfoRec> userInfo, JFrame parent) {
        this(userInfo);
        this.parent = parent;
    }

    public UserDataDialog.DialogResult showDialog() {
        UserDataDialog userDataDialog = new UserDataDialog(this, parent);
        return userDataDialog.showDialog();
    }

    public UserData(String infoRecStr) throws Exception {
        userInfo = new LinkedHashMap<String, UserInfoRec>();
        UserInfoRec uir;
        Pattern pattern;
        // Each match is one bracketed record with no inner closing bracket; the brackets are
        // stripped below, and a repeated variable overwrites the earlier record.
        pattern = Pattern.compile("(\\[[^\\]]+\\])");
        Matcher m = pattern.matcher(infoRecStr);
        while (m.find()) {
            uir = new UserInfoRec();
            uir.setRecordFromString(m.group(1).substring(1, m.group(1).length() - 1));
            userInfo.put(uir.variable, uir);
        }
    }

    public static void clear() {
        userData.clear();
    }

    public static void setItem(String key, String value) {
        userData.put(key, value);
        Results.setUserData(key, value);
    }

    public static void setItem(String key, int value) {
        String valueStr = String.valueOf(value);
        userData.put(key, valueStr);
        Results.setUserData(key, valueStr);
    }

    public static void setItem(String key, double value) {
        String valueStr = String.valueOf(value);
        userData.put(key, valueStr);
        Results.setUserData(key, valueStr);
    }

    public static String getItem(String key) throws Exception {
        if (!userData.containsKey(key))
            throw new Exception("Key doesn`t exists: " + key);
        return userData.get(key);
    }

}
