/*
 * Loads one page of child records and groups them into DataItems keyed by each record's idAttr
 * value. The page start and size come from the table control on the current page when one exists,
 * otherwise from the presentation.
 */
package psdi.webclient.beans.linear;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.controls.Table;

class GroupedChildrenDataSet extends DataSet {

	public GroupedChildrenDataSet(LinearClientSession session, MboRemote parentMbo, DataSetInfo setInfo, DataSet parent)
			throws RemoteException, MXException {
		super(session, parentMbo, setInfo, parent);
	}

	public void loadData() throws MXException, RemoteException {
		if (!loaded) {
			super.loadData();
			if (mboSet != null) {
				DataItemGrouper grouper = getItemGrouper();
				String controlInstanceName = getControlInstanceName(setInfo.beanId);
				Table table = (Table) session.getWebClientSession().getCurrentApp().getCurrentPage()
						.getControlInstance(controlInstanceName);

				MboRemote mbo;
				int rowsPerPage = 0;
				int currentRow = 0;
				// Example: old current row 20 with 10 rows per page processes records 20 to 29.
				// The loop stops early at the first null record.
				if (table != null) {
					currentRow = table.getOldCurrentRow();
					rowsPerPage = Integer.parseInt(table.getBody().getProperty("displayrowsperpage"));
				}
				else {
					rowsPerPage = getRowsPerPageFromPresentation(controlInstanceName);
				}
				for (int i = currentRow; (mbo = mboSet.getMbo(i)) != null; i++) {
					if (i < (currentRow + rowsPerPage)) {
						lvcInfoMsgUtil.getLvcInfoTmptRelmbo(mbo);

						if (shouldAdd(mbo)) {
							String id = mbo.getString(idAttr);
							DataItem item = grouper.getItem(id, mbo);
							// Records sharing an id share one DataItem, which is listed once; each
							// record is still added to it as an element.
							if (!items.contains(item)) {
								items.add(item);
							}
							item.addElement(this, mbo, lvcInfoMsgUtil);
						}
					}
					else
						break;
				}
			}
		}
	}

	/**
	 * Subclass hook; returning false leaves a record out of the groups.
	 */
	protected boolean shouldAdd(MboRemote mbo) throws RemoteException, MXException {
		return true;
	}

	private DataItemGrouper getItemGrouper() {
		return new DefaultItemGrouper(this);
	}

}
