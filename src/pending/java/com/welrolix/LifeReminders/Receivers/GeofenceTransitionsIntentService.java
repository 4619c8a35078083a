/*
 * Handles geofence transition events delivered as queued work. The intent is parsed into a
 * GeofencingEvent, errors go to GeofenceErrorReporter, and only enter or exit transitions go on to
 * be processed. For those, a summary of the transition name and request ids is logged, and each
 * triggering geofence is matched to a stored reminder by its request id. A matching reminder is
 * marked triggered, saved and handed to the notification handler, unless its status already
 * carries flag 4. Companion.start enqueues the intent under job id 0x23d.
 */
package com.welrolix.LifeReminders.Receivers;

import LR.Analytics;
import LR.CrashReporter;
import LR.DefaultConstructorMarker;
import LR.GeofenceErrorReporter;
import LR.Intrinsics;
import LR.JobIntentService;
import LR.Reminder;
import LR.ReminderDatabase;
import LR.ReminderUtils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.welrolix.LifeReminders.Services.ReminderAlarms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GeofenceTransitionsIntentService extends JobIntentService {

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final void start(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            JobIntentService.enqueueWork(context, GeofenceTransitionsIntentService.class, 0x23d, intent);
        }
    }

    public static final Companion companion = new Companion(null);

    @Override
    public void onHandleWork(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent == null) {
            return;
        }
        if (geofencingEvent.hasError()) {
            GeofenceErrorReporter.companion.report(this, geofencingEvent.getErrorCode());
            return;
        }
        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Test that the reported transition was of interest.
        if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER
                && geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT) {
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("geofence_transition_invalid_type: ").append(geofenceTransition);
        } else {
            // Get the geofences that were triggered. A single event can trigger
            // multiple geofences.
            List<Geofence>  triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // Without a list of triggering geofences there is nothing to match, so the event is
            // dropped without a log line.
            if (triggeringGeofences == null) {
                return;
            } else {
                // Get the transition details as a String.
                String geofenceTransitionDetails = getTransitionDetails(geofenceTransition, triggeringGeofences );
                Log.i("LRGeoTransitionsService", geofenceTransitionDetails);
                Iterator v_ListIter = triggeringGeofences.iterator();
                Geofence v_FenceItem;
                // handleGeofence sits in the loop's update clause, so it runs on each fence right
                // after the body fetches it and checks that it is non-null.
                for (; v_ListIter.hasNext(); this.handleGeofence(v_FenceItem)) {
                    v_FenceItem = (Geofence)v_ListIter.next();
                    Intrinsics.checkNotNullExpressionValue(v_FenceItem, "it");
                }
            }
        }
    }

    /**
     * Builds the log line from the transition name and each fence's request id in list order. For
     * an enter event with fences "home" and "work" the result is "Entered Transition: home, work",
     * and an empty list leaves nothing after the colon and space.
     */
    public final String getTransitionDetails(int v_TransitionType, List<Geofence> v_Fences) {
        String v_transitionName = this.getTransitionName(v_TransitionType);

        ArrayList requestIds = new ArrayList();
        Iterator v_ListIter = v_Fences.iterator();

        Geofence v_FenceItem;
        while(v_ListIter.hasNext()) {
            v_FenceItem = (Geofence)v_ListIter.next();
            requestIds.add(v_FenceItem.getRequestId());
        }

        return (String) v_transitionName + ": " + TextUtils.join(", ", requestIds);
    }

    /**
     * Values 1 and 2 are the Play services constants GEOFENCE_TRANSITION_ENTER and
     * GEOFENCE_TRANSITION_EXIT; any other value, such as dwell (4), gives "Unknown Transition".
     */
    public final String getTransitionName(int transitionType) {
        String transitionName;
        switch(transitionType) {
            case 1:
                transitionName = "Entered Transition";
                break;
            case 2:
                transitionName = "Exited Transition";
                break;
            default:
                transitionName = "Unknown Transition";
        }

        return transitionName;
    }

    public final void handleGeofence(Geofence _fenceItem) {
        String v_RequestId = _fenceItem.getRequestId();
        Intrinsics.checkNotNullExpressionValue(v_RequestId, "_fenceItem.requestId");
        Reminder geoReminder = ReminderStore.findByRequestId(this, v_RequestId, false);
        // When no stored reminder matches this request id, the id and the fence description are
        // reported and nothing is triggered.
        if (geoReminder == null) {
            ArrayList v_List = new ArrayList();
            String v_Temp = "RequestId:" + _fenceItem.getRequestId();
            v_List.add(v_Temp);
            v_Temp = "triggeringGeofences.:" + _fenceItem;
            v_List.add(v_Temp);
            CrashReporter.companion.logExceptionWithDetails(this, new Exception("Error loading GeoReminder"), (ArrayList)v_List);
        } else {
            // Status flag 4 counts as already handled: the repeat event is only logged to
            // analytics, so no second notification is shown.
            if (ReminderUtils.hasFlag(geoReminder.getStatus(), 4)) {
                Context v_AppCtx = this.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(v_AppCtx, "applicationContext");
                Analytics.logEvent(v_AppCtx, "errors", "misc_geo", "duplication_notification", true);
            } else {
                // The triggered state is saved before the notification intent is built from the
                // reminder id and handled.
                geoReminder.setTriggered(true);
                ReminderStore.save(this, geoReminder);
                Intent v_Intnt = ReminderAlarms.companion.createReminderIntent(this, geoReminder.getId(), 0, false);
                ReminderNotifications.companion.handleIntent(this, v_Intnt);
            }
        }
    }
}
