/*
 * Integration tests of the integrity checks against the server's database connection. Each test
 * creates tables and data dictionary rows, runs VerifyColumns or VerifySameAs, compares error keys
 * and lists, runs repairs, reads the dictionary back, and deletes its data in a finally block.
 * Column tests repeat for every DatabaseType over the same connection, so only the type-specific
 * wording changes. Reports are checked by position, so their order is part of what is tested.
 */
package com.ibm.tivoli.maximo.integrity.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.tivoli.maximo.dbmanage.DatabaseType;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import psdi.server.MXServer;

class IntegrityCheckTest {

	/**
	 * Runs the statements in order on one Statement that is closed afterwards; the first failing
	 * statement stops the rest.
	 */
	private static void sql(Connection con, String... statements) throws Exception {
		try (Statement s = con.createStatement()) {
			for (String sql : statements) {
				s.executeUpdate(sql);
			}
		}
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query returns no
	 * rows.
	 */
	private static String first(Connection con, String query) throws Exception {
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Prefix of a multi-row insert into maxattribute; callers append value tuples in exactly this
	 * column order.
	 */
	private static final String ATTRIBUTE = "insert into maxattribute (objectname, attributename, entityname, columnname, maxtype, length, scale, required, persistent, sameasobject, sameasattribute, mustbe) values ";

	@Test
	void reportsAMisdefinedColumnForEachDatabaseKind() throws Exception {
		// The same connection goes to DatabaseInformation, so the checks see the rows created
		// here.
		Connection con = MXServer.getMXServer().getDBConnection();
		// NAME and the YORN column ACTIVE are right; AMOUNT is misdefined, NOTE is only in the dictionary, EXTRA only in the database
		sql(con, "create table icheck (id integer not null, name varchar(20), active smallint, amount decimal(8,2), extra integer)",
				"insert into maxtable (tablename) values ('ICHECK')",
				ATTRIBUTE + "('ICHECK', 'ID', 'ICHECK', 'ID', 'INTEGER', 12, 0, 1, 1, null, null, 0), "
						+ "('ICHECK', 'NAME', 'ICHECK', 'NAME', 'ALN', 20, 0, 0, 1, null, null, 0), "
						+ "('ICHECK', 'ACTIVE', 'ICHECK', 'ACTIVE', 'YORN', 1, 0, 0, 1, null, null, 0), "
						+ "('ICHECK', 'AMOUNT', 'ICHECK', 'AMOUNT', 'DECIMAL', 10, 2, 0, 1, null, null, 0), "
						+ "('ICHECK', 'NOTE', 'ICHECK', 'NOTE', 'ALN', 20, 0, 0, 1, null, null, 0)",
				"insert into maxattributecfg (objectname, attributename, maxtype, length, scale) values ('ICHECK', 'AMOUNT', 'DECIMAL', 10, 2)");
		try {
			// Indexed by DatabaseType ordinal: how each database type writes the expected
			// definition of AMOUNT, next to the actual DECIMAL(8,2) column.
			String[] expected = { "number(10,2), actual definition is NUMBER(8,2)", "decimal(10,2), actual definition is decimal(8,2)",
					"decimal(10,2), actual definition is DECIMAL(8,2)" };
			for (DatabaseType type : DatabaseType.values()) {
				ReportCollector rc = new ReportCollector();
				new VerifyColumns(new DatabaseInformation(con, type), rc).check();

				List<String> found = new ArrayList<String>();
				for (Report r : rc.getReports()) {
					found.add(r.getMessage().getTitle().getErrorKey() + " " + r.getMessage().getList());
				}
				// The three reports must arrive in this order. The type name serves as the
				// assertion message, so a failure shows which database type broke. The Maximo
				// definition is written DECIMAL(10.2), with a dot.
				assertEquals(List.of("COLUMNMISDEFINED [ICHECK.AMOUNT, Maximo definition is DECIMAL(10.2), expected database definition is "
						+ expected[type.ordinal()] + "]", "COLUMNNOTMAXCOLUMN [ICHECK.EXTRA]", "COLUMNNOTDBCOLUMN [ICHECK.NOTE]"), found, type.name());
				// The column that exists only in the database has no repair.
				assertNull(rc.getReports().get(1).getRepair());
				// The misdefined column's repair copies the database's precision and scale into
				// both dictionary tables, turning 10,2 into 8,2.
				rc.getReports().get(0).getRepair().repair();
				assertEquals("8,2", first(con, "select length || ',' || scale from maxattribute where objectname = 'ICHECK' and attributename = 'AMOUNT'"));
				assertEquals("8,2", first(con, "select length || ',' || scale from maxattributecfg where objectname = 'ICHECK' and attributename = 'AMOUNT'"));
				// Restores length 10 so the next database type again finds AMOUNT misdefined;
				// maxattributecfg stays at 8,2, which the next repair writes again.
				sql(con, "update maxattribute set length = 10 where objectname = 'ICHECK'  and attributename = 'AMOUNT'");
			}
		} finally {
			// Runs even when an assertion fails, so ICHECK and its dictionary rows do not leak
			// into later runs.
			sql(con, "delete from maxattribute where objectname = 'ICHECK'", "delete from maxattributecfg where objectname = 'ICHECK'",
					"delete from maxtable where tablename = 'ICHECK'", "drop table icheck");
		}
	}

	@Test
	void aCharacterAttributeOnANumberColumnIsRepairedToTheColumnsLength() throws Exception
	{
		Connection con = MXServer.getMXServer().getDBConnection();
		// An ALN attribute of length 10 defined over an integer column.
		sql(con, "create table icode (code integer)", "insert into maxtable (tablename) values ('ICODE')",
				ATTRIBUTE + "('ICODE', 'CODE', 'ICODE', 'CODE', 'ALN', 10, 0, 0, 1, null, null, 0)");
		try {
			// a database whose character columns take two units of length per character
			DatabaseInformation di = new DatabaseInformation(con, DatabaseType.ORACLE) {
				public int getVarCharMultiple() {
					return 2;
				}
			};
			ReportCollector rc = new ReportCollector();
			new VerifyColumns(di, rc).check();
			// The first report is the column mismatch; after its repair the attribute is INTEGER
			// with length 22.
			rc.getReports().get(0).getRepair().repair();
			assertEquals("INTEGER 22", first(con, "select maxtype || ' ' || length from maxattribute where objectname = 'ICODE'"));
		} finally {
			sql(con, "delete from maxattribute where objectname = 'ICODE'", "delete from maxtable where tablename = 'ICODE'", "drop table icode");
		}
	}

	@Test
	void reportsTheColumnsOfATableWithoutAttributes() throws Exception
	{
		Connection con = MXServer.getMXServer().getDBConnection();
		// The table is registered in maxtable but has no maxattribute rows at all.
		sql(con, "create table inoattr (id integer, name varchar(10))", "insert into maxtable (tablename) values ('INOATTR')");
		try {
			for (DatabaseType type : DatabaseType.values()) {
				ReportCollector rc = new ReportCollector();
				new VerifyColumns(new DatabaseInformation(con, type), rc).check();
				// Both columns are expected in a single COLUMNNOTMAXCOLUMN report, in column
				// order, for every database type.
				assertEquals("COLUMNNOTMAXCOLUMN [INOATTR.ID, INOATTR.NAME]", rc.getReports().get(0).getMessage().getTitle().getErrorKey()
						+ " " + rc.getReports().get(0).getMessage().getList(), type.name());
			}
		} finally {
			sql(con, "delete from maxtable where tablename = 'INOATTR'", "drop table inoattr");
		}
	}

	@Test
	void reportsSameAsProblemsWithTheirRepairs() throws Exception {
		Connection con = MXServer.getMXServer().getDBConnection();
		// C is same as B and B is same as A, B is shorter than A and must be set; X names an attribute that is missing
		sql(con, ATTRIBUTE + "('SAMEA', 'A', 'SAMEA', 'A', 'ALN', 20, 0, 0, 1, null, null, 0), "
						+ "('SAMEB', 'B', 'SAMEB', 'B', 'ALN', 10, 0, 0, 1, 'SAMEA', 'A', 1), "
						+ "('SAMEC', 'C', 'SAMEC', 'C', 'ALN', 10, 0, 0, 1, 'SAMEB', 'B', 1), "
						+ "('SAMEX', 'X', 'SAMEX', 'X', 'ALN', 10, 0, 0, 1, 'SAMEZ', 'Z', 0)",
				"insert into maxattributecfg (objectname, attributename, maxtype, length, scale, sameasobject, sameasattribute) values "
						+ "('SAMEB', 'B', 'ALN', 10, 0, 'SAMEA', 'A'), ('SAMEC', 'C', 'ALN', 10, 0, 'SAMEB', 'B')",
				"insert into maxobjectcfg (objectname) values ('SAMEB'), ('SAMEC')");
		try {
			ReportCollector rc = new ReportCollector();
			// The same-as rules are checked only with ORACLE.
			new VerifySameAs(new DatabaseInformation(con, DatabaseType.ORACLE), rc).check();

			List<String> found = new ArrayList<String>();
			for (Report r : rc.getReports()) {
				found.add(r.getMessage().getTitle().getErrorKey() + " " + r.getMessage().getList());
			}
			// Expected order: X's missing target, then SAMEB.B as both a target of C and itself
			// same as A, then B's length mismatch with A, then the must-be mismatch.
			assertEquals(List.of("MISSINGSAMEAS [SAMEX.X]", "ROOTANDSAMEAS [SAMEB B]", "MISMATCHSAMEAS [SAMEB.B same as SAMEA.A]",
					"MISMATCHMUSTBE [SAMEB.B Must-Be = 1 same as SAMEA.A Must-Be = 0]"), found);
			// The missing target and the must-be mismatch have no repair.
			assertNull(rc.getReports().get(0).getRepair());
			assertNull(rc.getReports().get(3).getRepair());

			// The chain repair points C directly at SAMEA.A and marks its attribute cfg changed Y
			// and its object cfg changed A.
			rc.getReports().get(1).getRepair().repair();
			assertEquals("SAMEA.A Y", first(con, "select sameasobject || '.' || sameasattribute || ' ' || changed from maxattributecfg where objectname = 'SAMEC'"));
			assertEquals("A", first(con, "select changed from maxobjectcfg where objectname = 'SAMEC'"));
			// The mismatch repair raises B's configured length from 10 to A's 20.
			rc.getReports().get(2).getRepair().repair();
			assertEquals("20 Y", first(con, "select length || ' ' || changed from maxattributecfg where objectname = 'SAMEB'"));
			assertEquals("A", first(con, "select changed from maxobjectcfg where objectname = 'SAMEB'"));
		} finally {
			// The pattern 'SAME_' matches SAME plus exactly one character, which covers SAMEA,
			// SAMEB, SAMEC and SAMEX.
			sql(con, "delete from maxattribute where objectname like 'SAME_'", "delete from maxattributecfg where objectname like 'SAME_'",
					"delete from maxobjectcfg where objectname like 'SAME_'");
		}
	}
}
