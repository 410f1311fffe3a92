package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;
import com.ibm.tivoli.maximo.integrity.Tenant;

import java.sql.Connection;
import java.sql.SQLException;

import psdi.util.MXException;

/**
 * Base of the checks that run on the data of the current tenant; each problem found goes to the
 * report collector.
 */
public abstract class CheckTenantData
{
    protected DatabaseInformation di;

    protected ReportCollector rc;

    protected Tenant currentTenant;

    public CheckTenantData(DatabaseInformation di, ReportCollector rc)
    {
	this.di = di;
	this.rc = rc;
    }

    /**
     * check passes the connection from di.
     */
    public abstract void checkPerConnection(Connection dc) throws Exception;

    public abstract MXException getTitle();

    public abstract boolean conditionsCheck() throws SQLException;

    public abstract boolean prerequisitesCheck();

    /**
     * Runs the check on the database connection when its prerequisites and conditions hold.
     */
    public void check() throws Exception
    {
	// The prerequisites are checked first, so conditionsCheck, which may throw SQLException, runs
	// only when they hold.
	if(prerequisitesCheck() && conditionsCheck())
	    checkPerConnection(di.getConnection());
    }

    protected void reportProblem(Report r)
    {
	// Problems are never thrown; they go to the collector.
	rc.report(r);
    }
}
