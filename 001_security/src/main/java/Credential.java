/*
 * Keeps credential values grouped by name, each name holding a list that grows in insertion order,
 * and returns names or values as string arrays. The map is created on the first add, so both
 * getters return null until then.
 */
import com.cognos.CAM_AAA.authentication.ICredential;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class Credential implements ICredential {

    private HashMap credentials =  null;

    public Credential() {
    }

    public String[] getCredentialNames() {
        if(credentials != null) {
            Set set = credentials.keySet();
            return (String[]) set.toArray(new String[set.size()]);
        }
        return null;
    }

    public void addCredentialValue(String credentialName, String value) {
        if(credentials == null) {
            credentials = new HashMap();
        }
        // A repeated name appends to its existing list instead of replacing it, so adding "a" then
        // "b" under one name yields {"a", "b"}.
        Vector values = (Vector)credentials.get(credentialName);
        if(values == null) {
            values = new Vector();
            credentials.put(credentialName, values);
        }
        values.add(value);
    }

    public String[] getCredentialValue(String credentialName) {
        if(credentials != null) {
            Vector values = (Vector)credentials.get(credentialName);
            if(values != null) {
                return (String[])values.toArray(new String[values.size()]);
            }
        }
        return null;
    }

}
