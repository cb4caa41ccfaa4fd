/*
 * Holds a name and a rule_id, both readable only through getters.
 */
package com.jaltatix.patrol2;

public class PatrolNotify {
    private String name;
    private int rule_id;

    public String getName() {
        return name;
    }

    public int getRule_id() {
        return rule_id;
    }
}
