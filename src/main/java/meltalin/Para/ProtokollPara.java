package meltalin.Para;

/**
 * A command of the protocol: its short name and number.
 */
public class ProtokollPara
{
    /**
     * searchShortBez matches this name exactly, case included.
     */
    String shortBez = null;
    int command = 0;

    ProtokollPara(String shortBez, int command)
    {
        this.shortBez = shortBez;
        this.command = command;
    }

    public int getCommand()
    {
        return command;
    }
}
