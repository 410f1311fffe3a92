/*
 * Base for objects with an object ID and locale-specific names. getName returns the name stored
 * for that exact locale, or otherwise another stored name.
 */
import com.cognos.CAM_AAA.authentication.IBaseClass;

import java.util.HashMap;
import java.util.Locale;

public class UiClass implements IBaseClass {

    protected String objectID = null;
    private HashMap names = new HashMap();

    public UiClass(String objectID) {
        this.objectID = objectID;
    }

    public String getObjectID() {
        return objectID;
    }

    public void addName(Locale locale, String name) {
        names.put(locale, name);
    }

    public String getName(Locale locale) {
        String name = (String) names.get(locale);
        // HashMap order is unspecified, so when several names are stored the fallback can be any
        // of them. With no names stored, the result is null.
        if (name == null && !names.isEmpty()) {
            name = (String) names.values().iterator().next();
        }
        return name;
    }
}
