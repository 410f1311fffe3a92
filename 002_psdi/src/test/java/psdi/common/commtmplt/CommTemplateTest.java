/*
 * Tests communication templates. It covers adding person, group and role recipients without
 * duplicates, duplicating a template with its recipients and attachments, and resolving recipients
 * into address lists and SMS numbers. It also covers sending with substitution, attachments and
 * optional logging, and the guards on delete and status changes. data runs once before all tests
 * and writes people, a group, roles, a PO with one line, an application with a relationship and
 * three document links. Tests build templates with template and recipient, read rows through open,
 * and read sent mail and SMS from the static lists MXServer.sentMail and TwilioHandler.sent, which
 * they clear before sending.
 */
package psdi.common.commtmplt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static psdi.app.Records.sql;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.iface.router.TwilioHandler;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Templates made through their set, recipients through the template's relationships, sent to a PO.
 */
class CommTemplateTest
{
	/**
	 * Shared by all tests; po is the CT100 record that every send and recipient resolution uses.
	 */
	static MXServer server;
	static MboRemote po;

	@BeforeAll
	static void data() throws Exception
	{
		server = MXServer.getMXServer();
		// CTP2's address contains a comma, which the TO list is expected to return in quotes; CTP3
		// has no SMS number, so only CTP1 and CTP2 give numbers.
		person("CTP1", "p1@x.org", "+1001");
		person("CTP2", "ops,team@x.org", "+1002");
		person("CTP3", "p3@x.org", null);
		sql("insert into persongroup values (next value for maxseq, 'CTG', null)");
		sql("insert into persongroupteam values (next value for maxseq, 'CTG', 'CTP1', 1), (next value for maxseq, 'CTG', 'CTP3', 0)");
		// CTR1 resolves to person CTP3, CTR2 to group CTG and CTR3 to person CTP1; no template
		// uses CTR3, which the checkDeleteRole case relies on.
		sql("insert into maxrole values (next value for maxseq, 'CTR1', 'PERSON', 'CTP3', null), (next value for maxseq, 'CTR2', 'PERSONGROUP', 'CTG', null),"
				+ " (next value for maxseq, 'CTR3', 'PERSON', 'CTP1', null)");
		sql("insert into po(poid, ponum, siteid, status, description) values (next value for maxseq, 'CT100', 'S1', 'WAPPR', 'Pumps')");
		sql("insert into poline(polineid, ponum, polinenum, siteid) values (next value for maxseq, 'CT100', 1, 'S1')");
		po = open("PO", "ponum = 'CT100'").getMbo(0);
		long lineId = po.getMboSet("POLINE").getMbo(0).getUniqueIDValue();
		// Application CTPO on PO has the relationship setting CTPOREL of SELF:POLINE and the
		// single document type ATTACH.
		sql("insert into maxapps(maxappsid, app, maintbname) values (next value for maxseq, 'CTPO', 'PO')");
		sql("insert into maxmessages(msggroup, msgkey, value) values ('jspsettings', 'CTPOREL', 'SELF:POLINE')");
		sql("insert into appdoctype values (next value for maxseq, 'CTPO', 'ATTACH')");
		// D1 is an ATTACH file on the PO, D2 a file of another type and D3 an ATTACH URL on the PO
		// line; sends are expected to pick D1 and D3 and leave D2 out.
		sql("insert into doclinks values (next value for maxseq, 'PO', ?, 'D1', 'ATTACH', 'FILE', '/docs/po.pdf'),"
				+ " (next value for maxseq, 'PO', ?, 'D2', 'OTHER', 'FILE', '/docs/other.pdf'), (next value for maxseq, 'POLINE', ?, 'D3', 'ATTACH', 'URL', 'http://docs/line')",
				po.getUniqueIDValue(), po.getUniqueIDValue(), lineId);
	}

