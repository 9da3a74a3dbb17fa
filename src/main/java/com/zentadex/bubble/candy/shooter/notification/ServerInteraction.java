/*
 * Fetches notification settings from a remote HTTP service and keeps small pieces of client state
 * in the app-private "notif_prefs" SharedPreferences file. Each callServiceTo… method reads a
 * stored id and sends it plus one in a GET to the same endpoint, varying only callName. It turns
 * the reply bytes into a HashMap<String,String> through deserialize, which accepts only HashMap
 * and String classes. On failure these methods never throw: the time call falls back to
 * SetAlarmTask.DEFAULT_HOUR and the map calls return null. The save/get pairs share that one file,
 * so a saved id changes the id the next matching request sends.
 */
package com.zentadex.bubble.candy.shooter.notification;

import android.content.SharedPreferences;
import android.util.Log;

import com.zentadex.bubble.candy.shooter.util.CandyShooterApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Has only static members; all state between calls lives in SharedPreferences, not in memory.
 */
public class ServerInteraction {

	/**
	 * Preferences file that every save/get method here opens, always with mode 0, the app-private
	 * mode.
	 */
	public static final String SHARED_PREFS = "notif_prefs";
	/**
	 * Key names within that file: PREFS_POPUP_DATE holds a formatted date string, and the other
	 * keys used here hold ints.
	 */
	public static final String PREFS_MSG = "msgId";
	/**
	 * Holds the minute chosen by getMins; once written, nothing here replaces it.
	 */
	public static final String PREFS_MINS = "minute";
	public static final String PREFS_POPUP_ID = "popup_msgId";
	public static final String PREFS_EXIT_POPUP_ID = "exit_popup_msgId";
	public static final String PREFS_EXIT_POPUP_DATE = "exit_popup_date";
	public static final String PREFS_POPUP_DATE = "popup_date";
	public static final String PREFS_ICON_ID = "icon_id";
	// The notification server; the system property notification.server (host:port) overrides it.
	static final String SERVER = "http://" + System.getProperty("notification.server", "203.0.113.5:8080");

	/**Function name : callServiceToGetTime
	 * parameters : String version
	 * description : Function uses the GET method of HTTP communication to 
	 * 				 ask the server for the hour of day at which the 
	 *               alarm should be set. 
	 * returns : The time in hours(24 hr format), SetAlarmTask.DEFAULT_HOUR if the 
	 *           reply holds no usable time or the request fails
	 */
	public static int callServiceToGetTime(String version) {

		// initializing all parameters-
		DefaultHttpClient httpclient = null;
		HttpParams httpParameters = null;
		HttpGet request = null;
		HttpResponse response = null;
		HttpEntity respEntity = null;
		byte[] output = null;

		HashMap<String, String> map_result = null;
		// Starts at 0, so when no id is stored the request sends id=1.
		int msgId = 0;

		// Keeps the server's answer only if the reply parses; every failure path leaves it at or
		// resets it to DEFAULT_HOUR (17).
		int hr = SetAlarmTask.DEFAULT_HOUR;

		try {
			// Get the message Id
			msgId = getMsgId();

			// set the parameters
			httpParameters = new BasicHttpParams();
			// 60 s to connect, 90 s of socket inactivity before a read fails, 8 KiB socket buffer;
			// a timeout surfaces as an IOException handled below.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 90000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

			// The request carries the stored id plus one, e.g. stored 4 sends id=5. The stored
			// value is not written back here, so repeated calls send the same id until saveMsgId
			// changes it.
			msgId++;

			// Initialize http client
			httpclient = new DefaultHttpClient();
			httpclient.setParams(httpParameters);

			// make the get request
			request = new HttpGet(
					SERVER + "/NotificationService/NotificationClientInteraction?appName=bubble_shooter"
							+ "&callName=time&version=" + version + "&id="
							+ msgId);

			// execute the get
			response = httpclient.execute(request);

			// get the output
			respEntity = response.getEntity();
			// Reads the whole body into memory; the body is read as a Java-serialized map, not as
			// text.
			output = EntityUtils.toByteArray(respEntity);

			// convert byte array to the Hashmap and read the time from it,
			// falling back to the default hour if it is missing or invalid
			try {
				// deserialize returns null for unreadable data; containsKey then throws
				// NullPointerException and the inner catch picks the default hour.
				map_result = (HashMap) deserialize(output);
				if (map_result.containsKey("time")) {
					String s_time = map_result.get("time");

					// Example: "9" gives 9, while "nine" throws NumberFormatException and yields
					// 17; any parsed integer is returned as it is.
					hr = Integer.parseInt(s_time);
				} else {
					hr = SetAlarmTask.DEFAULT_HOUR;
				}
			} catch (Exception e) {
				hr = SetAlarmTask.DEFAULT_HOUR;
			}

		} catch (UnsupportedEncodingException e) {
			// Network and protocol failures are only printed; hr is still DEFAULT_HOUR here
			// because it is assigned only after the body has been read.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A fresh client is built per call, so its connection manager is shut down on every
			// path to release its sockets; httpclient is null when the failure came before it was
			// created.
			if (httpclient != null
					&& httpclient.getConnectionManager() != null)
				httpclient.getConnectionManager().shutdown();
		}
		return hr;
	}

