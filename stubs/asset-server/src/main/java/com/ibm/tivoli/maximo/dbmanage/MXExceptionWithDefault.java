// Stand-in for the database-configuration tool's exception whose text falls back to a default when the message is not in the database.
package com.ibm.tivoli.maximo.dbmanage;

import java.text.MessageFormat;

import psdi.server.MXServer;
import psdi.util.MXException;

public class MXExceptionWithDefault extends MXException {
	private static final long serialVersionUID = 1L;
	private final String defaultText;

	public MXExceptionWithDefault(String errorGroup, String errorKey, String defaultText, Object[] params) {
		super(errorGroup, errorKey, params);
		this.defaultText = defaultText;
	}

	public String getMessage() {
		String text = null;
		try {
			text = MXServer.getMXServer().getMaxMessage(getErrorGroup(), getErrorKey());
		} catch (Exception e) {
		}
		return MessageFormat.format(text == null ? defaultText : text, getParameters());
	}
}
