/*
 * Receives the MessageItem the user tapped in a Message list dialog.
 */
package su.lanleto.maxgroup.supervisor.message;

public interface MessageItemResponse {
    public void itemSelected(MessageItem __messageItem);
}
