// Stand-in for the native LPT port library (ioports.parallel): with no port hardware, the data,
// status and control registers of each port address are kept in memory and shared like a wire.
package ioports.parallel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParallelPort {

    public enum PortType { SPP, PS2, EPP, ECP }

    /**
     * Registers of one base address. Status bits 3-7 idle high except busy (bit 7); control bit 5
     * is the data direction (1 = input); ecpMode holds the mode bits of the extended control register.
     */
    static class Registers {
        volatile int data = 0;
        volatile int status = 0x78;
        volatile int control = 0x0c;
        volatile int ecpMode = 0;
        final List<Integer> dataWrites = new ArrayList<>();
    }

    static final Map<Integer, Registers> ports = new ConcurrentHashMap<>();

    static Registers at(int port) {
        return ports.computeIfAbsent(port, p -> new Registers());
    }

    /**
     * Drives the status lines of a port as a device on the wire would.
     */
    public static void setStatusLines(int port, int value) {
        at(port).status = value & 0xff;
    }

    /**
     * Every value written to the data register of a port, oldest first.
     */
    public static List<Integer> getDataWrites(int port) {
        Registers r = at(port);
        synchronized (r.dataWrites) {
            return new ArrayList<>(r.dataWrites);
        }
    }

    /**
     * Frees the driver: the registers kept so far are dropped.
     */
    public static void unload() {
        ports.clear();
    }

    int port = -1;

    public ParallelPort() {
    }

    public String getLoadingError() {
        return "";
    }

    public void setParallelPort(int port) throws Exception {
        if (port < 0 || port > 0xffff)
            throw new Exception("ParallelPort: invalid port address " + port);
        this.port = port;
    }

    public void dataPortWrite(int value) {
        dataPortWrite(port, value);
    }

    public void dataPortWrite(int port, int value) {
        Registers r = at(port);
        synchronized (r.dataWrites) {
            r.data = value & 0xff;
            r.dataWrites.add(r.data);
        }
    }

    public int dataPortRead() {
        return dataPortRead(port);
    }

    public int dataPortRead(int port) {
        return at(port).data;
    }

    public int statusPortRead() {
        return statusPortRead(port);
    }

    public int statusPortRead(int port) {
        return at(port).status;
    }

    public int controlPortRead() {
        return controlPortRead(port);
    }

    public int controlPortRead(int port) {
        return at(port).control;
    }

    public void controlPortWrite(int value) {
        controlPortWrite(port, value);
    }

    public void controlPortWrite(int port, int value) {
        at(port).control = value & 0xff;
    }

    public int bitRead(int value, int bit) {
        return (value >> bit) & 1;
    }

    public int bitSet(int value, int bit) {
        return value | (1 << bit);
    }

    public int bitReset(int value, int bit) {
        return value & ~(1 << bit);
    }

    public int bitToggle(int value, int bit) {
        return value ^ (1 << bit);
    }

    public int getEcpMode() {
        return at(port).ecpMode;
    }

    /**
     * Bit 0 of the status register flags an EPP timeout.
     */
    public int getEppTimeoutBit() {
        return bitRead(statusPortRead(), 0);
    }

    public void setECPMode(int ecpModeValue) throws Exception {
        if (ecpModeValue < 0 || ecpModeValue > 7)
            throw new Exception("ParallelPort: invalid ECP mode " + ecpModeValue);
        at(port).ecpMode = ecpModeValue;
    }

    public PortType getPortType() {
        return getPortType(port);
    }

    PortType getPortType(int port) {
        switch (at(port).ecpMode) {
            case 1: return PortType.PS2;
            case 3: return PortType.ECP;
            case 4: return PortType.EPP;
            default: return PortType.SPP;
        }
    }

    public boolean isPortValid() {
        return port != -1;
    }

    public boolean isPortECP() {
        return getPortType() == PortType.ECP;
    }

    public boolean isPortEpp() {
        return getPortType() == PortType.EPP;
    }

    public boolean isPortSpp() {
        return isPortSpp(port);
    }

    public boolean isPortSpp(int port) {
        return getPortType(port) == PortType.SPP;
    }

    public boolean isPortPS2() {
        return getPortType() == PortType.PS2;
    }

    public boolean isPortOutput() {
        return bitRead(controlPortRead(), 5) == 0;
    }

    public boolean isPortInput() {
        return bitRead(controlPortRead(), 5) == 1;
    }

    public void configurePortForInput() throws Exception {
        controlPortWrite(bitSet(controlPortRead(), 5));
    }

    public void configurePortForOutput() throws Exception {
        controlPortWrite(bitReset(controlPortRead(), 5));
    }

    public String getPortDescription() {
        return String.join("\n", "Port: " + String.format("0x%04X", port),
                        "Type: " + getPortType(),
                        "Direction: " + (isPortInput() ? "INPUT" : "OUTPUT"),
                        "DataPort: " + Integer.toHexString(dataPortRead()),
                        "StatusPort: " + Integer.toHexString(statusPortRead()),
                        "ControlPort: " + Integer.toHexString(controlPortRead()));
    }
}
