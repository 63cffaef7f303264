/*
 * An entry for Message list dialogs: title is the shown text, and Id travels along to
 * itemSelected.
 */
package su.lanleto.maxgroup.supervisor.message;

public class MessageObjectItem implements MessageItem {
    public String title;
    public final int Id;

    public MessageObjectItem(String __title,int __id)
    {
        super();
        title=__title;
        Id=__id;
    }
    @Override
    public String titleOfItem() {
        return title;
    }
}
