/*
 * Represents one line of a budget. The line takes its keys from the owning budget and decides
 * which budgeted fields may change from the budget's status and the current user. It recomputes
 * its totals and percentages each time it is saved. Amounts change through addAmount, which adds
 * to any named numeric attribute, and substractAmount, which negates the amount first.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A line of a budget.
 */
public class BudgetLine extends Mbo implements BudgetLineRemote {

    public BudgetLine(MboSet ms) throws RemoteException {
        super(ms);

    }

    @Override
    public void canDelete() throws MXException, RemoteException {
        super.canDelete();

        BudgetRemote b = (BudgetRemote) getOwner();
        // Lines of an approved budget can be deleted only when the budget itself is marked for
        // deletion.
        if (b.isApproved() && !b.toBeDeleted()) {
            throw new MXApplicationException("budget", "cannotDeleteLines");
        }

    }

    @Override
    public void add() throws MXException, RemoteException {
        super.add();

        BudgetRemote b = (BudgetRemote) getOwner();

        setValue("ORGID", b.getOrgID());
        setValue("BUDGETNUM", b.getBudgetNum());

        // The site is copied only when the budget has a non-empty one, so a budget without a site
        // leaves SITEID untouched on its lines.
        if (b.getSiteID() != null && b.getSiteID().length() > 0) {
            setValue("SITEID", b.getSiteID());
        }

    }

    @Override
    public void init() throws MXException {
        super.init();
        BudgetRemote b;

        try {
            b = (BudgetRemote) getOwner();
            // Field flags are set in two passes, and the second pass below can lock again fields
            // that this pass made editable.
            if (b.isCancelled()) {
                setFieldFlag(BUDGETED_FIELDS, MboConstants.READONLY, true); // Cannot change budgeted fields if cancelled
                setFieldFlag(BUDGETED_TOTAL_FIELDS, MboConstants.READONLY, true);
            } else {
                setFieldFlag(BUDGETED_FIELDS, MboConstants.REQUIRED, true); // Budgeted fields are required

                // Budgeted fields are editable, their totals are not
                setFieldFlag(BUDGETED_FIELDS, MboConstants.READONLY, false);
                setFieldFlag(BUDGETED_TOTAL_FIELDS, MboConstants.READONLY, true);
            }

            // While approval is pending, budgeted fields stay editable only for the person in the
            // budget's SUPERVISOR field. Once the budget is approved, they are locked for
            // everyone. For example, a user who is not the supervisor sees them read-only during
            // approval.
            if ((b.isWaitingForApproval() && !getUserInfo().getPersonId().equals(b.getString("SUPERVISOR")))
                    || b.isApproved()) {
                setFieldFlag(BUDGETED_FIELDS, MboConstants.READONLY, true);
            } else if (b.isClosed()) {
                // This branch is reached only when the budget is neither approved nor pending for
                // a non-supervisor, and a closed budget then makes the whole line read-only.
                setFlag(MboConstants.READONLY, true);
            }

        } catch (RemoteException re) {
        }

    }

