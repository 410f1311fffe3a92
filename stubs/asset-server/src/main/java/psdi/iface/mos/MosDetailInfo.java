// Stands in for the asset server's object of an object structure (maxintobjdetail): its columns and children.
package psdi.iface.mos;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MosDetailInfo
{
	private String objectName;
	private String parentObjectName;
	MosDetailInfo parent;
	private List<MosDetailInfo> children = new ArrayList<>();
	private Map<String, IfaceColumnInfo> columns = new LinkedHashMap<>();

	MosDetailInfo(String objectName, String parentObjectName)
	{
		this.objectName = objectName;
		this.parentObjectName = parentObjectName;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public String getParentObjectName()
	{
		return parentObjectName;
	}

	// The columns by name, e.g. DESCRIPTION.
	public Map<String, IfaceColumnInfo> getColumns()
	{
		return columns;
	}

	// The child objects, or null when there are none.
	public List<MosDetailInfo> getChildren()
	{
		return children.isEmpty() ? null : children;
	}

	void addChild(MosDetailInfo child)
	{
		children.add(child);
		child.parent = this;
	}

	// The object names from the primary object down to this one, e.g. PO/POLINE.
	public String getObjectPath()
	{
		return parent == null ? objectName : parent.getObjectPath() + "/" + objectName;
	}
}
