/*
 * Builds a fresh database through a DerbyFactory subclass that records each executeStatement call,
 * then runs DerbyDBCreator.check once for all tests. It then checks that every table of myTables
 * exists and that the foreign keys in Derby's catalog match the declared ones. Further tests
 * damage dbtext and dbsyspara and make sure compare adds the missing column and widens a short
 * VARCHAR. They also check that compare carries on after an alter that fails.
 */
package meltalin.Derby.Creator;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import meltalin.Derby.DBHome;
import meltalin.Derby.DerbyFactory;

public class DerbyDBCreatorCheckTest
{
    /**
     * Static and shared, so it also holds check's statements from setUp until a test clears it.
     */
    static ArrayList<String> statements = new ArrayList<String>();
    static DerbyFactory f = new DerbyFactory()
    {
        @Override
        public void executeStatement(String sql)
        {
            statements.add(sql);
            // The statement still runs, so recording does not change the creator's behaviour.
            super.executeStatement(sql);
        }
    };
    static DerbyDBCreator creator = new DerbyDBCreator(f);

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Runs before connect, so the connection opens the new folder.
        DBHome.fresh("db-check");
        f.connect();
        creator.check();
    }

    @Test
    public void checkCreatesTablesForeignKeysAndVersion()
    {
        ArrayList<String> expected = new ArrayList<String>();
        for (DerbyTable t : creator.myTables())
        {
            assertTrue(t.getName(), f.checkExists(t.getName()));
            for (DerbyForeignKey k : t.foreignKeys())
                expected.add((t.getName() + ">" + k.getReferenceTable().getName()).toUpperCase());
        }
        ArrayList<String> found = new ArrayList<String>();
        // Joins each foreign key to the table of its own constraint and to the table of the key it
        // references, which gives one child>parent string per key.
        for (Object[] row : f.select("select t.tablename || '>' || r.tablename from sys.sysforeignkeys fk"
            + " join sys.sysconstraints c on fk.constraintid = c.constraintid join sys.systables t on c.tableid = t.tableid"
            + " join sys.sysconstraints k on fk.keyconstraintid = k.constraintid join sys.systables r on k.tableid = r.tableid"))
            found.add((String) row[0]);
        // Both lists are sorted so that catalog order does not matter. A key declared twice must
        // also appear twice.
        Collections.sort(expected);
        Collections.sort(found);
        assertEquals(expected, found);
        assertTrue(f.getSelectTime("select max(timestamp) from dbversion") > 0);
    }

    @Test
    public void compareAddsMissingColumnAndAltersNoneCheckMade()
    {
        f.executeStatement("alter table dbtext drop column Reserve2");
        // Cleared so that only compare's statements remain. The assert below then proves it issued
        // this one ALTER and nothing for any other table.
        statements.clear();
        HashMap<String, DerbyTable> db = existing();
        for (DerbyTable my : creator.myTables())
            creator.compare(my, db.get(my.getName()));
        assertEquals(Arrays.asList("ALTER TABLE dbtext ADD COLUMN Reserve2 VARCHAR(50)"), statements);
        // The select succeeds only if the column really exists again.
        assertNotNull(f.select("select Reserve2 from dbtext"));
    }

    /** The database's tables by lower-case name, as check() looks them up. */
    static HashMap<String, DerbyTable> existing()
    {
        HashMap<String, DerbyTable> db = new HashMap<String, DerbyTable>();
        for (DerbyTable t : f.existingTables())
            db.put(t.getName().toLowerCase(), t);
        return db;
    }

    static DerbyColumn column(String table, String name)
    {
        for (DerbyColumn c : existing().get(table).columns())
            if (c.getName().equalsIgnoreCase(name))
                return c;
        return null;
    }

    @Test
    public void compareWidensAShortVarcharAndGoesOnAfterAFailingAlter()
    {
        // Description becomes INT so that changing it fails. ValueDouble is dropped and must come
        // back. ValueString is narrowed to 20 and must return to 200. Both asserts passing shows
        // the failed alter did not stop the rest.
        f.executeStatement("alter table dbsyspara drop column Description");
        f.executeStatement("alter table dbsyspara add column Description INT");
        f.executeStatement("alter table dbsyspara drop column ValueDouble");
        f.executeStatement("alter table dbsyspara drop column ValueString");
        f.executeStatement("alter table dbsyspara add column ValueString VARCHAR(20)");
        HashMap<String, DerbyTable> db = existing();
        try
        {
            for (DerbyTable my : creator.myTables())
                if (my.getName().equals("dbsyspara"))
                    creator.compare(my, db.get("dbsyspara"));
            assertNotNull(column("dbsyspara", "ValueDouble"));
            assertEquals(200, column("dbsyspara", "ValueString").getLength());
        } finally
        {
            // Puts Description back as VARCHAR(200) whatever compare did, so the shared database
            // stays usable for the other tests.
            f.executeStatement("alter table dbsyspara drop column Description");
            f.executeStatement("alter table dbsyspara add column Description VARCHAR(200)");
        }
    }
}
