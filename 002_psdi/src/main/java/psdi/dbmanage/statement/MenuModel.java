/*
 * Inserts rows into and removes rows from the maxmenu table for one application menu, driven by a
 * ChangeStatement whose children are options, separators and headers that hold nested entries.
 * When adding, processMenuEntries first prunes the statement tree, lifts any negative positions,
 * asks getNewMenuPosition for a start position and step, and then writes one insert per element.
 * getNewMenuPosition renumbers the whole menu or one submenu when the gap it is given is too
 * narrow. When removing, removeNormal deletes the option row, rebuilds the remaining rows as a
 * MenuStructure, and deletes headers left empty and separators left at either end or doubled. The
 * app and menuType fields set by the constructor scope queries through getMenuSelect, and element
 * type codes are looked up once per instance and cached.
 */
package psdi.dbmanage.statement;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import psdi.dbmanage.FrameworkData;
import psdi.dbmanage.Utility;
import psdi.dbmanage.connection.DatabaseConnection;
import psdi.util.StringUtility;

/**
 * Each instance is bound to one ChangeStatement, and its app and menuType fields scope the queries
 * built by getMenuSelect; the getNewMenuPosition overload and setMenuType can reset them.
 */
public class MenuModel {


	/**
	 * Caches the logical names HEADER, OPTION and SEP against the code stored in
	 * maxmenu.elementtype; getElementType fills it on first use.
	 */
	TreeMap<String, String> elementTypeLookup = new TreeMap<String, String>();

	/**
	 * An in-memory copy of one menu level, with menu and submenus kept as parallel lists of equal
	 * length; a submenus entry is non-null only for a header row, and every method that adds or
	 * removes touches both lists so the indexes stay aligned.
	 */
	public class MenuStructure {
		LinkedList<AttributeStorage> menu = new LinkedList<AttributeStorage>();
		LinkedList<MenuStructure> submenus = new LinkedList<MenuStructure>();
		
		public String toString() {
			return  super.toString();
		}

		public MenuStructure() {};
		
		/**
		 * Expects rows ordered by position, then subposition, as getMenuRows returns them. Rows
		 * (100,0,HEADER), (100,10,OPTION), (100,20,SEP), (110,0,OPTION) give a top level [HEADER,
		 * OPTION@110], and the header's submenu [OPTION, SEP]; a row with a nonzero subposition
		 * and no header before it at the same position lands on the top level.
		 */
		public MenuStructure(List<AttributeStorage> rows) throws SQLException {
			MenuStructure sm = null;
			for (AttributeStorage as:rows) {
				// rows sharing the position of the current header belong to its submenu
				if (sm != null && as.getInt("position").equals(menu.getLast().getInt("position"))) {
					sm.add(as);
				} else {
					sm = null;
					menu.add(as);
					if (isHeader(as)) {
						sm = new MenuStructure();
						submenus.add(sm);
					} else {
						submenus.add(null);
					}
				}
			}
		}
		
		/**
		 * Submenu rows are appended with a null submenu slot, so nesting stops at one level.
		 */
		private void add(AttributeStorage as) {
			menu.add(as);
			submenus.add(null);
			
		}

		public boolean isEmpty() {
			return menu.isEmpty();
		}

		public AttributeStorage getFirst() {
			return menu.getFirst();
		}

		/**
		 * The submenu slot is removed first so both lists shrink together.
		 */
		public AttributeStorage removeFirst() {
			submenus.removeFirst();
			return menu.removeFirst();
		}

		public AttributeStorage getLast() {
			return menu.getLast();
		}

		public AttributeStorage removeLast() {
			submenus.removeLast();
			return menu.removeLast();
		}

		public AttributeStorage get(int cur) {
			return menu.get(cur);
		}

		public AttributeStorage remove(int cur) {
			submenus.remove(cur);
			return menu.remove(cur);
		}

		public int size() {
			return menu.size();
		}
		
		/**
		 * Returns null for options and separators, and the nested structure for a header.
		 */
		public MenuStructure getSubMenu(int cur) {
			return submenus.get(cur);
		}
	}

	/**
	 * The subposition of a header row and of every top-level row.
	 */
	private static final Integer ZERO = Integer.valueOf(0);


	private ChangeStatement se;
	protected DatabaseConnection dc;
	protected FrameworkData fd;
	protected String app;
	protected String menuType;
	/**
	 * Starts as null until getElementType first checks whether the ELEMENTTYPE synonym domain
	 * exists, then holds that answer for the rest of the instance's life.
	 */
	private Boolean elementTypeSynonymDomain = null;

	/**
	 * The app name is upper-cased so it matches stored moduleapp values. A missing type leaves
	 * menuType null, and an unknown type throws from getMaxMenuType.
	 */
	public MenuModel(ChangeStatement se) {
		this.se = se;
		this.dc = se.getConnection();
		this.fd = dc.getFrameworkData();
		if (se.isSet("app")) {
			app = se.getString("app").toUpperCase();
		} else {
			app = null;
		}
		String type = se.getString("type");
		if (type == null) {
			menuType = null;
		} else {
			menuType = getMaxMenuType(type);
		}
	}

	public void add() throws Exception {
		addMenuEntries(se.getString("menu_position"), se.getString("pos_param"));
	}

	/**
	 * With multitenancy on, the statement and the placement arguments go to MenuModelMT and
	 * nothing here runs.
	 */
	public void addMenuEntries(String wherePut, String posParam) throws Exception {
		if (dc.isMultitenancyEnabled()) {
			// Multitenancy functionality
			new MenuModelMT(se, wherePut, posParam);
		} else {
			processMenuEntries(wherePut, posParam);
		}
	}

