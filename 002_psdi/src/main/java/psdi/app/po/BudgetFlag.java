/*
 * Records a flag on a budget and accumulates a transaction amount on it. add stores the owner's
 * unique ID as BUDGETID. updateFlag adds each new amount to the stored total and saves the latest
 * transaction rowstamp, which is converted to a number when the database platform code is 2 and is
 * stored as text otherwise.
 */
package psdi.app.po;

import java.rmi.RemoteException;
import java.util.StringTokenizer;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * This class represents the flag for a budget
 */
public class BudgetFlag extends Mbo implements BudgetFlagRemote {

    public BudgetFlag(MboSet ms) throws RemoteException {
        super(ms);
    }

    @Override
    public void add() throws MXException, RemoteException {
        super.add();
        setValue("BUDGETID", getOwner().getUniqueIDValue());

    }

    @Override
    public String getTransactionObject() throws RemoteException, MXException {
        return getString("TRANSACTIONOBJECT");
    }

    @Override
    public long getTransactionId() throws RemoteException, MXException {
        return getLong("TRANSACTIONID");
    }

    public String getTransactionRowstamp() throws RemoteException, MXException {
        return getString("TRANSACTIONROWSTAMP");
    }

    @Override
    public long getRuleId() throws RemoteException, MXException {
        return getLong("BUDGETRULEID");
    }

    @Override
    public long getBudgetLineId() throws RemoteException, MXException {
        return getLong("BUDGETLINEID");
    }

    @Override
    public float getTransactionAmount() throws RemoteException, MXException {
        return getFloat("TRANSACTIONAMOUNT");
    }

    @Override
    public void updateFlag(float transactionamount, String transactionrowstamp) throws RemoteException, MXException {
        float previousValue = getFloat("TRANSACTIONAMOUNT");
        // Amounts accumulate: a stored 40 updated with 15 becomes 55, and a negative amount lowers
        // the total.
        setValue("TRANSACTIONAMOUNT", previousValue + transactionamount);
        if (MXServer.getMXServer().getDBPlatform() == 2) {
            // Convert the bracketed list of bytes into a numeric rowstamp, shifting the result
            // left 8 bits for each token.
            if (transactionrowstamp.startsWith("[")) {
                transactionrowstamp = transactionrowstamp.substring(1);
            }

            if (transactionrowstamp.endsWith("]")) {
                transactionrowstamp = transactionrowstamp.substring(0, transactionrowstamp.length() - 1);
            }

            // Tokens are split on whitespace. For "[1 2]" the brackets are stripped, then res goes
            // from 0 to 1 and then to (1 << 8) + 2 = 258. Masking with 0xFF turns a token of -1
            // into 255. After four tokens, further shifts push the earliest bytes out of the int.
            // A non-numeric token makes parseInt throw NumberFormatException.
            StringTokenizer st = new StringTokenizer(transactionrowstamp);
            int res = 0;

            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                int val = Integer.parseInt(token);
                res = res << 8;
                res += val & 0xFF;
            }

            setValue("TRANSACTIONROWSTAMP", res);
        } else {
            // On every other platform the rowstamp string is stored exactly as it was passed.
            setValue("TRANSACTIONROWSTAMP", transactionrowstamp);
        }

    }
}