	@Test
	void addRecipientsAndDuplicate() throws Exception
	{
		MboSetRemote set = server.getMboSet("COMMTEMPLATE", server.getSystemUserInfo());
		// A new template is expected to start with freeform and logflag off and to record ADMIN
		// and a creation date.
		CommTemplateRemote t = template(set, "CTDUP");
		assertFalse(t.getBoolean("freeform"));
		assertFalse(t.getBoolean("logflag"));
		assertEquals("ADMIN", t.getString("createby"));
		assertNotNull(t.getDate("createdate"));

		MboSetRemote persons = open("PERSON", "personid like 'CTP%'");
		// Persons are ordered by unique ID, so rows 0 and 1 are CTP1 and CTP2. The second call
		// adds them again along with CTP3, which is selected but deleted, and only CTP1 and CTP2
		// must remain.
		persons.getMbo(0).select();
		persons.getMbo(1).select();
		t.addPersonRecipients(persons);
		persons.getMbo(2).select();
		persons.getMbo(2).delete();
		t.addPersonRecipients(persons);
		MboSetRemote groups = open("PERSONGROUP", "persongroup = 'CTG'");
		groups.getMbo(0).select();
		t.addGroupRecipients(groups);
		// Adding the same group and roles a second time must not create duplicates.
		t.addGroupRecipients(groups);
		MboSetRemote roles = open("MAXROLE", "maxrole in ('CTR1', 'CTR2')");
		roles.getMbo(0).select();
		roles.getMbo(1).select();
		t.addRoleRecipients(roles);
		t.addRoleRecipients(roles);
		assertEquals(Set.of("CTP1", "CTP2"), values(t.getMboSet("COMMTMPLT_SENDTOPERSON")));
		assertEquals(Set.of("CTG"), values(t.getMboSet("COMMTMPLT_SENDTOGROUP")));
		assertEquals(Set.of("CTR1", "CTR2"), values(t.getMboSet("COMMTMPLT_SENDTOROLE")));
		// Each recipient row carries the template's ID.
		assertEquals("CTDUP", t.getMboSet("COMMTMPLT_SENDTOROLE").getMbo(0).getString("templateid"));
		recipient(t, "EMAIL", "boss@x.org", "sendto");
		MboRemote doc = t.getMboSet("DOCLINKS").add();
		doc.setValue("document", "TERMS");
		doc.setValue("urlname", "/docs/terms.pdf");
		// The template is made ACTIVE so the duplicate can be seen to start without a status.
		t.changeStatus("ACTIVE", null);

		// The duplicate gets an empty templateid and status but keeps the subject, the recipients
		// and the attachment.
		MboRemote dup = t.duplicate();
		assertEquals("", dup.getString("templateid"));
		assertEquals("", dup.getString("status"));
		assertEquals("PO :ponum - :description :nosuch", dup.getString("subject"));
		assertEquals(Set.of("CTP1", "CTP2"), values(dup.getMboSet("COMMTMPLT_SENDTOPERSON")));
		assertEquals(Set.of("CTG"), values(dup.getMboSet("COMMTMPLT_SENDTOGROUP")));
		assertEquals(Set.of("CTR1", "CTR2"), values(dup.getMboSet("COMMTMPLT_SENDTOROLE")));
		assertEquals("/docs/terms.pdf", dup.getMboSet("DOCLINKS").getMbo(0).getString("urlname"));

		// After the save, each template has six COMMTMPLTSENDTO rows (two persons, one group, two
		// roles and the e-mail) and one copy of the terms document.
		dup.setValue("templateid", "CTDUP2");
		set.save();
		for (MboRemote saved : new MboRemote[] { t, dup })
		{
			assertEquals(6, open("COMMTMPLTSENDTO", "templateid = '" + saved.getString("templateid") + "'").count());
			assertEquals(1, open("DOCLINKS", "ownertable = 'COMMTEMPLATE' and urlname = '/docs/terms.pdf' and ownerid = " + saved.getUniqueIDValue()).count());
		}
	}

