package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view;

/**
 * View holding a value: {@link #preInitialValueSet()} builds the widget, then the constructor's
 * value is set through {@link #setViewValue(Object)}.
 */
public abstract class ViewBase<V> implements View<V> {

    private String styleName;

    public ViewBase(V value) {
        preInitialValueSet();
        setViewValue(value);
    }

    /**
     * Builds what {@link #setViewValue(Object)} needs; runs before the first value is set.
     */
    protected void preInitialValueSet() {
    }

    protected abstract V getViewValue();

    protected abstract void setViewValue(V value);

    public V getValue() {
        return getViewValue();
    }

    public void setValue(V value) {
        setViewValue(value);
    }

    @Override
    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    @Override
    public void release() {
    }
}
