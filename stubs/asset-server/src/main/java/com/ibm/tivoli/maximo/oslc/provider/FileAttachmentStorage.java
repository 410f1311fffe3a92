// Stands in for the asset server's attachment storage on the file system: the file that a doclink's URLNAME names.
package com.ibm.tivoli.maximo.oslc.provider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FileAttachmentStorage implements AttachmentStorage
{
	public byte[] getAttachment(MboRemote doclink) throws MXException, RemoteException
	{
		try
		{
			return Files.readAllBytes(new File(doclink.getString("URLNAME")).toPath());
		}
		catch (IOException e)
		{
			throw new MXApplicationException("oslc", "attachmentread", new Object[] { doclink.getString("URLNAME") });
		}
	}

	public long getAttachmentSize(MboRemote doclink) throws MXException, RemoteException
	{
		return new File(doclink.getString("URLNAME")).length();
	}
}
