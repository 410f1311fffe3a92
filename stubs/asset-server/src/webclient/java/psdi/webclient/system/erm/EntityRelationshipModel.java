// Stands in for the web client's model of a presentation's data sources (entities), their attributes and dialogs.
package psdi.webclient.system.erm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import psdi.common.erm.ERMAttribute;
import psdi.util.MXSession;

public class EntityRelationshipModel
{
    private String name;
    private Map<String, UIERMEntity> topLevel = new LinkedHashMap<String, UIERMEntity>();
    private List<UIERMEntity> checkForDataStores = new ArrayList<UIERMEntity>();
    private List<UIERMEntity> repLibraryEntities = new ArrayList<UIERMEntity>();
    private Set<String> dialogEntities = new HashSet<String>();
    private List<String> conditionalSigOptions;

    public EntityRelationshipModel(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void putTopLevelEntity(String entityName, UIERMEntity entity)
    {
        topLevel.put(entityName, entity);
    }

    public UIERMEntity findEntity(String entityName)
    {
        return find(topLevel, entityName);
    }

    private UIERMEntity find(Map<String, UIERMEntity> entities, String entityName)
    {
        for (Map.Entry<String, UIERMEntity> e : entities.entrySet())
        {
            if (e.getKey().equalsIgnoreCase(entityName))
                return e.getValue();
            UIERMEntity child = find(e.getValue().getChildEntities(), entityName);
            if (child != null)
                return child;
        }
        return null;
    }

    public void addToCheckForDataStoresList(UIERMEntity entity)
    {
        if (!checkForDataStores.contains(entity))
            checkForDataStores.add(entity);
    }

    public void addRepLibraryEntity(UIERMEntity entity)
    {
        repLibraryEntities.add(entity);
    }

    public void setConditionalSigOptions(List<String> sigOptions)
    {
        conditionalSigOptions = sigOptions;
    }

    public boolean sigOptionHaveCondInputmode(String sigOption)
    {
        return conditionalSigOptions != null && conditionalSigOptions.contains(sigOption);
    }

    public Map<String, Object> generateDataStores(Element element, MXSession session)
    {
        Map<String, Object> dataStores = new HashMap<String, Object>();
        for (UIERMEntity entity : checkForDataStores)
        {
            List<String> names = new ArrayList<String>();
            for (ERMAttribute attribute : entity.getAttributes())
            {
                if (attribute instanceof UIERMAttribute && ((UIERMAttribute) attribute).getDataStoreInfo() == null)
                    ((UIERMAttribute) attribute).setDataStoreInfo(entity.getName() + "." + attribute.getName());
                names.add(attribute.getName());
            }
            dataStores.put(entity.getName(), names);
        }
        checkForDataStores.clear();
        return dataStores;
    }

    public Map<String, Object> generateDataStoresForDialog(Element element, MXSession session)
    {
        return generateDataStores(element, session);
    }

    public void addDialogEntity(String dialogId)
    {
        dialogEntities.add(dialogId);
    }

    public boolean hasDialogEntity(String dialogId)
    {
        return dialogEntities.contains(dialogId);
    }

    public void removeDialogEntity(String entityName)
    {
        topLevel.remove(entityName);
    }
}
