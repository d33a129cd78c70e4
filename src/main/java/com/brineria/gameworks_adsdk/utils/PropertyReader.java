/*
 * Reads typed values from a string map, returning the given default (or 0, null or false) when the
 * map is null or the key is absent. Each getter parses the stored text on every call, and the map
 * is held by reference, so later changes to src are seen.
 */
package com.brineria.gameworks_adsdk.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//用以读取像是name=value样式的字符的相应类型值
public class PropertyReader
{
    /**
     * A dot is required, with optional digits on either side, so a value like "3" has no match and
     * getFloat returns the default.
     */
    private static final String regexFloat = "\\d*[.]\\d*";
    private HashMap<String,String> prop;
    public PropertyReader( HashMap<String, String> src )
    {
        prop = src;
    }

    public float getFloat( String name )
    {
        return getFloat( name, 0f );
    }

    public float getFloat( String name, float def )
    {
        if( prop == null )
        {
            return def;
        }

        if( prop.containsKey( name ) )
        {
            String val = prop.get( name );
            Pattern pm = Pattern.compile( PropertyReader.regexFloat );
            Matcher m = pm.matcher( val );
            // The first match must be longer than a lone "."; "x1.5y" gives 1.5, ".5" gives 0.5,
            // and "1.2.3" gives 1.2 from the first match.
            if( m.find() && m.group().length() > 1 )
            {
                return Float.parseFloat( m.group() );
            }
        }
        return def;
    }

    public float getInt( String name )
    {
        return getInt( name, 0 );
    }

    public int getInt( String name, int def )
    {
        if( prop == null )
        {
            return def;
        }

        if( prop.containsKey( name ) )
        {
            String val = prop.get( name );
            // All non-digits are dropped, so "-12px" gives 12 and "1.5" gives 15; more digits than
            // an int holds makes parseInt throw NumberFormatException.
            val = val.replaceAll( "[^0-9]", "");
            if( val.length() > 0 )
            {
                return Integer.parseInt( val );
            }
        }

        return def;
    }

    public String getString( String name )
    {
        return getString( name, null );
    }

    public String getString( String name, String def )
    {
        if( prop == null )
        {
            return def;
        }

        if( prop.containsKey( name ) )
        {
            // Returns the stored value even when that value is null.
            return prop.get( name );
        }
        return def;
    }

    public boolean getBoolean( String name )
    {
        return getBoolean( name, false );
    }

    public boolean getBoolean( String name, boolean def )
    {
        if( prop == null )
        {
            return def;
        }

        if( prop.containsKey( name ) )
        {
            // Only "true" in any letter case gives true; any other text gives false, and a null
            // stored value throws NullPointerException.
            if( prop.get( name ).toLowerCase().equals( "true" ) )
            {
                return true;
            }else{
                return false;
            }
        }

        return def;
    }
}
