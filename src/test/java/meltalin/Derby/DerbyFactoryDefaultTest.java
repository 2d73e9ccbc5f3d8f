/*
 * Checks what a fresh default database contains: the admin login and its Derby flag, the default
 * user "Standard", and the motor type 1 with its models and the Modus parameter. It also checks
 * Para: the defaults on a fresh database, and that repeated setPara calls keep one dbsyspara row
 * per parameter.
 */
package meltalin.Derby;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import meltalin.Para.Para;

public class DerbyFactoryDefaultTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        DBHome.fresh("db-default");
    }

    @Test
    public void initSqlGivesAdminLoginAndBhlModels()
    {
        DerbyFactory f = DerbyFactory.getDefault();
        DBUser admin = DBUser.get(f, "admin", "admin");
        assertEquals("Admin", admin.getName());
        // A wrong password gives null, not an exception.
        assertNull(DBUser.get(f, "admin", "falsch"));
        assertTrue(DBUserPara.get(admin, "Derby").getValueBool());
        // No setUser happened, so getUser loads the first dbuser row.
        assertEquals("Standard", Para.getDefault().getUser().getName());

        DBMotorType bhl = DBMotorType.get(f, 1);
        assertEquals(1, DBUserMotorModelRel.getTypes(admin).size());
        assertEquals(2, DBUserMotorModelRel.getAll(admin, bhl).size());
        DBMotorModel model = DBMotorModel.getList(bhl, 2).get(0);
        assertTrue(DBMotorPara.get(model, "Modus").getValueBool());
        // Narrows the register list to the model's active registers, which must include
        // CTRL_MODUS.
        Para.getDefault().getParaFromDB(bhl, model);
        assertNotNull(Para.getDefault().getMotorParaList().searchShortBez("CTRL_MODUS"));
    }

    @Test
    public void paraReadsDefaultsAndSetParaWritesFiveRows()
    {
        Para para = Para.getDefault();
        assertEquals("COM1", para.getComPort());
        assertEquals(9600, para.getBaud());
        assertEquals(1, para.getLastModBusAdrOnline());
        assertFalse(para.isLog() || para.isLogSerial());

        para.setComPort("COM3");
        para.setPara();
        // The second call only updates, so there are still 5 rows.
        para.setPara();
        DerbyFactory f = DerbyFactory.getDefault();
        assertEquals(5, f.select("select * from dbsyspara").size());
        assertEquals("COM3", f.select("select ValueString from dbsyspara where Name = 'ComPort'").get(0)[0]);
    }
}
