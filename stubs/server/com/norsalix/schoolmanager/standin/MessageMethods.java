/*
 * Part of the stand-in for the school web service (see SchoolServer): messages between the manager and the
 * school's teachers (UserRoleID "7") and clerks ("9").
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageMethods
{
    public String SelectSchoolManagerTeacherMessage(Params p)
    {
        return people("teachers", "7", p);
    }

    public String SelectSchoolManagerClerkMessage(Params p)
    {
        return people("clerks", "9", p);
    }

    /** The school's people of one kind, each with the number of their messages the manager hasn't read. */
    static String people(String table, String role, Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject person : School.rows(table, r -> r.optString("KindergartenID").equals(p.get("KindergartenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID"))))
        {
            int unread = conversation(p.get("ManagerID"), person.optString("ID"), role).stream()
                    .filter(m -> !m.optBoolean("FromManager") && !m.optBoolean("Read")).toArray().length;
            list.add(obj("ID", person.optString("ID"), "NameFamily", person.optString("NameFamily"), "Count", String.valueOf(unread)));
        }
        return School.array(list).toString();
    }

    static List<JSONObject> conversation(String managerID, String userID, String role)
    {
        return School.rows("messages", m -> m.optString("ManagerID").equals(managerID)
                && m.optString("UserID").equals(userID) && m.optString("UserRoleID").equals(role));
    }

    /** The conversation with one person, oldest first; their messages to the manager are read from now on. */
    public String SelectPersonMessage(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : conversation(p.get("ManagerID"), p.get("UserID"), p.get("UserRoleID")))
        {
            list.add(obj("Text", m.optString("Text"), "Date", m.optString("Date"),
                    "FromManager", m.optBoolean("FromManager") ? "1" : "0"));
            if (!m.optBoolean("FromManager"))
                School.put(m, "Read", true);
        }
        return School.array(list).toString();
    }

    /** A message from the manager to one person, or to each person of a group (UserID a JSON array of {ID}). */
    public String AddPersonMessage(Params p) throws JSONException
    {
        List<String> to = new ArrayList<>();
        if ("Group".equals(p.get("UserType")))
        {
            JSONArray group = new JSONArray(p.get("UserID"));
            for (int i = 0; i < group.length(); i++)
                to.add(group.getJSONObject(i).getString("ID"));
        }
        else
            to.add(p.get("UserID"));
        String date = School.persianToday("%04d/%02d/%02d");
        for (String userID : to)
            School.insert("messages", obj("ManagerID", p.get("ManagerID"), "UserID", userID, "UserRoleID", p.get("UserRoleID"),
                    "FromManager", true, "Text", p.get("Text"), "Date", date, "Read", false));
        return "OK";
    }
}
