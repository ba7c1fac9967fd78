/*
 * Reference-data response: an update time plus arrays of categories, programs, subway stations,
 * card types, companies and discounts, with inherited error fields.
 */
package ru.raltenor.discounts.io.resp;

public class DiscountRefsResponse extends ErrorCodeHolder {
    private static final long serialVersionUID = 1L;

    public String updateTime;

    public DiscountCatItem[] categories;
    public DiscountProgramItem[] programs;
    public SubwayStationItem[] subwayStations;
    public CardTypeItem[] cardTypes;
    public CompanyItem[] companies;
    public DiscountItem[] discounts;
}
