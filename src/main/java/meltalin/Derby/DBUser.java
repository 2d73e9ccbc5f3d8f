package meltalin.Derby;

import java.util.ArrayList;

/**
 * A row of dbuser.
 */
public class DBUser
{
    long id = 0;
    String name = null;

    DBUser(Object[] row)
    {
        id = (Long) row[0];
        name = (String) row[1];
    }

    /** The user of a login, null when no user has this pair. */
    public static DBUser get(DerbyFactory f, String managerUser, String managerPassword)
    {
        // When several rows match the login, the lowest DBUserID wins.
        return first(f.select("select DBUserID, Name from dbuser where ManagerUser = ? and ManagerPassword = ? order by DBUserID",
            managerUser, managerPassword));
    }

    /** The first row: the user before any login. */
    public static DBUser getFirst(DerbyFactory f)
    {
        return first(f.select("select DBUserID, Name from dbuser order by DBUserID"));
    }

    static DBUser first(ArrayList<Object[]> rows)
    {
        // The first row by DBUserID, or null when there is none.
        return rows.size() == 0 ? null : new DBUser(rows.get(0));
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
