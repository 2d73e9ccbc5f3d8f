package meltalin.Derby;

import java.util.ArrayList;

/**
 * A row of dbmotortype. The rows are kept in a list, loaded on first use and by reInit.
 */
public class DBMotorType
{
    static ArrayList<DBMotorType> all = null;

    long id = 0;
    String description = null;
    int type = 0;

    DBMotorType(Object[] row)
    {
        id = (Long) row[0];
        description = (String) row[1];
        type = (Integer) row[2];
    }

    public static void reInit(DerbyFactory f)
    {
        ArrayList<DBMotorType> list = new ArrayList<DBMotorType>();
        for (Object[] row : f.select("select DBMotorTypeID, Description, Type from dbmotortype order by DBMotorTypeID"))
            list.add(new DBMotorType(row));
        all = list;
    }

    /**
     * The list is loaded once and then only by reInit.
     */
    static ArrayList<DBMotorType> all(DerbyFactory f)
    {
        if (all == null)
            reInit(f);
        return all;
    }

    /** By the column Type, null when there is none. */
    public static DBMotorType get(DerbyFactory f, int type)
    {
        // A matching Type gives the first row in ID order. An int argument picks this overload; a
        // long picks the ID search.
        for (DBMotorType t : all(f))
            if (t.type == type)
                return t;
        return null;
    }

    /** By the ID, null when there is none. */
    public static DBMotorType get(DerbyFactory f, long id)
    {
        for (DBMotorType t : all(f))
            if (t.id == id)
                return t;
        return null;
    }

    public static DBMotorType findByDescription(DerbyFactory f, String description)
    {
        for (DBMotorType t : all(f))
            if (t.description.equals(description))
                return t;
        return null;
    }

    public long getId()
    {
        return id;
    }

    public String getDescription()
    {
        return description;
    }

    public int getType()
    {
        return type;
    }
}
