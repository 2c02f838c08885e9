/*
 * Read-only lookup over a string map given at construction, where a missing key reads as an empty
 * string or as false.
 */
package cn.obtezo.mediaplayer;

import java.util.HashMap;

public class ObtezoProperty 
{
    private HashMap<String,String> mPropertiesMap = new HashMap<String,String>();
    
    public ObtezoProperty(HashMap<String,String> propertiesMap)
    {
        // Keeps the caller's map itself, so later changes to it show here; the map from the field
        // initializer is dropped.
        mPropertiesMap = propertiesMap;
    }

    /**
     * A key mapped to null returns null, not "", because containsKey is still true.
     */
    public String getStringValue(String propertyKey)
    {

        String str = "";
        if(mPropertiesMap.containsKey(propertyKey))
        {
            str = mPropertiesMap.get(propertyKey);
        }
        
        return str;
    }
    
    /**
     * Only the exact text "true" gives true; a missing key, "TRUE", null or any other value gives
     * false.
     */
    public boolean getBoolenValue(String propertyKey)
    {
        boolean result = false;
        
        if(mPropertiesMap.containsKey(propertyKey))
        {
            String value = mPropertiesMap.get(propertyKey);
            if("true".equals(value))
            {
                result = true;
            }
            else if("false".equals(value))
            {
                result = false;
            }
        }
        return result;
    }
}
