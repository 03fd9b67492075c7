/*
 * Collects experiment results in memory as rows of column-name-to-text maps and writes them out as
 * a delimited table. Items for the current row build up in the shared static trialResults through
 * the store and add methods. addTrial, addPage and addHTML then copy those items into results,
 * extend the header set, append the row to the temp file and clear them. With ONTHEFLY saving,
 * createResultPath must run before rows are added for them to reach the .tmp file, which
 * convertTmpToEdr can later turn back into a table. save builds the table from headers, rows and
 * user info, with the delimiter chosen by the static extension setting.
 */
package cyvavo.engine;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.ButtonControl;
import cyvavo.engine.controls.DropDownControl;
import cyvavo.engine.controls.GraphicsControl;
import cyvavo.engine.controls.MultiSelectionControl;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.PictureControl;
import cyvavo.engine.controls.RatingControl;
import cyvavo.engine.controls.RecordControl;
import cyvavo.engine.controls.SelectionControl;
import cyvavo.engine.controls.SliderControl;
import cyvavo.engine.controls.SoundControl;
import cyvavo.engine.controls.TextAOIControl;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.controls.TextInputControl;
import cyvavo.engine.controls.VUControl;
import cyvavo.engine.controls.VasControl;
import cyvavo.engine.controls.VideoControl;
import cyvavo.engine.utils.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static fields are shared by every instance, so two Results objects see the same user info,
 * pending row, file name, result path and extension settings.
 */
public class Results {

    /**
     * Chooses both the file extension returned by getExt and, in save, tab versus comma
     * delimiters.
     */
    public static Extension extension = Extension.EDR_TAB;
    public static WebExtension webExtension = WebExtension.EDR_CSV;
    SavingOptions savingOptions = SavingOptions.ONTHEFLY;
    ExperimentBuild experimentBuild;

    // user values
    static LinkedHashMap<String, String> userInfo = new LinkedHashMap<>();
    // trial results
    List<TreeMap<String, String>> results = new ArrayList<>();
    
    //Trial item values
    static TreeMap<String, String> trialResults = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    // list of table headers 
    SortedSet<String> headers = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    // name of the file to store values
    public static String fileName;
    /**
     * Set by createResultPath to a timestamp plus getExt; save falls back to it whenever it is
     * given an empty path.
     */
    public static String resultPath;
    /**
     * Stays null until openTempFile runs, and writeTmpLine writes nothing while it is null.
     */
    OutputStreamWriter writerTmp;

    public static String getFileName() {
        return fileName;
    }

    public static String getResultPath() {
        return resultPath;
    }

    /**
     * Requires resultPath to be set and to contain a dot: for a value ending in .edr the result is
     * everything before that last dot.
     */
    public static String getResultPathWithoutExt() {
        int pointPos = resultPath.lastIndexOf(".");
        return resultPath.substring(0, pointPos);
    }

    public Results(ExperimentBuild experimentBuild, String fileName) throws Exception {
        this.experimentBuild = experimentBuild;
        // Stored in the static field, so the most recently constructed instance decides the temp
        // file name for all of them.
        Results.fileName = fileName;
    }

    public Results(ExperimentBuild experimentBuild, String fileName, SavingOptions savingOptions) throws Exception {
        this(experimentBuild, fileName);
        this.savingOptions = savingOptions;
    }

    public static void setResultExtension(Results.Extension ext) {
        extension = ext;
    }

    public String getExt() {
        // EDR_TAB and EDR_CSV both give .edr; only the delimiter chosen in save tells them apart.
        switch (extension) {
            case EDR_TAB:
                return ".edr";
            case TXT_TAB:
                return ".txt";
            case EDR_CSV:
                return ".edr";
            case CSV_CSV:
                return ".csv";
            default:
                return "*.edr";
        }
    }

    public static void setWebResultExtension(Results.WebExtension ext) {
        webExtension = ext;
    }

    public String getWebExt() {
        // Both web options map to .csv.
        switch (webExtension) {
            case EDR_CSV:
                return ".csv";
            case CSV_CSV:
                return ".csv";
            default:
                return "*.csv";
        }
    }

