/*
 * One pager page of a company's discount. Its fields arrive as Params serialised to JSON in the
 * fragment arguments and are read back in onCreateView. Each text field goes to its own view
 * through setTextOrGone. The card line is built by matching the discount's card-type entries
 * against the known card types. Each match gives "name: amount", where the amount is a gift label,
 * a single percentage, or an "up to" percentage.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import static ru.raltenor.discounts.ux.base.BaseFragmentUtils.setTextOrGone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CardTypeItem;
import ru.raltenor.discounts.io.resp.DiscountCardTypeItem;
import ru.raltenor.discounts.utils.ParserUtils;

/**
 * Одна страница пейджера скидок компании: заголовок, размер, анонс, условия, порядок получения, срок и карты.
 */
public class DiscountsShortInfoFragment extends Fragment {

    private static final String EXTRA_PARAMS = "extra_params";

    private Params params;

    public static DiscountsShortInfoFragment newInstance(Params params) {
        DiscountsShortInfoFragment fragment = new DiscountsShortInfoFragment();
        Bundle args = new Bundle();
        // Params travels as JSON, so it needs no Parcelable support.
        args.putString(EXTRA_PARAMS, ParserUtils.newGson().toJson(params));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount_short_info, container, false);
        // Re-parsed on each onCreateView. getArguments() must be set, which newInstance() ensures.
        params = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_PARAMS), Params.class);

        setTextOrGone(view, R.id.tv_discountCaption, params.caption);
        setTextOrGone(view, R.id.tv_discountDiscount, params.discount);
        setTextOrGone(view, R.id.tv_discountAnnouncement, params.announcement);
        setTextOrGone(view, R.id.tv_conditions, params.conditions);
        setTextOrGone(view, R.id.tv_discountInstructions, params.instructions);
        setTextOrGone(view, R.id.tv_discountValidity, params.validity);
        setTextOrGone(view, R.id.tv_discountCardInfo, getCardInfo());
        return view;
    }

    private String getCardInfo() {
        // If either list is null, the card row gets null. If nothing matches, it gets an empty
        // string.
        if (params.discountCards == null || params.cards == null) {
            return null;
        }
        StringBuilder info = new StringBuilder();
        // One line per matching pair, in discountCards order. Two discount entries for card type 7
        // give two lines.
        for (DiscountCardTypeItem discountCard : params.discountCards) {
            for (CardTypeItem card : params.cards) {
                // A card with a null id never matches. equals() compares the id and cardTypeId
                // objects.
                if (card.id != null && card.id.equals(discountCard.cardTypeId)) {
                    if (info.length() > 0) {
                        info.append('\n');
                    }
                    // For example, "Gold: 10%".
                    info.append(card.name).append(": ").append(formatDiscount(discountCard));
                }
            }
        }
        return info.toString();
    }

    private String formatDiscount(DiscountCardTypeItem discountCard) {
        // A missing minimum or maximum counts as 0.
        double min = discountCard.minDiscount == null ? 0 : discountCard.minDiscount;
        double max = discountCard.maxDiscount == null ? 0 : discountCard.maxDiscount;
        DecimalFormat format = new DecimalFormat("#.#");
        // Both values below 0.1, including both missing, mean no percentage, so the gift text is
        // shown.
        if (max < 0.1 && min < 0.1) {
            return getString(R.string.podarok);
        }
        // Values within 0.1 of each other print once. min 10 and max 10 give "10%".
        if (Math.abs(max - min) < 0.1) {
            return format.format(max) + "%";
        }
        // Otherwise the larger value follows the "up to" text. min 5 and max 12.5 give that text,
        // then " 12.5%". Math.max also covers a minimum above the maximum.
        return getString(R.string.do_) + " " + format.format(Math.max(min, max)) + "%";
    }

    /**
     * Serialised through Gson, so the field names form the JSON keys stored in the arguments.
     */
    public static class Params {
        public ArrayList<DiscountCardTypeItem> discountCards;
        public String validity;
        public String instructions;
        public String conditions;
        public String companyName;
        public String caption;
        public String announcement;
        public String discount;
        public LinkedList<CardTypeItem> cards;
    }
}
