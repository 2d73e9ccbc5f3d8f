/*
 * Reads motor models from dbmotormodel through DerbyFactory.select and builds one object per row.
 * There is no cache, so each lookup runs a fresh query. select adds the caller's where clause and
 * orders by ID, so first picks the row with the lowest ID, or null when there is none.
 */
package meltalin.Derby;

import java.util.ArrayList;

/**
 * A row of dbmotormodel, queried on each call.
 */
public class DBMotorModel
{
    long id = 0;
    String description = null;
    int model = 0;

    DBMotorModel(Object[] row)
    {
        // The casts rely on select's column order: ID as Long, description as String, model as
        // Integer. Any other type throws ClassCastException.
        id = (Long) row[0];
        description = (String) row[1];
        model = (Integer) row[2];
    }

    static ArrayList<DBMotorModel> select(DerbyFactory f, String where, Object... params)
    {
        ArrayList<DBMotorModel> list = new ArrayList<DBMotorModel>();
        // where is pasted into the SQL text, while values are bound as ? parameters. If the query
        // fails, f.select returns null and this loop throws NullPointerException.
        for (Object[] row : f.select("select DBMotorModelID, Description, Model from dbmotormodel where " + where
            + " order by DBMotorModelID", params))
            list.add(new DBMotorModel(row));
        return list;
    }

    static DBMotorModel first(ArrayList<DBMotorModel> list)
    {
        return list.size() == 0 ? null : list.get(0);
    }

    public static DBMotorModel get(DerbyFactory f, long id)
    {
        return first(select(f, "DBMotorModelID = ?", id));
    }

    public static DBMotorModel findByDescription(DerbyFactory f, String description)
    {
        return first(select(f, "Description = ?", description));
    }

    /** The models of a type with this model number. */
    public static ArrayList<DBMotorModel> getList(DBMotorType type, int model)
    {
        // Both must match; for example, type ID 3 with model 2 returns only the rows that have
        // both values.
        return select(DerbyFactory.getDefault(), "DBMotorTypeID = ? and Model = ?", type.getId(), model);
    }

    public static ArrayList<DBMotorModel> getAll(DBMotorType type)
    {
        return select(DerbyFactory.getDefault(), "DBMotorTypeID = ?", type.getId());
    }

    public long getId()
    {
        return id;
    }

    public String getDescription()
    {
        return description;
    }

    public int getModel()
    {
        return model;
    }
}