	/**
	 * Pruning comes before any positioning so the count passed to getNewMenuPosition covers only
	 * entries that survive the script checks. That count still includes a leading or trailing
	 * separator that the later suppress steps may drop.
	 */
	public void processMenuEntries(String wherePut, String posParam)
			throws Exception {
		// Script processing
		this.validateScriptMenu(se);
		// Runs after validateScriptMenu because dropping options that already exist can leave a
		// header empty. Runs before clearDoubleSeparators because dropping a header can bring two
		// separators together.
		this.clearEmptySubheads(se);
		this.clearDoubleSeparators(se);

		if (se.getChildren().size() == 0) {
			return;
		}

		// The gap arithmetic and the sign-flip renumbering both work on positive positions, so any
		// negative positions are shifted up before a position is chosen.
		fixPositionNegativeValues();
		MenuPositionInfo menuPosInfo = getNewMenuPosition(wherePut, posParam, se.getChildren().size());
		// The separator checks need the chosen insert position. Each of them may remove the only
		// remaining child, hence the emptiness tests that follow.
		suppressLeadingSeparator(menuPosInfo);

		if (se.getChildren().size() == 0) {
			return;
		}

		suppressTrailingSeparator(menuPosInfo);
		if (se.getChildren().size() == 0) {
			return;
		}

		addMenuEntries(se, menuPosInfo);
	}

	/**
	 * Drops a trailing separator from the additions when the first existing row after the insert
	 * position is missing or is itself a separator, so the menu neither ends on a separator nor
	 * gets two in a row.
	 */
	private void suppressTrailingSeparator(MenuPositionInfo menuInsertPos) throws SQLException {
		List<StatementElement> childrenList = se.getChildren();
		int lastChild = childrenList.size() - 1;
		StatementElement lastElement = se.getChildren().get(lastChild);
		String nodeType = lastElement.getNodeType();
		boolean hasTrailingSep = nodeType.equals("menu_separator");
		if (hasTrailingSep){
			String query = StringUtility.replaceAll(
					"select elementtype from maxmenu where moduleapp = '<app>' "
							+ "and menutype = '<menutype>' "
							+ "and position > <menuInsertPos> order by position, subposition",
							new Object[] { "<app>", escapeQuotes(app), "<menutype>", escapeQuotes(menuType),
							"<menuInsertPos>", menuInsertPos.position});
			// Ordering by position, subposition makes the first row returned the one that directly
			// follows the insert point.
			String nextInMenutype = SQLUtility.selectFirstString(dc, query);
			if (nextInMenutype != null &&
					!isSeparator(nextInMenutype)) {
					return;
			}
			se.removeChild(lastElement);
		}
	}

	/**
	 * Mirror of suppressTrailingSeparator: the query orders by descending position to find the row
	 * just before the insert position, and a leading separator is dropped when that row is missing
	 * or is a separator.
	 */
	private void suppressLeadingSeparator(MenuPositionInfo menuInsertPos) throws SQLException {
		StatementElement firstElement = se.getChildren().get(0);
		String nodeType = firstElement.getNodeType();
		boolean hasLeadingSep = nodeType.equals("menu_separator");
		if (hasLeadingSep){
			String query = StringUtility.replaceAll(
					"select elementtype from maxmenu where moduleapp = '<app>' "
							+ "and menutype = '<menutype>' "
							+ "and position < <menuInsertPos> order by position desc, subposition",
							new Object[] { "<app>", escapeQuotes(app), "<menutype>", escapeQuotes(menuType),
							"<menuInsertPos>", menuInsertPos.position});
			String prevInMenuType = SQLUtility.selectFirstString(dc, query);
			if (prevInMenuType != null &&
					!isSeparator(prevInMenuType)) {
					return;
			}
			se.removeChild(firstElement);
		}
	}


	/**
	 * Keeps the first separator of each run among the direct children and removes the rest. It
	 * walks a copy because removeChild changes the live list; nested header children are not
	 * examined.
	 */
	private void clearDoubleSeparators(StatementElement parent) {
		List<StatementElement> children = parent.getChildren();
		ArrayList<StatementElement> childrenCopy = new ArrayList<StatementElement>(children.size());
		childrenCopy.addAll(children);
		boolean firstSep = false;
		for (StatementElement menuElement : childrenCopy) {
			String nodeType = menuElement.getNodeType();
			if (nodeType.equals("menu_separator")) {
				if (firstSep) {
					parent.removeChild(menuElement);
				} else {
					firstSep = true;
				}
			} else {
				firstSep = false;
			}
		}
	}

	/**
	 * Removes headers that have no children, looking only at the direct children of parent.
	 */
	private void clearEmptySubheads(StatementElement parent) {
		List<StatementElement> children = parent.getChildren();
		ArrayList<StatementElement> childrenCopy = new ArrayList<StatementElement>(children.size());
		childrenCopy.addAll(children);
		for (StatementElement menuElement : childrenCopy) {
			String nodeType = menuElement.getNodeType();
			if (nodeType.equals("app_menu_header")
					&& menuElement.getChildren().size() == 0) {
				parent.removeChild(menuElement);
			}
		}
	}

	/**
	 * Removes each option whose upper-cased key already exists anywhere in this app and menutype,
	 * whatever the existing row's element type. It recurses into headers so nested options are
	 * checked too.
	 */
	private void validateScriptMenu(StatementElement parent) throws Exception {
		List<StatementElement> children = parent.getChildren();
		ArrayList<StatementElement> childrenCopy = new ArrayList<StatementElement>(children.size());
		childrenCopy.addAll(children);
		for (StatementElement menuElement : childrenCopy) {
			String nodeType = menuElement.getNodeType();
			if (nodeType.equals("app_menu_option")) {
				String optionName = menuElement.getString("option")
						.toUpperCase();
				String query = StringUtility.replaceAll(
						"select 1 from maxmenu where moduleapp = '<app>' "
								+ "and menutype = '<menutype>' "
								+ "and keyvalue = '<keyvalue>' ",
								new Object[] { "<app>", escapeQuotes(app), "<menutype>", escapeQuotes(menuType),
								"<keyvalue>", escapeQuotes(optionName) });
				if (fd.exists(query)) {
					parent.removeChild(menuElement);
				}
			} else if (nodeType.equals("app_menu_header")) {
				this.validateScriptMenu(menuElement);
			}
		}
	}

	/**
	 * Maps the script's menu type word to the stored menutype code. Any other value, null
	 * included, throws a RuntimeException.
	 */
	public String getMaxMenuType(String type) {
		if ("action".equals(type)) {
			return "APPMENU";
		} else if ("tool".equals(type)) {
			return "APPTOOL";
		} else if ("module".equals(type)){
			return "MODULE";
		} else if ("search".equals(type)) {
			return "SEARCHMENU";
		} else 
			throw new RuntimeException("Invalid menu type: " + type + ".");
	}

