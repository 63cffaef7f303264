/*
 * Merchant record built either from a JSON object or from plain values, listed in messages by its
 * presentation, and able to open the phone dialer with its number.
 */
package su.lanleto.maxgroup.supervisor.base.merch;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.message.Message;
import su.lanleto.maxgroup.supervisor.message.MessageItem;

public class Merch implements MessageItem{
	 public long   Id;
	 public String presentation;
	 public String phone;

	public Merch(JSONObject __objectJson) {
		this.Id=__objectJson.optLong("id");
		this.presentation=__objectJson.optString("presentation");
		this.phone=__objectJson.optString("phone");
	}


	public Merch(long user_id, String user_name,
			String user_phone) {
		this.Id=user_id;
		this.presentation=user_name;
		this.phone=user_phone;
	}


	public void call() {
		// A null number, or one shorter than two characters, shows a notice instead of dialing.
		if( (this.phone==null)||(this.phone.length()<2) ) {
			Message.showOk("Номер телефона не задан.");
			return;
		}
			
		try {
           // ACTION_DIAL only fills the dialer with the tel: URI; the user still has to place the
           // call.
           Intent intent = new Intent(Intent.ACTION_DIAL); 
           intent.setData(Uri.parse("tel:"+this.phone)); 
           CommonActivity.getCurrentContext().startActivity(intent);
		}catch(Exception e) {
		}
	}

	@Override
	public String titleOfItem() {
		return this.presentation;		
	}

}
