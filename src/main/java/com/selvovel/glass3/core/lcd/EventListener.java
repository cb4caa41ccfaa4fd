/*
 * Callback that EventBus invokes on its dispatch thread with a message payload.
 */
package com.selvovel.glass3.core.lcd;

interface EventListener {

    public void handleEvent(Object event);
}
