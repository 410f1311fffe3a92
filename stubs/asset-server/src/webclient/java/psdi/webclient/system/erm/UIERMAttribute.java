// Stands in for the web client's attribute of an entity: required state, sig option, bound controls and data store.
package psdi.webclient.system.erm;

import java.util.ArrayList;
import java.util.List;

import psdi.common.erm.ERMAttribute;

public class UIERMAttribute extends ERMAttribute
{
    private boolean required;
    private boolean presentationRequired;
    private String sigOption;
    private UIERMEntity sigOptionEntity;
    private List<UIERMBoundControl> controls = new ArrayList<UIERMBoundControl>();
    private Object dataStoreInfo;

    public UIERMAttribute(String name)
    {
        super(name);
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
        presentationRequired |= required;
    }

    public boolean isPresentationRequired()
    {
        return presentationRequired;
    }

    public void setSigOption(String sigOption, UIERMEntity entity)
    {
        this.sigOption = sigOption;
        this.sigOptionEntity = entity;
    }

    public void addControl(UIERMBoundControl control)
    {
        controls.add(control);
    }

    public List<UIERMBoundControl> getControls()
    {
        return controls;
    }

    public Object getDataStoreInfo()
    {
        return dataStoreInfo;
    }

    public void setDataStoreInfo(Object dataStoreInfo)
    {
        this.dataStoreInfo = dataStoreInfo;
    }
}
