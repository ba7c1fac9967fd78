/*
 * Discount program with an id, a name and a deleted flag.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class DiscountProgramItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public Long id;
    public Boolean deleted;
    public String name;
}
