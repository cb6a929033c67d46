/*
 * Drives the Scheduling MIDlet through its screens and its start-up paths. It checks the "SMSsch"
 * schedule records, the "SMSgrp" group records they refer to, the "SMSPush" alarm record and the
 * lines the phone appends to the outbox file. A schedule record has three parts joined by
 * backquotes: the due time as text(date) gives it, the recipients joined by ";" with a group
 * written as "G" and its record id, and the message. Some tests write records first and then start
 * a second Scheduling instance on them, and many others build schedules through emu's instance
 * with schedule(). Tests that wait for sending use timeouts tied to the due minute, because stored
 * times keep only hours and minutes.
 */
package DordeRix;

import static DordeRix.Emulator.assertItems;
import static DordeRix.Emulator.records;
import static DordeRix.Emulator.select;
import static DordeRix.Emulator.sorted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

import phone.Phone;

public class SchedulingTest {
    private Emulator emu;
    private Scheduling sch;

    @Before
    public void start() throws Exception {
        emu = new Emulator("DordeRix.Scheduling");
        sch = (Scheduling) emu.midlet;
        // The MIDlet shows a splash first, so commands are pressed only once the "Scheduled" list
        // is up.
        emu.waitFor("Scheduled");
    }

    /** Schedules a message through the screens; a recipient "»Name" is a group chosen with AddGroup. */
    private void schedule(Date at, String message, String... recipients) throws Exception {
        emu.press(sch.getCmdSchNew());
        sch.getDateField().setDate(at);
        emu.press(sch.getCmdAdd1Next());
        sch.getTxtNewMsg().setString(message);
        emu.press(sch.getCmdAdd2Next());
        for (String to : recipients) {
            // A leading » marks a group, and substring(1) leaves the name as the group list shows
            // it.
            if (to.startsWith("\u00bb")) {
                emu.press(sch.getCmdAdd3AddGrp());
                select(sch.getLstGroups(), to.substring(1));
                emu.press(sch.getCmdGrpOk());
            } else {
                emu.press(sch.getCmdAdd3Add());
                sch.getTxtContact().setString(to);
                emu.press(sch.getCmdContOk());
            }
        }
        emu.press(sch.getCmdAdd3Ok());
    }

    /** A time some days ahead, to the minute, so that nothing is sent while a test runs. */
    private static Date daysAhead(int days, int hour) {
        // Seconds and milliseconds are zeroed so the Date equals what its "dd.MM.yyyy HH:mm" text
        // stands for: daysAhead(2, 10) gives two days from today at 10:30:00.000.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String text(Date date) {
        // The same pattern the schedule records and list rows use, so expected records and rows
        // are built with it.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
    }

    @Test
    public void startShowsSplashThenSchedulesEarliestFirst() throws Exception {
        Date first = daysAhead(1, 9), second = daysAhead(2, 8), third = daysAhead(3, 7);
        // Added out of time order, so the rows must be sorted by time rather than by record order.
        Emulator.addRecord("SMSsch", text(second) + "`5552`Two");
        // The message holds a newline, which the list row shows as a space.
        Emulator.addRecord("SMSsch", text(third) + "`5553`Three\nlines");
        Emulator.addRecord("SMSsch", text(first) + "`5551`One");
        Scheduling again = new Scheduling();
        again.startApp();
        Display display = Display.getDisplay(again);
        // The splash, titled "SMS Scheduler", comes before the list.
        assertSame(again.getSplashScreen(), Emulator.waitFor(display, "SMS Scheduler"));
        assertSame(again.getLstScheduled(), Emulator.waitFor(display, "Scheduled"));
        assertItems(again.getLstScheduled(), text(first) + "\nOne", text(second) + "\nTwo", text(third) + "\nThree lines");
    }

