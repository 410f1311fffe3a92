// Stand-in for the integrity checker's repair made of ordered steps.
package com.ibm.tivoli.maximo.integrity.repair;

import com.ibm.tivoli.maximo.integrity.Repair;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MultiStepRepair implements Repair {
	private final List<Repair> steps = new ArrayList<Repair>();

	public void add(Repair step) {
		steps.add(step);
	}

	public void repair() throws SQLException {
		for (Repair step : steps) {
			step.repair();
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Repair step : steps) {
			sb.append(step).append(";\n");
		}
		return sb.toString();
	}
}