	/**
	 * Prefix for generated separator key values; every type other than action and tool, null
	 * included, gets the module/search prefix.
	 */
	public String getMaxMenuPrefix(String type) {
		if ("action".equals(type)) {
			return "AG-AM";
		} else if ("tool".equals(type)) {
			return "AG-AT";
		} else {// assume module or search
			return "AG-SM";
		}
	}

	/**
	 * Reads app and type from the statement passed in rather than from the fields, so that
	 * statement has to carry both. Top-level children are written in order, and a header's
	 * children are written after the header row.
	 */
	protected void addMenuEntries(ChangeStatement appMenuStatement, MenuPositionInfo mpi) throws Exception {

		String app = appMenuStatement.getString("app").toUpperCase();
		String type = appMenuStatement.getString("type");
		String prefix = getMaxMenuPrefix(type);
		String menuType = getMaxMenuType(type);

		Iterator<StatementElement> iter = appMenuStatement.getChildren().iterator();
		while (iter.hasNext()) {
			StatementElement menuItem = iter.next();

			// Advanced once per top-level child, so all entries inside a header share the header's
			// position.
			mpi.getNextPosition();
			String nodeType = menuItem.getNodeType();

			if (nodeType.equals("app_menu_option")) {

				InsertSql is = addMenuOption(menuType, app,
						mpi.getCurrentPosition(), mpi.getCurrentSubPosition(),
						menuItem);
				appMenuStatement.doSql(is.generateInsertSql());

			} else if (nodeType.equals("menu_separator")) {

				InsertSql is = addSeparator(menuType, app,
						mpi.getCurrentPosition(), mpi.getCurrentSubPosition(),
						menuItem.getString("tabdisplay"), prefix);
				appMenuStatement.doSql(is.generateInsertSql());

			} else {

				// Header rows are built inline at subposition 0, with a key value derived from the
				// header description.
				InsertSql is = new InsertSql("maxmenu", dc);
				is.addColumnStringValue("menutype", menuType);
				is.addColumnStringValue("moduleapp", app);
				is.addColumnValue("position", mpi.getCurrentPosition());
				is.addColumnValue("subposition", ZERO);
				is.addColumnStringValue("elementtype", getElementType("HEADER"));
				is.addColumnStringValue("keyvalue", getUniqueHeaderDescriptionKeyValue(fd, app, menuType, menuItem.getString("headerdescription")));
				is.addColumnStringValue("headerdescription", menuItem.getString("headerdescription"));
				is.addColumnValue("visible", Boolean.TRUE);
				is.addColumnStringValue("image", menuItem.getString("image"));
				
				// The script's tabdisplay value is turned into its default synonym before it is
				// stored.
				String tabDisplay = fd.getDefaultSynonym("TABDISPLAY", menuItem.getString("tabdisplay"));				
				is.addColumnStringValue("tabdisplay", tabDisplay);
				
				appMenuStatement.doSql(is.generateInsertSql());
				// Submenu entries are numbered 10, 20, 30 and so on beneath their header,
				// independent of the step in mpi.
				int subPosition = 0;

				Iterator<StatementElement> iterator = menuItem.getChildren().iterator();
				while (iterator.hasNext()) {
					StatementElement subMenuItem = iterator.next();
					subPosition += 10;
					String subNodeType = subMenuItem.getNodeType();

					if (subNodeType.equals("app_menu_option")) {

						InsertSql is1 = addMenuOption(menuType, app,
								mpi.getCurrentPosition(), subPosition,
								subMenuItem);
						appMenuStatement.doSql(is1.generateInsertSql());

					} else { // separators in submenus
						InsertSql is1 = addSeparator(menuType, app,
								mpi.getCurrentPosition(), subPosition,
								subMenuItem.getString("tabdisplay"), prefix);
						appMenuStatement.doSql(is1.generateInsertSql());
					}

				}// inner while
			}
		} // outer while

	}

	/**
	 * Builds prefix+position and, while that key exists in this app and menutype, tries the next
	 * number. With prefix AG-AM, position 120 and AG-AM120 already taken, it returns AG-AM121 if
	 * that is free. Separators in one submenu share the header's position, so later ones end up
	 * with higher numbers.
	 */
	private String getUniqueKeyValue(String prefix, int position)
			throws Exception {
		String keyValue = prefix + position;
		String keyValueQuery = "select 1 from maxmenu where moduleapp = '<app>' "
				+ "and menutype = '<menutype>' and keyvalue = '<keyvalue>' ";
		int adj = 0;
		while (fd.exists(StringUtility.replaceAll(keyValueQuery, new Object[] {
				"<app>", escapeQuotes(app), "<menutype>", escapeQuotes(menuType), "<keyvalue>", escapeQuotes(keyValue) }))) {
			adj += 1;
			keyValue = prefix + (position + adj);
		}
		return keyValue;
	}
	
