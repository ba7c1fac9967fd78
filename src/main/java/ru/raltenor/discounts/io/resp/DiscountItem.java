/*
 * One discount offer tied to a company, point, category and program, with card-type bounds, texts
 * and validity dates.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.discounts.utils.ParserUtils.CursorField;

public class DiscountItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id, deleted, forWholeCompany and programId carry no CursorField name.
     */
    public Long id;
    public Boolean deleted;
    public Boolean forWholeCompany;

    public Long programId;

    @CursorField(fieldName = "d_company_id")
    public Long companyId;

    @CursorField(fieldName = "d_company_point_id")
    public Long companyPointId;

    @CursorField(fieldName = "d_category_id")
    public Long categoryId;

    @CursorField(fieldName = "d_validity")
    public String validity;

    /**
     * Card types here are a typed array, unlike the JSON string that the CompanyDiscountPoint
     * subclasses keep.
     */
    @CursorField(fieldName = "d_card_types")
    public DiscountCardTypeItem[] cardTypes;

    @CursorField(fieldName = "d_caption")
    public String caption;

    @CursorField(fieldName = "d_discount")
    public String discount;

    @CursorField(fieldName = "d_announcement")
    public String announcement;

    @CursorField(fieldName = "d_instructions")
    public String instructions;

    @CursorField(fieldName = "d_conditions")
    public String conditions;

    /**
     * Dates come in two forms: these strings have no column name, while the Long fields below do.
     */
    public String startDate;
    public String endDate;

    @CursorField(fieldName = "d_start_date")
    public Long startDateLong;

    @CursorField(fieldName = "d_end_date")
    public Long endDateLong;

}
