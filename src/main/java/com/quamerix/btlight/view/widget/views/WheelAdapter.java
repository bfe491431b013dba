package com.quamerix.btlight.view.widget.views;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * @return items count
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index
     * @param index item number
     * @return item string
     */
    public String getItem(int index);

    /**
     * @return item max length
     */
    public int getMaximumLength();
}
