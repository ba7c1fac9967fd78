/*
 * Error-holding response for the objects load: an updateTime string plus collections of services,
 * offices, service links and ATMs.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.util.Collection;

import ru.raltenor.base.services.ErrorHolderResponse;

public class ObjectsResponse extends ErrorHolderResponse
{
    private static final long serialVersionUID = 1L;

    public String updateTime;

    public Collection<ServiceItem> services;
    
    public Collection<OfficeItemResponse> offices;

    public Collection<ServiceLinkItem> serviceLinks;
    
    public Collection<AtmItemResponse> atmList;
}
