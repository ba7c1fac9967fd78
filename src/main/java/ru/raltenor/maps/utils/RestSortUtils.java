/*
 * Base for lists of sort options. A subclass registers each option in initSortList through add or
 * addDefault, giving a label resource and enum constants whose names form the sort order. Callers
 * then read the labels, the default position, and the label or order at a list index.
 */
package ru.raltenor.maps.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class RestSortUtils {
	protected abstract void initSortList();
	
	public List<String> getSortNames(Context ctx) {
		List<String> resSortList = new ArrayList<String>();

		for (Sort s : sorts) {
			resSortList.add(ctx.getString(s.labelResIs));
		}

		return resSortList;
	}

	private List<Sort> sorts = new ArrayList<Sort>();

	/**
	 * initSortList runs from this constructor, so subclass fields are not yet initialized when it
	 * runs. sorts is ready, because its initializer runs before the constructor body.
	 */
	public RestSortUtils() {
		initSortList();
	}

	protected void add(int labelResId, Enum... enums) {
		add(labelResId, false, enums);
	}

	protected void addDefault(int labelResId, Enum... enums) {
		add(labelResId, true, enums);
	}
	
	private void add(int labelResId, boolean isDefaultSelect, Enum... enums) {
		List<String> resSort = new ArrayList<String>();
		// Enum values are stored by name() in the given order.
		for (Enum e : enums) {
			resSort.add(e.name());
		}
		Sort s = new Sort(labelResId, resSort);
		s.setDefaultSelect(isDefaultSelect);
		sorts.add(s);
	}

	public int getSelectedElementPosition(){
    	// The first option marked as default wins, and with none marked the position is 0.
    	int selectedPosition = 0;
    	int i = 0;
    	for (RestSortUtils.Sort s : sorts) {
    		if (s.isDefaultSelect) {
    			selectedPosition = i;
    			break;
    		}
    		++i;
    	}
    	return selectedPosition;
    }
	
	public Integer getSortLabelResIdByPosition(Integer position) {
        // A null position, or one past the end (e.g. 3 with three options), gives null. A negative
        // position makes get throw.
        if (position!=null&&sorts.size()>position)
        {
            return sorts.get(position).labelResIs;
        }
        return null;
    }
	
	public List<String> getSortOrderByPosition(Integer position) {
        if (position!=null&&sorts.size()>position)
        {
            return sorts.get(position).sortOrder;
        }
        return null;
    }
	
	protected List<Sort> getSorts(){
		return sorts;
	}
	
	public static class Sort {

    	public int labelResIs;
    	public List<String> sortOrder;
    	public boolean isDefaultSelect;

		public Sort(int labelResIs, List<String> sortOrder) {
			this.labelResIs = labelResIs;
			this.sortOrder = sortOrder;
			this.isDefaultSelect = false;
		}

		public void setDefaultSelect(boolean isDefaultSelect) {
			this.isDefaultSelect = isDefaultSelect;
		}
    }
}
