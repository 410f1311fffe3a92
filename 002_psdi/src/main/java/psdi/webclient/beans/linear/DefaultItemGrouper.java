package psdi.webclient.beans.linear;

import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboRemote;

/**
 * Groups the rows of a data set by their id: the first row of an id makes its item, later rows
 * get the same item.
 */
public class DefaultItemGrouper implements DataItemGrouper {

	private Map<String, DataItem> byId = new HashMap<String, DataItem>();

	public DefaultItemGrouper(DataSet dataSet) {
	}

	public DataItem getItem(String id, MboRemote mbo) {
		DataItem item = byId.get(id);
		// An item is created the first time an id is seen and kept for the grouper's life. The row
		// passed in plays no part in the choice.
		if (item == null) {
			item = new DataItem(id);
			byId.put(id, item);
		}
		return item;
	}
}
