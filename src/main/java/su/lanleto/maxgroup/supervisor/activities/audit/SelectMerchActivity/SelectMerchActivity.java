/*
 * Lets the user pick a merch and a date, then loads that merch's visits for the date and shows
 * them in a custom list. The merch list comes from the server, and the visits come from a route
 * request keyed by merch id and date. The choice lives in static fields, so it survives leaving
 * this screen for the visit list and coming back; only the back button clears it. Each server
 * action disables the controls first, and enableUI then reapplies the rules in updateData. Picking
 * a visit loads its details and opens VisitActivity, which is told to return here.
 */
package su.lanleto.maxgroup.supervisor.activities.audit.SelectMerchActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.audit.AuditActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.visit.VisitActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.customList.ColumnData;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.DataOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ResultOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.RowCustomListAdapter;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.base.merch.Merch;
import su.lanleto.maxgroup.supervisor.base.visit.Visit;
import su.lanleto.maxgroup.supervisor.datetime.SelectDate;
import su.lanleto.maxgroup.supervisor.datetime.SelectDateResult;
import su.lanleto.maxgroup.supervisor.message.Message;
import su.lanleto.maxgroup.supervisor.message.MessageItem;
import su.lanleto.maxgroup.supervisor.message.MessageItemResponse;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class SelectMerchActivity extends CommonActivity {

    /**
     * Static, so the selection outlives this activity instance; a value of -1 in yy, mm and dd
     * means no date has been chosen yet.
     */
    public static Merch currentMerch = null;
    public static int yy = -1;
    public static int mm = -1;
    public static int dd = -1;

    /**
     * Called only from onBackPressed, so the next time the screen opens it starts empty.
     */
    private void clearData() {
        currentMerch = null;
        yy = -1;
        mm = -1;
        dd = -1;
    }

    private EditText ET_selectDate;
    private EditText ET_selectMerch;
    private Button visitsButton;
    private Button merchMapButton;
    private Button callButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_merch);

        ET_selectMerch = (EditText)findViewById(R.id.ET_selectMerch);
        // Tapping the field loads merches from the server and opens the picker only on success.
        // Controls are re-enabled either way.
        ET_selectMerch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableUI();
                ServerApi.merch_select(new ServerApi.API_complete() {
                    @Override
                    public void complete(Boolean __success, String __message, boolean __authFailed) {
                        if (__success) {
                            showMerches();
                        }
                        enableUI();
                    }
                });
            }
        });

        ET_selectDate = (EditText)findViewById(R.id.ET_selectDate);
        ET_selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableUI();
                // On success the date is stored and shown as day, month and year joined by dots,
                // with no zero padding. On cancel the previous date stays.
                SelectDate.getDate(new SelectDateResult() {
                    @Override
                    public void complete(boolean __success, int __yy, int __mm, int __dd) {
                        if (__success) {
                            yy = __yy;
                            mm = __mm;
                            dd = __dd;
                            ET_selectDate.setText(__dd + "." + __mm + "." + __yy);
                        }
                        enableUI();
                    }
                });
            }
        });

        visitsButton = (Button)findViewById(R.id.visitsButton);
        visitsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a merch but not a date; if no date was picked, -1 is sent for each part.
                if (currentMerch!=null) {
                    disableUI();
                    // Clears stored visits before the request. The callback shows the list whether
                    // or not the request succeeded, so it reads whatever MainBase holds at that
                    // point.
                    MainBase.saveVisits(null);
                    ServerApi.route_visits(currentMerch.Id, yy, mm, dd, new ServerApi.API_complete() {
                        @Override
                        public void complete(Boolean __success, String __message, boolean __authFailed) {
                            showVisits();
                            enableUI();
                        }
                    });
                }
            }
        });

        merchMapButton = (Button)findViewById(R.id.merchMapButton);
        merchMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        callButton = (Button)findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableUI();
                // The button is enabled only when the merch's phone has more than one character,
                // so this null check covers the case where it is pressed anyway.
                if (currentMerch != null) {
                    currentMerch.call();
                }
                enableUI();
            }
        });

        updateData();
    }

    /**
     * Disabling everything while a request or dialog is open keeps a second tap from starting
     * another one.
     */
    public void disableUI() {
        visitsButton.setEnabled(false);
        merchMapButton.setEnabled(false);
        callButton.setEnabled(false);
        ET_selectMerch.setEnabled(false);
        ET_selectDate.setEnabled(false);
    }

    public void enableUI() {
        visitsButton.setEnabled(true);
        merchMapButton.setEnabled(true);
        callButton.setEnabled(true);
        ET_selectMerch.setEnabled(true);
        ET_selectDate.setEnabled(true);
        // The buttons then follow the chosen merch and its phone.
        updateData();
    }

    public void updateData() {
        // Example: a merch whose phone is "7" has length 1, so visits and map stay enabled but
        // call is disabled. The && stops the phone from being read when there is no merch.
        boolean enabled = (currentMerch != null);

        // set buttons state
        visitsButton.setEnabled(enabled);
        merchMapButton.setEnabled(enabled);
        callButton.setEnabled(enabled && (currentMerch.phone != null && currentMerch.phone.length() > 1));

        if (currentMerch != null) {
            ET_selectMerch.setText(currentMerch.presentation);
        }

        // Only yy is checked; the date picker sets all three parts together.
        if (yy != -1) {
            ET_selectDate.setText(dd + "." + mm + "." + yy);
        }
    }

    @Override
    public void onBackPressed() {
        clearData();
        showActivity(AuditActivity.class);
    }

    /**
     * Static, so it can run from a server callback. It builds the list's data, callbacks, title
     * and two columns, then hands them to CustomList.
     */
    public static void showVisits() {
        List<Visit> visits = MainBase.getVisits();
        // Only a notice: the list is still built and shown, with a null or empty list of objects.
        if (visits == null || visits.size()==0) {
            Message.showOk("Нет посещений");
        }

        DataOfCustomList newDataOfCustomList = new DataOfCustomList();
        newDataOfCustomList.listOfObjects = visits;
        newDataOfCustomList.resultOfCustomList = new ResultOfCustomList(){

            @Override
            public void buttonContinuePress() {
            }

            @Override
            public void buttonBackPress() {
                // Restarting this activity restores the merch and date from the static fields
                // through updateData.
                showActivity(SelectMerchActivity.class);
            }

            @Override
            public void itemSelected(ObjectOfCustomList item, RowCustomListAdapter rowCustomListAdapter) {
                final Visit visit = (Visit)item;

                // The map screen passes true for this flag; here the full visit info is requested.
                boolean needOnlyCurrentVisit = false;
                ServerApi.route_visitinfo(needOnlyCurrentVisit, visit, new ServerApi.API_complete() {
                    @Override
                    public void complete(Boolean __success, String __message, boolean __authFailed) {
                        if (__success && visit!=null) {
                            MainBase.setCurrentVisit(visit);
                            // Tells VisitActivity which screen to return to.
                            VisitActivity.previousActivity = SelectMerchActivity.class;
                            showActivity(VisitActivity.class);
                        }
                    }
                });
            }

            @Override
            public void buttonOnItemPress(ObjectOfCustomList item, RowCustomListAdapter rowCustomListAdapter) {

            }
        };

        newDataOfCustomList.title = "Список посещений";
        newDataOfCustomList.typeOfCustomList = 0;
        newDataOfCustomList.showHeader = true;

        List<ColumnData> columnDatas = new ArrayList<>();

        ColumnData columnData = new ColumnData();
        columnData.title = "TT";
        columnData.weight = 2.0f;
        columnDatas.add(columnData);

        columnData = new ColumnData();
        columnData.title = "Дата";
        columnData.width = 100;
        columnDatas.add(columnData);

        newDataOfCustomList.columnDatas = columnDatas;

        CustomList.show(newDataOfCustomList);
    }

    private void showMerches() {
        // Selecting an item stores it as the current merch and refreshes the fields and buttons;
        // cancelling leaves the previous choice.
        List <Merch> merches = MainBase.getAllMerchs();

        Message.showWithItems("Мерчендайзер", merches, new MessageItemResponse() {
            @Override
            public void itemSelected(MessageItem __messageItem) {
                currentMerch = (Merch)__messageItem;
                updateData();
            }
        }, "Отмена", null, null, null);
    }
}
