/*
 * Holds a rule's site id, rule name and site name, plus event_json, which is kept as a plain
 * string. All four are exposed only through getters.
 */
package com.jaltatix.patrol2;

public class PatrolRule {
    private int site_id;
    private String rule_name;
    private String site_name;
    private String event_json;

    public int getSite_id() {
        return site_id;
    }

    public String getRule_name() {
        return rule_name;
    }

    public String getSite_name() {
        return site_name;
    }

    public String getEvent_json() {
        return event_json;
    }
}
