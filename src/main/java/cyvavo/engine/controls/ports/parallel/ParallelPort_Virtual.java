/*
 * Simulates a parallel port in memory so port code can run without hardware. The three register
 * values start random, and reads and writes reach them only when the selected address equals
 * virtPort; each access is logged through Debug with a timestamp and the value as eight binary
 * digits. setParallelPort(0x5a5a) must be called before the overloads without an address touch the
 * registers, because port starts at -1 and unload sets it back to -1. Port type and direction are
 * plain fields that only setECPMode and the configure methods change, and the bit helpers are
 * computed here rather than delegated.
 */
package cyvavo.engine.controls.ports.parallel;

import cyvavo.engine.Debug;
import cyvavo.engine.Timing;
import cyvavo.engine.utils.Tools;

import ioports.parallel.ParallelPort;

import java.util.ArrayList;
import java.util.Arrays;

public class ParallelPort_Virtual implements IParallelPort {

    /**
     * Label put in front of every debug line, including the unload message.
     */
    String name;
    /**
     * Stored register bytes; the constructor seeds each from Tools.getRandomNumber(0, 0xff), so a
     * read before any write returns that arbitrary value.
     */
    int dataPort;
    int statusPort;
    int controlPort;

    enum Direction {
        INPUT,
        OUTPUT,
    }

    public ParallelPort_Virtual(String name) throws Exception {
        this.name = name;
        dataPort = Tools.getRandomNumber(0, 0xff);
        statusPort = Tools.getRandomNumber(0, 0xff);
        controlPort = Tools.getRandomNumber(0, 0xff);
    }

    /**
     * The only address that reaches the registers; it matches the single entry returned by
     * getAllPorts, and any other address takes the invalid-port branches.
     */
    final int virtPort = 0x5a5a;
    /**
     * -1 means no address is selected. The overloads without an address pass this field on, so
     * they fail the virtPort check until setParallelPort is called with virtPort.
     */
    int port = -1;
    ParallelPort.PortType portType = ParallelPort.PortType.SPP;
    Direction direction = Direction.OUTPUT;

    /**
     * Prepends the lowest bit eight times, so the string reads most significant bit first and
     * ignores bits above the eighth; 5 gives "00000101". The timestamp is zero-padded to six
     * digits.
     */
    void writeDebug(String port, String readWrite, int value) {
        String bits = "";
        for (int i = 0; i < 8; i++) {
            bits = ((value & 1) == 0 ? "0" : "1") + bits;
            value = value >>> 1;
        }
        Debug.writeLine(String.format("%06d", Timing.getTimeStamp()) + " - " + name + " - " + port + " - " + readWrite + " : " + bits + "\n");
    }

    @Override
    public String getLoadingError() {
        return "";
    }

    @Override
    public void setParallelPort(int port) throws Exception {
        this.port = port;
    }

    @Override
    public void dataPortWrite(int value) {
        dataPortWrite(port, value);
    }

    @Override
    public void dataPortWrite(int port, int value) {
        if (port == virtPort) {
            dataPort = value;
            writeDebug("DataPort", "Write", dataPort);
        }
        else {
            // A write to a wrong address is dropped, and the log shows the stored value, not the
            // one passed in.
            writeDebug("Invalid port -> DataPort", "Write", dataPort);
        }
    }

    @Override
    public int dataPortRead() {
        return dataPortRead(port);
    }

    @Override
    public int dataPortRead(int port) {
        if (port == virtPort) {
            writeDebug("DataPort", "Read", dataPort);
            return dataPort;
        }
        // A read from a wrong address logs the stored value but returns a fresh random byte, so
        // repeated bad reads can differ.
        writeDebug("Invalid port -> DataPort", "Read", dataPort);
        return Tools.getRandomNumber(0, 0xff);
    }

    @Override
    public int statusPortRead() {
        return statusPortRead(port);
    }

    @Override
    public int statusPortRead(int port) {
        if (port == virtPort) {
            writeDebug("StatusPort", "Read", statusPort);
            return statusPort;
        }
        writeDebug("Invalid port -> StatusPort", "Read", statusPort);
        return Tools.getRandomNumber(0, 0xff);
    }

    @Override
    public int controlPortRead() {
        return controlPortRead(port);
    }

