/*
 * An entry in a Message list dialog; titleOfItem gives its row text.
 */
package su.lanleto.maxgroup.supervisor.message;

public interface MessageItem {
    public String titleOfItem();
}
