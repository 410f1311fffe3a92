// Stands in for the asset server's currency service.
package psdi.app.currency;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class CurrencyService implements CurrencyServiceRemote
{
    public String getBaseCurrency1(String orgid, UserInfo userInfo) throws MXException, RemoteException
    {
        MboSetRemote orgs = MXServer.getMXServer().getMboSet("ORGANIZATION", userInfo);
        SqlFormat sqf = new SqlFormat("orgid=:1");
        sqf.setObject(1, "ORGANIZATION", "ORGID", orgid);
        orgs.setWhere(sqf.format());
        MboRemote org = orgs.getMbo(0);
        return org == null ? "" : org.getString("basecurrency1");
    }

    // The rate active at the date, 1 between equal currencies, and 0 when none is found
    public double getCurrencyExchangeRate(UserInfo userInfo, String currencyFrom, String currencyTo, Date date, String orgid)
            throws MXException, RemoteException
    {
        if (currencyFrom.equals(currencyTo))
            return 1.0D;
        MboSetRemote rates = MXServer.getMXServer().getMboSet("EXCHANGE", userInfo);
        SqlFormat sqf = new SqlFormat("currencycode=:1 and currencycodeto=:2 and orgid=:3 and activedate<=:4 and (enddate is null or enddate>=:4)");
        sqf.setObject(1, "EXCHANGE", "CURRENCYCODE", currencyFrom);
        sqf.setObject(2, "EXCHANGE", "CURRENCYCODETO", currencyTo);
        sqf.setObject(3, "EXCHANGE", "ORGID", orgid);
        sqf.setDate(4, date);
        rates.setWhere(sqf.format());
        rates.setOrderBy("activedate desc");
        MboRemote rate = rates.getMbo(0);
        return rate == null ? 0.0D : rate.getDouble("exchangerate");
    }
}
