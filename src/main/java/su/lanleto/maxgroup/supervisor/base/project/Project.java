/*
 * Project entry with an id and a name; the name is its title as a message item, and JSON input is
 * ignored.
 */
package su.lanleto.maxgroup.supervisor.base.project;

import org.json.JSONObject;

import su.lanleto.maxgroup.supervisor.message.MessageItem;

public class Project implements MessageItem {
    public long Id;
    public String name;

    public void addDataFromJSON(JSONObject __json) {
    }

    public String titleOfItem() {
        return name;
    }
}
