/*
 * Table descriptor for geo point entities whose content URI comes from DbGeoPoints for the entity
 * class it was built with.
 */
package ru.raltenor.maps.providers.tablegenerators;

import android.net.Uri;

import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.maps.providers.DbGeoPoints;

public class GeoDbTableGenerator extends EntityTable {

	public GeoDbTableGenerator(Class<?> c) {
		super(c);
	}

	@Override
	protected Uri createUri() {
		return DbGeoPoints.createUri(getEntityClass());
	}
	
}
