/*
 * Names the two geo point kinds, ATM and OFFICE, each carrying a fixed float returned by getColor
 * and its constant name.
 */
package ru.raltenor.maps.ux.geopoints.list;

public enum  GeoPointType {
    ATM(120.0F), OFFICE(30.0F);

    private float color;
    private String name;

    private GeoPointType(float color) {
        this.name = name();
        this.color = color;
    }

    public float getColor() {
        return color;
    }

    public String getName() {
        return name;
    }
}
