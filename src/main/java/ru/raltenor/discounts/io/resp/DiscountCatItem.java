/*
 * Discount category with an id, an optional parent id and a name; deleted has no CursorField name,
 * unlike the other fields.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.discounts.utils.ParserUtils.CursorField;

public class DiscountCatItem implements Serializable {
    private static final long serialVersionUID = 1L;

    @CursorField(fieldName = "dc_category_id")
    public Long id;

    public Boolean deleted;

    @CursorField(fieldName = "dc_parent_id")
    public Long parentId;

    @CursorField(fieldName = "dc_category_name")
    public String name;
}