	/**
	 * Same request flow as callServiceToGetTime with callName=notification and the msgId counter;
	 * returns the whole reply map, or null when the request fails or the body is not a readable
	 * HashMap.
	 */
	public static HashMap<String, String> callServiceToGetNotificationParams(
			String version) {
		// initializing all parameters-
		DefaultHttpClient httpclient = null;
		HttpParams httpParameters = null;
		HttpGet request = null;
		HttpResponse response = null;
		HttpEntity respEntity = null;
		byte[] output = null;

		HashMap<String, String> map_result = null;
		int msgId = 0;

		try {
			// Get the message Id
			msgId = getMsgId();

			// Logs the id that will be sent, which is the stored id plus one.
			Log.i("BsWNotification", "***MessageId :" + (msgId + 1));

			// set the parameters
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 90000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

			msgId++;

			// Initialize http client
			httpclient = new DefaultHttpClient();
			httpclient.setParams(httpParameters);

			// make the get request
			request = new HttpGet(
					SERVER + "/NotificationService/NotificationClientInteraction?appName=bubble_shooter"
							+ "&callName=notification&version=" + version
							+ "&id=" + msgId);

			// execute the get
			response = httpclient.execute(request);

			// get the output
			respEntity = response.getEntity();
			output = EntityUtils.toByteArray(respEntity);

			// convert byte array to the Hashmap
			try {
				map_result = (HashMap) deserialize(output);
				// A null result from deserialize makes size() throw, which routes to the catch and
				// a null return.
				Log.i("BsWNotification", "***Map Size " + map_result.size());
			} catch (Exception e) {
				map_result = null;
				Log.i("BsWNotification", "***Map is null");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null
					&& httpclient.getConnectionManager() != null)
				httpclient.getConnectionManager().shutdown();
		}

		// May be null, so a caller has to check it before reading keys.
		return map_result;
	}

	/**
	 * Popup variant: its counter is the id stored under popup_msgId, so it advances independently
	 * of the notification id.
	 */
	public static HashMap<String, String> callServiceToGetPopupParams(
			String version) {
		// initializing all parameters-
		DefaultHttpClient httpclient = null;
		HttpParams httpParameters = null;
		HttpGet request = null;
		HttpResponse response = null;
		HttpEntity respEntity = null;
		byte[] output = null;

		HashMap<String, String> map_result = null;
		int msgId = 0;

		try {
			// Get the message Id
			msgId = getPopupMsgId();

			// set the parameters
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 90000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

			msgId++;

			// Initialize http client
			httpclient = new DefaultHttpClient();
			httpclient.setParams(httpParameters);

			// make the get request
			request = new HttpGet(
					SERVER + "/NotificationService/NotificationClientInteraction?appName=bubble_shooter"
							+ "&callName=popup&version=" + version + "&id="
							+ msgId);

			// execute the get
			response = httpclient.execute(request);

			// get the output
			respEntity = response.getEntity();
			output = EntityUtils.toByteArray(respEntity);

			// convert byte array to the Hashmap
			try {
				map_result = (HashMap) deserialize(output);
			} catch (Exception e) {
				map_result = null;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null
					&& httpclient.getConnectionManager() != null)
				httpclient.getConnectionManager().shutdown();
		}

		return map_result;
	}

	/**
	 * Icon variant: its counter is icon_id; otherwise the same flow, returning null on any
	 * failure.
	 */
	public static HashMap<String, String> callServiceToGetIconParams(
			String version) {
		// initializing all parameters-
		DefaultHttpClient httpclient = null;
		HttpParams httpParameters = null;
		HttpGet request = null;
		HttpResponse response = null;
		HttpEntity respEntity = null;
		byte[] output = null;

		HashMap<String, String> map_result = null;
		int msgId = 0;

		try {
			// Get the message Id
			msgId = getIconId();

			// set the parameters
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 90000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

			msgId++;

			// Initialize http client
			httpclient = new DefaultHttpClient();
			httpclient.setParams(httpParameters);

			// make the get request
			request = new HttpGet(
					SERVER + "/NotificationService/NotificationClientInteraction?appName=bubble_shooter"
							+ "&callName=icon&version=" + version + "&id="
							+ msgId);

			// execute the get
			response = httpclient.execute(request);

			// get the output
			respEntity = response.getEntity();
			output = EntityUtils.toByteArray(respEntity);

			// convert byte array to the Hashmap
			try {
				map_result = (HashMap) deserialize(output);
			} catch (Exception e) {
				map_result = null;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null
					&& httpclient.getConnectionManager() != null)
				httpclient.getConnectionManager().shutdown();
		}

		return map_result;
	}

