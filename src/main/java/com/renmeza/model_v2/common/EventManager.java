/*
 * Turns exceptions and formatted messages into EventDetail records stamped with time, level,
 * device, user, app version and session, and stores them through Repository. Before storing,
 * findAndUpdateDuplicates hashes events whose exception type is in a fixed list. If the same hash
 * was stored in the last thirty minutes, it raises that record's duplicate count instead of adding
 * a new one. SOAP faults are unpacked to their business message, both for the log and for display.
 * Failures while logging go to MainApplication.writeErrors and are not thrown to the caller.
 */
package com.renmeza.model_v2.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.entities.EventDetail;
import com.renmeza.model_v2.storage.EventStorage;
import com.renmeza.model_v2.storage.Repository;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.ksoap2.SoapFault;
import org.ksoap2.transport.HttpResponseException;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class EventManager {
    /**
     * Returned as it stands, not from string resources, when the fault is a GeneralFault.
     */
    private static final String SERVER_ERROR_MESSAGE = "Failed to connect to the MoDel server";

    private static final EventLevel sDefaultEventLevel = EventLevel.Error;

    /**
     * Only these types are deduplicated. Matching compares exact canonical names, so an
     * IOException subclass that is not listed is stored as a new event each time, and the
     * Exception entry matches only a plain Exception.
     */
    private static final ArrayList<String> sFrequentExceptionTypes = new ArrayList<String>() {
        private static final long serialVersionUID = -5113322360941007812L;

        {
            add(UnknownHostException.class.getCanonicalName());
            add(MalformedURLException.class.getCanonicalName());
            add(Exception.class.getCanonicalName());
            add(TaskExecutionException.class.getCanonicalName());
            add(SSLException.class.getCanonicalName());
            add(HttpResponseException.class.getCanonicalName());
            add(ConnectTimeoutException.class.getCanonicalName());
            add(SSLHandshakeException.class.getCanonicalName());
            add(SocketTimeoutException.class.getCanonicalName());
            add(ConnectException.class.getCanonicalName());
            add(SocketException.class.getCanonicalName());
            add(HttpHostConnectException.class.getCanonicalName());
            add(IOException.class.getCanonicalName());
        }
    };

    public static void logException(Throwable e) {
        logException(e, EventLevel.Error, null);
    }

    public static void logException(Throwable e, EventLevel eventLevel, String additionalInfo) {
        try {

            e.printStackTrace();

            EventDetail eventDetail = new EventDetail();
            eventDetail.setTime(Global.getCurrentTime());
            // A null level is replaced by Error through setEventLevel.
            eventDetail.setEventLevel(setEventLevel(eventLevel));
            eventDetail.setExceptionType(e.getClass().getCanonicalName());
            eventDetail.setMessage(getFullExceptionMessage(e));
            eventDetail.setStackTrace(getStackTrace(e));

            // The top frame is where the exception was thrown; a null or empty trace leaves file
            // name and line unset.
            if (!Utils.isNullOrEmpty(e.getStackTrace())) {
                eventDetail.setFileName(e.getStackTrace()[0].getFileName());
                eventDetail.setLineNr(e.getStackTrace()[0].getLineNumber());
            }
            eventDetail.setDeviceUniqueId(Global.getDeviceId());
            eventDetail.setUserName(Global.getUserName());
            eventDetail.setAppVersion(Global.getAppVersion());
            UUID sessionId = Global.getSessionId();
            if (sessionId != null) {
                eventDetail.setSessionId(sessionId.toString());
            }

            // For example, additionalInfo "Upload" and business message "Not found" give "Upload:
            // Not found"; with empty additionalInfo only "Not found" is stored.
            if (e instanceof SoapFault) {
                SoapFault fault = (SoapFault) e;
                String businessFault = getBusinessFault(fault);
                if (TextUtils.isEmpty(additionalInfo)) {
                    eventDetail.setAdditionalInfo(businessFault);
                } else {
                    eventDetail.setAdditionalInfo(additionalInfo + ": " + businessFault);
                }
            } else {
                eventDetail.setAdditionalInfo(additionalInfo);
            }

            if (!findAndUpdateDuplicates(eventDetail)) {
                Repository.getEvents().add(eventDetail);
            }
        } catch (Exception ex) {
            // Catches anything, including storage failures, so logging an exception never throws
            // into the code that reported it.
            MainApplication.writeErrors(ex);
        }
    }

    /**
     * Joins the messages of the exception and of each cause, each followed by a blank line. An
     * exception "A" caused by "B" yields "A\n\nB\n\n", and a null message appears as "null".
     */
    private static String getFullExceptionMessage(Throwable e) {
        String message = "";
        message += e.getMessage() + "\n\n";
        for (; ; ) {
            e = e.getCause();
            if (e == null) {
                break;
            }
            message += e.getMessage() + "\n\n";
            if (e.getCause() == null) {
                break;
            }
        }
        return message;
    }

    private static EventLevel setEventLevel(EventLevel eventLevel) {
        return eventLevel != null ? eventLevel : sDefaultEventLevel;
    }

    public static void logEvent(EventLevel eventLevel, String messageFormat, Object... args) {
        try {
            EventDetail eventDetail = new EventDetail();
            eventDetail.setTime(Global.getCurrentTime());
            eventDetail.setEventLevel(setEventLevel(eventLevel));

            // Without args the text is stored as it stands, so a literal percent sign is not
            // parsed as a format. No exception type is set on these events, so they never match
            // the frequent-type list and are always stored as new.
            if (Utils.isNotEmpty(args)) {
                eventDetail.setMessage(String.format(messageFormat, args));
            } else {
                eventDetail.setMessage(messageFormat);
            }

            eventDetail.setDeviceUniqueId(Global.getDeviceId());
            eventDetail.setUserName(Global.getUserName());
            eventDetail.setAppVersion(Global.getAppVersion());
            UUID sessionId = Global.getSessionId();
            if (sessionId != null) {
                eventDetail.setSessionId(sessionId.toString());
            }

            if (!findAndUpdateDuplicates(eventDetail)) {
                Repository.getEvents().add(eventDetail);
            }
        } catch (Exception e) {
            MainApplication.writeErrors(e);
        }
    }

    private static final String SOAP_FAULT_MESSAGE_NAME = "Message";

    private static final String ALREADY_DELIVERED_FAULT = "AlreadyDeliveredFault";
    private static final String GENERAL_FAULT = "GeneralFault";
    private static final String VEHICLE_CANCELLED_FAULT = "VehicleCancelledFault";
    private static final String VEHICLE_ABORTED_FAULT = "VehicleAbortedFault";
    private static final String NO_VEHICLE_FOUND_FAULT = "NoVehicleFoundFault";
    private static final String PROFILE_NOT_FOUND_FAULT = "ProfileNotFoundFault";

    /**
     * Takes the first element under the fault detail as the fault node and reads the first child
     * of each of its child elements as text. It returns the text of the child named "Message";
     * without one, the last child's text, or the plain fault message when the fault node has no
     * children. Any exception along the way, such as a missing detail or a non-text child, also
     * yields the plain fault message.
     */
    public static String getBusinessFault(SoapFault fault) {
        String message = fault.getMessage();
        try {
            Node detailsNode = fault.detail.getElement(0);
            Element faultNode = detailsNode.getElement(0);
            String faultName = faultNode.getName();
            int cnt = faultNode.getChildCount();
            String errorMessage = message;
            for (int i = 0; i < cnt; i++) {
                Element element = faultNode.getElement(i);
                Object child = element.getChild(0);
                errorMessage = (String)child;
                if (SOAP_FAULT_MESSAGE_NAME.equals(element.getName())) {
                    return errorMessage;
                }
            }
            return errorMessage;
        } catch (Exception exc) {
            // Fall back to the plain fault message if the conversion failed
            return message;
        }
    }

    /**
     * Falls through to getBusinessFault for fault names not handled here. A missing detail, or a
     * null fault name reaching the switch, throws inside the try and leaves the plain fault
     * message.
     */
    public static String getReadableBusinessFault(SoapFault fault, Context context) {
        String message = fault.getMessage();
        try {
            Node detailsNode = fault.detail.getElement(0);
            Element faultNode = detailsNode.getElement(0);
            String faultName = faultNode.getName();
            if (GENERAL_FAULT.equals(faultName)) {
                return SERVER_ERROR_MESSAGE;
            }
            Resources res = context.getResources();
            switch (faultName) {
                case ALREADY_DELIVERED_FAULT:
                    return res.getString(R.string.vehicle_already_delivered);
                case VEHICLE_CANCELLED_FAULT:
                    return res.getString(R.string.vehicle_cancelled);
                case VEHICLE_ABORTED_FAULT:
                    return res.getString(R.string.job_aborted);
                case PROFILE_NOT_FOUND_FAULT:
                    return res.getString(R.string.profile_not_found);
                case NO_VEHICLE_FOUND_FAULT:
                    return res.getString(R.string.vehicle_not_found);
                default:
                    break;
            }
            message = getBusinessFault(fault);
        } catch (Exception exc) {
            // Do nothing if the conversion failed
        }
        return message;
    }

    /**
     * Captures printStackTrace output, causes included, in memory; the auto-flushing PrintWriter
     * makes sure the buffer holds all of it when it is read.
     */
    public static String getStackTrace(Throwable e) {
        StringWriter errors = new StringWriter();
        PrintWriter printWriter = new PrintWriter(errors, true);
        e.printStackTrace(printWriter);
        return errors.getBuffer().toString();
    }

    /**
     * Find connection exceptions that happened more than once in the last 30 minutes and add them here to deduplicate them
     *
     * @return true if duplicate
     */
    private static boolean findAndUpdateDuplicates(EventDetail eventDetail) {
        // Events of other types skip hashing and are stored unconditionally.
        if (!sFrequentExceptionTypes.contains(eventDetail.getExceptionType())) {
            return false;
        }

        try {
            EventHash eventHash = new EventHash();

            // The hash is set on the event even when no duplicate is found, so the event the
            // caller then stores can be matched by later ones.
            eventHash.updateHash(eventDetail);

            // 30 * 60 * 1000 is 1,800,000 ms: an identical event stored 29 minutes ago counts, but
            // one from 31 minutes ago does not.
            long timeInMills = new Date().getTime() - 30 * 60 * 1000L;
            Date recentTime = new Date(timeInMills);

            EventStorage eventStorage = Repository.getEvents();

            // Fetches only the newest matching row, so when several recent rows match, only the
            // latest has its count raised.
            EventDetail eventDetailQueried = eventStorage.getDao().queryBuilder().orderBy("Time", false)
                    .limit(1l).where().eq("Hash", eventDetail.getHash()).and().ge("Time", recentTime).queryForFirst();

            if (eventDetailQueried == null) {
                return false;
            }

            eventDetailQueried.setDuplicatesCount(eventDetailQueried.getDuplicatesCount() + 1);
            eventStorage.update(eventDetailQueried);
            return true;
        } catch (Exception e) {
            // Any failure in hashing or querying ends in false, so the caller stores the event
            // rather than losing it.
            e.printStackTrace();
            Log.e(EventManager.class.getName(), "Failed to invoke findAndUpdateDuplicates()", e);
        }
        return false;
    }

    /**
     * For each frequent type, asks the cleaner for a base event and, for each one found, removes
     * duplicates as long as it reports linked events. The loops end only when EventsCleaner
     * returns false.
     */
    public static void removeDuplicates() {
        for (String frequentExceptionType : sFrequentExceptionTypes) {
            EventsCleaner cleaner = new EventsCleaner(frequentExceptionType);
            while (cleaner.findBaseEvent()) {
                while (cleaner.findLinkedEvents()) {
                    cleaner.removeDuplicates();
                }
            }
        }
    }

}
