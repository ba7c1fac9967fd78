package ru.raltenor.discounts.ux.ib.discounts;

import ru.raltenor.discounts.ux.base.BaseDashbordActivity;

/**
 * Base of the module's phone ("dashboard") screens.
 */
public abstract class DiscountBaseDashboardActivity extends BaseDashbordActivity {
}
