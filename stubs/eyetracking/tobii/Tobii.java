// Stand-in for the Tobii eye tracker library: no tracker is attached here, so none is ever
// enabled.
package eyetracking.tobii;

public class Tobii {

    public static boolean getEnabled() {
        return false;
    }
}
