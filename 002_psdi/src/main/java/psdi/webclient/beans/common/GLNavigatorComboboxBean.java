package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Bean of the GL navigator's segment combobox: its one row holds the chosen segment. It hands
 * itself to the navigator dialog's bean, which sets the segment as the user moves.
 */
public class GLNavigatorComboboxBean extends DataBean
{
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
		// The combobox keeps the chosen segment in a row, so an empty set gets one added.
		if (getMboSet().isEmpty())
			getMboSet().add();
		DataBean dialogBean = creatingControl.getPage().getDataBean();
		// Only a GL navigator dialog bean takes this reference. On other pages the bean stays
		// unlinked.
		if (dialogBean instanceof GLNavigatorDialogBean)
			((GLNavigatorDialogBean) dialogBean).comboboxBean = this;
	}
}
