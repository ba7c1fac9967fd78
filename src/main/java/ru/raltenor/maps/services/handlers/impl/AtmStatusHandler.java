/*
 * Streams the ATM status list from a JSON response and writes it to the geo points provider in
 * batches, instead of saving a parsed response object. remoteInputHandle walks the top-level
 * object and reads each item of the states array with Gson. It maps each item to a GeoPoint update
 * and flushes a batch every 50 items; all other fields are skipped. loadFromCache returns an empty
 * GeoPointUIResponse only after a full stream has been processed, and null otherwise.
 * needFirstLoadDataFromDB decides from the stored ATM update time.
 */
package ru.raltenor.maps.services.handlers.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.raltenor.base.services.handlers.RemoteResponse;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.handlers.GeoRespMultBatchHandler;
import ru.raltenor.maps.services.responses.geopoints.AtmStatusItem;
import ru.raltenor.maps.services.responses.geopoints.AtmStatusResponse;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.utils.JsonUtils;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.format.DateUtils;

@RemoteResponse(remoteResponseClass = AtmStatusResponse.class)
public class AtmStatusHandler extends GeoRespMultBatchHandler<GeoPointUIResponse> {

    /**
     * Used both to parse each item straight from the reader and to serialize notesInfo back into a
     * JSON string.
     */
    protected Gson gson = JsonUtils.createGson();

    /**
     * true - сервис загрузил поток и успешно его обработал
     * false - данные еще НЕ обработаны
     */
    private boolean updateComplete = false;

    @Override
    protected String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }

    @Override
    public void saveResponse(Object object) {
        // сохранение происходит при обработке inputStream
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        // If DateUtils.isUpToDate accepts the stored ATM update time, the database is read before
        // any web request.
        long atmTime = GeoPointPreferences.getAtmUpdateTimeSync(getContext());
        return DateUtils.isUpToDate(atmTime);
    }

    private static final String
            NAME_STATES = "states";

    @Override
    protected GeoPointUIResponse loadFromCache() {
        if (updateComplete)
            return new GeoPointUIResponse();
        return null;
    }

    @Override
    public GeoPointUIResponse remoteInputHandle(InputStream stream) {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(stream));
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (NAME_STATES.equals(name)) {
                    jsonReader.beginArray();
                    // start batch
                    int length = 0;
                    while (jsonReader.hasNext()) {
                        if (length == 0)
                            newBatch(GeoPoint.class);
                        AtmStatusItem item = gson.fromJson(jsonReader, AtmStatusItem.class);
                        GeoPoint gp = new GeoPoint();
                        gp.atm_id = item.id;
                        // Status rows always carry office_id 0.
                        gp.office_id = 0l;
                        // getPrimaryKey is called after atm_id and office_id are assigned, so any
                        // key built from those fields sees their final values.
                        gp._id = gp.getPrimaryKey();
                        gp.alive = item.alive ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
                        // notesInfo is stored as JSON text only when it is present and non-empty;
                        // otherwise the GeoPoint field keeps its default.
                        if(item.notesInfo != null && item.notesInfo.length > 0){
                            gp.notesInfo = gson.toJson(item.notesInfo);
                        }
						// Items go in as updates, not inserts, to the batch opened above.
						addUpdateToBatch(gp);

                        length++;
                        // Flushes every 50 items. For example, 120 states are applied as batches
                        // of 50 and 50, and the last 20 are applied by the check after the loop.
                        if (length >= 50) {
                            applyBatch();
                            length = 0;
                        }
                    }
                    if (length > 0) {
                        applyBatch();
                    }
                    jsonReader.endArray();
                } else
                    jsonReader.skipValue();
            }
            jsonReader.endObject();
            // Reached only if the whole object parsed. An IOException or JsonParseException skips
            // this line, and batches applied before the failure are not rolled back here.
            updateComplete = true;
        } catch (IOException | JsonParseException e) {
            Logger.logException(e);
        } finally {
            try {
                // Closing the JsonReader in every case also closes the wrapped InputStreamReader
                // and its stream.
                jsonReader.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }

        // loadData runs even after a parse failure; in that case updateComplete is still false.
        return loadData();
    }
}
