/*
 * Configures SystemFontInstaller with ClearSans-Regular as each of its four font arguments.
 */
package ru.raltenor.maps.base;

import app.fragment.base.SystemFontInstaller;

public class LegalFontSetter extends SystemFontInstaller {
    public static final String ROBOTO_REGULAR = "Roboto-Regular";
    public static final String CLEARSANS_REGULAR = "ClearSans-Regular";

    public LegalFontSetter() {
        super(CLEARSANS_REGULAR, CLEARSANS_REGULAR, CLEARSANS_REGULAR, CLEARSANS_REGULAR);
    }
}
