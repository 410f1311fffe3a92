/*
 * Base for serializers that turn object-structure data into OSLC resource responses, leaving the
 * content type and the serialization of a single Mbo or a whole iterator to subclasses. The
 * constructor resolves the structure's metadata from caches, reads the request's options
 * (template, paging, null dropping, hidden fields, schema flags), and creates the attachment store
 * and the definition class reflectively. The remaining methods are helpers that subclasses call
 * during serialization: they map requested properties, build local references, resolve dotted
 * related references, find Mbos by key values, report attachment details and release sets.
 * Subclasses write output into rsBuffer, and getETag hashes that output.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.oslc.query.parser.symbols.IOslcProperty;
import com.ibm.tivoli.maximo.oslc.FileExtensionCache;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.oslc.OslcQuery;
import com.ibm.tivoli.oslc.util.timedresource.TimedResourceCacheFactory;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MboIterator;
import psdi.iface.mos.MosDefinitionImpl;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public abstract class OSOslcSerializer {
	/**
	 * Stored upper-case for cache lookups, while the logger name is built from the lower-case
	 * form.
	 */
	protected String osName = null;
	String oslcResourceNs= null;
	protected MosInfo mosInfo=null;
	protected OslcResourceInfo resourceInfo;
	protected MosDefinitionImpl msi=null;
	protected boolean retainMbos =false;
	/**
	 * Defaults to true and is replaced by the request's setting when a request is present.
	 */
	protected boolean dropNulls=true;
	protected String loggerName=null;
	protected boolean allowSkipRows=true;
	protected String oslcBaseOSURI=null;
	/**
	 * Stays 1, with pageSize 0 and paging off, unless the request carries a query.
	 */
	protected int pageNum=1;
	protected boolean paging = false;
	protected int pageSize=0;
	protected OslcRequest oslcRequest=null;
	protected String osApp=null;
	protected String resDfltNsURI=null;
	
	protected Map<String, OslcResourceProperty> descendentProperties;
	/**
	 * Defaults to true and changes only through setAddRowStamp.
	 */
	protected boolean addRowStamp=true;
	protected Map<String, OslcResourceProperty> resourceProperties=null;
	
	public void setAddRowStamp(boolean _addRowStamp) {
		addRowStamp = _addRowStamp;
	}	
	
	/**
	 * Lookup failures raise MXApplicationException: "osresourcetypenotfound" when the structure is
	 * unknown and "oslcresourcenotfound" when it has no OSLC resource, each with the structure
	 * name as parameter.
	 */
	public OSOslcSerializer(String _osName,OslcRequest _oslcRequest) throws MXException, RemoteException{
		String attachmentStore = OslcUtils.getAttachmentStore();
    try {
      // The class named by the attachment-store setting is loaded reflectively and needs a public
      // no-argument constructor, and any of the three reflection failures is rethrown as
      // "instclass".
      docStore = (AttachmentStorage) Class.forName(attachmentStore).newInstance();
    } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
      throw new MXApplicationException("iface", "instclass", e);
    }
		resURI = OslcSerializationUtil.resPathToURI(_oslcRequest.getAbsolutePath());
		// For "MxAsset" this gives the logger "maximo.oslc.mxasset" and the osName "MXASSET".
		loggerName = "maximo.oslc."+_osName.toLowerCase();

		osName=_osName.toUpperCase();
		oslcRequest=_oslcRequest;


		String publicURI = OslcUtils.getOslcWebAppURL(); 
		// Object-structure URIs are the web app URL followed by "os/".
		oslcBaseOSURI=publicURI+"os"+"/";
		if(getLogger().isDebugEnabled())
		  debug("OSOslcSerializer::oslcBaseOSURI="+oslcBaseOSURI+" osName::"+osName);

		mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
		if(mosInfo==null){
		  String params[] = {osName};
			throw new MXApplicationException("oslc", "osresourcetypenotfound",params);			
		}
		osApp=mosInfo.getAuthApp();

		if(getLogger().isDebugEnabled())
		  debug("OSOslcSerializer::osApp="+osApp);

		resourceInfo =OslcResourceCache.getInstance().getOslcResourceInfo(osName);
		luriGen = new LocalURIGenerator();
		if(resourceInfo==null){
			String params[] = {osName};
			throw new MXApplicationException("oslc", "oslcresourcenotfound",params);
		}
		
		oslcResourceNs = resourceInfo.getOslcNamespace();
		resDfltNsURI= resourceInfo.getDefaultNamespace();

		if(_oslcRequest !=null){
		  selfrefRelation = _oslcRequest.getSelfRef();
			// A non-empty self-reference relation is lower-cased, and an empty one is kept as it
			// is.
			if(selfrefRelation!=null && !selfrefRelation.isEmpty())
			  selfrefRelation = selfrefRelation.toLowerCase();

			
			OslcQuery oslcQuery = _oslcRequest.getOslcQuery();
      setValueMode = _oslcRequest.isSetValueMode();
			String templateName = _oslcRequest.getTemplate();
			// The template's page size and select clause are pushed into the request's query
			// before the paging fields below are read, so a template's page size reaches pageSize.
			if (templateName != null) {
		    OSTemplateInfo templateInfo = OSTemplateCache.getInstance().getTemplateInfo(_osName, templateName);
	      _oslcRequest.getOslcQuery().setTemplatePageSize(templateInfo.getPageSize());
        _oslcRequest.getOslcQuery().setTemplateSelect(templateInfo.getSelectClause());
			}
			retainMbos = isRetainsMbos(oslcQuery);
			dropNulls=_oslcRequest.isDropNulls();
			showHidden=_oslcRequest.isShowHidden();
			if(oslcQuery!=null){
				paging = oslcQuery.isPagingEnabled();
				pageSize = oslcQuery.getPageSize();
				pageNum = oslcQuery.getPageNumber();
			}
			
			if (getLogger().isDebugEnabled())
			  debug("OSOslcSerializer pageNum="+pageNum +" pageSize::"+pageSize +" paging::"+paging +" showHidden::"+showHidden +" dropNulls::"+dropNulls + " retainMbos::"+retainMbos);
			addSchema = _oslcRequest.isAddSchema();
			addSchemaUrl = _oslcRequest.getBooleanQueryParam("addschemaurl", false);
		}
    String prop = MXServer.getMXServer().getProperty("mxe.oslc.collectioncount");
		// The total count is on when the request asks for it or the server property equals "1";
		// any other property value leaves the decision to the request.
		bcollectionTotalCount = _oslcRequest.isCollectionCount() || (prop != null && prop.equals("1"));

		// Falls back to the base definition class when the structure names none; any failure to
		// load, create or cast it becomes "instclass".
		String defClassName = mosInfo.getDefClass() ==null ? "psdi.iface.mos.MosDefinitionImpl":mosInfo.getDefClass();

		try{
			msi= (MosDefinitionImpl)Class.forName(defClassName).newInstance();
			msi.setJsonRequest(_oslcRequest);
		}catch(Exception e){
			throw new MXApplicationException("iface", "instclass", e);
		}
		msi.setOSName(osName);
		
		if (getLogger().isDebugEnabled())
		  debug("OSOslcSerializer defClassName="+defClassName);		
	}
	
	/**
	 * Subclass hook; this base answers false.
	 */
	protected boolean isExcludeNS(){
		return false;
	}


	protected void debug(String debug) {
		getLogger().debug(debug);
	}
	
	/**
	 * Drops the last path segment, so ".../os/mxasset/123" gives ".../os/mxasset"; a URI with no
	 * '/' makes substring(0, -1) throw.
	 */
	public String deriveCollectionURIFromMemberURI(String _resMemberURI){
		int index = _resMemberURI.lastIndexOf('/');
		return _resMemberURI.substring(0, index);
	}

	protected String getLocalRef(MboRemote mbo,Integer index, MosDetailInfo mosDetailInfo, String subjectURI,String parentPath) throws RemoteException,  MXException {
		String path = mosDetailInfo.getObjectPath();
		if (getLogger().isDebugEnabled())
		  getLogger().debug("OSOslcSerializer::mbo2OslcJson::addLocalResourceId::path::"+path);
		// With subjectURI "s", parentPath "p", object "WOACT", index 2 and unique ID 57 this
		// returns "s/localresref/p/~WOACT/2-57".
		return subjectURI+"/localresref/"+parentPath+"/~"+mosDetailInfo.getObjectName()+"/"+index+"-"+mbo.getUniqueIDValue();
	}
	
	/**
	 * Get the list of requested OSLC Properties as a Map of property names to {@link OslcResourceProperty}
	 * @param queryResource whether the select clause takes precedence over the properties clause
	 * @return Map of properties, or null if none were requested
	 * @throws MXException 
	 * @throws RemoteException 
	 */
 	protected Map<String,OslcResourceProperty> getPropertiesFromRequest(boolean queryResource) throws MXException, RemoteException  {
 		
		if (getLogger().isDebugEnabled())
		  debug("OSOslcSerializer::getPropertiesFromRequest::queryResource="+queryResource);
		OslcQuery oslcQuery = oslcRequest.getOslcQuery();
		Map<String,OslcResourceProperty> propertySet = null;
		
		if (oslcQuery != null) {
			List<IOslcProperty> properties = null;
			// Without queryResource the properties clause wins and select is the fallback; with it
			// the order is reversed.
			if (!queryResource) {
        properties = oslcQuery.getOslcProperties();
        if (properties == null)
          properties = oslcQuery.getOslcSelect();
			}else {
			  properties = oslcQuery.getOslcSelect();
        if (properties == null)
          properties = oslcQuery.getOslcProperties();
			}
			
			// A missing or empty list leaves propertySet null, so callers read null as no
			// properties requested.
			if ( properties != null && properties.size() > 0 ) {
				//
				// Convert the OSLC property list into a map of expected OSLC properties 
				// for this resource.
				//
				propertySet = new OslcPropMap();
				for (IOslcProperty oslcProperty : properties) {
					// Each property is expanded into the map using the query's prefixes and the
					// structure's prefix-to-namespace map, and leanJson is passed through.
					OslcUtils.generateIndexedPropertyMap( leanJson, propertySet, oslcProperty, oslcQuery.getOslcPrefixMap(), 
							OslcNsPrefixCache.getInstance().getOsPrefixNsMap(osName));
				}
			}
		}
		
		if(getLogger().isDebugEnabled())
		  debug("OSOslcSerializer::getPropertiesFromRequest::propertySet="+propertySet);
		return propertySet;
	}

	protected int getMaxFetchLimit(OslcResourceInfo resourceInfo) {
		if (getLogger().isDebugEnabled())
		  getLogger().debug("serializer code attempting to lookup property mxe.oslc."+resourceInfo.getOsName().toLowerCase()+".fetchlimit");
		// The property name uses the lower-case structure name, e.g.
		// "mxe.oslc.mxasset.fetchlimit"; "500" returns 500, while a missing value returns 0 and a
		// non-numeric one is logged and also returns 0.
		String fetchLimit = MicUtil.getProperty("mxe.oslc."+resourceInfo.getOsName().toLowerCase()+".fetchlimit");
		if (fetchLimit != null) {
			try {
				return Integer.parseInt(fetchLimit);
			}
			catch(Exception e) {
				getLogger().error(e.getMessage(), e);
				return 0;
			}
		}
		return 0;
		
		
	}

	/**
	 * True for null, empty or whitespace-only strings.
	 */
	protected boolean isNull(String astr){
		return (astr==null || astr.trim().length()==0);
	}

	protected boolean isIndexOnLocalResource(){
		return true;
	}
	
	/**
	 * The query argument is not read; the request's flag decides, and without a request the answer
	 * is false.
	 */
	protected boolean isRetainsMbos(OslcQuery oslcQuery) throws MXException{
		if (oslcRequest != null)
			return oslcRequest.isRetainsMbos();
		return false;
	}
	
	public abstract String getContentType();
	
	public abstract OslcResourceResponse serializeResource(MboIterator mboSet) throws MXException, RemoteException;

	public abstract OslcResourceResponse serializeResource(Mbo mbo)throws MXException, RemoteException ; 

	protected String resURI=null;
	protected boolean leanJson=false;
	protected boolean addSchema=false;
	protected boolean addSchemaUrl=false;
	protected boolean setValueMode=false;

	public static final String RETAINMBOS = "_retainmbos";
	public static final String DROPNULLS = "_dropnulls";
	protected StringBuilder rsBuffer = new StringBuilder();
	/**
	 * Field initializers run before the constructor body, so this calls the subclass override
	 * while subclass fields still hold their defaults; the override must not depend on instance
	 * state.
	 */
	protected String contentType=getContentType();
	protected boolean bcollectionTotalCount=true;
	protected boolean showHidden=false;
	protected String selfrefRelation=null;
	protected LocalURIGenerator luriGen;

	public String getETag(){
		// Equal output gives an equal tag; as a 32-bit hash, different output can also share a
		// tag.
		return String.valueOf(rsBuffer.toString().hashCode());
	}
	
	public void setAllowSkipRows(boolean allowSkip){
		allowSkipRows=allowSkip;
	}
	
	
	public boolean isAllowSkipRows() {
    return allowSkipRows;
  }

  /**
	 * Checks whether all requested properties are plain (non-reference) properties
	 * already contained in the source resource.
	 * @param osName
	 * @param srcRes
	 * @param requestedProps
	 * @return
	 */
	
	protected boolean isAvailableFromSourceResource(String osName, Set<String> srcRes, Map<String, OslcResourceProperty> requestedProps){
		// Returns false for a "*" key, for a key that maps to no OSLC column, for a key missing
		// from srcRes, or for a resource-reference property; true needs every key to pass, so an
		// empty map gives true.
		OslcResourceDetailInfo resDetInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName).getPrimaryResourceDetailInfo();
		Set<Map.Entry<String, OslcResourceProperty>> set = requestedProps.entrySet();
		
		for(Map.Entry<String, OslcResourceProperty> entry: set) {
			
			if (entry.getKey().equals("*")){
			  return false;  // has wild card in property set
			}
			// Keys are parsed with QName.valueOf, so they are expected in the "{namespace}name"
			// form that prepareCachedResource produces.
			QName reqPropQName= QName.valueOf(entry.getKey());
			IfaceColumnInfo ifaceColInfo = resDetInfo.getOslcColumns().get(reqPropQName);
			
			if (ifaceColInfo == null){
				return false;
			}
			
			String name= ifaceColInfo.getName();
			OslcPropertyMapInfo prop = resDetInfo.getOslcPropertyMapInfo(name);
			
			if (!srcRes.contains(entry.getKey()) || (prop!=null && prop.isResourceRef())){ //return false if not in the list or is a reference.
				return false;
			}
		}
		
		return true;
	}
	
	protected boolean isDropNulls(OslcQuery oslcQuery) throws MXException{
		// Only the first value of the "_dropnulls" parameter counts; without the parameter nulls
		// are dropped.
		String [] dnArray = oslcQuery.getQueryParam(DROPNULLS);
		if(dnArray!=null){
			return MXFormat.stringToBoolean(dnArray[0]);
		}
		return true;
	}
	
	protected void cleanUpMboSet(MboSetResource msr, MboIterator mboSet) throws RemoteException, MXException {
		// With no stable resource the iterator is simply closed; otherwise the resource's callback
		// runs and the entry is released from the "oslc" timed cache, where failures are logged
		// and not rethrown.
		if (msr == null) {
			mboSet.close();
		} else {
			msr.cleanUpCallBack();
			try {
				getLogger().debug("OSOslcJsonSerializer::releasing stable resource ..."+oslcRequest.getStableResourceId());
				TimedResourceCacheFactory.getCache("oslc").releaseResource(oslcRequest.getStableResourceId());
				getLogger().debug("OSOslcJsonSerializer::released stable resource ..."+oslcRequest.getStableResourceId());
			} catch (Exception e) {
				getLogger().error(e.getMessage(), e);
			}
		}
	}
	
	private String getTemplateSavedQuery(String osName, OslcRequest oslcRequest) {
	  String templateName = oslcRequest.getTemplate();
	  // Returns null when the request names no template.
	  if (templateName == null)
	    return null;
	  OSTemplateInfo templateInfo = OSTemplateCache.getInstance().getTemplateInfo(osName, templateName);
	  return templateInfo.getSavedQuery();
	}
	
	/**
	 * Resolve the related reference into an MboSet or Mbo 
	 * @param mbo
	 * @param refValue
	 * @return
	 * @throws NumberFormatException
	 * @throws RemoteException
	 * @throws MXException
	 */
	protected List resolveRelatedReference(MboRemote mbo, String refValue)
			throws NumberFormatException, RemoteException, MXException {
		
		String[] refTokens = null;
		// A dot at index 0 does not split, so such a value is used whole as one set name.
		if (refValue.indexOf('.') > 0)
			refTokens = refValue.split("\\.");
		else
			refTokens = new String [] {refValue};
		
		List list = new ArrayList();
		
		MboRemote pathMbo = mbo;
		MboSetRemote pathMboSet = null;
		
		for (String s : refTokens) {
		
			// Tokens alternate between relationship names and unique IDs:
			// "ASSETMETER.12.METERREADING" yields the ASSETMETER set, the Mbo with ID 12 in it,
			// then that Mbo's METERREADING set.
			if (list.size()%2 == 0) { 
				//
				// even number entries should be set names
				//
				pathMboSet = pathMbo.getMboSet(s);
				list.add(pathMboSet);
			}else {
				// A non-numeric ID token throws NumberFormatException from Long.parseLong.
				pathMbo = pathMboSet.getMboForUniqueId(Long.parseLong(s));
				list.add(pathMbo);
			}
		}
		
		return list;
	}
	
	/**
	 * Maps the key values of a resource to their qualified OSLC property names.
	 * @param prefixNsMap map that receives the prefixes of the namespaces used, may be null
	 * @param osName
	 * @param uri
	 * @param keyValueMap
	 */
	protected Map<String, Object> prepareCachedResource(Map<String, String> prefixNsMap, String osName, String uri, Map<String, Object> keyValueMap) {
		if (getLogger().isDebugEnabled())
		  debug("OSOslcSerializer::prepareCachedResource::uri::"+uri +" osName::"+osName );
 		OslcResourceInfo resourceInfo =OslcResourceCache.getInstance().getOslcResourceInfo(osName);
		OslcResourceDetailInfo oslcResourceDetailInfo = resourceInfo.getPrimaryResourceDetailInfo();

		Set<Map.Entry<String, Object>> set = keyValueMap.entrySet();
		Map<String, Object> cachedProps = new HashMap<String, Object>();

		for(Map.Entry<String, Object> entry: set) {
			String linkedMboAttrName= entry.getKey();
			if (getLogger().isDebugEnabled())
			  debug("OSOslcSerializer::prepareCachedResource::linkedMboAttrName::"+linkedMboAttrName );
			// Attribute names are upper-cased before the map lookup, since mapping entries are
			// keyed by column name.
			OslcPropertyMapInfo propMapInfo = oslcResourceDetailInfo.getOslcPropertyMapInfo(linkedMboAttrName.toUpperCase());
			// Without a mapping entry the name falls back to the attribute name and the namespace
			// to the resource default, so "assetnum" with default namespace N becomes the key
			// "{N}assetnum".
			String propName= propMapInfo!=null && propMapInfo.getPropName()!=null?propMapInfo.getPropName():linkedMboAttrName;
			String propNs = propMapInfo!=null && propMapInfo.getPropNs()!=null?propMapInfo.getPropNs():resDfltNsURI;
			if (getLogger().isDebugEnabled())
			  debug("OSOslcSerializer::prepareCachedResource::propName::"+propName+" propNs::"+propNs );
			String nsPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(propNs);
			// A prefix is recorded only when the caller passed a map, the namespace has a known
			// prefix and isAddPrefixes allows it.
			if ( prefixNsMap != null) {
				if (nsPrefix != null) {
				  if (isAddPrefixes())
				    prefixNsMap.put(nsPrefix, propNs);
				}
			}
			// QName.toString gives "{namespace}name", which becomes the key; the prefix is not
			// part of that string, and a namespace without a prefix takes the empty one.
			cachedProps.put( new QName(propNs, propName,nsPrefix != null ? nsPrefix : "").toString(),entry.getValue());
		}
		return cachedProps;
	}
	
	/**
	 * Subclass hook controlling whether prefixes are collected in prepareCachedResource; this base
	 * answers true.
	 */
	protected boolean isAddPrefixes(){
		return true;
	}
	
  /**
   * Created in the constructor from the configured attachment-store class.
   */
  protected AttachmentStorage docStore = null;

  protected byte[] getAttachment(String uri, MboRemote doclinkMbo) throws RemoteException, MXException {
    // Delegates to the store; the uri argument is not used.
    return docStore.getAttachment(doclinkMbo);
  }


	
	protected String getThumbNail(String uri, MboRemote doclinkMbo) throws RemoteException, MXException {
    String internalUrlType = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("URLTYPE", doclinkMbo.getString("URLTYPE"));
    // Only attachments whose URL type translates internally to FILE can have a thumbnail.
    if (!"FILE".equals(internalUrlType))
      return null;
		File f = new File(doclinkMbo.getString("urlname"));
		String name = f.getName();
		// With no dot in the name lastIndexOf gives -1, so ext becomes the whole file name.
		String ext = name.substring(name.lastIndexOf('.')+1);
		FileExtensionCache feCache = FileExtensionCache.getInstance();
    String contentTypeOnUrlName = feCache.forFileName(doclinkMbo.getString("urlname"));
  		
		// For urlname "/docs/pic.png" and unique ID 42, an image type leads to a check for
		// "/docs/42.png" and, if that file exists, the result "uri/thumbnail/42".
		if (contentTypeOnUrlName.startsWith("image")){
    		 // thumbnail exists on file system
    		 File ft = new File(f.getParentFile().getAbsolutePath()+File.separator+ doclinkMbo.getUniqueIDValue() +"."+ext);
    		 if(ft.exists())
    			 return uri+"/thumbnail/"+doclinkMbo.getUniqueIDValue();
		 	}
		return null;
	}	
	
	
	
  
  protected long getAttachmentSize(MboRemote doclinkMbo) throws RemoteException, MXException {
    String internalUrlType = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("URLTYPE", doclinkMbo.getString("URLTYPE"));
    // Non-FILE attachments report -1 instead of asking the store.
    if (!"FILE".equals(internalUrlType))
      return -1;
    return docStore.getAttachmentSize(doclinkMbo);
  }
  
  protected MXLogger getLogger(){
  	// Looked up by name on every call, so it follows the name set in the constructor.
  	return MXLoggerFactory.getLogger(loggerName);
  }	
  
	/**
	 * Get an Mbo object for given OS based on the key-value pairs. 
	 * @param osName
	 * @param keyValueMap
	 * @param userInfo
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected Mbo getMboFromKeyValueMap (String osName, Map<String, Object> keyValueMap, UserInfo userInfo)throws MXException, RemoteException {
		// Queries the structure's primary object with exact, case-sensitive QBE, one condition per
		// map entry, so every entry must match.
		MosInfo osInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
		String objName = osInfo.getPrimaryMosDetailInfo().getObjectName();
		Set<Map.Entry<String, Object>> set = keyValueMap.entrySet();
		MboSet mboSet = (MboSet)MXServer.getMXServer().getMboSet(objName, userInfo);	
		mboSet.setQbeExactMatch(true);
		mboSet.setQbeCaseSensitive(true);

		String value = null;

		for(Map.Entry<String, Object> mapEntry : set) {
			String linkedMboAttrName= mapEntry.getKey();

			// Double and Float both go through doubleToString, and Integer, Long and Date use
			// their own MXFormat conversions; any other type uses toString.
			if (mapEntry.getValue() instanceof Double || mapEntry.getValue() instanceof Float){
		  	 value = MXFormat.doubleToString(((Number)mapEntry.getValue()).doubleValue()) ;
			}else if (mapEntry.getValue() instanceof Integer){ 
			   	value = MXFormat.intToString(((Integer)mapEntry.getValue()).intValue()) ;
			}else if (mapEntry.getValue() instanceof Long){ 
			   	value = MXFormat.longToString(((Long)mapEntry.getValue()).longValue()) ;
			}else if (mapEntry.getValue() instanceof Date){ 
			  value = MXFormat.dateToString(((Date)mapEntry.getValue())) ;
			}
			else {
			  value = mapEntry.getValue().toString();
			}
			mboSet.setQbe(linkedMboAttrName, value);
		}				
		// With several matches, the first row of the set is returned; with none, the set is closed.
		Mbo mbo = (Mbo)mboSet.moveFirst();
		// When a row is found the set stays open and the caller reaches it through the returned
		// Mbo.
		if (mbo == null)
			mboSet.close();
		return mbo;
	}
	
}