    @Test(timeout = 20000)
    public void dueScheduleToADeletedGroupIsDroppedAndTheNextIsSent() throws Exception {
        // Added then deleted, so "G" plus this id names no group. The schedule to it fell due two
        // minutes ago, and the other one minute ago.
        int gone = Emulator.addRecord("SMSgrp", "Work`Cid`333");
        RecordStore.openRecordStore("SMSgrp", true).deleteRecord(gone);
        Emulator.addRecord("SMSsch", text(new Date(System.currentTimeMillis() - 120000)) + "`G" + gone + "`to work");
        Emulator.addRecord("SMSsch", text(new Date(System.currentTimeMillis() - 60000)) + "`5558`Still due");
        Scheduling again = new Scheduling();
        again.startApp();
        Emulator.waitFor(Display.getDisplay(again), "Scheduled");
        // Only the schedule to a number is sent, into the same outbox file that emu named in the
        // shared system property. The group schedule is dropped unsent, and both records are gone.
        assertEquals(Arrays.asList("SMS to sms://5558: Still due"), emu.sent());
        assertEquals(0, records("SMSsch").size());
    }

    @Test
    public void newScheduleIsStoredWithItsNumbersAndGroups() throws Exception {
        int family = Emulator.addRecord("SMSgrp", "Family`Ann`111`Bob`222");
        Emulator.addRecord("SMSgrp", "Work`Cid`333");
        // The default time is about a minute after New is pressed, and the 50 to 70 second range
        // allows for the time the press takes.
        long now = System.currentTimeMillis();
        assertEquals("New Schedule", emu.press(sch.getCmdSchNew()).getTitle());
        long byDefault = sch.getDateField().getDate().getTime() - now;
        assertTrue(byDefault > 50000 && byDefault < 70000);
        Date at = daysAhead(2, 10);
        sch.getDateField().setDate(at);
        assertEquals("Message", emu.press(sch.getCmdAdd1Next()).getTitle());
        sch.getTxtNewMsg().setString("Hello");
        assertEquals("Send to", emu.press(sch.getCmdAdd2Next()).getTitle());
        emu.press(sch.getCmdAdd3Add());
        sch.getTxtContact().setString("5551");
        emu.press(sch.getCmdContOk());
        emu.press(sch.getCmdAdd3Add());
        sch.getTxtContact().setString("5552");
        emu.press(sch.getCmdContOk());
        assertEquals("Groups", emu.press(sch.getCmdAdd3AddGrp()).getTitle());
        Emulator.assertItemsInAnyOrder(sch.getLstGroups(), "Family", "Work");
        select(sch.getLstGroups(), "Family");
        emu.press(sch.getCmdGrpOk());
        // Index 1 is 5552, the second number added, so the rows left are 5551 and the group.
        sch.getLstContacts().setSelectedIndex(1, true);
        emu.press(sch.getCmdAdd3Del());
        assertItems(sch.getLstContacts(), "5551", "\u00bbFamily");

        assertSame(sch.getLstScheduled(), emu.press(sch.getCmdAdd3Ok()));
        // A group is stored by its record id, not its name: if Family got id 1, the record reads
        // "…`5551;G1`Hello".
        assertEquals(Arrays.asList(text(at) + "`5551;G" + family + "`Hello"), records("SMSsch"));
        assertItems(sch.getLstScheduled(), text(at) + "\nHello");
    }

    @Test
    public void detailsShowMessageTimeAndRecipientsWithGroupsByName() throws Exception {
        Emulator.addRecord("SMSgrp", "Family`Ann`111");
        Date at = daysAhead(2, 10);
        schedule(at, "Hello", "5551", "\u00bbFamily");
        sch.getLstScheduled().setSelectedIndex(0, true);
        assertEquals("Details", emu.press(sch.getCmdSchDetails()).getTitle());
        // The time is shown as Date.toString gives it, the group by its name without », and the
        // text ends with "---".
        assertEquals("Send : \nHello\n\nAt : \n" + at + "\n\nTo : \n5551\nFamily\n---", sch.getLblDetails().getText());
    }

