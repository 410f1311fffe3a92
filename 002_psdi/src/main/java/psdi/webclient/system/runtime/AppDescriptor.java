/*
 * Loads an application's presentation XML into a DOM tree, rewrites it, and builds the runtime's
 * entity relationship model from it. initialize sets the order: parse the XML if none was
 * supplied, resolve include elements from the library, insert or unwrap a system navigation
 * section, initialize every control, take a deep snapshot, index page-like elements by upper-cased
 * id, then build and cache the model from the main page. extractERM walks the tree recursively and
 * keeps its context in instance fields (enclosing tab ids, innermost table, active signature
 * option), saving each value on entry and restoring it on exit. Dialogs are found through the page
 * index, the library, then the replibrary, and loadDialogEntity merges their bindings into the
 * same model. Most tree work locks the owning Document, and several public methods need
 * createPageIndex to have run first.
 */
package psdi.webclient.system.runtime;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psdi.common.erm.ERMAttribute;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.controller.DynamicAttributeComponent;
import psdi.webclient.system.controller.LabelCacheMgr;
import psdi.webclient.system.controller.PresentationLoader;
import psdi.webclient.system.controller.Property;
import psdi.webclient.system.erm.EntityRelationshipModel;
import psdi.webclient.system.erm.UIERMAttribute;
import psdi.webclient.system.erm.UIERMBoundControl;
import psdi.webclient.system.erm.UIERMEntity;
import psdi.webclient.system.session.WebClientSession;

/**
 * Its inherited element is the shared "presentation" control descriptor's element, while the
 * application's own XML is kept in presentation.
 */
public class AppDescriptor extends ControlDescriptor {
    /**
     * Live root of the application's XML; getPresentationElement replaces it with a deep copy of
     * clonePresentation the first time it is called after initialize.
     */
    protected Element presentation;
    /**
     * Snapshot taken after controls are initialized; it is used once and then set to null by
     * getPresentationElement.
     */
    protected Element clonePresentation;

    /**
     * Both are fetched from the "library" descriptor only while systemNav is null, so later
     * initialize calls reuse the first lookup.
     */
    protected Element systemNav;
    protected Element gotoOnlyNav;

    /**
     * First "page" element found by createPageIndex; getAppType and getMainPageOnDemand
     * dereference it, so they need the index to have been built.
     */
    private Element mainPage;

    /**
     * Keys are upper-cased ids and a later element with the same id overwrites an earlier one,
     * e.g. a "dialog" with id "x" scanned after a "page" with id "X" replaces it, because
     * PAGE_CONTROLS lists "page" before "dialog".
     */
    protected HashMap<String, Node> pageIndex = new HashMap<String, Node>();
    /**
     * Created lazily by bindAttribute and null until the first binding.
     */
    private Map<String, List<String>> bindListForDataSource;

    /**
     * Tab id to a complete deep copy of that tab, filled by getMainPageOnDemand.
     */
    private Map<String, Element> tabIndex = new HashMap<String, Element>();
    private String defaultTab;

    /**
     * resolveInclude prefixes include ids with this marker and stores the id without it as
     * controltoclone.
     */
    public static final String INCLUDE_MARKER = "INCLUDE-";

    protected AppDescriptor()
    {
    }

    /**
     * createPageIndex scans these tag names in this order; only elements tagged "page" can become
     * mainPage.
     */
    protected static final String[] PAGE_CONTROLS = new String[] { "menu", "page", "dialog", "modelessdialog", "messagebox", "moveablewindow", "action", "popup", "recordhover" };

    /**
     * Stack of the ids of the tabs enclosing the element extractERM is visiting; one id is pushed
     * on entry to a tab and popped on exit.
     */
    private List<String> parseTabList;
    /**
     * Innermost table around the element being walked, recorded in each bound control; it is
     * restored when the walk leaves a table.
     */
    private Element currentTable;
    /**
     * Upper-cased sigoption of the nearest enclosing element that has one, with its entity below;
     * null outside any such element.
     */
    private String currentSigOption;
    private UIERMEntity currentSigOptEntity;
    /**
     * Cached from the runtime on the first call to getEntityRelationshipModel.
     */
    private EntityRelationshipModel erm;
    /**
     * Used only for debug messages in getDialog about where dialogs and labels come from.
     */
    private MXLogger uiCacheLogger = MXLoggerFactory.getLogger("maximo.webclient.uicache");

    /**
     * The XML is supplied here, so initialize skips parseXML; properties come from the shared
     * presentation descriptor's element, not from el.
     */
    public AppDescriptor(String name, Element el)
    {
        tabIndex = new HashMap<String, Element>();
        setName(name);
        setElement(WebClientRuntime.getWebClientRuntime().getControlDescriptor("presentation").getElement());
        setPresentationElement(el);
        loadProperties(getElement());
    }

    /**
     * presentation stays null, so the first initialize call loads the XML through parseXML.
     */
    public AppDescriptor(String name)
    {
        setName(name);
        setElement(WebClientRuntime.getWebClientRuntime().getControlDescriptor("presentation").getElement());
        loadProperties(getElement());
    }



    /**
    * @param el set the presentation element of the AppDescriptor "on the fly".
    */
    public synchronized void setPresentationElement(Element el)
    {
        // This does not clear clonePresentation, so a snapshot left from an earlier initialize
        // still replaces this element on the next getPresentationElement call.
        presentation = el;
    }