    /**
     * Calculate total values for this record
     */
    public void calculateTotalFields() throws RemoteException, MXException {

        // calculate totals of columns
        setValue("ACTTOTLABHRS", getFloat("ACTINTLABHRS") + getFloat("ACTOUTLABHRS"));
        // Each subtotal is the sum of its two parts, so ESTINTLABHRS 10 and ESTOUTLABHRS 5 give
        // ESTTOTLABHRS 15.
        setValue("ESTTOTLABHRS", getFloat("ESTINTLABHRS") + getFloat("ESTOUTLABHRS"));
        setValue("APPTOTLABHRS", getFloat("APPINTLABHRS") + getFloat("APPOUTLABHRS"));
        setValue("ESTTOTLABCOST", getFloat("ESTINTLABCOST") + getFloat("ESTOUTLABCOST"));
        setValue("ESTTOTMATCOST", getFloat("ESTSTOMATCOST") + getFloat("ESTDIRMATCOST"));
        setValue("ACTTOTLABCOST", getFloat("ACTINTLABCOST") + getFloat("ACTOUTLABCOST"));
        setValue("ACTTOTMATCOST", getFloat("ACTSTOMATCOST") + getFloat("ACTDIRMATCOST"));
        setValue("APPTOTLABCOST", getFloat("APPINTLABCOST") + getFloat("APPOUTLABCOST"));
        setValue("APPTOTMATCOST", getFloat("APPSTOMATCOST") + getFloat("APPDIRMATCOST"));
        // The grand totals add all six cost parts directly rather than reusing the labour and
        // material subtotals.
        setValue(
                "ESTTOTCOST",
                getFloat("ESTINTLABCOST") + getFloat("ESTOUTLABCOST") + getFloat("ESTSTOMATCOST")
                        + getFloat("ESTDIRMATCOST") + getFloat("ESTSERVCOST") + getFloat("ESTTOOLCOST"));
        setValue(
                "ACTTOTCOST",
                getFloat("ACTINTLABCOST") + getFloat("ACTOUTLABCOST") + getFloat("ACTSTOMATCOST")
                        + getFloat("ACTDIRMATCOST") + getFloat("ACTSERVCOST") + getFloat("ACTTOOLCOST"));
        setValue(
                "APPTOTCOST",
                getFloat("APPINTLABCOST") + getFloat("APPOUTLABCOST") + getFloat("APPSTOMATCOST")
                        + getFloat("APPDIRMATCOST") + getFloat("APPSERVCOST") + getFloat("APPTOOLCOST"));

        // Budget totals are set with NOACCESSCHECK, unlike the other totals.
        setValue("BUDTOTLABHRS", getFloat("BUDINTLABHRS") + getFloat("BUDOUTLABHRS"),
                MboConstants.NOACCESSCHECK);
        setValue("BUDTOTLABCOST", getFloat("BUDINTLABCOST") + getFloat("BUDOUTLABCOST"),
                MboConstants.NOACCESSCHECK);
        setValue("BUDTOTMATCOST", getFloat("BUDSTOMATCOST") + getFloat("BUDDIRMATCOST"),
                MboConstants.NOACCESSCHECK);
        // BUDTOTCOST reads BUDTOTLABCOST and BUDTOTMATCOST, so those two must be set above first.
        // Computing it earlier would use their previous values.
        setValue(
                "BUDTOTCOST",
                getFloat("BUDTOTLABCOST") + getFloat("BUDTOTMATCOST") + getFloat("BUDSERVCOST") + getFloat("BUDTOOLCOST"),
                MboConstants.NOACCESSCHECK);

        // Percentages are based on budgeted amounts; guarded to avoid dividing by 0
        if (getFloat("BUDINTLABCOST") > 0) {
            // Each percentage is the amount divided by its budgeted base, times 100, so
            // APPINTLABCOST 25 against BUDINTLABCOST 100 gives 25. When the base is zero or
            // negative, the percentage keeps its previous value and is not reset.
            setValue("APPINTLABPCT", getFloat("APPINTLABCOST") / getFloat("BUDINTLABCOST") * 100);
        }

        if (getFloat("BUDOUTLABCOST") > 0) {
            setValue("APPOUTLABPCT", getFloat("APPOUTLABCOST") / getFloat("BUDOUTLABCOST") * 100);
        }

        if (getFloat("BUDTOTLABCOST") > 0) {
            setValue("APPTOTLABPCT", getFloat("APPTOTLABCOST") / getFloat("BUDTOTLABCOST") * 100);
        }

        if (getFloat("BUDSTOMATCOST") > 0) {
            setValue("APPSTOMATPCT", getFloat("APPSTOMATCOST") / getFloat("BUDSTOMATCOST") * 100);
        }

        if (getFloat("BUDDIRMATCOST") > 0) {
            setValue("APPDIRMATPCT", getFloat("APPDIRMATCOST") / getFloat("BUDDIRMATCOST") * 100);
        }

        if (getFloat("BUDTOTMATCOST") > 0) {
            setValue("APPTOTMATPCT", getFloat("APPTOTMATCOST") / getFloat("BUDTOTMATCOST") * 100);
        }

        if (getFloat("BUDSERVCOST") > 0) {
            setValue("APPSERVPCT", getFloat("APPSERVCOST") / getFloat("BUDSERVCOST") * 100);
        }

        if (getFloat("BUDTOOLCOST") > 0) {
            setValue("APPTOOLPCT", getFloat("APPTOOLCOST") / getFloat("BUDTOOLCOST") * 100);
        }

        if (getFloat("BUDTOTCOST") > 0) {
            setValue("APPTOTPCT", getFloat("APPTOTCOST") / getFloat("BUDTOTCOST") * 100);
        }

        // The ACT percentages follow the same pattern, using actual amounts against the same
        // budgeted bases.
        if (getFloat("BUDINTLABCOST") > 0) {
            setValue("ACTINTLABPCT", getFloat("ACTINTLABCOST") / getFloat("BUDINTLABCOST") * 100);
        }

        if (getFloat("BUDOUTLABCOST") > 0) {
            setValue("ACTOUTLABPCT", getFloat("ACTOUTLABCOST") / getFloat("BUDOUTLABCOST") * 100);
        }

        if (getFloat("BUDTOTLABCOST") > 0) {
            setValue("ACTTOTLABPCT", getFloat("ACTTOTLABCOST") / getFloat("BUDTOTLABCOST") * 100);
        }

        if (getFloat("BUDSTOMATCOST") > 0) {
            setValue("ACTSTOMATPCT", getFloat("ACTSTOMATCOST") / getFloat("BUDSTOMATCOST") * 100);
        }

        if (getFloat("BUDDIRMATCOST") > 0) {
            setValue("ACTDIRMATPCT", getFloat("ACTDIRMATCOST") / getFloat("BUDDIRMATCOST") * 100);
        }

        if (getFloat("BUDTOTMATCOST") > 0) {
            setValue("ACTTOTMATPCT", getFloat("ACTTOTMATCOST") / getFloat("BUDTOTMATCOST") * 100);
        }

        if (getFloat("BUDSERVCOST") > 0) {
            setValue("ACTSERVPCT", getFloat("ACTSERVCOST") / getFloat("BUDSERVCOST") * 100);
        }

        if (getFloat("BUDTOOLCOST") > 0) {
            setValue("ACTTOOLPCT", getFloat("ACTTOOLCOST") / getFloat("BUDTOOLCOST") * 100);
        }

        if (getFloat("BUDTOTCOST") > 0) {
            setValue("ACTTOTPCT", getFloat("ACTTOTCOST") / getFloat("BUDTOTCOST") * 100);
        }

    }

