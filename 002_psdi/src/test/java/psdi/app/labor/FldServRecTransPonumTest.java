/*
 * Exercises the PO number field of a service receipt. The lookup offers only approved or
 * in-progress POs, and picking a PO copies its currency, exchange rates and site onto the receipt
 * and builds child receipts from the PO lines under the receipt's line. A bulletin-board key lets
 * a PO of another status through, and clearing the PO marks the children for deletion.
 */
package psdi.app.labor;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

class FldServRecTransPonumTest
{
	@Test
	void poNumberFillsTheRatesAndTheChildLines() throws Exception
	{
		// The organization's base currency is USD and an EUR-to-USD rate of 1.25 exists, which P11
		// (EUR) should pick up as EXCHANGERATE while EXCHANGERATE2 comes from the PO's own 0.5.
		insert("ORGANIZATION", "ORGID", "O11", "BASECURRENCY1", "USD");
		insert("EXCHANGE", "CURRENCYCODE", "EUR", "CURRENCYCODETO", "USD", "ORGID", "O11", "EXCHANGERATE", 1.25, "ACTIVEDATE", day("2020-01-01"));
		insert("PO", "PONUM", "P11", "REVISIONNUM", 0, "SITEID", "S11", "ORGID", "O11", "STATUS", "APPR", "CURRENCYCODE", "EUR", "EXCHANGERATE2", 0.5);
		insert("PO", "PONUM", "P12", "REVISIONNUM", 0, "SITEID", "S11", "ORGID", "O11", "STATUS", "INPRG", "CURRENCYCODE", "USD", "BUYAHEAD", true, "EXCHANGERATE", 2);
		insert("PO", "PONUM", "P13", "REVISIONNUM", 0, "SITEID", "S11", "ORGID", "O11", "STATUS", "WAPPR", "CURRENCYCODE", "GBP");
		insert("POLINE", "PONUM", "P11", "POLINENUM", 2, "SITEID", "S11", "PARENTLINENUM", 1, "ORDERQTY", 4);
		insert("POLINE", "PONUM", "P11", "POLINENUM", 3, "SITEID", "S11", "PARENTLINENUM", 1, "ORDERQTY", 6);

		MboSetRemote receipts = MXServer.getMXServer().getMboSet("SERVRECTRANS", ui());
		MboRemote r = receipts.add();
		set(r, "SITEID", "S11", "ORGID", "O11", "ISSUETYPE", "RECEIPT", "POREVISIONNUM", 0, "POLINENUM", 1);
		// Two choices: P11 (APPR) and P12 (INPRG); P13 (WAPPR) is left out.
		assertEquals(2, r.getList("PONUM").count());

		r.setValue("PONUM", "P11");
		assertEquals(1.25, r.getDouble("EXCHANGERATE"));
		assertEquals(0.5, r.getDouble("EXCHANGERATE2"));
		assertEquals("EUR", r.getString("CURRENCYCODE"));
		assertEquals("S11", r.getString("POSITEID"));
		MboSetRemote children = r.getMboSet("CHILDRECEIPTS");
		assertEquals(2, children.count());
		assertEquals(6, children.getMbo(1).getDouble("QUANTITY"));

		r.setValue("PONUM", "P12");
		// P12 is already in the base currency, and its own EXCHANGERATE of 2 ends up on the
		// receipt.
		assertEquals(2, r.getDouble("EXCHANGERATE"));
		assertEquals("USD", r.getString("CURRENCYCODE"));

		assertEquals("NotAPPROrINPRG", assertThrows(MXException.class, () -> r.setValue("PONUM", "P13")).getErrorKey());
		// The key is removed in finally so the status check applies again to later code even if
		// the set fails.
		MXServer.getBulletinBoard().post("PO.NOCHECKPOCLOSE");
		try
		{
			r.setValue("PONUM", "P13");
		}
		finally
		{
			MXServer.getBulletinBoard().remove("PO.NOCHECKPOCLOSE");
		}
		// P13 has no rate of its own and there is no GBP exchange row; the receipt's rate is
		// expected to be 1.
		assertEquals(1, r.getDouble("EXCHANGERATE"));

		r.setValueNull("PONUM");
		assertTrue(children.getMbo(0).toBeDeleted());
	}
}
