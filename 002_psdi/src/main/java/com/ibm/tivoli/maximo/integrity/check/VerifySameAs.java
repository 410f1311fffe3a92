/*
 * Checks the same-as links between rows of maxattribute and reports problems found on one
 * connection. checkPerConnection runs four independent queries in turn: same-as targets that have
 * no row, attributes that both point to a root and are pointed at, same-as pairs whose type,
 * length or scale differ, and pairs whose must-be flag differs. Each non-empty result becomes one
 * Report holding an ICMessage with one entry per row. The chain and size checks also attach a
 * MultiStepRepair of SQL updates against the configuration tables. The tenant filter applies only
 * to the first two queries.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ICMessage;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;
import com.ibm.tivoli.maximo.integrity.repair.MultiStepRepair;
import com.ibm.tivoli.maximo.integrity.repair.RepairSQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.StringUtility;

public class VerifySameAs extends CheckTenantData {

    public VerifySameAs(DatabaseInformation di, ReportCollector rc)
    {
        super(di, rc);
    }

    /**
     * Runs the four checks in a fixed order on the given connection. Each check reads maxattribute
     * directly and calls reportProblem at most once, so a connection with several kinds of fault
     * yields several separate reports, and no check depends on another's result.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void checkPerConnection(Connection dc) throws Exception
    {
        // With multi-tenancy enabled the clause limits rows to the current tenant; otherwise it is
        // empty and the queries are unchanged. It is appended to the outer where of the first
        // query but inside the exists subquery of the second, so there it filters the referring
        // rows b.
        String tenantClause;
        if (di.isMTEnabled())
        	tenantClause = " and tenantid = " + currentTenant.getTenantID(); //$NON-NLS-1$
        else
        	tenantClause = ""; //$NON-NLS-1$
		
        // The same four names drive the select list and are read back by name from each
        // AttributeStorage below.
        AttributeStorageDefinition asd = new AttributeStorageDefinition(new String[]{"objectname", "attributename", "sameasobject", "sameasattribute"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Selects rows whose same-as pair names an object and attribute with no row of its own,
        // for example A.X same as B.Y when B has no Y.
        String query = new StringBuilder() //
                .append("select ").append(asd.getSelectColumns()).append(" from maxattribute a") //$NON-NLS-1$ //$NON-NLS-2$
                .append("	where sameasobject is not null and sameasattribute is not null") //$NON-NLS-1$
                .append("	and not exists (select 1 from maxattribute b where b.objectname = a.sameasobject and b.attributename = a.sameasattribute)") //$NON-NLS-1$
                .append(tenantClause).toString(); //$NON-NLS-1$

        List<AttributeStorage> list = SQLUtility.selectAll(dc, query, asd);
        // An empty result means every same-as target exists, and nothing is reported.
        if (!list.isEmpty())
        {
            // One message collects every dangling attribute as object.attribute; this report is
            // built without a repair.
            ICMessage icm = new ICMessage(new MXSystemException("configdb", "MISSINGSAMEAS")); //$NON-NLS-1$ //$NON-NLS-2$

            for (AttributeStorage as : list)
            {
                String objName = as.getString("objectname"); //$NON-NLS-1$
                String attrName= as.getString("attributename"); //$NON-NLS-1$

                icm.addToList(objName + "." + attrName); //$NON-NLS-1$
            }
            reportProblem(new Report(icm, di));
        }

        // Reads the middle links of two-level same-as chains: attributes that have a same-as
        // target and are themselves the target of another attribute.
        AttributeStorageDefinition chainDef = new AttributeStorageDefinition(new String[]{"objectname", "attributename", "sameasobject", "sameasattribute"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Example: with A.X same as B.Y and B.Y same as C.Z, this returns B.Y with sameasobject C
        // and sameasattribute Z.
        String chainQuery = new StringBuilder() //
                .append("select ").append(chainDef.getSelectColumns()).append(" from maxattribute a") //$NON-NLS-1$ //$NON-NLS-2$
                .append("	where sameasobject is not null and sameasattribute is not null") //$NON-NLS-1$
                .append("	and exists (select 1 from maxattribute b where a.objectname = b.sameasobject and a.attributename = b.sameasattribute") //$NON-NLS-1$
                .append(tenantClause).append(")").toString(); //$NON-NLS-1$

        List<AttributeStorage> chainList = SQLUtility.selectAll(dc, chainQuery, chainDef);
        if (!chainList.isEmpty())
        {
            ICMessage icm = new ICMessage(new MXSystemException("configdb", "ROOTANDSAMEAS")); //$NON-NLS-1$ //$NON-NLS-2$
            MultiStepRepair msr = new MultiStepRepair();

            for (AttributeStorage as : chainList)
            {
                String tableName = as.getString("objectname"); //$NON-NLS-1$
                String columnName = as.getString("attributename"); //$NON-NLS-1$

                // Entries here are object and attribute separated by a space, unlike the dotted
                // form used by the other checks.
                icm.addToList(tableName + " " + columnName); //$NON-NLS-1$

                String rootTable = as.getString("sameasobject"); //$NON-NLS-1$
                String rootColumn = as.getString("sameasattribute"); //$NON-NLS-1$

                // Both branches write the same two repairs; pre-Merlin databases get them against
                // maxsyscolscfg and maxtablescfg, later ones against maxattributecfg and
                // maxobjectcfg.
                if (di.isPreMerlin())
                {
                    // Repoints every attribute that uses this middle link straight at its root and
                    // flags it changed, so in the example A.X becomes same as C.Z.
                    msr.add(new RepairSQL(dc, "Update maxsyscolscfg Set changed = 'Y', sameastable = '" + rootTable + "', sameascolumn = '" + rootColumn + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                              "' Where sameastable = '" + tableName + "' And sameascolumn = '" + columnName + "'")); //$NON-NLS-1$ //$NON-NLS-2$
                    // The subquery reads maxsyscolumns, not the cfg table, so it still finds the
                    // referring tables by the old same-as values that the previous update changed
                    // only in maxsyscolscfg.
                    msr.add(new RepairSQL(dc, "Update maxtablescfg Set changed='A' Where tbname in (Select tbname From maxsyscolumns Where sameastable = '" + //$NON-NLS-1$
                                              tableName + "' And sameascolumn = '" + columnName + "')")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else
                {
                    msr.add(new RepairSQL(dc, "Update maxattributecfg Set changed = 'Y', sameasobject = '" + rootTable + "', sameasattribute = '" + rootColumn + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                              "' Where sameasobject = '" + tableName + "' And sameasattribute = '" + columnName + "' ")); //$NON-NLS-1$ //$NON-NLS-2$
                    // As in the pre-Merlin branch, the subquery reads maxattribute, which still
                    // holds the old same-as values, so the objects owning the referring attributes
                    // are found after the cfg update runs.
                    msr.add(new RepairSQL(dc, "Update maxobjectcfg Set changed='A' Where objectname in (Select objectname From maxattribute Where sameasobject = '" + //$NON-NLS-1$
                                              tableName + "' And sameasattribute = '" + columnName + "')")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            reportProblem(new Report(icm, di, msr));
        }

        // Self-join pairing each attribute a with its same-as source b, returned when maxtype,
        // length or scale differ. The c_ aliases mark the copying attribute and s_ the source, so
        // both sides come back in one row.
        String sizeQuery = "select a.objectname as c_objectname, a.attributename as c_attributename, a.maxtype as c_maxtype, a.length as c_length, a.scale as c_scale, " + //$NON-NLS-1$
                        "b.objectname as s_objectname, b.attributename as s_attributename, b.maxtype as s_maxtype, b.length as s_length, b.scale as s_scale " + //$NON-NLS-1$
                        "from maxattribute a, maxattribute b where a.sameasobject = b.objectname and a.sameasattribute = b.attributename " + //$NON-NLS-1$
                        "and (a.maxtype != b.maxtype or a.length != b.length or a.scale != b.scale)"; //$NON-NLS-1$

        // Names and storage classes are matched by position, so both arrays must keep the same
        // length and order; length and scale are read as integers for getInt below.
        String[] names = new String[] { "c_objectname", "c_attributename", "c_maxtype", "c_length", "c_scale", //$NON-NLS-1$
                                        "s_objectname", "s_attributename", "s_maxtype", "s_length", "s_scale"};    //$NON-NLS-1$
        AttributeClass[] storage = new AttributeClass[] { AttributeClass.String, AttributeClass.String, AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer,
                                                          AttributeClass.String, AttributeClass.String, AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer };

        AttributeStorageDefinition sizeDef = new AttributeStorageDefinition(names, storage);

        List<AttributeStorage> sizeList = SQLUtility.selectAll(dc, sizeQuery, sizeDef);
        if (!sizeList.isEmpty())
        {
            ICMessage icm = new ICMessage(new MXSystemException("configdb", "MISMATCHSAMEAS")); //$NON-NLS-1$ //$NON-NLS-2$
            // Each mismatch gets an update copying the source's type, length and scale onto the
            // copying attribute, followed by a mark on its owner.
            MultiStepRepair msr = new MultiStepRepair();

            for (AttributeStorage as : sizeList)
            {
                String line =as.getString("c_objectname") + "." + as.getString("c_attributename") + " same as " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                             as.getString("s_objectname") + "." + as.getString("s_attributename"); //$NON-NLS-1$ //$NON-NLS-2$

                icm.addToList(line);

                if (di.isPreMerlin())
                {
                    // The angle-bracket tokens are filled in below; a source of length 30 and
                    // scale 0 gives "length = 30, scale = 0" in the set part.
                    String upd = "update maxsyscolscfg set changed = 'Y', maxtype = '<maxtype>', length = <length>, scale = <scale> " + //$NON-NLS-1$
                                 "where tbname = '<table>' and colname = '<attr>' "; //$NON-NLS-1$

                    // replaceAll takes alternating token and value entries. Table and attribute
                    // come from the c_ side, so only the copying attribute is changed, never the
                    // source.
                    String updBase = StringUtility.replaceAll(upd,
                                                              new Object[] { "<target>", "maxattribute", //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<maxtype>", as.getString("s_maxtype"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<length>", as.getInt("s_length"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<scale>", as.getInt("s_scale"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<table>", as.getString("c_objectname"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<attr>", as.getString("c_attributename")}); //$NON-NLS-1$ //$NON-NLS-2$
                    msr.add(new RepairSQL(dc, updBase));
                    // Marks the table that owns the changed attribute so the configuration change
                    // picks it up.
                    msr.add(new RepairSQL(dc, "Update maxtablescfg Set changed='A' where tbname = '" + as.getString("c_objectname") + "' ")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else
                {
                    String upd = "update maxattributecfg set changed = 'Y', maxtype = '<maxtype>', length = <length>, scale = <scale> " + //$NON-NLS-1$
                                 "where objectname = '<table>' and attributename = '<attr>' "; //$NON-NLS-1$

                    String updBase = StringUtility.replaceAll(upd,
                                                              new Object[] { "<target>", "maxattribute", //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<maxtype>", as.getString("s_maxtype"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<length>", as.getInt("s_length"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<scale>", as.getInt("s_scale"),   //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<table>", as.getString("c_objectname"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                             "<attr>", as.getString("c_attributename")}); //$NON-NLS-1$ //$NON-NLS-2$

                    msr.add(new RepairSQL(dc, updBase));
                    // Flags the owning object, matching the table mark of the pre-Merlin branch.
                    msr.add(new RepairSQL(dc, "Update maxobjectcfg Set changed='A' where objectname = '" + as.getString("c_objectname") + "' ")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            reportProblem(new Report(icm, di, msr));
        }

        // Pairs each attribute with its same-as source where the must-be flags differ; the flags
        // are read as Booleans.
        String mustBeQuery = "select a.objectname as c_objectname, a.attributename as c_attributename, a.mustbe as c_mustbe, b.objectname as s_objectname, b.attributename as s_attributename, b.mustbe as s_mustbe " + //$NON-NLS-1$
                        "from maxattribute a, maxattribute b where a.sameasobject = b.objectname and a.sameasattribute = b.attributename " + //$NON-NLS-1$
                        "and (a.mustbe != b.mustbe)"; //$NON-NLS-1$

        String[] mustBeNames = new String[] { "c_objectname", "c_attributename", "c_mustbe", "s_objectname", "s_attributename", "s_mustbe"};  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        AttributeClass[] mustBeStorage = new AttributeClass[] { AttributeClass.String, AttributeClass.String, AttributeClass.Boolean,
                                                           AttributeClass.String, AttributeClass.String, AttributeClass.Boolean };

        AttributeStorageDefinition mustBeDef = new AttributeStorageDefinition(mustBeNames, mustBeStorage);

        List<AttributeStorage> mustBeList = SQLUtility.selectAll(dc, mustBeQuery, mustBeDef);
        if (!mustBeList.isEmpty())
        {
            ICMessage icm = new ICMessage(new MXSystemException("configdb", "MISMATCHMUSTBE")); //$NON-NLS-1$ //$NON-NLS-2$

            // Must-be mismatches are only reported, no repair is offered
            for (AttributeStorage as : mustBeList)
            {
                String line;
                // Flags are written as 1 or 0, e.g. "A.X Must-Be = 1 same as B.Y Must-Be = 0".
                line = as.getString("c_objectname") + "." + as.getString("c_attributename") + " Must-Be = " + (as.getBoolean("c_mustbe") ? "1" : "0") + " same as " + as.getString("s_objectname") + "." + as.getString("s_attributename") + " Must-Be = " + (as.getBoolean("s_mustbe") ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

                icm.addToList(line);
            }
            reportProblem(new Report(icm, di));
        }
    }

    /**
     * Title message for this check, taken from the configdb group.
     */
    @Override
    public MXException getTitle()
    {
        return new  MXSystemException("configdb", "verifysameas"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * No condition is tested; the method returns true on every call.
     */
    @Override
    public boolean conditionsCheck() throws SQLException
    {
        return true;
    }

    /**
     * No prerequisite is tested; returns true on every call.
     */
    @Override
    public boolean prerequisitesCheck()
    {
        return true;
    }

}
