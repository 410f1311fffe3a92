/*
 * Checks new readings on asset meters. A continuous meter turns a reading into a delta, across the
 * rollover point or directly in delta mode, and rejects non-numbers; a characteristic meter
 * accepts only values of its domain.
 */
package psdi.app.meter;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

class FldDeployedMeterNewReadingTest
{
	@Test
	void readingsOfContinuousAndCharacteristicMeters() throws Exception
	{
		insert("METER", "METERNAME", "RUNHRS", "METERTYPE", "CONTINUOUS");
		insert("METER", "METERNAME", "COLOR", "METERTYPE", "CHARACTERISTIC", "DOMAINID", "COLORS");
		insert("ALNDOMAIN", "DOMAINID", "COLORS", "VALUE", "RED");
		insert("ALNDOMAIN", "DOMAINID", "COLORS", "VALUE", "BLUE");
		insert("ASSETMETER", "ASSETNUM", "A15", "SITEID", "S15", "METERNAME", "RUNHRS", "PREVIOUSREADING", 9990, "ROLLOVER", 10000, "DOROLLOVER", true);
		insert("ASSETMETER", "ASSETNUM", "A15", "SITEID", "S15", "METERNAME", "COLOR", "DOMAINID", "COLORS");

		MboSetRemote meters = open("ASSETMETER", "assetnum = 'A15'");
		// Descending order puts RUNHRS at index 0 and COLOR at index 1.
		meters.setOrderBy("metername desc");
		MboRemote run = meters.getMbo(0);
		run.setValue("NEWREADING", "10");
		// Reading 10 after 9990 with rollover at 10000 gives 10000 - 9990 + 10 = 20.
		assertEquals(20, run.getDouble("DELTAVALUE"));
		// The inspector and reading date are filled in; the session user is expected to be ADMIN.
		assertEquals("ADMIN", run.getString("INSPECTOR"));
		assertFalse(run.isNull("NEWREADINGDATE"));

		run.setValue("ISDELTA", true, 11L);
		// With ISDELTA set, the reading 50 is taken as the delta itself.
		run.setValue("NEWREADING", "50");
		assertEquals(50, run.getDouble("DELTAVALUE"));
		assertEquals("invaliddecimal", assertThrows(MXException.class, () -> run.setValue("NEWREADING", "abc")).getErrorKey());

		MboRemote color = meters.getMbo(1);
		// The list holds the two COLORS values, RED and BLUE.
		assertEquals(2, color.getList("NEWREADING").count());
		color.setValue("NEWREADING", "RED");
		// PINK is outside the domain and is refused, leaving RED in place.
		assertEquals("invalidForMeterDomain", assertThrows(MXException.class, () -> color.setValue("NEWREADING", "PINK")).getErrorKey());
		assertEquals("RED", color.getString("NEWREADING"));
	}
}
