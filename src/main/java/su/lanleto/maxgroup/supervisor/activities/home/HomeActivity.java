/*
 * Home screen with four actions: audit, sync, a merchandiser report for a chosen date, and logout.
 * Every button disables all four before it acts, so a second tap cannot start another action. Each
 * path that stays on this screen enables them again when it finishes. The report goes two levels
 * deep. A date picker leads to a server list of merchandisers, and picking one asks the server for
 * that merchandiser's visits on the same date. The date is kept in instance fields and the first
 * list in a static field, so back from the visits can redraw it.
 */
package su.lanleto.maxgroup.supervisor.activities.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.audit.AuditActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.customList.ColumnData;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.DataOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ResultOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.RowCustomListAdapter;
import su.lanleto.maxgroup.supervisor.activities.login.LoginActivity;
import su.lanleto.maxgroup.supervisor.activities.synch.SynchActivity;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.datetime.SelectDate;
import su.lanleto.maxgroup.supervisor.datetime.SelectDateResult;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class HomeActivity extends CommonActivity
{
	private Button auditButton;
	private Button synchButton;
	private Button reportButton;
	private Button exitButton;

	/**
	 * Cached first-level report rows; back from the visit list redraws from here, and back from
	 * this list sets it to null.
	 */
	private static List<ReportMerchItem> reportMerchItems;
	/**
	 * Date from the last confirmed picker choice, reused when a merchandiser row asks for its
	 * visits.
	 */
	private int yy, mm, dd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        
        auditButton = (Button) findViewById(R.id.auditButton);
        auditButton.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View view)
			{
				// Disabling first blocks repeated taps while the next activity is starting.
				disableButtons();
            	showActivity(AuditActivity.class);
            }
        });
        
        synchButton = (Button) findViewById(R.id.synchButton);
        synchButton.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View view)
			{
				disableButtons();
            	showActivity(SynchActivity.class);
            }
        });
        
        reportButton = (Button) findViewById(R.id.reportButton);
        reportButton.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View view)
			{
				disableButtons();
				// A cancelled picker only enables the buttons again; the server is called only
				// with a confirmed date.
				SelectDate.getDate(new SelectDateResult()
				{
					@Override
					public void complete(boolean __success, int __yy, int __mm, int __dd)
					{
						if (__success)
						{
							yy = __yy;
							mm = __mm;
							dd = __dd;
							
							ServerApi.API_complete_object api_complete = new ServerApi.API_complete_object()
							{
								@Override
								public void complete(Boolean __success, String __message, boolean __authFailed, Object __object)
								{
									if (__success)
									{
										// Unchecked cast that relies on report_merchandisers
										// delivering a list of ReportMerchItem.
										reportMerchItems = (List<ReportMerchItem>) __object;
										showReportMerchandisers(reportMerchItems);
									}
									// Runs after success and after failure alike, so the buttons
									// always come back once the server answers.
									enableButtons();
								}
							};
							ServerApi.report_merchandisers(__yy, __mm, __dd, api_complete);
						}
						else
						{
							enableButtons();
						}
					}
				});
            }
        });
        
        exitButton = (Button) findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View view)
			{
				disableButtons();
            	logout();
            }
        });
    }
    
    /**
     * The four buttons are always switched together, so no single action stays available while
     * another is running.
     */
    private void enableButtons()
	{
		auditButton.setEnabled(true);
		synchButton.setEnabled(true);
		reportButton.setEnabled(true);
		exitButton.setEnabled(true);
    }
    
    private void disableButtons()
	{
    	auditButton.setEnabled(false);
    	synchButton.setEnabled(false);
    	reportButton.setEnabled(false);
    	exitButton.setEnabled(false);
    }
    
    public void onBackPressed()
	{
    	// Подавляем нажатие кнопки Назад
    }
    
    /**
     * Local current data is cleared before the server call, so it is gone whatever logout returns.
     * The login screen opens only on success; on failure the buttons are enabled again.
     */
    private void logout()
	{
    	MainBase.clearCurrentData();
    	
    	ServerApi.API_complete api_complete = new ServerApi.API_complete()
		{
			@Override
			public void complete(Boolean __success, String __message, boolean __authFailed)
			{
				if (__success) showActivity(LoginActivity.class);
				else enableButtons();
			}
		};
        ServerApi.logout(api_complete);
    }
    
    private void showReportMerchandisers(List<ReportMerchItem> __reportMerchItems)
	{
    	// Null or empty data shows nothing and returns quietly; on the first report the home
    	// screen simply stays in place.
    	if (__reportMerchItems == null || __reportMerchItems.size() == 0) return;
    	
    	DataOfCustomList newDataOfCustomList = new DataOfCustomList();
		newDataOfCustomList.listOfObjects = __reportMerchItems;
		newDataOfCustomList.resultOfCustomList = new ResultOfCustomList()
		{
			// 1. Нажатие на строку
		    @Override
			public void itemSelected(ObjectOfCustomList __item, RowCustomListAdapter __RowCustomListAdapter)
			{
		    	// The row is cast back to the type it was built from, so its merch_id is
		    	// available.
		    	ReportMerchItem reportMerchItem = (ReportMerchItem) __item;
		    	
		    	ServerApi.API_complete_object api_complete = new ServerApi.API_complete_object()
				{
					@Override
					public void complete(Boolean __success, String __message, boolean __authFailed, Object __object)
					{
						if (__success)
						{
				    		List<ReportMerchVisitItem> reportMerchVisitItems = (List<ReportMerchVisitItem>) __object;
				    		showReportMerchandiserVisits(reportMerchVisitItems);
						}
					}
				};
				// Uses the stored date together with this row's merch_id. On failure nothing is
				// shown and the report list stays in place.
				ServerApi.report_merchandiser(yy, mm, dd, reportMerchItem.merch_id, api_complete);
			};
			// 2. Нажатие кнопки на строке
		    @Override
			public void buttonOnItemPress(ObjectOfCustomList __ObjectOfCustomList, RowCustomListAdapter __RowCustomAdapter){};
			// 3. Нажатие кнопки Продолжить
		    @Override
			public void buttonContinuePress(){};
			//4. Нажатие кнопки Назад
		    @Override
			public void buttonBackPress()
			{
		    	// The cache is emptied before the home screen is reopened, so a later report
		    	// always comes from a fresh server call.
		    	reportMerchItems = null;
		    	showActivity(HomeActivity.class);
		    }
		};
		newDataOfCustomList.title = "Отчет";
		newDataOfCustomList.typeOfCustomList = 0;
		newDataOfCustomList.showHeader = true;
		
		List<ColumnData> columnDatas = new ArrayList<ColumnData>();
		ColumnData columnData;
		
		// Five columns, whose order must match ReportMerchItem.titleOfItem indexes 0 to 4: name,
		// planned, visited, KPI and tasks.
		columnData = new ColumnData();
		columnData.title = "Мерчендайзер";
		columnData.width = 300;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "Запланировано";
		columnData.width = 130;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "Посещено";
		columnData.width = 130;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "KPI";
		columnData.width = 130;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "Задачи";
		columnData.width = 130;
		columnDatas.add(columnData);
		
		newDataOfCustomList.columnDatas = columnDatas;
		
		CustomList.show(newDataOfCustomList);
    }
    
    private void showReportMerchandiserVisits(List<ReportMerchVisitItem> __reportMerchVisitItems)
	{
    	// Same quiet return as the first report when there are no visits.
    	if (__reportMerchVisitItems == null || __reportMerchVisitItems.size() == 0) return;
    	
    	DataOfCustomList newDataOfCustomList = new DataOfCustomList();
		newDataOfCustomList.listOfObjects = __reportMerchVisitItems;
		newDataOfCustomList.resultOfCustomList = new ResultOfCustomList()
		{
			// 1. Нажатие на строку
		    @Override
			public void itemSelected(ObjectOfCustomList __item, RowCustomListAdapter __RowCustomListAdapter){};
			// 2. Нажатие кнопки на строке
		    @Override
			public void buttonOnItemPress(ObjectOfCustomList __ObjectOfCustomList, RowCustomListAdapter __RowCustomAdapter){};
			// 3. Нажатие кнопки Продолжить
		    @Override
			public void buttonContinuePress(){};
			//4. Нажатие кнопки Назад
		    @Override
			public void buttonBackPress()
			{
		    	// Redraws from the cache without another server call; if the cache is null, that
		    	// method returns and nothing is shown.
		    	showReportMerchandisers(reportMerchItems);
		    }
		};
		newDataOfCustomList.title = "Отчет";
		newDataOfCustomList.typeOfCustomList = 0;
		newDataOfCustomList.showHeader = true;
		
		List<ColumnData> columnDatas = new ArrayList<ColumnData>();
		ColumnData columnData;
		
		// Six columns in this order, so each row must supply text for indexes 0 to 5 in the same
		// sequence.
		columnData = new ColumnData();
		columnData.title = "Сеть";
		columnData.width = 130;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "Адрес";
		columnData.width = 230;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "Расстояние";
		columnData.width = 130;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "% выполнения задач";
		columnData.width = 130;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "Время начала визита";
		columnData.width = 130;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "Время окончания визита";
		columnData.width = 130;
		columnDatas.add(columnData);
		
		newDataOfCustomList.columnDatas = columnDatas;
		
		CustomList.show(newDataOfCustomList);
    }
}
