/*
 * Company record with name, description, contacts and its points; id, name, description and
 * contacts carry CursorField names, while deleted and points do not.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.discounts.utils.ParserUtils.CursorField;

public class CompanyItem implements Serializable {
    private static final long serialVersionUID = 1L;

    @CursorField(fieldName = "c_company_id")
    public Long id;
    public Boolean deleted;

    @CursorField(fieldName = "c_name")
    public String name;

    @CursorField(fieldName = "c_description")
    public String description;

    @CursorField(fieldName = "c_contacts")
    public Contact contacts;

    public CompanyPointItem[] points;
}