    /**
     * Updates the totals on this line before saving it.
     */
    @Override
    protected void save() throws MXException, RemoteException {
        // Totals are recomputed before the parent save, so the stored totals and percentages match
        // the fields as they stand at save time.
        calculateTotalFields();
        super.save();
    }

    @Override
    public String getBudgetCode() throws RemoteException, MXException {
        return getString("BUDGETCODE");
    }

    @Override
    public void addAmount(String type, float amount) throws RemoteException, MXException {
        // type is an attribute name, so addAmount("ACTSERVCOST", 50) on a stored 200 sets it to
        // 250.
        float value = getFloat(type);
        setValue(type, amount + value);

    }

    @Override
    public void substractAmount(String type, float amount) throws RemoteException, MXException {
        // Subtraction reuses addAmount with the sign flipped, so substractAmount(type, 30) on 250
        // leaves 220.
        addAmount(type, -amount);

    }

    @Override
    public void setBudgetCode(String budgetCode) throws RemoteException, MXException {
        setValue("BUDGETCODE", budgetCode);
    }

    @Override
    public void setDescription(String description) throws RemoteException, MXException {
        setValue("DESCRIPTION", description);
    }

    public String getDescription() throws RemoteException, MXException {
        return getString("DESCRIPTION");

    }

}
