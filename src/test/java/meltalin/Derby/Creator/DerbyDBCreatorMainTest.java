/*
 * Runs DerbyDBCreator.main twice on a fresh database. After the first run every table of myTables
 * exists. The second run keeps the dbuser row but leaves dbuserpara present and empty.
 */
package meltalin.Derby.Creator;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import meltalin.Derby.DBHome;
import meltalin.Derby.DerbyFactory;

public class DerbyDBCreatorMainTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        DBHome.fresh("db-main");
    }

    @Test
    public void mainCreatesSchemaThenRecreatesDroppedUserPara() throws Exception
    {
        DerbyDBCreator.main(null);
        // A separate factory on the same derby.system.home, used to look at what main left behind.
        DerbyFactory f = new DerbyFactory();
        f.connect();
        for (DerbyTable t : new DerbyDBCreator(f).myTables())
            assertTrue(t.getName(), f.checkExists(t.getName()));
        f.executeUpdate("insert into dbuser (Name) values ('u')");
        // The insert-select makes one row per dbuser row, so 1 also proves that 'u' is the only
        // user.
        assertEquals(1, f.executeUpdate("insert into dbuserpara (Name, DBUserID) select 'p', DBUserID from dbuser"));

        DerbyDBCreator.main(null);
        assertTrue(f.checkExists("dbuserpara"));
        // The parameter row added after the first run is gone after the second.
        assertEquals(0, f.select("select * from dbuserpara").size());
        assertEquals(1, f.select("select * from dbuser").size());
    }
}
