/*
 * Holds one mutable boolean flag, which stays false until setEnabled(true) is called.
 */
package ru.raltenor.schoolmeals.base.event;

public class BooleanState {
    private boolean enabled;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
