/*
 * Configures the maps module from a host app and opens its dashboard. Callers build an
 * EnababilityOptions with its Builder. They wrap it, together with the URL, the uid and an
 * optional prefix, mode and icon colour, into an Options instance, then pass that to initialize or
 * showMaps. initialize copies those values into static fields of Options, into URLS.URL_BASE and
 * into saved GeoPointPrefs options, so the last call wins for every reader of that shared state.
 * init sets the content authority for DbGeoPoints separately and does not depend on initialize.
 */
package ru.raltenor.maps;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.URLS;
import ru.raltenor.maps.utils.MapsConstants.Mode;
import ru.raltenor.maps.ux.geopoints.GeoPointDashboardActivity;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.prefs.GeoPointPrefs;

public final class RaltenorMaps {

    /**
     * Copies the instance values of options into process-wide statics and persists a derived
     * GeoPointOptions. The statics are overwritten on every call, so two callers with different
     * options see whichever call ran last.
     */
    public static void initialize(@NonNull Context context, @NonNull Options options) {
        // Logging goes to the console only when debug is true; otherwise it is switched off
        // entirely.
        Logger.setLogType(options.debug ? Logger.ShowLogType.CONSOLE : Logger.ShowLogType.NONE);
        URLS.URL_BASE = options.mapsUrl;
        Options.applicationUid = options.uid;
        Options.cashOutDisabled = options.isCashOutDisabled;
        Options.officesDisabled = options.isOfficesDisabled;
        Options.terminalsDisabled = options.terminalDisabled;
        Options.cashInDisabled = options.isCashInDisabled;
        Options.behaviourMode = options.mode;
        Options.menuIconColor = options.iconColor;
        Options.prefixBefore = options.prefix;
        // Each geo-point flag is the negation of one disabled flag: offices to useLocation,
        // terminals to useGps, cash-in to useSensors and cash-out to useAltitude. With the Builder
        // defaults all four end up true.
        GeoPointPrefs.GeoPointOptions geoPointOptions = new GeoPointPrefs.GeoPointOptions();
        geoPointOptions.useLocation = !options.isOfficesDisabled;
        geoPointOptions.useGps = !options.terminalDisabled;
        geoPointOptions.useSensors = !options.isCashInDisabled;
        geoPointOptions.useAltitude = !options.isCashOutDisabled;
        GeoPointPrefs.saveOptions(context, geoPointOptions);
    }

    /**
     * Sets the content authority used by {@link DbGeoPoints}.
     *
     * @param contentAuthority content authority string
     */
    public static void init(String contentAuthority) {
        DbGeoPoints.setContentAuthority(contentAuthority);
    }

    /**
     * Runs initialize before starting the dashboard activity, so the static options and saved
     * prefs are already in place when the activity starts.
     */
    public static void showMaps(@NonNull FragmentActivity activity, @NonNull Options options) {
        RaltenorMaps.initialize(activity, options);
        GeoPointDashboardActivity.start(activity);
    }

    /**
     * Immutable set of four disabled flags. The private constructor means instances come only from
     * Builder, and Options reads the fields directly.
     */
    public static class EnababilityOptions {
        private final boolean officesDisabled;
        private final boolean cashInDisabled;
        private final boolean cashOutDisabled;
        private final boolean terminalsDisabled;

        private EnababilityOptions(boolean officesDisabled, boolean cashInDisabled, boolean cashOutDisabled, boolean terminalsDisabled) {
            this.officesDisabled = officesDisabled;
            this.cashInDisabled = cashInDisabled;
            this.cashOutDisabled = cashOutDisabled;
            this.terminalsDisabled = terminalsDisabled;
        }

        /**
         * Every flag starts false, so build() with no setters yields an instance in which nothing
         * is disabled.
         */
        public static class Builder {
            boolean officesDisabled = false;
            boolean cashInDisabled = false;
            boolean cashOutDisabled = false;
            boolean terminalsDisabled = false;

            public EnababilityOptions build() {
                return new EnababilityOptions(officesDisabled, cashInDisabled, cashOutDisabled, terminalsDisabled);
            }

            public Builder setOfficesDisabled(boolean disabled) {
                this.officesDisabled = disabled;
                return this;
            }

            public Builder setCashInDisabled(boolean disabled) {
                this.cashInDisabled = disabled;
                return this;
            }

            public Builder setCashOutDisabled(boolean disabled) {
                this.cashOutDisabled = disabled;
                return this;
            }

            public Builder setTerminalsDisabled(boolean disabled) {
                this.terminalsDisabled = disabled;
                return this;
            }
        }
    }

    /**
     * Holds one configuration in final instance fields, plus the static fields that initialize
     * fills and that the rest of the module reads.
     */
    public static class Options {

        /**
         * The constructors differ only in which of prefix, mode and iconColor are given. A missing
         * prefix becomes the empty string, a missing mode becomes VIEW_MODE and a missing colour
         * becomes R.color.icon_default_color, which are the same values the static fields start
         * with.
         */
        public Options(boolean debug, @NonNull String mapsUrl,
                       @NonNull String uid, @NonNull EnababilityOptions options) {
            this.debug = debug;
            this.uid = uid;
            this.mapsUrl = mapsUrl;
            this.mode = Mode.VIEW_MODE;
            this.iconColor = R.color.icon_default_color;
            this.isOfficesDisabled = options.officesDisabled;
            this.isCashInDisabled = options.cashInDisabled;
            this.isCashOutDisabled = options.cashOutDisabled;
            this.terminalDisabled = options.terminalsDisabled;
            this.prefix = "";
        }

