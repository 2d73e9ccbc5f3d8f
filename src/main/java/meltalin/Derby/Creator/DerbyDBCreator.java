/*
 * Builds the application's Derby schema in code and brings an existing database up to it. myTables
 * describes every table with its columns, raw index statements and foreign keys, and check uses
 * that description to create missing tables, run compare on each table to add or alter columns,
 * and then add the foreign keys. The database's dbversion timestamps are compared with the jar
 * file's time to decide whether this work runs at all. drop clears tables before a rebuild, and
 * main chains drop and check on a fresh connection. A WatchDogForDBExecutes thread guards the
 * foreign key statements against hanging.
 */
package meltalin.Derby.Creator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import meltalin.Common.LicenceObject;
import meltalin.Derby.DerbyFactory;
import meltalin.Gui.MainWaitFrame;
import meltalin.Main;
import meltalin.Tools.Logging;

public class DerbyDBCreator
{
    /**
     * Connection wrapper every method goes through; it must be connected before any call here.
     */
    DerbyFactory factory = null;

    public DerbyDBCreator(DerbyFactory factory)
    {
        this.factory = factory;
    }

    /** drop table if exists
     * @param table
     */
    public void drop(String table)
    {
        String stmnt = null;
        if (factory.checkExists(table))
        {
            stmnt = "drop table " + table;
            System.out.println(" Stmnt:" + stmnt);
            factory.executeStatement(stmnt);
        }
    }

