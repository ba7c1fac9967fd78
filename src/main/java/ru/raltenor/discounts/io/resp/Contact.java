/*
 * Contact details of one type: a type id and arrays of phones, emails, sites and faxes.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    public Long typeId;
    public String[] phones;
    public String[] emails;
    public String[] sites;
    public String[] faxes;
}