	/**
	 * Turns Java-serialized bytes back into an object while letting only java.util.HashMap and
	 * java.lang.String be resolved. Any other class, and any dynamic proxy, aborts the read, and
	 * the method then returns null instead of throwing.
	 */
	static Object deserialize(byte[] yourBytes) {
        ByteArrayInputStream bis=new ByteArrayInputStream(yourBytes);
        ObjectInput in = null;
        Object result = null;
        try {
          in = new ObjectInputStream(bis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException {
              String name = desc.getName();
              // Names must match exactly, so a HashMap subclass or any other class in the stream,
              // such as Integer values inside the map, throws InvalidClassException.
              if (!HashMap.class.getName().equals(name)
                  && !String.class.getName().equals(name)) {
                throw new InvalidClassException(name, "Unexpected class");
              }
              return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
                throws IOException, ClassNotFoundException {
              throw new InvalidClassException("Unexpected proxy class");
            }
          };
          // Reads a single object and leaves any trailing bytes unread; truncated data or a
          // rejected class leaves result null.
          result = in.readObject(); 
        } catch(Exception ex) {
          // unreadable data yields null
        } finally {
          try {
        	// Close failures are swallowed so they cannot replace the result already chosen.
        	bis.close();
            in.close();
          } catch (Exception ex) {
            // ignore close exception
          }
        }
        return result;
      }

	/*-------------------------- Message Id functions-------------------------- */
	
	// This method caches the msgId
	public static void saveMsgId(int msg_id) {
		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		// Overwrites any previous id; getMsgId returns this value, and the time and notification
		// requests send it plus one.
		editor.putInt(PREFS_MSG, msg_id);
		Log.i("BsWNotification", "***" + msg_id + " msgid saved!");

		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	// This method returns the cached msgID
	public static int getMsgId() {
		int msg_id = 0;
		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);

		// Returns 0 when nothing has been saved, so the first request sends id=1.
		if (settings.contains(PREFS_MSG)) {
			msg_id = settings.getInt(PREFS_MSG, 0);
		}
		Log.i("BsWNotification", "***" + msg_id + " msgid returned!");
		return msg_id;
	}

	/*-------------------------- Random minute functions-------------------------- */
	// This method returns the cached minute or a new one if none is cached
	public static int getMins() {
		int min = 0;
		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);

		if (settings.contains(PREFS_MINS)) {
			min = settings.getInt(PREFS_MINS, 0);
		} else {
			//If no cached minute exists then make a new random one and cache it
			Random r = new Random();
			// nextInt(60) yields 0 through 59; the value is stored on first use, so later calls
			// return the same minute until the preferences are cleared.
			min = r.nextInt(60);

			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(PREFS_MINS, min);

			editor.commit();
		}
		return min;
	}

	
	/*-------------------------- Exit Popup Message Id functions-------------------------- */
	
	// This method caches the msgId of Exit Popup
	public static void saveExitPopupMsgId(int msg_id) {
		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		// Written under its own key, separate from the popup id that getPopupMsgId reads.
		editor.putInt(PREFS_EXIT_POPUP_ID, msg_id);
		Log.i("BsWExitPopup", msg_id + " popid saved!");

		editor.commit();
	}
	
	/*-------------------------- PopUp Message Id/Date functions-------------------------- */
	
	// This method caches the msgId of PopUp
	public static void savePopupMsgId(int msg_id) {
		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		// callServiceToGetPopupParams reads this key, so saving 7 makes the next popup request
		// send id=8.
		editor.putInt(PREFS_POPUP_ID, msg_id);
		Log.i("oddy_color", msg_id + " popid saved!");

		editor.commit();
	}

	// This method caches the msgId of icon
	public static void saveIconId(int msg_id) {
		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		// getIconId reads this value, and callServiceToGetIconParams sends it plus one.
		editor.putInt(PREFS_ICON_ID, msg_id);

		editor.commit();
	}

	// This method caches the day of popup
	public static void savePopupDate() {
		// Records only the day: four-digit year, two-digit month and day, in the device's default
		// time zone. A second call on the same day writes the same string.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		String date = sdfDate.format(now);

		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(PREFS_POPUP_DATE, date);
		Log.i("oddy_color", date + " date saved!");

		editor.commit();
	}

	// This method returns the cached pop-up message Id
	public static int getPopupMsgId() {
		int msg_id = 0;
		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);

		if (settings.contains(PREFS_POPUP_ID)) {
			msg_id = settings.getInt(PREFS_POPUP_ID, 0);
		}
		Log.i("oddy_color", msg_id + " popupid returned!");
		return msg_id;
	}

	// This method returns the cached icon Id
	public static int getIconId() {
		int msg_id = 0;
		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);

		// Returns 0 when no icon id is stored, so the first icon request sends id=1.
		if (settings.contains(PREFS_ICON_ID)) {
			msg_id = settings.getInt(PREFS_ICON_ID, 0);
		}
		return msg_id;
	}

	// This method returns the cached pop-up date
	public static String getPopupDate() {
		// Stays empty when no popup date was saved, so it never equals a string in savePopupDate's
		// format.
		String date = "";
		SharedPreferences settings = CandyShooterApp.getContext()
				.getSharedPreferences(SHARED_PREFS, 0);

		if (settings.contains(PREFS_POPUP_DATE)) {
			date = settings.getString(PREFS_POPUP_DATE, "");
		}
		Log.i("oddy_color", date + " date returned!");
		return date;
	}
}
