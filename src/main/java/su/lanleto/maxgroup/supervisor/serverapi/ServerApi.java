/*
 * Sends form-encoded POST requests to the merchandising server and turns its JSON replies into app
 * objects for the supervisor screens. The endpoint methods each build a parameter map and pass it,
 * with a page path, to sendRequest. The parsed reply comes back through a ResponseFromServer,
 * whose handlers report to the caller's API_complete or API_complete_object. sendRequest resolves
 * the base URL lazily, attaches the token held in the shared static _authCode, and shows and hides
 * the progress indicator. When the reply carries the authentication error code and a token
 * existed, it logs in again with the stored credentials and repeats the request. A successful
 * login is what gives later requests their Authorization header; logout and failed logins clear
 * the token again.
 */
package su.lanleto.maxgroup.supervisor.serverapi;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.supervisor.MerchApplication;
import su.lanleto.maxgroup.supervisor.SharedFunctions.B64;
import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.supervisor.activities.audit.SelectMerchActivity.SelectMerchActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.home.ReportMerchItem;
import su.lanleto.maxgroup.supervisor.activities.home.ReportMerchVisitItem;
import su.lanleto.maxgroup.supervisor.activities.login.LoginActivity;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.base.Indicator;
import su.lanleto.maxgroup.supervisor.base.JSONParser;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.base.ReportSkuItem;
import su.lanleto.maxgroup.supervisor.base.marker.DataMarker;
import su.lanleto.maxgroup.supervisor.base.merch.Merch;
import su.lanleto.maxgroup.supervisor.base.newTask.NewTask;
import su.lanleto.maxgroup.supervisor.base.photoFromServer.PhotoFromServer;
import su.lanleto.maxgroup.supervisor.base.project.Project;
import su.lanleto.maxgroup.supervisor.base.reportItem.ReportItem;
import su.lanleto.maxgroup.supervisor.base.task.Task;
import su.lanleto.maxgroup.supervisor.base.taskType.TaskType;
import su.lanleto.maxgroup.supervisor.base.visit.Visit;
import su.lanleto.maxgroup.supervisor.log.LOG;
import su.lanleto.maxgroup.supervisor.message.MessageObjectItem;

public class ServerApi {

    private final static String TAG = "API";
    /**
     * Role value sent with each login request. merch_select sends a different role value, 2, as a
     * filter on the user list, so the two constants are separate parameters of separate pages.
     */
    private final static String ROLE_SUPERVISOR = "3";
    /**
     * Compared with the error code that JSONParser reads from the JSON body, not with the HTTP
     * status. The check runs in both the success and the failure handler of sendRequest, because
     * the server can signal it either way.
     */
    private static final int CODE_ERROR_AUTHENTICATION_FAILED = 401;

    /**
     * Token from the last successful login, shared by all requests through this static field.
     * While it is null or empty, sendRequest sends no headers at all. It is cleared on logout, on
     * any failed login, and just before the automatic re-login triggered by code 401.
     */
    private static String _authCode = null;

    /**
     * Server time parsed from the date field of the login reply with the pattern
     * yyyyMMdd'T'HHmmss. It stays null until a login succeeds and is replaced on each later login.
     */
    public static Date dateOfServer;

    public static void test() {
    }

    /**
     * Format template with one %s slot for the page path. It is null until setServer runs, which
     * sendRequest does lazily on its first call if no one has called it before.
     */
    private static String MAIN_URL;

    /**
     * Reads the template from the system property merch.server.test or merch.server, and falls
     * back to the built-in default when that property is unset. Because MAIN_URL is static,
     * calling this again switches the server for every later request, including retries already
     * queued.
     */
    public static void setServer(boolean __test) {
            if(__test){
             MAIN_URL = System.getProperty("merch.server.test", "https://test.merchandising.example/api/%s/");
            }else{
                MAIN_URL = System.getProperty("merch.server", "https://merchandising.example/api/%s/");
            }
    }

    /**
     * Asynchronous shortcut. The automatic retry after a re-login also goes through this overload,
     * so a retried request is always asynchronous, even when the first attempt used the
     * synchronous client.
     */
    public static void sendRequest(final Map<String, ?> __parameters, final String __page, final ResponseFromServer __responseFromServer) {
        sendRequest(__parameters, __page, true, __responseFromServer);
    }

