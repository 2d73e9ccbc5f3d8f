package meltalin.Derby;

import java.util.ArrayList;

/**
 * A row of dbmotorpara: a setting of a motor model. The rows are kept in a list, loaded on first
 * use and by reInit.
 */
public class DBMotorPara
{
    static ArrayList<DBMotorPara> all = null;

    long dbMotorModelId = 0;
    String name = null;
    Integer valueInt = null;
    byte[] valueBlob = null;

    DBMotorPara()
    {
    }

    DBMotorPara(Object[] row)
    {
        dbMotorModelId = (Long) row[0];
        name = (String) row[1];
        valueInt = (Integer) row[2];
        valueBlob = (byte[]) row[3];
    }

    public static void reInit(DerbyFactory f)
    {
        ArrayList<DBMotorPara> list = new ArrayList<DBMotorPara>();
        for (Object[] row : f.select("select DBMotorModelID, Name, ValueInt, ValueBlob from dbmotorpara"))
            list.add(new DBMotorPara(row));
        // The list is swapped in only when fully loaded, so a reader never sees it half filled.
        all = list;
    }

    /** Never null: a missing row gives an empty object. */
    public static DBMotorPara get(DBMotorModel model, String name)
    {
        // The first call loads from the default factory; later rows appear only after reInit.
        if (all == null)
            reInit(DerbyFactory.getDefault());
        for (DBMotorPara p : all)
            if (p.dbMotorModelId == model.getId() && name.equals(p.name))
                return p;
        // The empty object gives false from getValueBool and null from getValueBlob.
        return new DBMotorPara();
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
