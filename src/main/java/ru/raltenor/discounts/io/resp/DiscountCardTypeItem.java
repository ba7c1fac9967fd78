/*
 * Discount bounds for one card type; createCardTypeItems builds two-level arrays of these.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class DiscountCardTypeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public Long cardTypeId;
    public Double minDiscount;
    public Double maxDiscount;
}
