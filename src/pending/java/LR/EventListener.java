/*
 * Callback that receives an event type string together with its EventData payload.
 */
package LR;

public interface EventListener {
    void onEvent(String eventType, EventData eventData);
}
