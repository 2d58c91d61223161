/*
 * Swing applet that loads a user's stored preferences, shows each profile value in an editable
 * form, and writes the edited values back. init opens the preference context, refreshes it and
 * loads _prefs from it, and only then calls createPanel, which reads each field's starting text
 * through getStringOrBlank. The Save button calls saveProfile, which copies every field back into
 * _prefs under the same key it was read from, then saves the set and flushes the context. _prefs
 * and the field references are state shared by these methods, so createPanel must run after
 * loading and before any save.
 */
package Demos.MessageDemo.UserProfile;

import Demos.MessageDemo.MessageServer.MessageConstants;

import com.ibm.managed.preference.NoPreferenceException;
import com.ibm.managed.preference.PreferenceContext;
import com.ibm.managed.preference.PreferenceSet;
import com.ibm.managed.resource.ResourceException;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import netscape.security.PrivilegeManager;

/**
 * Every field below is assigned in createPanel, and saveProfile reads all of them, so they are set
 * only once the form has been built.
 */
public class UserProfile extends JApplet {

    /* profile info */
    JTextField       _officeLocation;
    JTextField       _mailingStreet;
    JTextField       _mailingCity;
    JTextField       _mailingState;
    JTextField       _mailingZipCode;
    JTextField       _workPhone;
    JTextField       _externalPhone;
    JTextField       _faxNumber;
    JTextField       _emailAddress;
    JComboBox        _pagerType; 
    JTextField       _pagerPin;
    JTextField       _backupUserId;
    /**
     * Five radio buttons, one per immediate contact method, each carrying its stored value as its
     * action command.
     */
    JRadioButton     _bPager, _bBackup, _bEmail, _bFax, _bNone;
    /**
     * Lets at most one of the five contact buttons be selected at a time.
     */
    ButtonGroup      _contactGroup;

    JButton          _bSave;

    /**
     * Context the preferences are read from and flushed to; it is set once in init and reused by
     * saveProfile.
     */
    PreferenceContext _userPrefContext;
    /**
     * Working copy of the preferences; createPanel reads its starting values from it and
     * saveProfile writes the edits back into it.
     */
    PreferenceSet    _prefs;


    /**********************************************
     ** intializes the context and gets the user
     ** profile info.
     **********************************************/
    public void init() {
	try {
	    // Requests the connect privilege and asserts network I/O permission through the two
	    // imported security APIs before the preference context is opened.
	    PrivilegeManager.enablePrivilege("UniversalConnect");
	    PolicyEngine.assertPermission(PermissionID.NETIO);
	    System.out.println(
		 "getting prefs for context "+MessageConstants.PREFERENCE_CONTEXT);
	    _userPrefContext = 
		 PreferenceContext.getInitialContext(
					MessageConstants.PREFERENCE_CONTEXT);

	    // first refresh the cache
	    _userPrefContext.refresh();

	    // create and preload the prefs
	    _prefs = new PreferenceSet();
	    _prefs.load(_userPrefContext);

	} 
	catch (ResourceException re) {
	    // On a ResourceException the trace is printed and init returns before any form is added,
	    // so the applet shows nothing and no Save button exists to call saveProfile.
	    re.printStackTrace();
	    return;
	}

	// The form is wrapped in a scroll pane so that sections taller than the applet area can still
	// be reached.
	getContentPane().add(new JScrollPane(createPanel()));
    }

