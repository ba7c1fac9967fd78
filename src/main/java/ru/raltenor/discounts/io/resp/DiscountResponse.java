/*
 * Response holding a discount array alongside the inherited error code and description.
 */
package ru.raltenor.discounts.io.resp;

public class DiscountResponse extends ErrorCodeHolder {
    private static final long serialVersionUID = 1L;

    public DiscountItem[] discounts;
}
