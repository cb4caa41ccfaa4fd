/*
 * Holds a patrol event name and its list of PatrolResult entries. PatrolSite keeps a list of these
 * events, and every field has a getter and a setter.
 */
package com.jaltatix.patrol2;

import java.util.List;

public class PatrolEvent {
    private String event;
    private List<PatrolResult> result;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public List<PatrolResult> getResult() {
        return result;
    }

    public void setResult(List<PatrolResult> result) {
        this.result = result;
    }
}
