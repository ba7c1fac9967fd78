/*
 * Narrows the MVP fragment's presenter to type P: getPresenter casts the base presenter unchecked,
 * and subclasses must return a P from createPresenter.
 */
package ru.raltenor.maps.base.fragment;

import ru.raltenor.base.mvp.BaseMVPFragment;
import ru.raltenor.base.mvp.DataPresenter;

/** Фрагмент MVP с типизированным основным presenter. */
public abstract class BaseDelegateFragment<P extends DataPresenter> extends BaseMVPFragment {

    @Override
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        return (P) super.getPresenter();
    }

    @Override
    public abstract P createPresenter();
}
