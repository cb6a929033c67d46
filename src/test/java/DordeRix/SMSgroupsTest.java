/*
 * Drives the SMSgroups MIDlet screen by screen in a headless emulator, and checks both the rows it
 * shows and the records it keeps in the "SMSgrp" store. start() gives each test a freshly started
 * MIDlet. The helpers saveGroup and addContacts press commands in the order the screens need: New
 * Group, name, Next, then for each contact New, name, Next, phone, OK, and last Done. Text boxes
 * are filled with setString before the command that reads them is pressed. A stored record is the
 * group name followed by each contact's name and phone, all joined by backquotes, while a contact
 * row joins name and phone with ».
 */
package DordeRix;

import static DordeRix.Emulator.assertItems;
import static DordeRix.Emulator.assertItemsInAnyOrder;
import static DordeRix.Emulator.select;
import static DordeRix.Emulator.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SMSgroupsTest {
    private Emulator emu;
    private SMSgroups groups;

    @Before
    public void start() throws Exception {
        // The constructor returns only once the MIDlet shows a screen, so the getters of groups
        // can be used at once.
        emu = new Emulator("DordeRix.SMSgroups");
        groups = (SMSgroups) emu.midlet;
    }

    /** Saves a group through the screens: New, its name, then each contact's name and phone, then Done. */
    private void saveGroup(String name, String... namesAndPhones) throws Exception {
        emu.press(groups.getCmdNewGrp());
        groups.getTxtGrpName().setString(name);
        emu.press(groups.getCmdGrpNameNext());
        addContacts(namesAndPhones);
        emu.press(groups.getCmdDoneCont());
    }

    private void addContacts(String... namesAndPhones) throws Exception {
        // Steps through name and phone pairs, so the arguments must come in pairs: ("Ann", "111",
        // "Bob", "222") adds two contacts, while an odd count fails on namesAndPhones[i + 1].
        for (int i = 0; i < namesAndPhones.length; i += 2) {
            emu.press(groups.getCmdNewCont());
            groups.getTxtName().setString(namesAndPhones[i]);
            emu.press(groups.getCmdNameNext());
            groups.getTxtPhone().setString(namesAndPhones[i + 1]);
            emu.press(groups.getCmdPhOk());
        }
    }

    @Test
    public void startShowsTheSavedGroups() throws Exception {
        // Written straight into the store before a second instance starts, so that instance's list
        // can only come from the store.
        Emulator.addRecord("SMSgrp", "Family`Ann`111");
        Emulator.addRecord("SMSgrp", "Work`Bob`222");
        // A second SMSgroups alongside the one in emu; its screens are found through
        // Display.getDisplay(again) rather than through emu's display.
        SMSgroups again = new SMSgroups();
        again.startApp();
        assertSame(again.getLstGroups(), Emulator.waitFor(Display.getDisplay(again), "Groups"));
        assertItemsInAnyOrder(again.getLstGroups(), "Family", "Work");
    }

    @Test
    public void newGroupIsSavedWithItsContacts() throws Exception {
        assertEquals("New Group", emu.press(groups.getCmdNewGrp()).getTitle());
        groups.getTxtGrpName().setString("Family");
        assertEquals("Family Contacts", emu.press(groups.getCmdGrpNameNext()).getTitle());
        addContacts("Ann", "111", "Bob", "222", "Cid", "333");
        // Rows keep the order in which the contacts were added.
        assertItems(groups.getLstContacts(), "Ann\u00bb111", "Bob\u00bb222", "Cid\u00bb333");
        // Index 2 is Cid, so after Delete the saved record holds only Ann and Bob.
        groups.getLstContacts().setSelectedIndex(2, true);
        emu.press(groups.getCmdDelCont());
        assertItems(groups.getLstContacts(), "Ann\u00bb111", "Bob\u00bb222");

        assertSame(groups.getLstGroups(), emu.press(groups.getCmdDoneCont()));
        // One record for the group, with its contacts in list order.
        assertEquals(Arrays.asList("Family`Ann`111`Bob`222"), records("SMSgrp"));
        assertItems(groups.getLstGroups(), "Family");
    }

    @Test
    public void editOverwritesTheGroupsRecord() throws Exception {
        // With two groups saved, an edit that appended instead of overwriting would leave three
        // records.
        saveGroup("Family", "Ann", "111");
        saveGroup("Work", "Bob", "222");
        select(groups.getLstGroups(), "Family");
        assertEquals("Edit Group", emu.press(groups.getCmdEditGrp()).getTitle());
        assertEquals("Family", groups.getTxtGrpName().getString());
        emu.press(groups.getCmdGrpNameNext());
        assertItems(groups.getLstContacts(), "Ann\u00bb111");
        addContacts("Cid", "333");
        emu.press(groups.getCmdDoneCont());
        // records() sorts, so Family comes first whatever order the store enumerates in.
        assertEquals(Arrays.asList("Family`Ann`111`Cid`333", "Work`Bob`222"), records("SMSgrp"));
        assertItemsInAnyOrder(groups.getLstGroups(), "Family", "Work");
    }

    @Test
    public void deleteRemovesTheRecordAndItsRow() throws Exception {
        saveGroup("Family", "Ann", "111");
        saveGroup("Work", "Bob", "222");
        select(groups.getLstGroups(), "Family");
        emu.press(groups.getCmdDelGrp());
        assertEquals(Arrays.asList("Work`Bob`222"), records("SMSgrp"));
        assertItems(groups.getLstGroups(), "Work");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // invoke, not press: press would sync on the display of a MIDlet that this command ends.
        emu.invoke(groups.getCmdExit());
        // Once the MIDlet has ended, the emulator no longer has this instance as its current
        // MIDlet.
        assertNotSame(groups, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void groupNameMustBeNewNonEmptyAndNotANumber() throws Exception {
        saveGroup("Family", "Ann", "111");
        emu.press(groups.getCmdNewGrp());
        groups.getTxtGrpName().setString("");
        // An empty name keeps the name box on screen.
        assertSame(groups.getTxtGrpName(), emu.press(groups.getCmdGrpNameNext()));

        groups.getTxtGrpName().setString("12345");
        // A name of digits only is refused as well, and the box is emptied.
        assertSame(groups.getTxtGrpName(), emu.press(groups.getCmdGrpNameNext()));
        assertEquals("", groups.getTxtGrpName().getString());

        groups.getTxtGrpName().setString("FAMILY");
        // "FAMILY" differs from the saved "Family" only in case, and the test expects it to count
        // as taken and lead to the "Change name" screen.
        assertEquals("Change name", emu.press(groups.getCmdGrpNameNext()).getTitle());
    }

    @Test
    public void contactNeedsANameAndAPhoneAndAGroupAContact() throws Exception {
        emu.press(groups.getCmdNewGrp());
        groups.getTxtGrpName().setString("Family");
        emu.press(groups.getCmdGrpNameNext());
        // Done with no contacts shows "Insufficient" and stores nothing.
        assertEquals("Insufficient", emu.press(groups.getCmdDoneCont()).getTitle());
        assertEquals(0, records("SMSgrp").size());

        // Back then Next returns to the contact list of the same group.
        emu.press(groups.getCmdBackCont());
        emu.press(groups.getCmdGrpNameNext());
        emu.press(groups.getCmdNewCont());
        // Next with an empty name keeps the name box shown.
        assertSame(groups.getTxtName(), emu.press(groups.getCmdNameNext()));
        groups.getTxtName().setString("Ann");
        emu.press(groups.getCmdNameNext());
        // OK with an empty phone keeps the phone box shown and adds no row.
        assertSame(groups.getTxtPhone(), emu.press(groups.getCmdPhOk()));
        assertEquals(0, groups.getLstContacts().size());
    }

    @Test
    public void eachContactStartsWithEmptyBoxes() throws Exception {
        emu.press(groups.getCmdNewGrp());
        groups.getTxtGrpName().setString("Family");
        emu.press(groups.getCmdGrpNameNext());
        addContacts("Ann", "111");
        // Pressed after a contact was saved, so the boxes must not keep Ann's name or phone.
        emu.press(groups.getCmdNewCont());
        assertEquals("", groups.getTxtName().getString());
        groups.getTxtName().setString("Bob");
        // The phone screen's title is built from the name just typed.
        assertEquals("Bob's no.", emu.press(groups.getCmdNameNext()).getTitle());
        assertEquals("", groups.getTxtPhone().getString());
    }
}
