/*
 * Parameter set extending BaseParams with one nullable Long value.
 */
package ru.raltenor.schoolmeals.ui;

import ru.raltenor.schoolmeals.util.BaseParams;

public class ValueParams extends BaseParams {

	public Long value;

}
