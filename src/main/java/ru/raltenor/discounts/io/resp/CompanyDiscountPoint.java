/*
 * Abstract base for a company point row that carries discount data: subclasses supply ids, names,
 * address, card types and discount range, and LengthCalculator supplies the distance.
 */
package ru.raltenor.discounts.io.resp;

import com.google.gson.Gson;

import ru.raltenor.discounts.utils.ParserUtils;

public abstract class CompanyDiscountPoint extends LengthCalculator {

    public abstract Long getCompanyPointId();

    public abstract Long getCompanyId();

    public abstract String getCompanyName();

    public abstract String getAddress();

    public abstract String getCardTypeIds();

    public abstract String getCardTypes();

    public abstract Double getMinD();

    public abstract Double getMaxD();

    private static Class<DiscountCardTypeItem[][]> clzCardTypeItems = DiscountCardTypeItem[][].class;

    /**
     * Parses the JSON text from getCardTypes() into a two-level array of DiscountCardTypeItem.
     * When no Gson is passed, it builds one with ParserUtils.newGson(). A null card-type string
     * gives null.
     */
    public DiscountCardTypeItem[][] createCardTypeItems(Gson gson) {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }

        DiscountCardTypeItem[][] cardTypeItems = gson.fromJson(getCardTypes(), clzCardTypeItems);
        return cardTypeItems;
    }

}
