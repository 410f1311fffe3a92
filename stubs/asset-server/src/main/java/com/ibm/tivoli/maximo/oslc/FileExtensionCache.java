// Stands in for the asset server's cache of content types by file extension.
package com.ibm.tivoli.maximo.oslc;

import java.net.URLConnection;

public class FileExtensionCache
{
	private static FileExtensionCache instance = new FileExtensionCache();

	public static FileExtensionCache getInstance()
	{
		return instance;
	}

	// The content type of the file name's extension, application/octet-stream when unknown.
	public String forFileName(String fileName)
	{
		String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
		return type == null ? "application/octet-stream" : type;
	}
}
