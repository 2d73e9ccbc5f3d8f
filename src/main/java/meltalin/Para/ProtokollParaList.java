package meltalin.Para;

import java.util.ArrayList;

/**
 * The command numbers of res/ProtokollPara.txt.
 */
public class ProtokollParaList
{
    ArrayList<ProtokollPara> list = new ArrayList<ProtokollPara>();

    ProtokollParaList()
    {
        for (String line : Para.lines("/res/ProtokollPara.txt"))
        {
            // Each line is "name;number". A line without ';' throws
            // ArrayIndexOutOfBoundsException, and fields are not trimmed, so "X; 5" throws
            // NumberFormatException. Fields after the second are ignored.
            String[] f = line.split(";");
            list.add(new ProtokollPara(f[0], Integer.parseInt(f[1])));
        }
    }

    /** null when the name is not in the list. */
    public ProtokollPara searchShortBez(String shortBez)
    {
        // With duplicate names the first line wins.
        for (ProtokollPara p : list)
            if (p.shortBez.equals(shortBez))
                return p;
        return null;
    }
}
