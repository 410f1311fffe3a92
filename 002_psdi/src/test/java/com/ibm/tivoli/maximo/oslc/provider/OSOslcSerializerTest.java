/*
 * Tests the OSLC JSON serializer of object structures against PO data written once with plain SQL.
 * That data holds two purchase orders, one PO line, a structure MXNORES with no OSLC resource, and
 * MXPOX with a resource whose namespace has no prefix. Serializers are built from a request path
 * and a parameter map. They are then asked to serialize a PO iterator, resolve URIs, properties
 * and references, prepare cached resources and read attachments from doclinks rows.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import psdi.iface.mos.MboIterator;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

class OSOslcSerializerTest
{
	/**
	 * JUnit fills this static field with a temporary directory for the class, and the attachment
	 * test writes its files there.
	 */
	@TempDir
	static File dir;

	@BeforeAll
	static void data() throws Exception
	{
		try (Statement st = MXServer.getMXServer().getDBConnection().createStatement())
		{
			// P2002 has a null description, and ordering by ponum puts P2001 first in every
			// iterator.
			st.execute("insert into po(poid, ponum, siteid, description, status, totalcost) values (9301, 'P2001', 'S2', 'Pumps', 'APPR', 150.5), (9302, 'P2002', 'S2', null, 'WAPPR', 10)");
			st.execute("insert into poline(polineid, ponum, polinenum, siteid) values (9311, 'P2001', 1, 'S2')");
			st.execute("insert into maxintobject(maxintobjectid, intobjectname) values (9301, 'MXNORES')");
			st.execute("insert into maxintobjdetail(maxintobjdetailid, intobjectname, objectname, objectorder) values (9301, 'MXNORES', 'PO', 1)");
			// MXPOX's namespace has no registered prefix
			st.execute("insert into maxintobject(maxintobjectid, intobjectname) values (9302, 'MXPOX')");
			st.execute("insert into maxintobjdetail(maxintobjdetailid, intobjectname, objectname, objectorder) values (9302, 'MXPOX', 'PO', 1)");
			st.execute("insert into oslcresource(oslcresourceid, intobjectname, oslcnamespace, defaultnamespace) values (9302, 'MXPOX', 'urn:eam:x#', 'urn:eam:x#')");
		}
	}

	/**
	 * Turns name/value pairs into the request's parameter map, each value wrapped in a one-element
	 * array; params must have even length, since an odd count makes params[i + 1] throw.
	 */
	static OSOslcJsonSerializer serializer(String os, String... params) throws Exception
	{
		Map<String, String[]> map = new HashMap<>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], new String[] { params[i + 1] });
		return new OSOslcJsonSerializer(os, new OslcRequest("/os/" + os, map));
	}

	/**
	 * The set is ordered by ponum, so a page size of 1 yields only P2001.
	 */
	static MboIterator pos() throws Exception
	{
		MboSetRemote set = MXServer.getMXServer().getMboSet("PO", MXServer.getMXServer().getSystemUserInfo());
		set.setWhere("ponum in ('P2001', 'P2002')");
		set.setOrderBy("ponum");
		return new MboIterator(set);
	}

	@Test
	void serializesTheRequestedPropertiesOfAKnownStructure() throws Exception
	{
		// oslc.pageSize turns paging on, and collectioncount asks for the total count of the query
		// rather than of the page.
		OSOslcJsonSerializer ser = serializer("mxpo", "oslc.select", "eam:ponum,dcterms:title", "oslc.pageSize", "1", "collectioncount", "1");
		assertEquals("PO", ser.osApp);
		assertEquals("http://localhost/oslc/os/", ser.oslcBaseOSURI);
		assertTrue(ser.paging);
		OslcResourceResponse r = ser.serializeResource(pos());
		String json = new String(r.getData(), StandardCharsets.UTF_8);
		assertEquals("application/json", r.getContentType());
		assertTrue(json.contains("\"eam:ponum\":\"P2001\"") && json.contains("\"dcterms:title\":\"Pumps\""), json);
		// The total count is 2 while the page holds one member, and attributes not selected, such
		// as status, are left out.
		assertTrue(json.contains("\"oslc:totalCount\":2"), json);
		assertFalse(json.contains("P2002") || json.contains("eam:status"), json);
		// The ETag is the JSON string's hashCode as text, so serializing the same request over the
		// same data gives the same tag.
		assertEquals(String.valueOf(json.hashCode()), r.getETag());
		assertEquals(r.getETag(), serializer("mxpo", "oslc.select", "eam:ponum,dcterms:title", "oslc.pageSize", "1", "collectioncount", "1").serializeResource(pos()).getETag());

		// An unknown structure fails with one key, and a known structure with no OSLC resource row
		// fails with another.
		assertEquals("osresourcetypenotfound", assertThrows(MXException.class, () -> serializer("nosuch")).getErrorKey());
		assertEquals("oslcresourcenotfound", assertThrows(MXException.class, () -> serializer("mxnores")).getErrorKey());
	}

	@Test
	void uriPropertyReferenceAndKeyHelpers() throws Exception
	{
		OSOslcJsonSerializer ser = serializer("mxpo", "oslc.properties", "eam:ponum,eam:site");
		// The member URI loses its last path segment, the record id 9301.
		assertEquals("http://localhost/oslc/os/mxpo", ser.deriveCollectionURIFromMemberURI("http://localhost/oslc/os/mxpo/9301"));

		Map<String, OslcResourceProperty> props = ser.getPropertiesFromRequest(false);
		// Keys are namespace-qualified as {namespace}name and keep the order given in
		// oslc.properties.
		assertEquals(List.of("{urn:eam:po#}ponum", "{urn:eam:po#}site"), List.copyOf(props.keySet()));
		Set<String> cached = Set.of("{urn:eam:po#}ponum", "{urn:eam:po#}site");
		// With the same cached set, the check fails while eam:site is requested and passes once
		// only eam:ponum is left.
		assertFalse(ser.isAvailableFromSourceResource("MXPO", cached, props));
		props.remove("{urn:eam:po#}site");
		assertTrue(ser.isAvailableFromSourceResource("MXPO", cached, props));

		Map<String, String> prefixes = new HashMap<>();
		Map<String, Object> keys = new LinkedHashMap<>();
		keys.put("description", "Pumps");
		keys.put("ponum", "P2001");
		// Attribute names are mapped to qualified property names, with description becoming
		// dcterms title, and each namespace used is added to the caller's prefix map under its
		// prefix.
		assertEquals(Map.of("{urn:dcterms#}title", "Pumps", "{urn:eam:po#}ponum", "P2001"), ser.prepareCachedResource(prefixes, "MXPO", "u", keys));
		assertEquals(Map.of("dcterms", "urn:dcterms#", "eam", "urn:eam:po#"), prefixes);
		// MXPOX's namespace has no prefix, so the property is still qualified but the prefix map
		// stays at its two entries.
		assertEquals(Map.of("{urn:eam:x#}ponum", "P2001"), serializer("mxpox").prepareCachedResource(prefixes, "MXPOX", "u", Map.of("ponum", "P2001")));
		assertEquals(2, prefixes.size());

		MboRemote po = ser.getMboFromKeyValueMap("MXPO", Map.of("ponum", "P2001"), MXServer.getMXServer().getSystemUserInfo());
		assertEquals("Pumps", po.getString("DESCRIPTION"));
		// The lower-case key finds no PO, so the lookup returns null instead of throwing.
		assertNull(ser.getMboFromKeyValueMap("MXPO", Map.of("ponum", "p2001"), MXServer.getMXServer().getSystemUserInfo()));

		// "POLINE.9311" is a relationship name followed by a record id, and the returned path
		// holds the PO and then its line.
		List<?> path = ser.resolveRelatedReference(po, "POLINE.9311");
		assertEquals(2, path.size());
		assertEquals(1, ((MboRemote) path.get(1)).getInt("POLINENUM"));
	}

	@Test
	void attachmentHelpers() throws Exception
	{
		File f = new File(dir, "pump.png");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		// A file named after doclinksid 9321 is written beside the document in the temporary
		// directory.
		Files.write(new File(dir, "9321.png").toPath(), new byte[] { 1 });
		// Row 9321 is a FILE link to pump.png's absolute path, bound as the one parameter, while
		// row 9322 is a WWW link with no local file.
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("insert into doclinks(doclinksid, ownertable, ownerid, document, urltype, urlname)"
			+ " values (9321, 'PO', 9301, 'PUMP', 'FILE', ?), (9322, 'PO', 9301, 'SITE', 'WWW', 'http://localhost/pump')"))
		{
			ps.setString(1, f.getAbsolutePath());
			ps.executeUpdate();
		}
		MboSetRemote links = MXServer.getMXServer().getMboSet("DOCLINKS", MXServer.getMXServer().getSystemUserInfo());
		links.setWhere("doclinksid in (9321, 9322)");
		links.setOrderBy("doclinksid");
		OSOslcJsonSerializer ser = serializer("mxpo");
		assertArrayEquals(new byte[] { 1, 2, 3 }, ser.getAttachment("u", links.getMbo(0)));
		assertEquals(3, ser.getAttachmentSize(links.getMbo(0)));
		assertEquals("u/thumbnail/9321", ser.getThumbNail("u", links.getMbo(0)));
		// For the WWW link the size is -1 and there is no thumbnail URL.
		assertEquals(-1, ser.getAttachmentSize(links.getMbo(1)));
		assertNull(ser.getThumbNail("u", links.getMbo(1)));
	}
}