	/**
	 * Derives a header key from the upper-case hex form of the description's String.hashCode, at
	 * most eight characters, so headerDescription must be non-null. When that key exists it tries
	 * suffixes -1 up to -10, so a hash of 1A2B3C4D that is already used becomes 1A2B3C4D-1. When
	 * adj reaches 10 an error is logged and the last candidate is returned.
	 */
	public static String getUniqueHeaderDescriptionKeyValue(FrameworkData fd, String app, String menuType, String headerDescription) throws Exception {
	
		int headerHashCode = headerDescription.hashCode();
		String headerHashCodeStr = Integer.toHexString(headerHashCode).toUpperCase();
		Utility.trace("MenuModel::getUniqueHeaderDescriptionKeyValue : headerDescription: " + headerDescription + " headerDescription int hash code: " + headerHashCode + " headerDescription hex string hash code: " + headerHashCodeStr);
 
		String keyValue = headerHashCodeStr;
		Utility.trace("MenuModel::getUniqueHeaderDescriptionKeyValue : Initial attempt keyValue: " + keyValue + " for headerdescription: " + headerDescription);
 
 		//
		//	The keyvalue is expected to fit in 10 characters; log an error if it does not.
		//
		if( keyValue.length() > 10){
			Logger.getLogger("scriptapp").error("MenuModel::getUniqueHeaderDescriptionKeyValue keyValue exceeded size 10: " + keyValue);
			keyValue.substring(0, 10);
		}	

		String keyValueQuery = "select 1 from maxmenu where moduleapp = '<app>' "
				+ "and menutype = '<menutype>' and keyvalue = '<keyvalue>' ";
		int adj = 0;
		
		// append a numeric suffix until the keyvalue is unique, giving up after 10 attempts
		while (fd.exists(
				StringUtility.replaceAll(keyValueQuery, new Object[] { "<app>", escapeQuotes(app), "<menutype>", escapeQuotes(menuType),
						"<keyvalue>", escapeQuotes(keyValue) } )) && adj < 10) {

			adj += 1;
			keyValue = headerHashCodeStr + "-" + String.valueOf(adj);			
			if( keyValue.length() > 20){
				Logger.getLogger("scriptapp").error("MenuModel::getUniqueHeaderDescriptionKeyValue keyValue with suffix exceeded size 10: " + keyValue);
				keyValue = headerHashCodeStr.substring(0, 8) + "-" + String.valueOf(adj);			
			}	

		}

		// Loop ends either at a free key or when adj hits 10; this test logs whenever adj is 10.
		if( adj == 10 ){
			Logger.getLogger("scriptapp").error("MenuModel::getUniqueHeaderDescriptionKeyValue FAILED to ajust keyvalue for headerdescription: " + headerDescription);
		}
		
		Utility.trace("MenuModel::getUniqueHeaderDescriptionKeyValue : keyValue: " + keyValue);
		return keyValue;
	}

	/**
	 * Separator row with a generated key value; tabdisplay is written only when the script
	 * supplies one.
	 */
	private InsertSql addSeparator(String menuType, String app, int position,
			int subposition, String tabDisplay, String prefix) throws Exception {
		InsertSql is = new InsertSql("maxmenu", dc);

		is.addColumnStringValue("menutype", menuType);
		is.addColumnStringValue("moduleapp", app);
		is.addColumnValue("position", position);
		is.addColumnValue("subposition", subposition);
		is.addColumnStringValue("elementtype", getElementType("SEP"));
		is.addColumnStringValue("keyvalue", getUniqueKeyValue(prefix, position));
		is.addColumnValue("visible", Boolean.TRUE);

		if (!StringUtility.isEmpty(tabDisplay)) {
			is.addColumnStringValue("tabdisplay", fd.getDefaultSynonym(
					"TABDISPLAY", tabDisplay));
		}
		return is;
	}

	/**
	 * The option name is stored upper-cased as the key value, which is the form validateScriptMenu
	 * and removeNormal search for.
	 */
	private InsertSql addMenuOption(String menuType, String app, int position,
			int subposition, StatementElement menuItem) throws Exception {
		InsertSql is = new InsertSql("maxmenu", dc);
		is.addColumnStringValue("menutype", menuType);
		is.addColumnStringValue("moduleapp", app);
		is.addColumnValue("position", position);
		is.addColumnValue("subposition", subposition);
		is.addColumnStringValue("elementtype", getElementType("OPTION"));
		is.addColumnStringValue("keyvalue", menuItem.getString("option").toUpperCase());
		is.addColumnValue("visible", Boolean.TRUE);
		is.addColumnStringValue("image", menuItem.getString("image"));
		is.addColumnStringValue("accesskey", menuItem.getString("accesskey"));
		is.addColumnStringValue("tabdisplay", fd.getDefaultSynonym("TABDISPLAY", menuItem.getString("tabdisplay")));
		return is;
	}

