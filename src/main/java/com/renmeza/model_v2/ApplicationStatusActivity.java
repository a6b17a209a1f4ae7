/*
 * Screen that shows diagnostics: user, app version, device id, screen, database size and free
 * space, the stored event count, the configured endpoint, the latest events and the server's
 * status. Building the options menu stores the refresh item and queues an UpdateActivityDataTask,
 * and choosing refresh queues another one. The task's onPreExecute fills the local values and
 * creates a TestServerStatus. doInBackground runs that test, and onPostExecute shows its result
 * and restores the refresh item. TestBase turns exceptions from a test into a stored result
 * string, and getServerStatus maps the raw reply to a display string.
 */
package com.renmeza.model_v2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Android.BrokerAndroid;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.EventDetail;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.StorageOptions;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class ApplicationStatusActivity extends Activity
{
	private MenuItem mRefreshItem;
	/**
	 * Upper bound on how many events are fetched for the list.
	 */
	private static final Long EVENT_COUNT = 100L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_status);
		
		ActionBar ab = getActionBar();
		ab.setTitle(R.string.application_status);
		ab.setDisplayHomeAsUpEnabled(true);
		
		// Shows the endpoint as soon as the screen opens, before any refresh task has run.
		setEndpoint();
	}

	private void setEndpoint()
	{
		TextView endpoint = (TextView) findViewById(R.id.appStatus_endpoint);
		try
		{
			HashMap<String,String> endpoints = RouteConfiguration.getEndpointsFromConfig (this.getApplicationContext());
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The Location preference defaults to Global.UK. When it equals UK the "endpoint"
			// entry is shown, and any other value shows "internationalEndpoint". If the config
			// cannot be read, the text is left unchanged.
			if (TextUtils.equals(sharedPref.getString("Location", Global.UK), Global.UK))
				endpoint.setText(endpoints.get("endpoint"));
			else
				endpoint.setText(endpoints.get("internationalEndpoint"));
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.refresh, menu);
		// mRefreshItem has to be assigned before the task below is queued, because the task's
		// onPreExecute and onPostExecute use it to show and clear the progress view.
		mRefreshItem = menu.findItem(R.id.action_refresh);
		
		UpdateActivityDataTask t = new UpdateActivityDataTask();
		TaskService.addTask(t, TaskService.QUEUE_PRIMARY);

		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_refresh:
				UpdateActivityDataTask t = new UpdateActivityDataTask();
				TaskService.addTask(t, TaskService.QUEUE_PRIMARY);
				return true;
			case android.R.id.home:
				// The home (up) button closes this screen.
				finish();
				return true;
			default:
				return super.onMenuItemSelected(featureId, item);
		}
	}
	
	private class UpdateActivityDataTask extends TaskBase
	{
		
		/**
		 * Created in onPreExecute, run in doInBackground and read in onPostExecute, so those three
		 * steps depend on running in that order.
		 */
		private TestServerStatus mTestServerStatus;
		
		UpdateActivityDataTask()
		{
			super("UpdateActivityDataTask", ApplicationStatusActivity.this);
		}
		
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
	        mRefreshItem.setActionView(R.layout.diagnostic_refresh);
	        mRefreshItem.expandActionView();
			
			mTestServerStatus = new TestServerStatus();
			TextView userName = (TextView) findViewById(R.id.appStatus_userName);
			TextView appVersion = (TextView) findViewById(R.id.appStatus_appVersion);
			TextView deviceId = (TextView) findViewById(R.id.appStatus_deviceId);
			TextView screenInfo = (TextView) findViewById(R.id.appStatus_screenInfo);
			TextView dataSize = (TextView) findViewById(R.id.appStatus_dataSize);
			TextView errors = (TextView) findViewById(R.id.appStatus_errors);
			TextView endpoint = (TextView) findViewById(R.id.appStatus_endpoint);
			
			userName.setText(Global.getUserName());
			appVersion.setText(Global.DEBUG ? Global.getAppVersion() + getString(R.string.debug_braces) : Global.getAppVersion());
			String IMEI = Global.getIMEI();
			// Shows only the last six characters of the IMEI, so the IMEI must be at least six
			// characters long or substring throws.
			deviceId.setText(IMEI.substring(IMEI.length() - 6, IMEI.length()));
			screenInfo.setText(Utils.getScreenInfo(getContext()));				
			// Get the internal storage data
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String path = sharedPref.getString("storage_path", "System_Memory");
				
			float internal = 0;			
			float free = 0;
			// Only the branch that matches storage_path fills its size and free space. The other
			// sizes stay 0, so the sum on the later line is the one database size, and an unknown
			// path shows 0 / 0.
			if("System_Memory".equals(path))
			{
			File fi = getDatabasePath("MoDel.sqlite");
			long dbBytes = fi.length();
			float bytesPerMb = 1024 * 1024;
			float dbMb = dbBytes / bytesPerMb;
			// Rounds the database size to one decimal of a megabyte. For example, 5,452,595 bytes
			// is about 5.2 MB, times 10 gives 52, and divided by 10 gives 5.2.
			internal = Math.round( dbMb* 10) / 10.0f;
			// The long byte count is divided as an integer before the conversion to float, so free
			// space is in whole megabytes, rounded down.
			free = Environment.getDataDirectory().getFreeSpace() / (1024 * 1024);
			}
			float external = 0;
			if("Internal_Sd_Card".equals(path))
			{
			File fi = new File(StorageOptions.getInternalSdCard() + "/Android/data/com.renmeza.model_v2/files/MoDel.sqlite");
			long dbBytes = fi.length();
			float bytesPerMb = 1024 * 1024;
			float dbMb = dbBytes / bytesPerMb;
			external = Math.round( dbMb* 10) / 10.0f;
			File f1 = StorageOptions.getAllStorageLocations().get("sdCard");
			free = f1.getFreeSpace() / (1024 * 1024);
			} 
			float external_sdcard = 0;
			if("External_Sd_Card".equals(path))
			{
			File fi = new File(StorageOptions.getExternalSdCard() + "/Android/data/com.renmeza.model_v2/files/MoDel.sqlite");
			long dbBytes = fi.length();
			float bytesPerMb = 1024 * 1024;
			float dbMb = dbBytes / bytesPerMb;
			external_sdcard = Math.round( dbMb* 10) / 10.0f;
			File f1 = StorageOptions.getAllStorageLocations().get("externalSdCard");
			free = f1.getFreeSpace() / (1024 * 1024);
			} 
			dataSize.setText(internal + external + external_sdcard +  " / " + free);
			errors.setText(String.valueOf(Repository.getEvents().getCount()));
			
			try
			{
				HashMap<String,String> endpoints = RouteConfiguration.getEndpointsFromConfig (getApplicationContext());
				if (TextUtils.equals(sharedPref.getString("Location", Global.UK), Global.UK))
						endpoint.setText(endpoints.get("endpoint"));
					else
						endpoint.setText(endpoints.get("internationalEndpoint"));	
			} catch (XmlPullParserException e)
			{
				EventManager.logException(e);
			} catch (IOException e)
			{
				EventManager.logException(e);
			}
			
			
			 List<EventDetail> events = null;
			 int count = 0;
			 
			try
			{
				// Reads at most EVENT_COUNT events plus the total count. On SQLException, events
				// stays null and count stays 0, so the list below is not set.
				events = Repository.getEvents().getOrderedLimitedCount(EVENT_COUNT, false);
				count = (int) Repository.getEvents().getCount();
			} catch (SQLException ex)
			{
				EventManager.logException(ex);
			}
			
			
			if(events != null && count > 0)
			{   
				 
				 List<EventsSystemMessages> NewEvents = new ArrayList<EventsSystemMessages>();
				 
				 for(int i = 0; i < events.size(); i++)
					 {
					 EventsSystemMessages he = new EventsSystemMessages();
					 EventDetail event = events.get(i);
					 he.setAppVersion(event.getAppVersion());
					 if(event.getDuplicatesCount() > 0) 
					 {
						 // Events that have duplicates get a prefix, so 3 duplicates gives "[+3] "
						 // followed by the trace, and a null trace becomes an empty string after
						 // the prefix.
						 he.setStackTrace(String.format("[+%1$d] %2$s", event.getDuplicatesCount(), event.getStackTrace() == null ? "" : event.getStackTrace()));
					 }
					 else
					 {
						 he.setStackTrace(event.getStackTrace());
					 }
					 he.setTime(event.getTime());
					
					 NewEvents.add(he);
					 }
				 
				ListView messages = (ListView) findViewById(R.id.appStatus_stack_trace);
				ApplicationStatusMessagesAdapter adapter = new ApplicationStatusMessagesAdapter(getApplicationContext(), R.layout.listitem_notes_history, NewEvents, getLayoutInflater());
				messages.setAdapter(adapter);
			}
			
		}
		
		@Override
		protected boolean doInBackground(Object... params) 
		{
			// The null check keeps this from failing if onPreExecute did not create the test.
			if (mTestServerStatus != null)
				mTestServerStatus.run();
			
			return true;
		}
		
		protected void onPostExecute(boolean b) 
		{
			super.onPostExecute(b);
			TextView serverStatus = (TextView) findViewById(R.id.appStatus_serverStatus);
			// Relies on onPreExecute having created mTestServerStatus. The result is null if the
			// test ended with a SoapFault and no earlier result exists.
			serverStatus.setText(mTestServerStatus.getTestResult());
			// Collapses and clears the progress view set in onPreExecute so the plain refresh
			// button returns.
			mRefreshItem.collapseActionView();
			mRefreshItem.setActionView(null);

		}	
	}
	
	private String getServerStatus(String response)
	{
		// Any reply other than the three known strings, null included, is shown as OK.
		String serverStatus = null;
		if("DATA LAYER ERROR".equals(response))
		{
			serverStatus = getString(R.string.data_error);
		}
		else if("OFFLINE".equals(response))
		{
			serverStatus = getString(R.string.offline);
		}
		else if("UPDATE".equals(response))
		{
			serverStatus = getString(R.string.update);			
		}
		else
		{
			serverStatus = getString(R.string.Ok);
		}
		return serverStatus;
	}
	
	public abstract class TestBase
	{
		private String mLastResult;
		
		public String getTestResult()
		{
			return mLastResult;
		}
		/**
		 * Final so every test stores its result the same way, and it returns what getTestResult
		 * will then report.
		 */
		public final String run()
		{
			try
			{	
				mLastResult = doTest();
			}
			catch (SoapFault ex)
			{
				EventManager.logException(ex);
			}
			catch (Exception ex)
			{
				EventManager.logException(ex);
				mLastResult = getString(R.string.unavailable);
			}
							
			return mLastResult;
		}
		
		protected abstract String doTest() throws Exception;
	}
	
	/**
	 * Display copy of an event holding only the fields the status list shows, with the stack trace
	 * already prefixed with any duplicate count.
	 */
	public class EventsSystemMessages{
		private String AppVersion;
		private String StackTrace;
		private Date Time;
		
		public String getAppVersion() {
			return AppVersion;
		}
		public Date getTime() {
			return Time;
		}
		public String getStackTrace() {
			return StackTrace;
		}
		public void setAppVersion(String appversion) {
			AppVersion = appversion;
		}
		public void setTime(Date time) {
			Time = time;
		}
		public void setStackTrace(String stacktrace) {
			StackTrace = stacktrace;
		}
		

	}
	public class TestServerStatus extends TestBase
	{
		@Override
		protected String doTest() throws Exception
		{
			BrokerAndroid ws = new BrokerAndroid();
				
			// Sends the app version to the server's status call and turns the reply into display
			// text through getServerStatus.
			return getServerStatus(ws.serverStatus(Global.getAppVersion()));
		}		 
	}
	
}