    @Test
    public void editBringsTheScheduleBackAndReplacesIt() throws Exception {
        int family = Emulator.addRecord("SMSgrp", "Family`Ann`111");
        Date at = daysAhead(2, 10), other = daysAhead(3, 10);
        // Scheduled first but due later, so the edited schedule is at index 0 of the time-sorted
        // list.
        schedule(other, "Other", "5559");
        schedule(at, "Hello", "5551", "\u00bbFamily");
        sch.getLstScheduled().setSelectedIndex(0, true);
        emu.press(sch.getCmdSchEdit());
        assertEquals(text(at), text(sch.getDateField().getDate()));
        emu.press(sch.getCmdAdd1Next());
        assertEquals("Hello", sch.getTxtNewMsg().getString());
        sch.getTxtNewMsg().setString("Bye");
        emu.press(sch.getCmdAdd2Next());
        assertItems(sch.getLstContacts(), "5551", "\u00bbFamily");
        emu.press(sch.getCmdAdd3Ok());
        // Two records, so the edit replaced the old one instead of adding to it.
        assertEquals(sorted(Arrays.asList(text(at) + "`5551;G" + family + "`Bye", text(other) + "`5559`Other")), records("SMSsch"));
        assertItems(sch.getLstScheduled(), text(at) + "\nBye", text(other) + "\nOther");
    }

    @Test
    public void deleteRemovesTheSchedule() throws Exception {
        schedule(daysAhead(2, 10), "One", "5551");
        schedule(daysAhead(3, 10), "Two", "5552");
        // Index 0 is "One", the earlier of the two.
        sch.getLstScheduled().setSelectedIndex(0, true);
        emu.press(sch.getCmdSchDelete());
        assertEquals(Arrays.asList(text(daysAhead(3, 10)) + "`5552`Two"), records("SMSsch"));
        assertItems(sch.getLstScheduled(), text(daysAhead(3, 10)) + "\nTwo");
    }

    @Test
    public void minimizeLeavesTheMidletRunning() throws Exception {
        // The test expects Minimize neither to end the MIDlet nor to change the screen it shows.
        emu.press(sch.getCmdSchMinimize());
        assertSame(sch, MIDletBridge.getCurrentMIDlet());
        assertSame(sch.getLstScheduled(), emu.current());
    }

    @Test
    public void scheduleNeedsALaterTimeAMessageAndARecipient() throws Exception {
        emu.press(sch.getCmdSchNew());
        // A time one second in the past keeps the date form on screen.
        sch.getDateField().setDate(new Date(System.currentTimeMillis() - 1000));
        assertSame(sch.getFrmAddSch(), emu.press(sch.getCmdAdd1Next()));
        sch.getDateField().setDate(daysAhead(1, 10));
        emu.press(sch.getCmdAdd1Next());
        // An empty message keeps the message box shown.
        assertSame(sch.getTxtNewMsg(), emu.press(sch.getCmdAdd2Next()));
        sch.getTxtNewMsg().setString("Hello");
        emu.press(sch.getCmdAdd2Next());
        emu.press(sch.getCmdAdd3Add());
        // OK on an empty contact box adds no recipient.
        emu.press(sch.getCmdContOk());
        assertEquals(0, sch.getLstContacts().size());
        // OK with no recipients stays on the recipient list and stores nothing.
        assertSame(sch.getLstContacts(), emu.press(sch.getCmdAdd3Ok()));
        assertEquals(0, records("SMSsch").size());
    }

    @Test
    public void eachScheduleStartsWithEmptyBoxes() throws Exception {
        schedule(daysAhead(2, 10), "Hello", "5551");
        emu.press(sch.getCmdSchNew());
        sch.getDateField().setDate(daysAhead(2, 11));
        emu.press(sch.getCmdAdd1Next());
        assertEquals("", sch.getTxtNewMsg().getString());
        sch.getTxtNewMsg().setString("Again");
        emu.press(sch.getCmdAdd2Next());
        emu.press(sch.getCmdAdd3Add());
        assertEquals("", sch.getTxtContact().getString());
    }

