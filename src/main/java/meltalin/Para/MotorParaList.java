/*
 * Reads res/MotorPara.txt once, at construction. A line starting ADR_HOLD= sets the holding
 * address, and any other line becomes a register record of five semicolon-separated fields.
 * Lookups by name or by type run over the current list, while searchShortBezInDefault always uses
 * the file's list.
 */
package meltalin.Para;

import java.util.ArrayList;

/**
 * The registers of res/MotorPara.txt (the default list) and the current list, at first the
 * default; Para.getParaFromDB sets the current list for the chosen model.
 */
public class MotorParaList
{
    int adrHold = 0;
    ArrayList<MotorPara> defaultList = new ArrayList<MotorPara>();
    /**
     * list starts as the very same object as defaultList, so until it is replaced, a change to one
     * shows in the other.
     */
    ArrayList<MotorPara> list = defaultList;

    MotorParaList()
    {
        for (String line : Para.lines("/res/MotorPara.txt"))
            if (line.startsWith("ADR_HOLD="))
                adrHold = Integer.parseInt(line.substring("ADR_HOLD=".length()).trim());
            else
            {
                // Fields are name, address, byte count, cast and type in that order. For example,
                // A;100;4;B;1 gives address 100, 4 bytes, type 1. A line with fewer fields or a
                // non-number throws and stops construction.
                String[] f = line.split(";");
                defaultList.add(new MotorPara(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], Integer.parseInt(f[4])));
            }
    }

    /** The holding register that takes commands. */
    public int getAdrHold()
    {
        return adrHold;
    }

    public ArrayList<MotorPara> getDefaultList()
    {
        return defaultList;
    }

    public ArrayList<MotorPara> getListOfType(int type)
    {
        // A new list on every call, empty when no entry has that type.
        ArrayList<MotorPara> ofType = new ArrayList<MotorPara>();
        for (MotorPara m : list)
            if (m.getType() == type)
                ofType.add(m);
        return ofType;
    }

    public MotorPara searchShortBez(String shortBez)
    {
        return search(list, shortBez);
    }

    public MotorPara searchShortBezInDefault(String shortBez)
    {
        return search(defaultList, shortBez);
    }

    static MotorPara search(ArrayList<MotorPara> in, String shortBez)
    {
        // On duplicate names the first entry wins; null when none matches.
        for (MotorPara m : in)
            if (m.getShortBez().equals(shortBez))
                return m;
        return null;
    }
}
