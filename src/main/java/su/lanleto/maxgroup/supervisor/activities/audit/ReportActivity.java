/*
 * Shows the header of the report stored in MainBase.lastReport and, on request, fetches that
 * report's per-SKU values from the server to open them in a CustomList table. The button's
 * callback splits a two-element result into SKU rows and indicators. showSkuReport then builds one
 * column for SKU, one for OOS and one per indicator. Back goes to the visit screen, while back
 * from the table reopens this screen, which reads lastReport again.
 */
package su.lanleto.maxgroup.supervisor.activities.audit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.supervisor.activities.audit.visit.VisitActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.customList.ColumnData;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.DataOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ResultOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.RowCustomListAdapter;
import su.lanleto.maxgroup.supervisor.base.Indicator;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.base.ReportSkuItem;
import su.lanleto.maxgroup.supervisor.base.reportItem.ReportItem;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class ReportActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        final ReportItem reportItem = MainBase.lastReport;
        // With no stored report the layout stays as inflated: the fields keep their layout text
        // and the SKU button gets no listener.
        if(reportItem == null) return;
        TextView tv_client = (TextView)findViewById(R.id.tv_client);
        tv_client.setText(reportItem.client_name);

        TextView tv_project = (TextView)findViewById(R.id.tv_project);
        tv_project.setText(reportItem.project_name);

        TextView tv_category = (TextView)findViewById(R.id.tv_category);
        tv_category.setText(reportItem.category_name);

        TextView tv_outlet = (TextView)findViewById(R.id.tv_outlet);
        tv_outlet.setText(reportItem.outlet_presentation_and_address);

        TextView tv_creater = (TextView)findViewById(R.id.tv_creater);
        tv_creater.setText(reportItem.user_name);

        TextView tv_date = (TextView)findViewById(R.id.tv_date);
        // Formats reportItem.date through SharedFunctions using the "dd.MM.yy" pattern.
        String date_str = SharedFunctions.getDateStrFromMs(reportItem.date,"dd.MM.yy");
        tv_date.setText(date_str);

        Button b_skuReport = (Button)findViewById(R.id.b_skuReport);
        b_skuReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reportItem is final so this listener and the server callback can capture it.
                // When the call fails the callback does nothing, so the tap has no visible result.
                ServerApi.report_values(reportItem, new ServerApi.API_complete_object() {
                    @Override
                    public void complete(Boolean __success, String __message, boolean __authFailed, Object __object) {
                        if(__success) {
                            // result: [0] SKU rows, [1] indicators
                            List<Object> results = (List<Object>)__object;
                            // Unchecked casts: the result must be a list whose element 0 holds
                            // ReportSkuItem rows and element 1 holds Indicator entries, or a
                            // ClassCastException follows.
                            List<ReportSkuItem> reportSkuItems = (List<ReportSkuItem>)results.get(0);
                            List<Indicator> indicators = (List<Indicator>)results.get(1);
                            showSkuReport(reportSkuItems, indicators);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        showActivity(VisitActivity.class);
    }

    /**
     * Needs a non-empty SKU list and otherwise returns without opening anything. __indicators is
     * iterated directly below, so it must not be null.
     */
    private void showSkuReport(List<ReportSkuItem> __reportSkuItems, List<Indicator> __indicators){
        if(__reportSkuItems == null || __reportSkuItems.size() == 0) return;
        DataOfCustomList newDataOfCustomList = new DataOfCustomList();

        newDataOfCustomList.listOfObjects = __reportSkuItems;

        // Only the back handler does anything. It returns to ReportActivity, whose onCreate
        // rebuilds the header from MainBase.lastReport. Item selection, the row button and
        // continue are ignored.
        newDataOfCustomList.resultOfCustomList = new ResultOfCustomList() {

            @Override
            public void itemSelected(ObjectOfCustomList __item, RowCustomListAdapter __RowCustomListAdapter) {
            }

            @Override
            public void buttonOnItemPress(ObjectOfCustomList objectOfCustomList, RowCustomListAdapter rowCustomListAdapter) {
            }

            @Override
            public void buttonContinuePress() {

            }

            @Override
            public void buttonBackPress() {
                showActivity(ReportActivity.class);
            }

        };

        newDataOfCustomList.title = "Отчет";
        newDataOfCustomList.typeOfCustomList = 0;
        newDataOfCustomList.showHeader = true;

        // Columns are built in a fixed order: SKU at width 460, OOS at 130, then one 130-wide
        // column per indicator. For example, three indicators give five columns with a total width
        // of 460 + 4 × 130 = 980.
        List<ColumnData> columnDatas = new ArrayList<> ();

        ColumnData columnData = new ColumnData();
        columnData.title = "SKU";
        columnData.width = 460;
        columnDatas.add(columnData);

        columnData = new ColumnData();
        columnData.title = "OOS";
        columnData.width = 130;
        columnDatas.add(columnData);

        for(Indicator indicator : __indicators){
            columnData = new ColumnData();
            columnData.title = indicator.name;
            columnData.width = 130;
            columnDatas.add(columnData);
        }

        // Columns and every other field are set on the descriptor before it is handed to
        // CustomList.show.
        newDataOfCustomList.columnDatas = columnDatas;
        CustomList.show(newDataOfCustomList);



    }

}
