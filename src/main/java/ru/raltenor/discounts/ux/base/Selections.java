/*
 * Builds an SQL selection string together with its positional argument list, as used for content
 * provider queries. Each method appends text to selection, and every method that writes a "?"
 * appends its value to selectionArgs in the same order, so placeholders and arguments stay
 * aligned. Connectives and brackets are never inserted automatically: callers place and(), or(),
 * oBracket() and cBracket() themselves, and the bracket counters let them check whether a closing
 * bracket is still owed.
 */
package ru.raltenor.discounts.ux.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Selections {
	private String selection = "";
	private int countOBrackets = 0;
	private int countCBrackets = 0;
	private List<String> selectionArgs = new ArrayList<String>();

	public Selections oBracket() {
		selection += " ( ";
		countOBrackets++;
		return this;
	}

	public Selections cBracket() {
		selection += " ) ";
		countCBrackets++;
		return this;
	}

	public Selections addSelection(String filterStr) {
		selection += filterStr;
		return this;
	}

	/**
	 * Делит по пробельным символам и разбивает на LIKE select запрос
	 */
	public Selections fullLike(String column, String filter) {
		String[] columnsNames = normalizeStringAsArray(filter);
		return fullLike(column, columnsNames);
	}

	/**
	 * Collapses runs of spaces, lower-cases, then splits on single spaces; for example "Coffee
	 * Shop" gives ["coffee", "shop"]. Only spaces are collapsed, and a leading space yields an
	 * empty first element, which fullLike skips.
	 */
	public static String[] normalizeStringAsArray(String filter) {
		while (filter.contains("  ")) {
			filter = filter.replace("  ", " ");
		}
		return filter.toLowerCase().split(" ");
	}

	/**
	 * Строит сочетание Like
	 */
	public Selections fullLike(String column, String[] columnsNames) {
		// Each non-blank word adds "column LIKE ?" joined by AND, with the word wrapped as %word%;
		// for example name and ["coffee", "shop"] append " ( name LIKE ?  AND name LIKE ?  ) "
		// with args "%coffee%", "%shop%". If every word is blank, nothing is appended.
		int length = columnsNames.length;
		if (0 < length) {
			String touple = "";
			for (String name : columnsNames) {
				name = name.trim();
				if (!TextUtils.isEmpty(name)) {
					if (0 < touple.length()) {
						touple += " AND ";
					}
					touple += column + " LIKE ? ";
					selectionArgs.add(text(name));
				}
			}
			if (!TextUtils.isEmpty(touple)) {
				selection += " ( " + touple + " ) ";
			}
		}
		return this;
	}

	public Selections equal(String column, String value) {
		return operator(column, "=", value);
	}

	public Selections operator(String column, String operatorSign, String value) {
		selection += column + " " + operatorSign + " ? ";
		selectionArgs.add(value);
		return this;
	}

	public Selections notEqual(String column, String value) {
		return operator(column, "!=", value);
	}

	public Selections and() {
		selection += " AND ";
		return this;
	}

	public Selections or() {
		selection += " OR ";
		return this;
	}

	public Selections like(String column, String value) {
		return operator(column, "LIKE", value);
	}

	public Selections in(String column, List<?> values) {
		return operatorWithValues(column, "IN", values);
	}

	public Selections notIn(String column, List<?> values) {
		return operatorWithValues(column, "NOT IN", values);
	}

	/**
	 * A null or empty list appends neither text nor arguments. Otherwise one "?" is written per
	 * value; for example in("id", [1, 2]) appends "id IN ( ?, ?)" with args "1", "2".
	 */
	public Selections operatorWithValues(String column, String op, List<?> values) {
		if ((null != values) && (0 != values.size())) {
			String questions = "";
			for (Object value : values) {
				if (0 < questions.length()) {
					questions += ", ";
				}
				questions += "?";
				selectionArgs.add(String.valueOf(value));
			}
			selection += column + " " + op + " ( " + questions + ")";
		}
		return this;
	}

	public String[] getSelectionsArgs() {
		return selectionArgs.toArray(new String[selectionArgs.size()]);
	}

	/**
	 * Returns the internal list itself, so additions made by the caller become selection
	 * arguments.
	 */
	public List<String> getSelectionArgs() {
		return selectionArgs;
	}

	public boolean needCBracket() {
		return countOBrackets > countCBrackets;
	}

	public int getCountOBrackets() {
		return countOBrackets;
	}

	public int getCountCBrackets() {
		return countCBrackets;
	}

	public String getSelection() {
		return selection;
	}

	public boolean isEmptySelection() {
		return TextUtils.isEmpty(selection);
	}

	/**
	 * Wraps the value in % so that LIKE matches it anywhere in the column.
	 */
	public static String text(String str) {
		return "%" + str + "%";
	}
}
