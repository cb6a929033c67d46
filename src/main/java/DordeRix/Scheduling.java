package DordeRix;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * @(#)Scheduling.java
 *
 * Scheduling application
 */
public class Scheduling extends MIDlet implements CommandListener {

    private Display display;
    private String alarmStr;
    private boolean midletPaused = false;
    String nMessage,nContacts;Date nDateTime;String sDT="";
    Date d;
    private Vector sendContacts = new Vector(),schUID = new Vector(),schDate = new Vector(),schMsg = new Vector(),schCont = new Vector();
    private String sendMsg;
    private String sendUID;
    private Timer tm;
    private Vector grpName = new Vector(),grpUID = new Vector();
    private boolean bEditMode = false,bAutoStart = false;

    private RecordStore Rs,RsGrp,RsAS;

    private Command cmdContBack;
    private Command cmdAdd2Next;
    private Command cmdAdd2Cancel;
    private Command cmdAdd3Back;
    private Command cmdSchEdit;
    private Command cmdSchMinimize;
    private Command cmdAdd3Add;
    private Command cmdAdd1Back;
    private Command cmdGrpBack;
    private Command cmdAdd3Del;
    private Command cmdAdd3Ok;
    private Command cmdSchDelete;
    private Command cmdContOk;
    private Command cmdSchExit;
    private Command cmdGrpOk;
    private Command cmdDetOk;
    private Command cmdAdd3Cancel;
    private Command cmdSchNew;
    private Command cmdAdd3AddGrp;
    private Command cmdSchDetails;
    private Command cmdSend;
    private Command cmdAdd2Back;
    private Command cmdDelete;
    private Command screenCommand;
    private Command cmdAdd1Next;
    private List lstScheduled;
    private Form frmDummy;
    private SplashScreen splashScreen;
    private List lstContacts;
    private Form frmDetails;
    private StringItem lblDetails;
    private Form frmAddSch;
    private DateField dateField;
    private Alert myAlert;
    private List lstGroups;
    private Alert alrtSend;
    private TextBox txtContact;
    private TextBox txtNewMsg;
    MessageConnection msgConn;

    /**
     * The Scheduling constructor.
     */
    public Scheduling() {
    }

    /**
     * Initilizes the application.
     * It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {
        try {
            Rs = RecordStore.openRecordStore("SMSsch", true);
            RsGrp = RecordStore.openRecordStore("SMSgrp", true);
            RsAS = RecordStore.openRecordStore("SMSPush", true);
        } catch(Exception e) {
            Alert mAlrt = new Alert("Not enough space");
            mAlrt.setTitle("Space Restrictions");
            mAlrt.setString("Your Device does not have enough space");
            mAlrt.setTimeout(Alert.FOREVER);
            switchDisplayable(mAlrt, getSplashScreen());
            exitMIDlet();
        }
        try {
            bAutoStart = isAutoStart();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        // An alarm launch runs without a UI: it loads data, and the send pass that loadFromDB
        // starts sends the due messages, then exits.
        if(!bAutoStart)
            switchDisplayable(null, getSplashScreen());
        // Groups must be loaded before schedules, because sending due messages in loadFromDB
        // resolves group ids through grpUID.
        loadGroups();
        loadFromDB();
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {
    }

    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if(alert == null)
            display.setCurrent(nextDisplayable);
        else
            display.setCurrent(alert, nextDisplayable);
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable on which the command was invoked
     */
    public synchronized void commandAction(Command command, Displayable displayable) {
        if (displayable == alrtSend) {
            if (command == cmdDelete) {
            } else if (command == cmdSend) {
            } else if (command == screenCommand) {
            }
        } else if (displayable == frmAddSch) {
            if (command == cmdAdd1Back) {
                switchDisplayable(null, getLstScheduled());
            } else if (command == cmdAdd1Next) {
                d = new Date();
                // A time that is not later than now is rejected and the form stays open.
                if (dateField.getDate().getTime() <= d.getTime()) return;
                switchDisplayable(null, getTxtNewMsg());
                txtNewMsg.setString("");
                if (bEditMode) txtNewMsg.setString(schMsg.elementAt(lstScheduled.getSelectedIndex()).toString());
            }
        } else if (displayable == frmDetails) {
            if (command == cmdDetOk) {
                switchDisplayable(null, getLstScheduled());
            }
        } else if (displayable == lstContacts) {
            if (command == List.SELECT_COMMAND) {
                lstContactsAction();
            } else if (command == cmdAdd3Add) {
                switchDisplayable(null, getTxtContact());
                txtContact.setString("");
            } else if (command == cmdAdd3AddGrp) {
                switchDisplayable(null, getLstGroups());
                loadGroups();
                lstGroups.deleteAll();
                for(int i = 0;i < grpName.size();i++)
                    lstGroups.append(grpName.elementAt(i).toString(),null);
            } else if (command == cmdAdd3Back) {
                switchDisplayable(null, getTxtNewMsg());
            } else if (command == cmdAdd3Cancel) {
                switchDisplayable(null, getLstScheduled());
            } else if (command == cmdAdd3Del) {
                if(lstContacts.getSelectedIndex() > -1)
                    lstContacts.delete(lstContacts.getSelectedIndex());
            } else if (command == cmdAdd3Ok) {
                if (lstContacts.size() == 0) return;
                nDateTime = dateField.getDate();
                sDT = toDateStr(nDateTime);
                nMessage = txtNewMsg.getString();String tmpLstCont;
                nContacts = tmpLstCont = lstContacts.getString(0);
                // A leading "»" marks a group row in the contact list; it is stored as "G" plus
                // the group record id instead of the name. A group name with no matching record
                // keeps its display text.
                if(tmpLstCont.substring(0,1).equals("»")) {
                    for(int j = 0;j < grpName.size();j++){
                        if(tmpLstCont.substring(1, tmpLstCont.length()).equals(grpName.elementAt(j).toString())){
                            nContacts = "G" + grpUID.elementAt(j).toString();
                            break;
                        }
                    }
                }
                for (int i = 1;i < lstContacts.size();i++){
                    tmpLstCont = lstContacts.getString(i);
                    if(tmpLstCont.substring(0,1).equals("»")){
                        for(int j = 0;j < grpName.size();j++){
                            if(tmpLstCont.substring(1, tmpLstCont.length()).equals(grpName.elementAt(j).toString())){
                                nContacts += ";G" + grpUID.elementAt(j).toString();
                                break;
                            }
                        }
                    }else
                        nContacts += ";" + tmpLstCont;
                }
                // A record is laid out as date, contacts and message joined by backquotes.
                // loadFromDB splits on backquotes, so a backquote inside the message text would
                // split it into extra tokens.
                String toDB = sDT;
                toDB += "`" + nContacts;
                toDB += "`" + nMessage;
                // An edit is stored as a delete of the old record followed by a new record, so the
                // schedule's record id changes.
                if (bEditMode){
                    try {
                        Rs.deleteRecord(Integer.parseInt(schUID.elementAt(lstScheduled.getSelectedIndex()).toString()));
                    } catch (RecordStoreException ex) { ex.printStackTrace(); }
                    bEditMode = false;
                }
                storeToDB(toDB);
                System.out.println(toDB);
                switchDisplayable(null, getLstScheduled());
                loadFromDB();
                fillList();
            }
        } else if (displayable == lstGroups) {
            if (command == List.SELECT_COMMAND) {
                lstGroupsAction();
            } else if (command == cmdGrpBack) {
                switchDisplayable(null, getLstContacts());
            } else if (command == cmdGrpOk) {
                if (lstGroups.getSelectedIndex() != -1) {
                    lstContacts.append("»" + lstGroups.getString(lstGroups.getSelectedIndex()), null);
                }
                switchDisplayable(null, getLstContacts());
            }
        } else if (displayable == lstScheduled) {
            if (command == List.SELECT_COMMAND) {
                lstScheduledAction();
            } else if (command == cmdSchDelete) {
                if(lstScheduled.getSelectedIndex() < 0) return; 
                int i = lstScheduled.getSelectedIndex();
                try {   Rs.deleteRecord(Integer.parseInt(schUID.elementAt(i).toString()));   }
                catch(RecordStoreException ex){}
                schUID.removeElementAt(i);
                schDate.removeElementAt(i);
                schMsg.removeElementAt(i);
                schCont.removeElementAt(i);
                lstScheduled.delete(i);
                // Deleting the first entry arms a timer for the new earliest schedule.
                if(i == 0){
                    makeSch();
                }
            } else if (command == cmdSchDetails) {
                int i = lstScheduled.getSelectedIndex();
                if(i < 0) return;
                String[] tokCont = split(schCont.elementAt(i).toString(),";");
                StringBuffer strBuf = new StringBuffer("");
                strBuf.append("Send : \n" + schMsg.elementAt(i).toString() + '\n' + '\n');
                strBuf.append("At : \n" + schDate.elementAt(i).toString() + '\n' + '\n');
                strBuf.append("To : \n");
                for(int j = 0;j < tokCont.length;j++){
                    if(tokCont[j].substring(0,1).equals("G")){
                        String tmpID = tokCont[j].substring(1,tokCont[j].length());
                        for(int k = 0;k < grpUID.size();k++){
                            if(grpUID.elementAt(k).toString().equals(tmpID)){
                                strBuf.append(grpName.elementAt(k).toString() + '\n');
                                break;
                            }
                        }
                    }else{
                        strBuf.append(tokCont[j] + '\n');
                    }
                }
                strBuf.append("---");
                switchDisplayable(null, getFrmDetails());
                lblDetails.setText(null);
                lblDetails.setText(strBuf.toString());
            } else if (command == cmdSchEdit) {
                int index = lstScheduled.getSelectedIndex();
                if (index == -1) return;
                switchDisplayable(null, getFrmAddSch());
                bEditMode = true;
                dateField.setDate((Date)schDate.elementAt(index));
            } else if (command == cmdSchExit) {
                exitMIDlet();
            } else if (command == cmdSchMinimize) {
                Display.getDisplay(this).setCurrent(null);
            } else if (command == cmdSchNew) {
                bEditMode = false;
                switchDisplayable(null, getFrmAddSch());
                d = new Date();
                // A new schedule defaults to one minute from now, so the check at Next passes
                // without editing the time.
                d.setTime(d.getTime() + 60000);
                dateField.setDate(d);
            }
        } else if (displayable == splashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                switchDisplayable(null, getLstScheduled());
            }
        } else if (displayable == txtContact) {
            if (command == cmdContBack) {
                switchDisplayable(null, getLstContacts());
            } else if (command == cmdContOk) {
                switchDisplayable(null, getLstContacts());
                String tmp = txtContact.getString();
                if(!tmp.equals("")) lstContacts.append(tmp, null);
            }
        } else if (displayable == txtNewMsg) {
            if (command == cmdAdd2Back) {
                switchDisplayable(null, getFrmAddSch());
            } else if (command == cmdAdd2Cancel) {
                switchDisplayable(null, getLstScheduled());
            } else if (command == cmdAdd2Next) {
                if (txtNewMsg.getString().equals(""))
                    return;
                else if (txtNewMsg.getString().equals(null))
                    return;
                switchDisplayable(null, getLstContacts());
                lstContacts.deleteAll();
                // When editing, group tokens are turned back into "»"-prefixed names so Schedule
                // can map them to ids again.
                if(bEditMode){
                    int index = lstScheduled.getSelectedIndex();
                    lstContacts.deleteAll();
                    
                    String[] tokStr = split(schCont.elementAt(index).toString(),";");

                    for(int j = 0;j < tokStr.length;j++){
                        if(tokStr[j].substring(0,1).equals("G")){
                            String tmpID = tokStr[j].substring(1,tokStr[j].length());
                            for(int k = 0;k < grpUID.size();k++){
                                if(grpUID.elementAt(k).toString().equals(tmpID)){
                                    lstContacts.append("»" + grpName.elementAt(k).toString(),null);
                                    break;
                                }
                            }
                        }else{
                            lstContacts.append(tokStr[j],null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an initiliazed instance of cmdSchDetails component.
     * @return the initialized component instance
     */
    public Command getCmdSchDetails() {
        if (cmdSchDetails == null) {
            cmdSchDetails = new Command("Details", Command.ITEM, 0);
        }
        return cmdSchDetails;
    }

    /**
     * Returns an initiliazed instance of lstScheduled component.
     * @return the initialized component instance
     */
    public List getLstScheduled() {
        if (lstScheduled == null) {
            lstScheduled = new List("Scheduled", Choice.IMPLICIT);
            lstScheduled.addCommand(getCmdSchNew());
            lstScheduled.addCommand(getCmdSchDetails());
            lstScheduled.addCommand(getCmdSchEdit());
            lstScheduled.addCommand(getCmdSchDelete());
            lstScheduled.addCommand(getCmdSchMinimize());
            lstScheduled.addCommand(getCmdSchExit());
            lstScheduled.setCommandListener(this);
            lstScheduled.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
            lstScheduled.setSelectedFlags(new boolean[] {  });
            lstScheduled.setSelectCommand(cmdSchNew);
            fillList();
        }
        return lstScheduled;
    }

    /**
     * Performs an action assigned to the selected list element in the lstScheduled component.
     */
    public void lstScheduledAction() {
        getLstScheduled().getString(getLstScheduled().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of myAlert component.
     * @return the initialized component instance
     */
    public Alert getMyAlert() {
        if (myAlert == null) {
            myAlert = new Alert("SMS Sch", "<null>", null, AlertType.CONFIRMATION);
            myAlert.setTimeout(Alert.FOREVER);
        }
        return myAlert;
    }

    /**
     * Returns an initiliazed instance of cmdSchDelete component.
     * @return the initialized component instance
     */
    public Command getCmdSchDelete() {
        if (cmdSchDelete == null) {
            cmdSchDelete = new Command("Delete", Command.ITEM, 0);
        }
        return cmdSchDelete;
    }

    /**
     * Returns an initiliazed instance of cmdSchNew component.
     * @return the initialized component instance
     */
    public Command getCmdSchNew() {
        if (cmdSchNew == null) {
            cmdSchNew = new Command("Add New", Command.SCREEN, 10);
        }
        return cmdSchNew;
    }

    /**
     * Returns an initiliazed instance of frmAddSch component.
     * @return the initialized component instance
     */
    public Form getFrmAddSch() {
        if (frmAddSch == null) {
            frmAddSch = new Form("New Schedule", new Item[] { getDateField() });
            frmAddSch.addCommand(getCmdAdd1Back());
            frmAddSch.addCommand(getCmdAdd1Next());
            frmAddSch.setCommandListener(this);
        }
        return frmAddSch;
    }

    /**
     * Returns an initiliazed instance of cmdAdd1Back component.
     * @return the initialized component instance
     */
    public Command getCmdAdd1Back() {
        if (cmdAdd1Back == null) {
            cmdAdd1Back = new Command("Back", Command.BACK, 0);
        }
        return cmdAdd1Back;
    }

    /**
     * Returns an initiliazed instance of cmdAdd1Next component.
     * @return the initialized component instance
     */
    public Command getCmdAdd1Next() {
        if (cmdAdd1Next == null) {
            cmdAdd1Next = new Command("Next", Command.OK, 0);
        }
        return cmdAdd1Next;
    }

    /**
     * Returns an initiliazed instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getSplashScreen() {
        if (splashScreen == null) {
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setTitle("SMS Scheduler");
            splashScreen.setCommandListener(this);
            splashScreen.setText("BETA TEST");
            splashScreen.setTimeout(2000);
            splashScreen.setText("http://scheduler.example/");
        }
        return splashScreen;
    }

    /**
     * Returns an initiliazed instance of cmdAdd2Back component.
     * @return the initialized component instance
     */
    public Command getCmdAdd2Back() {
        if (cmdAdd2Back == null) {
            cmdAdd2Back = new Command("Back", Command.SCREEN, 0);
        }
        return cmdAdd2Back;
    }

    /**
     * Returns an initiliazed instance of cmdAdd2Next component.
     * @return the initialized component instance
     */
    public Command getCmdAdd2Next() {
        if (cmdAdd2Next == null) {
            cmdAdd2Next = new Command("Ok", Command.OK, 0);
        }
        return cmdAdd2Next;
    }

    /**
     * Returns an initiliazed instance of txtNewMsg component.
     * @return the initialized component instance
     */
    public TextBox getTxtNewMsg() {
        if (txtNewMsg == null) {
            txtNewMsg = new TextBox("Message", null, 180, TextField.ANY);
            txtNewMsg.addCommand(getCmdAdd2Back());
            txtNewMsg.addCommand(getCmdAdd2Next());
            txtNewMsg.addCommand(getCmdAdd2Cancel());
            txtNewMsg.setCommandListener(this);
        }
        return txtNewMsg;
    }

    /**
     * Returns an initiliazed instance of cmdSchMinimize component.
     * @return the initialized component instance
     */
    public Command getCmdSchMinimize() {
        if (cmdSchMinimize == null) {
            cmdSchMinimize = new Command("Min.", Command.CANCEL, 0);
        }
        return cmdSchMinimize;
    }

    /**
     * Returns an initiliazed instance of dateField component.
     * @return the initialized component instance
     */
    public DateField getDateField() {
        if (dateField == null) {
            dateField = new DateField("Send at", DateField.DATE_TIME);
            dateField.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_2);
            dateField.setDate(new java.util.Date(System.currentTimeMillis()));
        }
        return dateField;
    }

    /**
     * Returns an initiliazed instance of cmdSchExit component.
     * @return the initialized component instance
     */
    public Command getCmdSchExit() {
        if (cmdSchExit == null) {
            cmdSchExit = new Command("Exit", Command.SCREEN, 0);
        }
        return cmdSchExit;
    }

    /**
     * Returns an initiliazed instance of cmdAdd3Ok component.
     * @return the initialized component instance
     */
    public Command getCmdAdd3Ok() {
        if (cmdAdd3Ok == null) {
            cmdAdd3Ok = new Command("Schedule", Command.ITEM, 0);
        }
        return cmdAdd3Ok;
    }

    /**
     * Returns an initiliazed instance of cmdAdd3Cancel component.
     * @return the initialized component instance
     */
    public Command getCmdAdd3Cancel() {
        if (cmdAdd3Cancel == null) {
            cmdAdd3Cancel = new Command("Cancel", Command.ITEM, 0);
        }
        return cmdAdd3Cancel;
    }

    /**
     * Returns an initiliazed instance of cmdAdd3Back component.
     * @return the initialized component instance
     */
    public Command getCmdAdd3Back() {
        if (cmdAdd3Back == null) {
            cmdAdd3Back = new Command("Back", Command.CANCEL, 0);
        }
        return cmdAdd3Back;
    }

    /**
     * Returns an initiliazed instance of lstContacts component.
     * @return the initialized component instance
     */
    public List getLstContacts() {
        if (lstContacts == null) {
            lstContacts = new List("Send to", Choice.IMPLICIT);
            lstContacts.addCommand(getCmdAdd3Ok());
            lstContacts.addCommand(getCmdAdd3Add());
            lstContacts.addCommand(getCmdAdd3AddGrp());
            lstContacts.addCommand(getCmdAdd3Del());
            lstContacts.addCommand(getCmdAdd3Cancel());
            lstContacts.addCommand(getCmdAdd3Back());
            lstContacts.setCommandListener(this);
            lstContacts.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
            lstContacts.setSelectCommand(getCmdAdd3Add());
        }
        return lstContacts;
    }

    /**
     * Performs an action assigned to the selected list element in the lstContacts component.
     */
    public void lstContactsAction() {
        getLstContacts().getString(getLstContacts().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of frmDummy component.
     * @return the initialized component instance
     */
    public Form getFrmDummy() {
        if (frmDummy == null) {
            frmDummy = new Form("form");
        }
        return frmDummy;
    }

    /**
     * Returns an initiliazed instance of cmdAdd3Add component.
     * @return the initialized component instance
     */
    public Command getCmdAdd3Add() {
        if (cmdAdd3Add == null) {
            cmdAdd3Add = new Command("AddNo.", Command.SCREEN, 0);
        }
        return cmdAdd3Add;
    }

    /**
     * Returns an initiliazed instance of cmdAdd3Del component.
     * @return the initialized component instance
     */
    public Command getCmdAdd3Del() {
        if (cmdAdd3Del == null) {
            cmdAdd3Del = new Command("Remove", Command.ITEM, 0);
        }
        return cmdAdd3Del;
    }

    /**
     * Returns an initiliazed instance of txtContact component.
     * @return the initialized component instance
     */
    public TextBox getTxtContact() {
        if (txtContact == null) {
            txtContact = new TextBox("Enter Number", null, 20, TextField.PHONENUMBER);
            txtContact.addCommand(getCmdContOk());
            txtContact.addCommand(getCmdContBack());
            txtContact.setCommandListener(this);
        }
        return txtContact;
    }

    /**
     * Returns an initiliazed instance of cmdContOk component.
     * @return the initialized component instance
     */
    public Command getCmdContOk() {
        if (cmdContOk == null) {
            cmdContOk = new Command("Ok", Command.OK, 0);
        }
        return cmdContOk;
    }

    /**
     * Returns an initiliazed instance of cmdContBack component.
     * @return the initialized component instance
     */
    public Command getCmdContBack() {
        if (cmdContBack == null) {
            cmdContBack = new Command("Back", Command.BACK, 0);
        }
        return cmdContBack;
    }

    /**
     * Returns an initiliazed instance of frmDetails component.
     * @return the initialized component instance
     */
    public Form getFrmDetails() {
        if (frmDetails == null) {
            frmDetails = new Form("Details", new Item[] { getLblDetails() });
            frmDetails.addCommand(getCmdDetOk());
            frmDetails.setCommandListener(this);
        }
        return frmDetails;
    }

    /**
     * Returns an initiliazed instance of cmdDetOk component.
     * @return the initialized component instance
     */
    public Command getCmdDetOk() {
        if (cmdDetOk == null) {
            cmdDetOk = new Command("Ok", Command.OK, 0);
        }
        return cmdDetOk;
    }

    /**
     * Returns an initiliazed instance of lblDetails component.
     * @return the initialized component instance
     */
    public StringItem getLblDetails() {
        if (lblDetails == null) {
            lblDetails = new StringItem("", null, Item.PLAIN);
            lblDetails.setLayout(Item.LAYOUT_DEFAULT);
        }
        return lblDetails;
    }

    /**
     * Returns an initiliazed instance of cmdSchEdit component.
     * @return the initialized component instance
     */
    public Command getCmdSchEdit() {
        if (cmdSchEdit == null) {
            cmdSchEdit = new Command("Edit", Command.ITEM, 0);
        }
        return cmdSchEdit;
    }

    /**
     * Returns an initiliazed instance of cmdSend component.
     * @return the initialized component instance
     */
    public Command getCmdSend() {
        if (cmdSend == null) {
            cmdSend = new Command("Send Now", Command.OK, 0);
        }
        return cmdSend;
    }

    /**
     * Returns an initiliazed instance of cmdDelete component.
     * @return the initialized component instance
     */
    public Command getCmdDelete() {
        if (cmdDelete == null) {
            cmdDelete = new Command("Delete", Command.BACK, 0);
        }
        return cmdDelete;
    }

    /**
     * Returns an initiliazed instance of screenCommand component.
     * @return the initialized component instance
     */
    public Command getScreenCommand() {
        if (screenCommand == null) {
            screenCommand = new Command("Screen", Command.SCREEN, 0);
        }
        return screenCommand;
    }

    /**
     * Returns an initiliazed instance of alrtSend component.
     * @return the initialized component instance
     */
    public Alert getAlrtSend() {
        if (alrtSend == null) {
            alrtSend = new Alert("alrtTimeOut", null, null, AlertType.ALARM);
            alrtSend.addCommand(getCmdSend());
            alrtSend.addCommand(getCmdDelete());
            alrtSend.addCommand(getScreenCommand());
            alrtSend.setCommandListener(this);
            alrtSend.setTimeout(Alert.FOREVER);
        }
        return alrtSend;
    }

    /**
     * Returns an initiliazed instance of cmdAdd3AddGrp component.
     * @return the initialized component instance
     */
    public Command getCmdAdd3AddGrp() {
        if (cmdAdd3AddGrp == null) {
            cmdAdd3AddGrp = new Command("AddGroup", Command.ITEM, 0);
        }
        return cmdAdd3AddGrp;
    }

    /**
     * Returns an initiliazed instance of cmdAdd2Cancel component.
     * @return the initialized component instance
     */
    public Command getCmdAdd2Cancel() {
        if (cmdAdd2Cancel == null) {
            cmdAdd2Cancel = new Command("Cancel", Command.CANCEL, 0);
        }
        return cmdAdd2Cancel;
    }

    /**
     * Returns an initiliazed instance of cmdGrpOk component.
     * @return the initialized component instance
     */
    public Command getCmdGrpOk() {
        if (cmdGrpOk == null) {
            cmdGrpOk = new Command("Ok", Command.SCREEN, 1);
        }
        return cmdGrpOk;
    }

    /**
     * Returns an initiliazed instance of cmdGrpBack component.
     * @return the initialized component instance
     */
    public Command getCmdGrpBack() {
        if (cmdGrpBack == null) {
            cmdGrpBack = new Command("Back", Command.BACK, 0);
        }
        return cmdGrpBack;
    }

    /**
     * Returns an initiliazed instance of lstGroups component.
     * @return the initialized component instance
     */
    public List getLstGroups() {
        if (lstGroups == null) {
            lstGroups = new List("Groups", Choice.IMPLICIT);
            lstGroups.addCommand(getCmdGrpOk());
            lstGroups.addCommand(getCmdGrpBack());
            lstGroups.setCommandListener(this);
            lstGroups.setSelectCommand(null);
        }
        return lstGroups;
    }

    /**
     * Performs an action assigned to the selected list element in the lstGroups component.
     */
    public void lstGroupsAction() {
        getLstGroups().getString(getLstGroups().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of display component.
     * @return the initialized component instance
     */
    public Display getDisplay() {
        display = Display.getDisplay(this);
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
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
            // The alarm for the next pending schedule is registered on every exit so the platform
            // can relaunch the MIDlet when it is due.
            scheduleMIDlet();
            Rs.closeRecordStore();
            RsGrp.closeRecordStore();
            RsAS.closeRecordStore();
        } catch(ClassNotFoundException ex){
            ex.printStackTrace();
        } catch(ConnectionNotFoundException ex){
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex) {
        }
    }

    /** Registers a push alarm for the first scheduled SMS and remembers its time */
    private void scheduleMIDlet() throws ClassNotFoundException,
            ConnectionNotFoundException, SecurityException {
        // With nothing scheduled no alarm is registered. Otherwise index 0 is the earliest date,
        // because loadFromDB sorts.
        if (schDate.size() == 0) return;
        Date alarm = (Date) schDate.elementAt(0);
        PushRegistry.registerAlarm(getClass().getName(), alarm.getTime());
        // The alarm time is stored in the same dd.mm.yyyy HH:MM text as schedules, which
        // isAutoStart parses on the next launch.
        byte[] bToDB = toDateStr(alarm).getBytes();
        try {
            RsAS.addRecord(bToDB, 0, bToDB.length);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    private void cancelSchedule() throws ClassNotFoundException,
            ConnectionNotFoundException {
        long lAlarmTime = 0;
        PushRegistry.registerAlarm(null, lAlarmTime);
    }

    private void loadFromDB() {
        schUID.removeAllElements();
        schCont.removeAllElements();
        schMsg.removeAllElements();
        schDate.removeAllElements();
        try {
            RecordEnumeration Re = Rs.enumerateRecords(null, null,
                    midletPaused);
            while (Re.hasNextElement()) {
                int RID;
                try {   RID = Re.nextRecordId();
                } catch (InvalidRecordIDException ex) {  continue; }
                byte[] b;
                try { b = Rs.getRecord(RID);
                } catch (RecordStoreException ex) { continue; }
                // Bytes are decoded with the platform default encoding, matching getBytes in
                // storeToDB.
                String str = new String(b);
                String[] tokenStr = split(str, "`");
                schUID.addElement(String.valueOf(RID));
                schDate.addElement(toDateObj(tokenStr[0]));
                schCont.addElement(tokenStr[1]);
                schMsg.addElement(tokenStr[2]);
            }
            Re.destroy();
            Sort();
            // Sends any schedules already due right away, once the vectors are freshly sorted, on
            // a thread of its own: a send may wait, and the caller is startApp or a command.
            new Thread(new sendSchSMS(this)).start();
        } catch (RecordStoreNotOpenException ex) { ex.printStackTrace(); }
    }
    
    private void storeToDB(String toDB){
        byte[] bToDB = toDB.getBytes();
        try {
            Rs.addRecord(bToDB, 0, bToDB.length);
        } catch (RecordStoreException ex) {
            Alert mAlrt = new Alert("Not enough space");
            mAlrt.setType(AlertType.WARNING);
            mAlrt.setTimeout(Alert.FOREVER);
            switchDisplayable(mAlrt, getLstScheduled());
        }
    }
    
    private void loadGroups(){
        System.out.println("grp size : " + grpUID.size());
        grpUID.removeAllElements();
        grpName.removeAllElements();
        try {
            RecordEnumeration Re = RsGrp.enumerateRecords(null, null,midletPaused);
            while (Re.hasNextElement()) {
                int RID;
                try {   RID = Re.nextRecordId();
                } catch (InvalidRecordIDException ex) {  continue; }
                byte[] b;
                try { b = RsGrp.getRecord(RID);
                } catch (RecordStoreException ex) { continue; }
                String str = new String(b);
                String[] tokenStr = firstToken(str, "`");
                grpUID.addElement(String.valueOf(RID));
                grpName.addElement(tokenStr[0]);
            }
            Re.destroy();
        } catch (RecordStoreNotOpenException ex) { ex.printStackTrace(); }
    }
    
    private void fillList(){
        System.out.println("In");
        lstScheduled.deleteAll();
        for(int i=0;i<schDate.size();i++) {
            StringBuffer strBuf = new StringBuffer(toDateStr((Date)schDate.elementAt(i)));
            StringBuffer msgBuf = new StringBuffer(schMsg.elementAt(i).toString());
            strBuf.append('\n');
            // Newlines in the message become spaces so each list row shows the date line plus a
            // single message line.
            for(int j=0;j<msgBuf.length();j++){
                if(msgBuf.charAt(j) == '\n')
                    msgBuf.setCharAt(j,' ');
            }
            strBuf.append(msgBuf);
            lstScheduled.append(strBuf.toString(),null);
        }
        System.out.println("Out");
    }
    
    /**
     * converts a date string into date object
     * @param dateString:  the date string must be in the pattern dd.mm.yyyy HH:MM
     * @return a new Date object filled with the information from the dataString
     */
    public static Date toDateObj(String dateString) {
        StringBuffer strBuf = new StringBuffer(dateString);
        System.out.println(strBuf.toString());
        char[] charBuf = new char[4];

        // Characters 6 to 9 hold the year, for example "05.03.2024 14:07" gives 2024, then day 05,
        // month 03 (stored as 2), hour 14 and minute 07.
        strBuf.getChars(6, 10, charBuf, 0);
        int year  = charsToInt(charBuf, 4);
        int day   = extractShortField(strBuf, 0, charBuf);
        int month = extractShortField(strBuf, 3, charBuf) - 1; /* Calendar months from 0..11 */
        int hour  = extractShortField(strBuf, 11, charBuf);
        int minute= extractShortField(strBuf,14, charBuf);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day); /*Day of month */
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed because the text format keeps only minutes; milliseconds stay as they
        // were when the Calendar instance was taken.
        calendar.set(Calendar.SECOND, 0);
        System.out.println(calendar.getTime().toString());
        return calendar.getTime();
    }

    private static int charsToInt(char[] buf, int len) {
        String str = new String (buf,0,len);
        return Integer.parseInt(str);
    }

    private static int extractShortField(StringBuffer strBuf, int start, char[] charBuf)  {
        strBuf.getChars(start, start + 2, charBuf, 0);
        return charsToInt(charBuf, 2);
    }

    /**
     * builds a date string in the pattern dd.mm.yyyy HH:MM from a date object
     * @param myDate:  the date to be converted to the string
     */
    String toDateStr(Date myDate) {
        // get the Calendar instance
        Calendar cal = Calendar.getInstance();
        cal.setTime(myDate);
        String str = String.valueOf(cal.get(Calendar.DATE));
        // Each field is zero-padded to two digits so toDateObj can read fixed positions; the year
        // is written as is, so only four-digit years line up.
        String dateStr = (str.length() == 1) ? ("0" + str) : str;
        str = String.valueOf(cal.get(Calendar.MONTH) + 1);
        dateStr += "." + ((str.length() == 1) ? ("0" + str) : str);
        dateStr += "." + String.valueOf(cal.get(Calendar.YEAR));
        str = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        dateStr += " " + ((str.length() == 1) ? ("0" + str) : str);
        str = String.valueOf(cal.get(Calendar.MINUTE));
        dateStr += ":" + ((str.length() == 1) ? ("0" + str) : str);
        return dateStr;
    }

    /** Sorts the schedules by date, earliest first */
    private void Sort(){
        Date tmpDate;
        String tmpMsg,tmpCont;
        int n = schDate.size();
        // Selection sort: each pass moves the latest date in the unsorted prefix to position
        // n-i-1, so the list ends up ascending. Message, contacts and uid are swapped with the
        // date to keep the parallel vectors aligned.
        for(int i=0;i<n-1;i++){
            int bigIndex = findBig(n - i);
            tmpDate = (Date) schDate.elementAt(bigIndex);
            schDate.setElementAt(schDate.elementAt(n-i-1),bigIndex);
            schDate.setElementAt(tmpDate,n-i-1);
            
            tmpMsg = schMsg.elementAt(bigIndex).toString();
            schMsg.setElementAt(schMsg.elementAt(n-1-i),bigIndex);
            schMsg.setElementAt(tmpMsg,n-1-i);

            tmpCont = schCont.elementAt(bigIndex).toString();
            schCont.setElementAt(schCont.elementAt(n-1-i),bigIndex);
            schCont.setElementAt(tmpCont,n-1-i);

            String tmpUID = schUID.elementAt(bigIndex).toString();
            schUID.setElementAt(schUID.elementAt(n-1-i),bigIndex);
            schUID.setElementAt(tmpUID,n-1-i);
        }
    }

    /**
     * Returns the index of the latest date among the first n entries; on ties the earliest index
     * wins.
     */
    int findBig(int n){
        int pos=0;
        Date dt1,dt2;
        for(int i=1;i<n;i++){
            dt1 = (Date) schDate.elementAt(pos);
            dt2 = (Date) schDate.elementAt(i);
            if(dt1.getTime() < dt2.getTime()) pos=i;
        }
        return pos;
    }
    
    /** Splits a string at each delimiter, dropping trailing empty tokens */
    public static String[] split(String splitStr, String delimiter) {
        /* variables for string-split operation */
        int dLen = delimiter.length();
        int p1 = 0;
        int p2 = 0;
        int cnt = 0;
        String[] tmp = null; 
        String[] result = null;

        // An empty input gives one empty token, not an empty array, so callers reading index 0
        // still get a value.
        if (splitStr.length() == 0) {
            String[] excepStr = new String[1];
            excepStr[0] = "";
            return excepStr;
        }

        // With an empty delimiter the result is a leading "" followed by one token per character.
        if (dLen == 0) {
            String[] excepStr = new String[splitStr.length()+1];
            excepStr[0] = "";
            for (int i = 0; i < excepStr.length-1; i++) {
                excepStr[i+1] = String.valueOf(splitStr.charAt(i));
            }
            return excepStr;
        }

        /* first count total tokens */
        p1 = splitStr.indexOf(delimiter, p1);

        while (p1 != -1) {
            cnt++;
            p1 += dLen;
            p1 = splitStr.indexOf(delimiter, p1);
        }

        // n delimiters give n+1 tokens. For example "a;;b;" gives "a", "", "b", "", and the
        // trailing empty token is dropped later, leaving three.
        tmp = new String[cnt + 1];

        /* start to separate new tokens */
        p1 = 0;
        p2 = 0;

        for (int i = 0; i < tmp.length; i++) {
            p2 = splitStr.indexOf(delimiter, p2);

            if (p2 == -1) {
                tmp[i] = splitStr.substring(p1);
            } else {
                tmp[i] = splitStr.substring(p1, p2);
            }

            p1 = p2 + dLen;
            p2 = p2 + dLen;
        }

        cnt = 0;

        /* count trailing empty tokens */
        for (int i = tmp.length - 1; i > -1; i--) {
            if (tmp[i].length() > 0) {
                break;
            } else {
                cnt++;
            }
        }

        // Only trailing empty tokens are removed; empty tokens in the middle keep their place.
        result = new String[tmp.length - cnt];

        for (int i = 0; i < result.length; i++) {
            result[i] = tmp[i];
        }

        return result;
    }
    
    /**  Returns first & remaining string as token  */
    public static String[] firstToken(String text,String delimiter){
        // Assumes the delimiter is present and one character long. The remainder starts right
        // after it, for example "Friends`123" gives "Friends" and "123".
        int pos = text.indexOf(delimiter);
        String[] retStr = new String[2]; 
        retStr[0] = text.substring(0,pos);
        retStr[1] = text.substring(pos+1,text.length());
        return retStr;
    }
    
    /** Calls sendSMS task when date of 1st SMS reached	 */
    public synchronized void makeSch(){
        // One timer at a time: the one armed before is cancelled, so no schedule is sent twice.
        if(tm != null) tm.cancel();
        if(schDate.size()==0) return;
        Date dt = (Date) schDate.elementAt(0);
        // A first schedule that is already due here had a failed pass: it is tried a minute later.
        if(dt.getTime() <= System.currentTimeMillis()) dt = new Date(System.currentTimeMillis() + 60000);
        tm = new Timer();
        TimerTask sendMySMS = new sendSchSMS(this);
        tm.schedule(sendMySMS,dt);
        System.out.println("Scheduled");
    }
    
    /** Sends every scheduled SMS whose time has come.
	A contact starting with capital 'G' refers to a group record.
    */
    private static class sendSchSMS extends TimerTask{
        private final Scheduling scheduler;

        private sendSchSMS(Scheduling scheduling)
        {
            this.scheduler = scheduling;
        }

        public final void run() {
            // Passes take turns. A pass holds the MIDlet's lock, which commandAction takes too,
            // only while it reads or changes the schedules, never while a message is sent.
            synchronized(scheduler.sendContacts){
            try {
                // Drains every due schedule in date order; stops at the first one whose time is
                // still ahead, so schDate must stay sorted earliest first for this loop to be
                // correct.
                pass:
                for(;scheduler.schDate.size() > 0;){
                    synchronized(scheduler){
                    Date curTime = new Date();
                    if (((Date)scheduler.schDate.elementAt(0)).getTime() > curTime.getTime()) break;
                    // sendContacts survives between runs, so a retried run resumes the same
                    // schedule instead of rebuilding the recipient list and resending to everyone;
                    // it is rebuilt once another schedule is first.
                    if(!scheduler.schUID.elementAt(0).equals(scheduler.sendUID)){
                        scheduler.sendContacts.removeAllElements();
                        String[] tokPh = split(scheduler.schCont.elementAt(0).toString(),";");
                        for (int i = 0; i < tokPh.length; i++) {
                            System.out.println(tokPh[i]);
                            // A token "G" followed by a record id names a group record in RsGrp;
                            // every other token is sent to as a plain number.
                            if (tokPh[i].substring(0,1).equals("G")){
                                String tmpRID = tokPh[i].substring(1,tokPh[i].length());
                                for(int j=0;j < scheduler.grpUID.size();j++){
                                    if(tmpRID.equals(scheduler.grpUID.elementAt(j).toString())){
                                        byte[] b = scheduler.RsGrp.getRecord(Integer.parseInt(scheduler.grpUID.elementAt(j).toString()));
                                        String tmpData = new String(b);
                                        String[] tokCont = split(tmpData, "`");
                                        // Numbers are read from every second field of the group
                                        // record, starting at index 2, while field 0 holds the
                                        // group name that loadGroups shows.
                                        for(int k = 2;k < tokCont.length; k+=2) {
                                            System.out.println(tokCont[k]);
                                            scheduler.sendContacts.addElement(tokCont[k]);
                                        }
                                        break;
                                    }
                                }
                            }else{
                                scheduler.sendContacts.addElement(tokPh[i]);
                            }
                        }
                        scheduler.sendMsg = scheduler.schMsg.elementAt(0).toString();
                        scheduler.sendUID = scheduler.schUID.elementAt(0).toString();
                    }
                    }
                    for(int i=0;i < scheduler.sendContacts.size();i++){
                        String str = scheduler.sendContacts.elementAt(i).toString();
                        System.out.println(str);
                        // a trailing 'S' marks a contact that has already been sent to
                        if(str.substring(str.length() - 1,str.length()).equals("S")) continue;
                        // A failed send ends the pass; makeSch tries again a minute later, and the
                        // loop resumes at the first contact that has no "S" suffix yet.
                        if(!scheduler.sendThisSMS(str, scheduler.sendMsg)){
                            break pass;
                        }else{
                            System.out.println("SMS sent to " + str);
                            scheduler.sendContacts.setElementAt(str + "S",i);
                        }
                    }
                    // The record and all four parallel vectors drop the sent schedule's index
                    // together, keeping index i of schUID, schDate, schMsg and schCont pointing at
                    // the same schedule; one with no one left to send to (its groups deleted) goes
                    // too. It is found by its record id, as the user may have added, changed or
                    // deleted schedules while it was sent.
                    synchronized(scheduler){
                    int sent = scheduler.schUID.indexOf(scheduler.sendUID);
                    if(sent > -1){
                        scheduler.Rs.deleteRecord(Integer.parseInt(scheduler.sendUID));
                        scheduler.schUID.removeElementAt(sent);
                        scheduler.schDate.removeElementAt(sent);
                        scheduler.schMsg.removeElementAt(sent);
                        scheduler.schCont.removeElementAt(sent);
                        if(scheduler.lstScheduled != null && scheduler.lstScheduled.size() > sent)
                            scheduler.lstScheduled.delete(sent);
                        scheduler.sendMsg = "";
                        scheduler.sendContacts.removeAllElements();
                        System.out.println("All SMS Sent");
                    }
                    }
                }
            } catch (IllegalArgumentException iae) {            // this is an IllegalArgumentException 
                System.out.println("Illegal Argument");
                System.out.println(iae.toString());
            } catch (Exception e) {           
                //this is an Exception 
                System.out.println("Exception");
                System.out.println(e.toString());
            } finally {
                System.out.println("Finally trigerred");
            }
            // After an alarm launch the MIDlet exits once the pass is over, so no in-process timer
            // is armed then; otherwise the next due schedule, or a failed one, gets a timer.
            if(!scheduler.bAutoStart)
                scheduler.makeSch();
            else
                scheduler.exitMIDlet();
            }
        }
    }
    
    /** Sends an SMS to the passed Phone Number   */
    boolean sendThisSMS(final String addr,final String msg) throws Exception {
        if (msgConn != null) {
            try{
                msgConn.close();
            }catch(Exception e){
                System.out.println("close : " + e.toString());
                return false;
            }
        }
        try {
            msgConn = (MessageConnection) Connector.open("sms://" + addr);
        }catch(Exception e){
            System.out.println("conn : " + e.toString());
        }
        try{
            TextMessage textMessage = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setPayloadText(msg);
            msgConn.send(textMessage);
        }catch(Exception e){
            System.out.println("msg : " + e.toString());
            return false;
        }
        System.out.println(msgConn.toString());
        if (msgConn != null) {
            try{
                msgConn.close();
            }catch(Exception e){
                System.out.println("close : " + e.toString());
                return false;
            }
        }
        return true;
    }
    
    /** Makes a message listener connection to recieve SMS */
    void makeConn(){
        try {
            msgConn = (MessageConnection) Connector.open("sms://:16001");
            msgConn.setMessageListener((MessageListener) this);
        } catch (Exception ioe) { }        
    }
    
    /** Sends a SMS	 */
    public void sendTextMessage(String address, String message) {
        try{
            TextMessage textMessage = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE,address);
            textMessage.setPayloadText(message);
        	msgConn.send(textMessage);
        }catch(Exception e){
        }
    }
    
    /**  Closes Message listening connection  */
    void closeConn(){
        if (msgConn != null) {
            try{
                msgConn.setMessageListener(null);
                msgConn.close();
            }catch(Exception e){
            }
        }
    }

    /** Tells whether the MIDlet was just launched by a registered push alarm */
    private boolean isAutoStart() throws RecordStoreException {
        try {
            RecordEnumeration Re = RsAS.enumerateRecords(null, null, midletPaused);
            while (Re.hasNextElement()) {
                int RID;
                try {   RID = Re.nextRecordId();
                } catch (InvalidRecordIDException ex) {  continue; }
                byte[] b;
                try { b = RsAS.getRecord(RID);
                } catch (RecordStoreException ex) { continue; }
                String str = new String(b);
                Date curDate = new Date();
                Date asDate = toDateObj(str);
                System.out.println(asDate);
                alarmStr = str;
                long myTimeLapse = curDate.getTime() - asDate.getTime();
                // A launch counts as alarm-driven only when a stored alarm time lies less than 5
                // seconds in the past, for example 14:30:00 stored and now 14:30:03.
                if(myTimeLapse < 5000&&myTimeLapse > 0) {
                    Re.destroy();
                    return true;
                }
            }            
            Re.destroy();
        } catch (RecordStoreNotOpenException ex) { ex.printStackTrace(); }
        return false;
    }
}
