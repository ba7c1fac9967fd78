/*
 * Address record stored through the DatabaseTable annotations and also embedded in the ATM and
 * office responses.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;

@DatabaseTable
public class FullAddress implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Local auto-increment key, separate from the server id below.
     */
    @DatabaseField(autoincrement = true, primaryKey = true)
    private Long _id;

    /**
     * Declared unique with replace-on-conflict.
     */
    @DatabaseField(uniqueOnConflictReplace = true)
    public Long id;

    @DatabaseField
    public String postCode;

    @DatabaseField
    public String country;

    @DatabaseField
    public String region;

    @DatabaseField
    public String settlement;

    @DatabaseField
    public String street;

    @DatabaseField
    public String number;

    @DatabaseField
    public Long mapRegionId;
}
