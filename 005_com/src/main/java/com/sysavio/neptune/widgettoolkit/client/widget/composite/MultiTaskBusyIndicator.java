package com.sysavio.neptune.widgettoolkit.client.widget.composite;

/**
 * Busy indicator shared by several calls running at once: each {@link #center()} counts one more
 * running task and each {@link #hide()} one less; the indicator stays up until the last task is
 * done.
 */
public class MultiTaskBusyIndicator extends BusyIndicator {

    private int tasks;

    public MultiTaskBusyIndicator() {
        super();
    }

    @Override
    public void center() {
        tasks++;
        super.center();
    }

    @Override
    public void hide() {
        if (tasks > 0) {
            tasks--;
        }
        if (tasks == 0) {
            super.hide();
        }
    }

    int getRunningTasks() {
        return tasks;
    }
}
