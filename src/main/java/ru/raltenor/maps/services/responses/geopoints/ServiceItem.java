/*
 * Stored service entry with a server id, a name and a group, plus local, synced and deleted flags.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;

@DatabaseTable
public class ServiceItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Local auto-increment key; the server id below is declared unique with replace-on-conflict.
     */
    @DatabaseField(autoincrement = true, primaryKey = true)
    private Long _id;

    @DatabaseField(uniqueOnConflictReplace = true)
    public Long id;

    @DatabaseField
    public String name;

    @DatabaseField
    public Integer groupId;

    @DatabaseField
    public Boolean local;

    @DatabaseField
    public Boolean synced;

    @DatabaseField
    public Boolean deleted;

    public static class Table
    {
        /**
         * Column name of the server id, not of the local _id.
         */
        public static final String SERVICE_ID = "id";
    }
}
