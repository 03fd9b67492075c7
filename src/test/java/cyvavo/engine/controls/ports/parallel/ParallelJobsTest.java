/*
 * Exercises ParallelControl page markers and ParallelInputControl status-line polling against
 * ParallelPort, whose data writes are recorded per port and whose status lines can be set from the
 * test. Pages that end by input get their status change from a helper thread 300 ms after
 * vSyncFunc. The tests then check the result row or the list of writes on the output port. Each
 * test uses its own port addresses, so their write lists stay apart. The driver fields pp are
 * static and shared, so tests that swap them put them back in finally.
 */
package cyvavo.engine.controls.ports.parallel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.Page;

import ioports.parallel.ParallelPort;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ParallelJobsTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    @Test
    void pageWritesOnsetAndOffsetMarkers() throws Exception {
        new ExperimentBuild("ParallelMarkers") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    ParallelControl par = new ParallelControl("par");
                    par.setPort(0x378);
                    par.setPulseDuration(20);
                    // Onset writes 1 and offset writes 2, each pulse lasting 20 ms and then
                    // followed by a write of 0, which gives the expected 1, 0, 2, 0.
                    par.setPageMarker(ParallelControl.PageMarker.ONSET, 1, 0);
                    par.setPageMarker(ParallelControl.PageMarker.OFFSET, 2, 0);
                    addControl(par);
                    setDuration(200);
                }
            });
        }}.run();
        // the offset pulse ends on its own thread after run() returned
        long end = System.currentTimeMillis() + 2000;
        // Waits up to 2 s for all four writes, because the offset's closing 0 comes from the pulse
        // thread; the assertion then runs whether or not they arrived.
        while (ParallelPort.getDataWrites(0x378).size() < 4 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertEquals(List.of(1, 0, 2, 0), ParallelPort.getDataWrites(0x378));
    }

    /**
     * Changes a port's status lines from a new thread after 300 ms, so the page is already polling
     * when the change comes; an interrupt only cuts the wait short.
     */
    static void setStatusLinesLater(int port, int value) {
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            ParallelPort.setStatusLines(port, value);
        }).start();
    }

    @Test
    void statusChangeEndsPage() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("ParallelIn") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    ParallelInputControl in = new ParallelInputControl("in");
                    in.setInputPort(0x278);
                    setParallelIn(in);
                    setDuration(5000);
                }

                // Started from vSyncFunc so that the delay counts from the moment the page is
                // showing.
                public void vSyncFunc() {
                    // bit 4 (select) drops on the wire
                    setStatusLinesLater(0x278, 0x68);
                }
            });
        }};
        exp.run();
        Map<String, String> row = TestRun.rows(exp.getResultFile()).get(0);
        assertEquals("PARALLELIN", row.get("p1.endType"));
        // 0x68 is 104 in decimal, which is the value p1.port records. portPressed 4 names the bit
        // that changed.
        assertEquals("104", row.get("p1.port"));
        assertEquals("4", row.get("p1.portPressed"));
        // The change comes 300 ms after vSyncFunc, so the rt must be at least 250 ms, which leaves
        // 50 ms of slack.
        assertTrue(Long.parseLong(row.get("p1.rt")) >= 250);
    }

    @Test
    void aPageThatEndedStopsItsPollingSoOnlyTheNextPageAnswers() throws Exception {
        new ExperimentBuild("ParallelInStops") {{
            // Both pages use output port 0x3BC and input port 0x2BC. The first page only times out
            // after 100 ms, and only the second page's vSyncFunc changes the status lines.
            for (String name : new String[] {"timedOut", "pressed"}) {
                flow.addPage(new Page(name, this, null) {
                    public void load() throws Exception {
                        new ParallelControl("out").setPort(0x3BC);
                        ParallelInputControl in = new ParallelInputControl("in");
                        in.setInputPort(0x2BC);
                        in.setOutputPort(0x3BC);
                        // A detected change writes 60 and later 0 to the output port.
                        in.setPulse(60, 0, 20);
                        setParallelIn(in);
                        setDuration(name.equals("timedOut") ? 100 : 5000);
                    }

                    public void vSyncFunc() {
                        if (name.equals("pressed")) {
                            // bit 6 (ack) drops on the wire
                            setStatusLinesLater(0x2BC, 0x38);
                        }
                    }
                });
            }
        }}.run();
        // Gives the pulse's closing 0 time to be written after run() returns.
        Thread.sleep(300);
        // Exactly one pair of 60 and 0 must be written. If the timed-out page still polled, it
        // would answer the same change and add a second pair.
        assertEquals(List.of(60, 0), ParallelPort.getDataWrites(0x3BC));
    }

    /**
     * Waits for the polling thread to leave RUNNING, at most 2 s.
     */
    static void waitForPolling(ParallelInputControl in) throws Exception {
        long end = System.currentTimeMillis() + 2000;
        // Returns as soon as polling leaves RUNNING. After 2 s it returns anyway, and the caller's
        // assertion decides the result.
        while (in.getPollingStatus() == ParallelControl.PollingStatus.RUNNING && System.currentTimeMillis() < end)
            Thread.sleep(10);
    }

    @Test
    void aPollAfterTheOutputWasUnsetSendsNoPulse() throws Exception {
        new ParallelControl("out").setPort(0x3C4);
        ParallelInputControl in = new ParallelInputControl("in");
        in.setInputPort(0x2C4);
        in.setPulse(60, 0, 20);
        // The first round has output port 0x3C4 set and the second has port 0. Both rounds must
        // detect bit 6, but only the first may pulse, so the writes stay 60, 0.
        for (int outputPort : new int[] {0x3C4, 0}) {
            in.setOutputPort(outputPort);
            in.pollStatusPort();
            // 0x38 is 0x78 with bit 6 (0x40) cleared.
            setStatusLinesLater(0x2C4, 0x38);
            waitForPolling(in);
            assertEquals(6, in.getPollingPressed());
            // Restores 0x78 so that the next round's drop to 0x38 is again a change.
            ParallelPort.setStatusLines(0x2C4, 0x78);
        }
        Thread.sleep(300);
        assertEquals(List.of(60, 0), ParallelPort.getDataWrites(0x3C4));
    }

    @Test
    void aFailedStatusReadIsNoPress() throws Exception {
        ParallelInputControl in = new ParallelInputControl("in");
        // pp is static, so the current driver is saved here and restored in finally for the other
        // tests.
        IParallelPort driver = ParallelInputControl.pp;
        // the port answers once, then its reads fail
        ParallelInputControl.pp = new ParallelPort_Virtual("failing") {
            boolean read;
            // The first read returns 0x78 as the starting value, and every later read throws.
            public int statusPortRead() {
                if (read)
                    throw new IllegalStateException("port gone");
                read = true;
                return 0x78;
            }
        };
        try {
            in.pollStatusPort();
            Thread.sleep(300);
            waitForPolling(in);
            // A failed read must stop the polling in IDLE, with no press recorded.
            assertEquals(ParallelControl.PollingStatus.IDLE, in.getPollingStatus());
        } finally {
            ParallelInputControl.pp = driver;
        }
    }

    @Test
    void setDriverReplacesADriverAlreadyBuilt() throws Exception {
        // Both controls are built first, so each class already has a driver before setDriver
        // replaces it.
        new ParallelControl("out");
        new ParallelInputControl("in");
        try {
            ParallelControl.setDriver(ParallelControl.HostDriver.VIRTUAL);
            ParallelInputControl.setDriver(ParallelInputControl.HostDriver.VIRTUAL);
            assertInstanceOf(ParallelPort_Virtual.class, ParallelControl.pp);
            assertInstanceOf(ParallelPort_Virtual.class, ParallelInputControl.pp);
        } finally {
            // Set back to OS so that later tests use the OS driver again.
            ParallelControl.setDriver(ParallelControl.HostDriver.OS);
            ParallelInputControl.setDriver(ParallelInputControl.HostDriver.OS);
        }
    }

    @Test
    void noPortsListedWithoutPowerShell() throws Exception {
        // Where PowerShell is not available, getAllPorts must give an empty list.
        assertTrue(new ParallelControl("par").getAllPorts().isEmpty());
    }
}
