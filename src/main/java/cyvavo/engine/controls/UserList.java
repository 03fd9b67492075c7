/*
 * Steps an experiment through a list of trial rows held in a Table and, within each trial, through
 * an ordered set of pages, where any page may itself be a nested UserList with its own trials. The
 * next() method drives everything. Its first call runs resetList(). Later calls either let a
 * nested list on the current page advance, or move pageIndex forward. Running past the last page
 * calls incTrial(), which records the trial, moves to the next row and sets finished when rows run
 * out. Option page records hide pages unless this list or an outer list is on chosen trial
 * indexes. Results go through experiment.results. Lists without nested lists record in incTrial()
 * and saveTrial(), and lists with nested lists record in saveSubTrial(). Rows must be loaded and
 * listParent set before the first next().
 */
package cyvavo.engine.controls;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.utils.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the trial table, the page sequence and the cursor state (trialIndex, pageIndex, finished,
 * hasInitialized) that next() and the goto methods share.
 */
public class UserList extends BaseControlInt {
    /**
     * Used for the truncate setting and for every results call; it may be null in the constructor,
     * but the navigation and saving paths dereference it.
     */
    ExperimentBuild experiment;
    /**
     * Outer list in the nesting; used to build the dotted full name, to walk upward in
     * checkOptionPages and to add outer indexes to recorded results.
     */
    UserList parent;
    /**
     * Object whose initFunc() runs on every resetList(), so it must be set before the first next()
     * call.
     */
    UserList listParent;

    public enum SaveCurTrial {
        SAVE, NOSAVE
    }

    /**
     * The full name chains outer names with dots: a parent whose full name is "block" and a name
     * "trial" give "block.trial". The truncate setting is copied only when an experiment is given.
     */
    public UserList(String name, ExperimentBuild experimentBuild, UserList parent) {
        super(ControlType.LIST, name, experimentBuild);
        this.experiment = experimentBuild;
        this.parent = parent;
        table = new Table(name);
        if (this.experiment != null) {
            table.setTruncateListValue(this.experiment.getTruncateListValue());
        }

        if (parent != null) {
            this.setFullName(parent.getFullName() + "." + name);
        } else {
            this.setFullName(name);
        }
    }

    public UserList getParent() {
        return parent;
    }

    public ExperimentBuild getExperiment() {
        return experiment;
    }

    // ===============================================================================
    // page or branch status
    // ===============================================================================
    String listStatus = "";

    /**
     * Stored with each recorded trial via addTrial. Each outer list also writes it under the
     * shared key "listStatus", so the outermost list, written last, wins.
     */
    public void setListStatus(String status) {
        this.listStatus = status;
    }

    // ===============================================================================
    // Index
    // ===============================================================================

    protected int trialIndex = 0;
    /**
     * trialIndex is the zero-based table row, and pageIndex is the zero-based position in pages.
     * Recorded results use trialIndex + 1.
     */
    protected int pageIndex = 0;

    public int getCurTrialIndex() {
        return trialIndex;
    }

