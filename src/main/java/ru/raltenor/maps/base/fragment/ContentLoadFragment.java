/*
 * Shows either a progress container or a content frame holding the subclass's inside view. A flag
 * that starts true, and so starts on progress, decides which one is visible. The flag survives
 * recreation through the bundle and is applied in onCreateView. showContentProgress and
 * hideContentProgress update the flag first and then the views, so calls made before the view
 * exists are remembered.
 */
package ru.raltenor.maps.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.maps.R;

public abstract class ContentLoadFragment<P extends DataPresenter> extends LegalBaseMVPMenuFragment<P> {
    private static final String EXTRA_SHOW_CONTENT_PROGRESS = "extra_show_content_progress";
    private boolean showContentProgress = true;

    private View rlProgressContainer;
    private FrameLayout flContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A bundle without the key falls back to showing progress.
            showContentProgress = savedInstanceState.getBoolean(EXTRA_SHOW_CONTENT_PROGRESS, true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.raltenor_maps_layout_content_load, container, false);

        flContent = (FrameLayout) rootView.findViewById(R.id.container);
        // The inside view is inflated against the fragment's container but added to flContent.
        flContent.addView(onCreateInsideView(inflater, container, savedInstanceState));

        rlProgressContainer = rootView.findViewById(R.id.rl_progressContainer);
        // Applies the saved or default flag to the freshly built views.
        if (showContentProgress) {
            showContentProgress();
        } else {
            hideContentProgress();
        }
        return rootView;
    }

    protected View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // By default, the superclass's onCreateView supplies the content.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        flContent = null;
        rlProgressContainer = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_SHOW_CONTENT_PROGRESS, showContentProgress);
    }

    public void showContentProgress() {
        // The flag is set even when the views are null, so onCreateView can apply it later.
        showContentProgress = true;
        if (rlProgressContainer != null) {
            rlProgressContainer.setVisibility(View.VISIBLE);
        }
        if (flContent != null) {
            flContent.setVisibility(View.GONE);
        }
    }

    public void hideContentProgress() {
        showContentProgress = false;
        if (rlProgressContainer != null) {
            rlProgressContainer.setVisibility(View.GONE);
        }
        if (flContent != null) {
            flContent.setVisibility(View.VISIBLE);
        }
    }
}
