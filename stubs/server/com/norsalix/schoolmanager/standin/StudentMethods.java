/*
 * Part of the stand-in for the school web service (see SchoolServer): classes and students.
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StudentMethods
{
    /** The school's classes of the year, each with its age group's title. */
    public String SelectAllClass(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : School.rows("classes", r -> r.optString("KindergartenID").equals(p.get("kindergartenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicYearID"))))
        {
            JSONObject age = School.find("agegroups", "ID", c.optString("AgeID"));
            list.add(obj("ID", c.optString("ID"), "ClassName", c.optString("ClassName"),
                    "AgeGroup", age == null ? "" : age.optString("Title")));
        }
        return School.array(list).toString();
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
}
