/*
 * Flattens an object-structure XML message into lists of column maps: one list per primary-object
 * element, and one map per row in each list. convertToFlat gets the structure's definition from
 * the MIC service and streams the bytes with StAX. handleEvent reads transLanguage from the root
 * element and, for each primary element, records its action and passes control to createList.
 * createList walks nested child objects recursively over the shared map field and reads element
 * text with getValue or getGlValue. The actions, the language and the row flag are instance state
 * reset by each conversion, so read them through the getters before the next call.
 */
package psdi.iface.intertables;

import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import psdi.iface.mic.MicService;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class StructureToFlat 
{
	private Map<String, ColumnInfo> map = new HashMap<String, ColumnInfo>();
	private List<String> actionList = new ArrayList<String>();
	private String transLanguage = null;
	private boolean rootElementProcessed = false;
	private boolean addToMapList = false;
	private List<String> lstObjNames = new ArrayList<String>();
	private UserInfo userInfo = null;
	
    /**
     * One StAX factory is shared by every instance, and it is set up once in the static block
     * below.
     */
    private static XMLInputFactory factory = XMLInputFactory.newInstance();

    static
    {
        // Do not resolve external entities from incoming documents
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    }

	public StructureToFlat()
	{
		map = new HashMap<String, ColumnInfo>();
	}

	/**
	 * Dotted tag names open an MBO set with this user, so set it before converting a message that
	 * has such tags.
	 */
	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}
	
	/**
	 * Returns one inner list per primary element, in document order; index i lines up with entry i
	 * of getActionsForPrimaryTable. Each inner list holds one map per emitted row, keyed by
	 * interface column name or raw tag name.
	 */
	public List<List<Map<String, ColumnInfo>>> convertToFlat(String mosName, byte[] data) throws MXException, RemoteException
	{

		// Fetch the information from the DD for this particular interface
		MicService svc = (MicService) MXServer.getMXServer().lookup("MIC"); //NO I18N
		ObjectStructureCache interDD = svc.getIntegrationDD();
		MosInfo msInfo = interDD.getMosInfo(mosName);

		MosDetailInfo mosDetailInfo = msInfo.getPrimaryMosDetailInfo();

		List<MosDetailInfo> lstMosDetail = msInfo.getMosDetailList();

		// Each call starts from a clean state, so a reused instance reports only this message.
		actionList = new ArrayList<String>();
		transLanguage = null;
		rootElementProcessed = false;
		addToMapList = false;
		lstObjNames = new ArrayList<String>();
		// Any end tag whose name is in this list closes a row, and that includes child objects at
		// any depth.
		for (MosDetailInfo detinfo: lstMosDetail)
		{
			lstObjNames.add(detinfo.getObjectName());
		}		
		List<List<Map<String, ColumnInfo>>> nounList = new ArrayList<List<Map<String, ColumnInfo>>>();

		try 
		{
			XMLStreamReader reader = StructureToFlat.factory.createXMLStreamReader(new ByteArrayInputStream(data));
			while (reader.hasNext())
			{					
			    handleEvent(reader, mosDetailInfo, nounList);
				// handleEvent may already have consumed a whole primary element, so the reader is
				// only advanced when events remain.
				if (reader.hasNext())
					reader.next();
			}			    
		}
		catch (psdi.util.MXException xe) {
			throw xe;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new MXSystemException("iface","could_not_parse_xml_to_flat",e); //NO I18N
		}
		return nounList;
	}

	private void handleEvent(XMLStreamReader xmlr, MosDetailInfo mosDetailInfo, List<List<Map<String, ColumnInfo>>> nounList) throws MXException
	{
		try 
		{
			if (xmlr.getEventType() == XMLStreamConstants.START_ELEMENT)
			{
				// Only the first start element, the root, is checked for transLanguage.
				if (!rootElementProcessed)
				{
					setTransLanguage(xmlr);
					rootElementProcessed = true;
				}
				
				if (xmlr.getLocalName().equalsIgnoreCase(mosDetailInfo.getObjectName()))
				{
					setActionForPrimaryTable(xmlr);
					List<Map<String, ColumnInfo>> mapList = new ArrayList<Map<String, ColumnInfo>>();
					// Skips past the primary start tag so createList sees its content, and gives
					// the map a fresh start for this noun.
					xmlr.next();
					map = new HashMap<String, ColumnInfo>();
					createList(xmlr,mosDetailInfo,mapList);
					nounList.add(mapList);
				}
			}
		}
		catch (psdi.util.MXException xe) {
			throw xe;
		}
		catch (Exception ee) 
		{
			ee.printStackTrace();
			throw new MXSystemException("iface","could_not_parse_xml_to_flat",ee); //NO I18N
		}
	}

	public List<String> getActionsForPrimaryTable()
	{
		return actionList;		
	}
	
	public String getTransLanguage()
	{
		return transLanguage;
	}
	
	private void setTransLanguage(XMLStreamReader xmlr)
	{
		if (xmlr.getAttributeCount() > 0 )
		{
			for (int i=0; i <xmlr.getAttributeCount(); i++)
			{
				if (xmlr.getAttributeLocalName(i).equalsIgnoreCase("transLanguage")) //NO I18N
				{				
					// Stays null until a root element is read, and becomes an empty string when
					// the root has no transLanguage attribute.
					transLanguage = xmlr.getAttributeValue(i) != null ? xmlr.getAttributeValue(i).trim() : ""; //NO I18N
					return;
				}
			}
			transLanguage = ""; //NO I18N
		}
		else
			transLanguage = ""; //NO I18N
	}
	
	private void setActionForPrimaryTable(XMLStreamReader xmlr)	
	{
		if (xmlr.getAttributeCount() > 0 )
		{
			for (int i=0; i <xmlr.getAttributeCount(); i++)
			{
				if (xmlr.getAttributeLocalName(i).equalsIgnoreCase("action")) //NO I18N
				{				
					// Adds exactly one entry per primary element, an empty string when there is no
					// action attribute, so the list stays parallel to the noun list.
					actionList.add(xmlr.getAttributeValue(i) != null ? xmlr.getAttributeValue(i).trim() : ""); //NO I18N
					return;
				}
			}
			actionList.add(""); //NO I18N
		}
		else
			actionList.add(""); //NO I18N
	}
	
	private void createList(XMLStreamReader xmlr, MosDetailInfo mosDetailInfo, List mapList) throws MXException
	{			
		try 
		{
			
			Set<String> processedColumns = new HashSet<String>();
			
			while (xmlr.hasNext())
			{
				switch (xmlr.getEventType()) 
				{
				case XMLStreamConstants.START_ELEMENT: 
					Map<String, IfaceColumnInfo> colsMap = mosDetailInfo.getColumns();					
					String tagName = xmlr.getLocalName(); //NO I18N
					IfaceColumnInfo colInfo = colsMap.get(tagName);
					// Enters this branch for an unknown or repeated tag, with one exception:
					// MAXINTERRORMSG inside any object other than MAXINTERROR goes to the else
					// branch, where it is stored under that fixed key.
					if ((colInfo == null || processedColumns.contains(tagName))&& !(tagName.equals("MAXINTERRORMSG") && !mosDetailInfo.getObjectName().equalsIgnoreCase("MAXINTERROR")))
					{
						List<MosDetailInfo> children = mosDetailInfo.getChildren();
						if (children != null && tagName.indexOf('.') < 0)
						{
					
					// Tag may be a child object of this structure
						MosDetailInfo	childInfo = null;
						for (MosDetailInfo info: children)
						{
							if (xmlr.getEventType() == XMLStreamReader.START_ELEMENT)
							{
								if (xmlr.getLocalName().equalsIgnoreCase(info.getObjectName()))
								{
									childInfo = info;
									break;
								}
							}
						}
							
						if (childInfo != null)
						{
							// Snapshots the parent's columns, so each child row carries them and
							// the child's columns are dropped once the child ends.
							HashMap<String, ColumnInfo> parentMap = new HashMap<String, ColumnInfo>(map);
							if (xmlr.hasNext())
								xmlr.next();
							createList(xmlr,childInfo,mapList);
							map = new HashMap<String, ColumnInfo>(parentMap);
							break;
						}
						else 
						{
						// An unknown tag with no matching child object is kept under its raw tag
						// name.
						ColumnInfo cInfo = new ColumnInfo();
						cInfo.setColumnValue(getValue(xmlr, tagName));
						cInfo.setMaxType(9);
						map.put(tagName, cInfo);
						break;
						}
						}
			
				// A tag that reaches here with no dot, because the object has no children, is
				// skipped and its text events pass unread.
				if (tagName.indexOf('.')>0)
				{
			String objectName = mosDetailInfo.getObjectName();
			// A dotted attribute is resolved through a temporary MBO set, which is closed right
			// after the lookup.
			MboSetRemote mboSet = MXServer.getMXServer().getMboSet(objectName, userInfo);
			MboValueInfo extMvi = OslcUtils.getMboMboValueInfoForAttribute(mboSet,tagName);
			mboSet.close();
			processedColumns.add(tagName);
			ColumnInfo cInfo = new ColumnInfo();
			cInfo.setColumnValue(getValue(xmlr, tagName));
			cInfo.setMboValueInfo(extMvi);
			map.put(tagName, cInfo);
				}
				break;
					}
			else
			{
				processedColumns.add(tagName);
				ColumnInfo cInfo = new ColumnInfo();
				if (colInfo != null)
				{
				MboValueInfo mboValueInfo = colInfo.getMboValueInfo();
				int maxtype = mboValueInfo.getTypeAsInt();
				String val = null;
				// For type 13 the text sits in a nested VALUE element, not directly in the tag.
				if (maxtype == 13){
				// GlValue has the data
					val = getGlValue(xmlr, tagName);
				}
				else
					val = getValue(xmlr, tagName);					
				cInfo.setColumnValue(val);
				cInfo.setMboValueInfo(mboValueInfo);
				
				map.put(colInfo.getIfaceTbColName(), cInfo);
				
				}
				else
				{
				cInfo.setColumnValue(getValue(xmlr, tagName));
				cInfo.setMboValueInfo(new MboValueInfo());	
				map.put("MAXINTERRORMSG", cInfo); //NO I18N
				}
				// Marks that this object added data, so its closing tag emits a row. The flag is
				// shared across recursion levels.
				addToMapList = true;
				break;
			}

				case XMLStreamConstants.END_ELEMENT: 
					if (lstObjNames.contains(xmlr.getLocalName()))
					{
						if (addToMapList){
							// Cloned because map keeps changing after this point. For example,
							// with PO holding PONUM and then one POLINE with POLINENUM, only the
							// POLINE end tag emits a row, {PONUM, POLINENUM}, because it clears
							// the flag before PO closes.
							mapList.add(((HashMap)map).clone());
							addToMapList = false;								
						}
						return;						
					}					
					break;
				}
				if (xmlr.hasNext())
					xmlr.next();
			}
		}
		catch (psdi.util.MXException xe) {
			throw xe;
		}
		catch (Exception ee) 
		{
			throw new MXSystemException("iface","could_not_parse_xml_to_flat",ee); //NO I18N
		}
	}

	/**
	 * Called with the reader on the element's start tag. It joins character, whitespace and CDATA
	 * text up to the matching end tag and leaves the reader there, so the caller's next advance
	 * moves past it.
	 */
	private String getValue(XMLStreamReader xmlr, String elementName) throws MXException
	{
		String val = ""; //NO I18N
		try 
		{
			while (xmlr.hasNext())
			{
				// Record Ending
				if (xmlr.getEventType() == XMLStreamConstants.END_ELEMENT && xmlr.getLocalName().equals(elementName))
					return val.trim();

					switch (xmlr.getEventType()) 
					{
						case XMLStreamConstants.CHARACTERS:
						case XMLStreamConstants.SPACE:
						{
							int start = xmlr.getTextStart();
							int length = xmlr.getTextLength();
							val += new String(xmlr.getTextCharacters(), start, length);
							break;
						}

						// Entity references add no text to the value.
						case XMLStreamConstants.ENTITY_REFERENCE :
							if (xmlr.hasText())
							{
							}
							break;

						case XMLStreamConstants.CDATA:
						{
							int start = xmlr.getTextStart();
							int length = xmlr.getTextLength();
							val += new String(xmlr.getTextCharacters(), start, length);
							break;
						}
					}

				if (xmlr.hasNext())
					xmlr.next();
				else
					break;
			}
		}
		catch (Exception ee) 
		{
			ee.printStackTrace();
			String[] params = new String[1];
			params[0] = elementName;
			throw new MXSystemException("iface","parse_error_while_getting_value", params,ee); //NO I18N
		}
		// Reached only when the stream ends before the end tag; the text gathered so far is
		// returned trimmed.
		return val != null ? val.trim() : val;
	}
	
	/**
	 * Returns the text of the last VALUE child found before the element's end tag, or an empty
	 * string if there is none. Text outside VALUE elements is ignored.
	 */
	private String getGlValue(XMLStreamReader xmlr, String elementName) throws MXException
	{
		String val = ""; //NO I18N
		try 
		{
			while (xmlr.hasNext())
			{
				switch(xmlr.getEventType()){					

				case XMLStreamConstants.START_ELEMENT:	
					if (xmlr.getLocalName().equalsIgnoreCase("VALUE"))
					{
						if (xmlr.hasNext())
							xmlr.next();					
						// getValue stops on VALUE's end tag, and the next advance below moves past
						// it.
						val = getValue(xmlr, "VALUE");
					}					
					break;

				case XMLStreamConstants.END_ELEMENT:
					if (xmlr.getLocalName().equalsIgnoreCase(elementName))
					{						
						return val;						
					}
					break;

				}

				if (xmlr.hasNext())
					xmlr.next();
				else
					break;
			}
		}
		catch (Exception ee) 
		{
			ee.printStackTrace();
			String[] params = new String[1];
			params[0] = elementName;
			throw new MXSystemException("iface","parse_error_while_getting_value", params,ee); //NO I18N
		}
		return val != null ? val.trim() : val;
	}
}
