/*
 * Callback contract notified when an alarm fires, carrying the meeting's details.
 */
package com.dalronor.alarms;

public interface AlarmListener {

    void onAlarmTriggered(int id, String meetingId, long meetingEndsAt, String meetingTitle);
}