	@Test
	void resolveSendAndCollectAttachments() throws Exception
	{
		MboSetRemote set = server.getMboSet("COMMTEMPLATE", server.getSystemUserInfo());
		CommTemplateRemote t = template(set, "CTSEND");
		// TO holds two persons, the group and an e-mail, CC holds role CTR1 and BCC holds role
		// CTR2.
		recipient(t, "PERSON", "CTP1", "sendto");
		recipient(t, "PERSON", "CTP2", "sendto");
		recipient(t, "GROUP", "CTG", "sendto");
		recipient(t, "EMAIL", "boss@x.org", "sendto");
		recipient(t, "ROLE", "CTR1", "cc");
		recipient(t, "ROLE", "CTR2", "bcc");
		sql("insert into commtmpltdocs values (next value for maxseq, 'CTSEND', 'CTPO', 'ATTACH')");
		set.save();
		// The attachment is inserted after the save because it needs the template's unique ID.
		sql("insert into doclinks values (next value for maxseq, 'COMMTEMPLATE', ?, 'T1', 'ATTACH', 'FILE', '/docs/terms.pdf')", t.getUniqueIDValue());

		// The TO list is comma-separated, with CTP2's comma address kept in quotes so split does
		// not break it.
		assertEquals(Set.of("p1@x.org", "\"ops,team@x.org\"", "boss@x.org"), split(t.convertSendTo("COMMTMPLT_TO", po)));
		// CC holds only role CTR1, which resolves to CTP3.
		assertEquals("p3@x.org", t.convertSendTo("COMMTMPLT_CC", po));
		assertEquals(Set.of("p1@x.org", "p3@x.org"), split(t.convertSendTo("COMMTMPLT_BCC", po)));
		// For TWILIOSMS the TO list is expected to give the numbers +1001 and +1002 instead of
		// addresses.
		assertEquals(Set.of("+1001", "+1002"), t.convertSendToMap("COMMTMPLT_TO", po, "TWILIOSMS"));

		MXServer.sentMail.clear();
		TwilioHandler.sent.clear();
		// With no second record, nothing is logged. The subject and message take the PO's values,
		// :nosuch is left as written because it names no field, and the message is expected to end
		// with CRLF.
		t.sendMessage(po, null);
		MXServer.EMail mail = MXServer.sentMail.get(0);
		assertEquals("PO CT100 - Pumps :nosuch", mail.subject());
		assertEquals("Status WAPPR\r\n", mail.message());
		assertEquals("ops@x.org", mail.from());
		assertEquals(Set.of("p1@x.org", "p3@x.org"), split(mail.bcc()));
		// Files combine the template's terms document and the PO's ATTACH file D1, the line's D3
		// URL is passed apart as a URL name, and D2 is left out.
		assertEquals(Set.of("/docs/terms.pdf", "/docs/po.pdf"), new HashSet<>(Arrays.asList(mail.fileNames())));
		assertEquals(Arrays.asList("http://docs/line"), Arrays.asList(mail.urlNames()));
		// One SMS per TO number, each with the same substituted message.
		assertEquals(2, TwilioHandler.sent.size());
		assertEquals("Status WAPPR\r\n", TwilioHandler.sent.get(0)[1]);
		assertEquals(0, open("COMMLOG", "templateid = 'CTSEND'").count());

		// With logflag on and the PO passed as the second argument, one COMMLOG row is written for
		// the PO. A second mail is also expected with the same fields as the first, and the log
		// keeps all three attachment names.
		t.setValue("logflag", true);
		t.sendMessage(po, po);
		assertEquals(2, MXServer.sentMail.size());
		MboRemote log = open("COMMLOG", "templateid = 'CTSEND'").getMbo(0);
		assertEquals("PO", log.getString("ownertable"));
		assertEquals(po.getUniqueIDValue(), log.getLong("ownerid"));
		assertEquals("PO CT100 - Pumps :nosuch", log.getString("subject"));
		assertEquals("p3@x.org", log.getString("cc"));
		MXServer.EMail logged = MXServer.sentMail.get(1);
		assertEquals(Arrays.asList(mail.to(), mail.cc(), mail.bcc(), mail.subject(), mail.message(), mail.replyTo()),
				Arrays.asList(logged.to(), logged.cc(), logged.bcc(), logged.subject(), logged.message(), logged.replyTo()));
		assertEquals(Set.of("/docs/terms.pdf", "/docs/po.pdf"), new HashSet<>(Arrays.asList(logged.fileNames())));
		assertEquals(Arrays.asList("http://docs/line"), Arrays.asList(logged.urlNames()));
		assertEquals(Set.of("/docs/terms.pdf", "/docs/po.pdf", "http://docs/line"), urls(log.getMboSet("COMMLOGDOCS")));
	}

