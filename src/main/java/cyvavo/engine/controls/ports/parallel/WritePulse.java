package cyvavo.engine.controls.ports.parallel;

/**
 * Writes valueOn, waits pulseDuration via Thread.sleep, then writes valueOff, on its own thread so
 * the caller is not blocked.
 */
class WritePulse extends Thread {

    int valueOn;
    int valueOff;
    int pulseDuration;
    IParallelPort pp;

    /**
     * Constructor for the WritePulse class.
     *
     * @param valueOn       The value to write to the port to turn on
     * @param valueOff      The value to write to the port to turn off
     * @param pulseDuration The duration of the pulse
     * @param pp            The parallel port to write to
     */
    public WritePulse(int valueOn, int valueOff, int pulseDuration, IParallelPort pp) {
        this.valueOn = valueOn;
        this.valueOff = valueOff;
        this.pulseDuration = pulseDuration;
        this.pp = pp;
    }

    /**
     * Run the thread, write the value to the port to turn on and then turn off.
     */
    @Override
    public void run() {
        // Both writes use the no-port overload, so pp needs its address set first; if the first
        // write or the sleep throws, valueOff is never written.
        try {
            pp.dataPortWrite(valueOn);
            Thread.sleep(pulseDuration);
            pp.dataPortWrite(valueOff);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
