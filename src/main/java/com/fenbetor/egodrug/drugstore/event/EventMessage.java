/*
 * Generic holder that pairs an event type string with a payload of type T. Both fields start as
 * null.
 */
package com.fenbetor.egodrug.drugstore.event;

/**
 * 事件通知消息
 * @param <T> 数据对象类型
 */
public class EventMessage<T> {
    private String eventType;
    private T message;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public T getMessage() {
        return message;
    }

    public void setMessage(T message) {
        this.message = message;
    }
}
