/*
 * Callbacks through which CheckableHelper builds and refreshes a view's drawable state.
 */
package ru.raltenor.widget.state;

public interface DrawableStateHost {

    int[] onCreateDrawableState(int extraSpace);

    void refreshDrawableState();
}
