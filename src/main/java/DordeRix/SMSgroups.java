package DordeRix;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SMSgroups extends MIDlet implements CommandListener {

	/** flag to indicate if MIDlet is in paused state */
	private boolean midletPaused = false;
	/**
	 * True while an existing group is being edited. It makes the name check accept the unchanged
	 * name and makes Done overwrite the selected record.
	 */
	private boolean bGrpEditMode = false;

	/**
	 * Opened in startMIDlet, before getLstGroups triggers loadFromDB, which reads from it.
	 */
	private RecordStore Rs;
	/**
	 * grpUID, grpName and grpCont run in parallel with the rows of lstGroups: index i in each
	 * refers to the same record. Any add or remove must touch all four at the same index.
	 */
	private Vector grpUID = new Vector(), tmpLstPhones = new Vector();
	private Vector grpName = new Vector(), grpCont = new Vector();
	private Command cmdEditGrp;
	private Command cmdExit;
	private Command cmdPhOk;
	private Command cmdBackCont;
	private Command cmdDelCont;
	private Command cmdNameBack;
	private Command cmdGrpNameNext;
	private Command cmdNameNext;
	private Command cmdDoneCont;
	private Command cmdNewGrp;
	private Command cmdPhBack;
	private Command cmdGrpNameBack;
	private Command cmdDelGrp;
	private Command cmdNewCont;
	private TextBox txtName;
	private List lstGroups;
	private List lstContacts;
	private TextBox txtPhone;
	private TextBox txtGrpName;
	private Alert myAlert;

	/**
	 * Initilizes the application.
	 * It is called only once when the MIDlet is started. The method is called before the<code>startMIDlet</code> method.
	 */
	private void initialize()
	{
	}

	/**
	 * Performs an action assigned to the Mobile Device - MIDlet Started point.
	 */
	public void startMIDlet() {
		try {
			Rs = RecordStore.openRecordStore("SMSgrp", true);
		} catch (Exception e) {
			Alert mAlrt = new Alert("Not enough space");
			mAlrt.setTitle("Space Restrictions");
			mAlrt.setString("Your Device does not have enough space");
			mAlrt.setTimeout(Alert.FOREVER);
			switchDisplayable(getMyAlert(), getLstGroups());
			exitMIDlet();
		}
		switchDisplayable(null, getLstGroups());
	}

	/**
	 * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
	 */
	public void resumeMIDlet() {
	}

	/**
	 * Switches a current displayable in a display. The <code>display</code>instance is taken from <code>getDisplay</code>method. This method is used by all actions in the design for switching displayable.
	 * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code>is set immediately
	 * @param nextDisplayable the Displayable to be set
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	/**
	 * Called by a system to indicated that a command has been invoked on a particular displayable.
	 * @param command the Command that was invoked
	 * @param displayable the Displayable where the command was invoked
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (displayable == lstContacts) {
			if (command == List.SELECT_COMMAND) {
				lstContactsAction();
			} else if (command == cmdBackCont) {
				switchDisplayable(null, getTxtGrpName());
			} else if (command == cmdDelCont) {
				// With no selected row, Remove does nothing.
				if (lstContacts.getSelectedIndex() == -1) {
					return;
				}
				lstContacts.delete(lstContacts.getSelectedIndex());
			} else if (command == cmdDoneCont) {
				// A group is never saved without at least one contact.
				if (lstContacts.size() < 1) {
					myAlert = new Alert("Insufficient", "Atleast one contact has to be added to the Group", null, AlertType.ALARM);
					switchDisplayable(getMyAlert(), getLstContacts());
					return;
				}
				// record layout: group name followed by `name`phone pairs
				StringBuffer record = new StringBuffer("");
				record.append(txtGrpName.getString());
				for (int i = 0; i < lstContacts.size(); i++) {
					String[] tokCont = split(lstContacts.getString(i), String.valueOf((char) 187));
					record.append("`");
					record.append(tokCont[0]);
					record.append("`");
					record.append(tokCont[1]);
				}
				if (bGrpEditMode == true) {
					// In edit mode the record ID comes from the same index in grpUID as the
					// selected group, so the existing record is overwritten rather than a new one
					// added.
					storeToDB(record.toString(), Integer.parseInt(grpUID.elementAt(lstGroups.getSelectedIndex()).toString()));
				} else
					storeToDB(record.toString());
				switchDisplayable(null, getLstGroups());
			} else if (command == cmdNewCont) {
				switchDisplayable(null, getTxtName());
				// The box is cleared after switching, so each new contact starts empty.
				txtName.setString("");
			}
		} else if (displayable == lstGroups) {
			if (command == List.SELECT_COMMAND) {
				lstGroupsAction();
			} else if (command == cmdDelGrp) {
				int i = lstGroups.getSelectedIndex();
				// With no selected row, Delete does nothing.
				if (i == -1)
					return;
				try {
					// The record is removed from the store first. The parallel vectors and list
					// row are dropped only if that succeeds, so they stay aligned with the store.
					Rs.deleteRecord(Integer.parseInt(grpUID.elementAt(i).toString()));
					grpUID.removeElementAt(i);
					grpName.removeElementAt(i);
					grpCont.removeElementAt(i);
					lstGroups.delete(i);
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
					myAlert = new Alert("Possible Bug", "Report this bug\nDeleting entry from Groups with RID", null, AlertType.ALARM);
					switchDisplayable(myAlert, displayable);
				}
			} else if (command == cmdEditGrp) {
				// Edit needs a selected group, because its name and contacts are read from that
				// index.
				if (lstGroups.getSelectedIndex() == -1)
					return;
				bGrpEditMode = true;
				switchDisplayable(null, getTxtGrpName());
				txtGrpName.setString(grpName.elementAt(lstGroups.getSelectedIndex()).toString());
				txtGrpName.setTitle("Edit Group");
			} else if (command == cmdExit) {
				exitMIDlet();
			} else if (command == cmdNewGrp) {
				bGrpEditMode = false;
				switchDisplayable(null, getTxtGrpName());
				txtGrpName.setTitle("New Group");
				txtGrpName.setString("");
				// Starting a new group clears the phones gathered for the previous one.
				tmpLstPhones.removeAllElements();
			}
		} else if (displayable == txtGrpName) {
			if (command == cmdGrpNameBack) {
				switchDisplayable(null, getLstGroups());
			} else if (command == cmdGrpNameNext) {
				// An empty name leaves the user on the name box.
				if (txtGrpName.getString().equals(""))
					return;
				if (txtGrpName.getString().equals(null))
					return;
				// A name that parses as a long is refused and the box cleared, so a group name can
				// never be a plain number.
				if (isPureNumber(txtGrpName.getString())) {
					txtGrpName.setString("");
					return;
				}
				boolean skip = false;
				// When editing, keeping the group's current name would otherwise match its own
				// entry in the duplicate check below.
				if (bGrpEditMode == true)
					if (txtGrpName.getString().equals(lstGroups.getString(lstGroups.getSelectedIndex())))
						skip = true;
				// Names are compared ignoring case, so "Work" and "work" count as duplicates.
				if (skip == false)
					for (int i = 0; i < grpName.size(); i++)
						if (grpName.elementAt(i).toString().equalsIgnoreCase(txtGrpName.getString())) {
							myAlert = new Alert("Change name", "A group with a similiar name already exists", null, AlertType.ALARM);
							switchDisplayable(myAlert, displayable);
							return;
						}
				switchDisplayable(null, getLstContacts());
				lstContacts.deleteAll();
				lstContacts.setTitle(txtGrpName.getString() + " Contacts");
				if (bGrpEditMode == true) {
					// grpCont holds "contact`phone`contact`phone...", so the tokens pair up.
					// Example: "Ann`555`Bob`777" gives two list rows. Any odd last token is
					// ignored.
					String[] tokCont = split(grpCont.elementAt(lstGroups.getSelectedIndex()).toString(), "`");
					for (int i = 0; i < tokCont.length / 2; i++) {
						StringBuffer str = new StringBuffer(tokCont[2 * i]);
						str.append((char) 187);
						str.append(tokCont[2 * i + 1]);
						lstContacts.append(str.toString(), null);
					}
				}
			}
		} else if (displayable == txtName) {
			if (command == cmdNameBack) {
				switchDisplayable(null, getLstContacts());
			} else if (command == cmdNameNext) {
				// An empty contact name keeps the user here.
				if (txtName.getString().equals(""))
					return;
				switchDisplayable(null, getTxtPhone());
				txtPhone.setTitle(txtName.getString() + "'s no.");
				txtPhone.setString("");
			}
		} else if (displayable == txtPhone) {
			if (command == cmdPhBack) {
				switchDisplayable(null, getTxtName());
			} else if (command == cmdPhOk) {
				// An empty number is not added.
				if (txtPhone.getString().equals(""))
					return;
				switchDisplayable(null, getLstContacts());
				// List rows use char 187 between name and number. The Done handler splits on it
				// again when building the record.
				lstContacts.append(txtName.getString() + (char) 187 + txtPhone.getString(), null);
				tmpLstPhones.addElement(txtPhone.getString());
			}
		}
	}

	/**
	 * Returns an initiliazed instance of cmdExit component.
	 * @return the initialized component instance
	 */
	public Command getCmdExit()
	{
		if (cmdExit == null) {
			cmdExit = new Command("Exit", Command.BACK, 0);
		}
		return cmdExit;
	}

	/**
	 * Returns an initiliazed instance of lstGroups component.
	 * @return the initialized component instance
	 */
	public List getLstGroups()
	{
		if (lstGroups == null) {
			lstGroups = new List("Groups", Choice.IMPLICIT);
			lstGroups.addCommand(getCmdNewGrp());
			lstGroups.addCommand(getCmdExit());
			lstGroups.addCommand(getCmdEditGrp());
			lstGroups.addCommand(getCmdDelGrp());
			lstGroups.setCommandListener(this);
			// Choosing a row fires cmdNewGrp, not SELECT_COMMAND.
			lstGroups.setSelectCommand(cmdNewGrp);
			// loadFromDB fills lstGroups, so it must run only after the list has been assigned
			// above.
			loadFromDB();
		}
		return lstGroups;
	}

	/**
	 * Performs the action for the selected element of lstGroups.
	 */
	public void lstGroupsAction() {
		getLstGroups().getString(getLstGroups().getSelectedIndex());
	}

	/**
	 * Returns an initiliazed instance of txtGrpName component.
	 * @return the initialized component instance
	 */
	public TextBox getTxtGrpName()
	{
		if (txtGrpName == null) {
			txtGrpName = new TextBox("Group Title", null, 100, TextField.ANY);
			txtGrpName.addCommand(getCmdGrpNameNext());
			txtGrpName.addCommand(getCmdGrpNameBack());
			txtGrpName.setCommandListener(this);
		}
		return txtGrpName;
	}

	/**
	 * Returns an initiliazed instance of cmdNewGrp component.
	 * @return the initialized component instance
	 */
	public Command getCmdNewGrp()
	{
		if (cmdNewGrp == null) {
			cmdNewGrp = new Command("New", Command.OK, 0);
		}
		return cmdNewGrp;
	}

	/**
	 * Returns an initiliazed instance of cmdEditGrp component.
	 * @return the initialized component instance
	 */
	public Command getCmdEditGrp()
	{
		if (cmdEditGrp == null) {
			cmdEditGrp = new Command("Edit", Command.ITEM, 0);
		}
		return cmdEditGrp;
	}

	/**
	 * Returns an initiliazed instance of cmdDelGrp component.
	 * @return the initialized component instance
	 */
	public Command getCmdDelGrp()
	{
		if (cmdDelGrp == null) {
			cmdDelGrp = new Command("Delete", Command.ITEM, 0);
		}
		return cmdDelGrp;
	}

	/**
	 * Returns an initiliazed instance of cmdGrpNameNext component.
	 * @return the initialized component instance
	 */
	public Command getCmdGrpNameNext()
	{
		if (cmdGrpNameNext == null) {
			cmdGrpNameNext = new Command("Ok", Command.OK, 0);
		}
		return cmdGrpNameNext;
	}

	/**
	 * Returns an initiliazed instance of cmdGrpNameBack component.
	 * @return the initialized component instance
	 */
	public Command getCmdGrpNameBack()
	{
		if (cmdGrpNameBack == null) {
			cmdGrpNameBack = new Command("Back", Command.BACK, 0);
		}
		return cmdGrpNameBack;
	}

	/**
	 * Returns an initiliazed instance of lstContacts component.
	 * @return the initialized component instance
	 */
	public List getLstContacts()
	{
		if (lstContacts == null) {
			lstContacts = new List("list", Choice.IMPLICIT);
			lstContacts.addCommand(getCmdNewCont());
			lstContacts.addCommand(getCmdBackCont());
			lstContacts.addCommand(getCmdDelCont());
			lstContacts.addCommand(getCmdDoneCont());
			lstContacts.setCommandListener(this);
			// Choosing a row fires cmdNewCont, which opens the contact name box.
			lstContacts.setSelectCommand(cmdNewCont);
		}
		return lstContacts;
	}

	/**
	 * Performs the action for the selected element of lstContacts.
	 */
	public void lstContactsAction() {
		getLstContacts().getString(getLstContacts().getSelectedIndex());
	}

	/**
	 * Returns an initiliazed instance of cmdNewCont component.
	 * @return the initialized component instance
	 */
	public Command getCmdNewCont()
	{
		if (cmdNewCont == null) {
			cmdNewCont = new Command("Add", Command.OK, 0);
		}
		return cmdNewCont;
	}

	/**
	 * Returns an initiliazed instance of cmdBackCont component.
	 * @return the initialized component instance
	 */
	public Command getCmdBackCont()
	{
		if (cmdBackCont == null) {
			cmdBackCont = new Command("Back", Command.BACK, 0);
		}
		return cmdBackCont;
	}

	/**
	 * Returns an initiliazed instance of cmdNameNext component.
	 * @return the initialized component instance
	 */
	public Command getCmdNameNext()
	{
		if (cmdNameNext == null) {
			cmdNameNext = new Command("Ok", Command.OK, 0);
		}
		return cmdNameNext;
	}

	/**
	 * Returns an initiliazed instance of cmdNameBack component.
	 * @return the initialized component instance
	 */
	public Command getCmdNameBack()
	{
		if (cmdNameBack == null) {
			cmdNameBack = new Command("Back", Command.BACK, 0);
		}
		return cmdNameBack;
	}

	/**
	 * Returns an initiliazed instance of cmdPhOk component.
	 * @return the initialized component instance
	 */
	public Command getCmdPhOk()
	{
		if (cmdPhOk == null) {
			cmdPhOk = new Command("Ok", Command.OK, 0);
		}
		return cmdPhOk;
	}

	/**
	 * Returns an initiliazed instance of cmdPhBack component.
	 * @return the initialized component instance
	 */
	public Command getCmdPhBack()
	{
		if (cmdPhBack == null) {
			cmdPhBack = new Command("Back", Command.BACK, 0);
		}
		return cmdPhBack;
	}

	/**
	 * Returns an initiliazed instance of txtName component.
	 * @return the initialized component instance
	 */
	public TextBox getTxtName()
	{
		if (txtName == null) {
			txtName = new TextBox("Contact Name", null, 20, TextField.ANY);
			txtName.addCommand(getCmdNameNext());
			txtName.addCommand(getCmdNameBack());
			txtName.setCommandListener(this);
		}
		return txtName;
	}

	/**
	 * Returns an initiliazed instance of txtPhone component.
	 * @return the initialized component instance
	 */
	public TextBox getTxtPhone()
	{
		if (txtPhone == null) {
			txtPhone = new TextBox("Phone Number", null, 20, TextField.PHONENUMBER);
			txtPhone.addCommand(getCmdPhOk());
			txtPhone.addCommand(getCmdPhBack());
			txtPhone.setCommandListener(this);
		}
		return txtPhone;
	}

	/**
	 * Returns an initiliazed instance of cmdDoneCont component.
	 * @return the initialized component instance
	 */
	public Command getCmdDoneCont()
	{
		if (cmdDoneCont == null) {
			cmdDoneCont = new Command("Done", Command.ITEM, 0);
		}
		return cmdDoneCont;
	}

	/**
	 * Returns an initiliazed instance of cmdDelCont component.
	 * @return the initialized component instance
	 */
	public Command getCmdDelCont()
	{
		if (cmdDelCont == null) {
			cmdDelCont = new Command("Remove", Command.ITEM, 0);
		}
		return cmdDelCont;
	}

	/**
	 * Returns an initiliazed instance of myAlert component.
	 * @return the initialized component instance
	 */
	public Alert getMyAlert() {
		if (myAlert == null) {
			myAlert = new Alert("alert");
			// Alerts built here stay up until the user dismisses them.
			myAlert.setTimeout(Alert.FOREVER);
		}
		return myAlert;
	}

	/**
	 * Returns a display instance.
	 * @return the display instance.
	 */
	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Exits MIDlet.
	 */
	public void exitMIDlet() {
		// The screen is cleared and destroyApp called before telling the platform the MIDlet is
		// finished.
		switchDisplayable(null, null);
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Called when MIDlet is started. Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
	 */
	public void startApp() {
		// initialize and startMIDlet run only on the first start. A start after pauseApp only
		// resumes, so the store is not reopened.
		if (midletPaused) {
			resumeMIDlet();
		} else {
			initialize();
			startMIDlet();
		}
		midletPaused = false;
	}

	/**
	 * Called when MIDlet is paused.
	 */
	public void pauseApp() {
		midletPaused = true;
	}

	/**
	 * Called to signal the MIDlet to terminate.
	 * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
	 */
	public void destroyApp(boolean unconditional) {
		try {
			Rs.closeRecordStore();
		} catch (RecordStoreException ex) {
		}
	}

	//////////////////////////////////////////////////////////////////
	//private methods
	//////////////////////////////////////////////////////////////////

	/** Returns true if the contents of a string can be formed into a number
	* @param text the string to check
	* @return true if text parses as a long
	*/
	private boolean isPureNumber(String text) {
		// Any text that parses as a long, including a leading minus sign, counts as a number.
		try {
			Long.parseLong(text);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}//end isPureNumber

	//-------------------------------------------------------------------------------------
	/*
	** Use indexOf to parse a string; trailing empty tokens are dropped
	*/
	private static String[] split(String splitStr, String delimiter) {
		int dLen = delimiter.length();
		int p1 = 0;
		int cnt = 0;

		if (splitStr.length() == 0) {
			String[] excepStr = new String[1];
			excepStr[0] = "";
			return (excepStr);
		} else if (dLen == 0) {
			String[] excepStr = new String[splitStr.length() + 1];
			excepStr[0] = "";
			for (int i = 0; i < excepStr.length - 1; i++) {
				excepStr[i + 1] = String.valueOf(splitStr.charAt(i));
			}
			return (excepStr);
		}

		/* Get the count first */
		for (p1 = splitStr.indexOf(delimiter, p1); p1 != -1; p1 += dLen, p1 = splitStr.indexOf(delimiter, p1)) {
			cnt += 1;
		}

		String[] tmp = new String[cnt + 1];
		p1 = 0;
		int p2 = 0;

		for (int i = 0; i < tmp.length; i++) {
			p2 = splitStr.indexOf(delimiter, p2);
			// There is no further delimiter, so the rest of the string is the last token.
			if (p2 == -1) {
				tmp[i] = splitStr.substring(p1);
			} else {
				tmp[i] = splitStr.substring(p1, p2);
			}
			p1 = p2 + dLen;
			p2 = p2 + dLen;
		}

		// Trailing empty tokens are counted from the end and cut off. Empty tokens in the middle
		// are kept.
		cnt = 0;
		for( int i = tmp.length - 1;i > -1;i--) {
			if( tmp[i].length() <= 0 ) {
				cnt++;
			} else {
				break;
			}
		}
		String[] result = new String[tmp.length - cnt];
		for( int i = 0;i < result.length;i++ ) {
			result[i] = tmp[i];
		}		
		return result;
	}//end split
	//-------------------------------------------------------------------------------------
	private void storeToDB(String toDB) {
		byte[] bToDB = toDB.getBytes();
		try {
			Rs.addRecord(bToDB, 0, bToDB.length);
		} catch (RecordStoreException ex) {
			myAlert = new Alert("Insufficient Space", "There is not enough space on your mobile to perform this action", null, AlertType.ALARM);
			switchDisplayable(myAlert, getLstGroups());
		}
		// The lists are rebuilt from the store after every write, even a failed one, so the
		// parallel vectors match the records actually saved.
		loadFromDB();
	}//end storeToDB

	private void storeToDB(String toDB, int RID) {
		byte[] bToDB = toDB.getBytes();
		try {
			Rs.setRecord(RID, bToDB, 0, bToDB.length);
		} catch (RecordStoreException ex) {
			myAlert = new Alert("Insufficient Space", "There is not enough space on your mobile to perform this action", null, AlertType.ALARM);
			switchDisplayable(myAlert, getLstGroups());
		}
		// The lists are reloaded for the same reason as after addRecord.
		loadFromDB();
	}//end storeToDB

	/**
	 * Clears and refills the parallel vectors and lstGroups from every record in the store.
	 * Records whose ID or bytes cannot be read are skipped.
	 */
	private void loadFromDB() {
		byte[] b;
		String str;
		grpUID.removeAllElements();
		grpName.removeAllElements();
		grpCont.removeAllElements();
		lstGroups.deleteAll();
		try {
			RecordEnumeration Re = Rs.enumerateRecords(null, null, midletPaused);
			while (Re.hasNextElement()) {
				int RID;
				try {
					RID = Re.nextRecordId();
				} catch (InvalidRecordIDException ex) {continue;
				}
				try {
					b = Rs.getRecord(RID);
				} catch (RecordStoreException ex) {continue;
				}
				str = new String(b);
				String[] tokenStr = firstToken(str, "`");
				// Record IDs are kept as strings and parsed back with Integer.parseInt wherever a
				// record is changed or deleted.
				grpUID.addElement(String.valueOf(RID));
				grpName.addElement(tokenStr[0]);
				grpCont.addElement(tokenStr[1]);
			}
			Re.destroy();
			for (int i = 0; i < grpName.size(); i++)
				lstGroups.append(grpName.elementAt(i).toString(), null);
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Splits text at the first delimiter only. Example: "Team`Ann`555" gives ["Team", "Ann`555"].
	 * Only the first character of delimiter is skipped after the match.
	 */
	private String[] firstToken(String text, String delimiter) {
		int pos = text.indexOf(delimiter);
		String[] retStr = new String[2];
		retStr[0] = text.substring(0, pos);
		// Everything after the group name, including later delimiters, goes into the second
		// element unchanged.
		retStr[1] = text.substring(pos + 1, text.length());
		return retStr;
	}
}
