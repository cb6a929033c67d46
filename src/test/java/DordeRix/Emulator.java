package DordeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts one MIDlet of the suite in MicroEmulator with no window, and uses it as its user would. */
class Emulator {
    final MIDlet midlet;
    final Display display;
    final File outbox;

    /** Starts the MIDlet with record stores of its own in memory and the phone stand-in. */
    Emulator(String midletClass) throws Exception {
        // The phone appends each sent line to the file named by sms.outbox, so a fresh file for
        // each MIDlet keeps one test's messages out of the next.
        outbox = File.createTempFile("outbox", ".txt");
        outbox.deleteOnExit();
        System.setProperty("sms.outbox", outbox.getPath());
        // Remembers the MIDlet that was current, so the loop below waits for the new one rather
        // than one left from an earlier start.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "phone.Phone", midletClass});
        long end = System.currentTimeMillis() + 10000;
        // Up to 10 seconds for the new MIDlet to become current and show its first screen.
        while (MIDletBridge.getCurrentMIDlet() == before || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null) {
            assertTrue("MIDlet did not start", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        sync();
    }

    /** Waits until the display has handled all that was handed to it so far: twice, as a screen switch may hand on an event of its own. */
    void sync() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display.callSerially(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    Displayable current() {
        return display.getCurrent();
    }

    /** Invokes a command on the screen shown, as the emulator does for a key, and returns the screen it leads to. */
    Displayable press(Command command) throws InterruptedException {
        invoke(command);
        sync();
        return current();
    }

    /** Invokes a command on the screen shown and returns at once: for a command that ends the MIDlet. */
    void invoke(Command command) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, current());
    }

    Displayable waitFor(String title) throws InterruptedException {
        return waitFor(display, title);
    }

    /** Waits until a display shows a screen with the given title. */
    static Displayable waitFor(Display display, String title) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Displayable shown;
        while ((shown = display.getCurrent()) == null || !title.equals(shown.getTitle())) {
            assertTrue("no screen " + title + ", shown: " + (shown == null ? null : shown.getTitle()), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return shown;
    }

    /** The lines the phone has sent so far. */
    List<String> sent() throws Exception {
        // Empty until the first send, as the file is created empty.
        return Files.readAllLines(outbox.toPath());
    }

    /** Waits until the phone has sent the given number of lines, and returns them. */
    List<String> waitForSent(int count, long millis) throws Exception {
        // Returns what was sent even if fewer than count lines came in time; callers check the
        // list itself.
        long end = System.currentTimeMillis() + millis;
        while (sent().size() < count && System.currentTimeMillis() < end) Thread.sleep(100);
        return sent();
    }

    /** The records of a store, sorted: the store enumerates them in no set order. */
    static List<String> records(String store) throws Exception {
        // The store is created when absent, so an unknown store gives an empty list.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        List<String> records = new ArrayList<String>();
        for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();) records.add(new String(e.nextRecord()));
        return sorted(records);
    }

    static List<String> sorted(List<String> lines) {
        List<String> sorted = new ArrayList<String>(lines);
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * Returns the record ID, which is how schedules refer to a group.
     */
    static int addRecord(String store, String record) throws Exception {
        byte[] bytes = record.getBytes();
        return RecordStore.openRecordStore(store, true).addRecord(bytes, 0, bytes.length);
    }

    static List<String> items(javax.microedition.lcdui.List list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) items.add(list.getString(i));
        return items;
    }

    static void assertItems(javax.microedition.lcdui.List list, String... items) {
        assertEquals(Arrays.asList(items), items(list));
    }

    /** Checks the rows of a list that shows them in the order the store enumerates them. */
    static void assertItemsInAnyOrder(javax.microedition.lcdui.List list, String... items) {
        // Only the shown rows are sorted, so the expected items must be given in sorted order.
        assertEquals(Arrays.asList(items), sorted(items(list)));
    }

    static void select(javax.microedition.lcdui.List list, String item) {
        // An item not in the list gives index -1, which the List rejects.
        list.setSelectedIndex(items(list).indexOf(item), true);
    }
}
