/*
 * Holds one patrol site: its id, its name, a time kept as a string, and its list of PatrolEvent
 * entries. The event list is the only field with a setter, so events can be attached after the
 * site exists.
 */
package com.jaltatix.patrol2;

import java.util.List;

public class PatrolSite {
    private int site_id;
    private String name;
    private String time;
    private List<PatrolEvent> eventList;

    public int getSite_id() {
        return site_id;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public List<PatrolEvent> getEventList() {
        return eventList;
    }

    public void setEventList(List<PatrolEvent> eventList) {
        this.eventList = eventList;
    }
}
