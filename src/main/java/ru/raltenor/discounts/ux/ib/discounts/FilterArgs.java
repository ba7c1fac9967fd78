package ru.raltenor.discounts.ux.ib.discounts;

import android.text.TextUtils;

import ru.raltenor.discounts.ux.ib.discounts.helper.DiscountMarkerInfo;

/*
  Класс для информации по фильтру;
  Все бизнес-методы в этом классе, который обеспечивает логику отбора информации.
 */
public class FilterArgs {
	/*
	Идентификатор категории скидок (тип скидки)
	 */
	public Long discountCatId;
	/*
	Идентификаторы фирменных точек (торговых центров)
	 */
	public Long[] companyPointIds;
	/*
	Идентификаторы фирм
	 */
	public Long[] companyIds;
	/*
	Исходный текст для фильтра данных
	 */
	public String filterText;
	/**
	 * Cache fields: the category id and the filter text last turned into their match form, with
	 * the results.
	 */
	private Long lastDiscountCatId;
	private String categoryIdWithComma;
	private String lastFilterText;
	private String[] splitLastFilterText;
	private boolean isAnimated;

	public FilterArgs(){

	}
	/**
	 * The arrays are shared, not copied, so a copy compares equal to its source under equals.
	 */
	public FilterArgs(FilterArgs copyFrom){
		this.discountCatId = copyFrom.discountCatId;
		this.companyPointIds = copyFrom.companyPointIds;
		this.companyIds = copyFrom.companyIds;
		this.filterText = copyFrom.filterText;
	}
	
	private boolean equalsObjects(Object o1, Object o2){
		//Сравнение с учетом равенства null
		if(o1==null && o2==null){
			return true;
		}else if(o1==null || o2==null){
			return false;
		}else {
			return o1.equals(o2);
		}
	}
	/**
	 * Two nulls count as different here, so a null category id is never treated as cached.
	 */
	private boolean equalsLong(Long l1, Long l2){
        //Если хотя бы одно значение null, значения считаются разными
        if(l1==null || l2==null){
			return false;
        }else {
			return l1.equals(l2);
        }
    }

	/**
	 * Arrays are compared by reference through Object.equals. Filters with equal contents in
	 * different arrays are not equal.
	 */
	@Override
	public boolean equals(Object o) {
		//Простое контрольное сравнение, чтобы понять, изменилось ли содержимое фильтра.
		if(!(o instanceof  FilterArgs)){
			return false;
		}
		FilterArgs o1 = this;
		FilterArgs o2 = (FilterArgs)o;
		return	equalsObjects(o1.discountCatId,o2.discountCatId)
				&&equalsObjects(o1.filterText,o2.filterText)
				&&equalsObjects(o1.companyPointIds,o2.companyPointIds)
				&&equalsObjects(o1.companyIds,o2.companyIds);
	}

	/*
		Определяет, входит ли идентификатор торговой точки в условие фильтра.
	 */
	public boolean	containsCompanyPointId(Long companyPointId){
		// A null or empty id list matches nothing. The callers check for a null list first, so an
		// empty non-null list hides every marker.
		if(companyPointId==null || companyPointIds==null || companyPointIds.length==0){
			return false;
		}
		for(int i=0;i<companyPointIds.length;i++){
			if(companyPointId.equals(companyPointIds[i])){
				return true;
			}
		}
		return false;
	}

	/*
		Определяет, входит ли идентификатор компании в условие фильтра.
	 */
	public boolean containsCompanyId(Long companyId){
		if(companyId == null || companyIds==null || companyIds.length==0){
			return false;
		}
		for(int i=0;i<companyIds.length;i++){
			if(companyId.equals(companyIds[i])){
				return true;
			}
		}
		return false;
	}

	/*
	Проверка входит ли обьект в значения фильтра
	*/
	public boolean isVisibleMarker(DiscountMarkerInfo discountMarkerInfo){
		if(discountMarkerInfo==null) {return false;}
		//Проверка исходного текста и наименования торговой точки и адреса
		boolean firstFilterVisible = true;
		if(!TextUtils.isEmpty(filterText)){
			boolean containText = containsAll(getSplitFilterText(filterText),discountMarkerInfo.normName);
			boolean containAddress = containsAll(getSplitFilterText(filterText),discountMarkerInfo.normAddress);
			firstFilterVisible = containAddress || containText;
			if(!firstFilterVisible){
				return false;
			}
		}
		if(!TextUtils.isEmpty(getCategoryIdWithComma())){
			// categoryIds is searched as a substring for ",id,". For example, id 12 matches
			// ",3,12," but not ",112,".
			if(!discountMarkerInfo.categoryIds.contains(getCategoryIdWithComma())){
				return false;
			}
			if(companyPointIds!=null){
				return containsCompanyPointId(discountMarkerInfo.companyPointId)
						&& (companyIds==null || containsCompanyId(discountMarkerInfo.companyId));
			}else if(companyIds!=null){
				return containsCompanyId(discountMarkerInfo.companyId);
			}else {
				return true;
			}

		}
		if(companyPointIds!=null){
			//Фильтр по торгоым центрам
			if(!containsCompanyPointId(discountMarkerInfo.companyPointId)){
				return false;//маркер не подходит под фильтр по торговымм центрам
			}
			if(companyIds==null){
				return true;
			}else {
				return containsCompanyId(discountMarkerInfo.companyId);
			}
		}else if(companyIds!=null){
			return containsCompanyId(discountMarkerInfo.companyId);
		}
		if(!TextUtils.isEmpty(filterText)){
			return firstFilterVisible;
		}
		return true;
	}

	/**
	 * Caches the ",id," form of discountCatId. For example, 12 gives ",12,". A null id gives an
	 * empty string, which turns the category check off.
	 */
	public CharSequence getCategoryIdWithComma() {
		if(!equalsLong(lastDiscountCatId,discountCatId)){
			lastDiscountCatId = discountCatId;
			if(lastDiscountCatId!=null){
				categoryIdWithComma = "," + discountCatId + ",";
			}else {
				categoryIdWithComma = "";
			}
		}
		return categoryIdWithComma;
	}

	public void setAnimated() {
		this.isAnimated = true;
	}

	//Признак анимации вначале активности
	public boolean isAnimated() {
		return isAnimated;
	}

	/**
	 * Every token must be a substring of text. Order and position do not matter.
	 */
	private boolean containsAll(String[] splitContains,String text){
		for(int i=0;i<splitContains.length;i++){
			if(!text.contains(splitContains[i])){
				return false;
			}
		}
		return true;
	}

	/**
	 * Lowercases the text, collapses runs of spaces and splits on single spaces. For example,
	 * "Coffee  House" gives ["coffee", "house"].
	 */
	private String[] getSplitFilterText(String filterText){
		if(!filterText.equals(lastFilterText)){
			lastFilterText = filterText.toLowerCase();
			while (lastFilterText.contains("  ")){
				lastFilterText = lastFilterText.replace("  "," ");//двойные пробелы
			}
			splitLastFilterText = lastFilterText.split(" ");
		}
		return splitLastFilterText;
	}
}
