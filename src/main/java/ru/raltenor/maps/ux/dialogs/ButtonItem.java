/*
 * Holds one dialog button's label and look: the label is a String, an Integer string resource or
 * any other object, plus background, text colour, a disable flag and gravity, centred by default.
 */
package ru.raltenor.maps.ux.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

public class ButtonItem 
{
    private Object nameObject;
    private String nameString;
    private int nameInt = 0;
    public int backgroundResId;
    public int textColorResId;
    public boolean disable;
    public int gravity = Gravity.CENTER;
    
    /**
     * Returns a non-empty string first, then the object's text, and otherwise resolves nameInt as
     * a string resource.
     */
    public String getName(Context context)
    {
    	if(!TextUtils.isEmpty(nameString))
    		return nameString;
		
    	if(nameObject != null)
    		return String.valueOf(nameObject);
    		
        return context.getString(nameInt);
    }
    
    public void setName(Object obj)
    {
    	if(obj instanceof String)
    		nameString = (String)obj;
    	else if(obj instanceof Integer)
        	nameInt = (Integer)obj;
    	else
    		nameObject = obj;
    }
    
    public Object getName()
	{
    	if(nameString != null)
    		return nameString;
    	
    	if(nameObject != null)
    		return nameObject;
    		
        return nameInt;
	}
}
