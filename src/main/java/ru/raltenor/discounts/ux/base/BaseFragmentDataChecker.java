/*
 * Gives refresh fragments a DataChecker that is initialised with the fragment once its view exists
 * and that answers hasData; a null checker makes hasData false and skips initialisation.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.view.View;

import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.discounts.ui.widget.HasDataInterface;

public abstract class BaseFragmentDataChecker extends BaseFragmentRefresh implements HasDataInterface {
    /**
     * A checker set through setDataChecker after onViewCreated is not initialised by this class.
     */
    private DataChecker dataChecker = new DataChecker();

    public DataChecker getDataChecker() {
        return dataChecker;
    }

    @Override
    public boolean hasData() {
        return dataChecker != null && dataChecker.hasData();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (dataChecker != null)
            dataChecker.init(this);
    }

    public void setDataChecker(DataChecker dataChecker) {
        this.dataChecker = dataChecker;
    }
}
