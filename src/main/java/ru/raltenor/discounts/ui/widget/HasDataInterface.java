/*
 * Contract for objects that report whether they currently hold data.
 */
package ru.raltenor.discounts.ui.widget;

public interface HasDataInterface {
    public boolean hasData();
}