    /**
     * Central transport for every endpoint method. A null __parameters map sends no body
     * parameters and skips logging, while an empty map still creates an empty RequestParams
     * object. The reply body is parsed to JSON before any check. __responseFromServer then
     * receives either onSuccess with that object or onFailure with the HTTP code, raw body,
     * throwable and a composed message. The last onFailure argument is true only on the
     * authentication path, after which the login screen has already been opened.
     */
    public static void sendRequest(final Map<String, ?> __parameters, final String __page, boolean __async, final ResponseFromServer __responseFromServer) {
        // Lazy initialisation: the first request picks the test or production server from the flag
        // stored in MainBase, so setServer does not have to be called in advance.
        if (MAIN_URL == null) {
            boolean test = MainBase.testServer();
            ServerApi.setServer(test);
        }
        // The indicator is hidden again at the start of both response handlers, before any
        // callback of the caller runs.
        CommonProgress.show();
        AsyncHttpClient client=null;
        // With __async false a SyncHttpClient is used, whose post runs the handler before
        // returning, so the calling thread blocks until the reply arrives. Both clients wait up to
        // 60000 ms, that is 60 seconds.
        if(__async){
            client = new AsyncHttpClient();
            client.setTimeout(60000);
        }else{
            client = new SyncHttpClient();
            client.setTimeout(60000);
        }
        RequestParams params = null;
        if (__parameters != null) {
            params = new RequestParams();
            try {
                // Flattens nested maps and lists into bracketed keys. Values of types that
                // addValue does not handle are left out without any error.
                params = fillParamsFromMap(params, __parameters);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // An encoding failure is reported as code -1 before any network call, with
                // authFailed false, so callers show their usual error handling.
                __responseFromServer.onFailure(-1, null, null, null, "custom encode error", null, false);
                return;
            }
        }


        Header[] headers = null;
        // Both headers travel together. Without a token the request carries no explicit headers,
        // which is the case for the login call made after a 401 has cleared the token.
        if (!TextUtils.isEmpty(_authCode)) {
            headers = new Header[]{new BasicHeader("Content-type", "application/x-www-form-urlencoded"), new BasicHeader("Authorization", "ApiLogin auth=" + _authCode)};
        }

        final String url;
        // The page fills the template's single %s. With the default template, the page
        // route/visits gives a path ending in /api/route/visits/, and download_photo's file/<guid>
        // adds a further path segment.
        url = String.format(MAIN_URL, __page);
        String contentType = null;

        // A request that carries a password is logged without its parameters.
        if (params != null && !__parameters.containsKey("password"))
            Log.d("sent url:", url + params.toString());

        client.post(MerchApplication.getAppContext(), url, headers, params, contentType, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset before JSON parsing.
                String response = new String(bytes);
                final JSONObject jsonObject = JSONParser.stringToJson(response);
                CommonProgress.hide();

                // A reply can arrive with a successful HTTP status yet carry code 401 in its JSON,
                // so the body, not the status, decides whether the session has expired.
                final int codeError = JSONParser.getCodeErrorFromJSON(jsonObject);
                if (codeError == CODE_ERROR_AUTHENTICATION_FAILED) {
                    // A non-null token means a session existed and may only have expired, so a
                    // silent re-login is tried. With no token the request was never authorised,
                    // and the user is sent to the login screen instead.
                    if (_authCode != null) {

                        // Cleared before login runs so the login request goes out without the
                        // stale Authorization header. A 401 answer to that login then takes the
                        // no-token branch and ends at the login screen instead of triggering
                        // another re-login.
                        _authCode = null;

                        final String password = MainBase.getPassword();
                        final String login = MainBase.getLogin();

                        // The silent re-login needs both saved values. If either is empty, the
                        // caller gets the 401 code with authFailed true, and the login screen
                        // opens without any request being sent.
                        if (password.length() <= 0 || login.length() <= 0) {
                            __responseFromServer.onFailure(codeError, null, null, null, null, url, true);
                            returnToLoginActivity();
                            return;
                        }
                        // On success the original parameters, page and callback are sent again, so
                        // the caller sees only the outcome of the retry. On failure it gets the
                        // original 401 code with authFailed true, and the login screen opens.
                        login(login, password, new API_complete() {
                            @Override
                            public void complete(Boolean __success, String __message, boolean __authFailed) {
                                if (__success) {
                                    sendRequest(__parameters, __page, __responseFromServer);
                                } else {
                                    __responseFromServer.onFailure(codeError, null, null, null, null, url, true);
                                    returnToLoginActivity();
                                }
                            }
                        });

                    } else {
                        // No token means the request never carried authorisation. The caller is
                        // told authFailed true before the login screen opens, so its callback runs
                        // first.
                        __responseFromServer.onFailure(codeError, null, null, null, null, url, true);
                        returnToLoginActivity();
                    }
                } else
                    __responseFromServer.onSuccess(jsonObject, url);
            }

            @Override
            public void onFailure(final int code, final Header[] headers, final byte[] responseBody, final Throwable error) {
                CommonProgress.hide();
                String errorMsg = null;

                // Without a body there is nothing to inspect for code 401, so the failure goes
                // straight to the generic report below with errorMsg left null.
                if (responseBody != null) {
                    String response = new String(responseBody);
                    final JSONObject jsonObject = JSONParser.stringToJson(response);


                    final int codeError = JSONParser.getCodeErrorFromJSON(jsonObject);
                    // Same expired-session handling as in onSuccess, because the server may also
                    // send code 401 with an error status whose body holds the code.
                    if (codeError == CODE_ERROR_AUTHENTICATION_FAILED) {
                        if (_authCode != null) {

                            _authCode = null;

                            final String password = MainBase.getPassword();
                            final String login = MainBase.getLogin();

                            if (password.length() <= 0 || login.length() <= 0) {
                                __responseFromServer.onFailure(codeError, null, null, null, null, url, true);
                                returnToLoginActivity();
                                return;
                            }
                            login(login, password, new API_complete() {
                                @Override
                                public void complete(Boolean __success, String __message, boolean __authFailed) {
                                    if (__success) {
                                        sendRequest(__parameters, __page, __responseFromServer);
                                    } else {
                                        __responseFromServer.onFailure(codeError, null, null, null, null, url, true);
                                        returnToLoginActivity();
                                    }
                                }
                            });

                            // Returning here keeps the generic failure below from firing while the
                            // re-login is still in flight; the caller hears only from the retry or
                            // from the login failure.
                            return;

                        } else {
                            __responseFromServer.onFailure(codeError, null, null, null, null, url, true);
                            returnToLoginActivity();
                            return;
                        }
                    }

                    // Combines the throwable text with the raw body, for example "<exception> :
                    // <body>". When no body arrived, errorMsg stays null, and callers fall back to
                    // the throwable's own text.
                    errorMsg = error.toString() + " : " + response;
                }
                // Here code is the HTTP status from the client, not the JSON error code, and
                // authFailed is always false on this path.
                __responseFromServer.onFailure(code, headers, responseBody, error, errorMsg, url, false);
            }
        });


    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an activity.
     */
    private static void returnToLoginActivity() {
        Intent intent = new Intent(MerchApplication.getAppContext(),
                LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MerchApplication.getAppContext().startActivity(intent);
    }


    /**
     * Returns the same RequestParams object it was given, filled with one or more entries per map
     * key, depending on how deeply the value nests.
     */
    private static RequestParams fillParamsFromMap(RequestParams params, Map<String, ?> __parameters) throws UnsupportedEncodingException {
        for (Map.Entry<String, ?> entry : __parameters.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            addValue(params, key, value);
        }

        return params;
    }


    /**
     * Strings and Longs are percent-encoded with UTF-8 before they are stored, so a value "a b"
     * becomes "a+b" here. Maps and lists recurse with bracketed keys. Any other type, including
     * Integer, Boolean and null, adds nothing to the request.
     */
    private static void addValue(RequestParams __params, String __key, Object __value) throws UnsupportedEncodingException {
        if (__value instanceof String) {
            String value_str = (String) __value;
            value_str = URLEncoder.encode(value_str, "UTF-8");
            __params.put(__key, value_str);
        } else if (__value instanceof Long) {
            Long value_long = (Long) __value;
            String value_str = URLEncoder.encode(String.valueOf(value_long), "UTF-8");
            __params.put(__key, value_str);
        } else if (__value instanceof Map<?, ?>) {
            // The cast is unchecked. Keys of a nested map are read as Strings when they are joined
            // into bracketed names, so a non-String key throws ClassCastException there.
            Map<String, ?> value_map = (Map<String, ?>) __value;
            addValuesFromParamsDic(__params, __key, value_map);
        } else if (__value instanceof List<?>) {
            List<?> value_list = (List<?>) __value;
            addValuesParamsList(__params, __key, value_list);
        }
    }

    /**
     * Each element gets its position as an index. A list [id, name] under columns becomes
     * columns[0]=id and columns[1]=name, and nested lists nest further as columns[0][0].
     */
    private static void addValuesParamsList(RequestParams __params, String __key, List<?> __value_list) throws UnsupportedEncodingException {
        int i = 0;

        for (Object value : __value_list) {
            String newKey = __key + "[" + String.valueOf(i) + "]";
            addValue(__params, newKey, value);
            i++;
        }
    }

    /**
     * Each entry is nested under the outer key. type mapped to {value: 3, comparison: !=} yields
     * type[value]=3 and type[comparison]=%21%3D once addValue encodes the strings. Entries follow
     * the map's own iteration order.
     */
    private static void addValuesFromParamsDic(RequestParams __params, String __key, Map<String, ?> __value_map) throws UnsupportedEncodingException {
        for (Map.Entry<String, ?> entry : __value_map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            String newKey = __key + "[" + key + "]";

            addValue(__params, newKey, value);
        }
    }


    /**
     * Shows a long toast from the application context, so it can be called without a current
     * activity. The toast is centred horizontally, keeps its own x offset and uses a y offset of
     * 0.
     */
    public static void showErrorMessage(String __message) {
        Toast toast = Toast.makeText(MerchApplication.getAppContext(), __message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, toast.getXOffset(), 0);
        toast.show();
    }


    /**
     * Completion callback for calls that hand back no object; results, if any, are written to
     * MainBase or into the object passed in. Every call in this class passes null as __message.
     * __authFailed is true only when sendRequest reported an authentication failure.
     */
    public interface API_complete {
        void complete(Boolean __success, String __message, boolean __authFailed);
    }

    /**
     * Same as API_complete, plus __result. __result is null on every failure path; on success its
     * type is fixed by the method, for example a List of report items, a Visit, a ReportItem or a
     * file path String.
     */
    public interface API_complete_object {
        void complete(Boolean __success, String __message, boolean __authFailed, Object __result);
    }


    /**
     * Logs in with the supervisor role. On success it stores the token that later requests send
     * and records the server date. A reply without a token counts as failure and shows the
     * server's error text as a toast.
     */
    public static void login(final String __login, final String __password, final API_complete __API_complete) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("login", __login);
        parameters.put("password", __password);
        parameters.put("role", ROLE_SUPERVISOR);
        // All three values are Strings, so each becomes one encoded form field. The password key
        // also keeps this request out of the debug log in sendRequest.
        sendRequest(parameters, "login", new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                final String authCode = JSONParser.getAuthCodeFromJSON(__jsonObject);
                if (TextUtils.isEmpty(authCode)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    // Only the login name and the reply are logged here, not the password.
                    LOG.info(TAG, "login:" + __login + ", response JSONObject:" + __jsonObject.toString());
                    dateOfServer = SharedFunctions.getDateFromDateSTR(__jsonObject.optString("date"), "yyyyMMdd'T'HHmmss");
                    CommonActivity.setCustomerActive();
                    // Set just before complete runs, so requests started from inside the callback
                    // already carry the Authorization header.
                    _authCode = authCode;
                    __API_complete.complete(true, null, false);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                // On the authentication path, sendRequest has already opened the login screen, so
                // no toast is shown and only the flag is passed on.
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);
                } else if (error != null)
                    showErrorMessage(error.toString());

                // A failed login leaves no token behind, so later requests go out without the
                // Authorization header until a login succeeds.
                _authCode = null;
                __API_complete.complete(false, null, false);
            }
        });
    }

    /**
     * Sends no parameters, so no RequestParams is built and nothing is logged; the current token
     * still goes in the header, which identifies the session to end.
     */
    public static void logout(final API_complete __API_complete) {
        sendRequest(null, "logout", new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    // Stored credentials are emptied only when the server accepts the logout.
                    // sendRequest's re-login path refuses to run when either saved value is empty.
                    MainBase.savePassword("");
                    MainBase.saveLogin("");
                    _authCode = null;
                    __API_complete.complete(true, null, false);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);
                } else if (error != null)
                    showErrorMessage(error.toString());
                // Even a failed logout drops the local token, so the next request goes out
                // unauthenticated.
                _authCode = null;
                __API_complete.complete(false, null, false);
            }
        });
    }


    /**
     * Fetches the id, presentation and phone of users with role value 2, and replaces the stored
     * merchandiser list in MainBase. An empty reply counts as failure and leaves the stored list
     * untouched.
     */
    public static void merch_select(final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Sent as columns[0], columns[1] and columns[2] by addValuesParamsList.
        List<String> columns = Arrays.asList("id", "presentation", "phone");
        parameters.put("columns", columns);
        parameters.put("role","2");

        sendRequest(parameters, "user/select",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    // List replies are wrapped twice. result holds an array whose first element is
                    // the actual row array, so both levels are checked for null or empty before
                    // any row is read.
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);
                        if (resultArray == null || resultArray.length() == 0) {
                            __API_complete.complete(false, null, false);
                        } else {
                            List<Merch> merchList = new ArrayList<Merch>();

                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject objectJson = resultArray.optJSONObject(i);
                                Merch merch = new Merch(objectJson);
                                merchList.add(merch);
                            }

                            MainBase.saveNewMerch(merchList);
                            __API_complete.complete(true, null, false);
                        }

                    }
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                // A composed message, made of the throwable plus the body, is preferred over the
                // bare throwable text. When both are absent, no toast is shown.
                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false);
            }
        });
    }

    /**
     * Loads the projects available for a visit, and stores only the id and name of each in
     * MainBase. optLong and optString give 0 and an empty string for missing keys.
     */
    public static void project_select(Visit __visit, final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        List<String> columns = Arrays.asList("id", "name");
        parameters.put("columns", columns);
        parameters.put("visit_id", String.valueOf(__visit.Id));

        sendRequest(parameters, "project/select",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);
                        if (resultArray == null || resultArray.length() == 0) {
                            __API_complete.complete(false, null, false);
                        } else {
                            List<Project> projectList = new ArrayList<Project>();

                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject objectJson = resultArray.optJSONObject(i);

                                // Adding before filling works because the list holds a reference
                                // to the same object.
                                Project project =new Project();
                                projectList.add(project);
                                project.Id = objectJson.optLong("id");
                                project.name = objectJson.optString("name");
                            }

                            MainBase.saveNewProjects(projectList);
                            __API_complete.complete(true, null, false);
                        }

                    }
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false);
            }
        });
    }

    /**
     * Loads outlets inside the map rectangle given by its north-east and south-west corners, at
     * most 50 per call, optionally limited to one route. A __route_id of -1 means no route filter.
     */
    public static void outlet_select(LatLng __northeast_point, LatLng __southwest_point, int __route_id, final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        String northeast_str = SharedFunctions.getStrFromLoc(__northeast_point);
        String southwest_str = SharedFunctions.getStrFromLoc(__southwest_point);

        // Sent as area[0] for the north-east corner and area[1] for the south-west corner, each in
        // the string form produced by SharedFunctions.getStrFromLoc.
        List<String> area = Arrays.asList(northeast_str, southwest_str);
        parameters.put("area", area);
        parameters.put("limit", "50");
        if (__route_id != -1)
            parameters.put("route_id", String.valueOf(__route_id));

        sendRequest(parameters, "outlet/select",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);
                        if (resultArray == null || resultArray.length() == 0) {
                            __API_complete.complete(false, null, false);
                        } else {
                            List<DataMarker> dataMarkerList = new ArrayList<DataMarker>();

                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject objectJson = resultArray.optJSONObject(i);

                                DataMarker dataMarker = new DataMarker();
                                dataMarker.outlet_id = objectJson.optLong("id");

                                String coord_str = objectJson.optString("coord");

                                dataMarker.coord = SharedFunctions.getLatLngFromStr(coord_str);

                                String outlet_presentation = objectJson.optString("presentation");
                                String outlet_address = objectJson.optString("address");
                                String group_name = objectJson.optString("group_name");

                                dataMarker.outlet_presentation = outlet_presentation;
                                dataMarker.group_name = group_name;
                                dataMarker.address = outlet_address;

                                // outlets without parsable coordinates are skipped
                                if (dataMarker.coord != null)
                                    dataMarkerList.add(dataMarker);
                            }

                            // The saved list may be empty if no row had usable coordinates, and
                            // the call still reports success in that case.
                            MainBase.saveNewMarkers(dataMarkerList);
                            __API_complete.complete(true, null, false);
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false);
            }
        });

    }

    /**
     * Loads the visits of one user. When __yy is not -1 the request is for one day; otherwise it
     * has no date filter, and __mm and __dd are then ignored.
     */
    public static void route_visits(Long __user_id, int __yy, int __mm, int __dd, final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_id", String.valueOf(__user_id));
        if (__yy != -1) {
            String created = SharedFunctions.getDateStr(__yy, __mm, __dd);
            parameters.put("date", created);
        }

        sendRequest(parameters, "route/visits",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);
                        if (resultArray == null || resultArray.length() == 0) {
                            __API_complete.complete(false, null, false);
                        } else {
                            List<Visit> visits = new ArrayList<Visit>();

                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject objectJson = resultArray.optJSONObject(i);
                                Visit visit = new Visit(objectJson);
                                visits.add(visit);
                            }

                            // newest visits first
                            Collections.sort(visits, new Comparator<Visit>() {
                                @Override
                                public int compare(final Visit lhs, Visit rhs) {
                                    // The arguments are swapped, with rhs before lhs, to reverse
                                    // the ascending order that SharedFunctions.compare gives.
                                    return SharedFunctions.compare(rhs.created, lhs.created);
                                }
                            });


                            // The sorted list replaces the stored visits.
                            MainBase.saveVisits(visits);
                            __API_complete.complete(true, null, false);
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false);
            }
        });
    }

    /**
     * Fills __visit with its detail fields. With getMerch true, it also builds the visit's
     * merchandiser and stores it in the static SelectMerchActivity.currentMerch.
     */
    public static void route_visitinfo(final boolean getMerch, Visit __visit, final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("visit_id", String.valueOf(__visit.Id));

        sendRequest(parameters, "route/visitinfo",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false);
                    } else {
                        // Here result[0] is the detail object itself, not a nested array as in the
                        // list calls.
                        final JSONObject jsonObject = resultArrayTemp.optJSONObject(0);
                        __visit.addDataFromJSON(jsonObject);

                        if (getMerch) {
                            // The three merchandiser fields use opt getters, so missing keys give
                            // 0 or empty strings instead of exceptions.
                            long user_id = jsonObject.optLong("user_id");
                            String user_name = jsonObject.optString("user_name");
                            String user_phone = jsonObject.optString("user_phone");

                            Merch merch = new Merch(user_id, user_name, user_phone);

							SelectMerchActivity.currentMerch=merch;
                        }

                        __API_complete.complete(true, null, false);

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false);
            }
        });
    }


    /**
     * Requests the per-merchandiser report for one day. The ReportMerchItem list is handed to the
     * caller rather than stored in MainBase.
     */
    public static void report_merchandisers(int __yy, int __mm, int __dd, final API_complete_object __API_complete ) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        String created = SharedFunctions.getDateStr(__yy, __mm, __dd);
        parameters.put("date", created);

        sendRequest(parameters, "report/merchandisers",true, new ResponseFromServer() {

            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false,null);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false,null);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);
                        if (resultArray == null || resultArray.length() == 0) {
                            __API_complete.complete(false, null, false,null);
                        } else {
                            List<ReportMerchItem> reportMerchItems = new ArrayList<ReportMerchItem>();

                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject objectJson = resultArray.optJSONObject(i);
                                ReportMerchItem reportMerchItem = new ReportMerchItem(objectJson);
                                reportMerchItems.add(reportMerchItem);
                            }

                            // Nothing is saved here; the caller owns the returned list.
                            __API_complete.complete(true, null, false,reportMerchItems);
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed,null);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false,null);
            }
        });
    }

    /**
     * Returns the visits of one merchandiser on one day as ReportMerchVisitItem entries, using the
     * same doubly wrapped result as the other list calls.
     */
    public static void report_merchandiser(int __yy, int __mm, int __dd, long _merch_id,final API_complete_object __API_complete ) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        String created = SharedFunctions.getDateStr(__yy, __mm, __dd);
        parameters.put("date", created);
        parameters.put("merchandiser_id", String.valueOf(_merch_id));

        sendRequest(parameters, "report/merchandiser",true, new ResponseFromServer() {

            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false,null);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false,null);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);
                        if (resultArray == null || resultArray.length() == 0) {
                            __API_complete.complete(false, null, false,null);
                        } else {
                            List<ReportMerchVisitItem> reportMerchVisitItems = new ArrayList<ReportMerchVisitItem>();

                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject objectJson = resultArray.optJSONObject(i);
                                ReportMerchVisitItem reportMerchVisitItem = new ReportMerchVisitItem(objectJson);
                                reportMerchVisitItems.add(reportMerchVisitItem);
                            }

                            __API_complete.complete(true, null, false,reportMerchVisitItems);
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed,null);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false,null);
            }
        });
    }

    /**
     * Refreshes __visit in place from result[0]; no list is involved, and the caller reads the
     * updated object after success.
     */
    public static void route_visit(Visit __visit,final API_complete __API_complete ) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("visit_id", String.valueOf(__visit.Id));

        sendRequest(parameters, "route/visit",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false);
                    } else {
                        final JSONObject jsonObject = resultArrayTemp.optJSONObject(0);
                        __visit.addDataFromJSON(jsonObject);
                        __API_complete.complete(true, null, false);

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false);
            }
        });
    }

    /**
     * Adds the project's data from result[0] to __project, which the caller then reads; nothing is
     * stored in MainBase.
     */
    public static void project_data(Project __project, final API_complete __API_complete) {

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", String.valueOf(__project.Id));

        sendRequest(parameters, "project/data", true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false);
                    } else {
                        final JSONObject jsonObject = resultArrayTemp.optJSONObject(0);

                        __project.addDataFromJSON(jsonObject);

                        __API_complete.complete(true, null, false);

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false);
            }
        });
    }

    /**
     * Asks for the newest report for this project and outlet, ordered by id descending with limit
     * 1. Any row count other than exactly one is a failure.
     */
    public static void select_last_report(final Visit __curentVisit, final Project __project, final API_complete_object __API_complete) {

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("project_id", String.valueOf(__project.Id));
        // The outlet is taken from the visit stored in MainBase, not from __curentVisit, which
        // supplies only visit_id.
        parameters.put("outlet_id", String.valueOf(MainBase.getCurrentVisit().outlet_id));
        parameters.put("orderby", "id");
        parameters.put("sortorder", "desc");
        parameters.put("limit", "1");

        parameters.put("visit_id", String.valueOf(__curentVisit.Id));

        sendRequest(parameters, "report/select",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false,null);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false,null);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);

                        if (resultArray == null || resultArray.length() != 1) {
                            __API_complete.complete(false, null, false,null);
                        } else {
                            final JSONObject jsonObject = resultArray.optJSONObject(0);

                            // ReportItem's constructor declares JSONException; when it cannot read
                            // the row, the caller gets a failure with a null result.
                            try {
                                ReportItem reportItem = new ReportItem(jsonObject);
                                __API_complete.complete(true, null, false,reportItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                __API_complete.complete(false, null, false,null);
                            }
                        }


                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed,null);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);
                } else if (error != null)
                    showErrorMessage(error.toString());

                __API_complete.complete(false, null, false,null);
            }
        });
    }

    /**
     * Looks up the last visit at an outlet. The visit sits under the key visit inside result[0],
     * and a missing visit object is a failure.
     */
    public static void outlet_lastvisit(final long __outlet_id, final API_complete_object __API_complete_object) {

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", String.valueOf(__outlet_id));

        sendRequest(parameters, "outlet/lastvisit",true, new ResponseFromServer() {

            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete_object.complete(false, null, false,null);
                } else {

                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete_object.complete(false, null, false,null);
                    } else {
                        // result[0] is dereferenced directly, so it must be a JSON object.
                        final JSONObject jsonObject_visit = resultArrayTemp.optJSONObject(0).optJSONObject("visit");

                        if (jsonObject_visit == null) {
                            __API_complete_object.complete(false, null, false,null);
                        } else {
                            Visit visit = new Visit(jsonObject_visit);
                            __API_complete_object.complete(true, null, false,visit);
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete_object.complete(false, null, __authFailed,null);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete_object.complete(false, null, false,null);
            }
        });
    }


    /**
     * Adds the image GUIDs of a task to __task. report_images and task_images in result[0] are
     * each an array of strings, appended in server order.
     */
    public static void report_get_task_images(final Task __task, final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("task_id", String.valueOf(__task.Id));
        sendRequest(parameters, "report/gettaskimages",true, new ResponseFromServer() {

            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {

                    JSONArray resultArray = __jsonObject.optJSONArray("result");

                    if (resultArray == null || resultArray.length() == 0) {
                        __API_complete.complete(false, null, false);
                    } else {
                        final JSONObject result = resultArray.optJSONObject(0);

                        // Both arrays must be present in result[0], because the loops below read
                        // their length directly.
                        JSONArray report_images = result.optJSONArray("report_images");
                        JSONArray task_images = result.optJSONArray("task_images");

                        for (int i=0;i<report_images.length();i++){
                            String report_images_guid=report_images.optString(i);
                            __task.addReportImagesGuid(report_images_guid);
                        }

                        for (int i=0;i<task_images.length();i++){
                            String task_images_guid=task_images.optString(i);
                            __task.addTaskImagesGuid(task_images_guid);
                        }

                        __API_complete.complete(true, null, false);
                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);
                } else if (error != null)
                    showErrorMessage(error.toString());

                __API_complete.complete(false, null, false);
            }
        });
    }

    /**
     * Downloads one file by GUID. The GUID becomes part of the page path, file/<guid>, and an
     * empty parameter map is still sent.
     */
    public static void download_photo(String __guid, final API_complete_object __API_complete){
        Map<String, Object> parameters = new HashMap<>();

        String page= "file/"+__guid;
        sendRequest(parameters,page,true,new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false,null);
                } else {
                    JSONArray resultArray = __jsonObject.optJSONArray("result");
                    if (resultArray == null || resultArray.length() == 0) {
                        __API_complete.complete(false, null, false,null);
                    } else {
                        // The data field holds the file as Base64. SharedFunctions writes it out,
                        // and the resulting path becomes the result object.
                        String base64 = resultArray.optJSONObject(0).optString("data");
                        String photoPath= SharedFunctions.pathToFileFromBase64(base64);
                        __API_complete.complete(true, null, false,photoPath);
                    }

                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed,null);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false,null);
            }
        });
    }

    /**
     * Lists the photos of a report with details=1. With __taskPhoto true only type 3 is requested;
     * otherwise a filter map asks for every type other than 3, sent as type[value]=3 and
     * type[comparison] set to the encoded "!=".
     */
    public static void report_photo(ReportItem  __reportItem, boolean __taskPhoto, final API_complete_object __API_complete){
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", String.valueOf(__reportItem.Id));
        parameters.put("details","1");
        if(__taskPhoto){
            parameters.put("type","3");
        }else {
            Map<String, String> typeFilter = new HashMap<>();
            typeFilter.put("value", "3");
            typeFilter.put("comparison", "!=");
            parameters.put("type", typeFilter);
        }


        sendRequest(parameters, "report/photo",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false,null);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false,null);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);
                        if (resultArray == null || resultArray.length() == 0) {
                            __API_complete.complete(false, null, false,null);
                        } else {
                            List<PhotoFromServer> photoFromServerList = new ArrayList<PhotoFromServer>();

                            Log.d(TAG,String.valueOf(resultArray.length()));

                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject objectJson = resultArray.optJSONObject(i);
                                PhotoFromServer item = new PhotoFromServer(objectJson);

                                photoFromServerList.add(item);
                            }

                            __API_complete.complete(true, null, false,photoFromServerList);
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed,null);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);
                } else if (error != null)
                    showErrorMessage(error.toString());

                __API_complete.complete(false, null, false,null);
            }
        });
    }

    /**
     * Returns the report's tasks grouped into TaskType objects by their type field.
     */
    public static void report_tasks(ReportItem  __reportItem, final API_complete_object __API_complete){
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", String.valueOf(__reportItem.Id));

        sendRequest(parameters, "report/tasks",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false,null);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false,null);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);
                        if (resultArray == null || resultArray.length() == 0) {
                            __API_complete.complete(false, null, false,null);
                        } else {
                            // group tasks by their type
                            Map<Integer,TaskType> taskTypeMap = new HashMap<>();
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject objectJson = resultArray.optJSONObject(i);
                                try {
                                    // Task's constructor may throw JSONException; a task that
                                    // fails is skipped without affecting the others.
                                    Task task=new Task(objectJson);

                                    TaskType taskType= taskTypeMap.get(task.type);
                                    // The first task of each type creates its TaskType, and later
                                    // tasks of that type join it.
                                    if(taskType==null){
                                        taskType=new TaskType(task.type);
                                        taskTypeMap.put(task.type,taskType);
                                    }
                                    taskType.add(task);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The list follows HashMap iteration order, not the server's order. If
                            // no task parses, the call still succeeds, with an empty list.
                            List<TaskType> taskTypeList= new ArrayList<>(taskTypeMap.values());
                            __API_complete.complete(true, null, false,taskTypeList);
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed,null);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false,null);
            }
        });
    }

    /**
     * Creates a task for an outlet. Optional fields use -1 or null for "not set" and are then left
     * out. The photo is attached as a map of Base64 data and hash, sent as image[data] and
     * image[hash].
     */
    public static void project_add_task(final NewTask __newTask, final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        if(__newTask.project_id!=-1){
            parameters.put("project_id",String.valueOf(__newTask.project_id));
        }

        if(__newTask.type!=-1)
            parameters.put("type",String.valueOf(__newTask.type));

        if(__newTask.text!=null)
            parameters.put("text",__newTask.text);

        B64 b64= null;
        try {
            // A failure to read or hash the photo is only printed, and the task is still sent
            // without an image.
            b64 = SharedFunctions.base64fromPhoto(new File(__newTask.pathToPhoto), true);
            Map<String, String> image = new HashMap<>();
            image.put("data",b64.base64);
            image.put("hash",b64.hash);
            parameters.put("image",image);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // photo_required is always sent, as 1 or 0.
        if(__newTask.photo_required){
            parameters.put("photo_required","1");
        }else {
            parameters.put("photo_required","0");
        }

        // end_date and outlet_id are put without converting them to String, so they reach the
        // request only if their boxed type is one that addValue handles, such as Long.
        if(__newTask.end_date!=-1)
            parameters.put("end_date",__newTask.end_date);

        parameters.put("outlet_id",__newTask.outlet_id);



        sendRequest(parameters, "project/addtask",true, new ResponseFromServer() {

            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false);
                    } else {
                        // Only a non-empty result is checked; its content is not read.
                        __API_complete.complete(true, null, false);
                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);

                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false);
            }
        });

    }

    /**
     * Loads a report's table: result[0] holds the sku rows, the indicators and the values. The
     * result is a two-element list, with the ReportSkuItem list in server order at index 0 and the
     * Indicator list at index 1.
     */
    public static void report_values(ReportItem  __reportItem, final API_complete_object __API_complete){
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", String.valueOf(__reportItem.Id));

        sendRequest(parameters, "report/values",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false,null);
                } else {
                    JSONArray resultArray = __jsonObject.optJSONArray("result");

                    if (resultArray == null || resultArray.length() == 0) {
                        __API_complete.complete(false, null, false,null);
                    } else {
                        JSONObject resultObject=resultArray.optJSONObject(0);

                        if (resultObject == null) {
                            __API_complete.complete(false, null, false,null);
                        } else {
                            // sku, indicators and values must all be arrays, because their lengths
                            // are read below without null checks.
                            JSONArray json_sku = resultObject.optJSONArray("sku");
                            JSONArray json_indicators = resultObject.optJSONArray("indicators");
                            JSONArray json_values = resultObject.optJSONArray("values");

                            List<ReportSkuItem> reportSkuItems = new ArrayList<>();
                            // The maps by Id let the values loop find rows and columns directly.
                            // If an Id is duplicated, the map keeps the later object, while both
                            // stay in the list.
                            Map<Long,ReportSkuItem> reportItemMap = new HashMap<>();
                            for (int i = 0; i < json_sku.length(); i++) {
                                JSONObject objectJson = json_sku.optJSONObject(i);
                                try {
                                    ReportSkuItem item = new ReportSkuItem(objectJson);
                                    reportSkuItems.add(item);
                                    reportItemMap.put(item.Id,item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }




                            List<Indicator> indicators = new ArrayList<>();
                            Map<Long,Indicator> indicatorMap = new HashMap<>();
                            for (int i = 0; i < json_indicators.length(); i++) {
                                JSONObject objectJson = json_indicators.optJSONObject(i);
                                try {
                                     // Each indicator gets its position i in the server array, so
                                     // positions count all entries, including any that fail to
                                     // parse.
                                     Indicator indicator = new Indicator(objectJson,i);
                                    indicatorMap.put(indicator.Id,indicator);
                                    indicators.add(indicator);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }


                            // a value without indicator carries the reason name for its sku
                            for (int i = 0; i < json_values.length(); i++) {
                                JSONObject objectJson = json_values.optJSONObject(i);
                                try {
                                    // getLong and getString throw when a key is missing, which
                                    // skips only this value entry.
                                    long sku_id = objectJson.getLong("sku_id");
                                    String indicator_id_str = objectJson.getString("indicator_id");
                                    // The literal text null is treated as a missing indicator, so
                                    // the entry is read as a reason instead of an indicator value.
                                    if(indicator_id_str!=null && indicator_id_str.equals("null")){
                                        indicator_id_str=null;
                                    }

                                    ReportSkuItem reportSkuItem = reportItemMap.get(sku_id);

                                    if(reportSkuItem!=null){
                                        if(indicator_id_str!=null){
                                            long indicator_id = Long.valueOf(indicator_id_str);
                                            String value=   objectJson.getString("value");
                                            // Values for an unknown indicator, or with no value,
                                            // are dropped without notice.
                                            Indicator indicator=indicatorMap.get(indicator_id);
                                            if(reportSkuItem!=null && indicator !=null && value!=null)
                                                reportSkuItem.addValueForIndicator(value,indicator);

                                        }else {
                                            String reason_name = objectJson.getString("reason_name");

                                            if(reason_name!=null && reason_name.equals("null"))
                                                reason_name=null;

                                            // If several reason entries arrive for one sku, the
                                            // last one overwrites the earlier ones.
                                            reportSkuItem.reason_name=reason_name;
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            List<Object> resultOfParsing = new ArrayList<>();
                            resultOfParsing.add(reportSkuItems);
                            resultOfParsing.add(indicators);

                            __API_complete.complete(true, null, false,resultOfParsing);
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed,null);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);
                } else if (error != null)
                    showErrorMessage(error.toString());

                __API_complete.complete(false, null, false,null);
            }
        });
    }

    /**
     * Loads the route list as MessageObjectItem pairs of name and id. Rows without an integer id
     * are skipped, and a list that ends up empty is a failure.
     */
    public static void route_select(final API_complete_object __API_complete){
        Map<String, Object> parameters = new HashMap<String, Object>();


        sendRequest(parameters, "route/select",true, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false,null);
                } else {
                    JSONArray resultArrayTemp = __jsonObject.optJSONArray("result");

                    if (resultArrayTemp == null || resultArrayTemp.length() == 0) {
                        __API_complete.complete(false, null, false,null);
                    } else {
                        final JSONArray resultArray = resultArrayTemp.optJSONArray(0);

                        if (resultArray == null || resultArray.length() == 0) {
                            __API_complete.complete(false, null, false,null);
                        } else {
                            List<MessageObjectItem> messageObjectItems = new ArrayList<>();

                            for (int i = 0; i < resultArray.length(); i++) {
                                try {
                                    JSONObject objectJson = resultArray.optJSONObject(i);


                                    String name = objectJson.optString("name");
                                    // getInt throws for a missing or non-numeric id, which sends
                                    // that row to the catch below.
                                    int route_id = objectJson.getInt("id");

                                    MessageObjectItem messageObjectItem = new MessageObjectItem(name,route_id);
                                    messageObjectItems.add(messageObjectItem);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached when every row failed to parse, even though the server
                            // returned rows.
                            if (messageObjectItems.size() == 0) {
                                __API_complete.complete(false, null, false,null);
                            }else{
                                __API_complete.complete(true, null, false,messageObjectItems);
                            }
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed,null);
                    return;
                }

                if (__ErrorMsg != null) {
                    showErrorMessage(__ErrorMsg);
                } else if (error != null)
                    showErrorMessage(error.toString());
                __API_complete.complete(false, null, false,null);
            }
        });
    }
}
