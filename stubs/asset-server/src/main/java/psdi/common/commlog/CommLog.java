// Stands in for the asset server's communication log: a template's message resolved for the log's owner, sent and kept.
package psdi.common.commlog;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class CommLog extends Mbo implements CommLogRemote
{
	public CommLog(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	// Copies the template's texts with :attr resolved from the owner, its TO, CC and BCC
	// recipients as addresses (the template's convertSendTo), and its attachments: its own and
	// those of its selected folders (the template's getDocLinksFromSelectedFolder).
	public void copyFromTemplate(MboRemote template) throws MXException, RemoteException
	{
		setValue("templateid", template.getString("templateid"), 11L);
		for (String attr : new String[] { "sendfrom", "replyto", "subject", "message" })
		{
			SqlFormat sqf = new SqlFormat(getOwner(), template.getString(attr));
			sqf.setIgnoreUnresolved(true);
			setValue(attr, sqf.resolveContent(), 11L);
		}
		String[][] lists = { { "sendto", "COMMTMPLT_TO" }, { "cc", "COMMTMPLT_CC" }, { "bcc", "COMMTMPLT_BCC" } };
		try
		{
			for (String[] list : lists)
				setValue(list[0], (String) template.getClass().getMethod("convertSendTo", String.class, MboRemote.class).invoke(template, list[1], getOwner()), 11L);
			template.getMboSet("DOCLINKS").copy(getMboSet("DOCLINKS"));
			template.getClass().getMethod("getDocLinksFromSelectedFolder", MboRemote.class, MboSetRemote.class).invoke(template, getOwner(), getMboSet("DOCLINKS"));
		}
		catch (InvocationTargetException e)
		{
			if (e.getCause() instanceof MXException)
				throw (MXException) e.getCause();
			throw new MXSystemException("system", "major", null, e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			throw new MXSystemException("system", "major", null, e);
		}
	}

	public void sendMessage() throws MXException, RemoteException
	{
		if (getString("sendfrom").equals(""))
			throw new MXApplicationException("commlog", "sendFromRequired");
		List<String> fileNames = new ArrayList<>();
		List<String> urlNames = new ArrayList<>();
		MboSetRemote docs = getMboSet("DOCLINKS");
		MboRemote doc;
		for (int i = 0; (doc = docs.getMbo(i)) != null; i++)
			if (!doc.toBeDeleted())
				(doc.getString("urltype").equalsIgnoreCase("FILE") ? fileNames : urlNames).add(doc.getString("urlname"));
		String message = getString("message").length() > 0 ? getString("message") + "\r\n" : "";
		MXServer.sendEMail(getString("sendto"), getString("cc"), getString("bcc"), getString("sendfrom"), getString("subject"), message, getString("replyto"),
				fileNames.toArray(new String[0]), urlNames.toArray(new String[0]));
	}
}
