package cyvavo.engine.utils;

import cyvavo.engine.Results;
import cyvavo.engine.utils.randomize.RandomizeNoConsecutives;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class Table {
    /**
     * AUTO loads from "stimuli/" and saves to "results/". STIMULI uses "stimuli/" for both.
     * AUTOUSED saves to "results/listsUsed/". CUSTOM adds no prefix.
     */
    public enum RelativePath {
        AUTO,
        STIMULI,
        CUSTOM,
        AUTOUSED
    }


    public enum Delimiter {

        CSV(","),

        TAB("\t");

        private final String delimiter;

        Delimiter (String delimiter) {
            this.delimiter = delimiter;
        }

        public String getValue() {
            return delimiter;
        }
    }

    String path, name ;


    /**
     * Tab is the default, and it is used by both load and save unless overridden.
     */
    Delimiter delimiter = Delimiter.TAB;

    /**
     * -1 means every line is loaded.
     */
    int truncateListValue = -1 ;
    RelativePath relativePath = RelativePath.AUTO;

    public List <List<String>> table = new ArrayList<>();
    public List<String> headers = new ArrayList<>();



    /**
     * Initialize with name
     * @param name String, name
     */
    public Table(String name) {
        this.name = name;
    }


    /**
     * Initialize with name and path.
     * @param name String, name
     * @param relativePath RelativePath
     */
    public Table(String name, RelativePath relativePath) {
        this.name = name;
        this.relativePath = relativePath;
    }

    public Table() {
    }

    /**
     * Initialize with path.
     * @param relativePath RelativePath
     */
    public Table(RelativePath relativePath) {
        this.relativePath = relativePath;
    }


    /**
     * Initialize with delimiter.
     * @param delimiter Delimiter
     */
    public Table(Delimiter delimiter) {
        this.delimiter = delimiter;
    }


    /**
     * Initialize with delimiter and path.
     * @param delimiter Delimiter
     * @param relativePath RelativePath
     */
    public Table(Delimiter delimiter, RelativePath relativePath) {
        this.delimiter = delimiter;
        this.relativePath = relativePath;
    }


    /**
     * Initialize with name and delimiter.
     * @param name String, name
     * @param delimiter Delimiter
     */
    public Table(String name, Delimiter delimiter) {
        this.name = name;
        this.delimiter = delimiter;
    }


    /**
     * Initialize with name, delimiter and path.
     * @param name String, name
     * @param delimiter Delimiter
     * @param relativePath RelativePath
     */
    public Table(String name, Delimiter delimiter, RelativePath relativePath) {
        this.name = name;
        this.delimiter = delimiter;
        this.relativePath = relativePath;
    }


    /**
     * Initialize with headers
     * @param headers List, list with header names.
     */
    public Table(List<String> headers) {
        // The given list is stored itself, so later column changes also change the caller's list.
        this.headers = headers;
    }


    /**
     * Initialize with headers and path
     * @param headers List, list with header names.
     * @param relativePath RelativePath
     */
    public Table(List<String> headers, RelativePath relativePath) {
        this.headers = headers;
        this.relativePath = relativePath;
    }


    /**
     * Initialize with headers and delimiter.
     * @param headers List, list with header names.
     * @param delimiter Delimiter
     */
    public Table(List<String> headers, Delimiter delimiter) {
        this.headers = headers;
        this.delimiter = delimiter;
    }

    /**
     * Initialize with headers, delimiter and path.
     * @param headers List, list with header names.
     * @param delimiter Delimiter
     * @param relativePath RelativePath
     */
    public Table(List<String> headers, Delimiter delimiter, RelativePath relativePath) {
        this.headers = headers;
        this.delimiter = delimiter;
        this.relativePath = relativePath;
    }

    public void setRelativePath(RelativePath relativePath) {
        this.relativePath = relativePath;
    }

    public void setTruncateListValue(int value) {
        this.truncateListValue = value;
    }

    public String getName() {
        return name;
    }

    public List<String> getHeaders() {
        return headers;
    }
    /**
     * Return content as a list of lists (without headers).
     * @return List with list.
     */
    public List <List<String>> getTable() {
        return table;
    }

    public void setDelimiter(Delimiter delimiter) {
        this.delimiter = delimiter;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public void addHeaders(SortedSet<String> headers) {
        // The headers are appended in the set's sorted order, and existing rows are not widened.
        this.headers.addAll(new ArrayList(headers));
    }

    public void addHeader(String header) {
        // Existing rows are not widened, so they are one cell shorter than the headers until
        // filled.
        this.headers.add(header);

    }

    /**
     * Add content to the file
     * @param results List-TreeMap with string, keys correspond to headers.
     */
    public void addContent(List<TreeMap<String, String>> results) {
        for (int i = 0; i < results.size(); i++) {

           TreeMap <String, String> tm = results.get(i);

           ArrayList <String> rows = new ArrayList<>();

           // Cells follow the header order. A missing key becomes "", and keys that are not
           // headers are dropped.
           for (String header:headers) {
               if (tm.containsKey(header))
                   rows.add(tm.get(header));
               else
                   rows.add("");
           }

           table.add(rows);


        }
    }

    /**
     * Set content as List-List-String.
     * @param table List of list with string.
     */
    public void setContentWithoutHeaders( List<List<String>> table) {
        this.table = table;
    }

    /**
     * Set content as List-LinkedHashMap-String, make sure first row have all the headers.
     * @param data List-LinkedHashMap-String.
     * @throws Exception if data is empty.
     */
    public void setContent( List<LinkedHashMap<String, String>> data) throws Exception {
        if ( data.size() == 0)
            throw new Exception("setContent:\nData is empty." );

        table.clear();
        // The first map's keys are added after any headers already present. Keys that only appear
        // in later maps are ignored.
        for (String header: data.get(0).keySet())
            headers.add(header);

        for (int i = 0; i < data.size(); i++) {

            LinkedHashMap <String, String> tm = data.get(i);

            ArrayList <String> rows = new ArrayList<>();

            for (String header:headers) {
                if (tm.containsKey(header))
                    rows.add(tm.get(header));
                else
                    rows.add("");
            }

            table.add(rows);

        }


    }



    /**
     * Get content as List-List-String.
     * @return List-List-String
     */
    public List<List<String>> getList() {
        List<List<String>> list = new ArrayList<>();

        for (int i = 0; i < table.size(); i++) {
            // Each row is copied, so changes to the returned lists do not reach the table.
            list.add(new ArrayList<>(table.get(i)));
        }

        return list;

    }


    /**
     * Does the header list contain this header?
     * @param header String, header
     * @return boolean
     */
    public boolean headersContains(String header){
        if (headers.indexOf(header)> -1)
            return true ;
        return false ;
    }


    /**
     * Get column index from header.
     * @param header String, header
     * @return int
     */
    public int getColIndexFromHeader(String header) throws Exception {
        int index = headers.indexOf(header);
        if (index< 0 )
            throw new Exception("Can't find header: " + header);

        return index ;
    }


    /**
     * Does the column specified contain this value?
     * @param column String, column name.
     * @param value String, value
     * @return boolean
     */
    public boolean columnContains(String column, String value) throws Exception {

        int colIndex = getColIndexFromHeader(column);

        for (int row = 0; row < table.size(); row++) {
            if (table.get(row).get(colIndex).equals(value))
                return true ;
        }

        return false ;
    }



    public void trimDoubleQuotes() {

        for (int row = 0; row < table.size(); row++) {
            // The outer pair of quotes is removed first, then doubled quotes become one. For
            // example, "a ""b""" becomes a "b". Reversing the two steps would turn the outer
            // quotes into part of the value.
            table.get(row).replaceAll(s -> s.replaceAll("^\"(.*)\"$", "$1"));
            table.get(row).replaceAll(s -> s.replaceAll("\"\"", "\\\""));
        }


    }

    /**
     * Return the stimuli subdirectory of the working directory.
     * @return String
     */
    public static String getStimuliPath() {
        // new File("") resolves to the working directory.
        return new File("").getAbsolutePath() + "/stimuli";
    }

    /**
     * Load list as CSV.
     * @param lines List of string.
     * @throws Exception if lines can't be parsed.
     */
    public void load(List<String> lines) throws Exception {
        load(lines, delimiter);
    }


    /**
     * Split string from a CSV by e.g. comma
     * @param input String to be split
     * @return String []
     */
    public String[] splitCSV(String input) {
        // Splits only on commas, whatever the table's delimiter is, and ignores commas inside
        // double quotes. The quotes themselves stay in the fields. The result always has at least
        // one element, so empty input gives {""}.
        List<String> result = new ArrayList<>();
        int current = 0;
        int start = 0;
        boolean inQuotes = false;

        while (current < input.length()) {
            if (input.charAt(current) == '"') {
                inQuotes = !inQuotes;
            } else if (input.charAt(current) == ',' && !inQuotes) {
                result.add(input.substring(start, current));
                start = current + 1;
            }
            current++;
        }

        result.add(input.substring(start));
        return result.toArray(new String[0]);
    }




    /**
     * Load list with a delimiter, first line holds the headers.
     * @param lines List of string.
     * @param delimiter Delimiter
     * @throws Exception if lines can't be parsed.
     */
    public void load(List<String> lines, Delimiter delimiter) throws Exception
    {
        int maxItems;


        try {


            table.clear();

            maxItems = lines.size();

            // Line 0 holds the headers, so a limit of 10 reads the header line plus at most 10
            // data lines. Skipped blank lines still count toward this limit. A value of -1 means
            // no limit.
            if (truncateListValue > -1)
                maxItems = Math.min(truncateListValue +1, lines.size());


            // Each line is split only at delimiters followed by an even number of double quotes up
            // to the end of the line, which means delimiters inside quoted fields are kept. The
            // limit -1 keeps trailing empty fields, so "a\tb\t" gives three cells. After
            // splitting, each cell is trimmed, except that a cell starting with a backtick only
            // loses the backtick and keeps its spaces.
            for (int i = 0; i < maxItems; i++) {

                //split on delimiters outside of double quotes
                String[] items = lines.get(i).split(
                        delimiter.getValue() +
                                "(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);

                //a leading backtick keeps the value untrimmed
                Arrays.parallelSetAll(items, x->items[x].length()>0 ? items[x].substring(0, 1).equals("`") ? items[x].substring(1) : items[x].trim() : "");

                // Data lines whose cells are all empty are skipped. The first line always replaces
                // the headers, even if it is empty.
                if (i > 0) {
                    Boolean containValue = Arrays.stream(items).anyMatch(x -> x.length() != 0);
                    if (containValue)
                        table.add(new ArrayList<String>(Arrays.asList(items)));
                }
                else
                    headers = new ArrayList <>(Arrays.asList(items));



            }



        } catch (Exception ex) {
            // The message uses the path stored by the last file load, and the cause's own message
            // is not included.
            throw new Exception("Table.load: " + getName() + "\nCan't read file:\n" + path);
        }



    }

    /**
     * Load file as CSV.
     * @param path String, path to file.
     * @param removeLineBreaks boolean, remove line breaks?
     * @throws Exception if file can't be opened.
     */
    public void load (String path, boolean removeLineBreaks) throws Exception {

        load(path, delimiter, removeLineBreaks);

    }

    /**
     * Load file as CSV.
     * @param path String, path to file.
     * @throws Exception if file can't be opened.
     */
    public void load (String path) throws Exception {

        load(path, delimiter, false);
    }


    /**
     * Load as delimiter.
     * @param path String, path to file.
     * @param delimiter Delimiter, CSV or TAB.
     * @throws Exception if file can't be opened.
     */
    public void load (String path, Delimiter delimiter) throws Exception{

        load(path, delimiter, false);
    }


    /**
     * Load as delimiter and remove line breaks.
     * @param path String, path to file.
     * @param delimiter Delimiter
     * @param removeLineBreaks boolean, remove linebreaks?
     * @throws Exception if file can't be opened.
     */
    public void load (String path, Delimiter delimiter, boolean removeLineBreaks) throws Exception {

        // The path is stored before the "stimuli/" prefix is added. This lets save() pass it
        // through its own prefixing without doubling the prefix.
        this.path = path;



        try {

            // Only AUTO and STIMULI read from the stimuli folder. CUSTOM and AUTOUSED read the
            // path as given, relative to the working directory.
            if (relativePath == RelativePath.AUTO ||  relativePath == RelativePath.STIMULI)
                path = "stimuli/" + path;


            List <String> lines = Tools.loadListBOM(path,  removeLineBreaks);
            load(lines, delimiter);
        } catch (Exception ex) {
            throw new Exception("Table.load: " + getName() + "\nCan't read file:\n" + path + "\n" + ex.getMessage());
        }

    }


    /**
     * Save using path from loading.
     * @throws Exception if path is empty.
     */
    public void save() throws Exception {
        save(path);
    }

    /**
     * Save using path.
     * @param path String, path.
     * @throws Exception if path is empty.
     */
    public void save(String path) throws Exception {

        save(path, relativePath);

    }


    /**
     * Save file with path
     * @param path String, path.
     * @param relativePath RelativePath
     * @throws Exception if path is empty.
     */

    public void save(String path, RelativePath relativePath) throws Exception {
        String subject = "";

        if (path.length() == 0)
            throw new Exception("Path is empty.");


        // A leading slash is dropped, so the result is always placed under the prefix below and
        // never at the filesystem root.
        if (path.startsWith("/"))
            path = path.substring(1);

        // When the user data holds a subject, it is inserted into the file name together with the
        // run file name.
        String subjStr = Results.getUserData("subject");

        if ( subjStr != null)
            subject = subjStr + "_";

        File f = new File(path);

        //if we enter a filename for the output, we add it as prefix.
        if (Results.getFileName().length() > 0) {

            // Example: with path "lists/a.txt", run file name "run" and subject "7", the result is
            // "lists/run_7_a.txt". With no subject it is "lists/run_a.txt". When the run file name
            // is empty, the name is used unchanged.
            if (f.getParent() != null && f.getParent().length() > 0)
                path = f.getParent() + "/" + Results.getFileName() + "_" + subject + f.getName();
            else
                path = Results.getFileName() + "_" + subject + f.getName() ;
        }




        // With AUTO, the example above is written to "results/lists/run_7_a.txt". CUSTOM keeps the
        // path relative to the working directory.
        switch (relativePath) {
            case AUTO: path = "results/" + path ; break ;
            case STIMULI: path = "stimuli/" + path; break;
            case AUTOUSED: path = "results/listsUsed/" + path ; break;
            default: break;
        }


        File directory = new File(path).getParentFile();

        if (directory != null && !directory.exists()){
            if (!directory.mkdirs())
                throw new Exception("Table: " + getName() + "\nCan't create folder: " + directory.getAbsolutePath());
        }

        Writer writer = null;


        try{

            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(path), "utf-8"));



            // Every header and every cell is followed by the delimiter, including the last one, so
            // each written line ends with a trailing delimiter.
            for(String header : headers)
                writer.write(header + delimiter.getValue()) ;
            writer.write(System.lineSeparator());


            for (int row = 0; row < table.size(); row++) {
                for (int col = 0; col < table.get(row).size(); col++)
                    writer.write(table.get(row).get(col) + delimiter.getValue());

                writer.write(System.lineSeparator());
            }




        } catch (Exception ex) {
            // The cause's message is dropped. The writer is still closed in the finally block.
            throw new Exception("Table.save: " + getName() + "\nCan't save file:\n" + path) ;
        } finally {
            if (writer != null) { writer.close();}
        }

    }


    @Override
    public String toString() {
        // Produces the same layout as save(), including the trailing delimiter on each line.
        String s = "";

        for(String header : headers)
            s += header + delimiter.getValue();

        s += System.lineSeparator();

        for (int row = 0; row < table.size(); row++) {
            for (int col = 0; col < table.get(row).size(); col++)
                s += table.get(row).get(col) + delimiter.getValue();

            s += System.lineSeparator();
        }


        return s ;

    }







    @Override
    public Table clone() {

        try {
            // New header and row lists are made, so changes to the copy do not reach this table.
            // Rows are copied as they are, also those whose length differs from the header count.
            Table curTable = new Table(new ArrayList(headers), delimiter, relativePath);

            //copy each row
            for (int i = 0; i < table.size(); i++) {
                curTable.table.add(new ArrayList(getRow(i)));
            }

            curTable.name = getName();

            return curTable;
        }
        catch (Exception ex) {
            return null ;
        }

    }


    /**
     * Randomize list.
     */
    public void randomize(){

        Collections.shuffle(table);
    }

    /**
     * Randomize so that no row is followed by numOfConsecutives rows with the same values in a column.
     * @param numOfConsecutives int, number of following rows compared.
     * @param columns String[], column names.
     * @throws Exception if no suitable randomization can be found.
     */
    public void randomizeNoConsecutives(int numOfConsecutives, String []  columns) throws Exception {
        Table list ;
        int tries;
        boolean wrong;

        try {
            list = clone();

            wrong = true;
            // Allows at most one million shuffles before giving up with an exception.
            tries = 1000000 ;

            while (wrong) {

                tries--;

                wrong = true ;
                list.randomize();



                // A row starting at i is compared with the numOfConsecutives rows after it. Start
                // rows 0 through size-numOfConsecutives-1 are tested. With fewer rows than that,
                // wrong stays true and every try fails until the limit is reached.
                for (int i = 0; i < list.size()-numOfConsecutives; i++) {


                    for (int k = 0; k < columns.length; k++) {

                        wrong = true ;

                        // The index comes from this table's headers. It matches the clone's column
                        // because clone copies the headers in the same order.
                        int colIndex = getColIndexFromHeader(columns[k]) ;


                        for (int j = 0; j < numOfConsecutives; j++) {

                            // A shuffle is rejected only when all of the following
                            // numOfConsecutives rows equal row i in a listed column. With
                            // numOfConsecutives 2, the values a,a are allowed but a,a,a are not.
                            if (!list.table.get(i).get(colIndex).equals(list.table.get(i + 1 + j).get(colIndex))) {
                                wrong = false;
                                break;
                            }


                        }

                        if (wrong)
                            break;

                    }

                    if (wrong)
                        break;

                }

                // On success the table takes over the clone's row lists, so the rows stored
                // afterwards are new list objects.
                if (!wrong)
                    table = list.table;
                else if (tries == 0) {
                    throw new Exception("Can't find a suitable randomization.");
                }

            }


        }

        catch (Exception ex) {
            if (getName() != null && getName().length() > 0)
                throw new Exception("Table: " + getName() + "\nRandomizeNoConsecutives: " + ex.getMessage());
            else
                throw new Exception("Table:\nRandomizeNoConsecutives: " + ex.getMessage());
        }


    }


    /**
     * Randomize with max consecutive items.
     * @param col String, column name.
     * @param maxConsecutives int
     * @throws Exception if can't find a randomization.
     */
    public void randomizeNoConsecutives(String col, int maxConsecutives) throws Exception {
        RandomizeNoConsecutives rnc = new RandomizeNoConsecutives(this, col, maxConsecutives);
        List<List<String>> ar = rnc.findSequence();


        if (ar.size() == 0)
            throw new Exception("Table: " + getName() + ", can't find a randomization");

        setContentWithoutHeaders(ar);

    }


    /**
     * Randomize based on boundaries for blocks or trials.
     * @param col String, column name
     * @param items HashMap-String-Integer. String = block name, integer = trials.
     * @throws Exception if can't find a randomization.
     */
    public void randomizeNoConsecutives(String col, HashMap<String, Integer> items) throws Exception {
        RandomizeNoConsecutives rnc = new RandomizeNoConsecutives(this, col, items);
        List<List<String>> ar = rnc.findSequence();

        if (ar.size() == 0)
            throw new Exception("Table: " + getName() + ", can't find a randomization");

        setContentWithoutHeaders(ar);

    }

    /**
     * Randomize based on boundaries for blocks or trials.
     * @param col String, column name
     * @param items HashMap-String-Integer. String = block name, integer = trials.
     * @param removeLabelIndex boolean, remove all items and keep only non-block label.
     * @throws Exception if can't find a randomization.
     */
    public void randomizeNoConsecutives(String col, HashMap<String, Integer> items, boolean removeLabelIndex) throws Exception {
        RandomizeNoConsecutives rnc = new RandomizeNoConsecutives(this, col, items, removeLabelIndex);
        List<List<String>> ar = rnc.findSequence();

        if (ar.size() == 0)
            throw new Exception("Table: " + getName() + ", can't find a randomization");

        setContentWithoutHeaders(ar);

    }

    /**
     * Get index of last row.
     * @return int
     */
    public int getLastRow() {

        return size()-1;
    }

    /**
     * Get empty row with actual header size.
     * @return List String
     */
    public List <String> getEmptyRow() {


        List<String> cols = new ArrayList<>();

        for (int col = 0; col < headers.size(); col++) {
            cols.add("");
        }

        return cols;


    }

    /**
     * Add row at an index
     * @param index int
     * @param row List String
     * @throws Exception if row length doesn't match headers.
     */
    public void addRow(int index, List <String> row) throws Exception {
        try {
            if (headers.size() != row.size())
                throw new Exception("addRow:\nlength of headers and input isn't equal.") ;

            // An index at or past the end appends the row. The list is stored as given, not
            // copied.
            if (index < size())
                table.add(index, row);
            else
                table.add(row);
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }


    }

    /**
     * Add empty row at index
     * @param index int
     * @throws Exception on error.
     */
    public void addRow(int index) throws Exception {
        try {
            if (index < size())
                table.add(index, getEmptyRow());
            else
                table.add(getEmptyRow());
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }


    }


    /**
     * Append row.
     * @param row List string
     * @throws Exception if row length doesn't match headers.
     */
    public void appendRow(List <String> row) throws Exception {
        try {
            // The row must have exactly one cell per header, and it is stored without copying.
            if (headers.size() != row.size())
                throw new Exception("addRow:\nlength of headers and input isn't equal.") ;
            table.add(row);
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }

    }


    /**
     * Append empty row.
     * @throws Exception on error.
     */
    public void appendRow() throws Exception {
        try {

            table.add(getEmptyRow());
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }

    }



    /**
     * Append content at the end for last row.
     * @param row LinkedHashMap-String
     * @throws Exception if can't add row.
     */
    public void appendRow(LinkedHashMap <String, String> row) throws Exception {
        try {


            // The empty row is added before new columns are appended, so it gets a cell for each
            // new column too. Keys absent from the map stay "" in this row, and new columns are ""
            // in older rows.
            appendRow();


            for (String header : row.keySet()) {
                if (!headersContains(header))
                 appendColumn(header);

            }


            for (Map.Entry<String, String> entry : row.entrySet()) {
                setItem(size() - 1, entry.getKey(), entry.getValue());
            }
        }

        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }
    }


    /**
     * Add column at an index.
     * @param index int
     * @param column String, column name.
     * @throws Exception if the column already exists.
     */
    public void addColumn(int index, String column) throws Exception {
        addColumn(index, column, "");
    }


    /**
     * Add column with content at an index.
     * @param index int
     * @param column String, column name.
     * @param value String, value to populate column, if left as blank it remains empty.
     * @throws Exception if the column already exists.
     */
    public void addColumn(int index, String column, String value) throws Exception {

        try {
            // Column names must be unique here, because later lookups by name use the first match.
            if (headers.indexOf(column) > -1)
                throw new Exception("Table.addColumn: " + getName() + "\nColumn already exists: " + column);

            if ( index < headers.size())
                headers.add(index, column);
            else
                headers.add(column);

            for (int i = 0; i < table.size(); i++) {
                // The index is compared against the header list after it has grown. For an index
                // equal to the old column count, add(index, value) still lands at the end of each
                // row.
                if ( index < headers.size())
                    table.get(i).add(index, value);
                else
                    table.get(i).add(value);
            }
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }

    }


    /**
     * Fill existing column with content.
     * @param column String, column name.
     * @param value List String, values for all rows.
     * @throws Exception if can't fill the existing column.
     */
    public void fillColumn(String column, List <String> value) throws Exception {
        try {

            if (!headers.contains(column))
                throw new Exception("Column header doesn't exists.");

            if (value.size() != table.size())
                throw new Exception("Number of rows doesn't match list count.");

            int index = headers.indexOf(column);

            for (int i = 0; i < table.size(); i++) {

                table.get(i).set(index, value.get(i));
            }
        } catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }
    }


    /**
     * Append column, content needs to have the same amount as rows.
     * @param column String, column name.
     * @param value List String, values for all rows
     * @throws Exception if the column exists or the row count doesn't match.
     */
    public void appendColumn(String column, List <String> value) throws Exception {
        try {

            if (headers.contains(column))
                throw new Exception("Column header does already exists.");

            if (value.size() != table.size())
                throw new Exception("Number of rows doesn't match list count.");

            headers.add(column);

            for (int i = 0; i < table.size(); i++) {

                table.get(i).add(value.get(i));
            }
        } catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }
    }


    /**
     * Append column and fill with same value for all rows.
     * @param column String, column name.
     * @param value String, value, same for all rows.
     * @throws Exception if the column already exists.
     */
    public void appendColumn(String column, String value) throws Exception {
        addColumn(headers.size(), column, value);
    }


    /**
     * Append an empty column.
     * @param column String, column name
     * @throws Exception if the column already exists.
     */
    public void appendColumn(String column) throws Exception {
        addColumn(headers.size(), column, "");

    }

    /**
     * Append column and fill with numbers from 1 to number of rows.
     * @throws Exception if the column already exists.
     */
    public void appendOrigColumn() throws Exception {
        // The numbers follow the row order at the time of the call, starting at 1. For example,
        // three rows get "1", "2" and "3".
        addColumn(headers.size(), "OrigIndex", "");
        int colIndex = getColIndexFromHeader("OrigIndex");
        for (int row = 0; row < table.size(); row++)
            table.get(row).set(colIndex, String.valueOf(row+1));

    }


    /**
     * Add content over all rows as new columns at the start.
     * @param content LinkedHashMap-String-String.
     * @throws Exception if a column already exists.
     */
    public void addContentOverAllRows(LinkedHashMap<String, String> content) throws Exception {

        addContentOverAllRows(0, content);

    }


    /**
     * Add content over all rows as new columns at an index.
     * @param index int
     * @param content LinkedHashMap-String-String.
     * @throws Exception if a column already exists.
     */
    public void addContentOverAllRows(int index, LinkedHashMap<String, String> content) throws Exception {

        try {

            for (Map.Entry<String, String> entry : content.entrySet()) {

                // The index advances for each entry, so the new columns appear together in the
                // map's order.
                addColumn(index++, entry.getKey(), entry.getValue());
            }


        } catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }

    }


    /**
     * Add content over all rows as new columns at the position of a specified column.
     *
     * @param header String, at which column header we add the content
     * @param content LinkedHashMap-String-String
     * @throws Exception if the header can't be found or a column already exists.
     */
    public void addContentOverAllRows(String header, LinkedHashMap<String, String> content) throws Exception {


        int colIndex = getColIndexFromHeader(header);

        addContentOverAllRows(colIndex, content);

    }


    /**
     * Extend one value over all rows.
     * @param colName String, column name.
     * @throws Exception, can't find content or column.
     */
    public void extendContentOverAllRows (String colName) throws Exception {

        try {

            String value = "";

            int colIndex = getColIndexFromHeader(colName);

            if (colIndex == -1)
                throw new Exception("extendContentOverAllRows:\nCan't find column: " + colName);

            //find first non-empty value and store it
            for (int row = 0; row < table.size(); row++) {
                // Only the first non-empty value is used. It overwrites every row, including rows
                // that already hold a different value.
                if (table.get(row).get(colIndex).length() > 0) {
                    value = table.get(row).get(colIndex);
                    break;
                }
            }

            if (value.length() == 0)
                throw new Exception("extendContentOverAllRows:\nCan't find value in column: " + colName);

            //set this value to all rows
            for (int row = 0; row < table.size(); row++) {
                table.get(row).set(colIndex, value);
            }

        } catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }

    }


    /**
     * Populate a column based on a source column, e.g. switch between left and right colors.
     * @param srcHeader String, source column name.
     * @param targetHeader String, target column name.
     * @param value String, value inserted if there is a value on the same row.
     * @throws Exception, can't find column.
     */
    public void populateColumnBasedOn (String srcHeader, String targetHeader, String value) throws Exception {

        int colSrcIndex = getColIndexFromHeader(srcHeader);
        int colTargetIndex = getColIndexFromHeader(targetHeader);


        if (colSrcIndex == -1)
            throw new Exception("populateColumnBasedOn:\nCan't find column: " + srcHeader);

        if (colTargetIndex == -1)
            throw new Exception("populateColumnBasedOn:\nCan't find column: " + targetHeader);


        for (int row = 0; row < table.size(); row++) {
            // Rows with an empty source cell keep their target cell unchanged.
            if (!table.get(row).get(colSrcIndex).isEmpty())
                table.get(row).set(colTargetIndex, value);
        }


    }



    public void removeEmptyRows(List <String> skipItems) throws Exception {
        boolean empty ;

        // Walks backwards so that removing a row does not shift rows not yet visited.
        for (int row = table.size()-1; row >= 0 ; row--) {

            empty = true ;

            for (int col = 0; col < headers.size() ; col++) {

                // Columns listed in skipItems are ignored when judging emptiness. For example, a
                // row with only an index column filled counts as empty if that column is skipped.
                // null means every column counts.
                if (skipItems != null && skipItems.contains(headers.get(col))){
                     continue ;
                }

                if (!table.get(row).get(col).isEmpty()) {
                    empty = false;
                    break;
                }
            }
            if  (empty)
                removeRow(row);
        }

    }

    public void removeEmptyRows() throws Exception {
        removeEmptyRows(null);
    }


    /**
     * Remove rows based on column name and value.
     * @param column String, coulmn name.
     * @param item String, value to be found.
     * @throws Exception, can't find column.
     */
    public void removeRowWhere(String column, String item) throws Exception {

        // A missing value gives -1, which removeRow rejects with an exception. Only the first
        // matching row is removed.
        int index = findIndexInColumn(column, item);

        removeRow(index);

    }


    /**
     * Remove a row at an index.
     * @param index int
     * @throws Exception Out of range exception.
     */
    public void removeRow(int index) throws Exception {
        try {
            if (index < 0 || index >= table.size())
                throw new Exception("Table.deleteRow: " + getName() + "\nIndex exceeds boundaries.");

            table.remove(index);
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }

    }


    /**
     * Remove a column at an index.
     * @param index int
     * @throws Exception out of range exception.
     */
    public void removeColumn(int index) throws Exception {
        try {
            if (index >= headers.size())
                throw new Exception("Table.deleteColumn: " + getName() + "\nIndex exceeds number of columns.");

            for (int i = 0; i < table.size(); i++) {
                table.get(i).remove(index);
            }

            // Each row's cell is removed first, then the header, so positions still match while
            // the rows are edited.
            headers.remove(index);
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }

    }


    /**
     * Remove a column by name.
     * @param colName String, column name.
     * @throws Exception if it can't find the column.
     */
    public void removeColumn(String colName) throws Exception {


        int index = headers.indexOf(colName);

        if (index == -1)
            throw new Exception("Table.deleteColumn: " + getName() + "\nCan't find column: " + colName);

        removeColumn(index);

    }



    public void removeColumns(List <String> cols) throws Exception {

        for (String s: cols) {
            removeColumn(s);
        }

    }


    public void keepColumns(List <String> cols) throws Exception {

        // Every header not named in cols is removed, and the remaining columns keep their order.
        // Names in cols that are not headers are ignored.
        List <String> toRemove = new ArrayList<>(headers);

        toRemove.removeAll(cols);

        removeColumns(toRemove);

    }


     /**
     * Return a column as List-String.
     * @param col String, column name.
      * @return List String.
     * @throws Exception if the column can't be found.
     */
    public List <String> getColumn(String col) throws Exception {

        List <String> colList = new ArrayList<>();
        int colIndex = getColIndexFromHeader(col) ;


        for (int row = 0; row < table.size(); row++) {
           colList.add(table.get(row).get(colIndex));
        }

        return colList;

    }


    /**
     * Return a column as a joined string by delimiter,
     * e.g. "First1 First2 First2".
     * @param col String, column name.
     * @param delimiter String, e.g " " or ",".
     * @return String.
     * @throws Exception, can't find column.
     */
    public String getColumnAsString(String col, String delimiter) throws Exception {
        List <String> colList = getColumn(col);
        return String.join (delimiter, colList);


    }


    /**
     * Return a column with unique values.
     * @param col String, column name.
     * @return List-String, unique names.
     * @throws Exception, column can't be found.
     */
    public List <String> getColumnUnique(String col) throws  Exception {

        if (!headers.contains(col))
            throw new Exception ("getColumnUnique: can't find column: " + col) ;

        // distinct keeps the first occurrence of each value, in row order.
        return getColumn(col).stream().distinct().collect(Collectors.toList());

    }


    /**
     * Rename a column from one name to another.
     * @param newName String, new name.
     * @param oldName String, old name.
     * @throws Exception if old name cannot be found.
     */
    public void renameColumn(String newName, String oldName) throws Exception {
        try {

            if (oldName.length() == 0 || newName.length() == 0)
                throw new Exception("renameColumn:\nOne or more inputs are empty." );

            if (headers.contains(oldName))
                headers.set(headers.indexOf(oldName), newName);
            else
                throw new Exception("renameColumn:\nCan't find column name: " + oldName );

        }

        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }



    }

    /**
     * Merge two columns and remove col2, merge by row position, e.g. speakers.
     * Header order needs to be known.
     * @param col1 String, first column name.
     * @param col2 String, second column name.
     * @throws Exception if column names cannot be found.
     */
    public void mergeColumns(String col1, String col2) throws Exception {
        try {
                int c2 = getColIndexFromHeader(col2);

                //none in the table
                if (c2 == -1)
                    throw new Exception("mergeColumns\nCan't find header: " + col1);


                int c1 = headers.indexOf(col1);

                //we don't have that in our table,
                //so we change the name instead.
                if (c1 == -1) {
                    // When col1 is absent, col2 is renamed to col1 instead of merging. Note the
                    // argument order: renameColumn(new, old).
                    renameColumn(col1, col2);
                    return;
                }



                // The values are joined without a separator. For example, "ab" and "cd" give
                // "abcd".
                for (int row = 0; row< table.size(); row++) {
                    //add c2 to end of c1
                    table.get(row).set(c1,  table.get(row).get(c1) +  table.get(row).get(c2));
                }


                //remove the second column
                removeColumn(c2);
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage()) ;
        }
    }


    /**
     * Concat tables together
     * @param newTable Table
     */
    public void concat(Table newTable){


        // The merged headers keep this table's order, followed by the other table's new names in
        // their own order.
        Set<String> newHeaders = new LinkedHashSet<>(headers);
        newHeaders.addAll(newTable.headers);

        headers = new ArrayList<>(newHeaders) ;

         // Rows are appended by position, not matched by header name. Existing rows keep their
         // length when new headers are added, so the columns only line up when both tables share
         // the same header order.
         Table deepCopy = newTable.clone() ;


        for (List <String> items: deepCopy.getTable()) {
            table.add(items);
        }


    }


    public void concatColumns(Table newTable) throws Exception {


        // The rows are joined side by side, so both tables need the same row count.
        if (getRowCount() != newTable.getRowCount())
            throw new Exception("Tables sizes are not equal.");


        // A column both tables share is kept once, with this table's cells.
        List <String> newCols = new ArrayList<>(newTable.headers);
        newCols.removeAll(headers);

        Set<String> newHeaders = new LinkedHashSet<>(headers);
        newHeaders.addAll(newTable.headers);

        headers = new ArrayList<>(newHeaders) ;

        for (int row = 0; row < getRowCount(); row++) {
            List <String> curRow =  table.get(row);
            for (String col : newCols)
                curRow.add(newTable.getItem(row, col));
            table.set(row, curRow);
        }


    }

    public Map <String, Integer> getHeaderIndexes() {

        // If a header name appears twice, the map holds the later index.
        Map<String, Integer> h = new HashMap<>();

        for (int i = 0; i< getHeaders().size(); i++) {
            h.put(headers.get(i), i);

        }

        return h;
    }

    public void concatWithDiffColumns(Table newTable) throws Exception {
        List <String> newHeaders = newTable.getHeaders() ;

        // Columns missing here are appended first, empty in the existing rows. Then each incoming
        // row is placed by header name, and columns it lacks stay empty.
        if (!newHeaders.equals(headers)) {

             List <String> diff = new ArrayList<String>(newHeaders);
                diff.removeAll(headers);

             for (String h: diff) {
                 appendColumn(h);
             }


            Map <String, Integer> headerMap = getHeaderIndexes();
            Map <String, Integer> headerNewMap = newTable.getHeaderIndexes();


            for (int row = 0; row < newTable.getRowCount() ; row++) {

                appendRow();

                int lastRow = getRowCount()-1;

                for (Map.Entry<String, Integer> entry : headerNewMap.entrySet()) {

                   setItem( lastRow, headerMap.get(entry.getKey()),  newTable.getItem(row, entry.getKey()));
                }


            }


        }
        else
            concat(newTable);

    }

    /**
     * Keep only headers and rows that also exist in another table.
     * @param newTable Table
     */
    public void distinct(Table newTable){


        // The cells of the columns dropped from the headers are dropped from each row too.
        for (int col = headers.size() - 1; col >= 0; col--) {
            if (!newTable.headers.contains(headers.get(col))) {
                for (List <String> row : table)
                    row.remove(col);
            }
        }
        headers.retainAll(newTable.headers);
        // A row is kept when an equal row, compared element by element, exists in the other table.
        table.retainAll(newTable.table);

    }


    /**
     * Insert value to specific cell.
     * @param row int
     * @param col int
     * @param value String
     * @throws Exception if row or column are out of boundaries
     */
    public void setItem(int row, int col, String value) throws Exception {
        try {
            if (row >= table.size())
                throw new Exception("Row index exceeds number of rows.");

            if (col >= headers.size())
                throw new Exception("Col index exceeds number of columns.");

            table.get(row).set(col, value);
        }
        catch (Exception ex) {
            throw new Exception("Table.setItem: " + getName() + "\n" + ex.getMessage());
        }
    }


    /**
     * Re-write content in a specific cell.
     * @param row int
     * @param header String, column name.
     * @param value String
     * @throws Exception if header name cannot be found.
     */
    public void setItem(int row, String header, String value) throws Exception {

        int colIndex = getColIndexFromHeader(header);

        if (colIndex < 0)
            throw new Exception("Table.setItem: " + getName() + "\nCan't find header: " + header);

        setItem(row, colIndex, value);


    }

    /**
     * Get item at specific position.
     * @param row int
     * @param col int
     * @return String value
     * @throws Exception if row or column are out of boundaries
     */
    public String getItem(int row, int col) throws Exception {
        try {
            if (row < 0 || row >= table.size())
                throw new Exception("Row index exceeds boundaries.");

            if (col < 0 || col >= headers.size())
                throw new Exception("Col index exceeds boundaries.");


            return table.get(row).get(col);
        } catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }

    }


    /**
     * Get content of a specific cell.
     * @param row int
     * @param col String, column name.
     * @return String value
     * @throws Exception if header name cannot be found.
     */
    public String getItem(int row, String col) throws Exception {
        try {
            return getItem(row, getColIndexFromHeader(col));
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }
    }



    /**
     * Get row at a specific location, return list with string.
     * @param row int
     * @return List with string
     * @throws Exception when index exceeds row count.
     */
    public List <String> getRow(int row) throws Exception {

        try {
            if (row < 0 || row >= table.size())
                throw new Exception("Row exceeds boundaries.");

            // This returns the stored row list, so edits to it change the table.
            return table.get(row);
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }


    }


    /**
     * Get row as LinkedHashMap value
     * @param row int
     * @return LinkedHashMap with string
     * @throws Exception when index exceeds row count.
     */
    public LinkedHashMap <String, String> getRowAsDict(int row) throws Exception {
        try
        {

            if (row < 0 || row >= table.size())
                throw new Exception("Table.getRow\nRow index exceeds boundaries.");
            LinkedHashMap <String, String> map = new LinkedHashMap <String, String>();

            for (int i = 0; i < headers.size(); i++) {
                map.put(headers.get(i), table.get(row).get(i));
            }

            return map;
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }
    }


    /**
     * Set row content at an index.
     * @param rowIndex int
     * @param row List String
     * @throws Exception if row index exceeds row count.
     */
    public void setRow(int rowIndex, List <String> row) throws Exception {
        if (rowIndex >= 0 && rowIndex < table.size())
            table.set(rowIndex, row);
        else
            throw new Exception("Table.getRow\nRow index exceeds boundaries.");

    }

    /**
     * Swap rows.
     * @param rowIndex1 index 1
     * @param rowIndex2 index 2
     * @throws Exception, index out of bound.
     */
    public void swapRows(int rowIndex1, int rowIndex2) throws Exception {
        if (rowIndex1 >= 0 && rowIndex2 >= 0 && rowIndex1 < table.size() && rowIndex2 < table.size()) {
            List <String> row1 = getRow(rowIndex1);
            List <String> row2 = getRow(rowIndex2);

            // Only the list references are exchanged, and no cells are copied.
            setRow(rowIndex1, row2);
            setRow(rowIndex2, row1);
        }
        else
            throw new Exception("Table.swapRowws\nRow index exceeds boundaries.");

    }



    /**
     * Operators are searched in this order. "%" comes first, and the two-character forms come
     * before "<", ">" and "=", because "<=" would otherwise be found as "<". Any text to the left
     * of the operator is ignored. Example: ">= 5" gives {">=", "5"}.
     */
    public String[] splitCommand(String command) {

        //two-character operators are checked before their one-character prefixes

        String [] options = {"%", "<=", ">=", "<>", "<", ">", "="};
        int i;

        command = command.trim();

        for (i = 0; i <options.length; i++) {

            int index = command.indexOf(options[i]);

            if (index > -1) {

                //if we have a modulus calculation
                if (options[i].equals("%")) {
                    //split items after this
                    String mod = command.substring(index+options[i].length()).trim();
                    // The modulus form must contain "==". For example, "% 2 == 1" gives {"%", "2",
                    // "1"}, meaning cell mod 2 equals 1.
                    String [] modParts = mod.split("==");
                    return new String []{options[i], modParts[0], modParts[1]} ;
                }
                else {
                    return  new String [] {options[i],  command.substring(index+options[i].length()).trim() };
                }

            }
        }

        // null means no operator was found. getRowsWhere then matches the whole command as an
        // exact cell value.
        return null ;
    }


    /**
     * Return sublist of a table.
     * @param fromRow int
     * @param toRow int
     * @return Table
     * @throws Exception if a row is out of range.
     */
    public Table subList(int fromRow, int toRow) throws Exception {
        try {

            Table newTable = new Table(new ArrayList(headers), delimiter, relativePath);

            // toRow is exclusive. The rows are shared with this table, not copied.
            for (int row = fromRow; row < toRow; row++) {
               newTable.appendRow(getRow(row));
            }

            return newTable;

        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }
    }


    /**
     * Return sublist of a table starting at a row.
     * @param fromRow int
     * @return Table
     * @throws Exception if a row is out of range.
     */
    public Table subList(int fromRow) throws Exception {
       return subList(fromRow, getRowCount());
    }



    /**
     * Return a row if column contains item.
     * @param col column index
     * @param item value to find.
     * @return List String
     * @throws Exception if error occurs
     */
    public List <String> findInColumn(int col, String item) throws Exception {

        for (int row = 0; row< table.size() ; row++) {
            if (table.get(row).get(col).equals(item)) {
            return  getRow(row) ;
            }
        }

        return  null ;

    }

    /**
     * Return index if column contains item.
     * @param col column index
     * @param item value to find.
     * @return int, row index, -1 if not found.
     * @throws Exception if error occurs
     */
    public int findIndexInColumn(int col, String item) throws Exception {

        for (int row = 0; row< table.size() ; row++) {
            if (table.get(row).get(col).equals(item)) {
                return  row ;
            }
        }

        return  -1 ;

    }


    /**
     * Return index if column contains item.
     * @param header String, column name.
     * @param item String, value to find.
     * @return int, if contains, -1 if not contains value.
     * @throws Exception if header cannot be found, or if error occurs.
     */
    public int findIndexInColumn(String header, String item) throws Exception {
        int col = getColIndexFromHeader(header);
        for (int row = 0; row< table.size() ; row++) {
            if (table.get(row).get(col).equals(item)) {
                return  row ;
            }
        }

        return  -1 ;

    }


    /**
     * Return a new list if we meet the criteria
     * @param header which column are we looking at
     * @param command which command are we using = >= etc.
     * @return table with content
     * @throws Exception if header can't be found or a value isn't a number.
     */
    public Table getRowsWhere(String header, String command) throws Exception {
        try {
            int value ;

            String[] commands = splitCommand(command);
            int col = getColIndexFromHeader(header) ;

            if (col == -1)
                throw new Exception("getRowsWhere\nCan't find header: " + header);

            // The rows of the returned table are the same list objects as this table's rows, so
            // editing a cell in one table changes the other.
            Table newTable = new Table(new ArrayList(headers), delimiter, relativePath) ;

            for (int row = 0; row< table.size() ; row++) {

                if (commands == null) {
                    // Without an operator, the untrimmed command string must equal the cell
                    // exactly.
                    if (table.get(row).get(col).equals(command)) {
                        newTable.appendRow(table.get(row));
                    }
                } else {
                    boolean add = false ;
                    //integer
                    switch (commands[0]) {

                        case "=" :          add = table.get(row).get(col).equals(commands[1]); break;

                        case "<>" :         add = !table.get(row).get(col).equals(commands[1]); break;

                        // For "%", "<", ">", "<=" and ">=", the cells are parsed as integers. A
                        // non-integer cell in any row aborts the whole call with an exception.
                        case  "%":          add = Integer.parseInt( table.get(row).get(col)) % Integer.parseInt( commands[1]) == Integer.parseInt(commands[2]); break;

                        case ">" :
                        case "<" :
                        case ">=":
                        case "<=":
                           value = Integer.parseInt(commands[1]);

                            switch (commands[0]) {

                                case  "<=" : add = Integer.parseInt( table.get(row).get(col)) <= value  ; break;
                                case  ">=":  add = Integer.parseInt( table.get(row).get(col)) >= value ; break;
                                case  "<":   add = Integer.parseInt( table.get(row).get(col)) < value ; break;
                                case  ">" :  add = Integer.parseInt( table.get(row).get(col)) > value ; break;
                            }

                            break;

                    }

                    if ( add ) {
                        newTable.appendRow(table.get(row));

                    }
                }

            }

            return  newTable ;
        }
        catch (Exception ex) {
            throw new Exception("Table: " + getName() + "\n" + ex.getMessage());
        }
    }


    /**
     * Get list of rows with index.
     * The equivalent in R = data[c(1, 3, 4), ]
     *
     * @param rows row indexes
     * @throws Exception, out of bound
     */
    public Table getRowsWithIndex(Integer [] rows) throws Exception {

       Table t = new Table(new ArrayList<>(headers), delimiter, relativePath);

       // The rows are shared with this table, and an index may appear more than once.
       for (int index: rows) {
           t.appendRow(getRow(index));
       }

       return t;

    }


    /**
     * Returns number of items in column
     * @return number of items
     */
    public int getRowCount() {return table.size();}

    /**
     * Returns number of items in row
     * @return number of items
     */
    public int getColCount() {return headers.size();}



    /**
     * Returns number of items in column
     * @return number of items
     */
    public int size() {return table.size();}

    /**
     * Clear headers and table.
     */
    public void clear() {
        table.clear();
        headers.clear();
    }



    /**
     * Return random row as a LinkedHashMap String String
     * @return LinkedHashMap [header, content]
     */
    public LinkedHashMap <String, String> getRandomRowAsDict() throws Exception {
        int num = Tools.getRandomNumber(0, table.size()-1);
        return getRowAsDict(num);
    }
    /**
     * Return random row.
     * @return List string
     * @throws Exception if array indexes.
     */
    public List<String> getRandomRow() throws Exception {
        int num = Tools.getRandomNumber(0, table.size()-1);
        return getRow(num);
    }


    /**
     * Return random number of rows.
     * @param count number of rows
     * @return table
     */
    public Table getRandomSet(int count) throws Exception {
        Table t = clone();
        t.randomize();
        // Works on a clone, so the returned rows are independent of this table. A count larger
        // than the row count returns all rows in shuffled order.
        return t.subList(0, Math.min(count, t.getRowCount()));
    }


    /**
     * Return table with columns permuted.
     * @param permAr 1D Array
     * @return Table
     */
    public Table permutateColumns(int [] permAr) throws Exception {

        // Column i of the result receives the contents of column permAr[i], while the header names
        // stay in place. For example, permAr {2,0,1} puts the old third column's values under the
        // first header. Columns beyond permAr's length keep their values.
        Table t = clone();

        for (int i = 0; i<permAr.length; i++) {
            String colNameStr = getHeaders().get(permAr[i]);
            String colNameDest = getHeaders().get(i);
            t.fillColumn(colNameDest,  getColumn(colNameStr));
        }

        return t;

    }


    /**
     * Randomize array and shuffle columns.
     * @return Table
     * @throws Exception, Error, check for exception.
     */
    public Table randomizeColumns() throws Exception {

       int [] permAr = Tools.fillArrayBalancedZeroBased(headers.size(), headers.size());
           permAr = Tools.randomizeArray(permAr);
       return this.permutateColumns(permAr);


    }

    /**
     * Collect all combinations of numbers from start to end filling data from index on.
     * @param combinations List, receives the found combinations.
     * @param data int[], current combination.
     * @param start int
     * @param end int
     * @param index int
     */
    private void combinationRecursive(List<int[]> combinations, int[] data, int start, int end, int index) {

        // Each branch either places start at this index or skips it, which yields the combinations
        // in ascending order. The array is cloned because data is reused by later calls.
        if (index == data.length) {
            int[] combination = data.clone();
            combinations.add(combination);
        } else if (start <= end) {
            data[index] = start;
            combinationRecursive(combinations, data, start + 1, end, index + 1);
            combinationRecursive(combinations, data, start + 1, end, index);
        }
    }

    // Function to generate all unique combinations of numbers [0, n-1] of length r
    public List<int[]> generateAllCombinations(int n, int r) {
        List<int[]> combinations = new ArrayList<>();
        // Example: n 4 and r 2 give 6 arrays: [0,1], [0,2], [0,3], [1,2], [1,3] and [2,3]. r 0
        // gives one empty array, and r greater than n gives none.
        combinationRecursive(combinations, new int[r], 0, n - 1, 0);
        return combinations;
    }



    /**
     * Builds numOfBlocks maps over positions 0..maxNum-1. Each map sends every position to another
     * position: no position maps to itself, and no pair maps onto each other (a→b with b→a).
     * Across blocks, no position gets the same target twice, and no block may send p back to j
     * when another block sends j to p. For example, with maxNum 4, {0→1, 1→2, 2→3, 3→0} is
     * accepted, while any map holding 0→1 and 1→0 is rejected. maxTries bounds the drawn maps over
     * all blocks, so the call throws when no further block can be found in that many draws.
     */
    public static ArrayList <Map <Integer,Integer>> getRandomPairsFromArray(int maxNum, int maxTries, int numOfBlocks) throws Exception
    {

        Map <Integer,Integer> blockAr = new HashMap<Integer, Integer>();
        ArrayList<Map <Integer, Integer>> blocks = new ArrayList<Map <Integer, Integer>>();
        boolean found ;
        int num;
        int tries = 0;


        try
        {


            for (int k = 0; k < maxTries; k++)
            {
                found = false;

                while (!found && tries++ < maxTries)
                {

                    found = true;
                    ArrayList<Integer> unusedAr = new ArrayList<>();

                    //fill array to swap
                    for (int i = 0; i < maxNum; i++)
                        unusedAr.add(i);

                    //fill array with items to swap
                    blockAr = new HashMap<Integer, Integer>();

                    for (int i = 0; i < maxNum; i++)
                    {

                        //get random number to place into location
                        num = Tools.getRandomNumber(0, unusedAr.size() - 1);


                        //get random numbers as long as we don't have a conflict with ourselves
                        if (i < maxNum - 1)
                        {
                            // Draws again until the drawn value differs from the own index. This
                            // works only before the last position, because at the last position
                            // only one value is left and redrawing cannot change it.
                            while (unusedAr.get(num) == i)
                                num = Tools.getRandomNumber(0, unusedAr.size() - 1);

                            blockAr.put(i, unusedAr.get(num));
                            unusedAr.remove(num);

                        } else {
                            //if we might get a conflict with ourselves, fix the swap
                            if (unusedAr.get(num) == i)
                            {
                                //swap the last element with a random position, but avoid the last item, use maxNum -2
                                //so we avoid a scenario where we have a5,5
                                num = Tools.getRandomNumber(0, maxNum - 2);
                                // The single leftover value equals the last index here. It goes to
                                // a random earlier position, and that position's old value moves
                                // to the last position. The draw range stops at maxNum-2 so the
                                // earlier position is never the last one itself.
                                int temp = blockAr.get(num);

                                blockAr.put(num, unusedAr.get(0));
                                blockAr.put(i, temp);

                            } else
                                blockAr.put(i, unusedAr.get(num));

                        }

                    }


                    // do we have a swap conflict at all before? Otherwise add current to list
                    if (blocks.size() == 0)
                    {
                        // For the first block there is nothing to compare against, so only mutual
                        // pairs within the block are checked.
                        for (int j = 0; j < maxNum; j++)
                        {
                            //check if the swap conflicts with ourselves, this is something we don't wanna do
                            int p1 = blockAr.get(j);
                            if (blockAr.get(p1) == j)
                            {
                                found = false;
                                break;
                            }
                        }
                    } else
                    {

                        //Check for swap conflict over all lists
                        for (int n = 0; n < blocks.size(); n++)
                        {

                            for (int j = 0; j < maxNum; j++)
                            {

                                // p1 is this block's target for j, and p2 is an earlier block's
                                // target for j. The block is rejected on a repeated target, a
                                // mutual pair inside this block, or a crossover where the earlier
                                // block maps p1 back to j.
                                int p1 = blockAr.get(j);
                                int p2 = blocks.get(n).get(j);

                                // 1. swap items that are already
                                //    occured in prior lists
                                // 2. swap a location with itself
                                // 3. swap the same location with each other (crossover)
                                if ((p1 == p2) || blockAr.get(p1) == j || blocks.get(n).get(p1) == j)
                                {
                                    found = false;
                                    break;
                                }
                            }

                            if (!found)
                                break;
                        }


                    }

                    if (found)
                    {

                        //Check that we don't have a number in the blocks, because
                        //that cannot be swapped!
                        for (int i = 0; i < blockAr.size(); i++)
                        {
                            // A fixed point (i→i) can still appear after the checks above, so
                            // every block is tested for one before it is kept.
                            if (blockAr.get(i) == i)
                            {
                                found = false;
                                break;
                            }

                        }
                        if (found)
                            blocks.add(blockAr);


                    }


                }

                // Stops as soon as the requested number of blocks has been collected.
                if (blocks.size() == numOfBlocks)
                    break;

            }

            // This is reached without enough blocks when maxTries draws did not yield them.
            if (blocks.size() != numOfBlocks)
                throw new Exception("Can't create random lists, program will exit.");




            return blocks;
        }
        catch (Exception ex)
        {

            throw new Exception("getRandomPairsFromArray()\n" + ex.getMessage());

        }



    }



}
