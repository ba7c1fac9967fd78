package ru.raltenor.discounts.ux.ib.discounts;

import ru.raltenor.discounts.ux.base.BaseFragmentActivity;

/**
 * Base of the module's "menu" flavour screens.
 */
public abstract class DiscountBaseMenuActivity extends BaseFragmentActivity {
}
