/*
 * Serializes Maximo records to JSON for OSLC responses. The collection form walks the whole
 * iterator, keeps only the requested page, and wraps the members with the collection URI and, if
 * asked, the total count. The single-record form serializes one record. Both pass through
 * toResponse, which appends the text to the inherited response buffer and returns UTF-8 bytes with
 * the content type and ETag. Field names come from the resource's OSLC column QNames with their
 * namespace prefix, and values are typed by maxtype.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;

import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MboIterator;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class OSOslcJsonSerializer extends OSOslcSerializer {

	public OSOslcJsonSerializer(String _osName, OslcRequest _oslcRequest) throws MXException, RemoteException {
		super(_osName, _oslcRequest);
	}

	public String getContentType() {
		return "application/json";
	}

	/**
	 * Serializes the page of records that the request asks for, with the total count when it is asked for.
	 */
	public OslcResourceResponse serializeResource(MboIterator mboSet) throws MXException, RemoteException {
		JSONArray members = new JSONArray();
		// Pages are numbered from 1: with pageSize 20 and pageNum 3, the page starts at record 40.
		int first = paging ? (pageNum - 1) * pageSize : 0;
		int count = 0;
		// count grows for every record, including skipped ones, so after the loop it is the total
		// number of records.
		for (MboRemote mbo = mboSet.next(); mbo != null; mbo = mboSet.next(), count++) {
			// A record is kept when it is at or past the page start and the page is not yet full.
			// Without paging, every record is kept.
			if (count >= first && (!paging || members.size() < pageSize))
				members.add(mbo2Json((Mbo) mbo, true));
		}
		// Unless retainMbos is set, the record set is cleaned up once the page is built.
		if (!retainMbos)
			cleanUpMboSet(null, mboSet);
		JSONObject json = new JSONObject();
		json.put("rdf:about", resURI);
		json.put("rdfs:member", members);
		if (bcollectionTotalCount)
			json.put("oslc:totalCount", count);
		return toResponse(json);
	}

	public OslcResourceResponse serializeResource(Mbo mbo) throws MXException, RemoteException {
		return toResponse(mbo2Json(mbo, false));
	}

	private OslcResourceResponse toResponse(JSONObject json) {
		String text = json.serialize();
		rsBuffer.append(text);
		return new OslcResourceResponse(contentType, text.getBytes(StandardCharsets.UTF_8), getETag());
	}

	/**
	 * The requested properties of the record (all when none are requested) under their prefixed names.
	 */
	private JSONObject mbo2Json(Mbo mbo, boolean queryResource) throws MXException, RemoteException {
		Map<String, OslcResourceProperty> props = getPropertiesFromRequest(queryResource);
		JSONObject json = new JSONObject();
		json.put("rdf:about", oslcBaseOSURI + osName.toLowerCase() + "/" + mbo.getUniqueIDValue());
		for (Map.Entry<QName, IfaceColumnInfo> e : resourceInfo.getPrimaryResourceDetailInfo().getOslcColumns().entrySet()) {
			QName qn = e.getKey();
			String attr = e.getValue().getName();
			// A null props or one containing * selects every column; otherwise only columns whose
			// QName string was requested are written.
			if (props != null && !props.containsKey("*") && !props.containsKey(qn.toString()))
				continue;
			// Null attributes are skipped only when dropNulls is set; otherwise value writes them
			// as JSON null.
			if (mbo.isNull(attr) && dropNulls)
				continue;
			String prefix = OslcNsPrefixCache.getInstance().getPrefixForNs(qn.getNamespaceURI());
			// Without a known prefix for the namespace, the bare local name is used.
			json.put(prefix != null ? prefix + ":" + qn.getLocalPart() : qn.getLocalPart(), value(mbo, attr));
		}
		return json;
	}

	private Object value(Mbo mbo, String attr) throws MXException, RemoteException {
		if (mbo.isNull(attr))
			return null;
		// INTEGER and SMALLINT become long, the decimal types double, YORN boolean, and the date
		// types a formatted string. Any other maxtype is written as its string value.
		switch (mbo.getMboValue(attr).getMboValueInfo().getMaxType()) {
		case "INTEGER": case "SMALLINT":
			return mbo.getLong(attr);
		case "DECIMAL": case "FLOAT": case "AMOUNT": case "DURATION":
			return mbo.getDouble(attr);
		case "YORN":
			return mbo.getBoolean(attr);
		case "DATE": case "DATETIME": case "TIME":
			return MXFormat.dateTimeToString(mbo.getDate(attr));
		default:
			return mbo.getString(attr);
		}
	}
}
