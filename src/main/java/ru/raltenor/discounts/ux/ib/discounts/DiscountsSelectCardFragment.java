/*
 * Lets the user tick their discount card types. A cursor loader reads the card types ordered by
 * ORDER_NUMBER, and the list shows their names with checkboxes. The saved id array is then read
 * back asynchronously, and matching rows are checked on the UI thread. Every tap rewrites both
 * stored arrays, ids and names, from the list's current checked state. The cards list and the list
 * rows share indexes, so position i always means cards.get(i).
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CardTypeItem;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsOptions;

/**
 * Выбор «моих карт»: список типов карт с галками, выбор сохраняется в {@link PrefsOptions}.
 */
public class DiscountsSelectCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id. It must be unique among this fragment's loaders.
     */
    private static final int LOADER_CARDS = 1;

    private ListView lvCardTypes;
    private LinkedList<CardTypeItem> cards;

    public static DiscountsSelectCardFragment newInstance() {
        return new DiscountsSelectCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_card, container, false);
        lvCardTypes = (ListView) view.findViewById(R.id.lv_cardTypes);
        // Multiple choice lets isItemChecked() report each row on its own.
        lvCardTypes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvCardTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Every tap saves the whole selection, so no separate save step is needed.
                saveSelectedCards();
            }
        });
        // restartLoader discards any earlier loader with this id, so each new view gets a fresh
        // query.
        getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The sort order fixes the row positions that the checked-state code relies on.
        return new CursorLoader(getActivity(), DiscountsProvider.CardType.URI_CONTENT, null, null, null,
                DiscountsProvider.CardTypeColumns.ORDER_NUMBER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cards = ParserUtils.mapCursorToArrayList(data, CardTypeItem.class);
        // A null mapping result becomes an empty list, so the later loops see zero items instead
        // of null.
        if (cards == null) {
            cards = new LinkedList<>();
        }
        List<String> names = new ArrayList<>();
        for (CardTypeItem card : cards) {
            names.add(card.name);
        }
        lvCardTypes.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));

        // Runs after the adapter is set, so the rows exist when the saved ids are applied.
        PrefsOptions.readSelectedCardsIdsAsync(getActivity(), new PrefsExchanger.ExchangerCallback<Long[]>() {
            @Override
            public void backgroundResult(final Long[] selectedIds) {
                // Nothing is checked if nothing was saved or the fragment has lost its activity.
                if (selectedIds == null || getActivity() == null) {
                    return;
                }
                // Moves back to the UI thread before touching the ListView.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Long> ids = Arrays.asList(selectedIds);
                        for (int i = 0; i < cards.size(); i++) {
                            // Saved ids [3,7] and cards with ids [7,5,3] check rows 0 and 2 and
                            // clear row 1.
                            lvCardTypes.setItemChecked(i, ids.contains(cards.get(i).id));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void saveSelectedCards() {
        List<Long> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Walks the rows in order, so ids and names stay index-aligned. If rows 0 and 2 are
        // checked, both arrays hold those two cards in that order.
        for (int i = 0; i < cards.size(); i++) {
            if (lvCardTypes.isItemChecked(i)) {
                ids.add(cards.get(i).id);
                names.add(cards.get(i).name);
            }
        }
        // Two separate writes, with ids first and then names.
        PrefsOptions.getExchanger().writeString(getActivity(), PrefsOptions.SELECTED_CARDS_IDS, ParserUtils.newGson().toJson(ids));
        PrefsOptions.getExchanger().writeString(getActivity(), PrefsOptions.SELECTED_CARDS, ParserUtils.newGson().toJson(names));
    }
}
