/*
 * Plain data holder that carries everything needed to build a message dialog: the items to list,
 * the response objects for the left button, the right button and an item choice, the message text,
 * the button titles, whether a text field is shown, the dialog itself, and a finish flag that
 * starts false.
 */
package su.lanleto.maxgroup.supervisor.SharedFunctions;

import android.app.AlertDialog;

import java.util.List;

import su.lanleto.maxgroup.supervisor.message.MessageItem;
import su.lanleto.maxgroup.supervisor.message.MessageItemResponse;
import su.lanleto.maxgroup.supervisor.message.MessageResponse;

public class CustomBuilderData{
	public List<? extends MessageItem> items;
	public MessageResponse messageResponse_Left;
	public MessageResponse messageResponse_Right;
	public MessageItemResponse messageItemResponse;
	public String textOfMessage;
	public String titleOfLeftButton;
	public String titleOfRightButton;
	public boolean showTextEdit;
	public AlertDialog alertDialog;
	public boolean finish = false;
}
