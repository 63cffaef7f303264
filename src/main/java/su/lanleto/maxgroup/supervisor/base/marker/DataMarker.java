/*
 * Holds one map point for an outlet and builds the title shown for it.
 */
package su.lanleto.maxgroup.supervisor.base.marker;

import com.google.android.gms.maps.model.LatLng;

public class DataMarker {
	 public LatLng coord;
	 public String group_name;
	 public String outlet_presentation;
	 public long   outlet_id;
	 public String address;
	 public String getTitle() {
		 // Starts with the outlet id in parentheses, then appends each non-empty text field after
		 // a comma; id 7 with only an address gives "(7), address".
		 String _result="("+outlet_id+")";
		 
		 if(group_name != null && group_name.length()>0)
			 _result+=", "+group_name;
		 
		 if(outlet_presentation != null && outlet_presentation.length()>0)
			 _result+=", "+outlet_presentation;
		 
		 if(address != null && address.length()>0)
			 _result+=", "+address;
		 
		 return _result;
	 }

}
