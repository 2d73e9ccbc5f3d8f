package meltalin.Derby;

import java.util.ArrayList;

/**
 * An active row of dbmotorpararegister: names a register of MotorPara.txt that a motor model
 * uses. The rows are kept in a list, loaded on first use and by reInit.
 */
public class DBMotorParaRegister
{
    static ArrayList<DBMotorParaRegister> all = null;

    long dbMotorModelId = 0;
    String name = null;

    DBMotorParaRegister(Object[] row)
    {
        dbMotorModelId = (Long) row[0];
        name = (String) row[1];
    }

    public static void reInit(DerbyFactory f)
    {
        ArrayList<DBMotorParaRegister> list = new ArrayList<DBMotorParaRegister>();
        // Only rows with Active = 1 are loaded, in ID order, and getActive keeps that order.
        for (Object[] row : f.select("select DBMotorModelID, Name from dbmotorpararegister where Active = 1 order by DBMotorParaRegisterID"))
            list.add(new DBMotorParaRegister(row));
        all = list;
    }

    /**
     * This gives an empty list when the model has no active register.
     */
    public static ArrayList<DBMotorParaRegister> getActive(DBMotorModel model)
    {
        if (all == null)
            reInit(DerbyFactory.getDefault());
        ArrayList<DBMotorParaRegister> list = new ArrayList<DBMotorParaRegister>();
        for (DBMotorParaRegister r : all)
            if (r.dbMotorModelId == model.getId())
                list.add(r);
        return list;
    }

    public String getName()
    {
        return name;
    }
}
