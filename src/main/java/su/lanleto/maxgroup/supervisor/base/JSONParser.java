/*
 * Turns raw server replies into JSON objects and reads fields from the common envelope: a "date",
 * a "status" object with "code" and a message, and a "result" array. stringToJson maps transport
 * failures and unparsable text to an envelope with code "error" and an empty result, so callers
 * can treat every reply alike. The status readers compare "code" case-insensitively and return
 * defaults instead of throwing.
 */
package su.lanleto.maxgroup.supervisor.base;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	
	/**
	 * Returned by getReportIdFromJSON when result[0] is missing or not numeric.
	 */
	public static final int WRONG_REPORT_ID_ERROR = -26;
	
	public static JSONObject stringToJson(String response) {
		JSONObject object = null;
		String errorString = null;
		try {
			// A null response throws NullPointerException here, which is caught below and turned
			// into the generic error envelope.
			if(response.equalsIgnoreCase("connection error")){
				object = new JSONObject();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
				object.put("date", df.format(Calendar.getInstance().getTime()));

				JSONObject statusObject = new JSONObject();
				statusObject.put("code", "error");
				statusObject.put("Message", "Connection error. Check your internet connection.");
				object.put("status", statusObject);
				JSONArray jsonArr = new JSONArray();
				object.put("result", jsonArr);
				return object;
			} else if (response.startsWith("Response code error")){
				object = new JSONObject();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
				object.put("date", df.format(Calendar.getInstance().getTime()));

				JSONObject statusObject = new JSONObject();
				statusObject.put("code", "error");
				statusObject.put("Message", response);
				object.put("status", statusObject);
				JSONArray jsonArr = new JSONArray();
				object.put("result", jsonArr);
				return object;
			} else {
				
				// Text that is not a JSON object throws JSONException and falls through to the
				// fallback envelope below.
				return new JSONObject(response);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			errorString = e.getLocalizedMessage();
			
		} catch (NullPointerException e) {
			e.printStackTrace();
			errorString = e.getLocalizedMessage();
		}
		
		// Reached only after a caught exception, and builds the same envelope shape around that
		// exception's message.
		object = new JSONObject();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
			object.put("date", df.format(Calendar.getInstance().getTime()));

			JSONObject statusObject = new JSONObject();
			statusObject.put("code", "error");
			// If the caught exception carries no message, "Incorrect data from server" is used;
			// otherwise the exception's own message is used.
			statusObject.put("Message", TextUtils.isEmpty(errorString) ? "Incorrect data from server" : errorString);
			object.put("status", statusObject);
			JSONArray jsonArr = new JSONArray();
			object.put("result", jsonArr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	public static Boolean statusIsError(JSONObject __object) {
		JSONObject statusObject = __object.optJSONObject("status");
		if(statusObject == null) {
			return false;
		}
		// optString returns "" for a missing code, so a status without one is not an error.
		String status = statusObject.optString("code");
		if(status == null) {
			return false;
		}
		if(status.equalsIgnoreCase("error")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getAuthCodeFromJSON(JSONObject loginObject) {
		String tokenString = null;
		JSONObject statusObject = loginObject.optJSONObject("status");
		if(statusObject == null) {
			return null;
		}
		String status = statusObject.optString("code");
		if(status == null) {
			return null;
		}
		// Only a code of "ok" yields a token, and any other code returns null. A missing "token"
		// gives an empty string.
		if(status.equalsIgnoreCase("error")) {
			return null;
		}
		if(status.equalsIgnoreCase("ok")) {
			JSONArray resultArray = loginObject.optJSONArray("result");
			if(resultArray == null) {
				return null;
			}
			JSONObject resultObject = resultArray.optJSONObject(0);
			if(resultObject == null) {
				return null;
			}
			tokenString = resultObject.optString("token");
		}
		return tokenString;
	}

	/**
	 * 
	 * @param serverResponseJSON JSON from server with "status" "code" == "error"
	 * @return String value from "Message"/"message", "Custom error." if those are empty, or "Custom error" if the status is not an error
	 */
	
	public static String getErrorFromJSON(JSONObject serverResponseJSON) {
		return getErrorFromJSON(serverResponseJSON, "Custom error");
	}
	
	public static String getErrorFromJSON(JSONObject serverResponseJSON, String defMessage) {
		String msMessage = defMessage;
		JSONObject statusObject = serverResponseJSON.optJSONObject("status");
		if(statusObject == null) {
			return msMessage;
		}
		String status = statusObject.optString("code");
		if(status == null) {
			return msMessage;
		}
		if(status.equalsIgnoreCase("error")) {
			String errorString = statusObject.optString("Message");
			if(errorString == null || errorString.length() == 0) {
				// Example: {"status":{"code":"ERROR","message":"Bad login"}} has no "Message", so
				// the lowercase key supplies "Bad login".
				errorString = statusObject.optString("message");
			}
			msMessage =  TextUtils.isEmpty(errorString) ? "Custom error." : errorString;
		} else {
			return msMessage;
		}
		return msMessage;
	}
	
	public static JSONObject getJSONObjectFromJSONResponseResult(JSONObject responseJSON) {
		JSONArray jsonArr = responseJSON.optJSONArray("result");
		// Requires "result" to be an array. The envelopes built by stringToJson always include
		// one, possibly empty, in which case optJSONObject(0) returns null.
		JSONObject jSONobj = jsonArr.optJSONObject(0);
		return jSONobj;
	}
	
	public static int getVisitIdFromJSON(JSONObject responseJSON) {
		JSONArray jsonArr = responseJSON.optJSONArray("result");
		// Returns 0 when the first element is missing or not numeric.
		return jsonArr.optInt(0);
	}
	
	public static String getVersionFromJSON(JSONObject responseJSON) {
		JSONArray jsonArr = responseJSON.optJSONArray("result");
		JSONObject jSONobj = jsonArr.optJSONObject(0);
		if(jSONobj == null) {
			return null;
		}
		// A missing "filename" gives an empty string, not null.
		return jSONobj.optString("filename");
	}

	public static String getDatetimeFromJSON(JSONObject responseJSON) {
		return responseJSON.optString("date");
	}

	/**
	 * return first object from "result" array
	 * @param responseJSON response from server answer
	 * @return first object of the "result" array
	 */
	public static JSONObject getUpdateObjectFromJSON(JSONObject responseJSON) {
		JSONArray jsonArr = responseJSON.optJSONArray("result");
		return jsonArr.optJSONObject(0);
	}

	public static int getReportIdFromJSON(JSONObject responseJSON) {
		JSONArray jsonArr = responseJSON.optJSONArray("result");
		return jsonArr.optInt(0, WRONG_REPORT_ID_ERROR);
	}

	public static boolean isPhotoSentSuccessFromJSON(JSONObject responseJSON) {
		JSONArray jsonArr = responseJSON.optJSONArray("result");
		// false when the first element is missing or not a boolean.
		return jsonArr.optBoolean(0);
	}

	public static int getCodeErrorFromJSON(JSONObject __jsonObject) {
		int error = 0;
		JSONObject statusObject = __jsonObject.optJSONObject("status");
		if(statusObject == null) {
			return error;
		}
		String status = statusObject.optString("code");
		if(status == null) {
			return error;
		}
		if(status.equalsIgnoreCase("error")) {
		  // The numeric "error" field is read only for error statuses, and every other case
		  // returns 0.
		  error = statusObject.optInt("error", 0);
		}
		return error;
	}
}
