/*
 * Note availability for one denomination, turned into a drawable id. getResourceFromAmount picks a
 * denomination helper from value, and each helper picks a few, many or none icon from amountType.
 * Every missing or unmatched case ends in getUnknownAmountIcon, which picks the _hz icon for the
 * denomination.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.maps.R;

public class NotesInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Note presence is unknown
     */
    public static final int AMOUNT_TYPE_UNKNOWN = 3;

    /**
     * No notes in stock
     */
    public static final int AMOUNT_TYPE_NONE = 0;

    /**
     * Notes are low in stock
     */
    public static final int AMOUNT_TYPE_FEW = 1;

    /**
     * Notes are available
     */
    public static final int AMOUNT_TYPE_MANY = 2;

    /**
     * Expected to be one of the AMOUNT_TYPE constants; null or any other value falls back to the
     * _hz icon.
     */
    public Integer amountType;
    public String currency;
    /**
     * Denomination, compared after intValue(); only 100, 500, 1000 and 5000 have their own icons.
     */
    public Long value;

    /**
     * For example, value 500 with amountType 1 gives maps_ic_money_500_few, and value 500 with
     * amountType 3 gives maps_ic_money_500_hz. Value 200 gives maps_ic_money_100_hz, and so does a
     * null value.
     */
    public int getResourceFromAmount()
    {
        if (value == null)
        {
            return getUnknownAmountIcon();
        }
        switch (value.intValue())
        {
            case 100:
                return get100();
            case 500:
                return get500();
            case 1000:
                return get1000();
            case 5000:
                return get5000();
        }
        return getUnknownAmountIcon();
    }

    /**
     * The four denomination helpers share one shape: a null amountType, and any amountType other
     * than 0, 1 or 2, drops to the unknown icon.
     */
    private int get100()
    {
        if (amountType == null)
        {
            return getUnknownAmountIcon();
        }

        switch (amountType)
        {
            case AMOUNT_TYPE_FEW:
                return R.drawable.maps_ic_money_100_few;
            case AMOUNT_TYPE_MANY:
                return R.drawable.maps_ic_money_100_many;
            case AMOUNT_TYPE_NONE:
                return R.drawable.maps_ic_money_100_none;
            // Shares the default branch, so it behaves like any unlisted value.
            case AMOUNT_TYPE_UNKNOWN:
            default:
                return getUnknownAmountIcon();
        }
    }

    private int get500()
    {
        if (amountType == null)
        {
            return getUnknownAmountIcon();
        }

        switch (amountType)
        {
            case AMOUNT_TYPE_FEW:
                return R.drawable.maps_ic_money_500_few;
            case AMOUNT_TYPE_MANY:
                return R.drawable.maps_ic_money_500_many;
            case AMOUNT_TYPE_NONE:
                return R.drawable.maps_ic_money_500_none;
            case AMOUNT_TYPE_UNKNOWN:
            default:
                return getUnknownAmountIcon();
        }
    }

    private int get1000()
    {
        if (amountType == null)
        {
            return getUnknownAmountIcon();
        }

        switch (amountType)
        {
            case AMOUNT_TYPE_FEW:
                return R.drawable.maps_ic_money_1000_few;
            case AMOUNT_TYPE_MANY:
                return R.drawable.maps_ic_money_1000_many;
            case AMOUNT_TYPE_NONE:
                return R.drawable.maps_ic_money_1000_none;
            case AMOUNT_TYPE_UNKNOWN:
            default:
                return getUnknownAmountIcon();
        }
    }

    private int get5000()
    {
        if (amountType == null)
        {
            return getUnknownAmountIcon();
        }

        switch (amountType)
        {
            case AMOUNT_TYPE_FEW:
                return R.drawable.maps_ic_money_5000_few;
            case AMOUNT_TYPE_MANY:
                return R.drawable.maps_ic_money_5000_many;
            case AMOUNT_TYPE_NONE:
                return R.drawable.maps_ic_money_5000_none;
            case AMOUNT_TYPE_UNKNOWN:
            default:
                return getUnknownAmountIcon();
        }
    }

    /**
     * Reads value again rather than taking a denomination argument, so it gives the right icon
     * from any caller. A null or unlisted value falls back to the 100 _hz icon.
     */
    private int getUnknownAmountIcon()
    {
        if (value == null)
        {
            return R.drawable.maps_ic_money_100_hz;
        }
        switch (value.intValue())
        {
            case 100:
                return R.drawable.maps_ic_money_100_hz;
            case 500:
                return R.drawable.maps_ic_money_500_hz;
            case 1000:
                return R.drawable.maps_ic_money_1000_hz;
            case 5000:
                return R.drawable.maps_ic_money_5000_hz;
        }
        return R.drawable.maps_ic_money_100_hz;
    }
}
