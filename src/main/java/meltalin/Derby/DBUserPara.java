package meltalin.Derby;

import java.util.ArrayList;

/**
 * A row of dbuserpara: a right or setting of a user. The rows are kept in a list, loaded on first
 * use and by reInit.
 */
public class DBUserPara
{
    static ArrayList<DBUserPara> all = null;

    long dbUserId = 0;
    String name = null;
    Integer valueInt = null;
    byte[] valueBlob = null;

    DBUserPara()
    {
    }

    DBUserPara(Object[] row)
    {
        dbUserId = (Long) row[0];
        name = (String) row[1];
        valueInt = (Integer) row[2];
        valueBlob = (byte[]) row[3];
    }

    public static void reInit(DerbyFactory f)
    {
        ArrayList<DBUserPara> list = new ArrayList<DBUserPara>();
        for (Object[] row : f.select("select DBUserID, Name, ValueInt, ValueBlob from dbuserpara"))
            list.add(new DBUserPara(row));
        all = list;
    }

    /** Never null: a missing row gives an empty object. */
    public static DBUserPara get(DBUser user, String name)
    {
        // The first call loads from the default factory; later rows appear only after reInit.
        if (all == null)
            reInit(DerbyFactory.getDefault());
        for (DBUserPara p : all)
            if (p.dbUserId == user.getId() && name.equals(p.name))
                return p;
        // The empty object gives false from getValueBool and null from getValueBlob.
        return new DBUserPara();
    }

    public boolean getValueBool()
    {
        return valueInt != null && valueInt != 0;
    }

    public byte[] getValueBlob()
    {
        return valueBlob;
    }
}
