/*
 * Runs the column check for a tenant. The database type picks an Oracle, SQL Server or DB2 loader,
 * which reads both sides and fills two lists of columns found on one side only. Each non-empty
 * list becomes one report. Prerequisites and conditions are always true, so check() always runs
 * this.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.DatabaseType;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ICMessage;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import psdi.util.DoubleUcaseKey;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Compares the column definitions of maxattribute with the database's, through the loader of the
 * database kind, and reports misdefined columns and the columns found on one side only.
 */
public class VerifyColumns extends CheckTenantData {

    public VerifyColumns(DatabaseInformation di, ReportCollector rc)
    {
        super(di, rc);
    }

    @Override
    public void checkPerConnection(Connection dc) throws Exception
    {
        TableColumnData tcd;
        // Any type other than Oracle or SQL Server falls back to the DB2 loader. The dc argument
        // is not used; the loader works through di.
        if (di.getType() == DatabaseType.ORACLE)
            tcd = new OracleTableColumnData(di, rc);
        else if (di.getType() == DatabaseType.SQLSERVER)
            tcd = new SQLServerTableColumnData(di, rc);
        else
            tcd = new DB2TableColumnData(di, rc);

        // Both loads must finish before verifyColumns compares what they gathered.
        tcd.loadMaximoDefinitions();
        tcd.loadDatabaseDefinitions();

        List<DoubleUcaseKey> columnNotMaxColumn = new ArrayList<DoubleUcaseKey>();
        List<DoubleUcaseKey> columnNotDbColumn = new ArrayList<DoubleUcaseKey>();
        tcd.verifyColumns(columnNotMaxColumn, columnNotDbColumn);

        // The two message keys select the text for columns without a Maximo definition and for
        // columns without a database definition.
        reportColumns("COLUMNNOTMAXCOLUMN", columnNotMaxColumn); //$NON-NLS-1$
        reportColumns("COLUMNNOTDBCOLUMN", columnNotDbColumn); //$NON-NLS-1$
    }

    // Columns on one side only are reported without a repair.
    private void reportColumns(String errorKey, List<DoubleUcaseKey> columns)
    {
        if (columns.isEmpty())
            return;
        // One message per list names every column through its key's toString.
        ICMessage icm = new ICMessage(new MXSystemException("configdb", errorKey)); //$NON-NLS-1$
        for (DoubleUcaseKey column : columns)
            icm.addToList(column.toString());
        reportProblem(new Report(icm, di));
    }

    @Override
    public MXException getTitle()
    {
        return new MXSystemException("configdb", "verifycolumns"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public boolean conditionsCheck() throws SQLException
    {
        return true;
    }

    @Override
    public boolean prerequisitesCheck()
    {
        return true;
    }
}
