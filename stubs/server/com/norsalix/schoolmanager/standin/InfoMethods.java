/*
 * Part of the stand-in for the school web service (see SchoolServer): the school's contact and about text,
 * feedback, the manager's password and the online classrooms.
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InfoMethods
{
    static final String[] CONTACT = {"Tell", "Address", "CallClock", "EmailAddress", "Website", "Instagram", "Telegram"};

    public String SelectContactAbout(Params p)
    {
        JSONObject contact = School.find("contacts", "KindergartenID", p.get("KindengardenID"));
        if (contact == null)
            return "[]";
        JSONObject row = new JSONObject();
        for (String key : CONTACT)
            School.put(row, key, contact.optString(key));
        School.put(row, "aboutTxt", contact.optString("aboutTxt"));
        return School.array(List.of(row)).toString();
    }

    public String EditContact(Params p)
    {
        JSONObject contact = School.find("contacts", "KindergartenID", p.get("KinderID"));
        for (String key : CONTACT)
            School.put(contact, key, p.get(key));
        return "OK";
    }

    public String EditAbout(Params p)
    {
        School.put(School.find("contacts", "KindergartenID", p.get("KinderID")), "aboutTxt", p.get("Description"));
        return "OK";
    }

    /** A comment or suggestion; the app sends the manager's ID as StudentID. */
    public String AddFeedback_Suggestions(Params p)
    {
        School.insert("feedback", obj("UserID", p.get("StudentID"), "UserRoleID", p.get("UserRoleID"),
                "Description", p.get("Description")));
        return "OK";
    }

    public String ChangeManagerPassword(Params p)
    {
        JSONObject manager = School.find("managers", "ID", p.get("UserID"));
        if (manager == null || !manager.optString("Password").equals(p.get("CurrentPass")))
            return "NotValid";
        School.put(manager, "Password", p.get("NewPass"));
        return "OK";
    }

    public String SelectSchoolOnlineClassrooms(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : School.rows("onlineClassrooms", r -> r.optString("KindergartenID").equals(p.get("KinderID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID"))))
            list.add(obj("NameFamily", c.optString("NameFamily"), "AdobeLink", c.optString("AdobeLink")));
        return School.array(list).toString();
    }
}
