/*
 * Part of the stand-in for the school web service (see SchoolServer): the school's clerks, and the permissions the
 * school gives each of its apps (table settings, one row per school).
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ClerkMethods
{
    static final String[] TEACHER_SETTINGS = {"TeacherAbilitiesManagments", "TeacherAbsents", "TeacherChatWithManager",
            "TeacherChatWithParents", "TeacherDailyActivities", "TeacherGallery", "TeacherGiftBox",
            "TeacherNotifications", "TeacherPaintingTournament"};
    static final String[] CLERK_SETTINGS = {"ClerkFinancialManagment", "ClerkNotification", "ClerkStudentManagment",
            "ClerkTeachersManagment", "ClerkClassManagment", "ClerkTeacherClassManagment", "ClerkWeekEvents",
            "ClerkFoodEvents"};
    static final String[] STUDENT_SETTINGS = {"OnlinePayments", "StudentChatWithManager", "StudentChatWithTeacher",
            "StudentGallery"};
    static final String[] WPF_SETTINGS = {"WPFClassManagement", "WPFFoodEvents", "WPFKinderFinancial",
            "WPFNotification", "WPFReports", "WPFStudentFinancial", "WPFStudentManagment", "WPFTeacherClass",
            "WPFTeacherFinancial", "WPFTeacherManagement", "WPFWeekEvents"};

    /** The clerks of a school's year. */
    public String SelectClerk(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : School.rows("clerks", r -> r.optString("KindergartenID").equals(p.get("KindengardenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID"))))
            list.add(obj("ID", c.optString("ID"), "NameFamily", c.optString("NameFamily")));
        return School.array(list).toString();
    }

    /** Any person the school knows (clerk, teacher or student) by national code, to prefill a new clerk. */
    public String SelectOneClerk(Params p)
    {
        for (String table : new String[]{"clerks", "teachers", "students"})
        {
            JSONObject person = School.find(table, "CodeMelli", p.get("CodeMeli"));
            if (person != null)
                return obj("NameFamily", person.optString("NameFamily"), "Mobile", person.optString("Mobile"),
                        "BirthDay", person.optString("BirthDay")).toString();
        }
        return "Nothing";
    }

    public String AddClerk(Params p)
    {
        if (!School.rows("clerks", r -> r.optString("KindergartenID").equals(p.get("KindergartensID"))
                && r.optString("CodeMelli").equals(p.get("CodeMelli"))).isEmpty())
            return "این کد ملی قبلاً برای معاون دیگری ثبت شده است";
        School.insert("clerks", obj("KindergartenID", p.get("KindergartensID"), "AcademicYearID", p.get("AcademicYearsID"),
                "NameFamily", p.get("NameFamily"), "CodeMelli", p.get("CodeMelli"), "Mobile", p.get("Mobile"),
                "BirthDay", School.gregorian(p.get("BirthDay")), "Gender", String.valueOf(p.getInt("Gender")), "IsDisable", false));
        return "OK";
    }

    public String SelectSpecificClerk(Params p)
    {
        JSONObject c = School.find("clerks", "ID", p.get("ClerkID"));
        if (c == null)
            return "Nothing";
        return School.person(c);
    }

    public String EditClerk(Params p)
    {
        JSONObject c = School.find("clerks", "ID", p.get("ClerkID"));
        if (c == null)
            return "Nothing";
        School.editPerson(c, p);
        return "OK";
    }

    public String DeleteClerk(Params p)
    {
        return School.remove("clerks", r -> r.optString("ID").equals(p.get("ClerkID"))
                && r.optString("KindergartenID").equals(p.get("KidergartenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID"))) ? "OK" : "Nothing";
    }

    /** All 33 switches of the school, true/false; the parents' fifth one is written as VideoLearning. */
    public String SelectKindergartenSetting(Params p)
    {
        JSONObject settings = School.find("settings", "KindergartenID", p.get("KindergartenID"));
        return settings == null ? "Nothing" : settings.toString();
    }

    public String EditTeacherKindergartenSetting(Params p)
    {
        return edit(p, TEACHER_SETTINGS);
    }

    public String EditClerkKindergartenSetting(Params p)
    {
        return edit(p, CLERK_SETTINGS);
    }

    public String EditStudentKindergartenSetting(Params p)
    {
        String result = edit(p, STUDENT_SETTINGS);
        if (result.equals("OK"))
            School.put(School.find("settings", "KindergartenID", p.get("KindergartenID")), "FreeLearning",
                    "1".equals(p.get("VideoLearning")));
        return result;
    }

    public String EditWpfKindergartenSetting(Params p)
    {
        return edit(p, WPF_SETTINGS);
    }

    /** Stores the given switches, sent as "1"/"0", as true/false. */
    static String edit(Params p, String... keys)
    {
        JSONObject settings = School.find("settings", "KindergartenID", p.get("KindergartenID"));
        if (settings == null)
            return "Nothing";
        for (String key : keys)
            School.put(settings, key, "1".equals(p.get(key)));
        return "OK";
    }
}