    public int getCurPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pages.size();
    }

    public BaseControl getPage(int index) {
        return pages.get(index);
    }

    // ===============================================================================
    // CSV
    // ===============================================================================

    // Get trial item.
    public String getTrialItem(int trialIndex, String item) throws Exception {
        // The empty table check comes first, then the upper bound. A negative index is not checked
        // here and goes straight to the table.
        if (table.size() == 0) {
            throw new Exception("UserList: " + name + "\nEmpty list.");
        }

        if (trialIndex > table.size() - 1) {
            throw new Exception("UserList: " + name + "\nTrial index exceeds number of rows.");
        }

        // A null from the table is reported with the item name and index.
        String retItem = table.getItem(trialIndex, item);
        if (retItem == null) {
            throw new Exception("Can't find item in list:\n" + item + "\nAt index: " + String.valueOf(trialIndex));
        }
        return retItem;
    }

    /**
     * Swallows every exception, including an empty list, and returns "" both for a missing item
     * and for a failed lookup.
     */
    public String getCurTrialItemIfExists(String item) {
        String retItem = null;
        try {
            retItem = getCurTrialItems().get(item);
        } catch (Exception ex) {

        }

        if (retItem == null) {
            return "";
        } else {
            return retItem;
        }
    }

    public String getCurTrialItem(String item) throws Exception {

        // Unlike getTrialItem, this does not bound-check trialIndex. The empty list exception
        // comes from getCurTrialItems.
        String retItem = getCurTrialItems().get(item);
        if (retItem == null) {
            throw new Exception("Can't find item in list:\n" + item);
        }
        return retItem;
    }

    public void setTrialItem(int trialIndex, String item, String value) throws Exception {
        table.setItem(trialIndex, item, value);
    }

    public void setTrialItemForEveryRow(String item, String value) throws Exception {
        table.appendColumn(item, value);
    }

    public LinkedHashMap<String, String> getCurTrialItems() throws Exception {
        if (table.size() == 0) {
            throw new Exception("UserList: " + name + "\nEmpty list.");
        }
        // This row is what the save methods store as the current trial's items.
        return table.getRowAsDict(trialIndex);
    }

    public void setCurTrialItem(String key, String value) throws Exception {
        // A missing column is added before the write, so the call never fails for lack of a
        // header. An existing value in the current row is overwritten.
        if (table.headersContains(key)) {
            table.setItem(trialIndex, key, value);
        } else {
            table.appendColumn(key);
            table.setItem(trialIndex, key, value);
        }
    }

    public int getTrialCount() {
        return table.size();
    }

    // Alias
    public int size() {
        return table.size();
    }

    public int getTrialIndex() {
        return trialIndex;
    }

    public Table getTrialList() {
        return table;
    }

    public void setTrialList(List<LinkedHashMap<String, String>> list) throws Exception {
        table.setContent(list);
    }

    public Table getRowsWhere(String header, String command) throws Exception {
        return table.getRowsWhere(header, command);
    }

    // CSV END ========================================================================

    public enum Randomization {
        SEQUENTIAL, RANDOM
    }

    /**
     * Applied only at load time: both loadList variants shuffle when RANDOM, so changing this
     * after loading has no effect until the next load.
     */
    Randomization randomization = Randomization.SEQUENTIAL;

    public Randomization getRandomization() {
        return randomization;
    }

    public void setRandomization(Randomization value) {
        randomization = value;
    }

    /**
     * Set by incTrial when rows run out or endList was requested, and by endListImmediately.
     * next() returns false while it is set, and resetList clears it.
     */
    protected boolean finished = false;

    String fileName;
    Table table;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        fileName = value;
    }

    @Override
    public void setListParent(UserList value) {
        this.listParent = value;
    }

    public void initFunc() throws Exception {

    }

    /**
     * Keeps the passed Table object itself, so later changes through either reference affect the
     * list. Unlike the file loaders, it adds no orig column and leaves fileName unchanged.
     */
    public void loadList(Table table) {
        this.table = table;
        if (randomization == Randomization.RANDOM) {
            table.randomize();
        }
    }

    /**
     * Reloads from the stored fileName as tab-separated.
     */
    public void loadList() throws Exception {
        loadList(this.fileName, Table.Delimiter.TAB);
    }

    public void loadList(String fileName) throws Exception {
        loadList(fileName, Table.Delimiter.TAB);
    }

    public void loadList(String fileName, Table.Delimiter delimiter) throws Exception {
        // fileName is stored before loading, so it is kept even if the load fails. The orig column
        // is added before any shuffle. Any failure is replaced by a message naming
        // stimuli/fileName, and the underlying message is dropped.
        try {
            this.fileName = fileName;
            table.load(fileName, delimiter);
            table.appendOrigColumn();
            if (randomization == Randomization.RANDOM)
                table.randomize();
        } catch (Exception ex) {
            throw new Exception("UserList: " + name + "\nError when loading: stimuli/" + fileName);
        }
    }

    public void clearList() {
        table.clear();
    }

    // ===============================================================================
    // Manipulate entire table
    // ===============================================================================

    public Table getList() {
        return table;
    }

    public Table getListClone() {
        return table.clone();
    }

    public void concatList(Table table) {
        this.table.concat(table);
    }

    public void distinct(Table table) {
        this.table.distinct(table);
    }

    // ===============================================================================
    // Manipulate columns
    // ===============================================================================

    public void appendColumn(String column) throws Exception {
        // Rejects a duplicate header, whereas setCurTrialItem quietly reuses an existing column.
        if (table.headersContains(column)) {
            throw new Exception("UserList.appendColumn: " + this.getName() + "\nColumn already exists: " + column);
        }
        table.appendColumn(column);
    }

    public void removeColumn(String column) throws Exception {
        if (!table.headersContains(column)) {
            throw new Exception("UserList.removeColumn: " + this.getName() + "\nColumn doesn't exists: " + column);
        }
        table.removeColumn(column);
    }

    // ===============================================================================
    // Manipulate rows
    // ===============================================================================
    public void removeRow(int index) throws Exception {
        table.removeRow(index);
    }

    /**
     * Parses "[key:value]" groups into one new row: "[word:cat][rt:500]" gives word=cat and
     * rt=500. Text outside brackets is ignored, and a repeated key keeps its last value. A value
     * containing ':' splits into three parts and is rejected. "[a:]" splits into one part and is
     * rejected too.
     */
    public void appendRow(String rowStr) throws Exception {
        try {
            LinkedHashMap<String, String> ht = new LinkedHashMap<String, String>();
            // Requires at least one character between the brackets, so "[]" is not matched at all.
            Pattern pattern = Pattern.compile("(\\[[^\\]]+\\])");
            Matcher m = pattern.matcher(rowStr);

            while (m.find()) {
                String groupStr = m.group(1).substring(1, m.group(1).length() - 1);
                String[] kv = groupStr.split(":");
                if (kv.length != 2)
                    throw new Exception("wrong key value pair [key:value]: " + groupStr);
                ht.put(kv[0], kv[1]);
            }

            // A string with no bracket groups adds nothing and is reported as an error.
            if (ht.size() == 0) {
                throw new Exception("no items to append: " + rowStr);
            }

            table.appendRow(ht);
        } catch (Exception ex) {
            // Every parse or table error is rewrapped with this list's name.
            throw new Exception("UserList.appendRow: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    public void trimDoubleQuotes() {
        table.trimDoubleQuotes();
    }

    // ===============================================================================
    // Randomization
    // ===============================================================================

    public void randomize() {
        table.randomize();
    }

    /**
     * The arguments reach the table in the order field, count.
     */
    public void randomizeNoConsecutives(int count, String field) throws Exception {
        table.randomizeNoConsecutives(field, count);
    }

    // ===============================================================================
    // Save
    // ===============================================================================

    public void saveList(String path) throws Exception {
        table.save(path);
    }

    public void saveList(String path, Table.RelativePath relativePath) throws Exception {
        table.save(path, relativePath);
    }

    // ===============================================================================
    // Pages
    // ===============================================================================

    protected ArrayList<BaseControl> pages = new ArrayList<BaseControl>();
    protected BaseControl curPage;

    public void add(BaseControl baseControl) {
        this.pages.add(baseControl);
    }

    /**
     * Recurses so the caller always gets a leaf page. With pages [intro, sub, end], pageIndex 1
     * and sub's pageIndex 2, this returns sub's third page.
     */
    public BaseControl getCurPage() throws Exception {

        // If cur page is a nested list,
        // return cur page of the nested list
        if (pages.get(pageIndex).controlType == ControlType.LIST) {
            return ((UserList) pages.get(pageIndex)).getCurPage();
        }
        return pages.get(pageIndex);
    }

    /**
     * Searches only this list's own entries, not nested lists, and returns the first name match or
     * null.
     */
    public BaseControl getPageByName(String name) {
        for (BaseControl page : pages) {
            if (page.name.equals(name)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Only entries of type PAGE are searched; nested lists are skipped, and null means no page had
     * the control.
     */
    public BaseControl getControlByName(String name) throws Exception {
        // looking in the controls of each page
        for (BaseControl bc : pages) {
            // if bc is page so check its controls
            if (bc.controlType == ControlType.PAGE) {
                Page page = (Page) bc;
                BaseControl control = page.getControlByName(name);
                if (control != null) {
                    return control;
                }
            }
        }
        return null;
    }

    /**
     * Option page record: page name, outer list offset and the trial indexes
     * on which the page is shown.
     */
    public class OptionPageRec {
        /**
         * parentBack 0 means this list, -1 its parent, -2 the grandparent. trialIndexes are
         * zero-based and are compared with that list's current trial index.
         */
        public String pageName;
        public int parentBack = 0;
        public int[] trialIndexes;

        public OptionPageRec() {
        }

        public OptionPageRec(String pageName, int parentBack, int[] trialIndexes) {
            this.pageName = pageName;
            this.parentBack = parentBack;
            this.trialIndexes = trialIndexes;
        }
    }

    Hashtable<String, OptionPageRec> optionPages;

    public void setOptionPages(Hashtable<String, OptionPageRec> optionPages) {
        this.optionPages = optionPages;
    }

    /**
     * Expects groups such as "[feedback, -1, (0, 3)] [tip, 0, (2)]". The first gives pageName
     * "feedback", parentBack -1 and trialIndexes {0, 3}. Records are keyed by page name, so a
     * later duplicate replaces an earlier one. The map is replaced before parsing, so a bad number
     * leaves it partly filled before the wrapped exception is thrown.
     */
    public void setOptionPages(String s) throws Exception {
        try {
            this.optionPages = new Hashtable<String, OptionPageRec>();

            // The lazy group and the \s* around it trim spaces just inside each bracket.
            Pattern p1 = Pattern.compile("\\[\\s*(.*?)\\s*\\]");
            Matcher m1 = p1.matcher(s);

            while (m1.find()) {
                Pattern p2 = Pattern
                        .compile("(.*?)\\s*,\\s*(.*?)\\s*,\\s*\\(\\s*(.*?)\\s*\\)");
                Matcher m2 = p2.matcher(m1.group(1));

                while (m2.find()) {
                    OptionPageRec opr = new OptionPageRec();
                    opr.pageName = m2.group(1);
                    opr.parentBack = Integer.valueOf(m2.group(2));

                    String[] items = m2.group(3).split(",");
                    opr.trialIndexes = new int[items.length];

                    for (int i = 0; i < items.length; i++) {
                        opr.trialIndexes[i] = Integer.valueOf(items[i].trim());
                    }
                    this.optionPages.put(opr.pageName, opr);
                }
            }
        } catch (Exception ex) {
            throw new Exception("SetOptionPage:\n" + ex.getMessage());
        }
    }

    /**
     * Returns true, meaning show the page, when there are no records or the page has none.
     */
    public boolean checkOptionPages(String pageName) throws Exception {
        try {
            if (optionPages == null || !optionPages.containsKey(pageName)) {
                return true;
            }

            OptionPageRec opr = optionPages.get(pageName);
            UserList cParent = this;

            // A negative parentBack walks up that many outer lists
            for (int i = opr.parentBack; i < 0; i++) {
                if (cParent == null) {
                    throw new Exception("No outer list with index: " + opr.parentBack);
                }
                cParent = cParent.getParent();
            }

            final UserList prevParent = cParent;
            if (prevParent == null) {
                throw new Exception("No outer list with index: " + opr.parentBack);
            }

            // With trialIndexes {0, 3} and the chosen list on trial 3, the page is shown; on trial
            // 1 it is hidden.
            return Arrays.stream(opr.trialIndexes).anyMatch(x -> x == prevParent.getCurTrialIndex());

        } catch (Exception ex) {
            // Rewraps any failure with the page name.
            throw new Exception("checkOptionPage:\n" + pageName + "\n" + ex.getMessage());
        }
    }

    // ===============================================================================
    // Start / Next
    // Sequence: trial -> page -> subtrial -> page -> subsubtrial -> page ->
    // ===============================================================================
    boolean hasInitialized = false;

    /**
     * Depth-first: deeper lists are handled before their own list. reset() only clears
     * hasInitialized, so each nested list restarts from trial 0 through resetList on its next
     * next() call.
     */
    void resetSubLists(UserList userList) throws Exception {
        for (int i = 0; i < userList.pages.size(); i++) {
            BaseControl cur = userList.pages.get(i);

            if (cur.controlType == ControlType.LIST) {
                resetSubLists(((UserList) cur));
                ((UserList) cur).reset();
            }
        }
    }

    /**
     * Uses the first page with a matching name and moves through next(i), so the current sub-trial
     * is saved first. An unknown name does nothing.
     */
    public void jumpTo(String targetObject) throws Exception {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getName().equals(targetObject)) {
                this.next(i);
                break;
            }
        }
    }

    /**
     * Moves only the page cursor; the trial index and results are untouched.
     */
    public void jumpToStartOfTrial() {
        pageIndex = 0;
    }

    /**
     * The flag makes the next next() call step one page past the end without consulting a nested
     * list or saveSubTrial, so the trial ends through incTrial.
     */
    public void jumpToEndOfTrial() throws Exception {
        pageIndex = pages.size() - 1;
        endTrialDueToJump = true;
    }

    /**
     * The trial index is unchanged. SAVE records the current results as a trial first, while
     * NOSAVE leaves pending results as they are.
     */
    public void repeatTrial(SaveCurTrial sct) throws Exception {
        pageIndex = 0;

        if (sct == SaveCurTrial.SAVE) {
            saveTrial();
        }
    }

    /**
     * Order matters: the first page is set to INIT, then pending results are either discarded or
     * saved, and only then is the index decremented. A saved trial is therefore recorded under the
     * trial being left.
     */
    public void gotoPrevTrial(SaveCurTrial sct) throws Exception {
        if (trialIndex == 0) {
            throw new Exception("TrialIndex is 0, can't goto previous trial");
        }

        pageIndex = 0;
        ((Page) getCurPage()).setStatus(Page.Status.INIT);

        if (sct == SaveCurTrial.NOSAVE) {
            experiment.results.clearTrialResults();
        } else {
            saveTrial();
        }
        this.trialIndex--;
    }

    /**
     * Same sequence as gotoPrevTrial, ending on row 0 with no lower-bound check needed.
     */
    public void gotoFirstTrial(SaveCurTrial sct) throws Exception {
        pageIndex = 0;
        ((Page) getCurPage()).setStatus(Page.Status.INIT);

        if (sct == SaveCurTrial.NOSAVE) {
            experiment.results.clearTrialResults();
        } else {
            saveTrial();
        }
        this.trialIndex = 0;
    }

    /**
     * Same sequence, ending on the last row of the table.
     */
    public void gotoLastTrial(SaveCurTrial sct) throws Exception {
        pageIndex = 0;
        ((Page) getCurPage()).setStatus(Page.Status.INIT);

        if (sct == SaveCurTrial.NOSAVE) {
            experiment.results.clearTrialResults();
        } else {
            saveTrial();
        }
        this.trialIndex = table.size() - 1;
    }

    public void gotoTrial(int trialIndex, SaveCurTrial sct) throws Exception {
        // Valid range is 0 to size-1, checked before any state or results change.
        if (trialIndex < 0 || trialIndex >= table.size()) {
            throw new Exception("gotoTrial: trial index exceeds number of trials.");
        }

        pageIndex = 0;

        ((Page) getCurPage()).setStatus(Page.Status.INIT);

        if (sct == SaveCurTrial.NOSAVE) {
            experiment.results.clearTrialResults();
        } else {
            saveTrial();
        }
        this.trialIndex = trialIndex;
    }

    /**
     * Any exception from the table lookup yields -1.
     */
    public int getTrialIndexFromColumn(String header, String key) {
        int index = -1;
        try {
            index = table.findIndexInColumn(header, key);
        } catch (Exception ex) {
        }

        return index;
    }

    /**
     * Nested lists are reset and this list is marked finished and moved to its last page. Once
     * next() runs past that page, incTrial leaves finished set and next() returns false.
     */
    public void endListImmediately() throws Exception {
        resetSubLists(this);
        finished = true;
        pageIndex = pages.size() - 1;
    }

    boolean waitingForEnding = false;

    /**
     * Deferred end: the current trial continues, and the next incTrial sets finished regardless of
     * remaining rows.
     */
    public void endList() {
        waitingForEnding = true;
    }

    boolean endTrialDueToJump = false;

    /**
     * -1 means advance by one page rather than jump.
     */
    public boolean next() throws Exception {
        return next(-1);
    }

    /**
     * Returns true while there is a page to show and false once this list has finished. The first
     * call after construction or reset only runs resetList and then shows page 0 of trial 0.
     */
    public boolean next(int newIndex) throws Exception {
        if (hasInitialized) {
            // After jumpToEndOfTrial the nested list and saveSubTrial are skipped, and the cursor
            // simply steps past the last page.
            if (endTrialDueToJump) {
                endTrialDueToJump = false;
                pageIndex++;
            } else {
                // A nested list on the current page advances first; this list moves on only when
                // that list reports it has finished.
                if ((pages.get(pageIndex).controlType == ControlType.LIST)) {
                    if (((UserList) pages.get(pageIndex)).next()) {
                        return true;
                    }
                }
                // Records the sub-trial before the cursor leaves the current page.
                saveSubTrial();
                if (newIndex == -1)
                    pageIndex++;
                else
                    pageIndex = newIndex;
            }
        } else {
            resetList();
        }

        // Past the last page, the trial is recorded and the cursor moves to page 0 of the next
        // row.
        if (pageIndex >= pages.size()) {
            incTrial();

            if (finished) {
                return false;
            }
        }

        // if the page at pageIndex is a nested list enabled by the option pages, call its next() func
        if (pages.get(pageIndex).controlType == ControlType.LIST) {
            if (checkOptionPages(pages.get(pageIndex).getName())) {
                ((UserList) pages.get(pageIndex)).next(0);
            }
        }

        // Skips pages hidden by option records. Each skip may roll over into the next trial, and a
        // visible nested list reached by skipping is started and returned at once.
        while (true) {

            if (checkOptionPages(pages.get(pageIndex).getName())) {
                // Marks the leaf page, possibly inside a nested list, as not initialised so it is
                // set up again when shown.
                getCurPage().setIsInit(false);
                return true;
            } else {
                pageIndex++;

                if (pageIndex >= pages.size()) {
                    incTrial();

                    if (finished) {
                        return false;
                    }
                }
                if ((pages.get(pageIndex).controlType == ControlType.LIST)
                        && checkOptionPages(pages.get(pageIndex).getName())) {
                    ((UserList) pages.get(pageIndex)).next(0);
                    return true;
                }
            }
        }
    }

    public void prev() throws Exception {
        prev(-1);
    }

    /**
     * Steps back one page or jumps to newIndex, clamped at 0. The trial index and any nested list
     * cursor stay as they are.
     */
    public void prev(int newIndex) throws Exception {
        // !!!! Not handled if return last page of sub trial
        if (newIndex == -1)
            pageIndex--;
        else
            pageIndex = newIndex;

        if (pageIndex < 0)
            pageIndex = 0;

        getCurPage().setIsInit(false);
    }

    /**
     * True if any entry is a nested list. This decides which save path records results.
     */
    public boolean hashSubList() {
        for (int i = 0; i < pages.size(); i++) {
            BaseControl cur = pages.get(i);
            if (cur.controlType == ControlType.LIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records only for lists that contain nested lists, only while the current page is not a
     * nested list, and only if results have pending trial data. Items are keyed by the plain name,
     * whereas incTrial uses the full name.
     */
    public void saveSubTrial() throws Exception {
        boolean hashList = false;
        for (int i = 0; i < pages.size(); i++) {
            BaseControl cur = pages.get(i);
            if (cur.controlType == ControlType.LIST) {
                hashList = true;
                break;
            }
        }

        if (hashList && pages.get(pageIndex).controlType != ControlType.LIST) {
            if (!experiment.results.hashTrialResults()) {
                return;
            }
            UserList curParent = this.parent;
            Hashtable<String, String> parentTrialItems = new Hashtable<String, String>();
            // Each outer list adds name.index with a one-based value, so an outer "block" on
            // trialIndex 2 adds "block.index" = "3".
            while (curParent != null) {
                parentTrialItems.put(curParent.name + ".index",
                        Integer.toString(curParent.trialIndex + 1));

                parentTrialItems.put("listStatus", curParent.listStatus);
                curParent = curParent.parent;
            }

            // Save parent index and items of all parents into parentTrialItems hashtable
            experiment.results.storeParentTrialItems(parentTrialItems);

            // Save item at cur trial
            experiment.results.storeTrialItems(name, getCurTrialItems());

            // Save index at cur trial
            experiment.results.storeTrialItem(name + ".index", trialIndex + 1);
            experiment.results.addTrial(listStatus);
        }
    }

    /**
     * Leaf lists record before the increment, so the stored index is the finishing trial's index
     * plus one. With 3 rows and trialIndex 2, the index becomes 3, finished is set and
     * hasInitialized is cleared, so a later next() restarts through resetList.
     */
    public void incTrial() throws Exception {
        try {
            if (!hashSubList()) {
                UserList curParent = this.parent;
                Hashtable<String, String> parentTrialItems = new Hashtable<String, String>();
                while (curParent != null) {
                    parentTrialItems.put(curParent.name + ".index",
                            Integer.toString(curParent.trialIndex + 1));

                    parentTrialItems.put("listStatus", curParent.listStatus);
                    curParent = curParent.parent;
                }

                // Save parent index and items of all parents into parentTrialItems hashtable
                experiment.results.storeParentTrialItems(parentTrialItems);

                // Save item at cur trial
                experiment.results.storeTrialItems(getFullName(), getCurTrialItems());

                // Save index at cur trial
                experiment.results.storeTrialItem(getFullName() + ".index", trialIndex + 1);
                experiment.results.addTrial(listStatus);
            }

            trialIndex++;
            if (waitingForEnding || trialIndex >= table.size()) {
                finished = true;
                this.hasInitialized = false;
                waitingForEnding = false;
            }
            pageIndex = 0;
        } catch (Exception ex) {
            throw new Exception("UserList: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Records the current trial exactly as incTrial does but leaves the cursors alone. The goto
     * and repeat methods use it.
     */
    void saveTrial() throws Exception {
        try {
            if (!hashSubList()) {
                UserList curParent = this.parent;
                Hashtable<String, String> parentTrialItems = new Hashtable<String, String>();
                while (curParent != null) {
                    parentTrialItems.put(curParent.name + ".index",
                            Integer.toString(curParent.trialIndex + 1));

                    parentTrialItems.put("listStatus", curParent.listStatus);
                    curParent = curParent.parent;
                }

                // Save parent index and items of all parents into parentTrialItems hashtable
                experiment.results.storeParentTrialItems(parentTrialItems);

                // Save item at cur trial
                experiment.results.storeTrialItems(getFullName(), getCurTrialItems());

                // Save index at cur trial
                experiment.results.storeTrialItem(getFullName() + ".index", trialIndex + 1);
                experiment.results.addTrial(listStatus);
            }
        } catch (Exception ex) {
            throw new Exception("UserList: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Only marks the list uninitialised; the real reset happens in resetList on the next next()
     * call.
     */
    public void reset() throws Exception {
        hasInitialized = false;
    }

    /**
     * State is cleared before initFunc runs, and the emptiness check comes after it, so an
     * initFunc that fills the table passes. The file name is recorded under fullName.fileName.
     */
    public void resetList() throws Exception {
        finished = false;
        pageIndex = 0;
        trialIndex = 0;
        waitingForEnding = false;
        hasInitialized = true;
        endTrialDueToJump = false;

        // Init table or do other initialisation
        listParent.initFunc();

        if (getTrialCount() == 0) {
            throw new Exception("UserList: " + name + "\nNo file loaded.");
        }

        experiment.results.storeTrialItem(getFullName() + ".fileName", fileName);
    }
}
