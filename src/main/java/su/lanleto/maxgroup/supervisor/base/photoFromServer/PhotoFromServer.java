/*
 * Photo description parsed from a server JSON object, with a local file path that is read as a
 * bitmap and deleted when the object is finalized.
 */
package su.lanleto.maxgroup.supervisor.base.photoFromServer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFromServer {

	public String guid;
	public long category_id;
	public long task_id;
	public byte step;
	public byte type;
	public String photoPath;
	public final String category_name;
	
	@Override
	protected void finalize() throws Throwable {
		// Removes the local image file when the object is garbage-collected, which ties the file
		// at photoPath to this object's lifetime.
		if(photoPath!=null) {
			File file = new File(photoPath);
			if(file.exists()) {
				file.delete();
			}
		}
		super.finalize();
	}
	
	public PhotoFromServer (JSONObject __jsonObject) {
		guid = __jsonObject.optString("image");
		category_name = __jsonObject.optString("category_name", "");
		category_id =__jsonObject.optLong("category_id", 0);
		
		try {
			// A missing or non-numeric step, type or task_id is logged and leaves that field at 0.
			step = (byte) __jsonObject.getInt("step");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			type = (byte) __jsonObject.getInt("type");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			task_id = __jsonObject.getLong("task_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		if (photoPath != null)
		{
			File imgFile = new  File(photoPath);
			if(imgFile != null && imgFile.exists())
			{
			    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			}		
		}
		return bitmap;
	}

	public String getTitle() {
		String title = "";
		// A type of 1 picks the main-shelf label and any other value picks DMP; a step of 1
		// likewise picks the before suffix and any other value the after suffix.
		if(type == 1)
			title += "Основная полка";
		else 
			title += "DMP";
		
		if(step == 1)
			title += " (до мерчендайзинга)";
		else
			title += " (после мерчендайзинга)";
		
		return title;
	}

}
