// Stands in for the reporting server's authentication API: an error the user answers through a prompt.
package com.cognos.CAM_AAA.authentication;

import java.util.ArrayList;

public class UserRecoverableException extends Exception {
	private final String[] messages;
	private final ArrayList<DisplayObject> displayObjects = new ArrayList<DisplayObject>();

	public UserRecoverableException(String title, String message) {
		super(title);
		messages = new String[] { message };
	}

	public String[] getMessages() {
		return messages;
	}

	public void addDisplayObject(DisplayObject displayObject) {
		displayObjects.add(displayObject);
	}

	public DisplayObject[] getDisplayObjects() {
		return displayObjects.toArray(new DisplayObject[displayObjects.size()]);
	}
}
