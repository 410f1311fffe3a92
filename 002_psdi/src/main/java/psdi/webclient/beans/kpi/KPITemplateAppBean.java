/*
 * Generates KPI records from a KPI template's KPITEMPLATEMAINS children, either for the selected
 * rows on the list tab or for the current record. Each child yields a KPI named from the template
 * and child numbers. That KPI is looked up in the template's ALLKPIS set and then updated, added
 * or skipped, and template and child values are copied onto it. Per-child errors become warnings
 * on the child set, which are handed to the client session; then one save and a summary message
 * follow. DELETE can also remove child templates after a yes/no/cancel prompt.
 */
package psdi.webclient.beans.kpi;

import com.ibm.tivoli.maximo.util.StringUtil;
import com.ibm.tivoli.maximo.util.mbo.IterableMboSet;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.kpi.KPI;
import psdi.app.kpi.KPITemplate;
import psdi.app.kpi.KPITemplateMain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

public class KPITemplateAppBean extends AppBean {

	public KPITemplateAppBean() {
		super();
	}

	/**
	 * On the list tab every selected results row is processed and the results bean is saved if
	 * dirty. Otherwise pending edits are saved before the current record is processed, and queued
	 * warnings are shown at the end.
	 */
	public int GENKPI() throws MXException, RemoteException {
		if (app.onListTab()) {
			ResultsBean rsb = this.getResultsBean();
			MboSetRemote rsbMboSet = rsb.getMboSet();
			Vector<MboRemote> selection = rsbMboSet.getSelection();
			processGENKPIonList(selection);
			if (rsb.toBeSaved()) {
				rsb.save();
			}
		}
		else {
			if (toBeSaved()) {
				SAVE();
			}
			processGENKPI(getMbo());
		}
		clientSession.handleMXWarnings(false);
		return EVENT_HANDLED;
	}

	void processGENKPIonList(Vector<MboRemote> selection) throws RemoteException, MXException {
		// A null or empty selection fails before any template is processed.
		if (selection == null || selection.size() <= 0) {
			throw new MXApplicationException("jspmessages", "table_noselectedrows");
		}
		for (MboRemote mbo : selection) {
			processGENKPI(mbo);
		}
	}

