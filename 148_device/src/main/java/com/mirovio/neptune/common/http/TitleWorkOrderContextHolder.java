package com.mirovio.neptune.common.http;

/**
 * Holds the TitleWorkOrderContext of the current thread. Each thread gets its own (empty at first)
 * context, so a caller can always fill in the one it gets.
 */
public final class TitleWorkOrderContextHolder {

    private static final ThreadLocal<TitleWorkOrderContext> CONTEXT =
            ThreadLocal.withInitial(TitleWorkOrderContext::new);

    private TitleWorkOrderContextHolder() {
    }

    public static TitleWorkOrderContext getTitleWorkOrderContext() {
        return CONTEXT.get();
    }
}
