/*
 * Holds one register's description, set once through the package-private constructor as
 * MotorParaList does when reading its file. It also holds the last value read from the register,
 * kept both as a number and as text through the setters. The public constructor leaves the empty
 * and zero defaults below.
 */
package meltalin.Para;

/**
 * A register of the motor (from MotorPara.txt) and the value last read from it.
 */
public class MotorPara
{
    String shortBez = "";
    int adr = 0;
    int anzBytes = 0;
    String cast = "";
    int type = 0;
    long aktValue = 0;
    String aktString = "";

    public MotorPara()
    {
    }

    MotorPara(String shortBez, int adr, int anzBytes, String cast, int type)
    {
        this.shortBez = shortBez;
        this.adr = adr;
        this.anzBytes = anzBytes;
        this.cast = cast;
        this.type = type;
    }

    public String getShortBez()
    {
        return shortBez;
    }

    public int getAdr()
    {
        return adr;
    }

    public int getAnzBytes()
    {
        return anzBytes;
    }

    public String getCast()
    {
        return cast;
    }

    public int getType()
    {
        return type;
    }

    public long getAktValue()
    {
        return aktValue;
    }

    public void setAktValue(long aktValue)
    {
        this.aktValue = aktValue;
    }

    public String getAktString()
    {
        return aktString;
    }

    public void setAktString(String aktString)
    {
        this.aktString = aktString;
    }

    /** The value as 32 bit hex digits in capitals, e.g. -1 gives FFFFFFFF. */
    public String getAktValueToHexString()
    {
        // The cast keeps the low 32 bits, and toHexString adds no leading zeros, so 255 gives FF.
        return Integer.toHexString((int) aktValue).toUpperCase();
    }
}
