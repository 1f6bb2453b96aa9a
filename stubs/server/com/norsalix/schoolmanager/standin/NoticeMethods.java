/*
 * Part of the stand-in for the school web service (see SchoolServer): the school's notices to classes, the notices
 * report and the surveys. Notices keep their title and text as plain text; they travel as Base64 of UTF-8.
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class NoticeMethods
{
    /** The school's notices of the year, and its classes to send to. */
    public String CreateSchoolInfoNews(Params p)
    {
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject n : notices(p.get("KindergartenID"), p.get("AcademicYearID")))
            news.add(obj("ID", n.optString("ID"), "Title", encode(n.optString("Title")), "SendTime", n.optString("SendTime"),
                    "Sender", sender(n), "NewsText", encode(n.optString("NewsText"))));
        return obj("InfoNews", School.array(news), "ClassList", classes(p)).toString();
    }

    /** A notice to all the school's classes (ResiverType "0") or to those in the ClassID array ("1"). */
    public String AddClassroomNotification(Params p) throws JSONException
    {
        JSONArray to = new JSONArray();
        if ("0".equals(p.get("ResiverType")))
            for (JSONObject c : classRows(p))
                to.put(c.optString("ID"));
        else
        {
            JSONArray chosen = new JSONArray(p.get("ClassID"));
            for (int i = 0; i < chosen.length(); i++)
                to.put(chosen.getJSONObject(i).getString("ID"));
        }
        School.insert("notices", obj("KindergartenID", p.get("KindergartenID"), "AcademicYearID", p.get("AcademicYearID"),
                "SenderID", p.get("SenderID"), "Title", decode(p.get("Title")), "NewsText", decode(p.get("NewsText")),
                "SendTime", School.persianToday("%d/%02d/%02d"),
                "Classes", to));
        return "OK";
    }

    public String DeleteNotification(Params p)
    {
        return School.remove("notices", n -> n.optString("ID").equals(p.get("NotifyID"))) ? "OK" : "NotValid";
    }

    /** The report of the notices the school sent in the year: sender, Base64 title, date. */
    public String SelectSchoolReportNews(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : notices(p.get("KindergartenID"), p.get("AcademicYearsID")))
            list.add(obj("NameFamily", sender(n), "Title", encode(n.optString("Title")), "sendDate", n.optString("SendTime")));
        return School.array(list).toString();
    }

    /** The school's classes, and its surveys with each option's votes. */
    public String selectSurvey(Params p)
    {
        List<JSONObject> surveys = new ArrayList<>();
        for (JSONObject s : School.rows("surveys", r -> r.optString("KindergartenID").equals(p.get("KindergartenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID"))))
        {
            List<JSONObject> counts = new ArrayList<>();
            JSONArray options = s.optJSONArray("Options");
            for (int i = 0; i < options.length(); i++)
                counts.add(obj("Items", options.optJSONObject(i).optString("Option"), "Count", options.optJSONObject(i).optInt("Votes")));
            surveys.add(obj("Question", s.optString("Question"), "Count", School.array(counts)));
        }
        return obj("ClassList", classes(p), "SurveyList", School.array(surveys)).toString();
    }

    /** A survey of 2 to 5 options, for one class or (ClassID "0") for all. */
    public String AddSurvey(Params p) throws JSONException
    {
        JSONArray options = new JSONArray(p.get("Options"));
        if (options.length() < 2 || options.length() > 5)
            return "NotValid";
        for (int i = 0; i < options.length(); i++)
            School.put(options.getJSONObject(i), "Votes", 0);
        School.insert("surveys", obj("KindergartenID", p.get("KindergartenID"), "AcademicYearID", p.get("AcademicYearID"),
                "ClassID", p.get("ClassID"), "Question", p.get("Question"), "Options", options));
        return "OK";
    }

    private static List<JSONObject> notices(String school, String year)
    {
        return School.rows("notices", n -> n.optString("KindergartenID").equals(school) && n.optString("AcademicYearID").equals(year));
    }

    private static List<JSONObject> classRows(Params p)
    {
        return School.rows("classes", c -> c.optString("KindergartenID").equals(p.get("KindergartenID"))
                && c.optString("AcademicYearID").equals(p.get("AcademicYearID")));
    }

    /** The school's classes of the year, each with its age group's title. */
    private static JSONArray classes(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : classRows(p))
        {
            JSONObject age = School.find("agegroups", "ID", c.optString("AgeID"));
            list.add(obj("ID", c.optString("ID"), "ClassName", c.optString("ClassName"), "AgeGroup", age == null ? "" : age.optString("Title")));
        }
        return School.array(list);
    }

    private static String sender(JSONObject notice)
    {
        JSONObject manager = School.find("managers", "ID", notice.optString("SenderID"));
        return manager == null ? "" : manager.optString("NameFamily");
    }

    private static String encode(String text)
    {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The app sends Base64 wrapped at 76 characters, with a closing line break. */
    private static String decode(String base64)
    {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
