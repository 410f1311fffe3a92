/*
 * Holds a group's members in a list created on the first add and returns them as an array, or null
 * if no member was ever added; duplicates are kept.
 */
import com.cognos.CAM_AAA.authentication.IBaseClass;
import com.cognos.CAM_AAA.authentication.IGroup;

import java.util.Vector;

public class Group extends UiClass implements IGroup {

    private Vector members = null;

    public Group(String gid) {
        super(gid);
    }

    public void addMember(IBaseClass member) {
        if(members == null) {
            members = new Vector();
        }

        members.add(member);
    }

    public IBaseClass[] getMembers() {
       if(members != null) {
           // toArray fills this correctly sized array in place and returns it.
           IBaseClass[] memberArray = new IBaseClass[members.size()];
           return (IBaseClass[]) members.toArray(memberArray);
       }
       return null;
    }
}
