/*
 * Sets up the fonts and stimulus files that runs read from the working directory, and parses
 * result files back into rows keyed by header.
 */
package cyvavo.engine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The run folder of the tests (the working directory that surefire sets): the controls' default
 * font, stimuli/ and the results file's rows.
 */
public class TestRun {

    /**
     * The directories are made first because Files.copy does not create them; the fonts come from
     * system paths under /usr/share/fonts, which must exist.
     */
    public static void prepare() throws Exception {
        Files.createDirectories(Paths.get("lib/fonts"));
        Files.createDirectories(Paths.get("stimuli"));
        font("Arial", "/usr/share/fonts/truetype/liberation/LiberationSans-Regular.ttf");
        font("Roboto-Regular", "/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-Regular.ttf");
    }

    static void font(String name, String debianFile) throws Exception {
        Path font = Paths.get("lib/fonts/" + name + ".ttf");
        // A font already in place is kept, so repeated calls from each test class copy nothing.
        if (!Files.exists(font)) {
            Files.copy(Paths.get(debianFile), font, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static File stimulus(String name, String text) throws Exception {
        Path path = Paths.get("stimuli", name);
        // Overwrites any earlier file of that name, in UTF-8.
        Files.write(path, text.getBytes(StandardCharsets.UTF_8));
        return path.toFile();
    }

    /**
     * The data rows of a tab-delimited results file, keyed by the header names.
     */
    public static List<Map<String, String>> rows(File results) throws Exception {
        List<String> lines = Files.readAllLines(results.toPath(), StandardCharsets.UTF_8);
        // Limit -1 keeps trailing empty fields, so a header such as p.endType\tp.rt\t gives a
        // last, empty name.
        String[] headers = lines.get(0).split("\t", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            // Blank lines, such as a trailing one, give no row.
            if (line.isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < headers.length; i++) {
                // Cells missing at the end of a short line read as empty strings, so every row has
                // every header as a key.
                row.put(headers[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }
}
