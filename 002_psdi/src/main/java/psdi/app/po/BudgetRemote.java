/*
 * Declares the remote contract of a budget: attribute, relationship and list names held as string
 * constants, plus the status checks and accessors that its children call on their owner. Lines and
 * axis numbers cast their owner to this type to copy its org, site and number. They also read its
 * status to set their own flags and to allow or refuse deletion.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

/**
 * Defines the remote interface for the Budget mbo
 */
public interface BudgetRemote extends StatefulMboRemote {

    /**
     * The attribute-name constants are upper case, except CALCSTART and CALCEND, which are lower
     * case.
     */
    public static final String SITEID = "SITEID";

    public static final String SUPERVISOR = "SUPERVISOR";
    public static final String CHANGEDATE = "CHANGEDATE";
    public static final String CHANGEDBY = "CHANGEDBY";
    public static final String CREATEDATE = "CREATEDATE";
    public static final String CREATEDBY = "CREATEDBY";
    public static final String STATUS = "STATUS";
    public static final String BUDGETNUM = "BUDGETNUM";
    public static final String BUDGETCODE = "BUDGETCODE";
    public static final String FINANCIALPERIOD = "FINANCIALPERIOD";
    public static final String YEAR = "YEAR";
    public static final String ORGID = "ORGID";
    public static final String DESCRIPTION = "DESCRIPTION";

    public static final String CALCSTART = "calcstart";
    public static final String CALCEND = "calcend";

    /**
     * These constants name related collections as strings. BUDGETANALYSISAXIS is the same name
     * that an axis number passes to getMboSet.
     */
    public static final String BUDGET_ANALYSISAXIS = "BUDGETANALYSISAXIS";
    public static final String BUDGET_LINES = "BUDGETLINES";
    public static final String BUDGET_FLAGS = "FLAGS";
    public static final String BUDGET_RULES = "BUDGETRULE";

    public static final String STATUS_HISTORY = "BUDGETSTATUS";
    public static final String STATUS_LISTNAME = "BUDGET_STATUS";

    public void generateBudget(boolean regenerate) throws RemoteException, MXException;

    public void updateBudget() throws RemoteException, MXException;

    public boolean isCancelled() throws RemoteException, MXException;

    public boolean isClosed() throws RemoteException, MXException;

    public boolean isDraft() throws RemoteException, MXException;

    public boolean isApproved() throws RemoteException, MXException;

    /**
     * This check, together with isApproved, isClosed and isCancelled, decides which line fields
     * are read-only and whether lines and axis numbers can be deleted.
     */
    public boolean isWaitingForApproval() throws RemoteException, MXException;

    public String getSupervisor() throws RemoteException, MXException;

    public String getOrgID() throws RemoteException, MXException;

    /**
     * Lines treat a null or empty result as a budget without a site and leave their own SITEID
     * unset.
     */
    public String getSiteID() throws RemoteException, MXException;

    public String getBudgetNum() throws RemoteException, MXException;

    public BudgetAnalysisAxisNumberSetRemote getBudgetAnalysisAxes() throws RemoteException, MXException;

    /**
     * Deleting an axis number calls deleteAll on the set this returns.
     */
    public BudgetLineSetRemote getLines() throws RemoteException, MXException;

    public BudgetRuleSetRemote getRules() throws RemoteException, MXException;

    public String getStatus() throws RemoteException, MXException;

    public void removeAllLines() throws RemoteException, MXException;
}
