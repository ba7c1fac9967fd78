/*
 * Structured postal address: a map region id plus country, region, settlement, street, number and
 * post code as strings.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class FullAddress implements Serializable {
    private static final long serialVersionUID = 1L;

    public Long mapRegionId;
    public String country;
    public String region;
    public String settlement;
    public String street;
    public String number;
    public String postCode;
}