        /**
         * Same as the first constructor except that prefix comes from the caller; in the argument
         * order prefix precedes uid.
         */
        public Options(boolean debug, @NonNull String mapsUrl, @NonNull String prefix, @NonNull String uid,
                       @NonNull EnababilityOptions options) {
            this.debug = debug;
            this.uid = uid;
            this.mapsUrl = mapsUrl;
            this.mode = Mode.VIEW_MODE;
            this.iconColor = R.color.icon_default_color;
            this.isOfficesDisabled = options.officesDisabled;
            this.isCashInDisabled = options.cashInDisabled;
            this.isCashOutDisabled = options.cashOutDisabled;
            this.terminalDisabled = options.terminalsDisabled;
            this.prefix = prefix;
        }

        /**
         * iconColor is a colour resource id, not a colour value; initialize copies it unchanged
         * into menuIconColor.
         */
        public Options(boolean debug, @NonNull String mapsUrl, @NonNull String uid,
                       @NonNull EnababilityOptions options, @ColorRes int iconColor) {
            this.debug = debug;
            this.uid = uid;
            this.mapsUrl = mapsUrl;
            this.mode = Mode.VIEW_MODE;
            this.iconColor = iconColor;
            this.isOfficesDisabled = options.officesDisabled;
            this.isCashInDisabled = options.cashInDisabled;
            this.isCashOutDisabled = options.cashOutDisabled;
            this.terminalDisabled = options.terminalsDisabled;
            this.prefix = "";
        }

        public Options(boolean debug, @NonNull String mapsUrl, @NonNull String prefix, @NonNull String uid,
                       @NonNull EnababilityOptions options, @ColorRes int iconColor) {
            this.debug = debug;
            this.uid = uid;
            this.mapsUrl = mapsUrl;
            this.mode = Mode.VIEW_MODE;
            this.iconColor = iconColor;
            this.isOfficesDisabled = options.officesDisabled;
            this.isCashInDisabled = options.cashInDisabled;
            this.isCashOutDisabled = options.cashOutDisabled;
            this.terminalDisabled = options.terminalsDisabled;
            this.prefix = prefix;
        }

        /**
         * Here the caller picks the Mode, which initialize later copies into behaviourMode.
         */
        public Options(boolean debug, @NonNull String mapsUrl, @NonNull String uid,
                       @NonNull EnababilityOptions options, @NonNull Mode mode) {
            this.debug = debug;
            this.mapsUrl = mapsUrl;
            this.uid = uid;
            this.mode = mode;
            this.iconColor = R.color.icon_default_color;
            this.isOfficesDisabled = options.officesDisabled;
            this.isCashInDisabled = options.cashInDisabled;
            this.isCashOutDisabled = options.cashOutDisabled;
            this.terminalDisabled = options.terminalsDisabled;
            this.prefix = "";
        }

        public Options(boolean debug, @NonNull String mapsUrl, @NonNull String prefix, @NonNull String uid,
                       @NonNull EnababilityOptions options, @NonNull Mode mode) {
            this.debug = debug;
            this.mapsUrl = mapsUrl;
            this.uid = uid;
            this.mode = mode;
            this.iconColor = R.color.icon_default_color;
            this.isOfficesDisabled = options.officesDisabled;
            this.isCashInDisabled = options.cashInDisabled;
            this.isCashOutDisabled = options.cashOutDisabled;
            this.terminalDisabled = options.terminalsDisabled;
            this.prefix = prefix;
        }

        public Options(boolean debug, @NonNull String mapsUrl, @NonNull String uid,
                       @NonNull EnababilityOptions options, @NonNull Mode mode,
                       @ColorRes int iconColor) {
            this.debug = debug;
            this.mapsUrl = mapsUrl;
            this.uid = uid;
            this.mode = mode;
            this.iconColor = iconColor;
            this.isOfficesDisabled = options.officesDisabled;
            this.isCashInDisabled = options.cashInDisabled;
            this.isCashOutDisabled = options.cashOutDisabled;
            this.terminalDisabled = options.terminalsDisabled;
            this.prefix = "";
        }

        public Options(boolean debug, @NonNull String mapsUrl, @NonNull String prefix, @NonNull String uid,
                       @NonNull EnababilityOptions options, @NonNull Mode mode,
                       @ColorRes int iconColor) {
            this.debug = debug;
            this.mapsUrl = mapsUrl;
            this.uid = uid;
            this.mode = mode;
            this.iconColor = iconColor;
            this.isOfficesDisabled = options.officesDisabled;
            this.isCashInDisabled = options.cashInDisabled;
            this.isCashOutDisabled = options.cashOutDisabled;
            this.terminalDisabled = options.terminalsDisabled;
            this.prefix = prefix;
        }

        final String prefix;
        final boolean debug;
        final String uid;
        final String mapsUrl;
        final Mode mode;
        final @ColorRes
        int iconColor;
        final boolean isOfficesDisabled;
        final boolean isCashInDisabled;
        final boolean isCashOutDisabled;
        final boolean terminalDisabled;

        /**
         * Static mirror of the last initialize call. applicationUid stays null until initialize
         * runs. The other fields start from the constructor defaults, so reading them before
         * initialize gives view mode, the default colour, an empty prefix and nothing disabled.
         */
        public static String applicationUid;
        public static String prefixBefore = "";
        public static int menuIconColor = R.color.icon_default_color;
        public static Mode behaviourMode = Mode.VIEW_MODE;
        public static boolean officesDisabled = false;
        public static boolean cashInDisabled = false;
        public static boolean cashOutDisabled = false;
        public static boolean terminalsDisabled = false;
    }
}
