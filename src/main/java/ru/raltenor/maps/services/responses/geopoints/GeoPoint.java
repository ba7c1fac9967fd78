/*
 * Stored row for one map point, typed by geoPointType, which isAtm and isOffice test. It is
 * persisted through the DatabaseTable annotations, and the nested Table class mirrors its column
 * names. Flag columns such as alive, cashIn and isTerminal are strings compared with TRUE_VALUE,
 * "1". The row key is a composite string built from the ATM and office ids. equals and hashCode
 * use the same five fields, so rows compare and hash consistently.
 */
package ru.raltenor.maps.services.responses.geopoints;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;
import ru.raltenor.maps.R;
import ru.raltenor.maps.ux.geopoints.list.GeoPointType;

@DatabaseTable
public class GeoPoint implements Serializable
{
    /**
     * Flag strings "1" and "0", written to and compared against the string flag columns.
     */
    public static final String TRUE_VALUE = String.valueOf(1);
    public static final String FALSE_VALUE = String.valueOf(0);
    public static final long serialVersionUID = 1L;
    public static final String CASHIER_RESPONSIBILITY = "1";
    public static final String CLERK_RESPONSIBILITY = "2";
    public static final int TRUE_VALUE_INT = 1;
    public static final int FALSE_VALUE_INT = 0;

    /**
     * Use {@link #createPrimaryKey(Long, Long)} to make this field.
     */
    @DatabaseField(primaryKey = true)
    public String _id;

    /**
     * Both ids are nullable, so a row can carry only one of them; both feed createPrimaryKey.
     */
    @DatabaseField(canBeNull = true, uniqueOnConflictReplace = true)
    public Long atm_id = null;

    @DatabaseField(canBeNull = true, uniqueOnConflictReplace = true)
    public Long office_id = null;

    @DatabaseField
    public String address;

    @DatabaseField
    public String addressAddInfo;

    /**
     * Only checked for null by getAddress; this class never reads its text.
     */
    @DatabaseField(canBeNull = true)
    public String fullAddress;

    @DatabaseField
    public Double latitude;

    @DatabaseField
    public Double longitude;

    @DatabaseField
    public String workScheduler;

    @DatabaseField
    public Float distanceFromMe;

    /**
     * String flag: isAlive treats only "1" as true, and a null value gives false.
     */
    @DatabaseField
    public String alive;

    /**
     * Numeric status read by getStatusImageId, which maps 0, 1–2 and 3–6 to three icons.
     */
    @DatabaseField
    public Integer officeStatus;

    @DatabaseField
    public String companyName;

    @DatabaseField(fieldName = Table.CASHIN)
    public String cashIn;

    @DatabaseField
    public String clerkLunchTime;

    @DatabaseField
    public String cashierLunchTime;

    @DatabaseField
    public String addressNormalized;

    @DatabaseField(canBeNull = true)
    public String geoPointType;

    @DatabaseField
    public String country;

    @DatabaseField
    public String postCode;

    @DatabaseField
    public String settlement;

    @DatabaseField
    public String street;

    @DatabaseField
    public String streetNumber;

    @DatabaseField
    public String label;

    @DatabaseField
    public String synced;

    @DatabaseField
    public String deleted;

    @DatabaseField
    public String workTime;

    @DatabaseField
    public String notesInfo;

    @DatabaseField
    public Integer timeShiftInHour;

    /**
     * The column is named via Table.IS_TERMINAL, and isTerminal() also requires the ATM type.
     */
    @DatabaseField(fieldName = Table.IS_TERMINAL)
    public String isTerminal;

    @DatabaseField
    public String typeName;

    @DatabaseField
    public String local;

    @DatabaseField
    public Boolean reduced;

    @DatabaseField
    public Integer serviceId;

    @DatabaseField
    public String officeStatusWorkTime;

    @DatabaseField
    public String cashierSchedule;

    @DatabaseField
    public String clerkSchedule;

    @DatabaseField
    public Integer typeId;

    @DatabaseField
    public String description;

    @DatabaseField
    public String officeRates;

    @DatabaseField
    public String officeImages;

    @DatabaseField
    public Long officeCloseInTime;

    @DatabaseField
    public Long mapRegionId;

    /**
     * Joins the ids with an underscore. Null ids become the text "null", so (5, null) gives
     * "5_null".
     */
    public static String createPrimaryKey(final Long atmId, final Long officeId)
    {
        final String primaryKey = atmId + "_" + officeId;
        return primaryKey;
    }

    /**
     * Unboxes both coordinates, so a null latitude or longitude throws NullPointerException.
     */
    public LatLng createLatLng()
    {
        return new LatLng(latitude, longitude);
    }

