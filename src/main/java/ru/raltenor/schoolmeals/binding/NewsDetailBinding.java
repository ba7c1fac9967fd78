/*
 * Binds the news detail screen. inflate builds the view tree from fragment_news_detail, and bind
 * looks up each required child by ID, failing fast when one is absent. Callers then use the public
 * final fields to reach the swipe-refresh container, the toolbar and the date, text and title
 * views. getRoot returns the LinearLayout at the top of the layout.
 */
package ru.raltenor.schoolmeals.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import ru.raltenor.schoolmeals.R;

public final class NewsDetailBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final SwipeRefreshLayout refreshLayout;

    public final Toolbar toolBar;

    public final TextView date;

    public final TextView newsText;

    public final TextView newsTitle;

    private NewsDetailBinding(LinearLayout rootView, AppBarLayout appBarLayout,
      SwipeRefreshLayout refreshLayout, Toolbar toolBar,
      TextView date, TextView newsText, TextView newsTitle) {
        this.rootView = rootView;
        this.refreshLayout = refreshLayout;
        this.toolBar = toolBar;
        this.date = date;
        this.newsText = newsText;
        this.newsTitle = newsTitle;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NewsDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
        // The layout is always inflated detached, so the returned view is the layout root itself
        // rather than the parent, and bind can cast it. When attachToParent is true, parent must
        // be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.fragment_news_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up six views in a fixed order, from appBarLayout to tvNewsTitle. id is set before each
     * lookup, so breaking out of the labeled block leaves it holding the ID of the first missing
     * view.
     */
    public static NewsDetailBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
            if (appBarLayout == null) {
                break missingId;
            }
            id = R.id.refreshLayout;
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            if (refreshLayout == null) {
                break missingId;
            }
            id = R.id.toolBar;
            Toolbar toolBar = (Toolbar) rootView.findViewById(R.id.toolBar);
            if (toolBar == null) {
                break missingId;
            }
            id = R.id.tvDate;
            TextView date = (TextView) rootView.findViewById(R.id.tvDate);
            if (date == null) {
                break missingId;
            }
            id = R.id.tvNewsText;
            TextView newsText = (TextView) rootView.findViewById(R.id.tvNewsText);
            if (newsText == null) {
                break missingId;
            }
            id = R.id.tvNewsTitle;
            TextView newsTitle = (TextView) rootView.findViewById(R.id.tvNewsTitle);
            if (newsTitle == null) {
                break missingId;
            }
            // The cast requires the layout root to be a LinearLayout; any other root type throws
            // ClassCastException here instead of the missing-view error.
            return new NewsDetailBinding((LinearLayout) rootView, appBarLayout,
              refreshLayout, toolBar, date, newsText, newsTitle);
        }
        // This line is reached only through a break. For example, if tvDate is absent, id equals
        // R.id.tvDate and the message ends with that view's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
