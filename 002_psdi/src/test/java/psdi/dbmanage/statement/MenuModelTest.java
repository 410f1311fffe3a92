/*
 * Drives MenuModel against the live database and checks the application menu rows it leaves
 * behind. menu() builds the app_menu root with its position, and option(), separator() and
 * header() build the children. add() or remove() hands that tree to MenuModel, and rows() reads
 * the menu back in position order so a test can compare the whole layout at once. Each test uses
 * its own app name, so the tests share no menu rows.
 */
package psdi.dbmanage.statement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import psdi.dbmanage.connection.DatabaseConnection;
import psdi.server.MXServer;

class MenuModelTest {

	private DatabaseConnection dc() throws Exception {
		return new DatabaseConnection(MXServer.getMXServer().getDBConnection());
	}

	private ChangeStatement menu(String app, String where, String target, StatementElement... items) throws Exception {
		// pos_param is added only when a target is given, because Map.of refuses null values.
		ChangeStatement se = new ChangeStatement(dc(), "app_menu", target == null
				? Map.of("app", app, "type", "action", "menu_position", where)
				: Map.of("app", app, "type", "action", "menu_position", where, "pos_param", target));
		for (StatementElement item : items) {
			se.addChild(item);
		}
		return se;
	}

	private static StatementElement option(String name) {
		return new StatementElement("app_menu_option", Map.of("option", name, "tabdisplay", "ALL"));
	}

	private static StatementElement separator() {
		return new StatementElement("menu_separator", Map.of());
	}

	private static StatementElement header(String description, StatementElement... items) {
		StatementElement h = new StatementElement("app_menu_header", Map.of("headerdescription", description));
		for (StatementElement item : items) {
			h.addChild(item);
		}
		return h;
	}

	/**
	 * The statement is applied at once, so a later call can target an entry this one placed, as
	 * "before y" does after y is added.
	 */
	private void add(String app, String where, String target, StatementElement... items) throws Exception {
		ChangeStatement se = menu(app, where, target, items);
		new MenuModel(se).add();
	}

	private void remove(String app, String option) throws Exception {
		ChangeStatement se = new ChangeStatement(dc(), "remove_app_menu", Map.of("app", app, "type", "action", "option", option));
		new MenuModel(se).remove();
	}

	/**
	 * Each row reads label@position/subposition, where the label is the header text or else the
	 * key value; top-level entries have subposition 0.
	 */
	private List<String> rows(String app) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("select coalesce(headerdescription, keyvalue), position, subposition from maxmenu"
						+ " where menutype = 'APPMENU' and moduleapp = ? order by position, subposition")) {
			ps.setString(1, app);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					rows.add(rs.getString(1) + "@" + rs.getInt(2) + "/" + rs.getInt(3));
				}
			}
		}
		return rows;
	}

	@Test
	void addsAtFirstLastBeforeAndAfter() throws Exception {
		add("MMADD", "last", null, option("a"), option("b"));
		add("MMADD", "first", null, option("c"));
		add("MMADD", "after", "a", separator(), header("Tools", option("x"), option("y")));
		add("MMADD", "before", "y", option("d"));
		// an option already in the menu is dropped, and an unknown target puts the rest first
		add("MMADD", "before", "nosuch", option("a"), option("e"));
		// Trace: a and b take 100 and 110, and c goes ahead at 90. The separator and Tools split
		// the 100-110 gap at 103 and 106, with x and y at sub 10 and 20. d splits those at 15, and
		// e lands at 80 ahead of c.
		assertEquals(List.of("E@80/0", "C@90/0", "A@100/0", "AG-AM103@103/0", "Tools@106/0", "X@106/10", "D@106/15",
				"Y@106/20", "B@110/0"), rows("MMADD"));
	}

	@Test
	void renumbersWhenThereIsNoRoom() throws Exception {
		add("MMNUM", "last", null, option("a"), option("b"), header("Sub", option("x"), option("y")));
		for (int i = 1; i <= 3; i++) {
			add("MMNUM", "after", "a", option("p" + i), option("q" + i));
			add("MMNUM", "before", "y", option("s" + i), option("t" + i));
		}
		// Three pairs pushed into the same gaps run out of room, and the expected layout is
		// renumbered in steps of 10: from 100 at the top level and from 100 in the submenu, with
		// the newest pair nearest its target.
		assertEquals(List.of("A@100/0", "P3@110/0", "Q3@120/0", "P2@130/0", "Q2@140/0", "P1@150/0", "Q1@160/0", "B@170/0",
				"Sub@180/0", "X@180/100", "S1@180/110", "T1@180/120", "S2@180/130", "T2@180/140", "S3@180/150",
				"T3@180/160", "Y@180/170"), rows("MMNUM"));
	}

	@Test
	void keepsNoSeparatorBesideAnother() throws Exception {
		// the entry right after the insert point is a separator, a later one is not
		add("MMSEP1", "last", null, option("a"), option("b"));
		add("MMSEP1", "after", "a", separator());
		add("MMSEP1", "after", "a", option("x"), separator());
		// Trace: the first separator lands midway at 105, then x fits at 101, and the second
		// separator, which would sit right before 105, is not added.
		assertEquals(List.of("A@100/0", "X@101/0", "AG-AM105@105/0", "B@110/0"), rows("MMSEP1"));
		// the entry right before the insert point is a separator, an earlier one is not
		add("MMSEP2", "last", null, option("a"), separator(), option("b"));
		add("MMSEP2", "after", "AG-AM110", separator(), option("x"));
		// Only x is placed, at 113, between the separator at 110 and b at 120.
		assertEquals(List.of("A@100/0", "AG-AM110@110/0", "X@113/0", "B@120/0"), rows("MMSEP2"));
	}

	@Test
	void removesAnOptionAndTidiesTheMenu() throws Exception {
		add("MMDEL", "last", null, option("a"), separator(), option("b"));
		add("MMDEL", "last", null, header("Sub", separator(), option("x")));
		// the submenu left with only its separator loses it and its header
		remove("MMDEL", "x");
		// Removing x also removes the submenu header and its lone separator.
		assertEquals(List.of("A@100/0", "AG-AM110@110/0", "B@120/0"), rows("MMDEL"));
		remove("MMDEL", "b");
		// With b gone, the separator at 110 would end the menu, so it is removed too.
		assertEquals(List.of("A@100/0"), rows("MMDEL"));
	}
}
