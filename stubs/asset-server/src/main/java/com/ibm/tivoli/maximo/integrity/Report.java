// Stand-in for the integrity checker's report of one problem with its repair.
package com.ibm.tivoli.maximo.integrity;

public class Report {
	private final ICMessage message;
	private final Repair repair;

	public Report(ICMessage message, DatabaseInformation di) {
		this(message, di, null);
	}

	public Report(ICMessage message, DatabaseInformation di, Repair repair) {
		this.message = message;
		this.repair = repair;
	}

	public ICMessage getMessage() {
		return message;
	}

	public Repair getRepair() {
		return repair;
	}
}
