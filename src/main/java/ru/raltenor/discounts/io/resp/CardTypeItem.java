/*
 * Describes one card type with its id, name, pay-system name and order number, each tied to a
 * CursorField column name; deleted has no such name.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.discounts.utils.ParserUtils.CursorField;

public class CardTypeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    @CursorField(fieldName = "ct_card_type_id")
    public Long id;

    public Boolean deleted;

    @CursorField(fieldName = "ct_name")
    public String name;

    @CursorField(fieldName = "ct_pay_system_name")
    public String paySystemName;

    @CursorField(fieldName = "ct_order_number")
    public Long orderNumber;
}
