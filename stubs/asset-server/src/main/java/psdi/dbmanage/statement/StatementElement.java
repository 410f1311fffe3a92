// Stand-in for the database-configuration tool's element of a configuration script, with its values and children.
package psdi.dbmanage.statement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatementElement {
	private final String nodeType;
	private final Map<String, String> values = new HashMap<String, String>();
	private final List<StatementElement> children = new ArrayList<StatementElement>();

	public StatementElement(String nodeType, Map<String, String> values) {
		this.nodeType = nodeType;
		this.values.putAll(values);
	}

	public String getNodeType() {
		return nodeType;
	}

	public boolean isSet(String name) {
		return values.get(name) != null;
	}

	public String getString(String name) {
		return values.get(name);
	}

	public void addChild(StatementElement child) {
		children.add(child);
	}

	public void removeChild(StatementElement child) {
		children.remove(child);
	}

	public List<StatementElement> getChildren() {
		return children;
	}

	public List<StatementElement> getChildren(String nodeType) {
		List<StatementElement> list = new ArrayList<StatementElement>();
		for (StatementElement child : children) {
			if (child.getNodeType().equals(nodeType)) {
				list.add(child);
			}
		}
		return list;
	}
}