    /**
     * Synchronized with setPresentationElement and getPresentationElement so that the tree cannot
     * be swapped while it is being rewritten and indexed.
     */
    public synchronized void initialize(String appName, WebClientSession wcs)
    {
        if (presentation == null)
        {
            // parseXML returns null when loading or parsing fails, and the whole block below is
            // then skipped.
            presentation = parseXML(appName, wcs);
        }
        if (presentation != null)
        {
            // Includes are expanded first so that the navigation checks, control initialization
            // and the model all see the library content.
            resolveIncludes(presentation, wcs);

            if (shouldInsertNavSection())
            {
                // Loaded once per descriptor; the GotoOnlyNav lookup shares the same guard.
                if (systemNav == null)
                {
                    systemNav = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", wcs).getElement("SystemNav");
                    gotoOnlyNav = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", wcs).getElement("GotoOnlyNav");
                }
                if (systemNav != null)
                {
                    // If there is a toolbar supporting old-style sysnav, add the old sysnav to the page
                    Node toolBar = presentation.getElementsByTagName("toolbar").item(0);
                    // Stays null when there is no toolbar and no GotoOnlyNav, and then the page is
                    // left unchanged.
                    Element newSystemNav = null;
                    // A toolbar anywhere in the tree selects the full SystemNav; otherwise the
                    // smaller GotoOnlyNav is used.
                    if (toolBar != null)
                    {
                        // The library element belongs to another document, so it is deep-imported
                        // into the presentation's document before it can be appended, and every
                        // copied element is tagged generated="true".
                        newSystemNav = (Element) presentation.getOwnerDocument().importNode(systemNav, true);
                        newSystemNav = markNodesAsGenerated(newSystemNav, true);
                    }
                    else
                    {
                        // If there is no toolbar, add the gotoonly navsection
                        if (gotoOnlyNav == null)
                        {
                            // This should not normally happen, maybe a configuration setup / broken system
                            LoggingUtils.logConsoleMessages(0, "mxe.webclient.systemNavBar is set and there is no toolbar but gotoOnlyNav element could not be found in library.xml");
                        }
                        else
                        {
                            newSystemNav = (Element) presentation.getOwnerDocument().importNode(gotoOnlyNav, true);
                            newSystemNav = markNodesAsGenerated(newSystemNav, true);
                        }
                    }

                    // Fix ID up to make it unique to this page
                    if (newSystemNav != null)
                    {
                        // Wraps the library id in colons, e.g. "nav" becomes ":nav:", so the
                        // copy's id differs from the library element's id.
                        newSystemNav.setAttribute("id", ":" + newSystemNav.getAttribute("id") + ":");

                        // The sysnav's will be at the top document level, but we want them "inside" of tag
                        // Set page scroll=false
                        Element page = (Element) presentation.getElementsByTagName("page").item(0);
                        // removeNavSection removes this attribute again when it unwraps the
                        // section.
                        page.setAttribute("scroll", "false");

                        // Change existing clientarea content into child of sectioncol 2 of our new sysnav
                        Node clientArea = presentation.getElementsByTagName("clientarea").item(0);
                        if (clientArea == null)
                        {
                            LoggingUtils.logConsoleMessages(2, "mxe.webclient.systemNavBar is set, but no clientarea in application presentation xml.");
                        }
                        else
                        {
                            NodeList contentNodes = clientArea.getChildNodes();

                            // Application content goes into the second sectioncol (index 1) of the
                            // nav's first sectionrow; the first column keeps the navigation
                            // itself.
                            Element sr = (Element) newSystemNav.getElementsByTagName("sectionrow").item(0);
                            Element contentArea = (Element) sr.getElementsByTagName("sectioncol").item(1);

                            // Each element moved by appendChild leaves the live child list of
                            // clientarea, so i steps back to read the sibling that shifts into
                            // the slot just read.
                            for (int i = 0; i < contentNodes.getLength(); i++)
                            {
                                Node item = contentNodes.item(i);
                                if (item.getNodeType() == Node.ELEMENT_NODE)
                                {
                                    contentArea.appendChild(item);
                                    i--;
                                }
                            }
                        }

                        // Append sysnav and existing content back into the clientarea
                        clientArea.appendChild(newSystemNav);

                    }
                }
                else
                {
                    // With no SystemNav in the library, the tree is left as it is apart from the
                    // removal step below.
                    LoggingUtils.logConsoleMessages(2, "mxe.webclient.systemNavBar is set but SystemNav element could not be found in library.xml");
                }
            }

            // If they have old sysnav style, but have not set systemNavBar property, remove the navsection
            if (!"1".equals(WebClientRuntime.getWebClientSystemProperty("mxe.webclient.systemNavBar", "0")))
            {
                // When the property is not "1", shouldInsertNavSection returned false, so this
                // only unwraps a nav section that was already present in the XML.
                removeNavSection();
            }

            // Runs before the snapshot so the clone carries whatever the control descriptors wrote
            // into the elements.
            initializeControls(presentation);
            clonePresentation = (Element) presentation.cloneNode(true);
            // The index is built on the live tree, so pageIndex and mainPage point at these nodes,
            // not at the clone.
            createPageIndex(presentation);

            WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
            // The model is built only when the runtime has none cached under this descriptor's
            // name; createERM needs mainPage, which is why it comes after createPageIndex.
            if (!wcr.hasERMinCache(getName()))
            {
                wcr.addToERMCache(appName, createERM(presentation, wcs));
            }
        }
    }

