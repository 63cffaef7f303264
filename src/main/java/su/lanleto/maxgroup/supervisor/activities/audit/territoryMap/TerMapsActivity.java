/*
 * Shows outlets as map markers for the visible area, optionally filtered by a route chosen from
 * the menu. Each camera move restarts a 1.5 s timer. When it fires, outlets are requested from the
 * server only if the area has moved further than the deltas, and the markers are then rebuilt from
 * MainBase. markerMap links each marker to its data, so a tap can open the outlet's last visit
 * through two server calls, ending in VisitActivity. During the first 6 s the camera follows the
 * user's location. The static show() starts this screen with a progress indicator.
 */
package su.lanleto.maxgroup.supervisor.activities.audit.territoryMap;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.audit.AuditActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.visit.VisitActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.base.marker.DataMarker;
import su.lanleto.maxgroup.supervisor.base.visit.Visit;
import su.lanleto.maxgroup.supervisor.message.Message;
import su.lanleto.maxgroup.supervisor.message.MessageItem;
import su.lanleto.maxgroup.supervisor.message.MessageItemResponse;
import su.lanleto.maxgroup.supervisor.message.MessageObjectItem;
import su.lanleto.maxgroup.supervisor.message.MessageResponse;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class TerMapsActivity extends FragmentActivity {

    /**
     * In degrees. These are used both as the shift applied to stored bounds and as the movement
     * needed before outlets are reloaded.
     */
    private static double latDelta = 0.5;
    private static double lngDelta = 0.5;
    /**
     * Holds the pending debounced reload. It is replaced on every camera change and cancelled in
     * onDestroy.
     */
    private Timer timer;
    private GoogleMap mMap;
    /**
     * Lets the click listener find an outlet from the Marker object the map returns; cleared
     * together with the map.
     */
    private Map<Marker, DataMarker> markerMap;
    /**
     * True only for the first 6 s after setup; while true, each location fix recentres the camera.
     */
    private boolean updatingMyLocation;
    /**
     * Ensures the camera centres once even if the first fix arrives after the 6 s have passed.
     */
    private boolean endedOneUpdateOfMyLocation;
    /**
     * -1 means no route filter; sent as is to outlet_select.
     */
    private int route_id = -1;
    private String route_name;
    /**
     * Bounds of the last successful load, shifted by the deltas. A null value forces the next
     * check to reload.
     */
    private LatLng last_northeast_point;
    private LatLng last_southwest_point;
    /**
     * Stays null until onCreateOptionsMenu runs, so the call to updateTitleOfMenu in onCreate may
     * change nothing.
     */
    private Menu _menu;


    public TerMapsActivity() {
        markerMap = new HashMap<>();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.filter, menu);
        _menu = menu;
        return true;
    }

    private void updateTitleOfMenu() {
        if (_menu != null) {
            MenuItem menuItem = _menu.findItem(R.id.action_filter);
            if (menuItem != null) {
                // Shows the chosen route's name on the filter item, or the default label when
                // there is no filter.
                if (route_name == null) {
                    menuItem.setTitle("ТЕРРИТОРИЯ");
                } else {
                    menuItem.setTitle(route_name);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.action_filter) {
            showFilter();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showFilter() {
        // On success the returned object is cast to the list of routes for the picker; on failure
        // nothing is shown.
        ServerApi.route_select(new ServerApi.API_complete_object() {
            @Override
            public void complete(Boolean __success, String __message, boolean __authFailed, Object __object) {
                if (__success) {
                    List<MessageObjectItem> messageObjectItems = (List<MessageObjectItem>) __object;
                    TerMapsActivity.this.ShowRoutList(messageObjectItems);
                }
            }
        });
    }

    private void ShowRoutList(List<MessageObjectItem> __messageObjectItems) {
        Message.showWithItems("Маршрут", __messageObjectItems, new MessageItemResponse() {
            @Override
            public void itemSelected(MessageItem __messageItem) {
                MessageObjectItem messageObjectItem = (MessageObjectItem)__messageItem;
                // Picking the route already active does nothing. Otherwise the old markers are
                // removed, and the null bounds make the next check reload outlets for the new
                // route.
                if (route_id != messageObjectItem.Id) {
                    clearMap();
                    route_id = messageObjectItem.Id;
                    last_northeast_point = null;
                    route_name = messageObjectItem.title;
                    updateTitleOfMenu();
                    updateMarkersForCurrentScreen();
                }
            }
        }, "Отмена", null, "Сброс", new MessageResponse() {
            @Override
            public void buttonPress(String __EditText) {
                // Reset acts only when a route is set, and works the same way as a new pick, with
                // route_id -1.
                if (route_id != -1) {
                    clearMap();
                    route_name = null;
                    route_id = -1;
                    last_northeast_point = null;
                    updateTitleOfMenu();
                    updateMarkersForCurrentScreen();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        CommonActivity.showActivity(AuditActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ter_maps);

        setUpMapIfNeeded();

        // The camera starts at a fixed point until the first location fix moves it.
        if (mMap != null) {
            LatLng latLng = new LatLng(63, 91);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            mMap.animateCamera(cameraUpdate);
        }

        updateTitleOfMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        // Registers this activity with CommonActivity while it is in front; onPause clears it.
        CommonActivity.setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonActivity.setActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending marker reload is dropped with the screen.
        if (timer != null) timer.cancel();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // If no map is returned, setUpMap is skipped and tried again at the next onResume.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        CommonProgress.show();

        updatingMyLocation = true;
        endedOneUpdateOfMyLocation = false;
        // Turning on my-location makes the map deliver fixes to the location listener below.
        mMap.setMyLocationEnabled(true);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                final DataMarker dataMarker = markerMap.get(marker);
                // Offers to open the outlet; "Выбрать" loads its last visit, then that visit's
                // info, and only then opens VisitActivity, which is told to return to the map.
                Message.show(dataMarker.getTitle(), "Закрыть", null, "Выбрать", new MessageResponse() {
                    @Override
                    public void buttonPress(String __EditText) {
                        ServerApi.outlet_lastvisit(dataMarker.outlet_id, new ServerApi.API_complete_object() {
                            @Override
                            public void complete(Boolean __success, String __message, boolean __authFailed, Object __object) {
                                final Visit visit = (Visit)__object;
                                if (__success) {
                                    MainBase.setCurrentVisit(visit);
                                    boolean needOnlyCurrentVisit = true;
                                    ServerApi.route_visitinfo(needOnlyCurrentVisit, visit, new ServerApi.API_complete() {
                                        @Override
                                        public void complete(Boolean __success, String __message, boolean __authFailed) {
                                            if (__success && visit!=null) {
                                                MainBase.setCurrentVisit(visit);
                                                VisitActivity.previousActivity = TerMapsActivity.class;
                                                CommonActivity.showActivity(VisitActivity.class);
                                            }
                                        }
                                    });
                                }

                            }
                        });
                    }
                });
                // Returning false keeps the map's default marker behaviour (info window and camera
                // centring). The camera move then schedules a reload through the camera listener.
                return false;
            }
        });
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {
                // Example: fixes at 2 s and 4 s both recentre at zoom 10. After 6 s, fixes are
                // ignored unless none had centred the camera yet.
                if (location!=null && (updatingMyLocation || !endedOneUpdateOfMyLocation)) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
                    mMap.animateCamera(cameraUpdate);
                    endedOneUpdateOfMyLocation = true;
                }
            }
        });

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                updateMarkersForCurrentScreen();
            }
        });

        // Runs on a background thread, so the flag is set on the UI thread. The timer cancels
        // itself after its single run.
        final Timer timerOfMyLocation = new Timer();
        timerOfMyLocation.schedule(new TimerTask() {
            @Override
            public void run() {
                TerMapsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatingMyLocation = false;
                    }
                });
                timerOfMyLocation.cancel();
            }

        }, 6000L);

        // Show and hide run in the same synchronous call, so the indicator only covers setting up
        // the listeners.
        CommonProgress.hide();
    }

    private void updateMarkersForCurrentScreen() {
        // Bounds are read here on the UI thread and captured for the delayed task.
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        LatLngBounds curScreen = visibleRegion.latLngBounds;
        LatLng northeast_point = curScreen.northeast;
        LatLng southwest_point = curScreen.southwest;
        startTimer(northeast_point, southwest_point);
    }

    private void startTimer(final LatLng __northeast_point, final LatLng __southwest_point) {
        // Debounce: changes at 0, 0.5 and 1.0 s cancel each other's timers, leaving one check at
        // 2.5 s.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The task ends its own timer, not whichever one the field holds by then.
        final Timer currentTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TerMapsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMarkersIfNeed(__northeast_point, __southwest_point);
                    }
                });
                // Cancelling after the single run ends the timer's thread.
                currentTimer.cancel();
            }

        }, 1500L);
    }

    private void updateMarkersIfNeed(LatLng __northeast_point, LatLng __southwest_point) {
        // Both corners are shifted north-east by the deltas before being compared with and stored
        // as the last bounds.
        final LatLng northeast_point = new LatLng(__northeast_point.latitude + latDelta, __northeast_point.longitude + lngDelta);
        final LatLng southwest_point = new LatLng(__southwest_point.latitude + latDelta, __southwest_point.longitude + lngDelta);

        // reload markers only when the visible area has moved further than the deltas
        if (last_northeast_point == null
            ||
            (
                Math.abs(northeast_point.latitude - last_northeast_point.latitude)  > latDelta ||
                Math.abs(northeast_point.longitude - last_northeast_point.longitude)  > lngDelta ||
                Math.abs(southwest_point.latitude - last_southwest_point.latitude)  > latDelta ||
                Math.abs(southwest_point.longitude - last_southwest_point.longitude)  > lngDelta
            )
            ) {
            // The request uses the unshifted screen bounds and the current route. The last bounds
            // are updated only on success, so a failed load is tried again on the next camera
            // move.
            ServerApi.outlet_select(__northeast_point, __southwest_point, route_id, new ServerApi.API_complete() {
                @Override
                public void complete(Boolean __success, String __message, boolean __authFailed) {
                    if (__success) {
                        last_northeast_point = northeast_point;
                        last_southwest_point = southwest_point;
                        updateMarkersFromBase();
                    }
                }
            });
        }
    }

    private void clearMap() {
        // Clears the map and markerMap together, so the map never holds a marker that has no data
        // entry.
        mMap.clear();
        markerMap.clear();

    }
    private void updateMarkersFromBase() {
        // Rebuilds every marker from MainBase after each successful load, keyed by the new Marker
        // objects.
        clearMap();
        List<DataMarker> dataMarkers = MainBase.getAllMarkers();
        for (final DataMarker dataMarker : dataMarkers) {
            Marker marker = mMap.addMarker(new MarkerOptions().position(dataMarker.coord));
            markerMap.put(marker, dataMarker);
        }
    }

    /**
     * The progress indicator is hidden by a timer after 7 s, not when the map is ready. It is
     * hidden on the main thread, whichever activity is current at that moment, or none.
     */
    public static void show() {
        CommonProgress.show();


        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        CommonProgress.hide();
                    }
                });
                // This timer is separate from the instance field and cancels itself after hiding
                // the indicator.
                timer.cancel();
            }
        }, 7000L);

        // Starts from the context CommonActivity currently holds, since this method is static and
        // has no activity of its own.
        Intent intent = new Intent(CommonActivity.getCurrentContext(), TerMapsActivity.class);
        CommonActivity.getCurrentContext().startActivity(intent);
    }

}
