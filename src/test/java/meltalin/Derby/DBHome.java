/*
 * Prepares a new derby.system.home for each test class. It deletes and recreates the named folder
 * under the working directory, makes the log folder and sets the property. It also puts a new
 * Logging and MainWaitFrame into Main for code that uses them.
 */
package meltalin.Derby;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import meltalin.Main;
import meltalin.Gui.MainWaitFrame;
import meltalin.Tools.Logging;

/** Test setup: a fresh derby.system.home in the working folder, log/, and what check() needs. */
public class DBHome
{
    public static void fresh(String name) throws IOException
    {
        Path home = new File(name).getAbsoluteFile().toPath();
        if (Files.exists(home))
            try (Stream<Path> s = Files.walk(home))
            {
                // Reverse order deletes files before their folders. Delete results are not
                // checked.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        Files.createDirectories(home);
        new File("log").mkdirs();
        // Must be set before the first connection, because Derby resolves its database folder
        // against this home.
        System.setProperty("derby.system.home", home.toString());
        Main.logging = new Logging();
        // GuiHelper.started waits for this window to be disposed.
        Main.frameStart = new MainWaitFrame();
    }
}
