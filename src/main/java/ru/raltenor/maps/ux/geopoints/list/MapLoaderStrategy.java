/*
 * Describes a geo-point content-provider query as a content URI, a selection string with ?
 * placeholders and a matching argument array. Each nested strategy encodes one criterion: a single
 * point, a free-text filter, display options, included ID lists or excluded ID lists.
 * MergeStrategy joins two strategies by parenthesising each selection and concatenating their
 * arguments in the same order, so placeholders and arguments stay aligned. resolveMapStrategy
 * returns a single-point strategy when a point is given and otherwise ANDs each supplied criterion
 * onto the options strategy. equals compares the built selection and arguments.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.utils.SelectionBuilder;
import ru.raltenor.utils.prefs.GeoPointPrefs;

public abstract class MapLoaderStrategy {

    public abstract Uri getContentUri();

    public abstract String[] getSelectionArgs();

    public abstract String getSelectionString();

    /**
     * Targets one point by an item URI chosen from its type, compared case-insensitively;
     * selection and args are null so the URI alone picks the row. A type matching neither ATM nor
     * OFFICE leaves the URI null.
     */
    public static class GeoPointLoaderStrategy extends MapLoaderStrategy {
        private Uri what;

        public GeoPointLoaderStrategy(GeoPoint point) {
            super();

            if (GeoPointType.ATM.name().equalsIgnoreCase(point.geoPointType)) {
                what = DbGeoPoints.buildAtmUri(point.atm_id.toString());
            } else if (GeoPointType.OFFICE.name().equalsIgnoreCase(point.geoPointType)) {
                what = DbGeoPoints.buildOfficeUri(point.office_id.toString());
            }
        }

        @Override
        public Uri getContentUri() {
            return what;
        }

        @Override
        public String[] getSelectionArgs() {
            return null;
        }

        @Override
        public String getSelectionString() {
            return null;
        }
    }


    public static class FilterLoaderStrategy extends MapLoaderStrategy {
        private String selectionString;
        private String[] selectionArgs;

        /**
         * Each space-separated word must occur in the address, or each must occur in the label.
         * Example: "Main  St" becomes "main st", words main and st, selection ( addressNormalized
         * LIKE ? AND addressNormalized LIKE ? ) OR ( label LIKE ? AND label LIKE ? ) with args
         * %main%, %st%, %main%, %st%; address args come first to match placeholder order.
         */
        public FilterLoaderStrategy(String filter) {
            String[] tmp;
            List<String> selectionArgsTmp;

            selectionArgsTmp = new LinkedList<String>();

            // Null, empty or all-space filters leave both selection and args null, so this
            // strategy adds no condition when merged.
            if (android.text.TextUtils.isEmpty(filter) || android.text.TextUtils.isEmpty(filter.trim()))
                return;

            if (selectionString == null)
                selectionString = "";

            filter = filter.toLowerCase();
            // Collapsing runs of spaces keeps split from producing empty words between them.
            while(filter.contains("  "))
                filter = filter.replace("  ", " ");

            tmp = filter.split(" ");

            if (tmp.length > 0) {
                int counter;
                boolean openGroup = false;

                if (!android.text.TextUtils.isEmpty(selectionString)) {
                    selectionString += " AND ( ";
                    openGroup = true;
                }

                selectionString += " ( ";
                counter = 0;
                for (String filterPart : tmp) {
                    filterPart = filterPart.trim();
                    if (counter++ != 0)
                        selectionString += " AND ";
                    selectionString += DbGeoPoints.getTable() + ".addressNormalized LIKE ? ";
                    selectionArgsTmp.add("%" + filterPart + "%");
                }
                // The two groups are joined by a top-level OR; MergeStrategy wraps the whole
                // string in parentheses, so the OR stays local when combined.
                selectionString += " ) OR ( ";
                counter = 0;
                for (String filterPart : tmp) {
                    filterPart = filterPart.trim();
                    if (counter++ != 0)
                        selectionString += " AND ";
                    selectionString += DbGeoPoints.getTable() + ".label LIKE ? ";
                    selectionArgsTmp.add("%" + filterPart + "%");
                }
                selectionString += " ) ";

                if (openGroup)
                    selectionString += " ) ";
            }

            if (selectionArgsTmp.size() > 0) {
                selectionArgs = selectionArgsTmp.toArray(new String[selectionArgsTmp.size()]);
            }
        }

        @Override
        public Uri getContentUri() {
            return DbGeoPoints.createUri(GeoPoint.class);
        }

        @Override
        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        @Override
        public String getSelectionString() {
            return selectionString;
        }
    }

    public static class GeoPointOptionsStrategy extends MapLoaderStrategy {
        private final SelectionBuilder selections = new SelectionBuilder();

        /**
         * Null options return before any clause is added to the builder.
         */
        public GeoPointOptionsStrategy(GeoPointPrefs.GeoPointOptions options) {
            super();

            if (options == null)
                return;

            // When none of the location, sensor, altitude or GPS flags is set, the two type
            // equalities are joined with and() through whereEquals and no grouped clauses follow.
            if (!options.useLocation && !options.useSensors && !options.useAltitude && !options.useGps) {
                selections.whereEquals("geoPointType", GeoPointType.OFFICE.name());
                selections.and();
                selections.whereEquals("geoPointType", GeoPointType.ATM.name());
                return;
            }

            // Office points are included only with useLocation; useBackground further restricts
            // them to officeStatus <= 2.
            if (options.useLocation) {
                selections.addEquals("geoPointType", GeoPointType.OFFICE.name());

                if (options.useBackground) {
                    selections.and().addCompare("officeStatus", "<=", "2");
                }
            }

            // Builds an outer group holding an inner group of ATM and terminal subgroups joined by
            // OR, plus an optional alive check, preceded by OR when the office clause exists.
            // Example: useLocation, useAltitude and useGps give type OFFICE OR ((ATM, cashIn
            // false, not terminal) OR (terminal)); useCompass then adds alive TRUE to this part
            // only, not to offices.
            if (options.useAltitude || options.useSensors || options.useGps) {
                if (!selections.isEmpty()) {
                    selections.or().beginGroup();
                } else {
                    selections.beginGroup();
                }
                selections.beginGroup();

                if (options.useAltitude) {
                    selections.beginGroup()
                            .addEquals("geoPointType", GeoPointType.ATM.name())
                            .and()
                            .addEquals("cashIn", GeoPoint.FALSE_VALUE)
                            .and()
                            .addEquals("isTerminal", GeoPoint.FALSE_VALUE)
                            .endGroup();
                }

                if (options.useSensors) {
                    // or() is added only when an earlier subgroup was written, so no dangling
                    // operator precedes the first one.
                    if (options.useAltitude) {
                        selections.or();
                    }
                    selections.beginGroup()
                            .addEquals("geoPointType", GeoPointType.ATM.name())
                            .and()
                            .addEquals("cashIn", GeoPoint.TRUE_VALUE)
                            .and()
                            .addEquals("isTerminal", GeoPoint.FALSE_VALUE)
                            .endGroup();
                }

                if (options.useGps) {
                    if (options.useSensors || options.useAltitude) {
                        selections.or();
                    }
                    selections.beginGroup()
                            .addEquals("isTerminal", GeoPoint.TRUE_VALUE)
                            .endGroup();
                }

                selections.endGroup();
                if (options.useCompass) {
                    selections.and().addEquals("alive", GeoPoint.TRUE_VALUE);
                }

                selections.endGroup();
            }
        }

        @Override
        public Uri getContentUri() {
            return DbGeoPoints.createUri(GeoPoint.class);
        }

        @Override
        public String[] getSelectionArgs() {
            return this.selections.getArgs();
        }

        @Override
        public String getSelectionString() {
            return this.selections.getSelection();
        }
    }

    public static class AtmAndOfficeStrategy extends MapLoaderStrategy {
        private String selection;
        private String[] selectionArgs;

        /**
         * Builds ( atm_id IN (...) OR office_id IN (...) ) with one placeholder per ID, ATM IDs
         * first in both text and args. Example: atmIds {5,7} and officeIds {3} give ( atm_id IN (
         * ?,? ) OR office_id IN ( ? ) ) with args 5, 7, 3. With both arrays null or empty,
         * selection and args stay null.
         */
        public AtmAndOfficeStrategy(long[] atmIds, long[] officeIds) {
            LinkedList<String> args = new LinkedList<String>();

            if(((atmIds != null && atmIds.length > 0) || (officeIds != null && officeIds.length > 0))) {
                // Opens the enclosing parenthesis only when at least one list has IDs; the closing
                // one is added at the end under the same test.
                if (selection == null) {
                    selection = " ( ";
                } else
                    selection += " AND ( ";
            }

            if(atmIds != null && atmIds.length > 0) {
                if (selection == null) {
                    selection = "";
                }

                String selectionAtms = "";
                for(Long atmId : atmIds) {
                    if(selectionAtms.length() > 0)
                        selectionAtms += ",";
                    selectionAtms += "?";
                    args.add(atmId.toString());
                }

                selection += DbGeoPoints.getTable() + ".atm_id IN ( "+selectionAtms+" ) ";
            }

            if(officeIds != null && officeIds.length > 0) {
                if (selection == null) {
                    selection = "";
                } else if(atmIds != null && atmIds.length > 0){
                    selection += " OR ";
                }

                String selectionOffices = "";
                for(Long officeId : officeIds) {
                    if(selectionOffices.length() > 0)
                        selectionOffices += ",";
                    selectionOffices += "?";
                    args.add(officeId.toString());
                }

                selection += DbGeoPoints.getTable() + ".office_id IN ( "+selectionOffices+" ) ";
            }

            if (((atmIds != null && atmIds.length > 0) || (officeIds != null && officeIds.length > 0))) {
                if (selection != null) {
                    selection += " ) ";
                }
            }

            if (args.size() > 0) {
                selectionArgs = args.toArray(new String[args.size()]);
            }
        }

        @Override
        public Uri getContentUri() {
            return DbGeoPoints.createUri(GeoPoint.class);
        }

        @Override
        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        @Override
        public String getSelectionString() {
            return selection;
        }
    }


    public static class ExcludeStrategy extends MapLoaderStrategy {

        private List<String> args = new ArrayList<String>();
        private String selectionString;

        /**
         * Office exclusions come first, then ATM exclusions, joined by AND; args follow the same
         * order. Example: officeIds {3} and atmIds {5,7} give office_id NOT IN (?) AND atm_id NOT
         * IN (?,?) with args 3, 5, 7. With no IDs the selection is null.
         */
        public ExcludeStrategy(long[] atmIds, long[] officeIds) {
            StringBuilder builder = new StringBuilder();


            if (officeIds != null && officeIds.length > 0) {
                builder.append(DbGeoPoints.getTable()).append(".").append("office_id").append(" NOT IN (");
                int length = officeIds.length;
                for (int i = 0; i < length; i++) {
                    long id = officeIds[i];
                    args.add(String.valueOf(id));
                    builder.append("?");
                    if (i != length - 1) {
                        builder.append(",");
                    }
                }
                builder.append(")");
            }

            if (atmIds != null && atmIds.length > 0) {
                if (builder.length() > 0) {
                    builder.append(" AND ");
                }

                builder.append(DbGeoPoints.getTable()).append(".").append("atm_id").append(" NOT IN (");
                int length = atmIds.length;
                for (int i = 0; i < length; i++) {
                    long id = atmIds[i];
                    args.add(String.valueOf(id));
                    builder.append("?");
                    if (i != length - 1) {
                        builder.append(",");
                    }
                }
                builder.append(")");
            }

            if (builder.length() > 0) {
                selectionString = builder.toString();
            }
        }

        @Override
        public Uri getContentUri() {
            return DbGeoPoints.createUri(GeoPoint.class);
        }

        @Override
        public String[] getSelectionArgs() {
            // Returns a new array on each call, empty rather than null when there are no IDs;
            // MergeStrategy adds nothing for it, but equals against a strategy returning null args
            // fails.
            return args.toArray(new String[args.size()]);
        }

        @Override
        public String getSelectionString() {
            return selectionString;
        }
    }


    public static class MergeStrategy extends MapLoaderStrategy {
        public static enum Relation {
            AND("AND"), OR("OR");

            String operator;

            Relation(String operator) {
                this.operator = operator;
            }
        }

        /**
         * The URI always comes from primary; slave only contributes selection and args.
         */
        private MapLoaderStrategy primary;
        private MapLoaderStrategy slave;
        private Relation relation;

        public MergeStrategy(MapLoaderStrategy primary, MapLoaderStrategy slave) {
            this(primary, slave, Relation.AND);
        }

        public MergeStrategy(MapLoaderStrategy primary, MapLoaderStrategy slave, Relation relation) {
            this.primary = primary;
            this.slave = slave;
            this.relation = relation;
        }

        @Override
        public Uri getContentUri() {
            return primary.getContentUri();
        }

        @Override
        public String[] getSelectionArgs() {
            // Primary args precede slave args, matching the order of the placeholders in
            // getSelectionString; an empty result becomes null.
            String s1[] = primary.getSelectionArgs();
            String s2[] = slave.getSelectionArgs();
            List<String> args = new LinkedList<String>();

            if (s1 != null) { Collections.addAll(args, s1); }
            if (s2 != null) { Collections.addAll(args, s2); }

            return ((!args.isEmpty()) ? args.toArray(new String[args.size()]) : null);
        }

        @Override
        public String getSelectionString() {
            String s1 = primary.getSelectionString();
            String s2 = slave.getSelectionString();

            // Example: s1 "a = ?" and s2 "b = ?" with AND give "(a = ?) AND (b = ?)"; a null side
            // is dropped, and both null yield null.
            if (s1 != null && s2 != null) {
                return String.format("(%s) %s (%s)", s1, relation.operator, s2);
            } else if (s1 != null) {
                return s1;
            } else if (s2 != null) {
                return s2;
            }

            return null;
        }
    }

    /**
     * Takes the same inputs as the five-argument resolveMapStrategy.
     */
    public static interface StrategyFactory {
        MapLoaderStrategy buildStrategy(String term, GeoPoint point, long[] atmIds, long[] officeIds, GeoPointPrefs.GeoPointOptions options);
    }


    public static MapLoaderStrategy resolveMapStrategy(String term, GeoPoint currentGeoPoint, long[] atmIds, long[] officeIds, GeoPointPrefs.GeoPointOptions options) {
        return resolveMapStrategy(term, currentGeoPoint, atmIds, officeIds, options, null, null);
    }

    /**
     * ANDs an exclusion onto strategy; a null strategy yields the ExcludeStrategy alone.
     */
    public static MapLoaderStrategy excludePoints(MapLoaderStrategy strategy, long[] atms, long[] offices) {
        return merge(strategy, new ExcludeStrategy(atms, offices));
    }

    /**
     * Null-tolerant join with the default AND relation; returns null only when both inputs are
     * null.
     */
    private static MapLoaderStrategy merge(MapLoaderStrategy base, MapLoaderStrategy additional) {
        if (base != null && additional != null)
            return new MapLoaderStrategy.MergeStrategy(base, additional);
        else if (base != null)
            return base;
        else
            return additional;
    }

    /**
     * A non-null currentGeoPoint wins outright and every other argument is ignored. Otherwise the
     * options strategy is always the base, even for null options, and each present criterion is
     * merged on in a fixed order, giving a left-nested chain such as ((options AND filter) AND
     * ids) AND exclusions whose args follow that same order. Empty but non-null inputs still add a
     * layer; their null selection is dropped by MergeStrategy.
     */
    public static MapLoaderStrategy resolveMapStrategy(String term, GeoPoint currentGeoPoint, long[] atmIds, long[] officeIds, GeoPointPrefs.GeoPointOptions options,long[] excludeAtmIds, long[] excludeOfficeIds) {
        MapLoaderStrategy strategy;

        if(currentGeoPoint != null)
            return new GeoPointLoaderStrategy(currentGeoPoint);

        strategy = new GeoPointOptionsStrategy(options);

        if (term != null)
            strategy = merge(strategy, new FilterLoaderStrategy(term));

        if (atmIds != null || officeIds != null)
            strategy = merge(strategy, new AtmAndOfficeStrategy(atmIds, officeIds));

        if (excludeAtmIds != null || excludeOfficeIds != null)
            strategy = merge(strategy, new ExcludeStrategy(excludeAtmIds, excludeOfficeIds));

        return strategy;
    }

    /**
     * Two strategies are equal when their built selection strings and argument arrays match,
     * whatever their subclass or URI; anything that is not a strategy falls back to Object
     * identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MapLoaderStrategy) {
            MapLoaderStrategy other = ((MapLoaderStrategy) o);
            return android.text.TextUtils.equals(other.getSelectionString(), this.getSelectionString()) &&
                    Arrays.equals(other.getSelectionArgs(), this.getSelectionArgs());
        }
        return super.equals(o);
    }
}
