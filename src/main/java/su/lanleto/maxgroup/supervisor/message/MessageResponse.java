/*
 * Button callback for Message dialogs: typed text, or null without an input field.
 */
package su.lanleto.maxgroup.supervisor.message;

public interface MessageResponse {

    public void buttonPress(String __text);
}