    /**
     * Sets generated="true" on the element and, when deep is set, on every descendant element
     * through recursion; the same element is returned.
     */
    private Element markNodesAsGenerated(Element element, boolean deep)
    {
        element.setAttribute("generated", "true");

        if (element.hasChildNodes() && deep)
        {
            NodeList children = element.getChildNodes();

            for (int childIndex = 0; childIndex < children.getLength(); childIndex++)
            {
                Node child = children.item(childIndex);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    markNodesAsGenerated((Element) child, true);
                }
            }
        }
        return element;
    }

    /**
     * True only when the root's systemnav attribute is not "false", ismobile is not true, the
     * property is "1", and the first column of the first section's first row has no navcontainer
     * or navsection. An absent systemnav attribute reads as "", which passes the first test.
     */
    private boolean shouldInsertNavSection()
    {
        if (!presentation.getAttribute("systemnav").equalsIgnoreCase("false") && !Boolean.parseBoolean(presentation.getAttribute("ismobile")))
        {
            boolean useNavSection = "1".equals(WebClientRuntime.getWebClientSystemProperty("mxe.webclient.systemNavBar", "0"));
            if (!useNavSection)
            {
                return useNavSection;
            }
            // A clientarea element is required here, because the next line reads from it.
            Element clientArea = (Element) presentation.getElementsByTagName("clientarea").item(0);
            Element section = (Element) clientArea.getElementsByTagName("section").item(0);
            if (section != null)
            {
                Element sr = (Element) section.getElementsByTagName("sectionrow").item(0);
                if (sr != null)
                {
                    Element sc = (Element) sr.getElementsByTagName("sectioncol").item(0);
                    if (sc != null)
                    {
                        // If there is already a navsection somewhere, don't try to replace it. Should user decide to provide their own, they're on their own
                        if (sc.getElementsByTagName("navcontainer").getLength() > 0 || sc.getElementsByTagName("navsection").getLength() > 0)
                        {
                            useNavSection = false;
                        }
                    }
                }
            }
            return useNavSection;
        }
        return false;
    }

    /**
     * Reverses what initialize inserts: the content of the second column moves back into
     * clientarea and the wrapping section is removed along with the nav in its first column.
     */
    private void removeNavSection()
    {
        Element clientArea = (Element) presentation.getElementsByTagName("clientarea").item(0);
        Element section = (Element) clientArea.getElementsByTagName("section").item(0);
        if (section != null)
        {
            Element sr = (Element) section.getElementsByTagName("sectionrow").item(0);
            if (sr != null)
            {
                Element sc = (Element) sr.getElementsByTagName("sectioncol").item(0);
                if (sc != null)
                {
                    // Only unwrap the section if its first column holds a navsection
                    if (sc.getElementsByTagName("navcontainer").getLength() > 0 || sc.getElementsByTagName("navsection").getLength() > 0)
                    {
                        // Remove the page scroll setting made for the sysnav
                        Element page = (Element) presentation.getElementsByTagName("page").item(0);
                        // Drops the scroll="false" set when the nav was inserted.
                        page.removeAttribute("scroll");

                        // Move the content of the second sectioncol back into the clientarea node
                        Element contentArea = (Element) sr.getElementsByTagName("sectioncol").item(1);
                        NodeList contentNodes = contentArea.getChildNodes();

                        // The same live-list rule applies here: moving a node out of contentArea
                        // shrinks contentNodes, so i steps back after each move.
                        for (int i = 0; i < contentNodes.getLength(); i++)
                        {
                            Node item = contentNodes.item(i);
                            if (item.getNodeType() == Node.ELEMENT_NODE)
                            {
                                clientArea.appendChild(item);
                                i--;
                            }
                        }
                        // Runs after the column's elements have been moved out, so only the nav
                        // column and any non-element nodes go with the section.
                        clientArea.removeChild(section);
                    }
                }
            }
        }
    }

    /**
     * Registers a top-level entity for the whole presentation, named by the presentation
     * descriptor's datasrc property, loads the conditional signature options, walks the main page,
     * and then lets the model work out its data stores.
     */
    private EntityRelationshipModel createERM(Element topElement, WebClientSession wcs)
    {
        EntityRelationshipModel erm = new EntityRelationshipModel(getName());
        UIERMEntity presentationEntity = new UIERMEntity(topElement);
        String presentationDatasrc = WebClientRuntime.getWebClientRuntime().getControlDescriptor("presentation").getProperty("datasrc");
        presentationEntity.setName(presentationDatasrc);
        erm.putTopLevelEntity(presentationDatasrc, presentationEntity);
        presentationEntity.setName(presentationDatasrc);
        erm.setConditionalSigOptions(findConditionalUISigoptions(wcs));
        // Starts with an empty inherited inputmode and with the presentation entity as parent.
        extractERM(getMainPage(), erm, presentationEntity, "", false);

        erm.generateDataStores(topElement, wcs.getMXSession());
        return erm;
    }

    /**
     * Three cases: an unknown datasrc gets a new entity; a known entity that has no creating
     * control takes this element as its control; a known entity that already has one is returned
     * without being registered again.
     */
    private UIERMEntity createEntity(Element element, EntityRelationshipModel erm, UIERMEntity parentEntity)
    {
        String dataSrc = element.getAttribute("datasrc");
        UIERMEntity currentEntity = erm.findEntity(dataSrc);
        boolean registerEntity = true;

        if (currentEntity == null)
        {
            currentEntity = new UIERMEntity(element);
            erm.addToCheckForDataStoresList(currentEntity);
        }
        else
        // Entity already created
        if (currentEntity.getCreatingControlId() == null)
        {
            // Entity needs control reference for labels, etc
            currentEntity.setCreatingControl(element);
        }
        else
        {
            // Create as a local entity
            registerEntity = false;
        }
        if (registerEntity)
        // If created local, skip this
        {
            // Without an mboname the entity hangs under its parentdatasrc, or under the walk's
            // parent; with one it is always top-level.
            if (element.getAttribute("mboname").length() == 0)
            {
                // Datasource entity does not have an mboname listed,
                // look for a parentdatasrc, add entity as the child
                // of that datasource instead

                // For this case the parent entity is now the parentdatasrc

                String parentDataSrc = element.getAttribute("parentdatasrc");
                if (parentDataSrc.length() != 0 && !parentDataSrc.equalsIgnoreCase(parentEntity.getName()))
                {
                    // getEntity creates a top-level placeholder if that parent has not been seen
                    // yet.
                    parentEntity = getEntity(erm, parentDataSrc);
                }
                // A null parent here puts the entity at the top level under its datasrc.
                if (parentEntity == null)
                {
                    erm.putTopLevelEntity(dataSrc, currentEntity);
                }
                else
                {
                    parentEntity.addChildEntity(currentEntity.getName(), currentEntity);
                }
            }
            else
            {
                erm.putTopLevelEntity(dataSrc, currentEntity);
            }
        }
        return currentEntity;
    }

    /**
     * Finds an entity by id or creates a top-level placeholder with no element, so callers always
     * get an entity back.
     */
    private UIERMEntity getEntity(EntityRelationshipModel erm, String entityId)
    {
        if (entityId.equalsIgnoreCase("mainrecord"))
        {
            // Standardize on using the datasrc for the top level record
            // regardless of the value of the class in the application XML
            entityId = entityId.toUpperCase();
        }

        UIERMEntity currentEntity = erm.findEntity(entityId);
        if (currentEntity == null)
        {
            // ERM Entity not yet created, so it will be a datasource with no
            // parent (a top level), so add to the top set of entities
            currentEntity = new UIERMEntity();
            erm.addToCheckForDataStoresList(currentEntity);
            currentEntity.setName(entityId);
            erm.putTopLevelEntity(entityId, currentEntity);
        }
        return currentEntity;
    }

    /**
     * Collects the distinct optionname values of this application's control groups that have a
     * condition setting the "inputmode" property, in the order they are read; the application name
     * is upper-cased for the query.
     */
    private List<String> findConditionalUISigoptions(WebClientSession wcs)
    {
        try
        {
            MboSetRemote mboSet = wcs.getMXSession().getMboSet("CTRLGROUP");
            mboSet.setFlag(39L, true);
            String name = getName().toUpperCase();
            String whereClause = "APP= '" + name + "' and CTRLGROUPID in (select CTRLGROUPID from CTRLCONDITION where CTRLCONDITIONID in (select CTRLCONDITIONID from CTRLCONDPROP where PROPERTY = 'inputmode'))";
            mboSet.setWhere(whereClause);
            // An empty result skips the loop; the set is then closed and null is returned.
            MboRemote mbo = mboSet.getMbo(0);
            if (mbo != null)
            {
                List<String> conditionalSigOptions = new ArrayList<String>();
                conditionalSigOptions.add(mbo.getString("optionname"));

                // The first row is added without a check, and later rows are added only if they
                // are not already present.
                while ((mbo = mboSet.moveNext()) != null)
                {
                    String optionName = mbo.getString("optionname");
                    if (!conditionalSigOptions.contains(optionName))
                    {
                        conditionalSigOptions.add(optionName);
                    }
                }
                mboSet.close();
                return conditionalSigOptions;
            }
            mboSet.close();
        }
        catch (MXException e)
        {
            e.printStackTrace();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        // Reached when there are no rows or when either exception occurs; the caller passes the
        // null straight to the model.
        return null;
    }

    /**
     * Adds or updates one bound attribute on the entity and always records this control against
     * it; nothing happens when the entity is null.
     */
    private void addAtributeToEntity(Element element, String dataAttr, UIERMEntity currentEntity, BindingDefinition definition, String imode, EntityRelationshipModel erm)
    {
        if (currentEntity != null)
        {
            // Has a valid datasource
            String useMode = null;
            // When the definition names "inputmode" itself, the mode inherited through the walk is
            // used; any other name reads that attribute from the element.
            String inputmodeProperty = definition.getInputModeProperty();
            if ("inputmode".equalsIgnoreCase(inputmodeProperty))
            {
                useMode = imode;
            } // Relative
            else
            {
                useMode = element.getAttribute(inputmodeProperty);
            } // Override
            boolean required = false;
            // useMode is null when the walk began with a null inputmode, as loadDialogEntity does,
            // and the inherited value was used.
            if (useMode != null)
            {
                // Case-insensitive substring test: "Required" gives true, "readonly" gives false.
                required = (useMode.toLowerCase().indexOf("required") >= 0);
            }
            // Only the first control bound to an attribute creates it and may tie it to a
            // signature option; later controls only widen the required flag.
            UIERMAttribute attribute = (UIERMAttribute) currentEntity.getAttribute(dataAttr);
            if (attribute == null)
            {
                attribute = new UIERMAttribute(dataAttr);
                currentEntity.addAttribute(attribute);
                erm.addToCheckForDataStoresList(currentEntity);

                // If attribute is not already in list, create new
                // attribute

                attribute.setRequired(required);

                if (currentSigOption != null)
                {
                    if (currentSigOptEntity == null)
                    {
                        // if signature datasrc is not set for an option
                        // just use the first datasrc we find
                        // for that option
                        currentSigOptEntity = currentEntity;
                    }
                    // The option is attached only if the model lists it as having a conditional
                    // inputmode, or if the attribute is required.
                    if (erm.sigOptionHaveCondInputmode(currentSigOption) || attribute.isRequired())
                    {
                        attribute.setSigOption(currentSigOption, currentSigOptEntity);
                        currentSigOptEntity.addCondUISigOption(currentSigOption, attribute);
                    }
                }
            }
            else
            {
                // Already exists from a different control,
                // just update the required status
                attribute.setRequired(attribute.isPresentationRequired() || required);
            }
            // A copy is taken so that later pops of parseTabList leave this control's list
            // unchanged; it stays null outside any tab.
            List<String> controlsTabList = null;
            if (parseTabList != null && parseTabList.size() > 0)
            {
                controlsTabList = new ArrayList<String>(parseTabList);
            }
            // Each binding adds a control, so an attribute bound by several controls keeps one
            // entry per control.
            attribute.addControl(new UIERMBoundControl(element, definition, controlsTabList, currentTable));
        }
    }

    /**
     * Recursive walk that turns datasource elements into entities and bound controls into
     * attributes, passing the current entity and inputmode down to children. Any exception is
     * logged, and the walk of that element's subtree stops there.
     */
    private void extractERM(Element element, EntityRelationshipModel erm, UIERMEntity parentEntity, String inputmode, boolean fromreplibrary)
    {
        try
        {
            // Lock the document so that multiple threads don't
            // access the same element at the same time
            synchronized (element.getOwnerDocument())
            {
                // Skip elements whose license key is not granted
                String licensevalue = element.getAttribute("licensekey");
                // An element whose licensekey is not granted is skipped along with its whole
                // subtree.
                if (!WebClientRuntime.isNull(licensevalue) && !WebClientRuntime.getWebClientRuntime().hasLicenseAccess(licensevalue))
                {
                    return;
                }

                UIERMEntity currentEntity = parentEntity;
                // Tags with no registered descriptor are skipped with their subtree.
                ControlDescriptor ctrlDescriptor = WebClientRuntime.getWebClientRuntime().getControlDescriptor(element.getTagName());
                if (ctrlDescriptor == null)
                {
                    return;
                }

                // The descriptor's controltype attribute decides tab and table handling; when it
                // is empty the descriptor's name is used.
                String controlType = ctrlDescriptor.getElement().getAttribute("controltype");
                boolean setTab = false;
                boolean setTable = false;
                // Saved so that leaving a nested table can restore the outer one.
                Element oldTable = currentTable;
                if (controlType.length() == 0)
                {
                    controlType = ctrlDescriptor.getName();
                }
                if (controlType.equals("tab"))
                {
                    setTab = true;
                    if (parseTabList == null)
                    {
                        parseTabList = new ArrayList<String>();
                    }
                    parseTabList.add(element.getAttribute("id"));
                }
                else if (controlType.equals("table"))
                {
                    currentTable = element;
                    setTable = true;
                }

                // An element's own inputmode wins; otherwise the parent's value is inherited only
                // when the descriptor's inputmode property has flag 2 set; otherwise it stays "".
                String imode = element.getAttribute("inputmode");
                if (imode.length() == 0)
                {
                    Property dProp = ctrlDescriptor.getProperties().get("inputmode");
                    if (dProp != null)
                    {
                        if (dProp.getFlag(2L))
                        {
                            // Inherits inputmode from parent
                            imode = inputmode;
                        }
                    }
                }
                boolean setSig = false;
                // The previous option and entity are kept so they can be restored after the
                // children are walked.
                String oldSigSetting = currentSigOption;
                UIERMEntity oldSigEntity = currentSigOptEntity;
                String sigOption = element.getAttribute("sigoption");
                if (sigOption.length() > 0)
                {
                    sigOption = sigOption.toUpperCase();
                    currentSigOption = sigOption;
                    // Reset to null and it will be set to the first
                    // datasrc we find for the option.
                    // If they designate a datasrc, use it explicitly.
                    String curSigOptDataSrc = element.getAttribute("sigoptiondatasrc");
                    // An explicit sigoptiondatasrc fixes the option's entity; otherwise it is left
                    // null to be filled by the first datasource or bound attribute found below.
                    if (curSigOptDataSrc.length() > 0)
                    {
                        currentSigOptEntity = getEntity(erm, curSigOptDataSrc);
                    }
                    else
                    {
                        currentSigOptEntity = null;
                    }
                    setSig = true;
                }

                /*
                 * Should Datasrc Entities, or Entity relationships be created here?
                 */
                if (ctrlDescriptor instanceof DatasrcDescriptor && (element.getAttribute("mboname").length() > 0 || element.getAttribute("relationship").length() > 0 || element.getAttribute("beanclass").length() > 0))
                {
                    // Condition to create an entity
                    currentEntity = createEntity(element, erm, parentEntity);
                    // Entities from replibrary dialogs are recorded in the model as such.
                    if (fromreplibrary)
                    {
                        erm.addRepLibraryEntity(currentEntity);
                    }
                    // A sigoption on a datasource that has no sigoptiondatasrc makes that
                    // datasource the option's entity.
                    if (setSig)
                    {
                        if (currentSigOptEntity == null)
                        {
                            // if signature datasrc is not set for an option
                            // just use the first datasrc we find
                            // for that option
                            currentSigOptEntity = currentEntity;
                        }
                    }
                }
                else if ("query".equalsIgnoreCase(imode) || "default".equalsIgnoreCase(imode))
                {
                    // Dont add anything  for these cases
                }
                else
                {
                    /*
                     * If not a datasource, look for bindings to datasources or relationships The definition contains the rule for how to bind. If no definition rules exist, then no binding exists.
                     */

                    String dataSrc = element.getAttribute("datasrc");
                    // A datasrc naming a different entity switches the entity for this control and
                    // its children; the same name, e.g. "mainrecord" under "MAINRECORD", keeps the
                    // parent.
                    if (dataSrc.length() != 0 && (parentEntity == null || !dataSrc.equalsIgnoreCase(parentEntity.getName())) // Avoid
                            // recursive
                            // calls.
                    )
                    {
                        currentEntity = getEntity(erm, dataSrc);
                    }

                    // Each binding definition names the element attribute that holds the bound
                    // data attribute; a descriptor without definitions binds nothing.
                    List<BindingDefinition> bindList = ctrlDescriptor.getBindList();
                    if (bindList != null)
                    {
                        for (BindingDefinition definition : bindList)
                        {
                            String dataAttr = element.getAttribute(definition.getDataAttributeProperty());
                            if (dataAttr.length() != 0)

                            {
                                // The placeholder expands to every name in
                                // DynamicAttributeComponent.CLASSSPECVALUEATTRIBUTES, added as
                                // they are without lower-casing.
                                if ("{CLASSSPECVALUE}".equals(dataAttr))
                                {
                                    for (int i = 0; i < DynamicAttributeComponent.CLASSSPECVALUEATTRIBUTES.length; i++)
                                    {
                                        addAtributeToEntity(element, DynamicAttributeComponent.CLASSSPECVALUEATTRIBUTES[i], currentEntity, definition, imode, erm);
                                    }
                                }
                                else
                                {
                                    // Lower-casing makes bindings that differ only in case share
                                    // one attribute.
                                    dataAttr = dataAttr.toLowerCase();
                                    addAtributeToEntity(element, dataAttr, currentEntity, definition, imode, erm);
                                }
                            }
                        }
                    }
                }
                // Children inherit currentEntity, which for a datasource is the entity just
                // created.
                NodeList childList = element.getChildNodes();
                for (int i = 0; i < childList.getLength(); ++i)
                {
                    if (childList.item(i) instanceof Element)
                    {
                        extractERM((Element) childList.item(i), erm, currentEntity, imode, fromreplibrary);
                    }
                }
                if (setTab)
                {
                    // Pops the id pushed for this tab, so siblings do not see it.
                    parseTabList.remove(parseTabList.size() - 1);
                }
                if (setTable)
                {
                    // Leaving a nested table restores the outer one.
                    currentTable = oldTable;
                }
                if (setSig)
                {
                    // Restores the enclosing option so that it applies again to later siblings.
                    currentSigOptEntity = oldSigEntity;
                    currentSigOption = oldSigSetting;
                }
            }
        }
        catch (Exception mex)
        {
            LoggingUtils.logConsoleMessages(1, "Empty Element " + mex.getMessage());
            mex.printStackTrace();
        }
    }

    // Find and extract the ERM data from the dialog Element.
    public void loadDialogEntity(Element el, String appName, WebClientSession wcs)
    {

        // Without a cached model there is nothing to merge into, and the dialog gets no ERM work.
        EntityRelationshipModel erm = getEntityRelationshipModel();

        if (erm == null)
        {
            return;
        }

        // Locking the shared model keeps two sessions from extracting the same dialog at once.
        synchronized (erm)
        {
            UIERMEntity parentEntity = null;
            String lookupDialogId = null;
            String dialogId = el.getAttribute("id");
            String parentDataSrc = null;
            boolean parentIsDesignerDialogs = false;

            // Dialogs with an mboname are keyed by their id; others by parent datasource and id,
            // e.g. "MAINRECORD_D" for dialog "D", "_DESIGNERDIALOGS_D" in design mode, or just "D"
            // if the event handler gives no datasource.
            if (el.getAttribute("mboname").length() == 0)
            {
                // Datasource entity does not have an mboname listed,
                // look for a parentdatasrc, add entity as the child
                // of that datasource instead
                parentDataSrc = el.getAttribute("parentdatasrc");
                if (parentDataSrc.length() == 0)
                {
                    // If parent datasource is not defined, use the designer
                    // dialogs or the current event handler's datasource
                    if (wcs.getDesignmode())
                    {
                        parentDataSrc = "_DESIGNERDIALOGS";
                        parentIsDesignerDialogs = true;
                    }
                    else
                    {
                        parentDataSrc = wcs.getCurrentEventHandler().getDataSource();
                    }
                }
                lookupDialogId = (parentDataSrc == null ? "" : parentDataSrc + "_") + dialogId;
            }
            else
            {
                lookupDialogId = dialogId;
            }

            // Each key is processed only once for the life of the model.
            if (!erm.hasDialogEntity(lookupDialogId))
            {
                if (parentDataSrc != null)
                {
                    parentEntity = getEntity(erm, parentDataSrc);
                }

                // Starts with a null inherited inputmode; the fromreplibrary flag is the one set
                // by getDialog.
                extractERM(el, erm, parentEntity, null, el.hasAttribute("fromreplibrary"));
                erm.addDialogEntity(lookupDialogId);

                //	Merge the dialog's attributes into the parent entity
                if (!parentIsDesignerDialogs && el.getAttribute("mboname").length() == 0 && el.getAttribute("relationship").length() == 0 && el.getAttribute("beanclass").length() == 0)
                {
                    // The dialog entity is looked up by the dialog's id, and it is merged only for
                    // dialogs with no mboname, relationship or beanclass of their own.
                    UIERMEntity dialogEntity = erm.findEntity(dialogId); // Entity just
                    if (dialogEntity != null) // added.
                    {
                        // getEntity above ensured an entity under parentDataSrc when that name was
                        // non-null.
                        UIERMEntity mainRecEntity = erm.findEntity(parentDataSrc);
                        mergeEntityIntoMain(dialogEntity, mainRecEntity);
                    }
                }

                // Data stores generated for the dialog's element are handed to the current
                // application page.
                wcs.getCurrentApp().getApplicationPage().setDialogDataStores(erm.generateDataStoresForDialog(el, wcs.getMXSession()));
            }
        }
    }

    /**
     * Moves each dialog attribute into the main entity: an attribute already there gains the
     * dialog's controls and, if it has none, the dialog's data store info; a new attribute is
     * added as it is. The dialog entity is then removed from the model.
     */
    private void mergeEntityIntoMain(UIERMEntity dialogEntity, UIERMEntity mainEntity)
    {
        EntityRelationshipModel erm = getEntityRelationshipModel();
        Collection<ERMAttribute> dialogAttributes = dialogEntity.getAttributes();

        if (dialogAttributes != null)
        {
            for (ERMAttribute dialogAttribute : dialogAttributes)
            {
                UIERMAttribute existingAttribute = (UIERMAttribute) mainEntity.getAttribute(dialogAttribute.getName());
                if (existingAttribute != null)
                {
                    //	Copy any compiled datastore info into existing
                    UIERMAttribute dialogUIAttribute = (UIERMAttribute) dialogAttribute;
                    if (existingAttribute.getDataStoreInfo() == null)
                    {
                        existingAttribute.setDataStoreInfo(dialogUIAttribute.getDataStoreInfo());
                    }

                    //	Copy associated controls into the main entity attribute
                    for (UIERMBoundControl dialogControl : dialogUIAttribute.getControls())
                    {
                        existingAttribute.addControl(dialogControl);
                    }
                }
                else
                {
                    //	Add the dialog attribute to the main entity set
                    mainEntity.addAttribute(dialogAttribute);
                }
            }
        }

        erm.removeDialogEntity(dialogEntity.getName());
    }

    /**
     * The tag name is the key used to look up a control descriptor.
     */
    String getControlType(Element element)
    {
        return element.getTagName();
    }

    /**
     * Uses the XML text cached in the runtime under this descriptor's name, or exports it through
     * PresentationLoader and caches it; returns null after logging if either step fails.
     */
    Element parseXML(String appName, WebClientSession wcs)
    {
        try
        {
            WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
            PresentationLoader pl = new PresentationLoader();
            String appXML = wcr.getAppXML(getName());
            if (appXML == null)
            {
                appXML = pl.exportXML(wcs, getName());
                wcr.setAppXML(getName(), appXML);
            }
            return WebClientRuntime.loadDOM(appXML).getDocumentElement();
        }
        catch (MXException ex)
        {
            LoggingUtils.logConsoleMessages(2, "Error loading or parsing presentation for " + appName);
            ex.printStackTrace();
        }
        catch (RemoteException ex)
        {
            LoggingUtils.logConsoleMessages(2, "Error loading or parsing presentation for " + appName);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Depth-first pass that initializes each element's descriptor before its children; a
     * configurationblock element and everything under it are skipped.
     */
    public void initializeControls(Element element)
    {
        try
        {
            // Lock the document so that multiple threads don't
            // access the same element at the same time
            synchronized (element.getOwnerDocument())
            {
                if (!"configurationblock".equalsIgnoreCase(element.getTagName()))
                {
                    initializeControl(element);
                    NodeList childList = element.getChildNodes();
                    for (int i = 0; i < childList.getLength(); ++i)
                    {
                        if (childList.item(i) instanceof Element)
                        {
                            initializeControls((Element) childList.item(i));
                        }
                    }
                }

            }
        }
        catch (Exception mex)
        {
            LoggingUtils.logConsoleMessages(1, "Empty Element " + mex.getMessage());
            mex.printStackTrace();
        }
    }

    /**
     * Elements whose tag has no descriptor are left as they are.
     */
    void initializeControl(Element controlElement)
    {
        WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
        ControlDescriptor ctrlDesc = wcr.getControlDescriptor(getControlType(controlElement));
        if (ctrlDesc != null)
        {
            ctrlDesc.initialize(controlElement);
            Iterator<ComponentDescriptor> components = ctrlDesc.getComponents().iterator();
            initializeComponents(controlElement, components);
        }
    }

    /**
     * Walks the descriptor's component tree, initializing each component template against the same
     * control element, each parent before its children.
     */
    void initializeComponents(Element controlElement, Iterator<ComponentDescriptor> components)
    {
        // Lock the document so that multiple threads don't
        // access the same element at the same time
        synchronized (controlElement.getOwnerDocument())
        {
            while (components.hasNext())
            {
                ComponentDescriptor template = components.next();
                template.initialize(controlElement);
                initializeComponents(controlElement, template.getChildren().iterator());
            }
        }
    }

    /**
     * mainPage is reset, but entries already in pageIndex stay unless an element with the same
     * upper-cased id replaces them.
     */
    synchronized void createPageIndex(Element presentation, String[] pageControls)
    {
        mainPage = null;
        // Lock the document so that multiple threads don't
        // access the same element at the same time
        synchronized (presentation.getOwnerDocument())
        {
            for (int i = 0; i < pageControls.length; ++i)
            {
                String page_type = pageControls[i];
                NodeList pages = presentation.getElementsByTagName(page_type);
                for (int j = 0; j < pages.getLength(); ++j)
                {
                    Element page = (Element) pages.item(j);
                    // The first "page" in document order becomes mainPage; later pages are still
                    // indexed.
                    if (mainPage == null)
                    {
                        if (page_type.equals("page"))
                        {
                            mainPage = page;
                        }
                    }
                    // Upper-casing the key, e.g. "main" to "MAIN", matches getDialog and
                    // getRecHover, which upper-case their lookups.
                    pageIndex.put(page.getAttribute("id").toUpperCase(), page);
                }
            }
        }
    }

    void createPageIndex(Element presentation)
    {
        createPageIndex(presentation, PAGE_CONTROLS);
    }

    public Element getMainPage()
    {
        return mainPage;
    }

    public HashMap<String, Node> getPageIndex()
    {
        return pageIndex;
    }

    /**
     * Returns null when no "rechovers" library exists; otherwise this application's own element
     * wins over the library's.
     */
    public Element getRecHover(String recHoverId, WebClientSession wcs)
    {
        Element recHoverElement = null;
        LibraryDescriptor rhd = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("rechovers", wcs);
        if (rhd != null)
        {
            if ((recHoverElement = (Element) pageIndex.get(recHoverId.toUpperCase())) == null)
            {
                recHoverElement = rhd.getElement(recHoverId, false);
            }
        }
        return recHoverElement;
    }

    /**
     * Static, so one lock is shared by every descriptor and the replibrary labels load only once.
     */
    private static Object replibrarylabellock = new Object();

    /**
     * Looks in this application's index, then in the "library" descriptor (subject to the
     * session's dialog access check), then in "replibrary". Any dialog found is passed through
     * initializeControls on every call.
     */
    public Element getDialog(String dialogId, WebClientSession wcs)
    {
        Element dialogElement = null;
        String useDialogId = dialogId.toUpperCase();

        if (uiCacheLogger.isDebugEnabled())
        {
            uiCacheLogger.debug("*** Getting descriptor for dialog: " + dialogId);
        }

        LibraryDescriptor ld = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", wcs);
        if ((dialogElement = (Element) pageIndex.get(useDialogId)) == null)
        {
            dialogElement = ld.getDialog(useDialogId, wcs);
            if (dialogElement == null)
            {
                LibraryDescriptor rd = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("replibrary", wcs);
                dialogElement = rd.getDialog(useDialogId, wcs);
                if (dialogElement != null)
                {
                    if (uiCacheLogger.isDebugEnabled())
                    {
                        uiCacheLogger.debug("*** Found dialog in REPLIBRARY cache: " + dialogId);
                    }

                    synchronized (dialogElement.getOwnerDocument())
                    {
                        // loadDialogEntity reads this flag to mark the dialog's entities as coming
                        // from the replibrary.
                        dialogElement.setAttribute("fromreplibrary", "true");
                        if (uiCacheLogger.isDebugEnabled())
                        {
                            uiCacheLogger.debug("*** Setting replibrary flag on " + dialogId);
                        }
                    }

                    // ensure that labels for the dialog are loaded
                    synchronized (replibrarylabellock)
                    {
                        // The check and the load are both made under the lock, so parallel callers
                        // cannot load the labels twice.
                        if (LabelCacheMgr.getRepLibraryLabelCache(wcs) == null)
                        {
                            if (uiCacheLogger.isDebugEnabled())
                            {
                                uiCacheLogger.debug("*** Loading REPLIBRARY labels");
                            }

                            LabelCacheMgr.loadRepLibraryLabels(wcs);
                        }
                    }
                }
                else if (uiCacheLogger.isDebugEnabled())
                {
                    uiCacheLogger.debug("*** Dialog NOT found: " + dialogId);
                }
            }
            else
            {
                // A library dialog the session may not open is returned as null.
                if (!wcs.checkForDialogAccess(dialogId, dialogElement))
                {
                    dialogElement = null;
                }
                else
                {
                    if (uiCacheLogger.isDebugEnabled())
                    {
                        uiCacheLogger.debug("*** Found dialog in SYSTEM cache: " + dialogId);
                    }
                }
            }
        }

        if (dialogElement != null)
        {
            initializeControls(dialogElement);
        }

        return dialogElement;
    }

    /**
     * The NodeList is live, so includes copied in by a resolved include appear later in it and are
     * resolved in the same loop.
     */
    void resolveIncludes(Element element, WebClientSession wcs)
    {
        // Lock the document so that multiple threads don't
        // access the same element at the same time
        synchronized (element.getOwnerDocument())
        {
            NodeList includes = element.getElementsByTagName("include");
            if (includes != null)
            {
                for (int i = 0; i < includes.getLength(); ++i)
                {
                    resolveInclude((Element) includes.item(i), wcs);
                }
            }
        }
    }

    /**
     * Fills an empty include element with a deep copy of the library element it names; an include
     * that already has children is left alone.
     */
    void resolveInclude(Element include, WebClientSession wcs)
    {
        if (include == null)
        {
            return;
        }

        // Lock the document so that multiple threads don't
        // access the same element at the same time
        synchronized (include.getOwnerDocument())
        {
            if (include.hasChildNodes())
            {
                return;
            }
            LibraryDescriptor ld;
            // The library's own descriptor resolves its includes against itself.
            if (getName().equals("library"))
            {
                ld = (LibraryDescriptor) this;
            }
            else
            {
                ld = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", wcs);
            }

            try
            {
                // An id "abc" becomes "INCLUDE-abc" with controltoclone "abc"; an id that is
                // already "INCLUDE-abc" loses the marker first, so it produces the same result.
                if (!include.hasAttribute("controltoclone"))
                {
                    String id = include.getAttribute("id");
                    id = id.replaceFirst(INCLUDE_MARKER, "");
                    include.setAttribute("id", INCLUDE_MARKER + id);
                    include.setAttribute("controltoclone", id);
                }
                Element libraryElt = ld.getElement(include.getAttribute("controltoclone"));
                // When the library has no such element the include stays empty, so a later call
                // tries again.
                if (libraryElt != null)
                    // Lock the presentation document while importing the
                    // library element
                    synchronized (presentation.getOwnerDocument())
                    {
                        // The copy is imported into the presentation's document, not necessarily
                        // the include's own.
                        include.appendChild(presentation.getOwnerDocument().importNode(libraryElt, true));
                    }

            }
            catch (DOMException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends the component to its datasource's list; duplicates are kept, in call order.
     */
    public void bindAttribute(String dataSrc, String componentId)
    {
        List<String> dataSrcList;
        if (bindListForDataSource == null)
        {
            bindListForDataSource = new HashMap<String, List<String>>();
            dataSrcList = null;
        }
        else
        {
            dataSrcList = bindListForDataSource.get(dataSrc);
        }
        if (dataSrcList == null)
        {
            dataSrcList = new ArrayList<String>();
            bindListForDataSource.put(dataSrc, dataSrcList);
        }
        dataSrcList.add(componentId);
    }

    /**
     * Returns the stored list itself, or null if nothing was bound to that datasource.
     */
    public List<String> getDataSrcBindList(String dataSrc)
    {
        if (bindListForDataSource == null)
        {
            return null;
        }
        return bindListForDataSource.get(dataSrc);
    }

    /**
     * The first call after initialize returns a fresh deep copy of the snapshot and drops the
     * snapshot; later calls return that same element. pageIndex and mainPage still refer to the
     * tree indexed before the swap.
     */
    public synchronized Element getPresentationElement()
    {
        if (clonePresentation != null)
        {
            presentation = (Element) clonePresentation.cloneNode(true);
            clonePresentation = null;
        }
        return presentation;
    }

    /**
     * The tabs are cloned into tabIndex before the children of every tab except the first are
     * stripped. A tab already stored keeps its copy, so the stored copies stay complete, and that
     * stripping happens again on each call.
     * This needs mainPage, so createPageIndex must have run.
     */
    public Element getMainPageOnDemand()
    {
        // Carddeck applications return the main page with all its tabs intact.
        String type = getAppType();
        if (type != null && type.equals("carddeck"))
        {
            return mainPage;
        }
        synchronized (mainPage.getOwnerDocument())
        {
            NodeList tabs = mainPage.getElementsByTagName("tab");
            if (tabs != null)
            {
                boolean first = true;
                for (int i = 0; i < tabs.getLength(); ++i)
                {
                    Element tabNode = (Element) tabs.item(i);
                    tabIndex.putIfAbsent(tabNode.getAttribute("id"), (Element) tabNode.cloneNode(true));
                    if (first)
                    {
                        // The first tab in document order, nested tabs included, becomes the
                        // default and keeps its children.
                        defaultTab = tabNode.getAttribute("id");
                        first = false;
                    }
                    else
                    {
                        // Only element children are removed, so text nodes inside the tab remain.
                        removeAll(tabs.item(i), Node.ELEMENT_NODE);
                    }
                }
            }
        }

        return mainPage;
    }

    /**
     * Iterates from the end so that removing a child does not shift the indexes still to be
     * visited.
     */
    private void removeAll(Node node, short nodeType)
    {

        // Lock the document so that multiple threads don't
        // access the same element at the same time
        synchronized (node.getOwnerDocument())
        {
            NodeList list = node.getChildNodes();
            for (int i = list.getLength() - 1; i >= 0; --i)
            {
                Node item = list.item(i);
                if (item.getNodeType() == nodeType)
                {
                    item.getParentNode().removeChild(item);
                }
            }
        }
    }

    /**
     * Null before getMainPageOnDemand has run or for an unknown id.
     */
    public Element getTabElement(String name)
    {
        return tabIndex.get(name);
    }

    public String getDefaultTab()
    {
        return defaultTab;
    }

    /**
     * Returns the format attribute of the first tabgroup under the main page, "" when that
     * tabgroup has none, or null when there are no tabgroups.
     */
    public String getAppType()
    {
        String format = null;
        synchronized (mainPage.getOwnerDocument())
        {
            NodeList tabgroups = mainPage.getElementsByTagName("tabgroup");
            if (tabgroups != null)
            {
                for (int i = 0; i < tabgroups.getLength(); ++i)
                {
                    Element tabNode = (Element) tabgroups.item(i);
                    format = tabNode.getAttribute("format");
                    if (format != null)
                    {
                        break;
                    }
                }
            }
        }
        return format;
    }

    /**
     * Looked up in the runtime cache under this descriptor's name and kept here once found.
     */
    public EntityRelationshipModel getEntityRelationshipModel()
    {
        if (erm == null)
        {
            erm = WebClientRuntime.getWebClientRuntime().getEntityRelationshipModel(getName());
        }
        return erm;
    }

    /**
     * presentation, clonePresentation and mainPage are left in place; bindAttribute would create a
     * new map after this, but getPageIndex returns null.
     */
    public void cleanup()
    {
        pageIndex = null;
        bindListForDataSource = null;
        tabIndex = null;
        parseTabList = null;
        currentTable = null;
        currentSigOptEntity = null;
        erm = null;
        uiCacheLogger = null;
    }
}
