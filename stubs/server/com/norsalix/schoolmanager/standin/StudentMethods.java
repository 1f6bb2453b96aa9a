/*
 * Part of the stand-in for the school web service (see SchoolServer): classes and students, their editors and the
 * students and absences reports. Birthdays are kept and sent Gregorian (yyyy-MM-dd) and come in Persian (y/M/d).
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StudentMethods
{
    /** The school's classes of the year, each with its age group's title. */
    public String SelectAllClass(Params p)
    {
        return classes(p.get("kindergartenID"), p.get("AcademicYearID")).toString();
    }

    static JSONArray classes(String kindergartenID, String academicYearID)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : School.rows("classes", r -> r.optString("KindergartenID").equals(kindergartenID)
                && r.optString("AcademicYearID").equals(academicYearID)))
        {
            JSONObject age = School.find("agegroups", "ID", c.optString("AgeID"));
            list.add(obj("ID", c.optString("ID"), "ClassName", c.optString("ClassName"),
                    "AgeGroup", age == null ? "" : age.optString("Title")));
        }
        return School.array(list);
    }

    /** The students of a class; ClassID "0" gives the school's students without a class. */
    public String SelectAllStudentClass(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : School.rows("students", r -> r.optString("KindergartenID").equals(p.get("KindergartenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID"))
                && r.optString("ClassID").equals(p.get("ClassID"))))
            list.add(obj("ID", s.optString("ID"), "NameFamily", s.optString("NameFamily")));
        return School.array(list).toString();
    }

    /** One student for the editor: StudentInfo.ID is the student's class ("0" none), with the school's classes. */
    public String SelectSpecificStudent(Params p)
    {
        JSONObject s = School.find("students", "ID", p.get("UserID"));
        if (s == null)
            return "NotFound";
        String classID = s.optString("ClassID");
        return obj("StudentInfo", obj("NameFamily", s.optString("NameFamily"), "Mobile", s.optString("Mobile"),
                        "CodeMelli", s.optString("CodeMelli"), "BirthDay", s.optString("BirthDay"), "ID", classID),
                "isClassroom", classID.equals("0") ? "0" : "1",
                "ClassroomInfo", classes(p.get("KindergartenID"), p.get("AcademicYearID"))).toString();
    }

    /** Changes a student; the birthday comes Persian (y/M/d), NewTeacherClassID moves the student ("0": no class). */
    public String EditStudent(Params p)
    {
        JSONObject s = School.find("students", "ID", p.get("StudentID"));
        if (s == null)
            return "NotFound";
        School.put(s, "NameFamily", p.get("NameFamily"));
        School.put(s, "CodeMelli", p.get("CodeMelli"));
        School.put(s, "Mobile", p.get("Mobile"));
        School.put(s, "BirthDay", School.gregorian(p.get("BirthDay")));
        if (p.get("NewTeacherClassID") != null)
            School.put(s, "ClassID", p.get("NewTeacherClassID"));
        return "OK";
    }

    /** Removes a student of the school, with the student's absences. */
    public String DeleteStudent(Params p)
    {
        String id = p.get("StudentID");
        if (!School.remove("students", r -> r.optString("ID").equals(id)
                && r.optString("KindergartenID").equals(p.get("KindergartenID"))))
            return "NotFound";
        School.remove("absences", r -> r.optString("StudentID").equals(id));
        return "OK";
    }

    /** Registers a student, using one of the school's bought student credits; none left: NoCredit. */
    public String AddStudent(Params p)
    {
        JSONObject school = School.find("kindergartens", "ID", p.get("KindergartenID"));
        if (school == null)
            return "NotValid";
        int credit = school.optInt("StudentCredit");
        if (credit <= 0)
            return "NoCredit";
        School.insert("students", obj("KindergartenID", p.get("KindergartenID"), "AcademicYearID", p.get("AcademicYearID"),
                "ClassID", p.get("ClassID") == null ? "0" : p.get("ClassID"), "NameFamily", p.get("NameFamily"),
                "CodeMelli", p.get("CodeMelli"), "Mobile", p.get("Mobile"), "BirthDay", School.gregorian(p.get("BirthDay"))));
        School.put(school, "StudentCredit", credit - 1);
        return "OK";
    }

    /** One class for the editor, with all age groups. */
    public String getSpecificClassTeacher(Params p)
    {
        JSONObject c = School.find("classes", "ID", p.get("ClassID"));
        if (c == null)
            return "NotFound";
        return obj("classrooms", obj("ClassName", c.optString("ClassName"), "AgeID", c.optString("AgeID")),
                "Ages", School.table("agegroups")).toString();
    }

    public String EditClassroom(Params p)
    {
        JSONObject c = School.find("classes", "ID", p.get("ClassID"));
        if (c == null)
            return "NotFound";
        School.put(c, "ClassName", p.get("ClassName"));
        if (p.get("AgeID") != null)
            School.put(c, "AgeID", p.get("AgeID"));
        return "OK";
    }

    /** Removes a class with its teachers' assignments; its students are left without a class. */
    public String DeleteClassroom(Params p)
    {
        String id = p.get("ClassID");
        if (!School.remove("classes", r -> r.optString("ID").equals(id)))
            return "NotFound";
        for (JSONObject s : School.rows("students", r -> r.optString("ClassID").equals(id)))
            School.put(s, "ClassID", "0");
        School.remove("teacherClasses", r -> r.optString("ClassID").equals(id));
        return "OK";
    }

    /** The report of the school's students of the year. */
    public String SelectStudentAcademicYear(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : School.rows("students", r -> r.optString("KindergartenID").equals(p.get("KindenGardenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID"))))
            list.add(obj("NameFamily", s.optString("NameFamily"), "CodeMelli", s.optString("CodeMelli"),
                    "Mobile", s.optString("Mobile")));
        return School.array(list).toString();
    }

    /** The report of the year's absences, each with the student's name and class. */
    public String AbsentReport(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : School.rows("absences", r -> r.optString("KindergartenID").equals(p.get("KindergartenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID"))))
        {
            JSONObject s = School.find("students", "ID", a.optString("StudentID"));
            JSONObject c = School.find("classes", "ID", s.optString("ClassID"));
            list.add(obj("NameFamily", s.optString("NameFamily"), "AbsentDate", a.optString("AbsentDate"),
                    "ClassName", c == null ? "" : c.optString("ClassName")));
        }
        return School.array(list).toString();
    }
}
