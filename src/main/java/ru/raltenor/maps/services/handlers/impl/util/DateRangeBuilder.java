/*
 * Collapses day-prefixed schedule entries into range strings ordered by day. Each entry is a
 * two-character day code plus a suffix. buildDateRangeList merges neighbouring entries whose
 * suffixes match, ignoring case, into runs. It formats each run with buildScheduleString, then
 * sorts the results by the rank getDayFromWeek gives their leading code.
 */
package ru.raltenor.maps.services.handlers.impl.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DateRangeBuilder
{
    /**
     * For "ПНa", "ВТa", "СБb" the result is "ПН-ВТa", "СБb", and only adjacent entries merge. An
     * empty input gives an empty list.
     */
    public static List<String> buildDateRangeList(List<String> daysWork)
    {
        List<String> dates = new ArrayList<String>();
        // These three hold the open run: sourceTime is its suffix, endTime its first day code and
        // startTime its latest day code.
        String sourceTime = null;
        String endTime = null;
        String startTime = null;
        for (int i = 0; i < daysWork.size(); i++)
        {
            String date = daysWork.get(i);
            // Entries of two characters or fewer are skipped and leave the open run as it was.
            if (date.length() > 2)
            {
                String sourceTimeNew = date.substring(2);
                if (sourceTimeNew.equalsIgnoreCase(sourceTime))
                {
                    startTime = date.substring(0, 2);
                    if (daysWork.size() == i + 1)
                    {
                        dates.add(buildScheduleString(endTime, startTime, sourceTime));
                    }
                }
                else
                {
                    if (endTime != null)
                    {
                        dates.add(buildScheduleString(endTime, startTime, sourceTime));
                    }
                    endTime = date.substring(0, 2);
                    sourceTime = sourceTimeNew;
                    startTime = endTime;
                    if (daysWork.size() == i + 1)
                    {
                        dates.add(buildScheduleString(endTime, endTime, sourceTimeNew));
                    }
                }
            }
        }
        // Collections.sort is stable, so entries with equal rank keep the order they were built
        // in.
        Collections.sort(dates, new Comparator<String>()
        {
            @Override
            public int compare(String lhs, String rhs)
            {
                return getDayFromWeek(lhs.substring(0, 2))-getDayFromWeek(rhs.substring(0,2));
            }
        });
        return dates;
    }

    private static String buildScheduleString(String startTime, String endTime, String sourceTime)
    {
        StringBuilder scheduleBuilder = new StringBuilder();
        scheduleBuilder.append(startTime);
        // This compares references: a one-day run passes the same String object twice and gets no
        // dash.
        if(startTime != endTime)
        {
            scheduleBuilder.append("-");
           scheduleBuilder.append(endTime);
        }
        scheduleBuilder.append(sourceTime);
        return scheduleBuilder.toString();
    }

    private static int getDayFromWeek(String day)
    {
        // The listed codes rank 0 to 6, and any other code ranks 7 and sorts last.
        switch (day.toUpperCase())
        {
            case "ПН":
                return 0;
            case "ВТ":
                return 1;
            case "СР":
                return 2;
            case "ЧТ":
                return 3;
            case "ПТ":
                return 4;
            case "СБ":
                return 5;
            case "ВС":
                return 6;
            default:
                return 7;
        }
    }
}
