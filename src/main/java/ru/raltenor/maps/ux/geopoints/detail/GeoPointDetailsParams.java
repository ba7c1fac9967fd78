package ru.raltenor.maps.ux.geopoints.detail;

import android.os.ResultReceiver;

import app.fragment.base.BundleSerializable;

import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

/** Параметры детальной страницы точки: сама точка или id банкомата/офиса. */
public class GeoPointDetailsParams extends BundleSerializable {

    public GeoPoint geoPoint;
    public Long atmId;
    public Long officeId;
    /** Получает код 10 при нажатии кнопки закрытия в диалоге. */
    public ResultReceiver resultReceiver;

    public boolean isAtm() {
        return geoPoint != null ? geoPoint.isAtm() : atmId != null;
    }

    public boolean isOffice() {
        return geoPoint != null ? geoPoint.isOffice() : officeId != null;
    }
}
