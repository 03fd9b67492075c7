import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.controls.UserList;

import java.awt.Color;

/**
 * A short example experiment: asks for the subject, shows an instruction page ended by the space
 * key, runs the trials of stimuli/trials.txt (each ended by F or J) and ends with a page shown for
 * two seconds. Run it from this folder (see the README).
 */
public class Example extends ExperimentBuild {

    public Example() throws Exception {
        super("Example");
        setUserData("[Type=String;Variable=subject;Question=Subject]");
        flow.addPage(new TextPage("instructions", this, null, "Press F or J for each word.\nPress space to start.", "{SPACE}", -1));
        flow.addList(new Trials(this));
        flow.addPage(new TextPage("goodbye", this, null, "Thank you!", "", 2000));
    }

    /**
     * A page with one text, ended by one of its keys or by its duration.
     */
    static class TextPage extends Page {
        String text, keys;
        long duration;

        TextPage(String name, ExperimentBuild experiment, UserList parent, String text, String keys, long duration) {
            super(name, experiment, parent);
            this.text = text;
            this.keys = keys;
            this.duration = duration;
        }

        @Override
        public void load() throws Exception {
            TextControl textControl = new TextControl("text");
            textControl.setText(text);
            textControl.setX(0.5);
            textControl.setY(0.5);
            textControl.setWidth(0.8);
            textControl.setHeight(0.8);
            addControl(textControl);
            setBackColor(Color.WHITE);
            setKeyboard(keys);
            setDuration(duration);
        }
    }

    static class Trials extends UserList {
        Trials(ExperimentBuild experiment) {
            super("trials", experiment, null);
            setListParent(this);
            add(new TextPage("trial", experiment, this, "[word]\n\nF or J?", "fj", -1));
        }

        @Override
        public void initFunc() throws Exception {
            loadList("trials.txt");
        }
    }

    public static void main(String[] args) throws Exception {
        new Example().run();
    }
}