    /**
     * Builds a fresh description on each call, so check's three calls never share objects. Each
     * table is listed after the tables its foreign keys point to. Each referencing table carries a
     * column named after the target table plus ID, because check builds the key column name that
     * way.
     */
    public ArrayList<DerbyTable> myTables()
    {
        ArrayList<DerbyTable> list = new ArrayList<DerbyTable>();

        // Holds one row per upgrade; check reads its newest timestamp.
        DerbyTable dbversion = new DerbyTable("dbversion");
        dbversion.add(new DerbyColumn("DBVersionID", "BIGINT", 0, false, true));
        dbversion.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        list.add(dbversion);

        DerbyTable dbuser = new DerbyTable("dbuser");
        dbuser.add(new DerbyColumn("DBUserID", "BIGINT", 0, false, true));
        dbuser.add(new DerbyColumn("Name", "VARCHAR", 200, true, false));
        dbuser.add(new DerbyColumn("Description", "VARCHAR", 200, true, false));
        dbuser.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        dbuser.add(new DerbyColumn("ManagerUser", "VARCHAR", 20, true, false));
        dbuser.add(new DerbyColumn("ManagerPassword", "VARCHAR", 20, true, false));
        // The unique index makes the database reject a second user with the same name.
        dbuser.indexes().add("create unique index uidbuser on dbuser (NAME)");
        list.add(dbuser);

        DerbyTable dbuserpara = new DerbyTable("dbuserpara");
        dbuserpara.add(new DerbyColumn("DBUserParaID", "BIGINT", 0, false, true));
        dbuserpara.add(new DerbyColumn("Name", "VARCHAR", 200, true, false));
        dbuserpara.add(new DerbyColumn("Description", "VARCHAR", 200, true, false));
        dbuserpara.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        dbuserpara.add(new DerbyColumn("DBUserID", "BIGINT", 0, false, false));
        dbuserpara.add(new DerbyColumn("Type", "INT", 0, true, false));
        dbuserpara.add(new DerbyColumn("ValueInt", "INT", 0, true, false));
        dbuserpara.add(new DerbyColumn("ValueLong", "BIGINT", 0, true, false));
        dbuserpara.add(new DerbyColumn("ValueDouble", "DOUBLE", 0, true, false));
        dbuserpara.add(new DerbyColumn("ValueString", "VARCHAR", 200, true, false));
        dbuserpara.add(new DerbyColumn("ValueBlob", "BLOB", 0, true, false));
        // Ties each parameter row to its user through the DBUserID column; the flag asks for ON
        // DELETE CASCADE in check.
        dbuserpara.add(new DerbyForeignKey(dbuser, true));
        list.add(dbuserpara);

        DerbyTable dbsyspara = new DerbyTable("dbsyspara");
        dbsyspara.add(new DerbyColumn("DBSysParaID", "BIGINT", 0, false, true));
        dbsyspara.add(new DerbyColumn("Name", "VARCHAR", 200, true, false));
        dbsyspara.add(new DerbyColumn("Description", "VARCHAR", 200, true, false));
        dbsyspara.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        dbsyspara.add(new DerbyColumn("Type", "INT", 0, true, false));
        dbsyspara.add(new DerbyColumn("ValueInt", "INT", 0, true, false));
        dbsyspara.add(new DerbyColumn("ValueLong", "BIGINT", 0, true, false));
        dbsyspara.add(new DerbyColumn("ValueDouble", "DOUBLE", 0, true, false));
        dbsyspara.add(new DerbyColumn("ValueString", "VARCHAR", 200, true, false));
        list.add(dbsyspara);

        DerbyTable dbmotortype = new DerbyTable("dbmotortype");
        dbmotortype.add(new DerbyColumn("DBMotorTypeID", "BIGINT", 0, false, true));
        dbmotortype.add(new DerbyColumn("Name", "VARCHAR", 200, true, false));
        dbmotortype.add(new DerbyColumn("Description", "VARCHAR", 200, true, false));
        dbmotortype.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        dbmotortype.add(new DerbyColumn("Type", "INT", 0, true, false));
        dbmotortype.indexes().add("create unique index uidbmotortype on dbmotortype (TYPE)");
        list.add(dbmotortype);

        DerbyTable dbmotormodel = new DerbyTable("dbmotormodel");
        dbmotormodel.add(new DerbyColumn("DBMotorModelID", "BIGINT", 0, false, true));
        dbmotormodel.add(new DerbyColumn("Name", "VARCHAR", 200, true, false));
        dbmotormodel.add(new DerbyColumn("Description", "VARCHAR", 200, true, false));
        dbmotormodel.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        dbmotormodel.add(new DerbyColumn("Model", "INT", 0, true, false));
        dbmotormodel.add(new DerbyColumn("DBMotorTypeID", "BIGINT", 0, false, false));
        // A plain index, so several rows may share one model number.
        dbmotormodel.indexes().add("create index uidbmotormodel on dbmotormodel (MODEL)");
        dbmotormodel.add(new DerbyForeignKey(dbmotortype, true));
        list.add(dbmotormodel);

        DerbyTable dbmotorpara = new DerbyTable("dbmotorpara");
        dbmotorpara.add(new DerbyColumn("DBMotorParaID", "BIGINT", 0, false, true));
        dbmotorpara.add(new DerbyColumn("Name", "VARCHAR", 200, true, false));
        dbmotorpara.add(new DerbyColumn("Description", "VARCHAR", 200, true, false));
        dbmotorpara.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        dbmotorpara.add(new DerbyColumn("DBMotorModelID", "BIGINT", 0, false, false));
        dbmotorpara.add(new DerbyColumn("Type", "INT", 0, true, false));
        dbmotorpara.add(new DerbyColumn("ValueInt", "INT", 0, true, false));
        dbmotorpara.add(new DerbyColumn("ValueLong", "BIGINT", 0, true, false));
        dbmotorpara.add(new DerbyColumn("ValueDouble", "DOUBLE", 0, true, false));
        dbmotorpara.add(new DerbyColumn("ValueString", "VARCHAR", 200, true, false));
        dbmotorpara.add(new DerbyColumn("ValueBlob", "BLOB", 0, true, false));
        dbmotorpara.add(new DerbyForeignKey(dbmotormodel, true));
        list.add(dbmotorpara);

        DerbyTable dbmotorpararegister = new DerbyTable("dbmotorpararegister");
        dbmotorpararegister.add(new DerbyColumn("DBMotorParaRegisterID", "BIGINT", 0, false, true));
        dbmotorpararegister.add(new DerbyColumn("Name", "VARCHAR", 200, true, false));
        dbmotorpararegister.add(new DerbyColumn("Description", "VARCHAR", 200, true, false));
        dbmotorpararegister.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        dbmotorpararegister.add(new DerbyColumn("DBMotorModelID", "BIGINT", 0, false, false));
        dbmotorpararegister.add(new DerbyColumn("Type", "INT", 0, true, false));
        dbmotorpararegister.add(new DerbyColumn("Active", "INT", 0, true, false));
        dbmotorpararegister.add(new DerbyColumn("MinValue", "BIGINT", 0, true, false));
        dbmotorpararegister.add(new DerbyColumn("MaxValue", "BIGINT", 0, true, false));
        dbmotorpararegister.add(new DerbyColumn("Factor", "DOUBLE", 0, true, false));
        dbmotorpararegister.add(new DerbyForeignKey(dbmotormodel, true));
        list.add(dbmotorpararegister);

        DerbyTable dbusermotormodelrel = new DerbyTable("dbusermotormodelrel");
        dbusermotormodelrel.add(new DerbyColumn("DBUserMotorModelRelID", "BIGINT", 0, false, true));
        dbusermotormodelrel.add(new DerbyColumn("Name", "VARCHAR", 200, true, false));
        dbusermotormodelrel.add(new DerbyColumn("Description", "VARCHAR", 200, true, false));
        dbusermotormodelrel.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        dbusermotormodelrel.add(new DerbyColumn("DBUserID", "BIGINT", 0, false, false));
        dbusermotormodelrel.add(new DerbyColumn("DBMotorTypeID", "BIGINT", 0, false, false));
        dbusermotormodelrel.add(new DerbyColumn("DBMotorModelID", "BIGINT", 0, false, false));
        // Links one user to a motor type and a motor model through three keys, one per referenced
        // table.
        dbusermotormodelrel.add(new DerbyForeignKey(dbuser, true));
        dbusermotormodelrel.add(new DerbyForeignKey(dbmotortype, true));
        dbusermotormodelrel.add(new DerbyForeignKey(dbmotormodel, true));
        list.add(dbusermotormodelrel);

        DerbyTable dbtext = new DerbyTable("dbtext");
        dbtext.add(new DerbyColumn("DBTextID", "BIGINT", 0, false, true));
        dbtext.add(new DerbyColumn("Name", "VARCHAR", 200, true, false));
        dbtext.add(new DerbyColumn("Description", "VARCHAR", 200, true, false));
        dbtext.add(new DerbyColumn("Timestamp", "TIMESTAMP", 0, true, false));
        dbtext.add(new DerbyColumn("German", "VARCHAR", 50, true, false));
        dbtext.add(new DerbyColumn("English", "VARCHAR", 50, true, false));
        dbtext.add(new DerbyColumn("Reserve1", "VARCHAR", 50, true, false));
        dbtext.add(new DerbyColumn("Reserve2", "VARCHAR", 50, true, false));
        // Text entries are looked up by name, so the name must be unique.
        dbtext.indexes().add("create unique index uidbtext on dbtext (NAME)");
        list.add(dbtext);

        return list;
    }

