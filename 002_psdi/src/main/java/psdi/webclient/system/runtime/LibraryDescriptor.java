/*
 * Loads a library's presentation and indexes it two ways: dialogs through the inherited page
 * index, and every element with an id through a map built on first lookup. Both lookups uppercase
 * the requested id. getElement returns null while no presentation is loaded.
 */
package psdi.webclient.system.runtime;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.webclient.system.session.WebClientSession;

/**
 * A library of shared controls and dialogs: presentations include its controls and apps open its dialogs.
 */
public class LibraryDescriptor extends AppDescriptor {
    private Map<String, Element> elementIndex;

    public LibraryDescriptor(String name)
    {
        super(name);
    }

    public synchronized void initialize(String libraryName, WebClientSession wcs)
    {
        // Parses only when no presentation is set yet. Include resolution, control setup and page
        // indexing still run on every call that finds a presentation.
        if (presentation == null)
        {
            presentation = parseXML(libraryName, wcs);
        }
        if (presentation != null)
        {
            resolveIncludes(presentation, wcs);
            initializeControls(presentation);
            createPageIndex(presentation);
        }
    }

    public Element getDialog(String dialogId, WebClientSession wcs)
    {
        return (Element) pageIndex.get(dialogId.toUpperCase());
    }

    public Element getElement(String id)
    {
        return getElement(id, true);
    }

    /**
     * Returns the library element with this id (any case), as a deep copy when asked, or null.
     */
    public synchronized Element getElement(String id, boolean copy)
    {
        if (presentation == null)
        {
            return null;
        }
        // The index is built once under the method's lock from every element with an id, keyed in
        // upper case. When ids repeat, the later element in document order replaces the earlier.
        if (elementIndex == null)
        {
            elementIndex = new HashMap<String, Element>();
            NodeList all = presentation.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++)
            {
                Element el = (Element) all.item(i);
                if (el.hasAttribute("id"))
                {
                    elementIndex.put(el.getAttribute("id").toUpperCase(), el);
                }
            }
        }
        Element el = elementIndex.get(id.toUpperCase());
        // A deep copy lets the caller change or insert the element without altering the shared
        // library tree; with copy false the indexed node itself is returned.
        return (el == null || !copy) ? el : (Element) el.cloneNode(true);
    }
}
