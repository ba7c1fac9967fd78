/*
 * Serializable status entry for one id: an alive flag and its NotesInfo entries.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

public class AtmStatusItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Long id;

    public Boolean alive;
    
    public NotesInfo[] notesInfo;
}
