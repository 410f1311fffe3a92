// Stand-in for the integrity checker's message: a title and the lines under it.
package com.ibm.tivoli.maximo.integrity;

import java.util.ArrayList;
import java.util.List;

import psdi.util.MXException;

public class ICMessage {
	private final MXException title;
	private final List<String> list = new ArrayList<String>();

	public ICMessage(MXException title) {
		this.title = title;
	}

	public void addToList(String line) {
		list.add(line);
	}

	public void addToList(MXException line) {
		list.add(line.getMessage());
	}

	public MXException getTitle() {
		return title;
	}

	public List<String> getList() {
		return list;
	}
}
