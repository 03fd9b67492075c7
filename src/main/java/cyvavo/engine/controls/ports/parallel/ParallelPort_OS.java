package cyvavo.engine.controls.ports.parallel;

import ioports.parallel.ParallelPort;

import java.util.ArrayList;

/**
 * Hardware-backed IParallelPort: every method forwards to one ioports.parallel.ParallelPort
 * instance and adds no checks or state of its own.
 */
public class ParallelPort_OS implements IParallelPort {

    /**
     * Set by the constructor, which throws if the ParallelPort constructor threw.
     */
    ParallelPort pp;

    /**
     * Constructor for ParallelPort_OS.
     *
     * @throws Exception if an error occurs
     */
    public ParallelPort_OS() throws Exception {
        if (pp == null) {
            try {
                // An exception thrown here is passed on, so no driver is made when the library
                // could not be set up.
                pp = new ParallelPort();
            }
            catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Provide a short description of any error that occured on loading the
     * library.
     *
     * @return String loading error
     */
    @Override
    public String getLoadingError() {
        return pp.getLoadingError();
    }

    /**
     * Set the port address to the given value.
     *
     * @param port Port address to use
     * @throws Exception if an error occurs
     */
    @Override
    public void setParallelPort(int port) throws Exception {
        // The overloads without a port parameter leave the address choice to the library; the
        // port-taking overloads pass their address through unchanged.
        pp.setParallelPort(port);
    }

    /**
     * Write an integer to the data port.
     *
     * @param value Value to be written to the data port
     */
    @Override
    public void dataPortWrite(int value) {
        pp.dataPortWrite(value);
    }

    /**
     * Write out an integer to the data port of a selected port address.
     *
     * @param port  Port address to use
     * @param value Value to be written out
     */
    @Override
    public void dataPortWrite(int port, int value) {
        pp.dataPortWrite(port, value);
    }

    /**
     * Read an integer from the data port.
     *
     * @return Value read from the data port
     */
    @Override
    public int dataPortRead() {
        return pp.dataPortRead();
    }

    /**
     * Read out an integer from the data port of a selected port address.
     *
     * @param port Port address to use
     * @return Value read from the data port
     */
    @Override
    public int dataPortRead(int port) {
        return pp.dataPortRead(port);
    }

    /**
     * Read int status port.
     *
     * @return Value read from the status port
     */
    @Override
    public int statusPortRead() {
        return pp.statusPortRead();
    }

    /**
     * Read int status port.
     *
     * @param port Port address to use
     * @return Value read from the status port
     */
    @Override
    public int statusPortRead(int port) {
        return pp.statusPortRead(port);
    }

    /**
     * Read int control port.
     *
     * @return Value read from the control port
     */
    @Override
    public int controlPortRead() {
        return pp.controlPortRead();
    }

    /**
     * Read out an integer from the control port of a selected port address.
     *
     * @param port Port address to use
     * @return Value read from the control port
     */
    @Override
    public int controlPortRead(int port) {
        return pp.controlPortRead(port);
    }

    /**
     * Write int control port.
     *
     * @param value Value to be written out
     */
    @Override
    public void controlPortWrite(int value) {
        pp.controlPortWrite(value);
    }

    /**
     * Write int control port.
     *
     * @param port  Port address to use
     * @param value Value to be written out
     */
    @Override
    public void controlPortWrite(int port, int value) {
        pp.controlPortWrite(port, value);
    }

    /**
     * Read a single bit from within a value.
     *
     * @param value Value to read a bit from
     * @param bit   Bit position to be read (Least Significant Bit = 0)
     * @return Value of the single bit (0 or 1)
     */
    @Override
    public int bitRead(int value, int bit) {
        // Bit arithmetic is delegated to the library as well, so edge cases such as out-of-range
        // bit positions follow its rules, not the local arithmetic in ParallelPort_Virtual.
        return pp.bitRead(value, bit);
    }

    /**
     * Set a single bit within a value.
     *
     * @param value Value to set a bit within
     * @param bit   Bit position to be set (Least Significant Bit = 0)
     * @return Value with the bit set
     */
    @Override
    public int bitSet(int value, int bit) {
        return pp.bitSet(value, bit);
    }

    /**
     * Clear a single bit within a value.
     *
     * @param value Value to clear a bit within
     * @param bit   Bit position to be cleared (Least Significant Bit = 0)
     * @return Value with the bit cleared
     */
    @Override
    public int bitReset(int value, int bit) {
        return pp.bitReset(value, bit);
    }

    /**
     * Toggle a single bit within a value.
     *
     * @param value Value to toggle a bit within
     * @param bit   Bit poistion to be toggled (Least Significant Bit = 0)
     * @return Value with the bit toggled
     */
    @Override
    public int bitToggle(int value, int bit) {
        return pp.bitToggle(value, bit);
    }

    /**
     * Get the value of the ECPMode variable.
     *
     * @return Value of the ECPMode variable
     */
    @Override
    public int getEcpMode() {
        return pp.getEcpMode();
    }

    /**
     * Get the value of the eppTimeoutBit variable.
     *
     * @return Value of the eppTimeoutBit variable
     */
    @Override
    public int getEppTimeoutBit() {
        return pp.getEppTimeoutBit();
    }

    /**
     * Check if the port is valid.
     *
     * @return Boolean value whether port is valid or not
     */
    @Override
    public boolean isPortValid() {
        return pp.isPortValid();
    }

    /**
     * Check if the port is in ECP mode.
     *
     * @return Boolean value whether port is in ECP mode or not
     */
    @Override
    public boolean isPortECP() {
        return pp.isPortECP();
    }

    /**
     * Check if the port is in EPP mode.
     *
     * @return Boolean value whether port is in EPP mode or not
     */
    @Override
    public boolean isPortEpp() {
        return pp.isPortEpp();
    }

    /**
     * Check if the port is in SPP mode.
     *
     * @return Boolean value whether port is in SPP mode or not
     */
    @Override
    public boolean isPortSpp() {
        return pp.isPortSpp();
    }

    /**
     * Check if the port is in PS2 mode.
     *
     * @return Boolean value whether port is in PS2 mode or not
     */
    @Override
    public boolean isPortPS2() {
        return pp.isPortPS2();
    }

    /**
     * Check if the port is set to output.
     *
     * @return Boolean value whether output is set to output or not
     */
    @Override
    public boolean isPortOutput() {
        return pp.isPortOutput();
    }

    /**
     * Check if the port is set to input.
     *
     * @return Boolean value whether port is meant for input or not
     */
    @Override
    public boolean isPortInput() {
        return pp.isPortInput();
    }

    /**
     * Get the port type.
     *
     * @return The port type
     */
    @Override
    public ParallelPort.PortType getPortType() {
        // Returns the library's own PortType enum; ParallelPort_Virtual uses the same enum, so
        // results from either implementation can be compared directly.
        return pp.getPortType();
    }

    /**
     * Set the ECP mode.
     *
     * @param ecpModeValue The ECP mode value
     * @throws Exception if an error occurs
     */
    @Override
    public void setECPMode(int ecpModeValue) throws Exception {
        // The mode value reaches the library unchanged; ParallelPort_Virtual ignores it.
        pp.setECPMode(ecpModeValue);
    }

    /**
     * Configure the port for input.
     *
     * @throws Exception if an error occurs
     */
    @Override
    public void configurePortForInput() throws Exception {
        pp.configurePortForInput();
    }

    /**
     * Configure the port for output.
     *
     * @throws Exception if an error occurs
     */
    @Override
    public void configurePortForOutput() throws Exception {
        pp.configurePortForOutput();
    }

    /**
     * Get the port description.
     *
     * @return The port description
     */
    @Override
    public String getPortDescription() {
        return pp.getPortDescription();
    }

    /**
     * Get all the ports.
     *
     * @return An array list of ports
     * @throws Exception if an error occurs
     */
    @Override
    public ArrayList<String> getAllPorts() throws Exception {
        // A new GetPorts is built from pp on every call; nothing from the listing is cached here.
        GetPorts getPorts = new GetPorts(pp);
        return getPorts.getAllPorts();
    }

    /**
     * Unloads the parallel port.
     */
    @Override
    public void unload() {
        // unload is static on ParallelPort, so it acts on the library as a whole rather than on
        // this instance; the pp field is left in place after the call.
        ParallelPort.unload();
    }
}
