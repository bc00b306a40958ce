package com.renrafen.vending.ui.utils;

/** A value posted through LiveData that is to be handled once: the first read takes it. */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /** The value on the first call, null on every later one. */
    public T getContentIfNotHandledOrReturnNull() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
