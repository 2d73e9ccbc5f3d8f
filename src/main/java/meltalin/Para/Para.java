/*
 * Holds the program's settings as one shared instance that getDefault creates on first use. The
 * constructor reads the system parameters from dbsyspara by Name, and setPara writes them back,
 * updating each row or inserting it. getParaFromDB keeps the chosen motor type and model and
 * narrows the register list to the model's active registers. The user, the logo and the motor
 * photo are loaded from the database on demand. The static lines helper reads resource text files,
 * and ProtokollParaList uses it.
 */
package meltalin.Para;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import meltalin.Derby.DBMotorModel;
import meltalin.Derby.DBMotorPara;
import meltalin.Derby.DBMotorParaRegister;
import meltalin.Derby.DBMotorType;
import meltalin.Derby.DBUser;
import meltalin.Derby.DBUserPara;
import meltalin.Derby.DerbyFactory;

/**
 * The program's settings: the system parameters of dbsyspara, the active user, the register and
 * command lists, and the chosen motor type and model.
 */
public class Para
{
    /**
     * The shared instance: null until the first getDefault call, then kept for the rest of the
     * run.
     */
    static Para para = null;

    /** Names of the controller modes 0 and 7. */
    public static String[] modusTexts = { "Drehzahl", "Position" };

    /**
     * These field values stay in force when dbsyspara has no row with the matching Name, so a
     * fresh database gives COM1, 9600, address 1 and both log flags off.
     */
    String comPort = "COM1";
    int baud = 9600;
    int lastModBusAdrOnline = 1;
    boolean log = false;
    boolean logSerial = false;
    /**
     * Stays null until setUser or the first getUser call, which loads the first dbuser row.
     */
    DBUser user = null;
    /**
     * Both stay null until getParaFromDB; until then getBufferedImageFoto answers null without
     * touching the database.
     */
    DBMotorType dbMotorType = null;
    DBMotorModel dbMotorModel = null;
    /**
     * Both lists are built when Para is constructed; getParaFromDB later replaces only the
     * register list's entries.
     */
    MotorParaList motorParaList = new MotorParaList();
    ProtokollParaList protokollParaList = new ProtokollParaList();

    public static Para getDefault()
    {
        // The first call runs the constructor, which queries dbsyspara, so the database must be
        // reachable by then.
        if (para == null)
            para = new Para();
        return para;
    }

    Para()
    {
        // Each row is Name, ValueInt, ValueString. ComPort takes its text column; the other four
        // take the integer column. Rows with any other name are ignored.
        for (Object[] row : DerbyFactory.getDefault().select("select Name, ValueInt, ValueString from dbsyspara"))
        {
            String name = (String) row[0];
            if ("ComPort".equals(name))
                comPort = (String) row[2];
            else if ("Baud".equals(name))
                baud = (Integer) row[1];
            else if ("LastModBusAdrOnline".equals(name))
                lastModBusAdrOnline = (Integer) row[1];
            else if ("Log".equals(name))
                log = (Integer) row[1] != 0;
            else if ("LogSerial".equals(name))
                logSerial = (Integer) row[1] != 0;
        }
    }

    /** Writes the five system parameters back to dbsyspara. */
    public void setPara()
    {
        // The port goes in ValueString with ValueInt null. Every other value goes in ValueInt with
        // ValueString null, and the flags are stored as 1 or 0.
        write("ComPort", null, comPort);
        write("Baud", baud, null);
        write("LastModBusAdrOnline", lastModBusAdrOnline, null);
        write("Log", log ? 1 : 0, null);
        write("LogSerial", logSerial ? 1 : 0, null);
    }

    void write(String name, Integer valueInt, String valueString)
    {
        DerbyFactory f = DerbyFactory.getDefault();
        // The update is tried first and the insert happens only when no row changed. Calling
        // setPara twice therefore still leaves one row per name.
        if (f.executeUpdate("update dbsyspara set ValueInt = ?, ValueString = ? where Name = ?", valueInt, valueString, name) == 0)
            f.executeUpdate("insert into dbsyspara (ValueInt, ValueString, Name) values (?, ?, ?)", valueInt, valueString, name);
    }

    /** The non-empty lines of a resource that are no # comment, trimmed. */
    static ArrayList<String> lines(String resource)
    {
        ArrayList<String> lines = new ArrayList<String>();
        // The resource is read as UTF-8. On an IOException the lines read so far are returned
        // after the stack trace.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(Para.class.getResourceAsStream(resource), StandardCharsets.UTF_8)))
        {
            String line = null;
            while ((line = r.readLine()) != null)
            {
                line = line.trim();
                // The comment test comes after trimming, so an indented line such as "  # x" is
                // dropped too.
                if (line.length() > 0 && !line.startsWith("#"))
                    lines.add(line);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Keeps type and model; the current register list becomes the default entries that the
     * model's active dbmotorpararegister rows name.
     */
    public void getParaFromDB(DBMotorType type, DBMotorModel model)
    {
        dbMotorType = type;
        dbMotorModel = model;
        ArrayList<MotorPara> list = new ArrayList<MotorPara>();
        // The result keeps the order of the active register rows. A name that has no default entry
        // is skipped without notice.
        for (DBMotorParaRegister r : DBMotorParaRegister.getActive(model))
        {
            MotorPara m = motorParaList.searchShortBezInDefault(r.getName());
            if (m != null)
                list.add(m);
        }
        // The earlier selection is replaced as a whole, not merged.
        motorParaList.list = list;
    }

    public BufferedImage getBufferedImageLogo()
    {
        // Uses getUser, so without setUser this is the logo of the first dbuser row.
        return image(DBUserPara.get(getUser(), "Logo").getValueBlob());
    }

    public BufferedImage getBufferedImageFoto()
    {
        if (dbMotorModel == null)
            return null;
        return image(DBMotorPara.get(dbMotorModel, "Foto").getValueBlob());
    }

    static BufferedImage image(byte[] bytes)
    {
        // A null blob gives a null image. ImageIO.read also answers null when no installed reader
        // recognises the bytes.
        if (bytes == null)
            return null;
        try
        {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** The user set by setUser, before that the first dbuser row. */
    public DBUser getUser()
    {
        // After setUser(null) the next call loads the first row again.
        if (user == null)
            user = DBUser.getFirst(DerbyFactory.getDefault());
        return user;
    }

    public void setUser(DBUser user)
    {
        this.user = user;
    }

    public MotorParaList getMotorParaList()
    {
        return motorParaList;
    }

    public ProtokollParaList getProtokollParaList()
    {
        return protokollParaList;
    }

    public String getComPort()
    {
        return comPort;
    }

    public void setComPort(String comPort)
    {
        this.comPort = comPort;
    }

    public int getBaud()
    {
        return baud;
    }

    public void setBaud(int baud)
    {
        this.baud = baud;
    }

    public int getLastModBusAdrOnline()
    {
        return lastModBusAdrOnline;
    }

    public void setLastModBusAdrOnline(int lastModBusAdrOnline)
    {
        this.lastModBusAdrOnline = lastModBusAdrOnline;
    }

    public boolean isLog()
    {
        return log;
    }

    public boolean isLogSerial()
    {
        return logSerial;
    }
}
