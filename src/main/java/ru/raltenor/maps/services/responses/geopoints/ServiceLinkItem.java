/*
 * Stored link row pairing a service id with an office id, with local, synced and deleted flags.
 * Table holds the two id column names.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;

@DatabaseTable
public class ServiceLinkItem implements Serializable
{
    public static class Table
    {        
        public static final String SERVICE_ID = "serviceId";

        public static final String OFFICE_ID = "officeId";

    }

    private static final long serialVersionUID = 1L;

    /**
     * Local auto-increment key, separate from the two linked ids.
     */
    @DatabaseField(autoincrement = true, primaryKey = true)
    private Long _id;

    @DatabaseField(uniqueOnConflictReplace = true)
    public Long serviceId;

    @DatabaseField(uniqueOnConflictReplace = true)
    public Long officeId;
    
    @DatabaseField
    public Boolean local;

    @DatabaseField
    public Boolean synced;

    @DatabaseField
    public Boolean deleted;
}
