/*
 * Part of the stand-in for the school web service (see SchoolServer): the school's data, in memory, seeded from
 * stubs/server/school.json. Every method works on these tables; reset() brings the seed back.
 */
package com.norsalix.schoolmanager.standin;

import android.icu.util.PersianCalendar;
import android.icu.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public final class School
{
    static final File SEED = new File("stubs/server/school.json");

    private static JSONObject data;

    private School()
    {
    }

    public static synchronized void reset()
    {
        try
        {
            data = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8));
        }
        catch (IOException | JSONException e)
        {
            throw new IllegalStateException("seed data " + SEED, e);
        }
    }

    static synchronized JSONObject data()
    {
        if (data == null)
            reset();
        return data;
    }

    /** A table of rows; created empty when the seed has none. */
    public static JSONArray table(String name)
    {
        JSONArray table = data().optJSONArray(name);
        if (table == null)
        {
            table = new JSONArray();
            put(data(), name, table);
        }
        return table;
    }

    public static List<JSONObject> rows(String table, Predicate<JSONObject> filter)
    {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++)
        {
            JSONObject row = rows.optJSONObject(i);
            if (filter.test(row))
                out.add(row);
        }
        return out;
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public static JSONObject find(String table, String field, String value)
    {
        List<JSONObject> found = rows(table, r -> String.valueOf(r.opt(field)).equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean remove(String table, Predicate<JSONObject> filter)
    {
        JSONArray rows = table(table);
        boolean removed = false;
        for (int i = rows.length() - 1; i >= 0; i--)
        {
            if (filter.test(rows.optJSONObject(i)))
            {
                rows.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** Adds the row with the next free numeric ID, and returns that ID. */
    public static String insert(String table, JSONObject row)
    {
        int max = 0;
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++)
            max = Math.max(max, rows.optJSONObject(i).optInt("ID"));
        String id = String.valueOf(max + 1);
        put(row, "ID", id);
        rows.put(row);
        return id;
    }

    /** JSONObject.put without the checked exception. */
    public static JSONObject put(JSONObject o, String key, Object value)
    {
        try
        {
            return o.put(key, value);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(key, e);
        }
    }

    /** A JSON object of the given keys and values, in that order. */
    public static JSONObject obj(Object... keysAndValues)
    {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    /** A Persian date y/M/d as the Gregorian yyyy-MM-dd the selects answer; empty stays empty. */
    public static String gregorian(String persian)
    {
        if (persian == null || persian.trim().isEmpty())
            return "";
        String[] ymd = persian.trim().split("/");
        PersianCalendar calendar = new PersianCalendar(TimeZone.GMT_ZONE);
        calendar.clear();
        calendar.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    /** A teacher's or clerk's row as their selects answer it: Gender and IsDisable true/false, BirthDay Gregorian. */
    public static String person(JSONObject row)
    {
        return obj("NameFamily", row.optString("NameFamily"), "Mobile", row.optString("Mobile"),
                "Gender", row.optString("Gender").equals("1"), "IsDisable", row.optBoolean("IsDisable"),
                "CodeMelli", row.optString("CodeMelli"), "BirthDay", row.optString("BirthDay")).toString();
    }

    /** Stores a teacher's or clerk's edit: BirthDay Persian y/M/d, Gender 0/1, IsDisable "0"/"1". */
    public static void editPerson(JSONObject row, Params p)
    {
        put(row, "NameFamily", p.get("NameFamily"));
        put(row, "Mobile", p.get("Mobile"));
        put(row, "CodeMelli", p.get("CodeMelli") == null ? "" : p.get("CodeMelli"));
        put(row, "BirthDay", gregorian(p.get("BirthDay")));
        put(row, "Gender", String.valueOf(p.getInt("Gender")));
        put(row, "IsDisable", "1".equals(p.get("IsDisable")));
    }

    /** Today's Persian date by the Java clock (ICU's own reads Robolectric's 1970 clock), put into the format. */
    public static String persianToday(String format)
    {
        PersianCalendar today = new PersianCalendar(new Date());
        return String.format(Locale.US, format, today.get(PersianCalendar.YEAR), today.get(PersianCalendar.MONTH) + 1,
                today.get(PersianCalendar.DAY_OF_MONTH));
    }

    public static JSONArray array(List<JSONObject> rows)
    {
        return new JSONArray(rows);
    }
}
