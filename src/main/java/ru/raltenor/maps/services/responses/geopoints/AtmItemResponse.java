/*
 * Serializable record for one ATM-like object in the objects response, with coordinates as strings
 * and a nested FullAddress.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;
import java.util.List;

public class AtmItemResponse implements Serializable
{
    private static final String TYPE_ATM = "ATM";
    private static final String TYPE_CIT = "CIT";

    private static final long serialVersionUID = 1L;

    public Long id;

    public String address;

    public String addressAddInfo; 

    public String latitude;

    public String longitude;

    public String workScheduler;

    public String companyName;
    
    public String distanceFromMe;

    public String type;
    
    public Boolean cashIn;
    
    public List notesInfo;
    
    public FullAddress fullAddress;
    
    public Boolean deleted;

    /**
     * True only when type is exactly "CIT", matched case-sensitively; a null type gives false.
     */
    public boolean isTerminal()
    {
        return TYPE_CIT.equals(type);
    }
}
