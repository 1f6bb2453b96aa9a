/*
 * Part of the stand-in for the school web service (see SchoolServer): logging in, password recovery and the main
 * screen's counters.
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StartMethods
{
    public String LoginManager(Params p)
    {
        JSONObject manager = School.find("managers", "CodeMeli", p.get("CodeMeli"));
        if (manager == null || !manager.optString("Password").equals(p.get("Password")))
            return "NotValid";
        if (manager.optBoolean("Blocked"))
            return "Blocked";
        if (p.get("Token") != null)
            School.put(manager, "Token", p.get("Token"));
        if (manager.optBoolean("OutOfDate"))
            return obj("LoginResult", "NewUpdate", "UpdateLink", School.data().optString("UpdateLink")).toString();
        JSONArray schools = manager.optJSONArray("Kindergartens");
        if (schools.length() == 1)
            return obj("LoginResult", "1", "ManagerID", manager.optString("ID"),
                    "AcademicyearID", manager.optString("AcademicyearID"), "KindergartenList", schools.optString(0)).toString();
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < schools.length(); i++)
        {
            JSONObject school = School.find("kindergartens", "ID", schools.optString(i));
            list.add(obj("ID", school.optString("ID"), "KName", school.optString("KName")));
        }
        return obj("LoginResult", "0", "ManagerID", manager.optString("ID"),
                "AcademicyearID", manager.optString("AcademicyearID"), "KindergartenList", School.array(list)).toString();
    }

    public String PasswordRecoveryManager(Params p)
    {
        return School.find("managers", "Mobile", p.get("Mobile")) == null ? "NotFound" : "OK";
    }

    /** The main screen's two counters: the school's student credit and the manager's unread messages. */
    public String SelectManagerDashboard(Params p)
    {
        JSONObject school = School.find("kindergartens", "ID", p.get("KindergartenID"));
        if (school == null)
            return "NotValid";
        int unread = School.rows("messages", m -> m.optString("ManagerID").equals(p.get("ManagerID"))
                && !m.optBoolean("FromManager") && !m.optBoolean("Read")).size();
        return obj("StudentCredit", school.optInt("StudentCredit"), "UnreadMessages", unread).toString();
    }
}
