package psdi.common.commtmplt;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import psdi.app.escalation.EscalationEventListener;
import psdi.app.escalation.EscalationNotificationRemote;
import psdi.app.person.PersonRemote;
import psdi.app.person.PersonSetRemote;
import psdi.app.persongroup.PersonGroupRemote;
import psdi.common.commlog.CommLogRemote;
import psdi.common.role.MaxRole;
import psdi.common.role.MaxRoleRemote;
import psdi.iface.router.Router;
import psdi.iface.router.TwilioHandler;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.CommonUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXException;
import psdi.util.MaxType;
import psdi.util.StringUtility;
import psdi.util.logging.MXLogger;
import psdi.workflow.WorkflowTemplateDeletionMonitor;

/**
 * <b><code>CommTemplate</code> is the Communication Template MBO bean</b>
 */
public class CommTemplate extends Mbo implements CommTemplateRemote {

	Hashtable appsRels = null;
	boolean needRefresh = true;

	/**
	 * Required for MBO development. Creates an instance of CommTemplate from the
	 * specified MboSet.
	 * 
	 * @param ms
	 *            the <code>MboSet</code> containing this
	 *            <code>CommTemplate</code>
	 */
	public CommTemplate(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	/**
	 * Adds the MBO. Sets default values for freeform, logflag, createby, and
	 * createdate.
	 */
	public void add() throws MXException, RemoteException {
		super.add();

		setValue("freeform", false, 11L);
		setValue("logflag", false, 11L);
		setValue("createby", getUserInfo().getUserName(),
				11L);
		setValue("createdate", ((AppService) this.getMboServer())
				.getMXServer().getDate(), 11L);
	}

	private static HashSet<String> skipFieldCopy = new HashSet<String>();
	private static volatile boolean isHashSetLoaded = false;

	private static synchronized void loadSkipFieldCopyHashSet() throws MXException,
			RemoteException {
		// The set is static, so every CommTemplate instance shares this one list; the flag is set
		// once it has been filled.
		skipFieldCopy.add("TEMPLATEID"); // add all the fields names that need to
		skipFieldCopy.add("COMMTEMPLATEID");
		skipFieldCopy.add("CREATEBY");// be skipped here
		skipFieldCopy.add("CREATEDATE");
		skipFieldCopy.add("STATUS");
		skipFieldCopy.add("FREEFORM");
		isHashSetLoaded = true;

	}

	/**
	 * Names are matched exactly against the upper-case entries in skipFieldCopy; a true result
	 * keeps that attribute's value out of the copy.
	 */
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException,
			MXException {
		if (skipFieldCopy.contains(mvi.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * Copies this <code>MBO</code> to a newly created <code>MBO</code>.
	 */
	public MboRemote duplicate() throws MXException, RemoteException {
		// The skip list must be filled before copy() runs, because copy() calls skipCopyField for
		// each attribute, and an empty set would let the ids, creator, status and freeform values
		// carry over.
		if (!isHashSetLoaded) {
			loadSkipFieldCopyHashSet();

		}
		MboRemote newCommTemplateRemote = copy();

		MboSetRemote mySendToPersonSet = getMboSet("COMMTMPLT_SENDTOPERSON");

		if (!mySendToPersonSet.isEmpty()) {
			mySendToPersonSet.copy(newCommTemplateRemote
					.getMboSet("COMMTMPLT_SENDTOPERSON"));
		}

		MboSetRemote mySendToGroupSet = getMboSet("COMMTMPLT_SENDTOGROUP");

		if (!mySendToGroupSet.isEmpty()) {
			mySendToGroupSet.copy(newCommTemplateRemote
					.getMboSet("COMMTMPLT_SENDTOGROUP"));
		}

		MboSetRemote mySendToRoleSet = getMboSet("COMMTMPLT_SENDTOROLE");

		if (!mySendToRoleSet.isEmpty()) {
			mySendToRoleSet.copy(newCommTemplateRemote
					.getMboSet("COMMTMPLT_SENDTOROLE"));
		}

		MboSetRemote mySendToEmailSet = getMboSet("COMMTMPLT_SENDTOEMAIL");

		if (!mySendToEmailSet.isEmpty()) {
			mySendToEmailSet.copy(newCommTemplateRemote
					.getMboSet("COMMTMPLT_SENDTOEMAIL"));
		}

		MboSetRemote myDoclinksSetRemote = getMboSet("DOCLINKS");

		// Unlike the recipient sets, doclinks are copied without first checking whether the set is
		// empty.
		myDoclinksSetRemote.copy(newCommTemplateRemote.getMboSet("DOCLINKS"));

		return newCommTemplateRemote;
	}

	/**
	 * Deletes this <code>CommTemplate</code>. Also, deletes all associated
	 * <code>MBO</code>s that would be rendered meaningless by the deletion.
	 * 
	 * @param accessModifier
	 *            number value that specifies increased access for this delete
	 *            operation. Constants from psdi.mbo.MboConstants are suggested.
	 */
	public void delete(long accessModifier) throws MXException, RemoteException {
		// The template itself is deleted first. The recipient sets and doclinks that belong only
		// to it are then removed with it.
		super.delete(accessModifier);

		getMboSet("COMMTMPLT_SENDTOPERSON").deleteAll(
				MboConstants.NOACCESSCHECK);
		getMboSet("COMMTMPLT_SENDTOGROUP").deleteAll(
				MboConstants.NOACCESSCHECK);
		getMboSet("COMMTMPLT_SENDTOROLE").deleteAll(
				MboConstants.NOACCESSCHECK);
		getMboSet("COMMTMPLT_SENDTOEMAIL").deleteAll(
				MboConstants.NOACCESSCHECK);
		getMboSet("DOCLINKS").deleteAll(MboConstants.NOACCESSCHECK);
	}

	/**
	 * Raises an <code>MXApplicationException</code> if the
	 * <code>CommTemplate</code> cannot be deleted.
	 */
	public void canDelete() throws MXException, RemoteException {
		WorkflowTemplateDeletionMonitor.doCheck(this);
		EscalationEventListener.checkDeleteNotifications(this);

		/*
		 * Cannot be deleted if this template is the one specified in system
		 * property PASSWORDTEMPLATE.
		 */
		String pwResetTemplate = getMboServer().getMaxVar().getString(
				"PASSWORDTEMPLATE", "");

		// A template named in the PASSWORDTEMPLATE property can be neither deleted nor
		// deactivated.
		if (getString("templateid").equals(pwResetTemplate)) {
			Object[] params = { pwResetTemplate };
			throw new MXApplicationException("commtmplt",
					"CannotDelPwReset", params);
		}
	}

	/**
	 * Raises an <code>MXApplicationException</code> if the
	 * <code>CommTemplate</code> cannot be deactivated.
	 */
	public void canDeactivate() throws MXException, RemoteException {
		WorkflowTemplateDeletionMonitor.canDeactivate(this);
		EscalationEventListener.canDeactivateCommTmplt(this);

		/*
		 * Cannot be deactivated if this template is the one specified in system
		 * property
		 * PASSWORDTEMPLATE.
		 */
		String pwResetTemplate = getMboServer().getMaxVar().getString(
				"PASSWORDTEMPLATE", "");
		if (getString("templateid").equals(pwResetTemplate)) {
			Object[] params = { pwResetTemplate };
			throw new MXApplicationException("commtmplt", "CannotDelPwReset",
					params);
		}
	}

	/**
	 * Adds persons to all selected Set template recipients for person.
	 * 
	 * @param personSet
	 *            The <code>MboSetRemote</code> containing all the available
	 *            <code>Person</code> records
	 */
	public void addPersonRecipients(MboSetRemote personSet)
			throws MXException, RemoteException {
		MboSetRemote sendToSet = getMboSet("COMMTMPLT_SENDTOPERSON");
		MboRemote person = null;

		int i = 0;

		// Iteration ends when getMbo returns null. Only selected records that are not marked for
		// deletion are added, and recipients already present are skipped, so a repeated call adds
		// no duplicates.
		while ((person = personSet.getMbo(i)) != null) {
			if (!person.toBeDeleted() && person.isSelected()) {
				if (!this.exists(null, "PERSON", person
						.getString("PERSONID"))) {
					MboRemote mbo = sendToSet.addAtEnd();
					mbo.setValue("personid", person.getString("personid"));
				}
			}

			i++;
		}
	}

	/**
	 * Adds persongroups to all selected Set template recipients for person.
	 * 
	 * @param groupSet
	 *            The <code>MboSetRemote</code> containing all the available
	 *            <code>PersonGroup</code> records
	 */
	public void addGroupRecipients(MboSetRemote groupSet)
			throws MXException, RemoteException {
		MboSetRemote sendToSet = getMboSet("COMMTMPLT_SENDTOGROUP");

		MboRemote group = null;

		int i = 0;

		while ((group = groupSet.getMbo(i)) != null) {
			if (!group.toBeDeleted() && group.isSelected()) {
				if (!this.exists(null, "GROUP", group
						.getString("persongroup"))) {
					MboRemote mbo = sendToSet.addAtEnd();
					mbo.setValue("groupid", group.getString("persongroup"));
				}
			}

			i++;
		}
	}

	private boolean substituted = false;

	// A substituted template is not saved
	@Override
	protected void save() throws MXException, RemoteException {
		// A template whose content has been substituted for a single send is never written back.
		if (!isSubstituted()) {
			super.save();
		}
	}

	/**
	 * Adds Roles to all selected Set template Roles for person.
	 * 
	 * @param roleSet
	 *            The <code>MboSetRemote</code> containing all the available
	 *            <code>MaxRole</code> records
	 */
	public void addRoleRecipients(MboSetRemote roleSet) throws MXException,
			RemoteException {
		MboSetRemote sendToSet = getMboSet("COMMTMPLT_SENDTOROLE");

		MboRemote role = null;

		int i = 0;

		while ((role = roleSet.getMbo(i)) != null) {
			if (!role.toBeDeleted() && role.isSelected()) {
				if (!this.exists(null, "ROLE", role
						.getString("maxrole"))) {
					MboRemote mbo = sendToSet.addAtEnd();
					mbo.setValue("roleid", role.getString("maxrole"));
				}
			}

			i++;
		}
	}

	/**
	 * Update the Recipient list into a string and returns it.
	 * 
	 * @param listName
	 *            Type of list we need to update (COMMTMPLT_TO,
	 *            COMMTMPLT_FROM, COMMTMPLT_CC, COMMTMPLT_BCC etc.)
	 */
	public String updateRecipientList(String listName) throws MXException,
			RemoteException {
		StringBuffer recipientList = new StringBuffer();

		// Add role, person, group and email recipients...
		MboSetRemote roleSet = getMboSet("COMMTMPLT_SENDTOROLE");
		MboSetRemote personSet = getMboSet("COMMTMPLT_SENDTOPERSON");
		MboSetRemote groupSet = getMboSet("COMMTMPLT_SENDTOGROUP");
		MboSetRemote emailSet = getMboSet("COMMTMPLT_SENDTOEMAIL");

		updateRecipientList(roleSet, listName, recipientList);
		updateRecipientList(personSet, listName, recipientList);
		updateRecipientList(groupSet, listName, recipientList);
		updateRecipientList(emailSet, listName, recipientList);

		return recipientList.toString();
	}

	/**
	 * Appends the recipients names to the list.
	 * 
	 * @param mboSet
	 *            Type of recipients we need to update (Role, person, group or
	 *            email.)
	 * @param listName
	 *            Type of list we need to update (COMMTMPLT_TO,
	 *            COMMTMPLT_FROM, COMMTMPLT_CC, COMMTMPLT_BCC etc.)
	 * @param recipientList
	 *            String that contain all the recipients name as a comma
	 *            separated one string.
	 */
	private void updateRecipientList(MboSetRemote mboSet, String listName,
			StringBuffer recipientList) throws MXException, RemoteException {
		MboRemote mbo = null;
		int count = mboSet.count();
		for (int i = 0; i < count; i++) {
			mbo = mboSet.getMbo(i);
			if (mbo.getBoolean(listName)) {
				// The separator goes in only after the first entry, so A then B gives "A, B".
				// Entries are appended in the order roles, persons, groups, emails.
				recipientList.append(recipientList.length() == 0 ? mbo
						.getString("SENDTOVALUE") : ", "
						+ mbo.getString("SENDTOVALUE"));
			}
		}
	}

	/**
	 * Sends the Template message to the owner.
	 */
	public void sendMessage() throws MXException, RemoteException {
		sendMessage(getOwner(), null);
	}

	/**
	 * Sends the Template message to the specified MBO.
	 * 
	 * @param targetMbo
	 *            the <code>MBO</code> to receive this <code>CommTemplate</code>
	 */
	public void sendMessage(MboRemote targetMbo, MboRemote originatingMbo)
			throws MXException, RemoteException {
		// With neither logging nor failed-message tracking enabled, the message is sent directly
		// and no communication log record is created.
		if (!this.getBoolean("logflag")
				&& !this.getBoolean("trackfailedmessages")) {
			this.sendMessage(targetMbo);
		} else {
			MboSetRemote commLogSet = null;
			try {
				// If the target has no COMMLOG relationship, a set is built by hand, filtered on
				// the target's unique id and object name.
				commLogSet = targetMbo.getMboSet("COMMLOG");
			} catch (Throwable t) {
				SqlFormat sqf = new SqlFormat(
						"ownerid = :1 and ownertable = :2");
				sqf.setLong(1, targetMbo.getUniqueIDValue());
				sqf.setObject(2, "commlog", "ownertable", targetMbo.getName());
				commLogSet = targetMbo.getMboSet("$commlog", "CommLog", sqf
						.format());
			}

			MboRemote commLog = commLogSet.add(3L);

			((CommLogRemote) commLog).copyFromTemplate(this);

			// Set the Origin Object name and unique ID
			if (originatingMbo != null) {
				commLog.setValue("ORGOBJECT",
						originatingMbo.getName(),
						11L);
				commLog.setValue("UNIQUEID", originatingMbo
						.getUniqueIDValue(), 11L);
			}

			// A failed send is kept only when trackfailedmessages is on. The record is then
			// flagged ISSENDFAIL, KEEPFAILED copies logflag, and processing goes on to save it.
			// Otherwise the added log is discarded by reset and the failure is rethrown.
			try {
				((CommLogRemote) commLog).sendMessage();
			} catch (MXException e) {
				/*
				 * We can only track the failure if we are also saving the
				 * communication log and the user has asked for tracking of
				 * failed messages.
				 */

				if (commLogSet != null
						&& this.getBoolean("trackfailedmessages")) {
					commLog.setValue("ISSENDFAIL", true);
					commLog
							.setValue("KEEPFAILED", this
									.getBoolean("logflag"));
				} else {
					if (commLogSet != null) {
						commLogSet.reset();
					}

					throw new MXApplicationException("commlog", "sendfailed",
							e.getCause());
				}
			}

			// Set ownertable for owner type notifications and its unique ID
			Object[] commLogOwner = targetMbo.getCommLogOwnerNameAndUniqueId();
			if (commLogOwner != null) {
				commLog.setValue("ownertable",
						(String) commLogOwner[0],
						11L);
				commLog.setValue("ownerid", ((Long) commLogOwner[1])
						.longValue(), 11L);
			}

			// Done message building and now prepare commlog Mboset for saving
			getThisMboSet().getMXTransaction().remove(commLogSet);
			// This relies on the record added above being at index 0 of the log set.
			MboRemote firstCommLog = commLogSet.getMbo(0);
			MboSetRemote commlogDocs = firstCommLog.getMboSet("COMMLOGDOCS");
			if (commlogDocs.getSize() > 0) {
				MboRemote commlogdoc = commlogDocs.getMbo(0);
				commLogSet
						.setMXTransaction(commlogdoc.getMXTransaction());
			} else {
				commLogSet.setMXTransaction(null);
			}

			// When run from an escalation notification, duplicate doclink keys
			// are kept from being persisted.
			boolean isEscalationNotfInstance = getOwner() instanceof EscalationNotificationRemote;
			// The DOCLINKS flag is set on every log in the set only when the owner is an
			// escalation notification and a duplicate key has been found among the added doclinks.
			if (isEscalationNotfInstance
					&& isDocLinkPrimaryKeyDuplicate(commLogSet)) {
				for (int j = 0; j < commLogSet.getSize(); j++) {
					Mbo cl = (Mbo) commLogSet.getMbo(j);
					cl.getMboSet("DOCLINKS").setFlag(
							MboConstants.NOSAVE, true);
				}
			}
			commLogSet.save();
		}
	}

	/**
	 * Checks whether the doclinks of the communication logs contain more than
	 * one added record with the same key.
	 * 
	 * @param commLogSet
	 * @return true if a duplicate doclink key is found, else false.
	 * @throws RemoteException
	 * @throws MXException
	 */
	protected boolean isDocLinkPrimaryKeyDuplicate(MboSetRemote commLogSet)
			throws RemoteException, MXException {
		// Each doclink is compared with the records in its own set that are being added or
		// deleted. Only added records whose key attributes all match are counted, and the method
		// returns true once the count passes one.
		for (int j = 0; j < commLogSet.getSize(); j++) {
			Mbo commlog = (Mbo) commLogSet.getMbo(j);
			MboSetRemote doclinkSet = commlog.getMboSet("DOCLINKS");
			for (int i = 0; i < doclinkSet.getSize(); i++) {
				Mbo doclink = (Mbo) doclinkSet.getMbo(i);
				MboSetRemote newDocLinkMboSet = doclink.getThisMboSet();

				String keys[] = newDocLinkMboSet.getKeyAttributes();
				int numDuplicateKey = 0;
				int numKeys = keys.length;
				for (int k = 0; k < newDocLinkMboSet.getSize(); k++) {
					Mbo nextMbo = (Mbo) newDocLinkMboSet.getMbo(k);
						if (nextMbo.toBeAdded() || nextMbo.toBeDeleted()) {
							int m = 0;
							boolean keyMatch = true;
							while (keyMatch && (m < numKeys)) {
								MaxType pk = doclink.getMboValue(keys[m])
										.getMaxType();
								MaxType newpk = nextMbo.getMboValue(keys[m])
										.getMaxType();
								keyMatch = pk.equals(newpk);
								m++;
							}
							if (keyMatch && nextMbo.toBeAdded()) {
								numDuplicateKey++;
							}
						}
						// A doclink that is being added matches its own keys and counts once, so a
						// count of two or more is needed to report a duplicate.
						if (numDuplicateKey > 1) {
							return true;
						}
				}
			}
		}
		return false;
	}

	/**
	 * Sends the Template message to the specified MBO.
	 * 
	 * @param targetMbo
	 *            the <code>MBO</code> to receive this <code>CommTemplate</code>
	 */
	public void sendMessage(MboRemote targetMbo) throws MXException,
			RemoteException {
		// Bind variables that cannot be resolved against the target are left in place rather than
		// causing an error. This applies to sendfrom, ReplyTo, subject and message alike.
		SqlFormat sqf = new SqlFormat(targetMbo, getString("sendfrom"));
		sqf.setIgnoreUnresolved(true);
		String sendFrom = sqf.resolveContent();

		sqf = new SqlFormat(targetMbo, getString("ReplyTo"));
		sqf.setIgnoreUnresolved(true);
		String replyTo = sqf.resolveContent();

		// Only a sender is required. The replyTo value may resolve to empty. This check comes
		// before the try block, so its error is not wrapped as sendfailed.
		if (sendFrom == null || sendFrom.equals("")) {
			throw new MXApplicationException("commlog", "sendFromRequired");
		}

		try {
			// Resolve sendTo, Cc, and Bcc lists
			String to = convertSendTo("COMMTMPLT_TO",
					targetMbo);
			String cc = convertSendTo("COMMTMPLT_CC",
					targetMbo);
			String bcc = convertSendTo("COMMTMPLT_BCC",
					targetMbo);

			// get set of all phones to send to for this template
			// that are of type SMS
			HashSet<String> sendToPhones = convertSendToMap(
					"COMMTMPLT_TO", targetMbo, "SMS");
			
			// get the subject line
			sqf = new SqlFormat(targetMbo, getString("subject"));
			sqf.setIgnoreUnresolved(true);
			String subject = sqf.resolveContent();

			// get the message
			sqf = new SqlFormat(targetMbo, getString("message"));
			sqf.setIgnoreUnresolved(true);

			// get the final resolved message text, add a newline
			String message = sqf.resolveContent();
			// The line break is added only to a non-empty body, so an empty message stays empty.
			if (message.length() > 0) {
				message = message + "\r\n";
			}

			// logger object for logging this strings passed to the messaging
			// handlers.
			MXLogger logger = this.getMboLogger();

			if (logger.isInfoEnabled()) {
				logger.info("Sending Email or sms from a communication template");
				logger.info("to emails: " + to);
				logger.info("to sms: " + StringUtility.createCommaString(sendToPhones));
				logger.info("cc: " + cc);
				logger.info("bcc: " + bcc);
				logger.info("subject: " + subject);
				logger.info("message: " + message);
			}

 			// With no email address and no SMS phone, the method logs a warning and returns
 			// without sending; no error is raised.
 			if (to.equals("") && cc.equals("") && bcc.equals("") && sendToPhones.isEmpty()) {
				if (logger.isWarnEnabled()) {
					logger.warn("Communication Template "
							+ this.getString("TEMPLATEID")
							+ " has no emails  or phones to send to.");
				}

				// nowhere to send it to
				return;
			}

			// so we now have to assume at least one recipient, lets process all the
			// attachments.
			
			if (!to.equals("") || !cc.equals("") || !bcc.equals("")) {
				// send an email here
				MboSetRemote relatedDocLinks = getMboSet("COMMDOCLINKS");
				// The flag is cleared before the template and folder doclinks are copied into this
				// set. The set is cleared again once its files and URLs have been turned into
				// arrays.
				relatedDocLinks.setFlag(MboConstants.READONLY, false);

				MboSetRemote docLinks = getMboSet("DOCLINKS");
				docLinks.copy(relatedDocLinks);

				getDocLinksFromSelectedFolder(targetMbo, relatedDocLinks);

				Vector fileNameVector = new Vector();
				Vector urlNameVector = new Vector();

				CommUtil.docLinksToArray(relatedDocLinks, fileNameVector,
						urlNameVector);

				relatedDocLinks.clear();

				String[] fileNames = CommonUtil.vectorToStringArray(fileNameVector);
				String[] urlNames = CommonUtil.vectorToStringArray(urlNameVector);

				MXServer.sendEMail(to, cc, bcc, sendFrom, subject, message, replyTo, 
						fileNames, urlNames) ;

			}

			if (!sendToPhones.isEmpty()) {
				// send one or more sms messages.  
				// SMS messages do not support attachments.
				String primarySMS = "";
				// The same UTF-8 bytes are sent to every phone. Only the handler's recipient
				// changes on each pass, and each invoke gets a new, empty metadata map.
				byte[] data = message.getBytes("UTF-8");
							 
				// ok we have a twilio message handler that can handle
				// sending sms messages, lets send it out.
				TwilioHandler twilioSMSHandler = (TwilioHandler) Router.getHandler("TWILIOSMS");
					
				// just send the same text message to all the phones
				Iterator<String> phones = sendToPhones.iterator();
				while (phones.hasNext()) {
					// send this sms to the phone
					primarySMS = phones.next();
					
					twilioSMSHandler.setTo(primarySMS);

			        Map<String, Object> metaData = new HashMap<String, Object>();
						
					twilioSMSHandler.invoke(metaData, data);
				}				
			}

		} catch (Exception e) {
			getMboLogger().error("Failed to send message.", e);
			throw new MXApplicationException("commlog", "sendfailed", e);
		}
	}

	/**
	 * Convert the recipients to a comma separated list
	 * 
	 * @param relationship
	 *            the recipient type
	 * @return a comma separated list of email addresses
	 */
	public String convertSendTo(String relationship, MboRemote owner)
			throws MXException, RemoteException {
		// Email is the default message type, so the result is the comma-joined set of addresses.
		return this.convertSendTo(relationship, owner, "EMAIL");
	}
	/**
	 * Convert the recipients to a comma separated list
	 * 
	 * @param relationship
	 *            the recipient type
	 * @return a comma separated list of email addresses
	 */
	public String convertSendTo(String relationship, MboRemote owner, String messagetype)
			throws MXException, RemoteException {
		return StringUtility.createCommaString(convertSendToMap(relationship, owner, messagetype));
	}

	/**
	 * Convert the recipients to a hash set of phone numbers 
	 * or email addresses, depending on the message type passed.
	 * 
	 * @param relationship the recipient relationship to the templates
	 * @param owner the owner mbo tied to this template
	 * @param messagetype the type of message it is EMAIL or (SMS of any type, such as TWILIOSMS)
	 * @return a HashSet with unique list of either phone numbers or emails
	 */
	public HashSet<String> convertSendToMap(String relationship, MboRemote owner, String messagetype)
			throws MXException, RemoteException {
		HashSet<String> emailAddresses = new HashSet<String>();
		HashSet<String> toSMS = new HashSet<String>();
		
		CommTmpltSendToSetRemote commTmpltSendToSet = (CommTmpltSendToSetRemote) this
				.getMboSet(relationship);

		// An empty recipient set returns an empty set for both email and SMS requests.
		if (commTmpltSendToSet.isEmpty()) {
			return emailAddresses;
		}

		String email, primarySMS;
		
		PersonSetRemote personSet;
		MboSetRemote personGroupSet;
		MboSetRemote roleSet;
		
		MaxRoleRemote role;
		
		PersonRemote person;
		PersonGroupRemote personGroup;
		CommTmpltSendToRemote commTmpltSendTo;

		int i = 0;
		while ((commTmpltSendTo = (CommTmpltSendToRemote) commTmpltSendToSet
				.getMbo(i)) != null) {

			String type = commTmpltSendTo.getString("type");
			
			// skip over missing type
			if (type == null) {
				// The index has to be advanced before continue, or the same record would be
				// fetched forever.
				i++;
				continue;				
			}
			
			if (type.equalsIgnoreCase("ROLE")) {
				roleSet = commTmpltSendTo.getMboSet("COMMTMPLTSENDTO_ROLE");
				if (roleSet != null) {
					role = (MaxRoleRemote) roleSet.getMbo(0);
					
					// get a list of all email addresses or sms if of the type
					// specified
					if (messagetype.endsWith("SMS")) {
						// get all persons tied to this role
						personSet = ((MaxRole) role).resolveRole(owner, true);

						if (personSet != null) {							
							// add the sms numbers of these persons
							toSMS.addAll(CommonUtil.getSMSPhonesOfPersonSet(personSet));
						}
					} else {
						// process emails
						
						// Call resolveToEmail() to get the list of email addresses
						// associated with this Role
						if (role.resolveToEmail(owner)!= null) {
							for (String email_string: role.resolveToEmail(owner)) {
								// Null and blank addresses resolved from the role are dropped.
								if (email_string != null && email_string.trim().length() > 0) {
									emailAddresses.add(email_string);
								}
							}
						}						
					}
				}
			} else if (type.equalsIgnoreCase("PERSON")) {
				
				MboSetRemote personRecordSet = commTmpltSendTo
						.getMboSet("COMMTMPLTSENDTO_PERSON");
				if (personRecordSet != null) {
					person = ((PersonRemote) personRecordSet.getMbo(0));

					if (person != null) {
						
						if (messagetype.endsWith("SMS")) {
							// get the sms number of this person
							primarySMS = CommonUtil.getSMSNumOfPerson(person);

							if (primarySMS != null) {
								toSMS.add(primarySMS);								
							}							
						} else {
							// process for email
							
							// get the primary email address of this person
							// if there is none, return an empty string.
							email = CommonUtil.getEmailOfPerson(person);
		
							if (email != null && email.trim().length() > 0) {
								// An address that contains a comma is wrapped in double quotes so
								// that it survives the later comma join. For example, a,b becomes
								// "a,b".
								if (email.indexOf(",") > -1) {
									emailAddresses.add("\"" + email + "\"");
								} else {
									emailAddresses.add(email);
								}
							}
						}
					}
				}
			} else if (type.equalsIgnoreCase("GROUP")) {
				personGroupSet = commTmpltSendTo
						.getMboSet("COMMTMPLTSENDTO_GROUP");
				if (personGroupSet != null) {
					personGroup = ((PersonGroupRemote) personGroupSet
							.getMbo(0));
					
					if (messagetype.endsWith("SMS")) {					
						personSet = CommonUtil.getGroupPeople(personGroup, 
								owner, commTmpltSendTo.getBoolean("isBroadcast"));
						
						toSMS.addAll(CommonUtil.getSMSPhonesOfPersonSet(personSet));						
					} else {
						// get the primary email addresses of this group
						String[] groupEmails = CommonUtil.getEmailsOfPersonGroup(personGroup, 
								owner, commTmpltSendTo.getBoolean("isBroadcast"));
	
						// only add it here if one was returned.
						if (groupEmails != null) {
							// traverse the group emails and add to list.							
							for (String group_email : groupEmails) {
								// if any of the group emails have a comma, add
								// quotes around it and then add it to the set.
								if (group_email.indexOf(",") > -1) {
									// Group addresses get the same quoting; because a HashSet is
									// used, duplicates coming from several recipients appear only
									// once.
									emailAddresses.add("\"" + group_email + "\"");
								} else {
									emailAddresses.add(group_email);
								}
							}
						}
					}
				}
			} else if (type.equalsIgnoreCase("EMAIL")) {
				email = commTmpltSendTo.getString("sendtovalue");
				if (email != null && email.trim().length() > 0) {
					if (email.indexOf(",") > -1) {
						emailAddresses.add("\"" + email + "\"");
					} else {
						emailAddresses.add(email);
					}
				}
			}
			i++;
		}

		// drop any null entries from the sets
		emailAddresses.remove(null);
		toSMS.remove(null);
		
		if (messagetype.endsWith("SMS")) {
			return toSMS;
		} else {
			return emailAddresses;
		}
	}

	/**
	 * Sets the status and the status date for this <code>CommTemplate</code>.
	 * 
	 * @param status
	 *            the new status, appropriate for this object
	 * @param asOfDate
	 *            the date to set as the date of the status change
	 */
	public void changeStatus(String status, Date asOfDate)
			throws MXException, RemoteException {
		Translate tr = this.getTranslator();
		String maxStatus = tr.toInternalString("COMMTMPLTSTATUS", status);
		// The status is translated to its internal value first, so a site-specific synonym of
		// INACTIVE still runs the deactivation checks before anything is set.
		if (maxStatus.equalsIgnoreCase("INACTIVE")) {
			this.canDeactivate();
		}
		if (maxStatus.equalsIgnoreCase("ACTIVE")) {
			MboSetRemote commtmpltSendToSet = this.getMboSet("COMMTMPLT_SENDTO");
			// Activating a template that has no recipients adds a warning to the set but does not
			// stop the status change.
			if (commtmpltSendToSet.isEmpty()) {
				((MboSet) this.getThisMboSet()).addWarning(new MXApplicationWarningException(
						"commtmplt", "recipientDoesNotExist"));
			}
		}

		// A null date means the server's current date.
		if (asOfDate == null) {
			asOfDate = MXServer.getMXServer().getDate();
		}
		this.setValue("status", status,
				MboConstants.NOACCESSCHECK);
		this.setValue("statusdate", asOfDate,
				MboConstants.NOACCESSCHECK);
	}

	/**
	 * Sets the tree object
	 * 
	 * @param tree
	 *            the object in the tree
	 */
	public void setTreeAttrs(MboRemote tree) throws MXException,
			RemoteException {
		tree.setValue("objectname", getString("objectname"));
	}

	/**
	 * Checks for
	 * <code>CommTemplateSendTo</code> records for deletion
	 * 
	 * @param role
	 *            the <code>MaxRole</code> being deleted
	 */
	public static void checkDeleteRole(Mbo role) throws MXException,
			RemoteException {
		MboSetRemote commTmplts = role
				.getMboSet(
						"$commtmpltdeleterole",
						"COMMTMPLTSENDTO",
						"TYPE='ROLE' AND sendtovalue = :maxrole");
		// Any send-to row of type ROLE whose value equals this role's MAXROLE blocks the delete.
		if (!commTmplts.isEmpty()) {
			Object[] param = { role.getString("MAXROLE") };
			throw new MXApplicationException("commtmplt",
					"roleassigned", param);
		}
	}

	/**
	 * Checks if the passed in <code>CommTmpltSendToRemote</code> already exists
	 * in
	 * the set.
	 * 
	 * @param currRecipient
	 *            The <code>CommTmpltSendToRemote</code> that needs to be
	 *            checked in the SendTo set.
	 * @param type
	 *            The identifier corresponding to the type of recipient in the
	 *            sendToSet will help limit the scope of search.
	 * @param id
	 *            The identifier of the recipient in the sendToSet.
	 */
	public boolean exists(MboRemote currRecipient, String type,
			String id) throws MXException, RemoteException {
		// The relationship name is built from the type. For example, PERSON gives
		// COMMTMPLT_SENDTOPERSON, so the type must match an existing relationship suffix.
		CommTmpltSendToSetRemote mboSet = (CommTmpltSendToSetRemote) getMboSet("COMMTMPLT_SENDTO"
				+ type);
		return mboSet.contains(currRecipient, type, id);
	}

	/**
	 * Retrieves the objectname of THIS instance of
	 * <code>COMMTMPLT</code> and uses that to obtain the
	 * commtmpltapp and commtmpltrel
	 * relations/apps from that instance.
	 * 
	 * @return Returns the hashtable that has the apps
	 */
	public Hashtable getRefAppsRels() throws MXException,
			RemoteException {

		// if the appsRels is not null, then just return it.
		if (needRefresh == false && appsRels != null) {
			return appsRels;
		}

		// Since the table may be being reset, create a new one every time.
		appsRels = new Hashtable();

		// Get the object name
		String objectName = this.getString("objectname");

		// A template without an object name caches an empty table, so no doclinks are found
		// through apps.
		if (objectName == null || objectName.equals("")) {
			// could not find the app name
			needRefresh = false;
			return appsRels;
		}

		// get the set of the template apps
		MboSetRemote maxAppSet = this.getMboSet("COMMTMPLTAPP");
		MboRemote maxApp = null;

		int i = 0;
		while ((maxApp = maxAppSet.getMbo(i++)) != null) {
			String appName = maxApp.getString("app");

			// Then examine the corresponding APPS field in the maxmessages
			// table and then add the values into the hashtable:
			MboSetRemote maxMessages = this.getMboServer().getMboSet(
					"maxmessages", this.getUserInfo());

			// First thing is to do is to extract the information from the
			// maxmessages table
			SqlFormat appsSqf = new SqlFormat("msggroup='jspsettings' and msgkey=:1");
			// The jspsettings key is the app name followed by APPS. If no row exists, the app
			// itself is used.
			appsSqf.setObject(1, "maxmessages", "msgkey", appName + "APPS");
			maxMessages.setWhere(appsSqf.format());
			maxMessages.reset();

			String apps = null;
			if (maxMessages.count() > 0) {
				apps = maxMessages.getMbo(0).getString("value");
			} else {
				apps = appName;
			}

			maxMessages = this.getMboServer().getMboSet("maxmessages",
					this.getUserInfo());

			// then the relationships from the maxmessages table
			SqlFormat relsSqf = new SqlFormat("msggroup='jspsettings' and msgkey=:1");
			relsSqf.setObject(1, "maxmessages", "msgkey", appName + "REL");
			maxMessages.setWhere(relsSqf.format());
			maxMessages.reset();

			String rels = null;
			if (maxMessages.count() > 0) {
				rels = maxMessages.getMbo(0).getString("value");
			} else {
				// If there is no REL row for the app, only the owner's own doclinks are searched.
				rels = "SELF";
			}

			if (apps != null && rels != null) {
				StringTokenizer appStrTok = new StringTokenizer(apps, ":");
				StringTokenizer relStrTok = new StringTokenizer(rels, ":");

				// Only the first colon-separated app token becomes the key, while every REL token
				// is kept. For example, APPS=ASSET:WOTRACK with REL=SELF:X gives ASSET mapped to
				// [SELF, X]. A later template app that resolves to the same key replaces the
				// earlier entry.
				String app = appStrTok.nextToken();
				Vector relationships = new Vector();

				while (relStrTok.hasMoreTokens()) {
					relationships.add(relStrTok.nextToken());
				}
				// Each app key maps to its full ordered list of relationship names.
				appsRels.put(app, relationships);
			}
		}

		// the table stays cached until needRefresh(true) is called.
		needRefresh = false;

		return appsRels;
	}

	/**
	 * Used to find the RelatedDocLinks from an Asset or a WorkOrder based on
	 * the application and relationship ststement in the commtmpltapp and
	 * commtmpltrel folder.
	 * 
	 * @param mbo
	 *            mbo that is Asset or a WorkOrder or their object derivatives.
	 */
	public void getDocLinksFromSelectedFolder(MboRemote mbo,
			MboSetRemote relatedDocLinkSet) throws MXException,
			RemoteException {
		// get the Apps and rels associated with this message and then examine
		// each DocLinks.

		// Now check to see if any APPs/rels to look at to get the docLinks.
		getRefAppsRels();

		// Get the object name
		String objectName = this.getString("objectName");

		// now get the Commtmpltdocs set for this commtmplt. From that - get the
		// file
		// docType and get the doclinks associated to it.
		MboSetRemote commtmpltDocSet = this.getMboSet("COMMTMPLTDOCS");

		int i = 0;
		MboRemote commtmpltDoc = null;
		while ((commtmpltDoc = commtmpltDocSet.getMbo(i++)) != null) {
			MboSetRemote appDocTypeSet = commtmpltDoc.getMboSet("APPDOCTYPE");

			MboRemote appDocType = appDocTypeSet.getMbo(0);

			if (appDocType != null) {
				String app = appDocType.getString("app");
				String docType = appDocType.getString("doctype");

				// App names are compared without regard to case against the keys that
				// getRefAppsRels built.
				Enumeration enumit = appsRels.keys();
				while (enumit.hasMoreElements()) {
					String refApp = (String) enumit.nextElement();

					if (refApp.equalsIgnoreCase(app)) {
						// Found the application, now for each relationship
						// string into this
						// Vector and pretend as if there was -- If
						// maxmessages:SWASSET1APPS=ASSET and
						// maxmessages:SWASSET1REL=SELF:PMWOMROEMAILPMWOAFTER
						// appsRels=(ASSET->PMWOMROEMAILPMWOAFTER,SELF)
						Vector rels = (Vector) appsRels.get(refApp);

						// now look through that Vector and get all the
						// relations and then use
						// that to get all the doclinks from Asset, and this
						// object.
						int index = 0;
						while (index < rels.size()) {
							String rel = (String) rels.get(index++);

							// A fresh DOCLINKS set is taken for each relationship, so the where
							// clauses never accumulate.
							MboSetRemote docLinkSet = MXServer.getMXServer()
									.getMboSet("DOCLINKS",
											this.getUserInfo());

							// Get the docLinks associated with the specified
							// owner. This could
							// be a multiple-get such as 1:n relationship in the
							// owner.
							if (rel.equalsIgnoreCase("SELF")) {
								// SELF looks for doclinks owned by the target under this
								// template's object name, restricted to the document type of the
								// folder.
								SqlFormat sqf = new SqlFormat(
										"ownertable=:1 AND OWNERID=:2 and doctype=:3");
								sqf.setObject(1, "doclinks", "ownertable",
										objectName);
								sqf.setLong(2, mbo.getUniqueIDValue());
								sqf.setObject(3, "doclinks", "doctype",
										docType);

								docLinkSet.setWhere(sqf.format());
								if (docLinkSet.count() > 0) {
									docLinkSet.copy(relatedDocLinkSet);
								}
							} else {
								Vector<MboRemote> relatedSet = new Vector<MboRemote>();
								// check to see if there is a period in this
								// relationship.
								// if there is get the multiple items across the
								// set,
								int periodIndex = rel.indexOf('.');
								// A relationship with no dot is read as one set on the target. A
								// dotted path is handed to getMboDataSet, which may span several
								// levels.
								if (periodIndex == -1) {

									// get the mboset and then assign into vector
									MboSetEnumeration mse = new MboSetEnumeration(
											mbo.getMboSet(rel));
									while (mse.hasMoreElements()) {
										relatedSet.add(mse
												.nextMbo());
									}
								} else {
									relatedSet = mbo
											.getMboDataSet(rel);
								}

								// check if the related vector is empty. This is
								// to
								// prevent case where people set the relationship
								// incorrectly.
								if (relatedSet.isEmpty() == false) {
									// The owner table comes from the first related record, so
									// every record on the path is expected to belong to the same
									// object.
									SqlFormat sqf = new SqlFormat(
											"ownertable=:1 AND OWNERID in ("
													+ getOwnerIds(relatedSet)
													+ ") and doctype=:2");
									sqf
											.setObject(1, "doclinks",
													"ownertable",
													relatedSet
															.get(0)
															.getName());
									sqf.setObject(2, "doclinks", "doctype",
											docType);

									docLinkSet.setWhere(sqf.format());

									// if there are some docLinks add it to the
									// related ones.
									if (docLinkSet.count() > 0) {
										docLinkSet.copy(relatedDocLinkSet);
									}

								}
							} // end of else
							docLinkSet.close();

						}
					}
				}
			}
		}
	}

	/**
	 * Get a string such as '1012','1031','1022' from a vector containing mbos.
	 * 
	 * @param mboVector
	 *            the Vector that contains the MboRemotes to be used to build
	 *            the comma separate string
	 * @return String: the comman-separated string that contains all the ids.
	 */
	String getOwnerIds(Vector mboVector) throws MXException,
			RemoteException {

		// An empty vector gives a single empty literal, which keeps an IN list syntactically
		// valid.
		if (mboVector.isEmpty()) {
			return "''";
		}
		/**
		 * directly use the string buffer and append as you move along, insert
		 * comma as you move along to get an id. Then finally get additional
		 * elements from the mboVector and then append them to the string
		 * buffer.
		 */
		StringBuffer strBuf = new StringBuffer();
		Enumeration enumit = mboVector.elements();
		while (enumit.hasMoreElements()) {
			// Each id is quoted and followed by a comma. For example, ids 1012 and 1031 give
			// '1012','1031', once the trailing comma is removed below.
			strBuf.append("'"
					+ ((MboRemote) enumit.nextElement())
							.getUniqueIDValue() + "',");
		}

		// remove the trailing comma
		strBuf.deleteCharAt(strBuf.length() - 1);

		// return the string that is contained in Stringbuffer
		return strBuf.toString();
	}

	/**
	 * Sets whether getRefAppsRels must rebuild its cached table.
	 * 
	 * @param flag
	 */
	public void needRefresh(boolean flag) {
		needRefresh = flag;
	}

	public boolean isSubstituted() {
		return substituted;
	}

	public void setSubstituted(boolean substituted) {
		this.substituted = substituted;
	}
}
