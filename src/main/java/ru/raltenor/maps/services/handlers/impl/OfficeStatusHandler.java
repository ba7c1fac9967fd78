/*
 * Streams an office status download and writes each office's status fields onto its GeoPoint row
 * as batched updates, without building the whole response in memory. remoteInputHandle reads the
 * top-level object, processes only the "states" array and then stops. It sets updateComplete when
 * parsing ends without error. loadFromCache returns an empty response only after that flag is set,
 * and the handler's result comes from the inherited loadData. saveResponse writes nothing, since
 * rows are updated during parsing.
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
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.OfficeStatusItem;
import ru.raltenor.maps.services.responses.geopoints.OfficeStatusResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.utils.JsonUtils;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.format.DateUtils;

@RemoteResponse(remoteResponseClass = OfficeStatusResponse.class)
public class OfficeStatusHandler extends GeoRespMultBatchHandler<GeoPointUIResponse> {
    private Gson gson = JsonUtils.createGson();
    private boolean updateComplete = false;
    private static final String NAME_STATES = "states";

    @Override
    protected String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }
    @Override
    public boolean needFirstLoadDataFromDB(){
        // The database is read first when the stored office sync time passes DateUtils.isUpToDate.
        return DateUtils.isUpToDate(GeoPointPreferences.getOfficeUpdateTimeSync(getContext()));
    }

    @Override
    protected GeoPointUIResponse loadFromCache() {
        GeoPointUIResponse geoPointUIResponse = null;
        if(updateComplete) geoPointUIResponse = new GeoPointUIResponse();
        return geoPointUIResponse;
    }

    @Override
    public GeoPointUIResponse remoteInputHandle(InputStream inputStream) {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
        try{
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (NAME_STATES.equals(name)) {
                    jsonReader.beginArray();
                    int count = 0;
                    // Updates are flushed every 50 items: for 120 states, batches are applied
                    // after items 50 and 100, and the last 20 are applied by the check after the
                    // loop. count resets to 0 after each apply, so the next item opens a new
                    // batch.
                    int batchItemsNumber = 50;
                    while (jsonReader.hasNext()) {
                        if (count == 0) newBatch(GeoPoint.class);
                        OfficeStatusItem officeStatusItem = gson.fromJson(jsonReader, OfficeStatusItem.class);
                        GeoPoint geoPoint = new GeoPoint();
                        geoPoint.office_id = officeStatusItem.id;
                        geoPoint.atm_id = 0L;
                        // Only office_id is set, with atm_id 0, so the key matches the office row,
                        // and only the status fields below are filled.
                        geoPoint._id = geoPoint.getPrimaryKey();

                        if (officeStatusItem.workTime != null) {
                            geoPoint.officeStatusWorkTime = gson.toJson(officeStatusItem.workTime);
                        }

                        if (officeStatusItem.images != null) {
                            geoPoint.officeImages = gson.toJson(officeStatusItem.images);
                        }

                        if (officeStatusItem.rates != null) {
                            geoPoint.officeRates = gson.toJson(officeStatusItem.rates);
                        }

                        geoPoint.officeCloseInTime = officeStatusItem.closeInTime;
                        geoPoint.officeStatus = officeStatusItem.status;
                        addUpdateToBatch(geoPoint);

                        if (++count < batchItemsNumber) continue;
                        applyBatch();
                        count = 0;
                    }
                    if (count > 0) applyBatch();
                    jsonReader.endArray();
                    // Parsing stops after the states array, so any later fields of the top-level
                    // object are not read.
                    break;
                } else {
                    jsonReader.skipValue();
                }
            }
            updateComplete = true;
        }catch ( IOException | JsonParseException e){
            Logger.logException(e);
        } finally {
            try {
                jsonReader.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        return loadData();
    }

    @Override
    public void saveResponse(Object o) {
    }

}