    /**
     * Equality covers only _id, geoPointType, deleted, latitude and longitude, and other columns
     * are ignored. The exact class must match, so a subclass instance never equals a GeoPoint.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o != null && GeoPoint.class == o.getClass())
        {
            final GeoPoint other = (GeoPoint) o;
            if (!(_id != null ? _id.equals(other._id) : other._id == null))
            {
                return false;
            }
            if (!(geoPointType != null ? geoPointType.equals(other.geoPointType) : other.geoPointType == null))
            {
                return false;
            }
            if (!(deleted != null ? deleted.equals(other.deleted) : other.deleted == null))
            {
                return false;
            }
            if (!(latitude != null ? latitude.equals(other.latitude) : other.latitude == null))
            {
                return false;
            }
            if (!(longitude != null ? longitude.equals(other.longitude) : other.longitude == null))
            {
                return false;
            }
            return true;
        }
        return false;
    }
    
    public String getAddress()
	{
		// Any non-null fullAddress switches to street plus number, so a null street with number
		// "12" yields "null 12".
		if(fullAddress!=null)
		{
			return street + " " + streetNumber;
		}
		return address;
	}

    /**
     * Prefers a non-empty stored _id. Otherwise it builds the composite key when either id is
     * positive, so atm_id 0 and office_id 7 give "0_7". With no positive id it returns null.
     */
    public String getPrimaryKey()
    {
        if (!TextUtils.isEmpty(_id))
        {
            return _id;
        }
        if ((atm_id != null && atm_id > 0) || (office_id != null && office_id > 0))
        {
            return createPrimaryKey(atm_id, office_id);
        }

        return null;
    }

    /**
     * ATMs get maps_ic_work or maps_ic_dont_work from isAlive. Offices map status 0 to
     * maps_ic_work, 1–2 to maps_ic_15_min and 3–6 to maps_ic_dont_work, and a null or other status
     * gives null. A point of neither type throws UnsupportedOperationException, so callers need a
     * typed row.
     */
    public Integer getStatusImageId()
    {
        if (isAtm())
        {
            if (isAlive())
            {
                return R.drawable.maps_ic_work;
            }
            else
            {
                return R.drawable.maps_ic_dont_work;
            }
        }
        else if (isOffice())
        {
            if (officeStatus == null)
            {
                return null;
            }
            switch (officeStatus)
            {
                case 0:
                    return R.drawable.maps_ic_work;
                case 1:
                case 2:
                    return R.drawable.maps_ic_15_min;
                case 3:
                case 4:
                case 5:
                case 6:
                    return R.drawable.maps_ic_dont_work;
                default:
                    return null;
            }
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public int hashCode()
    {
        // Combines the same five fields as equals with the usual 31 multiplier, so equal points
        // get equal hashes.
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + (geoPointType != null ? geoPointType.hashCode() : 0);
        result = 31 * result + (deleted != null ? deleted.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }

    public boolean isAlive()
    {
        return TRUE_VALUE.equalsIgnoreCase(alive);
    }

    /**
     * Matches the ATM enum name ignoring case; a null type gives false.
     */
    public boolean isAtm()
    {
        return GeoPointType.ATM.name().equalsIgnoreCase(geoPointType);
    }

    public boolean isCashin()
    {
        return TRUE_VALUE.equalsIgnoreCase(cashIn);
    }

    public boolean isOffice()
    {
        return GeoPointType.OFFICE.name().equalsIgnoreCase(geoPointType);
    }

    public boolean isTerminal()
    {
        // Needs both the ATM type and an isTerminal column equal to "1", so an office is never a
        // terminal.
        return GeoPointType.ATM.name().equalsIgnoreCase(geoPointType) && TRUE_VALUE.equalsIgnoreCase(isTerminal);
    }

    /**
     * Column-name constants. CASHIN and IS_TERMINAL also name their columns through fieldName, so
     * renaming either changes the stored column.
     */
    public static class Table
    {
        public static final String ID = "_id";
        public static final String OFFICE_ID = "office_id";
        public static final String ATM_ID = "atm_id";
        public static final String ADDRESS_NORMALIZED = "addressNormalized";
        public static final String SETTLEMENT = "settlement";
        public static final String IS_TERMINAL = "isTerminal";
        public static final String CASHIN = "cashIn";
        public static final String OFFICE_STATUS = "officeStatus";
        public static final String LABEL = "label";
        public static final String DISTANCE_FROM_ME = "distanceFromMe";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String GEOPOINT_TYPE = "geoPointType";
        public static final String ALIVE = "alive";
    }
}
