/*
 * Static helpers around the default DerbyFactory: getFactory returns it, and each reInit method
 * hands that same factory to one row class's static reInit. Callers can then refresh a row class's
 * list without fetching the factory themselves.
 */
package meltalin.Motor;

import meltalin.Derby.DBMotorPara;
import meltalin.Derby.DBMotorParaRegister;
import meltalin.Derby.DBMotorType;
import meltalin.Derby.DBUserPara;
import meltalin.Derby.DerbyFactory;

/**
 * The motor database: its factory, and reloading of the lists the row classes keep.
 */
public class MotorDB
{
    public static DerbyFactory getFactory()
    {
        return DerbyFactory.getDefault();
    }

    public static void reInitAllMotorTypes()
    {
        DBMotorType.reInit(getFactory());
    }

    public static void reInitAllUserPara()
    {
        DBUserPara.reInit(getFactory());
    }

    public static void reInitAllMotorPara()
    {
        DBMotorPara.reInit(getFactory());
    }

    public static void reInitAllMotorParaRegister()
    {
        DBMotorParaRegister.reInit(getFactory());
    }
}
