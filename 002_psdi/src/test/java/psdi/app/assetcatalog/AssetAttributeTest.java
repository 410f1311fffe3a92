/*
 * Tests asset attributes: defaults copied from a class specification, duplicate checks across
 * system, organization and site levels, and the rules that block or allow deletion. Rows are
 * written through the Records helpers. addAttribute turns a save into either "saved" or the error
 * key raised.
 */
package psdi.app.assetcatalog;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.app.Records.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

class AssetAttributeTest
{
	/**
	 * Each call uses a fresh set, so earlier attributes are seen only as rows already saved in the
	 * database.
	 */
	static String addAttribute(String attr, String org, String site) throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet("ASSETATTRIBUTE", ui());
		set(set.add(), "ASSETATTRID", attr, "ORGID", org, "SITEID", site);
		try
		{
			set.save();
			return "saved";
		}
		catch (MXException e)
		{
			return e.getErrorKey();
		}
	}

	@Test
	void addedUnderAClassSpecification() throws Exception
	{
		insert("CLASSSPEC", "ASSETATTRID", "SPEED", "DATATYPE", "NUMERIC", "MEASUREUNITID", "KMH", "ORGID", "O17");
		MboRemote spec = first("CLASSSPEC", "assetattrid = 'SPEED'");
		// The new attribute copies the spec's attribute id, unit and organization.
		MboRemote attr = spec.getMboSet("ASSETATTRIBUTE").add();
		assertEquals("SPEED", attr.getString("ASSETATTRID"));
		assertEquals("KMH", attr.getString("MEASUREUNITID"));
		assertEquals("O17", attr.getString("ORGID"));
		assertFalse(((Mbo) attr).getMboValue("DESCRIPTION").isReadOnly());

		MboRemote empty = MXServer.getMXServer().getMboSet("CLASSSPEC", ui()).add();
		// A new spec whose required fields are unset refuses to add attributes.
		assertEquals("canNotAddforNullRequiredFld", assertThrows(MXException.class, () -> empty.getMboSet("ASSETATTRIBUTE").add()).getErrorKey());
	}

	@Test
	void duplicatesAtSystemOrgAndSiteLevel() throws Exception
	{
		// X1 at system level blocks X1 in O17, and X2 in O17 blocks X2 both at system level and in
		// site S17. X3 in S17 blocks X3 at O17 level and the same full key again. X3 in another
		// organization, O18, is still allowed.
		assertEquals("saved", addAttribute("X1", null, null));
		assertEquals("JPExistsAtSystemLevel", addAttribute("X1", "O17", null));
		assertEquals("saved", addAttribute("X2", "O17", null));
		assertEquals("JPmustbeSiteOrgLevel", addAttribute("X2", null, null));
		assertEquals("JPExistsAtOrgLevel", addAttribute("X2", "O17", "S17"));
		assertEquals("saved", addAttribute("X3", "O17", "S17"));
		assertEquals("JPExistsAtSiteLevel", addAttribute("X3", "O17", null));
		assertEquals("duplicatekey", addAttribute("X3", "O17", "S17"));
		assertEquals("saved", addAttribute("X3", "O18", null));

		MboSetRemote set = MXServer.getMXServer().getMboSet("ASSETATTRIBUTE", ui());
		set(set.add(), "ASSETATTRID", "X4");
		set(set.add(), "ASSETATTRID", "X4");
		// Two unsaved X4 rows in the same set also clash, so the check sees rows not yet in the
		// database.
		assertEquals("JPExistsAtSystemLevel", assertThrows(MXException.class, set::save).getErrorKey());
	}

	@Test
	void deleteGuardAndCascade() throws Exception
	{
		MboRemote x5 = insert("ASSETATTRIBUTE", "ASSETATTRID", "X5");
		insert("CLASSSPEC", "ASSETATTRID", "X5", "ASSETATTRIBUTEID", x5.getLong("ASSETATTRIBUTEID"));
		// A class spec that points to the attribute by id blocks deletion.
		assertEquals("assetattributenodelete", assertThrows(MXException.class, () -> first("ASSETATTRIBUTE", "assetattrid = 'X5'").delete()).getErrorKey());
		insert("ITEMSPEC", "ITEMNUM", "I17", "ASSETATTRID", "X7");
		// An item spec naming X7 blocks deletion even of an attribute inserted after it.
		assertEquals("assetattributenodelete", assertThrows(MXException.class, () -> insert("ASSETATTRIBUTE", "ASSETATTRID", "X7").delete()).getErrorKey());

		insert("ASSETATTRIBUTE", "ASSETATTRID", "X6", "ORGID", "O17", "SITEID", "S17");
		insert("ASSETSPEC", "ASSETNUM", "A17", "ASSETATTRID", "X6", "ORGID", "O18", "SITEID", "S18");
		insert("LOCATIONSPEC", "LOCATION", "L17", "ASSETATTRID", "X6", "ORGID", "O17", "SITEID", "S17");
		MboSetRemote attrs = open("ASSETATTRIBUTE", "assetattrid = 'X6'");
		AssetAttribute x6 = (AssetAttribute) attrs.getMbo(0);
		// The relation's where clause is wrapped in parentheses, and the owner's orgid and siteid
		// binds are appended.
		assertEquals("(assetattrid = 'X6') and  orgid=:orgid and siteid=:siteid", x6.getNewOrgSiteSql(x6.getMboSet("ASSETSPEC")));
		// The LOCATIONSPEC row in the same O17/S17 blocks the delete.
		assertEquals("assetattributenodelete", assertThrows(MXException.class, () -> x6.delete()).getErrorKey());

		MboSetRemote locSpecs = open("LOCATIONSPEC", "location = 'L17'");
		locSpecs.getMbo(0).delete();
		locSpecs.save();
		attrs = open("ASSETATTRIBUTE", "assetattrid = 'X6'");
		// With the location spec gone the delete succeeds, while the ASSETSPEC row in O18/S18 is
		// left in place.
		attrs.getMbo(0).delete();
		attrs.save();
		assertTrue(open("ASSETATTRIBUTE", "assetattrid = 'X6'").isEmpty());
		assertEquals(1, open("ASSETSPEC", "assetattrid = 'X6'").count());
	}
}
