package webcore;

import java.util.List;

/**
 * The request handlers that plugins register.
 */
public final class HandlerRegistry {
    public final List handlers;

    /**
     * Keeps the given list itself, so later changes to that list show here.
     */
    public HandlerRegistry(final List handlers) {
        this.handlers = handlers;
    }
}