	void processGENKPI(MboRemote mbo) throws RemoteException, MXException {
		KPITemplate template = (KPITemplate) mbo;

		// validateQuery sits outside the per-child try, so its errors abort generation for this
		// template.
		template.validateQuery();

		int added = 0;
		int skipped = 0;

		MboSetRemote existingKPIs = template.getMboSet("ALLKPIS");
		existingKPIs.reset();
		MboSetRemote relatedKPIs = template.getMboSet("KPITEMPLATEMAINS");
		relatedKPIs.reset();

		int updated = 0;
		// Each child is handled in its own try: an MXException becomes a warning on relatedKPIs
		// and the loop moves on to the next child.
		for (MboRemote m : new IterableMboSet(relatedKPIs)) {
			try {
				KPITemplateMain kpi = (KPITemplateMain) m;
				
				String query = createQuery(kpi);

				// Example: template "T1" with child "3" gives the KPI name "T1_3".
				String kpiName = createKPIName(template, kpi);
				String kpiDesc = StringUtil.firstNonEmpty(kpi.getString("DESCRIPTION"),
						template.getString("DESCRIPTION"));
				MboRemote main = getExistingKPI(kpiName, existingKPIs);

				// An existing KPI is updated in place unless isReadOnly flags it. Read-only ones
				// count as skipped and get a kpigen_skip_update warning.
				if (main != null) {
					if (isReadOnly(main)) {
						skipped++;
						relatedKPIs.addWarning(new MXApplicationException("kpi", "kpigen_skip_update", new Object[] {
								kpiName }));
						continue;
					}
					updated++;
				}
				else {
					// New KPIs carry the template and child numbers, so a later run treats them as
					// updatable rather than read-only.
					main = existingKPIs.add();
					main.setValue("KPITEMPLATENUM", kpi.getString("KPITEMPLATENUM"));
					main.setValue("KPITEMPLATEMAINNUM", kpi.getString("KPITEMPLATEMAINNUM"));
					main.setValue("kpiname", kpiName, 11L);
					added++;
				}
				((KPI) main).setClearRelatedKPI(false);

				// App, owner, format, long description and trend settings come from the template.
				// Thresholds, target and the public and active flags come from the child. The
				// description is the child's, falling back to the template's.
				main.setValue("app", template.getString("APP"), 11L);
				main.setValue("cautionmax", kpi.getDouble("CAUTIONMAX"), 11L);
				main.setValue("cautionmin", kpi.getDouble("CAUTIONMIN"), 11L);
				main.setValue("description", kpiDesc, 11L);
				main.setValue("description_longdescription", template.getString("DESCRIPTION_LONGDESCRIPTION"),
						11L);
				main.setValue("format", template.getString("FORMAT"), 11L);
				main.setValue("ispublic", kpi.getBoolean("ISPUBLIC"), 11L);
				main.setValue("owner", template.getString("OWNER"), 11L);
				main.setValue("realtime", kpi.getBoolean("ISACTIVE"), 11L);
				main.setValue("selectstmt", query);
				main.setValue("target", kpi.getDouble("TARGET"), 11L);
				main.setValue("lastupdated", MXServer.getMXServer().getDate(), 11L);
				main.setValue("trendenabled", template.getBoolean("TRENDENABLED"), 11L);
				main.setValue("trendbatchsize", template.getDouble("TRENDBATCHSIZE"), 11L);
			}
			catch (MXException ex) {
				relatedKPIs.addWarning(ex);
			}
		}

		clientSession.addMXWarnings(relatedKPIs.getWarnings());
		// Example of the messages: with 3 children, 2 generated and 1 skipped, some_kpis_saved
		// gets (2, 1, template number). With only skips, kpis_were_generated reports 0. With no
		// children at all, no_kpis_defined is raised.
		if (added + updated > 0) {
			try {
				SAVE();
				if (skipped > 0) {
					clientSession.addWarning(new MXApplicationException("kpi", "some_kpis_saved",
							new Object[] { (added + updated), skipped, (template.getString("kpitemplatenum")) }));
				}
				else {
					clientSession.addWarning(new MXApplicationException("kpi", "kpis_were_generated", new Object[] {
							(added + updated), (template.getString("kpitemplatenum")) }));
				}
			}
			catch (MXException me) {
				// If the save fails, the KPI set is rolled back and reset and SAVE is tried again.
				// Anything thrown by that retry is only printed, and the first error is shown as a
				// warning.
				existingKPIs.rollback();
				existingKPIs.reset();
				try {
					SAVE();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				clientSession.addWarning(me);
			}
		}
		else if (skipped > 0) {
			clientSession.addWarning(new MXApplicationException("kpi", "kpis_were_generated", new Object[] { 0,
					(template.getString("kpitemplatenum")) }));
		}
		else {
			clientSession.addWarning(new MXAccessException("kpi", "no_kpis_defined", new Object[] { (template
					.getString("kpitemplatenum")) }));
		}
	}

	/**
	 * An existing KPI with no KPITEMPLATEMAINNUM is treated as read-only, so generation never
	 * overwrites it.
	 */
	boolean isReadOnly(MboRemote main) throws RemoteException, MXException {
		return main != null && main.isNull("KPITEMPLATEMAINNUM");
	}

	/**
	 * Linear scan with an exact, case-sensitive match on kpiname; a null name matches nothing.
	 */
	MboRemote getExistingKPI(String kpiName, MboSetRemote existingKPIs) throws RemoteException, MXException {
		if (kpiName == null) {
			return null;
		}
		for (MboRemote mbo : new IterableMboSet(existingKPIs)) {
			if (kpiName.equals(mbo.getString("kpiname"))) {
				return mbo;
			}
		}
		return null;
	}

	String createQuery(KPITemplateMain kpi) throws RemoteException, MXException {
		// The select statement is whatever validateTemplate returns; its errors surface as
		// per-child warnings.
		return kpi.validateTemplate();
	}

	String createKPIName(KPITemplate template, KPITemplateMain kpi) throws RemoteException, MXException {
		return template.getString("KPITEMPLATENUM") + "_" + kpi.getString("KPITEMPLATEMAINNUM");
	}

	/**
	 * If the record has KPITEMPLATES children, the first pass (negative message return) asks
	 * yes/no/cancel. Yes deletes the record and its children, No deletes only the record, and
	 * Cancel deletes nothing. A null current record also does nothing.
	 */
	public int DELETE() throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		if (mbo != null) {
			MboSetRemote mboSet = mbo.getMboSet("KPITEMPLATES");
			if (!mboSet.isEmpty()) {
				WebClientEvent event = clientSession.getCurrentEvent();
				int msgRet = event.getMessageReturn();

				if (msgRet < 0) {
					throw new MXApplicationYesNoCancelException("KPITemplateAppBean_DELETE", "kpi",
							"delete_all_kpis_and_children");
				}

				if (msgRet == WebClientSession.MSG_BTNYES) {
					// The record is deleted and saved first; the children are then fetched from
					// the same record, deleted and saved separately.
					superDELETE();
					MboSetRemote childTemplates = mbo.getMboSet("KPITEMPLATES");
					childTemplates.deleteAll();
					childTemplates.save();
				}
				else if (msgRet == WebClientSession.MSG_BTNNO) {
					return super.DELETE();
				}
			}
			else {
				return super.DELETE();
			}
		}
		return AppBean.EVENT_HANDLED;
	}

	/**
	 * Runs the e-signature check, delete and save, then shows the deleterecord message and
	 * switches to the list tab.
	 */
	private void superDELETE() throws RemoteException, MXException {
		this.checkESigAuthenticated("DELETE");
		delete();
		save();
		clientSession.showMessageBox(clientSession.getCurrentEvent(), "system", "deleterecord", (Object[]) null);
		gotoTab(clientSession, "list");
	}

	/**
	 * When changes are pending, the current record is marked modified before the base save. A
	 * RemoteException from that step is ignored and the save still runs.
	 */
	public synchronized void save() throws MXException {
		if (this.toBeSaved()) {
			try {
				this.getMbo().setModified(true);
			}
			catch (RemoteException e) {
			}
		}
		super.save();
	}

}
