/*
 * Part of the stand-in for the school web service (see SchoolServer): the parameters of one SOAP call, by name.
 */
package com.norsalix.schoolmanager.standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Params
{
    final Map<String, String> values = new LinkedHashMap<>();

    /** The parameter's text; null when it was sent nil or not at all. */
    public String get(String name)
    {
        return values.get(name);
    }

    public int getInt(String name)
    {
        return Integer.parseInt(get(name).trim());
    }

    @Override
    public String toString()
    {
        return values.toString();
    }
}
