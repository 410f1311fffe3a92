/*
 * Represents one analysis axis number of a budget, a child record whose editability and deletion
 * follow the owning budget's status. Adding one copies the budget's keys and gives it the next
 * sequence, and deleting one clears every line of the budget. getBudgetCodes reads the linked axis
 * definition, queries the object it names for codes not yet used on a line of this budget, and
 * returns them with their descriptions.
 */
package psdi.app.po;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.CombineWhereClauses;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class BudgetAnalysisAxisNumber extends Mbo implements BudgetAnalysisAxisNumberRemote {

    public BudgetAnalysisAxisNumber(MboSet ms) throws RemoteException {
        super(ms);
    }

    @Override
    public void init() throws MXException {
        super.init();
        try {
            // The owner is cast to a budget, so this record is expected to live under one. Only a
            // draft budget leaves the record editable, and a closed budget blocks deleting it.
            BudgetRemote b = (BudgetRemote) getOwner();
            setFlag(MboConstants.READONLY, !b.isDraft());
            setFlag(MboConstants.NODELETE, b.isClosed());
        } catch (RemoteException re) {
        }
    }

    @Override
    public void canDelete() throws MXException, RemoteException {
        super.canDelete();

        BudgetRemote b = (BudgetRemote) getOwner();
        // Deletion is refused while the budget waits for approval or is closed, which is wider
        // than the NODELETE flag init sets for closed budgets only.
        if (b.isWaitingForApproval() || b.isClosed()) {
            throw new MXApplicationException("budget", "cannotDeleteAxisNumber");
        }

    }

    @Override
    public void add() throws MXException, RemoteException {
        super.add();
        BudgetRemote b = (BudgetRemote) getOwner();
        setValue("BUDGETNUM", b.getBudgetNum());
        setValue("ORGID", b.getOrgID());
        setValue("SITEID", b.getSiteID());
        // The new sequence is one past the set's maximum, so if getSequenceMax returns 3 the new
        // record gets 4.
        setValue("SEQUENCE", 1 + ((BudgetAnalysisAxisNumberSetRemote) getThisMboSet()).getSequenceMax());
    }

    @Override
    public void delete(long accessModifier) throws MXException, RemoteException {
        super.delete(accessModifier);

        BudgetRemote b = (BudgetRemote) getOwner();
        MboSetRemote lines = b.getLines();
        // The lines come from the owning budget rather than from this axis number, so removing any
        // one axis number clears all of the budget's lines.
        lines.deleteAll(accessModifier); // All lines must be deleted

    }

    @Override
    public int getSequence() throws RemoteException, MXException {
        return getInt("SEQUENCE");
    }

    @Override
    public String getBudgetAnalysisAxisNum() throws RemoteException, MXException {
        return getString("BUDGETANALYSISAXISNUM");
    }

    public String getBudgetNum() throws RemoteException, MXException {
        return getString("BUDGETNUM");
    }

    public String getOrgID() throws RemoteException, MXException {
        return getString("ORGID");
    }

    public String getSiteID() throws RemoteException, MXException {
        return getString("SITEID");
    }

    @Override
    public BudgetAnalysisAxisRemote getBudgetAnalysisAxis() throws RemoteException, MXException {
        // Only the first record of the BUDGETANALYSISAXIS relationship is used as this number's
        // axis.
        return (BudgetAnalysisAxisRemote) getMboSet("BUDGETANALYSISAXIS").getMbo(0);
    }

    @Override
    public String getCondition() throws RemoteException, MXException {
        return getString("CONDITION");

    }

    @Override
    public Map<String, String> getBudgetCodes(String orgid, String siteid) throws RemoteException, MXException {
        BudgetAnalysisAxisRemote axis = getBudgetAnalysisAxis();
        // A separate set of the object named by the axis is opened under the current user and is
        // closed once the map is built.
        MboSetRemote mboset = getMboServer().getMboSet(axis.getObjectName(), getUserInfo());
        Map<String, String> map = new HashMap<>();
        String attrName = axis.getAttributeName();
        String descAttrName = axis.getDescriptionAttributeName();

        String wh;
        // Site filtering applies only when a site is passed and the axis object has a SITEID
        // attribute. Otherwise the org-level clause, which has no :3, is used.
        boolean hasSiteId = siteid != null && (mboset.getMboSetInfo().getAttribute("SITEID") != null);

        if (hasSiteId) {

            // Keeps records of the axis object in the given org and site whose attribute value
            // does not appear as BUDGETCODE on any line of this budget. Budget and line are
            // matched on number, org and site.
            wh = " orgid = :1 AND siteid = :3 AND " + "not exists (SELECT * FROM budget INNER JOIN budgetline "
                    + "ON budget.budgetnum = budgetline.budgetnum AND budget.orgid = budgetline.orgid "
                    + "AND budget.siteid = budgetline.siteid " + "WHERE budget.budgetnum = :2 AND "
                    + "budget.orgid = " + axis.getObjectName() + ".orgid AND " + "budget.siteid = "
                    + axis.getObjectName() + ".siteid AND " + "budgetline.budgetcode = " + axis.getObjectName() + "."
                    + attrName + ")";

        } else {
            wh = " orgid = :1 AND                 " + "not exists (SELECT * FROM budget INNER JOIN budgetline "
                    + "ON budget.budgetnum = budgetline.budgetnum AND budget.orgid = budgetline.orgid                                       WHERE budget.budgetnum = :2 AND "
                    + "budget.orgid = "
                    + axis.getObjectName() + ".orgid                                                    AND "
                    + "budgetline.budgetcode = " + axis.getObjectName() + "." + attrName + ")";

        }

        // Binds :1 to the org and :2 to the owning budget's number, not to a parameter. :3 is
        // bound to the site only on the site branch, to match the placeholders in the clause.
        SqlFormat sqf = new SqlFormat(getUserInfo(), wh);
        sqf.setObject(1, axis.getObjectName(), "ORGID", orgid);
        sqf.setObject(2, "BUDGETLINE", "BUDGETNUM",
                ((BudgetRemote) getOwner()).getBudgetNum());

        if (hasSiteId) {
            sqf.setObject(3, axis.getObjectName(), "SITEID", siteid);
        }
        CombineWhereClauses c = new CombineWhereClauses(sqf.format());

        // A non-empty CONDITION on this axis number is combined with the generated clause to
        // narrow the codes further.
        if (getCondition() != null && getCondition().length() > 0) {
            c.addWhere(getCondition());
        }

        mboset.setWhere(c.getWhereClause());
        MboRemote m;

        for (m = mboset.moveFirst(); m != null; m = mboset.moveNext()) {
            // Keys are the axis attribute values and values are their descriptions. If two records
            // share a code, the one read later replaces the earlier entry.
            map.put(m.getString(attrName), m.getString(descAttrName));

        }
        mboset.close();
        return map;

    }
}