	/**
	 * wherePut is "last", "first", "before", or anything else, which is treated as after. When the
	 * target key is not found, "before" falls back to "first" and after falls back to "last". An
	 * empty menu starts at MAXMENU_START with step MAXMENU_STEP.
	 */
	public MenuPositionInfo getNewMenuPosition(String wherePut, String positionParam, int numAdditions)
			throws SQLException {

		String menuSelect = getMenuSelect(app, menuType);
		// Last: one step past the current maximum, so a maximum of 250 gives a start of 260; an
		// empty menu starts at MAXMENU_START.
		if (wherePut.equals("last")) {
			int stepPos = MAXMENU_STEP;
			Integer lastPos = fd.selectFirstInteger("select max(position) from maxmenu where " + menuSelect);
			int firstPos = 0;
			if (lastPos == null) {
				firstPos = MAXMENU_START;
			} else {
				firstPos = lastPos.intValue() + stepPos;
			}
			return new MenuPositionInfo(firstPos, 0, stepPos);
		} else if (wherePut.equals("first")) {
			// First: the gap between 0 and the current minimum. A minimum of 100 with 3 additions
			// gives step 100/4=25, which is capped to 10 with a start of 100-30=70.
			Integer currentFirstPos = fd.selectFirstInteger("select min(position) from maxmenu where " + menuSelect);
			if (currentFirstPos == null) {
				return new MenuPositionInfo(MAXMENU_START, 0, MAXMENU_STEP);
			} else {
				return analyzeMenuSpace(0, currentFirstPos.intValue(), numAdditions);
			}
		} else if (wherePut.equals("before")) {
			// Before: an unknown key falls back to first; otherwise the gap between the closest
			// earlier row and the target is used, with 0 standing in when nothing comes earlier.
			AttributeStorage as = getTarget(positionParam);
			if (as == null) {
				return getNewMenuPosition("first", positionParam, numAdditions);
			} else {
				MenuPositionInfo targetPos = new MenuPositionInfo(as.getInt("position"),
						as.getInt("subposition"), 0);

				if (targetPos.inSubMenu()) {
					if (additionsHaveHeading()) {
						// change target position so header aligns with target option
						targetPos.subPos = ZERO;
					} 
				}

				if (targetPos.inSubMenu()) {
					String queryBefore = "select max(subposition) from maxmenu where " + menuSelect + " and position = "
							+ targetPos.position + " and subposition < " + targetPos.subPos;
					Integer posBefore = fd.selectFirstInteger(queryBefore);
					if (posBefore == null) {
						posBefore = Integer.valueOf(0);
					}
					return analyzeSubMenuSpace(posBefore.intValue(), targetPos.subPos.intValue(), numAdditions, targetPos.position);
				} else {
					String queryBefore = "select max(position) from maxmenu where " + menuSelect + " and position < "
							+ targetPos.position;
					Integer posBefore = fd.selectFirstInteger(queryBefore);
					if (posBefore == null) {
						posBefore = Integer.valueOf(0);
					} 
					return analyzeMenuSpace(posBefore.intValue(), targetPos.position.intValue(), numAdditions);
				}
			}
		} else {
			// After: an unknown key falls back to last; otherwise the gap between the target and
			// the closest following row is used.
			AttributeStorage as = getTarget(positionParam);
			if (as == null) {
				return getNewMenuPosition("last", positionParam, numAdditions);
			} else {
				MenuPositionInfo targetPos = new MenuPositionInfo(as.getInt("position"),
						as.getInt("subposition"), 0);

				if (targetPos.inSubMenu()) {
					if (additionsHaveHeading()) {
						// change target position so header aligns with target option
						targetPos.subPos = ZERO;
					}
				}

				if (targetPos.inSubMenu()) {
					String queryAfter = "select min(subposition) from maxmenu where " + menuSelect + " and position = "
							+ targetPos.position + " and subposition > " + targetPos.subPos;
					Integer posAfter = fd.selectFirstInteger(queryAfter);
					if (posAfter == null) {
						// Nothing follows the target inside its submenu, so the additions go MAXMENU_STEP
						// apart after it.
						return new MenuPositionInfo(targetPos.position.intValue(), targetPos.subPos.intValue() + MAXMENU_STEP, MAXMENU_STEP);
					} else {
						return analyzeSubMenuSpace(targetPos.subPos.intValue(), posAfter.intValue(), numAdditions, targetPos.position);
					}
				} else {
					String queryAfter = "select min(position) from maxmenu where " + menuSelect + " and position > "
							+ targetPos.position;
					Integer posAfter = fd.selectFirstInteger(queryAfter);
					if (posAfter == null) {
						// Nothing follows the target, so the additions go MAXMENU_STEP apart after it.
						return new MenuPositionInfo(targetPos.position.intValue() + MAXMENU_STEP, 0, MAXMENU_STEP);
					} else {
						return analyzeMenuSpace(targetPos.position.intValue(), posAfter.intValue(), numAdditions);
					}
				}
			} 
		}

	}

	/**
	 * Looks up the row whose key matches the upper-cased positionParam in this menu and returns
	 * its position and subposition, or null when no row matches. positionParam must be non-null.
	 */
	private AttributeStorage getTarget(String positionParam) throws SQLException {
		String menuSelect = getMenuSelect(app, menuType);
		AttributeStorageDefinition asd = new AttributeStorageDefinition(
				new String[] {"position", "subposition"},
				new AttributeClass[] {AttributeClass.Integer, AttributeClass.Integer });
		String query = StringUtility.replaceAll(
						"select "
								+ asd.getSelectColumns()
								+ " from maxmenu where "
								+ menuSelect
								+ " and keyvalue = '<keyvalue>' ",
						new Object[] { "<keyvalue>", escapeQuotes(positionParam.toUpperCase()) });
		return SQLUtility.selectFirst(dc, query, asd);
	}

	/**
	 * True when any direct child of the statement is a header.
	 */
	private boolean additionsHaveHeading() {
		return !se.getChildren("app_menu_header").isEmpty();
	}

	/**
	 * Same gap logic as analyzeMenuSpace but on subpositions inside one position. Top 10, bottom
	 * 20 and 1 addition give step 5, start 15. Top 0, bottom 100 and 2 additions give step 33,
	 * capped to 10 with start 80. Top 10, bottom 11 and 2 additions give step 0, which renumbers
	 * the submenu.
	 */
	private MenuPositionInfo analyzeSubMenuSpace(int topPos, int bottomPos, int numAdditions, Integer position) throws SQLException {
		int stepPos = (bottomPos - topPos) / (numAdditions + 1);
		int firstPos = 0;
		if (stepPos < 1) {
			// renumber and reserve numAdditions before bottomPos
			firstPos = renumberSubMenu(bottomPos, numAdditions, position);
			stepPos = MAXMENU_STEP;
		} else if (stepPos > MAXMENU_STEP) {
			stepPos = MAXMENU_STEP;
			firstPos = bottomPos - (MAXMENU_STEP * numAdditions);
		} else {
			firstPos = topPos + stepPos;
		}
		return new MenuPositionInfo(position, firstPos, stepPos);
	}

