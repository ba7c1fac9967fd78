package ru.raltenor.maps.utils;

public class MapsConstants {
    //mode of map activity
    public enum Mode {
        VIEW_MODE, SELECTION_MODE;
    }

    //name of extra field to return/receive current geopoint
    public final static String GEOPOINT_EXTRA_KEY = "geoPointExtraKey";

    //broadcast action to save geopoint
    public final static String BROADCAST_GEOPOINT_TAG = ".broadcast_action_save";
}
