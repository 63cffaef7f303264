/*
 * Process-wide store. Login, password and the test-server flag live in private SharedPreferences
 * named "prefs", while markers, merch, visits, projects and the last report are held only in
 * static fields and are lost with the process. The save methods replace a list reference
 * wholesale, and the getters return that same reference, which is null until it is saved or after
 * clearCurrentData.
 */
package su.lanleto.maxgroup.supervisor.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import su.lanleto.maxgroup.supervisor.MerchApplication;
import su.lanleto.maxgroup.supervisor.base.marker.DataMarker;
import su.lanleto.maxgroup.supervisor.base.merch.Merch;
import su.lanleto.maxgroup.supervisor.base.project.Project;
import su.lanleto.maxgroup.supervisor.base.reportItem.ReportItem;
import su.lanleto.maxgroup.supervisor.base.visit.Visit;

public class MainBase {

	private static final String PREFS = "prefs";
	private static final String PREF_LOGIN = "login";
	private static final String PREF_PASSWORD = "password";
	private static final String PREF_TESTSERV = "PREF_TESTSERV";
	
	private static SharedPreferences mSharedPreferences;

	public static List<DataMarker> dataMarkerList;
	private static List<Merch> merchList;
	private static List<Visit> visits;
	private static Visit _currentVisit;
	public static List<Project> projectList;
	public static Project currentProject;
	public static ReportItem lastReport;

	/**
	 * Markers are kept, and every other cached list and selection is reset to null.
	 */
	public static void clearCurrentData() {
		merchList = null;
		visits = null;
		_currentVisit = null;
		projectList = null;
		currentProject = null;
		lastReport = null;
	}
	
	/**
	 * Loaded lazily from the application context on first use, so MerchApplication must have its
	 * context set before any preference read or write.
	 */
	private static SharedPreferences getPreferences() {
		if (mSharedPreferences == null) {
			Context context = MerchApplication.getAppContext();
			mSharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		}
		return mSharedPreferences;
	}

	public static String getPassword() {
		SharedPreferences sharedPreferences = getPreferences();
		// Empty string when nothing has been saved.
		String password = sharedPreferences.getString(PREF_PASSWORD, "");
		return password;
	}
	
	public static void savePassword(String __password) {
		SharedPreferences.Editor e = getPreferences().edit();
		e.putString(PREF_PASSWORD, __password);
		// commit writes synchronously on the calling thread and returns only after the value is
		// stored.
		e.commit();
	}
	
	public static String getLogin() {
		SharedPreferences sharedPreferences = getPreferences();
		String email = sharedPreferences.getString(PREF_LOGIN, "");
		return email;
	}
	
	public static void saveLogin(String __email) {
		SharedPreferences.Editor e = getPreferences().edit();
		e.putString(PREF_LOGIN, __email);
		e.commit();
	}

	/**
	 * Always false; no stored data is checked.
	 */
	public static boolean baseIsEmbty() {
		return false;
	}

	public static void saveNewMarkers (List<DataMarker> __dataMarkerList) {
		dataMarkerList = __dataMarkerList;
	}

	public static List<DataMarker> getAllMarkers() {
		return dataMarkerList;
	}
	
	public static void saveNewMerch(List<Merch> __merchList) {
		merchList = __merchList;
	}

	public static List<Merch> getAllMerchs() {
		return merchList;
	}
	
	public static void saveVisits(List<Visit> __visits) {
		visits = __visits;
	}
	
	public static List<Visit> getVisits() {
		return visits;
	}
	
	public static void setCurrentVisit(Visit __visit) {
		_currentVisit = __visit;
	}

	public static Visit getCurrentVisit() {
		return _currentVisit;
	}

	public static void saveNewProjects(List<Project> __projectList) {
		projectList = __projectList;
	}

	public static List<Project> getAllProjects() {
		return projectList;
	}
	
	public static boolean testServer() {
		// Defaults to false until testServerChecked stores a value.
		return getPreferences().getBoolean(PREF_TESTSERV, false);
	}
	
	public static void testServerChecked(boolean __checked) {
		SharedPreferences.Editor e = getPreferences().edit();
		e.putBoolean(PREF_TESTSERV, __checked);
		e.commit();
	} 
}
