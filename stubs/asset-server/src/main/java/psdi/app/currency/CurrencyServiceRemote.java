// Stands in for the asset server's currency service interface.
package psdi.app.currency;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface CurrencyServiceRemote
{
    public String getBaseCurrency1(String orgid, UserInfo userInfo) throws MXException, RemoteException;

    public double getCurrencyExchangeRate(UserInfo userInfo, String currencyFrom, String currencyTo, Date date, String orgid)
            throws MXException, RemoteException;
}
