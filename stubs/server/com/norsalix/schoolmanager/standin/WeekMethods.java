/*
 * Part of the stand-in for the school web service (see SchoolServer): the weekly class timetable (weekEvents, each on
 * a teacher class) and the weekly food programme (foods). Days are kept as "0".."6" (0 = Saturday) and meals as
 * "0".."3"; lists show them by name. Times come as unpadded "H:m" and are kept as "HH:mm".
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeekMethods
{
    static final String[] DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"};
    static final String[] MEALS = {"صبحانه", "میان وعده", "نهار", "عصرانه"};
    static final DateTimeFormatter TIME_IN = DateTimeFormatter.ofPattern("H:m");
    static final DateTimeFormatter TIME_OUT = DateTimeFormatter.ofPattern("HH:mm");

    /** The school's timetable of the year (days by name) and its teacher classes to choose from. */
    public String SelectWeekEvent(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : events(p))
        {
            JSONObject teacherClass = School.find("teacherClasses", "ID", e.optString("TeacherClassID"));
            JSONObject c = teacherClass == null ? null : School.find("classes", "ID", teacherClass.optString("ClassID"));
            list.add(obj("ID", e.optString("ID"), "ClassName", c == null ? "" : c.optString("ClassName"),
                    "EnumWeekDays", DAYS[Integer.parseInt(e.optString("WeekDays"))],
                    "StartTime", e.optString("StartTime"), "EndTime", e.optString("EndTime")));
        }
        return obj("WeekEventList", School.array(list), "TeacherClassroomsList", teacherClasses(p)).toString();
    }

    public String AddWeekEvent(Params p)
    {
        JSONObject row = entry(p, null);
        if (row == null)
            return "NotValid";
        School.put(row, "KindergartenID", p.get("KindergartenID"));
        School.put(row, "AcademicYearID", p.get("AcademicYearID"));
        School.insert("weekEvents", row);
        return "OK";
    }

    /**
     * One entry: its day as "0".."6", and under ID its teacher class's id, which the edit screen looks for among the
     * teacher classes (its own id is the WeekEventID asked for).
     */
    public String SelectOneWeekEvent(Params p)
    {
        JSONObject e = School.find("weekEvents", "ID", p.get("WeekEventID"));
        if (e == null)
            return "NotValid";
        return obj("WeekEventList", obj("ID", e.optString("TeacherClassID"), "StartTime", e.optString("StartTime"),
                        "EndTime", e.optString("EndTime"), "EnumWeekDays", e.optString("WeekDays")),
                "TeacherClassroomsList", teacherClasses(p)).toString();
    }

    public String EditWeekEvent(Params p)
    {
        JSONObject e = School.find("weekEvents", "ID", p.get("WeekEventID"));
        JSONObject edited = e == null ? null : entry(p, e.optString("TeacherClassID"));
        if (edited == null)
            return "NotValid";
        for (Iterator<String> keys = edited.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            School.put(e, key, edited.opt(key));
        }
        return "OK";
    }

    public String DeleteWeekEvent(Params p)
    {
        return School.remove("weekEvents", r -> r.optString("ID").equals(p.get("WeekEventID"))) ? "OK" : "NotValid";
    }

    /** The school's foods, day and meal by name. */
    public String SelectFoodEvent(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : School.rows("foods", r -> r.optString("KindergartenID").equals(p.get("KindergartenID"))))
            list.add(obj("ID", f.optString("ID"), "Title", f.optString("Title"),
                    "WeekDays", DAYS[Integer.parseInt(f.optString("WeekDays"))],
                    "FoodTypes", MEALS[Integer.parseInt(f.optString("FoodType"))]));
        return School.array(list).toString();
    }

    public String AddFoodEvent(Params p)
    {
        if (!isIndex(p.get("WeekDays"), DAYS) || !isIndex(p.get("FoodType"), MEALS)
                || p.get("Title") == null || p.get("Title").trim().isEmpty())
            return "NotValid";
        School.insert("foods", obj("KindergartenID", p.get("KindergartenID"), "Title", p.get("Title"),
                "FoodType", p.get("FoodType"), "WeekDays", p.get("WeekDays")));
        return "OK";
    }

    public String DeleteFoodEvent(Params p)
    {
        return School.remove("foods", r -> r.optString("ID").equals(p.get("FoodEventID"))) ? "OK" : "NotValid";
    }

    /** The school's entries of the year. */
    static List<JSONObject> events(Params p)
    {
        return School.rows("weekEvents", r -> r.optString("KindergartenID").equals(p.get("KindergartenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID")));
    }

    /** The teacher classes of the school's classes of the year, as the spinners show them. */
    static List<JSONObject> teacherClasses(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject tc : School.rows("teacherClasses", r -> true))
        {
            JSONObject c = School.find("classes", "ID", tc.optString("ClassID"));
            JSONObject teacher = School.find("teachers", "ID", tc.optString("TeacherID"));
            if (c != null && teacher != null && c.optString("KindergartenID").equals(p.get("KindergartenID"))
                    && c.optString("AcademicYearID").equals(p.get("AcademicYearID")))
                list.add(obj("ClassName", c.optString("ClassName"), "NameFamily", teacher.optString("NameFamily"),
                        "Title", tc.optString("Title"), "ID", tc.optString("ID")));
        }
        return list;
    }

    /** The entry's teacher class (the given one when none is sent), day and times; null if one is wrong. */
    static JSONObject entry(Params p, String teacherClassID)
    {
        if (p.get("TeacherClassID") != null)
            teacherClassID = p.get("TeacherClassID");
        String start = time(p.get("StartTime"));
        String end = time(p.get("EndTime"));
        if (School.find("teacherClasses", "ID", teacherClassID) == null || !isIndex(p.get("WeekDays"), DAYS)
                || start == null || end == null)
            return null;
        return obj("TeacherClassID", teacherClassID, "WeekDays", p.get("WeekDays"), "StartTime", start, "EndTime", end);
    }

    /** "H:m" as "HH:mm", or null. */
    static String time(String text)
    {
        try
        {
            return text == null ? null : LocalTime.parse(text.trim(), TIME_IN).format(TIME_OUT);
        }
        catch (DateTimeParseException e)
        {
            return null;
        }
    }

    /** Whether the text is the index of one of the items. */
    static boolean isIndex(String text, String[] items)
    {
        try
        {
            return Integer.parseInt(text) >= 0 && Integer.parseInt(text) < items.length;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