    @Test(timeout = 20000)
    public void scheduleDueAtOnceIsSentAndSoIsTheNext() throws Exception {
        while (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(200);
        schedule(new Date(System.currentTimeMillis() + 1000), "First", "5551");
        schedule(new Date(System.currentTimeMillis() + 1000), "Second", "5552");
        // Both go out within five seconds, so the second is not held up by the first.
        assertEquals(Arrays.asList("SMS to sms://5551: First", "SMS to sms://5552: Second"), emu.waitForSent(2, 5000));
        while (records("SMSsch").size() > 0) Thread.sleep(20);
        // Reads the list under the MIDlet's monitor, so the read never runs midway through code
        // that synchronizes on the same instance.
        synchronized (sch) {
            assertEquals(0, sch.getLstScheduled().size());
        }
    }

    /** The phone's sms:// waits for the user's answer, as a permission prompt does, and then fails. */
    @Test(timeout = 120000)
    public void aSendThatWaitsOrFailsHoldsUpNothingAndIsTriedAgainAMinuteLater() throws Exception {
        // The connector counts each open and blocks it until answered counts down, then fails with
        // an IOException. An interrupt ends the wait with an InterruptedIOException instead.
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicInteger opened = new AtomicInteger();
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                opened.incrementAndGet();
                try {
                    answered.await();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                throw new IOException("no network");
            }
        });
        Emulator.addRecord("SMSsch", text(new Date(System.currentTimeMillis() - 60000)) + "`5560`Again");
        Scheduling again = new Scheduling();
        again.startApp();
        // The list shows up while the first open is still blocked, so a waiting send does not hold
        // up the screens.
        Emulator.waitFor(Display.getDisplay(again), "Scheduled");
        answered.countDown();
        Thread.sleep(1000);
        // After the failure there has been one open so far, and the schedule is still listed for
        // another try.
        assertEquals(1, opened.get());
        assertEquals(1, again.getLstScheduled().size());