	@Test
	void escalationSendKeepsRepeatedAttachmentOut() throws Exception
	{
		MboSetRemote set = server.getMboSet("COMMTEMPLATE", server.getSystemUserInfo());
		CommTemplateRemote t = template(set, "CTESCLOG");
		recipient(t, "EMAIL", "boss@x.org", "sendto");
		t.setValue("logflag", true);
		// The template attaches /docs/po.pdf as document D1, the same file that the PO's D1 gives
		// through CTPO.
		MboRemote doc = t.getMboSet("DOCLINKS").add();
		doc.setValue("document", "D1");
		doc.setValue("urltype", "FILE");
		doc.setValue("urlname", "/docs/po.pdf");
		set.save();
		sql("insert into commtmpltdocs values (next value for maxseq, 'CTESCLOG', 'CTPO', 'ATTACH')");
		sql("insert into escnotification values (next value for maxseq, 'ESCLOG', 'CTESCLOG')");

		MboRemote notification = open("ESCNOTIFICATION", "escalation = 'ESCLOG'").getMbo(0);
		// The template is reached through the escalation notification's relationship.
		CommTemplateRemote sent = (CommTemplateRemote) notification.getMboSet("COMMTEMPLATE").getMbo(0);
		MXServer.sentMail.clear();
		sent.sendMessage(po, po);
		// The mail carries the file once from each source, yet the log records no documents.
		assertEquals(Arrays.asList("/docs/po.pdf", "/docs/po.pdf"), Arrays.asList(MXServer.sentMail.get(0).fileNames()));
		MboRemote log = open("COMMLOG", "templateid = 'CTESCLOG'").getMbo(0);
		assertEquals(Set.of(), urls(log.getMboSet("COMMLOGDOCS")));
	}

	@Test
	void guardsAndStatus() throws Exception
	{
		MboSetRemote set = server.getMboSet("COMMTEMPLATE", server.getSystemUserInfo());
		// PWRESET is a template ID that can be neither deleted nor made inactive.
		CommTemplateRemote pw = template(set, "PWRESET");
		CommTemplateRemote wf = template(set, "CTWF");
		CommTemplateRemote esc = template(set, "CTESC");
		CommTemplateRemote free = template(set, "CTFREE");
		recipient(free, "EMAIL", "boss@x.org", "sendto");
		set.save();
		// CTWF is used by a workflow notification and CTESC by an escalation notification.
		sql("insert into wfnotification values (next value for maxseq, 'WFCT', 'CTWF')");
		sql("insert into escnotification values (next value for maxseq, 'ESCCT', 'CTESC')");

		assertEquals("CannotDelPwReset", assertThrows(MXException.class, () -> pw.delete()).getErrorKey());
		assertEquals("CannotDelPwReset", assertThrows(MXException.class, () -> pw.changeStatus("INACTIVE", null)).getErrorKey());
		// The errors come from the workflow and escalation groups, and the refused change leaves
		// CTESC's status empty.
		assertEquals("workflow", assertThrows(MXException.class, () -> wf.delete()).getErrorGroup());
		assertEquals("escalation", assertThrows(MXException.class, () -> esc.changeStatus("RETIRED", null)).getErrorGroup());
		assertEquals("", esc.getString("status"));

		// CTWF can still be activated. It has no recipients, so it gets a recipientDoesNotExist
		// warning, while retiring CTFREE, which has one, adds no further warning.
		wf.changeStatus("ACTIVE", null);
		assertEquals("ACTIVE", wf.getString("status"));
		assertNotNull(wf.getDate("statusdate"));
		assertEquals("recipientDoesNotExist", ((MboSet) set).getWarnings()[0].getErrorKey());
		free.changeStatus("RETIRED", null);
		assertEquals("RETIRED", free.getString("status"));
		assertEquals(1, ((MboSet) set).getWarnings().length);

		// A template marked substituted does not store its changed subject, so the saved subject
		// stays the one set in template.
		free.setSubstituted(true);
		free.setValue("subject", "just once");
		set.save();
		assertEquals("PO :ponum - :description :nosuch", open("COMMTEMPLATE", "templateid = 'CTFREE'").getMbo(0).getString("subject"));

		// Deleting the template also deletes its recipient rows.
		free.delete();
		set.save();
		assertEquals(0, open("COMMTMPLTSENDTO", "templateid = 'CTFREE'").count());
	}

