/*
 * ReasonException with a fixed message for content that is not available in demo mode; it
 * overrides both the localized user message and getMessage, so neither depends on the payload set
 * by the code-0 constructor.
 */
package ru.raltenor.base.services;

import android.content.Context;

import lib.common.res.Strings;

public class DemoException extends ReasonException {

    @Override
    public String getUserMessage(Context context) {
        return context.getString(Strings.no_demo_content);
    }

    @Override
    public String getMessage() {
        return "Недоступно в демо-режиме";
    }

    protected DemoException() {
        super(0, null);
    }
}