    public void drop()
    {
        String stmnt = null;
        // count limits the retries: each failed pass is retried while count stays below 10, so
        // there are at most 11 passes.
        int count = 0;
        boolean ok = true;
        ArrayList<String> tables = new ArrayList<String>();

        // Only dbuserpara is tried at first; the full table list is fetched only after a failure.
        tables.add("dbuserpara");
        do
            try
            {
                // Each pass starts as good and is marked bad by the first exception, which ends
                // that pass at the failing table.
                ok = true;
                // Tables already gone are skipped through checkExists, so a later pass only
                // touches what is left.
                for (String table : tables)
                    if (factory.checkExists(table))
                    {
                        stmnt = "drop table " + table;
                        System.out.println("Stmnt:" + stmnt);
                        factory.executeStatement(stmnt);
                    }
            } catch (Exception e)
            {
                e.printStackTrace();
                ok = false;

                try
                {
                    // The retry then covers every table the database reports; if that lookup
                    // fails, the previous list is tried again.
                    tables = factory.tableNames();
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        while (!ok && count++ < 10);
    }

    /**
     * Adds the columns of myT that are missing in dbT and alters the ones that differ: Derby changes
     * a column's nullability and a VARCHAR's length in place. A failing statement is printed and
     * the next column is taken. Extra columns in the database are left as they are. Names are
     * matched without regard to case, because Derby reports identifiers in upper case. If dbT is
     * null, the exception is caught and printed, and no column is changed.
     */
    public void compare(DerbyTable myT, DerbyTable dbT)
    {
        try
        {
            DerbyColumn d = null;
            String stmnt = null;
            HashMap<String, DerbyColumn> map = new HashMap<String, DerbyColumn>();

            // Keys are lower-cased so that database names in upper case match the mixed-case names
            // of myTables.
            for (DerbyColumn db : dbT.columns())
                map.put(db.getName().toLowerCase(), db);

            for (DerbyColumn my : myT.columns())
                try
                {
                    d = map.get(my.getName().toLowerCase());
                    if (d == null)
                    {
                        // The column's own toString supplies the definition after ADD COLUMN.
                        stmnt = "ALTER TABLE " + myT.getName() + " ADD COLUMN " + my.toString();
                        factory.executeStatement(stmnt);
                    } else
                        if (!d.isEqual(my))
                        {
                            // Two separate statements may follow; if isEqual reports a difference
                            // but neither nullability nor the type declaration differs, nothing is
                            // executed.
                            stmnt = "ALTER TABLE " + myT.getName() + " ALTER COLUMN " + my.getName();
                            if (d.isNullable() != my.isNullable())
                                factory.executeStatement(stmnt + (my.isNullable() ? " NULL" : " NOT NULL"));
                            if (!d.getTypeDeclaration().equals(my.getTypeDeclaration()))
                                factory.executeStatement(stmnt + " SET DATA TYPE " + my.getTypeDeclaration());
                        }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the schema upgrade only when dbversion is missing or its newest timestamp is older than
     * meltalin.jar. The version is recorded before and after the upgrade, and also on any
     * failure, so a failed upgrade is not retried until the jar changes again.
     */
    public void check()
    {
        // The path is relative to the working directory.
        File file = new File("meltalin.jar");
        try
        {
            // compare in whole seconds, rounded up
            long tFile = file.lastModified();
            long plus = 0;
            if ((tFile % 1000) > 0) plus = 1;
            // For example, 1234567890123 ms becomes 1234567891 s, while an exact 1234567890000 ms
            // stays 1234567890 s.
            tFile = (tFile / 1000) + plus;

            // The database timestamp is rounded the same way so both sides are in seconds.
            long tVersion = factory.getSelectTime("select max(timestamp) from dbversion" );
            plus = 0;
            if ((tVersion % 1000) > 0) plus = 1;
            tVersion = (tVersion / 1000) + plus;
            Main.logging.log("DerbyDBCreator: tVersion:" + tVersion + " tFile:" + tFile, false);

            if (!factory.checkExists("dbversion") || (tVersion < tFile))
            {
                Object o[] = new Object[1];
                // One second is added so the stored version is never below the jar's rounded time:
                // a jar at 1234567890123 ms stores 1234567891123 ms, which rounds to 1234567892 s
                // (1234567891 s if milliseconds are lost) against 1234567891 s for the jar, so the
                // next start does not upgrade again.
                o[0] = new Date(file.lastModified() + 1000);
                factory.executeUpdate("insert into dbversion (timestamp) values (?)", o);

                Main.logging.log("DerbyDBCreator: tVersion:" + tVersion + " tFile:" + tFile, false);
                ((MainWaitFrame) Main.frameStart).setText();
                for (DerbyTable myTable : myTables())
                {
                    // Existing tables are left to compare; a failing CREATE goes to the outer
                    // catch and stops the upgrade.
                    if (!factory.checkExists(myTable.getName()))
                    {
                        System.out.println("myTable.toString():" + myTable.toString());
                        Main.logging.log(" myTable.toString():" + myTable.toString(), false);
                        factory.executeStatement(myTable.toString());
                        // Indexes are only run for a table just created, each on its own so one
                        // failing index does not stop the others.
                        for (String index : myTable.indexes())
                            try
                            {
                                factory.executeStatement(index);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                    }
                }

                // Tables as the database now reports them, keyed in lower case for the
                // case-insensitive lookup below; a table that is still missing gives compare a
                // null.
                HashMap<String, DerbyTable> map = new HashMap<String, DerbyTable>();
                for (DerbyTable myTable : factory.existingTables())
                    map.put(myTable.getName().toLowerCase(), myTable);

                // new columns
                for (DerbyTable myTable : myTables())
                    compare(myTable, map.get(myTable.getName().toLowerCase()));

                String stmnt = null;

                // Started just before the foreign keys; each finished statement resets its 45
                // second limit through setTime.
                WatchDogForDBExecutes watchDogForDBExecutes = new WatchDogForDBExecutes();
                watchDogForDBExecutes.start();

                for (DerbyTable myTable : myTables())
                    for (DerbyForeignKey k : myTable.foreignKeys())
                    {
                        // For dbuserpara this yields ALTER TABLE dbuserpara ADD FOREIGN KEY
                        // (dbuserID) REFERENCES dbuser (dbuserID) ON DELETE CASCADE; Derby folds
                        // the unquoted names to upper case, so dbuserID matches the DBUserID
                        // column.
                        stmnt = "ALTER TABLE " + myTable.getName() + " ADD FOREIGN KEY (" + k.getReferenceTable().getName() + "ID)" +
                            " REFERENCES " + k.getReferenceTable().getName() + " (" + k.getReferenceTable().getName() + "ID)";
                        if (k.isCascade())
                            stmnt += " ON DELETE CASCADE";
                        System.out.println(stmnt);
                        Main.logging.log(stmnt, false);
                        factory.executeStatement(stmnt);
                        watchDogForDBExecutes.setTime();
                    }
                // Stops the watchdog so it ends its loop without restarting the application.
                watchDogForDBExecutes.setActive(false);

                // The second row marks the upgrade as finished, with the same rounded-up time as
                // the first.
                o[0] = new Date(file.lastModified() + 1000);
                factory.executeUpdate("insert into dbversion (timestamp) values (?)", o);
            }

            // Read on every check, upgraded or not; a failure here also lands in the catch below
            // and writes another version row.
            LicenceObject licence = LicenceObject.readLicence();
            System.out.println(licence.getName());
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any failure still records the version, so the next start compares against it and
            // skips the upgrade.
            Object o[] = new Object[1];
            o[0] = new Date(file.lastModified() + 1000);
            factory.executeUpdate("insert into dbversion (timestamp) values (?)", o);
            System.out.println("factory.executeUpdate(\"insert into dbversion (timestamp) values (?)\", o);");
        }
    }

    /**
     * Runs drop() and then check(), so a dropped table is created again with its current
     * definition. dbversion is dropped too, so that check() runs its upgrade.
     */
    public static void main(String[] args)
    {
        // check logs through Main.logging and updates Main.frameStart, so both are set before it
        // runs.
        Main.logging = new Logging();
        Main.frameStart = new MainWaitFrame();
        try
        {
            DerbyFactory factory = new DerbyFactory();
            factory.connect();
            DerbyDBCreator creator = new DerbyDBCreator(factory);

            // Drops what the retry loop can reach, then dbversion on its own so check sees it
            // missing.
            creator.drop();
            creator.drop("dbversion");
            creator.check();

            // Closes and reopens the connection once the rebuilt schema is in place.
            factory.close();
            factory.connect();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