    public void addUserInfo(LinkedHashMap<String, String> userInfoResult) throws Exception {
        // Replaces the whole static map rather than merging, so values set earlier through
        // setUserData are dropped; the LinkedHashMap overload of writeTmpLine records it under a
        // userInfo tag.
        userInfo = userInfoResult;
        writeTmpLine(userInfo);
    }

    /**
     * listStatus must be non-null; an empty string adds no listStatus column. The row is copied
     * before trialResults is cleared, so the stored row keeps its values, and clearing comes last
     * so the temp line still sees them.
     */
    public void addTrial(String listStatus) throws Exception {
        if (listStatus.length() > 0) {
            headers.add("listStatus");
            trialResults.put("listStatus", listStatus);
        }
        results.add(new TreeMap(trialResults));
        headers.addAll(trialResults.keySet());
        writeTmpLine(trialResults);
        trialResults.clear();
    }

    public boolean hashTrialResults() {
        // True while items wait in trialResults for the next commit.
        if (trialResults.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void clearTrialResults() {
        trialResults.clear();
    }

    public static String getUserData(String key) throws Exception {
        return userInfo.get(key);
    }

    public static void setUserData(String key, String value) {
        userInfo.put(key, value);
    }

    public static void setUserData(String key, int value) {
        userInfo.put(key, String.valueOf(value));
    }

    public static void setUserData(String key, double value) {
        userInfo.put(key, String.valueOf(value));
    }

    public static void setUserData(String key, float value) {
        userInfo.put(key, String.valueOf(value));
    }


    /**
     * Scans stored rows in the order they were added, then the pending row, and returns the first
     * value whose key equals the argument exactly. This comparison is case-sensitive although the
     * maps are not. Returns null when no row has the key.
     */
    public String getResults(String key) {
        // stored trials
        for (TreeMap<String, String> tm : results) {
            for (Map.Entry<String, String> entry : tm.entrySet()) {
                if (entry.getKey().equals(key)) {
                    return entry.getValue();
                }
            }
        }
        // current trial values
        if (trialResults.size() > 0) {
            for (Map.Entry<String, String> entry : trialResults.entrySet()) {
                if (entry.getKey().equals(key)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }
    
    /**
     * Column names start with the page's full name, so a page named P gives P.start, P.onset and
     * so on, while page.userData entries keep their own keys unprefixed. CODE pages get only
     * timing and user data. Absent values are written as empty strings so the columns exist for
     * every non-CODE page.
     */
    TreeMap<String, String> pageInfo(Page page) throws Exception {
        TreeMap<String, String> pageInfoAr = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String name = page.getFullName();
        pageInfoAr.put(name + ".start", String.valueOf(page.start));
        pageInfoAr.put(name + ".onset", String.valueOf(page.onset));
        pageInfoAr.put(name + ".offset", String.valueOf(page.offset));
        pageInfoAr.put(name + ".end", String.valueOf(page.end));
        for (Map.Entry<String, String> entry : page.userData.entrySet()) {
            pageInfoAr.put(entry.getKey(), entry.getValue());
        }

        if (page.getControlType() == BaseControl.ControlType.CODE) {
            return pageInfoAr;
        } else {
            // response time
            pageInfoAr.put(name + ".rt", String.valueOf(page.rt));

            // end Type
            if (page.endType == null) {
                // Mutates the page: a page that reaches here without an end type is recorded as
                // USER and keeps that value afterwards.
                page.endType = Page.EndType.USER;
            }
            pageInfoAr.put(name + ".endType", page.endType.toString());

            //keyPressed
            if (page.keyPressed.size() > 0) {
                // One key is written as is; several are joined, so keys a and b give a|b.
                if (page.keyPressed.size() == 1) {
                    pageInfoAr.put(name + ".keyPressed", page.keyPressed.get(0).toString());
                } else {
                    pageInfoAr.put(name + ".keyPressed", String.join("|", page.keyPressed));
                }
            } else {
                pageInfoAr.put(name + ".keyPressed", "");
            }

            //mouseClicked
            if (page.mouseClicked.size() > 0) {
                // Written in the collection's own toString form.
                pageInfoAr.put(name + ".mouseClicked", page.mouseClicked.toString());
            } else {
                pageInfoAr.put(name + ".mouseClicked", "");
            }

            //selected
            if (page.selected != null) {
                pageInfoAr.put(name + ".selected", page.selected);
            } else {
                pageInfoAr.put(name + ".selected", "");
            }

            // port
            if (page.parallelInPortValue != -1) {
                pageInfoAr.put(name + ".port", String.valueOf(page.parallelInPortValue));
            } else {
                pageInfoAr.put(name + ".port", "");
            }

            // port pressed
            if (page.parallelInPressed != -1) {
                pageInfoAr.put(name + ".portPressed", String.valueOf(page.parallelInPressed));
            } else {
                pageInfoAr.put(name + ".portPressed", "");
            }

            for (BaseControl control : page.controls) {
                // Controls that do not log are left out entirely, so they add no columns.
                if (!control.getLogResults()) {
                    continue;
                }
                // Control columns take the form pageName.controlName.field.
                String pageStr = name + "." + control.getName();
                switch (control.controlType) {
                    case PICTURE:
                        pageInfoAr.put(pageStr + ".picture", ((PictureControl) control).getPicture());
                        break;
                    case AXES:
                        break;
                    case VIDEO:
                        pageInfoAr.put(pageStr + ".video", ((VideoControl) control).getVideo());
                        break;
                    case SOUND:
                        pageInfoAr.put(pageStr + ".sound", ((SoundControl) control).getSound());
                        pageInfoAr.put(pageStr + ".onset", String.valueOf(((SoundControl) control).getOnset()));
                        pageInfoAr.put(pageStr + ".offset", String.valueOf(((SoundControl) control).getOffset()));
                        break;

                    case TEXT:
                        TextControl textControl = (TextControl) control;
                        String txt = textControl.getText();
                        // Keeps only a short preview: text longer than 15 characters, such as
                        // Hello world, how are you, becomes Hello world, ho... Newlines are
                        // replaced with # after truncation, so a value never breaks a temp line.
                        if (txt.length() > 15) {
                            txt = txt.substring(0, 15) + "...";
                        }
                        txt = txt.replace("\n", "#");
                        pageInfoAr.put(pageStr + ".text", txt);
                        break;

                    case TEXTAOI:
                        TextAOIControl textAOIControl = (TextAOIControl) control;
                        String txtAOI = textAOIControl.getText();
                        if (txtAOI.length() > 15) {
                            txtAOI = txtAOI.substring(0, 15) + "...";
                        }
                        txtAOI = txtAOI.replace("\n", "#");
                        // TEXTAOI writes to the same .text column suffix as TEXT.
                        pageInfoAr.put(pageStr + ".text", txtAOI);
                        break;

                    case GRAPHICS:
                        pageInfoAr.put(pageStr + ".graphicType", ((GraphicsControl) control).graphicType.toString());
                        break;

                    case RECORD:
                        pageInfoAr.put(pageStr + ".record", ((RecordControl) control).getRecord());
                        break;

                    case VU_METER:
                        pageInfoAr.put(pageStr + ".recordLevel", ((VUControl) control).getOverallResult());
                        break;

                    case SELECTION:
                        pageInfoAr.put(pageStr + ".selection1", ((SelectionControl) control).selectedItemsList());
                        // selection2 holds the other-text answer only when the control uses it,
                        // and is empty otherwise.
                        if (((SelectionControl) control).getUseOther()) {
                            pageInfoAr.put(pageStr + ".selection2", ((SelectionControl) control).getTextInputResult());
                        } else {
                            pageInfoAr.put(pageStr + ".selection2", "");
                        }
                        break;

                    case RATING:
                        pageInfoAr.put(pageStr + ".rating", ((RatingControl) control).selectedItemsList());
                        break;

                    case BUTTON:
                        pageInfoAr.put(pageStr + ".button", ((ButtonControl) control).getText());
                        break;

                    case TEXTINPUT:
                        // Newlines become # in all three values.
                        pageInfoAr.put(pageStr + ".textInput", ((TextInputControl) control).getTextInput().replace("\n", "#"));
                        pageInfoAr.put(pageStr + ".textInputFull", ((TextInputControl) control).getTextInputFull().replace("\n", "#"));
                        pageInfoAr.put(pageStr + ".textInputRT", ((TextInputControl) control).getTextInputRT().replace("\n", "#"));
                        break;

                    case SLIDER:
                        pageInfoAr.put(pageStr + ".slider", ((SliderControl) control).getSelection());
                        break;

                    case VAS:
                        pageInfoAr.put(pageStr + ".aoiClick", ((VasControl) control).getAoiClick());
                        pageInfoAr.put(pageStr + ".aoiRelativeIndex", String.valueOf(((VasControl) control).getAoiRelativeIndex()));
                        pageInfoAr.put(pageStr + ".aoiIndex", String.valueOf(((VasControl) control).getAoiIndex()));
                        pageInfoAr.put(pageStr + ".aoiBin", String.valueOf(((VasControl) control).getAoiBin()));
                        break;

                    case DROPDOWN:
                        pageInfoAr.put(pageStr + ".selectedIndex", String.valueOf(((DropDownControl) control).getSelectedIndex()));
                        pageInfoAr.put(pageStr + ".selectedItem", ((DropDownControl) control).getSelectedItem());
                        break;

                    case MULTI_SELECTION:
                        pageInfoAr.put(pageStr + ".selection1", ((MultiSelectionControl) control).selectedItemsList1());
                        if (((MultiSelectionControl) control).selectedItemsList2().length() > 0) {
                            pageInfoAr.put(pageStr + ".selection2", ((MultiSelectionControl) control).selectedItemsList2());
                        } else {
                            pageInfoAr.put(pageStr + ".selection2", "");
                        }
                        break;

                    case TEXTLEFTRIGHT:
                    case VOWELSPACE:
                    case GRAPHICS_CONTAINER:
                    case VIRTUALKEYBRD:
                    case EYETRACKER_TOBII_TRACKSTATUS:
                    case EYETRACKER_TOBII_CALIBRATE:
                    case EYETRACKER_TOBII_FIXATION:
                    case PARALLEL:
                    case PARALLELIN:
                    case PROGRESS:
                        // These types are recognised but add no columns.
                        break;

                    default:
                        // Any control type not listed fails here, so a new type must be added to
                        // this switch.
                        throw new AssertionError("Results, setPageItems: " + control.controlType);
                }
            }
            return pageInfoAr;
        }
    }
    
    public void addPage(Page page) throws Exception {
        // Same commit sequence as addTrial, with the page's columns overwriting pending items of
        // the same name.
        trialResults.putAll(pageInfo(page));
        results.add(new TreeMap(trialResults));
        headers.addAll(trialResults.keySet());
        writeTmpLine(trialResults);
        trialResults.clear();
    }
    
    public void storePage(Page page) throws Exception {
        // Only accumulates; nothing is stored or written until a commit method runs.
        trialResults.putAll(pageInfo(page));
    }
    
    public void storeParentTrialItems(Hashtable<String,String> parentTrialItems) {
        // Keys are copied unchanged; keys that differ only in case collapse into one entry in the
        // case-insensitive map.
        trialResults.putAll(parentTrialItems);
    }
    
    public void storeTrialItem(String key, Object value) {
        trialResults.put(key, String.valueOf(value));
    }
    
    /**
     * Keys become name.key, so name Q and key age give Q.age. The Hashtable rejects null values,
     * so an entry with a null value throws NullPointerException.
     */
    public void storeTrialItems(String name, LinkedHashMap<String,String> items) {
        Hashtable<String, String> ht = new Hashtable<>();
        for (Map.Entry<String, String> entry : items.entrySet()) {
            ht.put(name+"."+entry.getKey(), entry.getValue());
        }
        trialResults.putAll(ht);
    }
    
    /**
     * Each comma-separated name becomes an empty-valued column in the pending row, so a,b adds a
     * and b; it does not commit.
     */
    public void storeHTML(String s) {
        Hashtable<String, String> ht = new Hashtable<>();
        String items[] = s.split(",");
        for (int i = 0; i < items.length; i++) {
            ht.put(items[i], "");
        }
        trialResults.putAll(ht);
    }
    
    public void addHTML(String s) throws Exception {
        TreeMap<String, String> tm = new TreeMap<>();
        // An empty string commits nothing and leaves pending items in place.
        if (s.length() == 0) {
            return;
        }
        String items[] = s.split(",");
        for (int i = 0; i < items.length; i++) {
            tm.put(items[i], "");
        }
        trialResults.putAll(tm);
        results.add(new TreeMap(trialResults));
        headers.addAll(trialResults.keySet());
        writeTmpLine(trialResults);
        trialResults.clear();
    }

    /**
     * Static form of storeTrialItem, usable without an instance.
     */
    public static void addTrialItem(String key, Object value) {
        trialResults.put(key, String.valueOf(value));
    }

    /**
     * Puts every user info entry into each row stored so far, overwriting a row's value for the
     * same key; rows added later do not get them.
     */
    public void addUserInfoToResult() {
        headers.addAll(userInfo.keySet());
        // writing user results
        for (int i = 0; i < results.size(); i++) {
            for (Map.Entry<String, String> entry : userInfo.entrySet()) {
                results.get(i).put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void createResultPath() throws Exception {
        // Creating dir for results
        File directory = new File("results/");
        // mkdir creates only the last level, and its result is not checked.
        if (!directory.exists()) {
            directory.mkdir();

        }
        // The name pattern is year_month_day__hour_minute_second plus getExt, so runs started in
        // different seconds get different names.
        resultPath = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd__HH_mm_ss")) + getExt();

        // The temp file name is built from resultPath, so it can only be opened after the line
        // above.
        if (savingOptions == SavingOptions.ONTHEFLY) {
            openTempFile();
        }
    }

    // writing on the fly 
    public void openTempFile() throws Exception {
        try {
            // The subject part appears only when user info already has a subject key, so
            // setUserData or addUserInfo must run first for it to be included.
            String subject = "";
            String subjStr = getUserData("subject");
            if (subjStr != null) {
                subject = subjStr + "_";
            }
            // The resulting name is results/ followed by fileName, an underscore, the optional
            // subject part and the timestamp, with the extension of resultPath swapped for .tmp.
            writerTmp = new OutputStreamWriter(new FileOutputStream("results/" + fileName + "_" + subject + resultPath.substring(0, resultPath.lastIndexOf("."))+ ".tmp"), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure is rethrown with only its message kept.
            throw new Exception("Results.openFile()\n" + ex.getMessage());
        }
    }

    /**
     * Temp format: one "<line>" per row holding "<pair>key,value</pair>" items, with no escaping.
     * convertTmpToEdr parses it back by splitting at the first comma, so keys hold no comma.
     * Newlines in a value would split the row, which is why pageInfo replaces them with "#".
     */
    public void writeTmpLine(TreeMap<String, String> line) throws Exception {
        if (savingOptions == SavingOptions.ONTHEFLY && writerTmp != null) {
            writerTmp.write("<line>");
            for (Map.Entry<String, String> entry : line.entrySet()) {
                writerTmp.write("<pair>" + entry.getKey() + "," + entry.getValue() + "</pair>");
            }
            writerTmp.write("</line>\n");
        }
    }
    
    public void writeTmpLine(LinkedHashMap<String, String> line) throws Exception {
        // Same format as the row writer but tagged userInfo, which convertTmpToEdr merges instead
        // of treating as a row.
        if (savingOptions == SavingOptions.ONTHEFLY && writerTmp != null) {
            writerTmp.write("<userInfo>");
            for (Map.Entry<String, String> entry : line.entrySet()) {
                writerTmp.write("<pair>" + entry.getKey() + "," + entry.getValue() + "</pair>");
            }
            writerTmp.write("</userInfo>\n");
        }
    }
    
    /**
     * Closing flushes the writer's buffer, so rows may be missing from the file until this runs.
     */
    public void closeTempFile() throws Exception {
        if (writerTmp != null) {
            writerTmp.close();
        }
    }
    
    /**
     * The output is the run's result path, which Table.save places beside the temp file under the
     * same name with its extension swapped for getExt. Headers here
     * are case-sensitive, unlike the field. Lines starting with neither tag are ignored, and all
     * userInfo lines merge.
     */
    public void convertTmpToEdr(String path) throws Exception {
        BufferedReader reader = null;
        try {
            Pattern pattern;
            Matcher m;
            String line;
            pattern = Pattern.compile("<pair>(.*?)</pair>");
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            ArrayList<TreeMap<String, String>> list = new ArrayList<>();
            TreeSet<String> headers = new TreeSet<>();
            LinkedHashMap<String, String> userInfo = new LinkedHashMap<>();
            while ((line = reader.readLine()) != null) {
                m = pattern.matcher(line);
                // A fresh map for each line; text outside pair tags is ignored.
                TreeMap<String, String> tm = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                while (m.find()) {
                    // split at the first comma only: "a,b,c" is key "a" with value "b,c"
                    String items[] = m.group(1).split(",", 2);
                    if (items.length == 2) {
                        tm.put(items[0], items[1]);
                    } else {
                        tm.put(items[0], "");
                    }
                    // user data is added over all rows by save, so only trial rows give headers
                    if (line.startsWith("<line>")) {
                        headers.add(items[0]);
                    }
                }
                if (line.startsWith("<line>")) {
                    list.add(tm);
                } else if (line.startsWith("<userInfo>")) {
                    // Later userInfo lines override earlier values for the same key.
                    userInfo.putAll(tm);
                }
            }
            save("", headers, userInfo, list);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
    
    /**
     * Returns a fixed-size snapshot; later header changes do not show in it.
     */
    public List<String> getHeaders() {
        return Arrays.asList(headers.toArray(new String[headers.size()]));
    }

    public void save() throws Exception {
        // Empty path selects the static resultPath.
        save("", this.headers, this.userInfo, this.results);
    }

    public void save(String fileName) throws Exception {
        // A non-empty argument is used as the full output path instead of resultPath.
        save(fileName, this.headers, this.userInfo, this.results);
    }

    public void save(String path, SortedSet<String> headers, LinkedHashMap<String, String> userInfo, List<TreeMap<String, String>> results) throws Exception {
        try {
            String resultPath = Results.resultPath;
            if (path.length() > 0) {
                resultPath = path;
            }
            Table.Delimiter td;
            // TAB delimiter for EDR_TAB and TXT_TAB; both CSV options use commas.
            if (extension == Extension.EDR_TAB || extension == Extension.TXT_TAB) {
                td = Table.Delimiter.TAB;
            } else {
                td = Table.Delimiter.CSV;
            }
            Table table = new Table(td);
            table.addHeaders(headers);
            table.addContent(results);
            table.addContentOverAllRows(0, userInfo);
            // Column filtering runs last, and only when a build exists and returns a header list;
            // otherwise all columns are kept.
            if (experimentBuild != null) {
                List<String> selHeaders = experimentBuild.getSelectedResultHeaders();
                if (selHeaders != null) {
                    table.keepColumns(selHeaders);
                }
            }
            table.save(resultPath);
        } catch (Exception ex) {
            throw new Exception("Results.save()\n" + ex.getMessage());
        }
    }

    /**
     * Each value picks an extension in getExt and a delimiter in save: the first two are
     * tab-separated, the last two comma-separated.
     */
    public enum Extension {
        EDR_TAB,
        TXT_TAB,
        EDR_CSV,
        CSV_CSV
    }

    public enum WebExtension {
        EDR_CSV,
        CSV_CSV,
    }

    /**
     * ONTHEFLY streams rows to the temp file as they are committed; ENDONLY keeps them only in
     * memory until save.
     */
    public enum SavingOptions {
        ENDONLY,
        ONTHEFLY,
    }
}
