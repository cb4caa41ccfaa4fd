/*
 * Plain holder: EventBus.post routes by eventClass, which must equal a listener's exact class, and
 * hands only payload to listeners.
 */
package com.selvovel.glass3.core.lcd;

class EventMessage {
    public Class sourceClass;
    public Class eventClass;
    public Object payload;

    public EventMessage(Class sourceClass, Class eventClass, Object payload) {
        this.sourceClass = sourceClass;
        this.eventClass = eventClass;
        this.payload = payload;
    }
}
