/*
 * Field class for the PO number on a service receipt transaction, limiting lookups to approved or
 * in-progress POs. validate relaxes the parent's status error in two cases. action copies the
 * exchange rates, currency and PO site from the chosen PO into the transaction, makes the PO line
 * required for non-invoice types, and may create child lines. Clearing the value removes the child
 * receipts instead.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.app.currency.CurrencyServiceRemote;
import psdi.app.po.FldPONum;
import psdi.app.po.PORemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldServRecTransPonum extends FldPONum
{

    public FldServRecTransPonum(MboValue mbv) throws MXException, RemoteException
    {
        super(mbv, "APPRORINPRG");
        // The two arrays pair by position: siteid with siteid, porevisionnum with revisionnum, and
        // ponum with ponum.
        setLookupKeyMapInOrder(new String[] {
            "siteid", "porevisionnum", "ponum"
        },
            new String[] {
            "siteid", "revisionnum", "ponum"
        });
    }

    public void validate() throws MXException, RemoteException
    {
        try
        {
            super.validate();
        }
        catch (MXApplicationException ex)
        {
            // The parent's NotAPPROrINPRG error is ignored entirely while PO.NOCHECKPOCLOSE is
            // posted on the bulletin board.
            if (MXServer.getBulletinBoard().isPosted("PO.NOCHECKPOCLOSE") && ex.getErrorGroup().equalsIgnoreCase("po") && ex.getErrorKey().equalsIgnoreCase("NotAPPROrINPRG"))
            {
                // Do nothing, and return.
            }
            else if (ex.getErrorGroup().equalsIgnoreCase("po") && ex.getErrorKey().equalsIgnoreCase("NotAPPROrINPRG"))
            {
                // Otherwise that error is rethrown only if the transaction's PO is neither
                // approved nor in progress by its own status checks, and an empty value ends
                // validation quietly. Every other error is rethrown.
                ServRecTrans servMbo = (ServRecTrans)getMboValue().getMbo();
                if (getMboValue().isNull())
                {
                    return;
                }
                PORemote po = (PORemote)servMbo.getPO();
                if (!po.isPOStatusAPPR() && !po.isPOStatusINPRG())
                {
                    throw ex;
                }
            } else
            {
                throw ex;
            }
        }
    }

    public void action() throws MXException, RemoteException
    {
        ServRecTrans servMbo = (ServRecTrans)getMboValue().getMbo();

        // Clearing the PO number deletes the child receipts and stops there.
        if (getMboValue().isNull())
        {
            servMbo.deleteChildReceipts();
            return;
        }

        // issueType holds the internal value, so the INVOICE and RECEIPT checks below still match
        // when the stored value is a translated synonym.
        PORemote po = (PORemote)servMbo.getPO();
        // ensure issuetype is translated to its internal value.
        String issueType = servMbo.getTranslator().toInternalString("ISSUETYP", servMbo.getString("issuetype"), servMbo);


        if (po != null)
        {
            // only throw not null exception for anything but invoice
            if (!"INVOICE".equalsIgnoreCase(issueType))
            {
                // The PO line is made required, except for invoice transactions.
                servMbo.setFieldFlag("polinenum", MboConstants.REQUIRED, true);
            }
        }

        // A buy-ahead PO keeps the rate stored on it. Otherwise the rate from the PO currency to
        // the organisation's base currency is looked up for the server's current date.
        double exchangeRate = 0.0D;
        if (po.getBoolean("buyahead"))
        {
            exchangeRate = po.getDouble("exchangerate");
        }
        else
        {
            CurrencyServiceRemote currService = (CurrencyServiceRemote)MXServer.getMXServer().lookup("CURRENCY");
            String poCurrency = po.getString("currencycode");
            String currencyCodeTo = currService.getBaseCurrency1(po.getString("orgid"), po.getUserInfo());
            exchangeRate = currService.getCurrencyExchangeRate(servMbo.getUserInfo(), poCurrency, currencyCodeTo,
                MXServer.getMXServer().getDate(), servMbo.getString("orgid"));
        }
        // A rate of zero is replaced with 1.0, so the transaction never stores a zero rate.
        if (exchangeRate == 0.0D)
        {
            exchangeRate = 1.0D;
        }

        // exchangerate2 is copied only when the PO carries a non-zero value; otherwise the
        // transaction's own value is left as it is.
        if (po.getDouble("exchangerate2") != 0.0D)
        {
            servMbo.setValue("exchangerate2", po.getDouble("exchangerate2"), MboConstants.NOACCESSCHECK);
        }

        // NOACCESSCHECK lets these values be written even where the fields are read-only for the
        // user.
        servMbo.setValue("exchangerate", exchangeRate, MboConstants.NOACCESSCHECK);
        servMbo.setValue("currencycode", po.getString("currencycode"), MboConstants.NOACCESSCHECK);
        servMbo.setValue("positeid", po.getString("siteid"), MboConstants.NOACCESSCHECK);
        // if polinenum is empty, do not create child service lines.

        if (!servMbo.getString("polinenum").equalsIgnoreCase("") && "RECEIPT".equalsIgnoreCase(issueType))
        {
            // Child lines are created only for RECEIPT transactions that have a PO line number.
            servMbo.createChildMatServLines();

        }

    }

}
