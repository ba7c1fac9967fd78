/*
 * Turns an array of per-day WorkTime entries into display text for a weekly schedule. getGroups
 * pads the week to seven days and merges runs of adjacent days whose hours match, then format
 * walks the groups and appends one line per group to each WorkTimeStrings field. Hours are shown
 * twice: as given, and shifted by the office's timeShiftInHour through convertMskToLocal. The
 * Context supplies the day names and the day-off and lunch labels, so format needs string
 * resources to be available.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.content.Context;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.WorkTime;

public class WorkTimeFormater {
    private final GeoPoint officeItem;
    private Context context;
    private WorkTime[] workTimes;
    /**
     * Matches two digits followed by a colon, so only the hour part of an "HH:MM" time is
     * captured; the minutes, which have no colon after them, are left alone.
     */
    private static final Pattern PATTERN_HOUR = Pattern.compile("(\\d\\d):");

    public WorkTimeFormater(Context context, WorkTime[] workTimes, GeoPoint officeItem) {
        this.context = context;
        this.workTimes = workTimes;
        this.officeItem = officeItem;
    }

    /**
     * Shifts every hour in the text by addHour and wraps it into 0-23; a null shift returns the
     * text unchanged.
     */
    private String convertMskToLocal(String mskTime, Integer addHour) {
        if (addHour == null)
            return mskTime;
        Matcher m = PATTERN_HOUR.matcher(mskTime);
        String orgValHour;
        String h;
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            orgValHour = m.group(1);

            if (orgValHour != null) {
                try {
                    // The double modulo keeps negative sums in range: hour 01 with addHour -3
                    // gives (1-3)%24 = -2, then +24 gives 22, so "01:00" becomes "22:00"; hour 23
                    // with addHour 2 gives 1, which is padded below to "01".
                    h = String.valueOf(((Integer.parseInt(orgValHour) + addHour) % 24 + 24) % 24);
                    if (h.length() == 1)
                        h = "0" + h;

                    m.appendReplacement(sb, h + ":");
                } catch (Exception e) {

                }
            }
        }

        // Copies the text after the last match, such as the final minutes, onto the result.
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Decides whether two days can share a group: true when both have no work and no lunch data,
     * otherwise only when both lunch times are null or equal and both work times are non-null and
     * equal.
     */
    private boolean equalsWorkTimes(WorkTime wt1, WorkTime wt2) {
        //no data
        if (wt1.lunchTime == null && wt2.lunchTime == null && wt1.workTime == null && wt2.workTime == null) {
            return true;
        }
        //lunch
        if (!(wt1.lunchTime != null && wt2.lunchTime != null && wt1.lunchTime.equals(wt2.lunchTime))) {
            if (wt1.lunchTime != null || wt2.lunchTime != null) {
                return false;
            }
        }

        //work
        if (wt1.workTime != null && wt2.workTime != null && wt1.workTime.equals(wt2.workTime)) {
            return true;
        }
        return false;
    }

    /**
     * Maps day numbers 1-7 to short day-name resources; null gives an empty string and any other
     * number is shown as its digits.
     */
    private String getDayNameByIndex(Long index) {
        if (index == null)
            return "";

        switch (index.intValue()) {
            case 1:
                return getString(R.string.pn);
            case 2:
                return getString(R.string.vt);
            case 3:
                return getString(R.string.sr);
            case 4:
                return getString(R.string.cht);
            case 5:
                return getString(R.string.pt);
            case 6:
                return getString(R.string.sb);
            case 7:
                return getString(R.string.vs);
        }

        return index.toString();
    }

    /**
     * Always covers seven slots: entry i of workTimes is used when present, and a missing slot
     * gets an empty WorkTime with day i+1. A slot joins the current group when equalsWorkTimes
     * matches it against the group's last entry, otherwise it starts a new group, so only adjacent
     * days merge. Example: Mon-Fri with equal hours and empty Sat and Sun give two groups.
     */
    private LinkedList<LinkedList<WorkTime>> getGroups() {
        LinkedList<LinkedList<WorkTime>> groups = new LinkedList<>();
        LinkedList<WorkTime> currentGroup = null;

        for (int i = 0; i < 7; i++) {
            if (currentGroup == null) {
                currentGroup = new LinkedList<>();
                groups.add(currentGroup);
                WorkTime wt;
                if (workTimes.length > i) {
                    wt = workTimes[i];
                    currentGroup.add(wt);
                } else {
                    wt = new WorkTime();
                    wt.day = (long) (i + 1);
                    currentGroup.add(wt);
                }
            } else {
                WorkTime wt;
                if (workTimes.length > i) {
                    wt = workTimes[i];
                } else {
                    wt = new WorkTime();
                    wt.day = (long) (i + 1);
                }
                WorkTime last = currentGroup.getLast();
                if (equalsWorkTimes(last, wt)) {
                    currentGroup.add(wt);
                } else {
                    currentGroup = new LinkedList<>();
                    groups.add(currentGroup);
                    currentGroup.add(wt);
                }
            }
        }

        return groups;
    }

    private String getString(int id) {
        return context.getString(id);
    }

    /**
     * Each group's first entry stands for the whole group. Day and hour strings get a newline only
     * between groups, while both lunch strings end every group with a newline, even when there is
     * no lunch, so their lines stay aligned with the day lines.
     */
    public WorkTimeStrings format() {
        LinkedList<LinkedList<WorkTime>> groups = getGroups();
        WorkTimeStrings result = new WorkTimeStrings();
        LinkedList<WorkTime> grp;
        for (int i = 0; i < groups.size(); i++) {
            grp = groups.get(i);
            if (grp.size() > 1) {
                if (result.mskDays.length() > 0) {
                    result.mskDays += "\n";
                }
                // A group of several days is written as a range from its first day name to its
                // last.
                result.mskDays += " " + getDayNameByIndex(grp.getFirst().day) + "-" + getDayNameByIndex(grp.getLast().day);
            } else {
                if (result.mskDays.length() > 0) {
                    result.mskDays += "\n";
                }
                result.mskDays += " " + getDayNameByIndex(grp.getFirst().day);
            }
            if (result.mskHolidayTime.length() > 0) {
                result.mskHolidayTime += "\n";
                result.localHolidayTime += "\n";
            }
            // A null work time is shown as the day-off label in both the as-given and the shifted
            // strings.
            if (grp.getFirst().workTime == null) {
                result.mskHolidayTime += " " + getString(R.string.vihodnoy);
                result.localHolidayTime += " " + getString(R.string.vihodnoy);
            } else {
                result.mskHolidayTime += " " + grp.getFirst().workTime;
                result.localHolidayTime += " " + convertMskToLocal(grp.getFirst().workTime, officeItem.timeShiftInHour);
            }
            if (grp.getFirst().lunchTime == null) {
                result.mskLunchTime += "\n";
                result.localLunchTime += "\n";
            } else {
                result.mskLunchTime += " " + getString(R.string.obed) + " " + grp.getFirst().lunchTime + "\n";
                result.localLunchTime += " " + getString(R.string.obed) + " " + convertMskToLocal(grp.getFirst().lunchTime, officeItem.timeShiftInHour) + "\n";
            }
        }

        return result;
    }

    public static class WorkTimeStrings {
        public String mskDays = "";
        public String mskHolidayTime = "";
        public String mskLunchTime = "";
        public String localHolidayTime = "";
        public String localLunchTime = "";
    }
}
