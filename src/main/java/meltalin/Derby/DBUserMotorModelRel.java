package meltalin.Derby;

import java.util.ArrayList;

/**
 * A row of dbusermotormodelrel: a motor model a user may work with. Queried on each call.
 */
public class DBUserMotorModelRel
{
    long dbMotorTypeId = 0;
    long dbMotorModelId = 0;

    DBUserMotorModelRel(Object[] row)
    {
        dbMotorTypeId = (Long) row[0];
        dbMotorModelId = (Long) row[1];
    }

    /**
     * This always uses the default factory.
     */
    static ArrayList<DBUserMotorModelRel> select(String sql, Object... params)
    {
        ArrayList<DBUserMotorModelRel> list = new ArrayList<DBUserMotorModelRel>();
        for (Object[] row : DerbyFactory.getDefault().select(sql, params))
            list.add(new DBUserMotorModelRel(row));
        return list;
    }

    /** One row per motor type of the user, with the type's first model. */
    public static ArrayList<DBUserMotorModelRel> getTypes(DBUser user)
    {
        // min gives one row per type; models 7 and 3 under type 2 give (2, 3).
        return select("select DBMotorTypeID, min(DBMotorModelID) from dbusermotormodelrel where DBUserID = ?"
            + " group by DBMotorTypeID order by DBMotorTypeID", user.getId());
    }

    public static ArrayList<DBUserMotorModelRel> getAll(DBUser user, DBMotorType type)
    {
        return select("select DBMotorTypeID, DBMotorModelID from dbusermotormodelrel where DBUserID = ? and DBMotorTypeID = ?"
            + " order by DBUserMotorModelRelID", user.getId(), type.getId());
    }

    public long getDbMotorTypeId()
    {
        return dbMotorTypeId;
    }

    public long getDbMotorModelId()
    {
        return dbMotorModelId;
    }
}
