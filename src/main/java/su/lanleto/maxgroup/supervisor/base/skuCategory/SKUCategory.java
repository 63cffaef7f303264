/*
 * Groups server photos under one SKU category, whose id and name are taken from the photo passed
 * to the constructor; the constructor does not add that photo to the list.
 */
package su.lanleto.maxgroup.supervisor.base.skuCategory;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.supervisor.base.photoFromServer.PhotoFromServer;
import su.lanleto.maxgroup.supervisor.message.MessageItem;

public class SKUCategory implements MessageItem {
    private final List<PhotoFromServer> photoFromServerList = new ArrayList<>();
    private long Id;
    private String name;

	public SKUCategory(PhotoFromServer __photo) {
	    Id = __photo.category_id;
        name = __photo.category_name;
    }

    public String titleOfItem() {
        return name;
    }

    public void addPhotoFromServer(PhotoFromServer __photoFromServer) {
	    // Null photos are dropped.
	    if (__photoFromServer != null)
	        photoFromServerList.add(__photoFromServer);
    }

    /**
     * Returns the internal list itself, so callers see later additions and can change it.
     */
    public List<PhotoFromServer> getPhotosFormServer() { return photoFromServerList; }
}
