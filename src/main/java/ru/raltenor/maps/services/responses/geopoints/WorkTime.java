/*
 * Stored working-hours row for one office and day, with group, work time and lunch time strings.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;

@DatabaseTable
public class WorkTime implements Serializable
{
    private static final long serialVersionUID = 1L;

    @DatabaseField(autoincrement = true, primaryKey = true)
    private Long _id;

    @DatabaseField(uniqueOnConflictReplace = true)
    public Long id;

    /**
     * Declared not nullable, so each row must name its office.
     */
    @DatabaseField(canBeNull = false)
    public Long office_id;

    @DatabaseField
    public Long day;

    @DatabaseField
    public Integer groupId;

    @DatabaseField
    public String workTime;

    @DatabaseField
    public String lunchTime;
}
