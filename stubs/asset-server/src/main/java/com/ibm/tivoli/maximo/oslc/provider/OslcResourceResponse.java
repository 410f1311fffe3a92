// Stands in for the asset server's serialized OSLC response: its content type, bytes and ETag.
package com.ibm.tivoli.maximo.oslc.provider;

public class OslcResourceResponse
{
	private String contentType;
	private byte[] data;
	private String eTag;

	public OslcResourceResponse(String contentType, byte[] data, String eTag)
	{
		this.contentType = contentType;
		this.data = data;
		this.eTag = eTag;
	}

	public String getContentType()
	{
		return contentType;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getETag()
	{
		return eTag;
	}
}
