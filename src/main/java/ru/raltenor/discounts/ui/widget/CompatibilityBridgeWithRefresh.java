/*
 * Joins the short host bridge and refresh-animation control into one host contract.
 */
package ru.raltenor.discounts.ui.widget;

import ru.raltenor.discounts.ux.base.RefreshAnimation;

public interface CompatibilityBridgeWithRefresh extends CompatibilityBridgeShort, RefreshAnimation {
}
