package Demos.MessageDemo.MessageServer;

/**
 * This class defines the constant fields used by MessageServer and its clients.
 */
public class MessageConstants {

  // Attribute names for a person's contact data.
	public final static String OFFICE_LOCATION	= "xxxOfficexxx";
	public final static String MAILING_STREET	= "xxxMailingStreetxxx";
	public final static String MAILING_CITY		= "xxxMailingCityxxx";
	public final static String MAILING_STATE	= "xxxMailingStatexxx";
	public final static String MAILING_ZIPCODE	= "xxxMailingZipCodexxx";
	public final static String TIELINE_PHONE	= "xxxTielinePhonexxx";
	public final static String WORK_PHONE		= "xxxWorkPhonexxx";
	public final static String EXTERNAL_PHONE	= "xxxExternalPhonexxx";
	public final static String TIELINE_FAX		= "xxxTielineFaxxxx";
	public final static String EXTERNAL_FAX 	= "xxxExternalFaxxxx";
	public final static String EMAIL_ADDRESS	= "xxxEmailAddressxxx";
	public final static String PAGER_TYPE		= "xxxPagerTypexxx";
	public final static String PAGER_PIN		= "xxxPagerPinxxx";
	public final static String BACKUP_USERID	= "xxxBackupUserIdxxx";
  public final static String IMMEDIATE_CONTACT= "xxxImmediateContactxxx";

  // Notification options: pager, email, fax, backup or none.

  public final static String NOTIFY_PAGER		= "xxxNotifyPagerxxx";
	public final static String NOTIFY_EMAIL		= "xxxNotifyEmailxxx";
	public final static String NOTIFY_FAX			= "xxxNotifyFaxxxx";
	public final static String NOTIFY_BACKUP	= "xxxNotifyBackupxxx";
  public final static String NOTIFY_NONE		= "xxxNofifyNonexxx";

  // Recipient types sent to the MessageServer servlet.
  public final static int RECIPIENT_USER = 0;
  public final static int RECIPIENT_USER_GROUP = 1;

  public final static String PREFERENCE_CONTEXT = "/Demos/MessageDemo/MessageServer";
  public final static String MESSAGE_SERVER_SERVLET_URL =
     "/servlet/Demos.MessageDemo.MessageServer.server.MessageServer";

  /**
   * These are returned to and interpreted at the client level.
   */
  public final static int SERVER_RESPONSE_SUCCESS = 0;
  public final static int SERVER_RESPONSE_EXCEPTION = 1;

  /**
   * Supported pagers.
   */
  public final static String[] SUPPORTED_PAGERS = {
    "SkyWord Pager",
    "SkyTel 2-Way Pager",
    "SkyWord Plus Pager",
    "Synapse Pager Card for PalmPilot"
  };
}