    /**
     * Builds the form as stacked, titled sections and assigns every field saveProfile reads; it
     * depends on _prefs already being loaded.
     */
    JComponent createPanel() {
        JPanel toplevel = new JPanel();
	// needs a scroll bar on the right
        toplevel.setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
 	c.gridx = 0;
 	// With gridx fixed at 0, RELATIVE places each added section on the next row, giving one
 	// section per row; the same constraints object is reused for every add.
 	c.gridy = GridBagConstraints.RELATIVE;
 	// Horizontal fill with weight 1 stretches each section to the full width.
 	c.fill = GridBagConstraints.HORIZONTAL;
 	c.weightx = 1;

	/*****************************
	 *  Location - GRAY
	 *****************************/ 
        JPanel cpanel = new JPanel();
        // Five rows of two columns, so each label sits to the left of its field and the five pairs
        // fill the grid exactly.
        cpanel.setLayout(new GridLayout(5,2));
	cpanel.add(new JLabel("Office"));
 	_officeLocation = 
	    new JTextField(getStringOrBlank(MessageConstants.OFFICE_LOCATION));
	cpanel.add(_officeLocation);
	cpanel.add(new JLabel("Mailing Street"));
 	_mailingStreet = 
	    new JTextField(getStringOrBlank(
		MessageConstants.MAILING_STREET));
	cpanel.add(_mailingStreet);
	cpanel.add(new JLabel("Mailing City"));
 	_mailingCity = 
	    new JTextField(getStringOrBlank(
		MessageConstants.MAILING_CITY));
	cpanel.add(_mailingCity);
	cpanel.add(new JLabel("Mailing State"));
 	_mailingState = 
	    new JTextField(getStringOrBlank(
		MessageConstants.MAILING_STATE));
	cpanel.add(_mailingState);
	cpanel.add(new JLabel("Mailing Zip Code"));
 	_mailingZipCode = 
	    new JTextField(getStringOrBlank(
		MessageConstants.MAILING_ZIPCODE));
	cpanel.add(_mailingZipCode);

	cpanel.setBorder(BorderFactory.createTitledBorder("Location"));
	// Location, Fax, Pager and Immediate Contact get this gray background, so they alternate with
	// the default-colored sections.
	cpanel.setBackground(new Color(160,160,160));
	toplevel.add(cpanel,c);

	/*****************************
	 *  Phone
	 *****************************/ 
        JPanel ppanel = new JPanel();
        ppanel.setLayout(new GridLayout(2,2));
	ppanel.add(new JLabel("Work Phone"));
 	_workPhone = 
	    new JTextField(getStringOrBlank(MessageConstants.WORK_PHONE));
	ppanel.add(_workPhone);
	ppanel.add(new JLabel("External Phone"));
 	_externalPhone = 
	    new JTextField(getStringOrBlank(
		MessageConstants.EXTERNAL_PHONE));
	ppanel.add(_externalPhone);
	ppanel.setBorder(BorderFactory.createTitledBorder("Phone"));
	toplevel.add(ppanel,c);

	/*****************************
	 *  Fax - GRAY
	 *****************************/ 
        JPanel fpanel = new JPanel();
        fpanel.setLayout(new GridLayout(1,2));
	fpanel.add(new JLabel("Fax Number"));
 	_faxNumber = 
	    new JTextField(getStringOrBlank(
		MessageConstants.EXTERNAL_FAX));
	fpanel.add(_faxNumber);
	fpanel.setBorder(BorderFactory.createTitledBorder("Fax"));
	fpanel.setBackground(new Color(160,160,160));
	toplevel.add(fpanel,c);

	/*****************************
	 *  Email
	 *****************************/ 
        JPanel epanel = new JPanel();
        epanel.setLayout(new GridLayout(1,2));
	epanel.add(new JLabel("Email address"));
 	_emailAddress = 
	    new JTextField(getStringOrBlank(
		MessageConstants.EMAIL_ADDRESS));
	epanel.add(_emailAddress);
	epanel.setBorder(BorderFactory.createTitledBorder("Email"));
	toplevel.add(epanel,c);

	/*****************************
	 *  Pager - GRAY
	 *****************************/ 
        JPanel pagpanel = new JPanel();
        pagpanel.setLayout(new GridLayout(2,2));
	pagpanel.add(new JLabel("Pager Type"));
	_pagerType = new JComboBox();
	String ptype = getStringOrBlank(MessageConstants.PAGER_TYPE);	
	// A missing or blank pager type is treated as "None" so the first entry is selected.
	if (ptype.equals("")) {
	    ptype = "None";
	}

	// "None" is always item 0, which shifts every supported pager up by one index.
	_pagerType.addItem("None");
	if (ptype.equals("None")) {
	    _pagerType.setSelectedIndex(0);
	}

	String [] pagers = MessageConstants.SUPPORTED_PAGERS;
	for (int i=0; i<pagers.length; i++) {
	    _pagerType.addItem(pagers[i]);
	    if (ptype.equals(pagers[i])) {
	        // The index is i+1 because of the leading "None"; a stored type equal to pagers[2]
	        // selects index 3. A stored type that matches nothing keeps the combo's default
	        // selection, the first item added, "None".
	        _pagerType.setSelectedIndex(i+1);
	    }
	}
	pagpanel.add(_pagerType);

	pagpanel.add(new JLabel("PIN"));
 	_pagerPin = 
	    new JTextField(getStringOrBlank(MessageConstants.PAGER_PIN));
	pagpanel.add(_pagerPin);
	pagpanel.setBorder(BorderFactory.createTitledBorder("Pager"));
	pagpanel.setBackground(new Color(160,160,160));
	toplevel.add(pagpanel,c);

	/*****************************
	 *  Backup
	 *****************************/ 
        JPanel bupanel = new JPanel();
        bupanel.setLayout(new GridLayout(1,2));
	bupanel.add(new JLabel("Userid of backup person"));
 	_backupUserId = 
	    new JTextField(getStringOrBlank(
		MessageConstants.BACKUP_USERID));
	bupanel.add(_backupUserId);
	bupanel.setBorder(BorderFactory.createTitledBorder("Backup Contact"));
	toplevel.add(bupanel,c);

	/******************************
	 *  Emergency Contact Method
	 ******************************/
	JPanel contactPanel = new JPanel();
	_contactGroup = new ButtonGroup();
	String selectedBackup = getStringOrBlank(
	    MessageConstants.IMMEDIATE_CONTACT);
	// The stored value is compared with each button's action command below; if it matches none, no
	// button starts selected.
	if (selectedBackup.equals("")) {
	    selectedBackup = "None";
	}
	System.out.println("selectedBackup = "+selectedBackup);

	_bPager = new JRadioButton("Pager");
	_bPager.setActionCommand(MessageConstants.NOTIFY_PAGER);
	if (selectedBackup.equals(_bPager.getActionCommand())) {
	    _bPager.setSelected(true);
	}
	_contactGroup.add(_bPager);
	contactPanel.add(_bPager); 

	_bBackup = new JRadioButton("Backup");
	_bBackup.setActionCommand(MessageConstants.NOTIFY_BACKUP);
	if (selectedBackup.equals(_bBackup.getActionCommand())) {
	    _bBackup.setSelected(true);
	}
	_contactGroup.add(_bBackup);
	contactPanel.add(_bBackup); 

	_bEmail = new JRadioButton("Email*");
	_bEmail.setActionCommand(MessageConstants.NOTIFY_EMAIL);
	if (selectedBackup.equals(_bEmail.getActionCommand())) {
	    _bEmail.setSelected(true);
	}
	// Email and Fax are disabled so the user cannot choose them, but a stored value can still show
	// one of them as selected.
	_bEmail.setEnabled(false);
	_contactGroup.add(_bEmail);
	contactPanel.add(_bEmail); 

	_bFax = new JRadioButton("Fax*");
	_bFax.setActionCommand(MessageConstants.NOTIFY_FAX);
	if (selectedBackup.equals(_bFax.getActionCommand())) {
	    _bFax.setSelected(true);
	}
	_bFax.setEnabled(false);
	_contactGroup.add(_bFax);
	contactPanel.add(_bFax); 

	_bNone = new JRadioButton("None");
	_bNone.setActionCommand(MessageConstants.NOTIFY_NONE);
	if (selectedBackup.equals(_bNone.getActionCommand())) {
	    _bNone.setSelected(true);
	}
	_contactGroup.add(_bNone);
	contactPanel.add(_bNone); 

	contactPanel.add(new Label("* = not implemented"));

	contactPanel.setBorder(
	    BorderFactory.createTitledBorder("Immediate Contact"));
        contactPanel.setBackground(new Color(160,160,160));
	toplevel.add(contactPanel, c);

	/*****************************
	 * Save button
	 *****************************/
        JPanel buttonPanel = new JPanel();
	_bSave = new JButton("Save");
	// Each click saves the whole form, not only the changed fields.
	_bSave.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		saveProfile();
	    }
	});
	buttonPanel.add(_bSave);
	toplevel.add(buttonPanel, c);

	return toplevel;
    }

    /**
     * Copies every field back under the same key createPanel read it from; the pager type is
     * stored as the combo's selected item.
     */
    void saveProfile() {
	_prefs.put(MessageConstants.OFFICE_LOCATION, 
	           _officeLocation.getText());
	_prefs.put(MessageConstants.MAILING_STREET, 
	           _mailingStreet.getText());
	_prefs.put(MessageConstants.MAILING_CITY, 
	           _mailingCity.getText());
	_prefs.put(MessageConstants.MAILING_STATE, 
	           _mailingState.getText());
	_prefs.put(MessageConstants.MAILING_ZIPCODE, 
	           _mailingZipCode.getText());
	_prefs.put(MessageConstants.WORK_PHONE, 
	           _workPhone.getText());
	_prefs.put(MessageConstants.EXTERNAL_PHONE, 
	           _externalPhone.getText());
	_prefs.put(MessageConstants.EXTERNAL_FAX, 
	           _faxNumber.getText());
	_prefs.put(MessageConstants.EMAIL_ADDRESS, 
	           _emailAddress.getText());
	_prefs.put(MessageConstants.PAGER_TYPE, 
	           _pagerType.getSelectedItem());
	_prefs.put(MessageConstants.PAGER_PIN, 
	           _pagerPin.getText());
	_prefs.put(MessageConstants.BACKUP_USERID, 
	           _backupUserId.getText());

	// Since the group allows at most one selection, at most one branch runs; if no button is
	// selected, IMMEDIATE_CONTACT keeps whatever value _prefs already held.
	if (_bPager.isSelected()) {
	    _prefs.put(MessageConstants.IMMEDIATE_CONTACT, 
	    _bPager.getActionCommand());
	} else if (_bBackup.isSelected()) {
	    _prefs.put(MessageConstants.IMMEDIATE_CONTACT, 
	    _bBackup.getActionCommand());
	} else if (_bEmail.isSelected()) {
	    _prefs.put(MessageConstants.IMMEDIATE_CONTACT, 
	    _bEmail.getActionCommand());
	} else if (_bFax.isSelected()) {
	    _prefs.put(MessageConstants.IMMEDIATE_CONTACT, 
	    _bFax.getActionCommand());
	} else if (_bNone.isSelected()) {
	    _prefs.put(MessageConstants.IMMEDIATE_CONTACT, 
	    _bNone.getActionCommand());
	}

	try {
	    // The set is saved first and the context flushed after it; any exception from either is
	    // only printed, so the form shows no error and keeps the user's edits.
	    _prefs.save();
	    _userPrefContext.flush();
	} catch (Exception save) {
	    save.printStackTrace();
	}

    }

    /**
     * Returns the stored value cast to String, or an empty string when the key has no preference,
     * so every field and comparison in createPanel starts from a string.
     */
    String getStringOrBlank(String key) {
	try {
	    return (String)_prefs.get(key);
	} catch (NoPreferenceException npe) {
	}
	return "";
    }
}
