/*
 * Flat row of office id, service id, service name and group, with no DatabaseTable annotation or
 * key. groupId is a String here but an Integer in ServiceItem.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;

public class ServiceLinkJoinServiceItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    @DatabaseField
    public Long officeId;

    @DatabaseField
    public Long serviceId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String groupId;
}
