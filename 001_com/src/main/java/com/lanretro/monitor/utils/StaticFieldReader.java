package com.lanretro.monitor.utils;

import java.lang.reflect.Field;

// Returns the value of the first readable public static field among fieldNames, or defValue.
public final class StaticFieldReader 
{
    public static Object getStaticFieldValue(Class<?> theClass, 
                                             Object instance, 
                                             String[] fieldNames, 
                                             Object defValue)
    {
        Object value = defValue;
        for(String fieldName : fieldNames)
        {
            try
            {
                Field fieldObj = theClass.getField(fieldName);
                value = fieldObj.get(null);
                break;
            }
            catch(Throwable e)
            {
            }
        }
        return value;
    }
}
