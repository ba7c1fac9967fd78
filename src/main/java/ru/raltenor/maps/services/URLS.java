/*
 * Holds address constants for the map services. Absolute addresses cover geo points, ATM status,
 * office status and images, and version fragments are meant to be appended to a base. The INFO_
 * constants are built from RaltenorMaps.Options.prefixBefore when URLS is initialized, so they
 * keep the value it had at that moment.
 */
package ru.raltenor.maps.services;

import ru.raltenor.maps.RaltenorMaps;

public class URLS {
    private static final String INFO_PATH = "/Info";

    public static final String API_NO_VERSION = "";
    /**
     * Each version fragment starts with a slash, so it can be appended to a base address without
     * adding a separator.
     */
    public static final String API_VERSION_1_0 = "/1.0";
    public static final String API_VERSION_1_1 = "/1.1";
    public static final String API_VERSION_2_0 = "/2.0";

    /**
     * This is the only non-final member, so any code can reassign it, and it stays null until
     * something does.
     */
    public static String URL_BASE;

    public static final String BASE_URL = "";

    public static final String GEO_POINTS_URL
            = "https://www.bank.example/ibMobile/REST/Refs/bank_objects/1.0";

    public static final String INFO_BANK_OBJECTS_URL
            = RaltenorMaps.Options.prefixBefore + "/bank_objects";

    public static final String ATM_STATUS_URL
            = "https://www.bank.example/ibMobile/REST/Refs/atm_status/1.1";

    public static final String INFO_ATM_STATUS_URL
            = RaltenorMaps.Options.prefixBefore + "/atm_status/1.1";

    public static final String OFFICE_STATUS_URL
            = "https://www.bank.example/ibMobile/REST/Refs/office_status/1.1";

    public static final String INFO_OFFICE_STATUS_URL
            = RaltenorMaps.Options.prefixBefore + "/office_status/1.0";

    public static final String IMAGES_BASE_URL
            = "https://www.bank.example/clbAvn";


    /** offices' images url */
    public static final String OFFICE_IMAGES_URL =
            "https://www.bank.example/clbMobile/images/offices/";
}
