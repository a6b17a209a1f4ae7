/*
 * Reads up to 500 stored events, uploads them to the server through the Android broker, and
 * deletes those the server accepted. When the server answers HTTP 413, the batch is halved and
 * sent again, keeping the leading events, until it succeeds or only one event remains; that last
 * event is then deleted unsent. Any other failure leaves the events stored for a later run. The
 * task's boolean result tells whether an upload succeeded.
 */
package com.renmeza.model_v2.tasks;

import android.app.Activity;

import com.jalrorel.www.MoDel.Android.BrokerAndroid;
import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.PdaClientEvent2;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.entities.EventDetail;
import com.renmeza.model_v2.storage.Repository;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.transport.HttpResponseException;

public class SendEventsTask extends TaskBase {

	/**
	 * This value caps both the database read and the size of each upload.
	 */
	private static final int EVENT_COUNT = 500;
	
	/**
	 * Only Http413 leads to a smaller retry; every other failure ends the attempt.
	 */
	private enum SendResult {
		Success, HttpError, Http413, Error
	}

	public SendEventsTask(Activity act) {
		super("Send events task", act);		
	}

	@Override
	protected boolean doInBackground(Object... arg0) {
		EventDetail[] events = readFromDb(EVENT_COUNT);
		return sendEvents(events);
	}
	
	private boolean sendEvents(EventDetail[] events) {
		PdaClientEvent2[] uploadEvents = convert(events);
		
		int loopLen = uploadEvents.length;
		// readFromDb is already limited to EVENT_COUNT, and taking the minimum keeps the cap
		// whatever the read returns.
		loopLen = Math.min(loopLen, EVENT_COUNT);
		
		SendResult result = null;
		int i = loopLen;
		
		while (true) {
			// check if we need to reduce the event range
			if (i < uploadEvents.length) {
				uploadEvents = Arrays.copyOf(uploadEvents, i);
			}
			
			result = sendToServer(uploadEvents);
			if (result == SendResult.Success) {
				// check if the event length was reduced
				if (i < events.length) {
					events = Arrays.copyOf(events, i);
				}
				removeEvents(events);
				return true;
			}
			
			if (result != SendResult.Http413) {
				return false;
			}		
			// Deleting the single rejected event stops it from being retried on every run, but
			// false is still returned.
			if (i == 1) {
				// a single event is still too large; drop it
				events = Arrays.copyOf(events, i);
				removeEvents(events);
				return false;
			}
			i /= 2;
		}
	}

	private SendResult sendToServer(PdaClientEvent2[] events) {
		try {
			BrokerAndroid serviceBroker = new BrokerAndroid();
			// An empty batch skips the server call and counts as success, so an empty database
			// ends with true.
			if (events.length > 0) {
				serviceBroker.sendEvents(events);
			}
			return SendResult.Success;
		} catch (HttpResponseException hre) {
			// 413 is the standard HTTP status for a request body that is too large, which is why
			// the caller halves the batch.
			if (hre.getStatusCode() == 413) {
				String message = 
						"Upload failed (HTTP 413) in send events task, thread: " +
								Thread.currentThread().getName();
				EventManager.logException(hre, EventLevel.Warn, message);
				return SendResult.Http413;
			}
			String message =
					"Upload failed (HTTP exception) in send events task, thread: " + Thread.currentThread().getName();			
			EventManager.logException(hre, EventLevel.Warn, message);			
			return SendResult.HttpError;
		} catch (Exception e) {
			String message =
					"Upload failed in send events task, thread: " +
							Thread.currentThread().getName();			
			EventManager.logException(e, EventLevel.Warn, message);			
			return SendResult.Error;
		}
	}

	private PdaClientEvent2[] convert(EventDetail[] events) {
		// A null input yields an empty array, so sendEvents can run unchanged.
		if (events == null) {
			return new PdaClientEvent2[0];
		}
			
		PdaClientEvent2[] result = new PdaClientEvent2[events.length];
		for (int i = 0; i < events.length; i++) {
			result[i] = convert(events[i]);
		}
		return result;
	}
	
	private PdaClientEvent2 convert(EventDetail event) {
		PdaClientEvent2 result = new PdaClientEvent2();
		// The device id and the OS version come from the current device, not from the stored
		// event.
		result.setDeviceId(Global.getIMEI());
		result.setEventLevel(event.getEventLevel());
		// Example: "Timeout" with 3 duplicates becomes "[+3] Timeout", and a null message becomes
		// "[+3] ".
		if (event.getDuplicatesCount() > 0) {
			result.setMessage(
					String.format(
							"[+%1$d] %2$s",
							event.getDuplicatesCount(),
							(event.getMessage() == null ? "" : event.getMessage())));
		} else {
			result.setMessage(event.getMessage());
		}		
		result.setEventSpecificInfo(event.getAdditionalInfo());
		result.setExceptionType(event.getExceptionType());
		result.setFileName(event.getFileName());
		result.setLineNr(event.getLineNr());
		result.setLocalTime(event.getTime());
		result.setOsType(Global.getOsVersion());
		result.setSessionId(event.getSessionId());
		result.setStackTrace(event.getStackTrace());
		result.setUserName(event.getUserName());
		result.setVersion(event.getAppVersion());
		return result;
	}
	
	private EventDetail[] readFromDb(int count) {
		try {
			List<EventDetail> events =
					Repository.getEvents().getOrderedLimitedCount(count, true);
			EventDetail[] result = new EventDetail[events.size()];
			events.toArray(result);
			return result;
		} catch (SQLException ex) {
			EventManager.logException(ex);
			return new EventDetail[0];
		}
	}

	private void removeEvents(EventDetail[] events) {
		for (EventDetail event : events) {
			int id = event.getId();
			// Each deletion is attempted separately; a failed delete is logged and the remaining
			// events are still removed.
			try {
				Repository.getEvents().delete(id);
			} catch (SQLException ex) {
				EventManager.logException(ex);
			}
		}
	}
}
