// Stand-in for the integrity checker's collector of reported problems.
package com.ibm.tivoli.maximo.integrity;

import java.util.ArrayList;
import java.util.List;

public class ReportCollector {
	private final List<Report> reports = new ArrayList<Report>();

	public void report(Report r) {
		reports.add(r);
	}

	public List<Report> getReports() {
		return reports;
	}
}