        // Registers the outbox-writing sms connector again over the failing one;
        // registerImplementation in Phone ignores its map, so null is enough.
        new Phone().registerImplementation(null);
        // Waits up to 70 seconds, as the retry comes about a minute after the failure.
        assertEquals(Arrays.asList("SMS to sms://5560: Again"), emu.waitForSent(1, 70000));
    }

    @Test
    public void dateTextAndDateAgree() throws Exception {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 4, 7);
        // Day and month are zero-padded, the clock runs to 24 hours, and there are no seconds.
        assertEquals("05.03.2024 04:07", sch.toDateStr(c.getTime()));
        Calendar back = Calendar.getInstance();
        back.setTime(Scheduling.toDateObj("05.03.2024 04:07"));
        // Clears any milliseconds on the parsed Date, so only fields down to the minute are
        // compared with c, which clear() left at zero.
        back.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTime(), back.getTime());
    }

    @Test
    public void splitDropsTrailingEmptyTokensAndFirstTokenSplitsOnce() {
        // Inner empty tokens stay and trailing ones go: "a;;b;;" gives a, "", b. An empty string
        // gives one empty token, and a string with no separator comes back whole.
        assertArrayEquals(new String[] {"a", "", "b"}, Scheduling.split("a;;b;;", ";"));
        assertArrayEquals(new String[] {""}, Scheduling.split("", ";"));
        assertArrayEquals(new String[] {"5551"}, Scheduling.split("5551", ";"));
        // Splits at the first separator only: the rest keeps its own backquotes, and a trailing
        // separator leaves an empty rest.
        assertArrayEquals(new String[] {"Friends", "Ann`123`"}, Scheduling.firstToken("Friends`Ann`123`", "`"));
        assertArrayEquals(new String[] {"Friends", ""}, Scheduling.firstToken("Friends`", "`"));
    }

    /** The start of the next minute that is at least five seconds away. */
    private static Date nextMinute() {
        // Adding 65 seconds and then zeroing the seconds lands 5 to 65 seconds ahead. At 12:00:58
        // it gives 12:02:00, 62 seconds away, and at 12:00:54.999 it gives 12:01:00, just over 5
        // seconds away.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, 65);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void atItsMinuteEachNumberAndEachPhoneOfItsGroupGetsTheMessage() throws Exception {
        Emulator.addRecord("SMSgrp", "Family`Ann`111`Bob`222");
        Date at = nextMinute();
        schedule(at, "Hello", "5551", "5552", "\u00bbFamily");
        assertEquals(1, sch.getLstScheduled().size());
        // Nothing goes out before its minute.
        assertEquals(0, emu.sent().size());

        // Waits until ten seconds past the due minute.
        List<String> sent = emu.waitForSent(4, at.getTime() - System.currentTimeMillis() + 10000);
        // Sorted, as the numbers and the group members' phones may go out in any order; the group
        // expands to each of its phones.
        assertEquals(Arrays.asList("SMS to sms://111: Hello", "SMS to sms://222: Hello", "SMS to sms://5551: Hello", "SMS to sms://5552: Hello"), sorted(sent));
        assertEquals(0, records("SMSsch").size());
        assertEquals(0, sch.getLstScheduled().size());
    }

    @Test
    public void eachScheduleGoesOutOnceHoweverOftenTheSchedulesWereLoaded() throws Exception {
        Date at = nextMinute();
        schedule(at, "One", "5551");
        schedule(at, "Two", "5552");
        schedule(at, "Three", "5553");
        // After the three sends, another three seconds let any repeated send show up as an extra
        // line.
        emu.waitForSent(3, at.getTime() - System.currentTimeMillis() + 10000);
        Thread.sleep(3000);
        assertEquals(Arrays.asList("SMS to sms://5551: One", "SMS to sms://5552: Two", "SMS to sms://5553: Three"), sorted(emu.sent()));
    }

    @Test
    public void exitRegistersAnAlarmForTheEarliestSchedule() throws Exception {
        Date earliest = daysAhead(2, 10);
        schedule(daysAhead(3, 10), "Later", "5552");
        schedule(earliest, "Sooner", "5551");
        // Phone prints each alarm it registers, so System.out is captured around the exit and
        // restored in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            emu.invoke(sch.getCmdSchExit());
        } finally {
            System.setOut(out);
        }
        // The alarm is for the earlier schedule, though it was entered second. Phone prints the
        // time with Date.toString, as this expected text does.
        assertTrue(printed.toString(), printed.toString().contains("Alarm for DordeRix.Scheduling at " + earliest));
        // The alarm time is also kept as text in "SMSPush".
        assertEquals(Arrays.asList(text(earliest)), records("SMSPush"));
    }

    @Test
    public void launchByTheAlarmSendsWhatIsDueAndExitsWithNoScreen() throws Exception {
        Date at = nextMinute();
        Emulator.addRecord("SMSsch", text(at) + "`5559`Wake up");
        // The test expects this "SMSPush" record, matching the due schedule, to mark the launch as
        // one made by the alarm. The sleep lets the due minute pass by 1.5 seconds.
        Emulator.addRecord("SMSPush", text(at));
        Thread.sleep(at.getTime() + 1500 - System.currentTimeMillis());
        Scheduling launched = new Scheduling();
        Display display = Display.getDisplay(launched);
        // as the emulator's launcher does, so that its notifyDestroyed from another thread ends it
        MIDletBridge.setCurrentMIDlet(launched);
        launched.startApp();
        assertEquals(Arrays.asList("SMS to sms://5559: Wake up"), emu.waitForSent(1, 5000));
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getMIDletContext(launched) != null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(0, records("SMSsch").size());
        // The launched MIDlet never sets a screen.
        assertNull(display.getCurrent());
        assertNull("still running", MIDletBridge.getMIDletContext(launched));
    }
}