	/**
	 * Renumbers one submenu's subpositions from MAXMENU_START in steps of MAXMENU_STEP, leaving numAdditions
	 * gaps just before reserveBefore, and returns the first gap's subposition.
	 */
	private int renumberSubMenu(int reserveBefore, int numAdditions, Integer pos) throws SQLException {
		// Only nonzero subpositions are read, so the header row at subposition 0 keeps its value;
		// negating 0 also leaves it unchanged.
		String menuSelect = getMenuSelect(app, menuType);
		String query = "select " + MAXMENUSUBPOSITION.getSelectColumns() + " from maxmenu where subposition <> 0 and position = " 
				+ pos + " and " + menuSelect;
		// Placeholders take the reserveBefore value, and the comparator sorts them just before the
		// real row with that value. With 10, 11, reserveBefore 11 and 2 additions, the order 10,
		// D0, D1, 11 becomes 100, 110, 120, 130, and 110 is returned.
		List<AttributeStorage> menuList = fd.selectAll(query, MAXMENUSUBPOSITION);
		for (int i = 0; i < numAdditions; i++) {
			AttributeStorage as = new AttributeStorage(MAXMENUSUBPOSITION);
			as.set("subposition", reserveBefore);
			as.set("keyvalue", DUMMY_MENUITEM + i);
			menuList.add(as);
		}
		TreeSet<AttributeStorage> sortedMenuList = new TreeSet<AttributeStorage>(
				new MaxMenuSubPositionComparator());
		sortedMenuList.addAll(menuList);
		// Negating first lets each later update find its row by the negated old value without
		// colliding with new values already written.
		dc.doSql("update maxmenu set subposition = (-1) * subposition where position = " + pos + " and " + menuSelect);
		int subposition = MAXMENU_START;
		Integer newAddPosition = null;
		for (AttributeStorage as:sortedMenuList) {
			boolean isDummyMenuItem = false;
			String keyValue = as.getString("keyvalue");
			if (keyValue != null) {
				isDummyMenuItem = keyValue.startsWith(DUMMY_MENUITEM);
			}
			if (isDummyMenuItem) {
				if (newAddPosition == null) {
					newAddPosition = Integer.valueOf(subposition);
				}				
			} else {
				String updateMaxMenu = StringUtility.replaceAll(
						"update maxmenu set subposition = <subposition> where subposition = -<oldsubposition> and position = " 
								+ pos + " and " + menuSelect,
								new Object[] {
								"<oldsubposition>", Integer.toString(as.getInt("subposition").intValue()),
								"<subposition>", Integer.toString(subposition)
						});
				dc.doSql(updateMaxMenu);
			}
			subposition += MAXMENU_STEP;
		}
		// Set when the first placeholder is reached, so it stays null unless numAdditions is at
		// least 1.
		return newAddPosition.intValue();
	}

	/**
	 * Divides the gap between topPos and bottomPos into numAdditions+1 parts. Below 1 it renumbers
	 * the menu; above MAXMENU_STEP it packs the additions MAXMENU_STEP apart just before
	 * bottomPos; otherwise it starts one step after topPos. Prev 100, target 110 and 2 additions
	 * give step 3, start 103.
	 */
	private MenuPositionInfo analyzeMenuSpace(int topPos, int bottomPos, int numAdditions) throws SQLException { 
		int stepPos = (bottomPos - topPos) / (numAdditions + 1);
		int firstPos = 0;
		if (stepPos < 1) {
			// renumber and reserve numAdditions before bottomPos
			firstPos = renumberMenu(bottomPos, numAdditions);
			stepPos = MAXMENU_STEP;
		} else if (stepPos > MAXMENU_STEP) {
			stepPos = MAXMENU_STEP;
			firstPos = bottomPos - (MAXMENU_STEP * numAdditions);
		} else {
			firstPos = topPos + stepPos;
		}
		return new MenuPositionInfo(firstPos, 0, stepPos);
	}

