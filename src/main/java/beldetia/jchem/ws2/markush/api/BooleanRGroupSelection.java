package beldetia.jchem.ws2.markush.api;

import java.util.List;

/**
 * Keep-or-drop flags for the members of one R-group, in member order.
 */
public class BooleanRGroupSelection {

    private int groupId;

    private List<Boolean> selection;

    public int getGroupId() {
        return groupId;
    }

    public List<Boolean> getSelection() {
        return selection;
    }
}
