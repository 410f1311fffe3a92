// Stands in for the asset server's storage of attachment files.
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface AttachmentStorage
{
	public byte[] getAttachment(MboRemote doclink) throws MXException, RemoteException;

	public long getAttachmentSize(MboRemote doclink) throws MXException, RemoteException;
}
