package meltalin.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The licence from the file licence.properties beside the program.
 */
public class LicenceObject
{
    String name = null;

    /** null when there is no licence file or it cannot be read. */
    public static LicenceObject readLicence()
    {
        // This path is relative to the working directory.
        File file = new File("licence.properties");
        if (!file.exists())
            return null;
        try (FileInputStream in = new FileInputStream(file))
        {
            Properties p = new Properties();
            p.load(in);
            LicenceObject licence = new LicenceObject();
            // Without a Name entry, getName returns null.
            licence.name = p.getProperty("Name");
            return licence;
        } catch (IOException e)
        {
            e.printStackTrace();
            // A read error gives null, the same as a missing file.
            return null;
        }
    }

    public String getName()
    {
        return name;
    }
}
