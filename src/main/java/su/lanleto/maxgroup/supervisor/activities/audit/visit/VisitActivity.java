/*
 * Shows the current visit: outlet, merchandiser, distance and visit times, plus a project picker
 * and four actions that all work on the last report of the chosen project. Picking a project asks
 * the server for the project list, then for that project's last report, stores it in
 * MainBase.lastReport, and updateUI enables the actions only while that report exists. The chosen
 * task type and the fetched photo list live in static fields so they outlast this activity
 * instance, and onBackPressed clears them along with the project and report state. Photos are
 * downloaded one missing file at a time before being grouped by category for display.
 */
package su.lanleto.maxgroup.supervisor.activities.audit.visit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.supervisor.activities.audit.ReportActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.SelectMerchActivity.SelectMerchActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.TaskActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.territoryMap.TerMapsActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.customList.ColumnData;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.DataOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ResultOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.RowCustomListAdapter;
import su.lanleto.maxgroup.supervisor.activities.fingerPaint.FingerPaint;
import su.lanleto.maxgroup.supervisor.activities.photo.PhotoActivity;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.base.photoFromServer.PhotoFromServer;
import su.lanleto.maxgroup.supervisor.base.project.Project;
import su.lanleto.maxgroup.supervisor.base.reportItem.ReportItem;
import su.lanleto.maxgroup.supervisor.base.skuCategory.SKUCategory;
import su.lanleto.maxgroup.supervisor.base.task.Task;
import su.lanleto.maxgroup.supervisor.base.taskType.TaskType;
import su.lanleto.maxgroup.supervisor.base.visit.Visit;
import su.lanleto.maxgroup.supervisor.message.Message;
import su.lanleto.maxgroup.supervisor.message.MessageItem;
import su.lanleto.maxgroup.supervisor.message.MessageItemResponse;
import su.lanleto.maxgroup.supervisor.message.MessageResponse;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class VisitActivity extends CommonActivity {

    private Button b_photoReport;
    private Button b_planogramsAndTasks;
    private Button b_report;
    private Button b_tasksToMerch;
    private EditText ET_selectProject;

    /**
     * Static so showCurrentListOfTasks can reopen the list for this type from other screens; set
     * to null by Back on the task list and by Back on this screen.
     */
    private static TaskType currentTaskType;
    /**
     * Cached photo descriptors for the current report; null means not fetched yet, and the project
     * field's click resets it so a newly chosen project's photos are requested again.
     */
    private static List<PhotoFromServer> photoFromServerList;

    /**
     * Only read by onBackPressed: SelectMerchActivity.class returns to the visit list, and any
     * other value, null included, opens the territory map.
     */
    public static Class previousActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visit);

        // Without a current visit nothing is filled, no listeners are attached and updateUI is not
        // called, so the buttons keep their layout defaults.
        final Visit curentVisit = MainBase.getCurrentVisit();

        if(curentVisit != null){

            TextView tv_group_name = (TextView) findViewById(R.id.tv_group_name);
            tv_group_name.setText(curentVisit.group_name);

            TextView tv_presentation_and_address = (TextView) findViewById(R.id.tv_presentation_and_address);
            tv_presentation_and_address.setText(curentVisit.outlet_presentation_and_address);

            TextView tv_projects = (TextView) findViewById(R.id.tv_projects);
            tv_projects.setText(curentVisit.visitInfo.projects);

            TextView tv_last_visit_date = (TextView) findViewById(R.id.tv_last_visit_date);
            tv_last_visit_date.setText(curentVisit.visitInfo.last_visit_date);

            TextView tv_next_visit_date = (TextView) findViewById(R.id.tv_next_visit_date);
            tv_next_visit_date.setText(curentVisit.visitInfo.next_visit_date);

            TextView tv_merch_name = (TextView) findViewById(R.id.tv_merch_name);
            // currentMerch is dereferenced without a check, so a merchandiser must already be
            // selected when this screen is created.
            tv_merch_name.setText(SelectMerchActivity.currentMerch.presentation);

            TextView tv_merch_phone = (TextView) findViewById(R.id.tv_merch_phone);
            tv_merch_phone.setText(SelectMerchActivity.currentMerch.phone);

	        TextView tv_distance = (TextView) findViewById(R.id.tv_distance);
            // The distance is divided by 1000 and printed with no decimals, right-aligned in 15
            // characters; a value of 2600 becomes 2.6 and is shown as 3.
            tv_distance.setText(String.format("%15.0f", curentVisit.visitInfo.distance / 1000.0) + " км.");

            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_gps_reason_name);

            // The GPS reason row appears only for a non-null, non-empty reason name; otherwise the
            // whole row is removed from the layout.
            if(curentVisit.visitInfo.reason_name != null && curentVisit.visitInfo.reason_name.length() > 0){
                ll.setVisibility(View.VISIBLE);
                TextView tv_gps_reason_name = (TextView) findViewById(R.id.tv_gps_reason_name);
                tv_gps_reason_name.setText(curentVisit.visitInfo.reason_name);
            } else {
                ll.setVisibility(View.GONE);
            }

            TextView tv_beginDate = (TextView) findViewById(R.id.tv_visitBeginDate);
            String beginDate_str = SharedFunctions.getDateStrFromMs(curentVisit.created, "dd.MM.yy HH:mm");
            tv_beginDate.setText(beginDate_str);

            TextView tv_endDate = (TextView) findViewById(R.id.tv_visitEndDate);
            String endDate_str = SharedFunctions.getDateStrFromMs(curentVisit.closed, "dd.MM.yy HH:mm");
            tv_endDate.setText(endDate_str);

            ET_selectProject = (EditText) findViewById(R.id.ET_selectProject);

            ET_selectProject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dropping the cache here keeps the photo button from showing the previous
                    // project's photos once a different project is chosen.
                    photoFromServerList = null;

                    // The picker opens only when the request succeeds; on failure the click has no
                    // visible effect here.
                    ServerApi.project_select(curentVisit, new ServerApi.API_complete() {
                        @Override
                        public void complete(Boolean __success, String __message, boolean __authFailed) {
                            if (__success) {
                                showProjects();
                            }
                        }
                    });
                }
            });

            b_photoReport = (Button) findViewById(R.id.b_photoReport);
            b_photoReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A cached list goes straight to the download step; otherwise the list for the
                    // last report is requested and stored as the cache before that step.
                    if(photoFromServerList != null){
                        downloadPhotosIfNeed();
                    } else {
                        ServerApi.report_photo(MainBase.lastReport, false, new ServerApi.API_complete_object() {
                            @Override
                            public void complete(Boolean __success, String __message, boolean __authFailed, Object __object) {
                                photoFromServerList = (List<PhotoFromServer>)__object;
                                downloadPhotosIfNeed();
                            }
                        });
                    }
                }
            });

            b_planogramsAndTasks = (Button) findViewById(R.id.b_planogramsAndTasks);
            b_planogramsAndTasks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServerApi.report_tasks(MainBase.lastReport, new ServerApi.API_complete_object() {
                        @Override
                        public void complete(Boolean __success, String __message, boolean __authFailed, Object __object) {
                            // A failed request has no task types to choose from.
                            if (!__success) return;
                            final List<TaskType> taskTypeList = (List<TaskType>)__object;

                            // Choosing a type passes it to showTasksForType, which remembers it in
                            // currentTaskType and opens its task list.
                            Message.showWithItems("Выберите тип", taskTypeList, new MessageItemResponse() {
                                @Override
                                public void itemSelected(MessageItem __messageItem) {
                                    TaskType taskType = (TaskType)__messageItem;
                                    showTasksForType(taskType);
                                }
                            }, null, null, "Отмена", null);
                        }
                    });
                }
            });

            b_report = (Button) findViewById(R.id.b_report);
            b_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActivity(ReportActivity.class);
                }
            });

            b_tasksToMerch = (Button) findViewById(R.id.b_tasksToMerch);
            b_tasksToMerch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FingerPaint.showListOfNewTasks();

                }
            });

            // Sets the starting state of the buttons: after onBackPressed has cleared lastReport
            // they stay disabled until a project with a report is picked.
            updateUI();
        }
    }

    // Downloads missing photos one at a time, re-entering after each download; shows them once all are present.
    private void downloadPhotosIfNeed(){
        // A null or empty list does nothing, so a report without photos opens no photo screen.
        if(photoFromServerList != null &&  photoFromServerList.size() != 0){

            for(final PhotoFromServer photoFromServer : photoFromServerList){
                // Only the first photo without a local path is requested; the return below ends
                // the loop so one download is in flight, and its completion re-enters this method,
                // which skips photos that now have a path. With three photos of which two are
                // missing, two downloads run in turn and then showPhotos is called.
                if(photoFromServer.photoPath == null){
                    ServerApi.download_photo(photoFromServer.guid, new ServerApi.API_complete_object() {
                        @Override
                        public void complete(Boolean __success, String __message, boolean __authFailed, Object __object) {
                            if(__success){
                                photoFromServer.photoPath = (String)__object;
                                downloadPhotosIfNeed();
                            } else {
                                // Yes retries from the first photo still missing; No stops,
                                // leaving the rest undownloaded and showing nothing.
                                Message.showYesAndNo("Не удалось загрузить фото с сервера. Попробовать еще раз?", new MessageResponse() {
                                    @Override
                                    public void buttonPress(String __EditText) {
                                        downloadPhotosIfNeed();
                                    }
                                }, new MessageResponse() {
                                    @Override
                                    public void buttonPress(String __EditText) {

                                    }
                                });
                            }
                        }
                    });
                    return;
                }
            }

            showPhotos(photoFromServerList);
        }
    }

    /**
     * Groups photos by category_id, creating each SKUCategory from the first photo seen for that
     * category; a single category opens directly, several open a chooser.
     */
    private void showPhotos(List<PhotoFromServer> __photoFromServerList){
        if(__photoFromServerList != null && __photoFromServerList.size() != 0){
            Map<Long, SKUCategory> categoryMap = new HashMap<>();

            for(PhotoFromServer photoFromServer : __photoFromServerList){
                SKUCategory skuCategory = categoryMap.get(photoFromServer.category_id);
                if(skuCategory == null){
                    skuCategory = new SKUCategory(photoFromServer);
                    categoryMap.put(photoFromServer.category_id, skuCategory);
                }
                skuCategory.addPhotoFromServer(photoFromServer);
            }

            // Values come from a HashMap, so the chooser's order does not follow the order of the
            // server list.
            List<SKUCategory> skuCategoryList = new ArrayList(categoryMap.values());

            if(skuCategoryList.size() == 1){
                SKUCategory skuCategory = skuCategoryList.get(0);
                PhotoActivity.showPhotos(skuCategory.getPhotosFormServer());
            } else {
                Message.showWithItems("Выберите категорию:", skuCategoryList, new MessageItemResponse() {
                    @Override
                    public void itemSelected(MessageItem __messageItem) {
                        SKUCategory skuCategory = (SKUCategory)__messageItem;
                        PhotoActivity.showPhotos(skuCategory.getPhotosFormServer());
                    }
                }, "Отмена", null, null, null);
            }

        }
    }

    /**
     * Lets other screens return to the task list: with no remembered type it reopens this
     * activity, otherwise it rebuilds the list for the remembered type.
     */
    public static void showCurrentListOfTasks(){

        if(currentTaskType == null){
            showActivity(VisitActivity.class);
        } else {
            showTasksForType(null);
        }

    }

    /**
     * A null argument keeps the remembered type and a non-null one replaces it; with neither,
     * nothing is shown.
     */
    private static void showTasksForType(TaskType __taskType){

        if(__taskType != null){
            currentTaskType = __taskType;
        }

        if(currentTaskType != null){

            DataOfCustomList newDataOfCustomList = new DataOfCustomList();

            // Tasks are read from the type each time the list is built, so reopening through
            // showCurrentListOfTasks reflects the type's current tasks.
            newDataOfCustomList.listOfObjects = currentTaskType.getTasks();

            newDataOfCustomList.resultOfCustomList = new ResultOfCustomList(){

                @Override
                public void itemSelected(ObjectOfCustomList __item, RowCustomListAdapter __RowCustomListAdapter) {
                    Task task = (Task)__item;
                    TaskActivity.showTask(task);
                }

                @Override
                public void buttonOnItemPress(ObjectOfCustomList item, RowCustomListAdapter __RowCustomListAdapter) {

                }

                @Override
                public void buttonBackPress() {
                    // Clearing the type before leaving makes a later showCurrentListOfTasks open
                    // this activity instead of the list.
                    currentTaskType = null;
                    showActivity(VisitActivity.class);
                }

                @Override
                public void buttonContinuePress() {

                }
            };

            newDataOfCustomList.title = currentTaskType.titleOfItem();
            newDataOfCustomList.typeOfCustomList = 0;
            newDataOfCustomList.showHeader = true;

            List<ColumnData> columnDatas = new ArrayList<>();

            // Three columns follow: task at width 400, then status and reason at 120 each.
            ColumnData columnData = new ColumnData();
            columnData.title = "Задача";
            columnData.width = 400;
            columnDatas.add(columnData);

            columnData = new ColumnData();
            columnData.title = "Статус";
            columnData.width = 120;
            columnDatas.add(columnData);

            columnData = new ColumnData();
            columnData.title = "Причина";
            columnData.width = 120;
            columnDatas.add(columnData);

            newDataOfCustomList.columnDatas = columnDatas;

            CustomList.show(newDataOfCustomList);
        }
    }

    public void updateUI(){
        // One flag drives all four actions, which are usable only while a last report is loaded.
        boolean btnEnabled = MainBase.lastReport != null;

        if(btnEnabled){
            // currentProject is read whenever lastReport is set; showProjects assigns the project
            // before requesting its report, so the two are set together there.
            ET_selectProject.setText(MainBase.currentProject.name);
        }

        b_photoReport.setEnabled(btnEnabled);
        b_planogramsAndTasks.setEnabled(btnEnabled);
        b_report.setEnabled(btnEnabled);
        b_tasksToMerch.setEnabled(btnEnabled);

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while CommonProgress.lockScreen() returns true, so the shared state
        // below is not reset while that lock is held.
        if(!CommonProgress.lockScreen()){
            currentTaskType = null;
            photoFromServerList = null;

            // Clearing project, report and project list means the next visit opened starts with no
            // project chosen and its actions disabled.
            MainBase.currentProject = null;
            MainBase.lastReport = null;
            MainBase.projectList = null;

            if(VisitActivity.previousActivity == SelectMerchActivity.class){
                SelectMerchActivity.showVisits();
            } else {
                TerMapsActivity.show();
            }
        }
    }

    /**
     * Lists the projects held by MainBase after project_select, then requests the chosen project's
     * last report; on failure the user is told it has none and lastReport is cleared, and in both
     * cases updateUI refreshes the buttons.
     */
    private void showProjects(){
        List<Project> projects = MainBase.getAllProjects();

        Message.showWithItems("Проект", projects, new MessageItemResponse() {
            @Override
            public void itemSelected(MessageItem __messageItem) {
                final Project project = (Project)__messageItem;

                // The project becomes current before the request, so it stays current even when it
                // has no report, though the project field text changes only when a report arrives.
                MainBase.currentProject = project;

                // The visit is read again from MainBase at selection time rather than taken from
                // onCreate.
                Visit curentVisit = MainBase.getCurrentVisit();

		        ServerApi.select_last_report(curentVisit, project, new ServerApi.API_complete_object() {
                    @Override
                    public void complete(Boolean __success, String __message, boolean __authFailed, Object __object) {
                        if (__success) {
                            MainBase.lastReport = (ReportItem)__object;
                        } else {
                            Message.showOk("У выбранного проекта нет отчетов");
                            MainBase.lastReport = null;
                        }
                        updateUI();
                    }
                });
            }
        }, "Отмена", null, null, null);
    }
}