    @Override
    public int controlPortRead(int port) {
        if (port == virtPort) {
            writeDebug("ControlPort", "Read", controlPort);
            return controlPort;
        }
        // Same as the data and status reads: the log shows the stored byte and a random one is
        // returned.
        writeDebug("Invalid port -> ControlPort", "Read", controlPort);
        return Tools.getRandomNumber(0, 0xff);
    }

    @Override
    public void controlPortWrite(int value) {
        controlPortWrite(port, value);
    }

    @Override
    public void controlPortWrite(int port, int value) {
        if (port == virtPort) {
            controlPort = value;
            writeDebug("ControlPort", "Write", controlPort);
        }
        else {
            // The control write is dropped here as well, and controlPort keeps its old value.
            writeDebug("Invalid port -> ControlPort", "Write", controlPort);
        }
    }

    @Override
    public int bitRead(int value, int bit) {
        // Shifts the bit down and masks it; value 6, bit 1 gives 3 & 1 = 1.
        return (value >> bit) & 1;
    }

    @Override
    public int bitSet(int value, int bit) {
        // ORs in the mask; value 4, bit 0 gives 5.
        return value | (1 << bit);
    }

    @Override
    public int bitReset(int value, int bit) {
        // ANDs with the inverted mask; value 7, bit 1 gives 5.
        return value & ~(1 << bit);
    }

    @Override
    public int bitToggle(int value, int bit) {
        // XORs the mask; value 5, bit 0 gives 4.
        return value ^ (1 << bit);
    }

    @Override
    public int getEcpMode() {
        return 0;
    }

    @Override
    public int getEppTimeoutBit() {
        return 0;
    }

    @Override
    public boolean isPortValid() {
        // True only while the selected address is virtPort, so it becomes false after unload.
        if (port == virtPort) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPortECP() {
        if (portType == ParallelPort.PortType.ECP) return true;
        return false;
    }

    @Override
    public boolean isPortEpp() {
        if (portType == ParallelPort.PortType.EPP) return true;
        return false;
    }

    @Override
    public boolean isPortSpp() {
        if (portType == ParallelPort.PortType.SPP) return true;
        return false;
    }

    @Override
    public boolean isPortPS2() {
        if (portType == ParallelPort.PortType.PS2) return true;
        return false;
    }

    @Override
    public boolean isPortOutput() {
        if (direction == Direction.OUTPUT) return true;
        return false;
    }

    @Override
    public boolean isPortInput() {
        if (direction == Direction.INPUT) return true;
        return false;
    }

    @Override
    public ParallelPort.PortType getPortType() {
        return portType;
    }

    @Override
    public void setECPMode(int ecpModeValue) throws Exception {
        // The argument is ignored, and the type becomes ECP; nothing in this class sets it back to
        // SPP.
        portType = ParallelPort.PortType.ECP;
    }

    @Override
    public void configurePortForInput() throws Exception {
        direction = Direction.INPUT;
    }

    @Override
    public void configurePortForOutput() throws Exception {
        direction = Direction.OUTPUT;
    }

    @Override
    public String getPortDescription() {
        // Values are printed in hex without a prefix; with no port selected, -1 shows as
        // "ffffffff".
        return String.join("\n", "Port: " + Integer.toHexString(port),
                        "Type: " + portType.toString(),
                        "Direction: " + direction.toString(),
                        "DataPort: " + Integer.toHexString(dataPort),
                        "StatusPort: " + Integer.toHexString(statusPort),
                        "ControlPort: " + Integer.toHexString(controlPort)
        );
    }

    @Override
    public ArrayList<String> getAllPorts() throws Exception {
        // A fixed single-entry list, whatever the current state.
        return new ArrayList<String>(Arrays.asList("LPT1_SPP_0x5A5A"));
    }

    @Override
    public void unload() {
        // Only the address is reset; the register values, type and direction stay as they were.
        port = -1;
        Debug.writeLine(name + " - Unloaded");
    }

    // status port polling is not implemented for the virtual port
    public void pollStatusPort() throws Exception {
    }

    public void stopPollingStatusPort() {
    }

    /**
     * Polling does nothing here, so these getters return fixed values: -1 for the value, IDLE for
     * the status and an empty change text.
     */
    public int getPollingStatusPort_value() {
        return -1;
    }

    public ParallelControl.PollingStatus getPollingStatusPort_status() {
        return ParallelControl.PollingStatus.IDLE;
    }

    public String getPollingStatusPort_changed() {
        return "";
    }

    public long getPollingStatusPort_timeStamp() {
        return 534;
    }
}