	/**
	 * Module menus with a null app get no moduleapp condition, so they cover the module menu of
	 * every app; every other case filters on moduleapp.
	 */
	protected String getMenuSelect(String app, String menuType) {
		StringBuffer menuSelect = new StringBuffer();
		menuSelect.append("menutype = ").append('\'').append(escapeQuotes(menuType)).append('\'');
		if ("MODULE".equals(menuType) && app != null) {
			menuSelect.append(" and moduleapp = ").append('\'').append(escapeQuotes(app)).append('\'');
		} else if (!"MODULE".equals(menuType)) {
			menuSelect.append(" and moduleapp = ").append('\'').append(escapeQuotes(app)).append('\'');
		}
		return menuSelect.toString();
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal; null is returned
	 * unchanged.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Used as the first number and the spacing both for top-level positions and for submenu
	 * subpositions.
	 */
	public static final int MAXMENU_START = 100;
	public static final int MAXMENU_STEP = 10;
	/**
	 * Columns read by renumberMenu and ordered by MaxMenuPositionComparator.
	 */
	private static final AttributeStorageDefinition MAXMENUPOSITION = new AttributeStorageDefinition(
			new String[] {"position", "keyvalue"},
			new AttributeClass[] {AttributeClass.Integer, AttributeClass.String});

	/**
	 * Columns read by renumberSubMenu and ordered by MaxMenuSubPositionComparator.
	 */
	private static final AttributeStorageDefinition MAXMENUSUBPOSITION = new AttributeStorageDefinition(
			new String[] {"subposition", "keyvalue"},
			new AttributeClass[] {AttributeClass.Integer, AttributeClass.String});

	/**
	 * Key prefix that marks in-memory placeholder entries during renumbering; they are never
	 * written to the table.
	 */
	private static final String DUMMY_MENUITEM = "DUMMY_MENUITEM"; 


	/**
	 * Renumbers every row of the menu from MAXMENU_START in steps of MAXMENU_STEP, reserving
	 * numAdditions slots just before reserveBefore, and returns the first reserved position.
	 */
	private int renumberMenu(int reserveBefore, int numAdditions) throws SQLException {
		String menuSelect = getMenuSelect(app, menuType);
		// Submenu rows are read as well; they share their header's position, so the first update
		// for that position moves them all, and later entries with the same old position match no
		// row but still advance the counter by a step.
		String query = "select " + MAXMENUPOSITION.getSelectColumns() + " from maxmenu where " + menuSelect;
		List<AttributeStorage> menuList = fd.selectAll(query, MAXMENUPOSITION);
		for (int i = 0; i < numAdditions; i++) {
			AttributeStorage as = new AttributeStorage(MAXMENUPOSITION);
			as.set("position", reserveBefore);
			as.set("keyvalue", DUMMY_MENUITEM + i);
			menuList.add(as);
		}
		TreeSet<AttributeStorage> sortedMenuList = new TreeSet<AttributeStorage>(
				new MaxMenuPositionComparator());
		sortedMenuList.addAll(menuList);
		// Same sign-flip as in renumberSubMenu, applied to the whole menu.
		dc.doSql("update maxmenu set position = (-1) * position where " + menuSelect);
		int position = MAXMENU_START;
		Integer newAddPosition = null;
		for (AttributeStorage as:sortedMenuList) {
			boolean isDummyMenuItem = false;
			String keyValue = as.getString("keyvalue");
			if (keyValue != null) {
				isDummyMenuItem = keyValue.startsWith(DUMMY_MENUITEM);
			}
			if (isDummyMenuItem) {
				if (newAddPosition == null) {
					newAddPosition = Integer.valueOf(position);
				}				
			} else {
				String updateMaxMenu = StringUtility.replaceAll(
						"update maxmenu set position = <position> where position = -<oldposition> and " 
								+ menuSelect,
								new Object[] {
								"<oldposition>", Integer.toString(as.getInt("position").intValue()),
								"<position>", Integer.toString(position)
						});
				dc.doSql(updateMaxMenu);
			}
			position += MAXMENU_STEP;
		}
		return newAddPosition.intValue();
	}

	/**
	 * Orders by position. At equal positions placeholders come before real rows and among
	 * themselves by key; two real rows never compare as 0, so the TreeSet keeps each of them.
	 */
	static class MaxMenuPositionComparator implements Comparator<AttributeStorage>, Serializable{

		public int compare(AttributeStorage as1, AttributeStorage as2) {
			Integer pos1 = as1.getInt("position");
			Integer pos2 = as2.getInt("position");
			int intCompare = pos1.compareTo(pos2);
			if (intCompare != 0) {
				return intCompare;
			}

			String keyValue1 = as1.getString("keyvalue");
			boolean isDummy1 = false;
			if (keyValue1 != null) {
				isDummy1 = keyValue1.startsWith(DUMMY_MENUITEM);
			}

			String keyValue2 = as2.getString("keyvalue");
			boolean isDummy2 = false;
			if (keyValue2 != null) {
				isDummy2 = keyValue2.startsWith(DUMMY_MENUITEM);
			}

			if (isDummy1 && isDummy2) {
				return keyValue1.compareTo(keyValue2);
			} else {
				if (isDummy1) {
					return -1;
				} else {
					return 1;
				}
			}
		}
	}

	/**
	 * Same ordering as MaxMenuPositionComparator, applied to subposition.
	 */
	static class MaxMenuSubPositionComparator implements Comparator<AttributeStorage>, Serializable{

		public int compare(AttributeStorage as1, AttributeStorage as2) {
			Integer pos1 = as1.getInt("subposition");
			Integer pos2 = as2.getInt("subposition");
			int intCompare = pos1.compareTo(pos2);
			if (intCompare != 0) {
				return intCompare;
			}

			String keyValue1 = as1.getString("keyvalue");
			boolean isDummy1 = false;
			if (keyValue1 != null) {
				isDummy1 = keyValue1.startsWith(DUMMY_MENUITEM);
			}

			String keyValue2 = as2.getString("keyvalue");
			boolean isDummy2 = false;
			if (keyValue2 != null) {
				isDummy2 = keyValue2.startsWith(DUMMY_MENUITEM);
			}

			if (isDummy1 && isDummy2) {
				return keyValue1.compareTo(keyValue2);
			} else {
				if (isDummy1) {
					return -1;
				} else {
					return 1;
				}
			}
		}
	}

	/**
	 * Returns the stored code for a logical element type. When the ELEMENTTYPE synonym domain
	 * exists the code is its default synonym; otherwise it is the logical name itself. Results are
	 * cached in elementTypeLookup.
	 */
	private String getElementType(String elementType) throws SQLException {
		String retElementType = elementTypeLookup.get(elementType);
		if (retElementType == null) {
			retElementType = elementType;
			if (elementTypeSynonymDomain == null) {
				elementTypeSynonymDomain = SQLUtility.exists(dc, "select 1 from synonymdomain where domainid = 'ELEMENTTYPE' ");
			}
			if (elementTypeSynonymDomain.booleanValue()) {
				retElementType = fd.getDefaultSynonym("ELEMENTTYPE", elementType);
			}
			elementTypeLookup.put(elementType, retElementType);
		}
		return retElementType;
	}

	/**
	 * Replaces the app and menuType fields before computing, so later calls on this instance use
	 * the new scope; app is stored exactly as given, not upper-cased.
	 */
	public MenuPositionInfo getNewMenuPosition(String wherePut, String positionParam, 
			String app, String type, int numAdditions) throws Exception {
		this.app = app;
		this.menuType = getMaxMenuType(type);
		return(getNewMenuPosition(wherePut, positionParam, numAdditions));
	}

	/**
	 * Takes the script's type word (action, tool, module, search), not a stored menutype code.
	 */
	public void setMenuType(String menuType) {
		this.menuType = getMaxMenuType(menuType);		
	}
	
	/**
	 * Shifts every row of the menu so the smallest position becomes 1; a minimum of -30 adds 31 to
	 * every position.
	 */
	private void fixPositionNegativeValues() throws SQLException{
		String menuSelect = getMenuSelect(app, menuType);
		String queryForNegatives = "select 1 from maxmenu where " + menuSelect + " and position < 0";
		
		boolean negativeValues = fd.exists(queryForNegatives);
		
		if(negativeValues){
			String minValue = "select min(position) from maxmenu where " + menuSelect;
			Integer minPositionValue = -1 * fd.selectFirstInteger(minValue) + 1;							
			
			String updateNegatives = "update maxmenu set position = (position + " + minPositionValue + ")" + "  where " + menuSelect;		
			dc.doSql(updateNegatives);	
		}
		
	}

	/**
	 * With multitenancy on, the statement goes to MenuModelMT and removeNormal does not run.
	 */
	public void remove() throws SQLException {
		if (dc.isMultitenancyEnabled()) {
			// Multitenancy functionality
			new MenuModelMT(se);
		} else {
			removeNormal();
		}
	}

	/**
	 * The ordering is the one the MenuStructure constructor needs.
	 */
	private List<AttributeStorage> getMenuRows() throws SQLException {
		String query = "select " + MAXMENUROW.getSelectColumns() + " from maxmenu where " + getMenuSelect(app, menuType) + " order by position, subposition";
		return SQLUtility.selectAll(dc, query, MAXMENUROW);
	}

	/**
	 * maxmenuid is read so deleteMenuRow can remove one exact row.
	 */
	private static final AttributeStorageDefinition MAXMENUROW = 
			new AttributeStorageDefinition(
					new String [] {"position", "subposition", "elementtype", "keyvalue", "maxmenuid"} ,
					new AttributeClass [] {AttributeClass.Integer, AttributeClass.Integer, AttributeClass.String, AttributeClass.String, AttributeClass.Long }
					);

	/**
	 * Deletes the first option row whose key matches the upper-cased option. The in-memory list is
	 * then used without that row, so no new query is needed. The tidy-up runs even when no row
	 * matched.
	 */
	protected void removeNormal() throws SQLException {
		String targetOption = se.getString("option").toUpperCase();
		List<AttributeStorage> rows = getMenuRows();
		AttributeStorage targetRemoval = null;
		for (AttributeStorage as : rows) {
			if (isOption(as.getString("elementtype"))&&
					as.getString("keyvalue").equals(targetOption)) {
				deleteMenuRow(as);
				targetRemoval = as;
				break;
			}
		}
		if (targetRemoval != null) {
			rows.remove(targetRemoval);
		}
		MenuStructure ms = new MenuStructure(rows);
		ms = cleanUpSubPosition(ms);
		MenuModel.this.cleanUp(ms);
	}

	/**
	 * Top-level entries with a nonzero subposition are rows with no header before them at their
	 * position. Each is moved to a fresh position at the end of the menu with subposition 0. The
	 * loop starts at index 1, so the first entry is left as it is.
	 */
	private MenuStructure cleanUpSubPosition(MenuStructure ms) throws SQLException {
		String menuSelect = getMenuSelect(app, menuType);
		MenuPositionInfo mpi = null;
		boolean changeMade = false;
		for (int cur = 1; cur < ms.size(); cur++) {
			AttributeStorage as = ms.get(cur);
			if (as.getInt("subposition").intValue() != 0) {
				// A header row is first reset to subposition 0 at its current position.
				if (MenuModel.this.isHeader(as)) {
					UpdateSql us = new UpdateSql("update maxmenu set ");
					us.addColumnValue("subposition", 0);
					WhereSql ws = new WhereSql(" where " + menuSelect + " and ");
					ws.addColumnValue("position", as.getInt("position"));
					ws.addColumnValue("subposition", as.getInt("subposition"));
					SQLUtility.doSql(dc, us.generateUpdateSql() + ws.generateWhereSql());
					changeMade = true;
				}
				// The end-of-menu position is computed once, and later moves step on from it
				// through getNextPosition.
				if (mpi == null) {
					mpi = getNewMenuPosition("last", null, 1);
				}
				UpdateSql us = new UpdateSql("update maxmenu set ");
				us.addColumnValue("subposition", 0);
				mpi.getNextPosition();
				us.addColumnValue("position", mpi.getCurrentPosition());
				WhereSql ws = new WhereSql(" where " + menuSelect + " and ");
				ws.addColumnValue("position", as.getInt("position"));
				ws.addColumnValue("subposition", as.getInt("subposition"));
				SQLUtility.doSql(dc, us.generateUpdateSql() + ws.generateWhereSql());
				changeMade = true;
			}
		}
		// After any update the structure is rebuilt from the table so it matches what is stored.
		MenuStructure ret = ms;
		if (changeMade) {
			ret = new MenuStructure(getMenuRows());
		}
		return ret;
	}

	/**
	 * First, each header's submenu is tidied recursively, and a header whose submenu ends up empty
	 * is deleted. Then leading, trailing and doubled separators are removed until a full pass
	 * changes nothing. [SEP, OPT, SEP, SEP, empty HEADER, SEP] ends as [OPT].
	 */
	private void cleanUp(MenuStructure ms) throws SQLException {
		int cur = 0;
		while (cur < ms.size()) {
			MenuStructure submenu = ms.getSubMenu(cur);
			if (submenu == null) {
				cur++;
			} else {
				MenuModel.this.cleanUp(submenu);
				if (submenu.isEmpty()) {
					AttributeStorage as = ms.remove(cur);
					deleteMenuRow(as);
				} else {
					cur++;
				}
			}
		}

		// Repeats because removing one separator can expose another at an end or next to a
		// separator.
		boolean changeMade;
		do {
			changeMade = false;
			if (ms.isEmpty()) {
				return;
			} else {
				if (MenuModel.this.isSeparator(ms.getFirst().getString("elementtype"))) {
					AttributeStorage separator = ms.removeFirst();
					deleteMenuRow(separator);
					changeMade = true;
				}
				if (!ms.isEmpty() && MenuModel.this.isSeparator(ms.getLast().getString("elementtype"))) {
					AttributeStorage separator = ms.removeLast();
					deleteMenuRow(separator);
					changeMade = true;
				}
				cur = 1;
				while (cur < ms.size()) {
					if (MenuModel.this.isSeparator(ms.get(cur))) {
						if (MenuModel.this.isSeparator(ms.get(cur - 1))) {
							AttributeStorage as = ms.remove(cur);
							deleteMenuRow(as);
							changeMade = true;
						} else {
							cur++;
						}
					} else {
						// A non-separator at cur means the entry at cur+1 cannot follow a
						// separator, so that index is skipped.
						cur = cur + 2;
					}
				}
			}
		} while (changeMade);
	}

	/**
	 * The menu scope is added to the maxmenuid match, so only a row of this app and menutype can
	 * be deleted.
	 */
	private void deleteMenuRow(AttributeStorage as) throws SQLException {
		SQLUtility.doSql(dc, "delete from maxmenu where " 
				+ getMenuSelect(app, menuType) + " and maxmenuid = " + as.getLong("maxmenuid"));
	}

	/**
	 * Compares a stored elementtype against the code resolved by getElementType, so synonym-mapped
	 * codes are recognised.
	 */
	boolean isHeader(String elementType) throws SQLException {
		return elementType.equals(getElementType("HEADER"));
	}

	private boolean isHeader(AttributeStorage as) throws SQLException {
		return isHeader(as.getString("elementtype"));
	}

	private boolean isOption(String elementType) throws SQLException {
		return elementType.equals(getElementType("OPTION"));
	}

	private boolean isSeparator(String elementType) throws SQLException {
		return elementType.equals(getElementType("SEP"));
	}

	private boolean isSeparator(AttributeStorage as) throws SQLException {
		return isSeparator(as.getString("elementtype"));
	}
}