	@Test
	void sendFromRequiredAndRoleInUse() throws Exception
	{
		MboSetRemote set = server.getMboSet("COMMTEMPLATE", server.getSystemUserInfo());
		CommTemplateRemote t = template(set, "CTNOFROM");
		recipient(t, "EMAIL", "boss@x.org", "sendto");
		recipient(t, "ROLE", "CTR1", "cc");
		// An empty sender makes the send fail with sendFromRequired.
		t.setValue("sendfrom", "");
		set.save();
		assertEquals("sendFromRequired", assertThrows(MXException.class, () -> t.sendMessage(po, null)).getErrorKey());
		// With logging on, the failure surfaces as sendfailed and still writes no log.
		t.setValue("logflag", true);
		assertEquals("sendfailed", assertThrows(MXException.class, () -> t.sendMessage(po, null)).getErrorKey());
		assertEquals(0, open("COMMLOG", "templateid = 'CTNOFROM'").count());
		// With failed messages tracked, the send returns without an exception and logs the failure
		// with issendfail set.
		t.setValue("trackfailedmessages", true);
		t.sendMessage(po, null);
		assertTrue(open("COMMLOG", "templateid = 'CTNOFROM'").getMbo(0).getBoolean("issendfail"));

		// CTR1 is in templates' CC lists, so deleting it is refused with roleassigned, while CTR3
		// is used by none and passes.
		MboSetRemote roles = open("MAXROLE", "maxrole in ('CTR1', 'CTR3')");
		assertEquals("roleassigned", assertThrows(MXException.class, () -> CommTemplate.checkDeleteRole((Mbo) roles.getMbo(0))).getErrorKey());
		CommTemplate.checkDeleteRole((Mbo) roles.getMbo(1));
	}

	@Test
	void docLinkDuplicateKeys() throws Exception
	{
		MboSetRemote set = server.getMboSet("COMMTEMPLATE", server.getSystemUserInfo());
		CommTemplate t = (CommTemplate) template(set, "CTKEYS");
		MboSetRemote logs = server.getMboSet("COMMLOG", server.getSystemUserInfo());
		// The DOCLINKS set of a new COMMLOG record. Documents A and B differ, and renaming B to A
		// gives two rows with the same key.
		MboSetRemote docs = logs.add().getMboSet("DOCLINKS");
		docs.add().setValue("document", "A");
		MboRemote d2 = docs.add();
		d2.setValue("document", "B");
		assertFalse(t.isDocLinkPrimaryKeyDuplicate(logs));
		d2.setValue("document", "A");
		assertTrue(t.isDocLinkPrimaryKeyDuplicate(logs));
	}

	static CommTemplateRemote template(MboSetRemote set, String id) throws Exception
	{
		CommTemplateRemote t = (CommTemplateRemote) set.add();
		t.setValue("templateid", id);
		t.setValue("objectname", "PO");
		t.setValue("sendfrom", "ops@x.org");
		t.setValue("subject", "PO :ponum - :description :nosuch");
		t.setValue("message", "Status :status");
		return t;
	}

	/**
	 * The type picks the relationship, and list names the boolean field (sendto, cc or bcc) that
	 * is set on the new recipient.
	 */
	static void recipient(CommTemplateRemote t, String type, String value, String list) throws Exception
	{
		MboRemote r = t.getMboSet("COMMTMPLT_SENDTO" + type).add();
		r.setValue("type", type);
		r.setValue("sendtovalue", value);
		r.setValue(list, true);
	}

	/**
	 * Reads rows by index until getMbo returns null; repeated values collapse in the set.
	 */
	static Set<String> values(MboSetRemote recipients) throws Exception
	{
		Set<String> v = new HashSet<>();
		for (int i = 0; recipients.getMbo(i) != null; i++)
			v.add(recipients.getMbo(i).getString("sendtovalue"));
		return v;
	}

	static Set<String> urls(MboSetRemote docs) throws Exception
	{
		Set<String> v = new HashSet<>();
		for (int i = 0; docs.getMbo(i) != null; i++)
			v.add(docs.getMbo(i).getString("urlname"));
		return v;
	}

	/**
	 * Splits on a comma only when an even number of quotes follows it up to the end, so a comma
	 * inside a quoted address stays: a,"b,c" gives a and "b,c".
	 */
	static Set<String> split(String list)
	{
		return new HashSet<>(Arrays.asList(list.split(",(?=[^\"]*(\"[^\"]*\")*[^\"]*$)")));
	}

	/**
	 * Ordering by the object's unique ID column makes getMbo indexes follow unique ID order.
	 */
	static MboSetRemote open(String object, String where) throws Exception
	{
		MboSetRemote set = server.getMboSet(object, server.getSystemUserInfo());
		set.setWhere(where);
		set.setOrderBy(set.getMboSetInfo().getUniqueIDName());
		return set;
	}

	static void person(String id, String email, String sms) throws Exception
	{
		// sms may be null, as it is for CTP3.
		sql("insert into person(personuid, personid, primaryemail, primarysms) values (next value for maxseq, ?, ?, ?)", id, email, sms);
	}
}
