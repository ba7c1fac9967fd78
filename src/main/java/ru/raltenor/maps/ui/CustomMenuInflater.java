package ru.raltenor.maps.ui;

import android.content.Context;

import androidx.appcompat.view.SupportMenuInflater;

/** Инфлейтер меню, понимающий атрибуты app:showAsAction и app:actionViewClass. */
public class CustomMenuInflater extends SupportMenuInflater {
    public CustomMenuInflater(Context context) {
        super(context);
    }
}
